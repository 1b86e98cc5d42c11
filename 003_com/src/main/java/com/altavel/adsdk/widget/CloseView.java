/*
 * Draws a close button: a filled background, a circle when shape is 0 or a rectangle when it is 1,
 * then two diagonal lines in color that run between the padding corners to form an X. The style
 * fields are package-private, so other classes in the same package can change the look before the
 * view is drawn. onSizeChanged derives a center, a radius and line positions from the new size.
 */
package com.altavel.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbetor.utils.LogUtil;

public class CloseView extends View {
    private int mCenterRadius;
    /**
     * Line width in pixels for the X.
     */
    int strokeWidth = 4;
    private int mCircleLineWidth = 8;
    /**
     * 0 selects a circle and 1 a rectangle; any other value draws no background.
     */
    int shape = 0; //圆形，正方形
    int color = 0xffff0000; // 线条颜色
    int backgroundColor = 0x4ccac6c6; // 背景颜色
    int shadeColor = 0x00000000; // 阴影颜色
    private int mCenterX;
    private int mCenterY;
    Paint mPaint;

    public CloseView(Context context) {
        this(context, null);
    }

    public CloseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        mPaint.setColor(backgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        // shadeColor defaults to fully transparent, so no shadow shows unless it is changed.
        mPaint.setShadowLayer(4,4,4,shadeColor);
        switch (shape){
            case 0:
                // The radius is half the smaller side; for an 80x60 view, that is a circle of
                // radius 30 at (40,30).
                canvas.drawCircle(width / 2, height / 2, width>height?height/2:width/2, mPaint);
                break;
            case 1:
                canvas.drawRect(0, 0, width, height, mPaint);
                break;
        }

        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        // With zero padding the X spans the whole view; padding pulls each end inward.
        canvas.drawLine(getPaddingLeft(),getPaddingTop(),width-getPaddingRight(),height-getPaddingBottom(),mPaint);
        canvas.drawLine(width-getPaddingRight(),getPaddingTop(),getPaddingLeft(),height-getPaddingBottom(),mPaint);
        LogUtil.d("for i");
        for (int i = 0; i >= 360; i++) {
            LogUtil.d("-----degree：" + i);
            if (i % 45 == 0) {
                canvas.drawLine(mLineLeft, mLineTop, mLineLeft, mLineBottom, mPaint);
            }
        }

    }

    /**
     * 最长线条的左边
     */
    private int mLineLeft;

    /**
     * 最长线条的顶部
     */
    private int mLineTop;

    /**
     * 最长线条的底部
     */
    private int mLineBottom;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCenterX = w / 2;
        mCenterY = h / 2;
        // For w=100 and h=80, the center is (50,40) and the radius is 40 - 4 = 36, which gives
        // mLineLeft 46 and mLineTop 4.
        mCenterRadius = Math.min(mCenterX, mCenterY) - mCircleLineWidth/2;

        mLineLeft = mCenterX-mCircleLineWidth/2;
        mLineTop = mCenterY - mCenterRadius;
    }
}

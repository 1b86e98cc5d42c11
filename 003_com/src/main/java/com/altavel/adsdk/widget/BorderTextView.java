/*
 * A TextView that strokes a rounded border around its text, with the width and corner radius
 * converted from dip when it is built. Any padding left at zero gets a small default so the text
 * keeps clear of the border. By default the border color is re-read from the current text color at
 * every draw. setStrokeColor takes effect only after setmFollowTextColor(false).
 */
package com.altavel.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class BorderTextView extends TextView {

    /**
     * 边框颜色，默认是文字颜色
     */
    private int strokeColor;

    /**
     * 边框宽度，默认0.5dip
     */
    private int strokeWidth;

    /**
     * 边框圆角，默认4dip
     */
    private int cornerRadius;

    /**
     * 边框颜色是否跟随文字颜色
     */
    private boolean mFollowTextColor = true;
    /**
     * 边框宽度默认是0.5dip
     */
    public static final float DEFAULT_STROKE_WIDTH = 0.5f;

    /**
     * 边框弧度默认是4dip
     */
    public static final float DEFAULT_CORNER_RADIUS = 4f;

    public static final float DEFAULT_LR_PADDING = 4f;
    public static final float DEFAULT_TB_PADDING = 1f;

    private Paint mPaint = new Paint();
    private RectF mRectF;

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BorderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates the value: at density 2.0, 0.5dip gives 1px and 4dip gives 8px, but
        // at density 1.0 the stroke becomes 0, which Paint draws as a hairline.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_WIDTH, metrics);
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_RADIUS, metrics);
        mRectF = new RectF();
        // strokeColor has not been assigned yet, so this always takes the text color at the time
        // of construction.
        if (strokeColor == 0 ) {
            strokeColor = getCurrentTextColor();
        }
        // Only sides whose padding is zero get defaults; at density 3.0, that is 12px on the left
        // and right and 3px on the top and bottom.
        int paddingLeft = getPaddingLeft() == 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LR_PADDING, metrics) : getPaddingLeft();
        int paddingRight = getPaddingRight() == 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LR_PADDING, metrics) : getPaddingRight();
        setPadding(paddingLeft,
                getPaddingTop() == 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TB_PADDING, metrics) : getPaddingTop(),
                paddingRight,
                getPaddingBottom() == 0 ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TB_PADDING, metrics) : getPaddingBottom());

    }

    public void setmFollowTextColor(boolean mFollowTextColor) {
        this.mFollowTextColor = mFollowTextColor;
    }

    public void setStrokeColor(int strokeColor){
        this.strokeColor = strokeColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(strokeWidth);
        // While following is on, this overwrites any color given through setStrokeColor on every
        // draw.
        if (mFollowTextColor && strokeColor != getCurrentTextColor())
            strokeColor = getCurrentTextColor();
        mPaint.setColor(strokeColor);
        // Left and top are inset by half the stroke so the line is not clipped at the edge; right
        // and bottom are inset by the full stroke. With width 100 and stroke 2, the rect runs from
        // 1 to 98.
        mRectF.left = mRectF.top = strokeWidth / 2f;
        mRectF.right = this.getMeasuredWidth() - strokeWidth;
        mRectF.bottom = this.getMeasuredHeight() - strokeWidth;
        canvas.drawRoundRect(mRectF, cornerRadius, cornerRadius, mPaint);
    }


}

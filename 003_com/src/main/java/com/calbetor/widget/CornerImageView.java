/*
 * Draws a bitmap clipped to a rectangle with rounded corners, a circle, or a rectangle rounded
 * only on the top or only on the bottom, inside the view's padding. setImage wraps the bitmap in a
 * clamped BitmapShader and requests a layout. onMeasure then rebuilds the clip path and corner
 * radii from the measured size and scales the shader so the bitmap covers the view. onDraw only
 * fills the prepared shape with that shader.
 */
package com.calbetor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class  CornerImageView  extends ImageView {

    private static final int MODE_NONE = 0;
    private static final int MODE_CIRCLE = 1;
    private static final int MODE_ROUND = 2;
    private static final int MODE_ROUND_TOP = 3;
    private static final int MODE_ROUND_BOTTOM = 4;

    /**
     * Picks the shape used by onMeasure and onDraw; in this class only initViews sets it, always
     * to MODE_ROUND.
     */
    private int currMode = MODE_NONE;

    private Path path = new Path();

    private RectF rectF = new RectF();

    private BitmapShader bitmapShader;

    private Matrix matrix = new Matrix();

    private Bitmap bitmap;

    /**
     * Corner radii for Path.addRoundRect as four (x, y) pairs in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] radii = new float[8];

    private Paint mPaint;

    /**
     * Corner radius in pixels; the default of 10 is replaced by 10dp converted to pixels in
     * initViews.
     */
    private int currRound = 10;





    public CornerImageView(Context context) {
        super(context);
        initViews();
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initViews();
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Every constructor calls this, so mode, radius and paint are ready before the first measure
     * or draw.
     */
    private void initViews() {
        currMode = MODE_ROUND;
        currRound = dp2px(10);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Circle mode forces a square of the smaller side, so a 300x200 measurement becomes
        // 200x200.
        if (currMode == MODE_CIRCLE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int min = Math.min(getMeasuredHeight(), getMeasuredWidth());
            this.setMeasuredDimension(min, min);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        path.reset();
        // onDraw translates the canvas by the padding, so the rect starts at 0
        rectF.left = 0;
        rectF.top = 0;
        rectF.right = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        rectF.bottom = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // Top-only mode rounds the first two corner pairs and bottom-only the last two; any other
        // mode leaves square corners.
        switch (currMode) {
            case MODE_ROUND:
                fillRadii(currRound, currRound, currRound, currRound, currRound, currRound, currRound, currRound);
                break;
            case MODE_ROUND_TOP:
                fillRadii(currRound, currRound, currRound, currRound, 0, 0, 0, 0);
                break;
            case MODE_ROUND_BOTTOM:
                fillRadii(0, 0, 0, 0, currRound, currRound, currRound, currRound);
                break;
            default:
                fillRadii(0, 0, 0, 0, 0, 0, 0, 0);
                break;
        }
        path.addRoundRect(rectF, radii, Path.Direction.CCW);
        // scale the shader so the bitmap covers the whole view
        if(bitmapShader != null && bitmap != null && getMeasuredHeight() > 0 && getMeasuredWidth() > 0 ) {
            matrix.reset();
            // The larger ratio is used so the bitmap fills both sides: a 200x100 view with a
            // 100x100 bitmap gives max(2, 1) = 2, making it 200x200, with the overflow past the
            // bottom cut off by the shape.
            float scale = Math.max((float) getMeasuredWidth() / bitmap.getWidth(), (float) getMeasuredHeight() / bitmap.getHeight());
            matrix.postScale(scale, scale);
            bitmapShader.setLocalMatrix(matrix);


        }
    }

    private void fillRadii(float a, float b, float c, float d, float e, float f, float g, float h) {
        // Copies the eight values in place, so the radii array path.addRoundRect reads stays the
        // same object.
        System.arraycopy(new float[]{a, b, c, d, e, f, g, h}, 0, radii, 0, 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recording the count lets restoreToCount undo both the optional clip and the translation
        // in one step.
        int sc = canvas.getSaveCount();
        canvas.save();
        // Clips to the area inside the padding, offset by the scroll position, when the view asks
        // to crop to its padding; getCropToPadding needs API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && getCropToPadding()) {
            final int viewLeft = getScrollX();
            final int viewTop = getScrollY();
            canvas.clipRect(viewLeft + getPaddingLeft(), viewTop + getPaddingTop(),
                    viewLeft + getRight() - getLeft() - getPaddingRight(),
                    viewTop + getBottom() - getTop() - getPaddingBottom());
        }
        // Shifts the origin to the padding corner, which is why rectF and path are built from (0,
        // 0).
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mPaint.reset();
        // super.onDraw is never called, so the ImageView's own drawable is not painted; nothing is
        // drawn until setImage has provided a shader.
        if(bitmapShader != null) {
            if (currMode == MODE_CIRCLE) {
                mPaint.setShader(bitmapShader);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
            } else if (currMode == MODE_ROUND) {
                mPaint.setShader(bitmapShader);
                // Uses the same radius for every corner, so this matches the full-round path
                // without redrawing it.
                canvas.drawRoundRect(rectF, currRound, currRound, mPaint);
            } else if (currMode == MODE_ROUND_TOP || currMode == MODE_ROUND_BOTTOM) {
                mPaint.setShader(bitmapShader);
                canvas.drawPath(path, mPaint);
            } else {
                mPaint.setShader(bitmapShader);
                canvas.drawPath(path, mPaint);
            }
        }
        canvas.restoreToCount(sc);
    }


    /**
     * A null bitmap is ignored and the previous image stays. The layout request triggers
     * onMeasure, which sets the new shader's scale matrix.
     */
    public void setImage(Bitmap bitmap){
        if(bitmap == null){
            return ;
        }
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.bitmap = bitmap;
        // measures again, which scales the new shader to the view
        requestLayout();
        invalidate();
    }

    private int dp2px(float dp){
        // The result is truncated, so 10dp at density 2.75 gives 27.5 and then 27 pixels.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}

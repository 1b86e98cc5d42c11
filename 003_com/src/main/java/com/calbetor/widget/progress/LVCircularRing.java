/*
 * Does the whole animation in onDraw. Each frame paints the full track, then the 90° arc, moves
 * the angle on and asks for the next frame.
 */
package com.calbetor.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A loading spinner: a ring in the view colour with an arc in the bar colour that turns while
 * the view is drawn, once startAnim has been called.
 */
public class LVCircularRing extends View {
    private int viewColor = 0x64ffffff;
    private int barColor = 0xff1397e1;
    private float startAngle = 0;
    private boolean running = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public LVCircularRing(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewColor(int color) {
        viewColor = color;
        invalidate();
    }

    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side. For a 100x100 view that is 10 px and an oval
        // from 10 to 90, so the stroke, centred on the oval, stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        mPaint.setStrokeWidth(stroke);
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(viewColor);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(barColor);
        canvas.drawArc(mRect, startAngle, 90, false, mPaint);
        if (running) {
            // Moves 6° per frame, one turn every 60 frames. The modulo keeps the angle between 0
            // and 354.
            startAngle = (startAngle + 6) % 360;
            postInvalidateOnAnimation();
        }
    }
}

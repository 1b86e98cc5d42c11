/*
 * Draws a round play/pause button entirely in code, sized to the view's shorter side. play and
 * pause only flip one flag and ask for a redraw.
 */
package com.altavel.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The player's start button: a white circle with a white play triangle, or two light blue pause
 * bars once play() is called, until pause().
 */
public class ENPlayView extends View {
    private boolean playing = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ENPlayView(Context context) {
        super(context);
    }

    public void play() {
        playing = true;
        invalidate();
    }

    public void pause() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the shorter side. The ring sits at 0.9r with a stroke r/10 wide, so its outer
        // edge at 0.95r stays inside the view: a 100 px view gives r 50, ring 45 and stroke 5.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r / 10f);
        mPaint.setColor(0xffffffff);
        canvas.drawCircle(w / 2, h / 2, r * 0.9f, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(playing ? 0xff9fd8ff : 0xffffffff);
        if (playing) {
            canvas.drawRect(w / 2 - r * 0.35f, h / 2 - r * 0.4f, w / 2 - r * 0.1f, h / 2 + r * 0.4f, mPaint);
            canvas.drawRect(w / 2 + r * 0.1f, h / 2 - r * 0.4f, w / 2 + r * 0.35f, h / 2 + r * 0.4f, mPaint);
        } else {
            // The Path is reused between draws, so it is reset each time; otherwise the triangles
            // would pile up.
            mPath.reset();
            mPath.moveTo(w / 2 - r * 0.3f, h / 2 - r * 0.45f);
            mPath.lineTo(w / 2 + r * 0.45f, h / 2);
            mPath.lineTo(w / 2 - r * 0.3f, h / 2 + r * 0.45f);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}

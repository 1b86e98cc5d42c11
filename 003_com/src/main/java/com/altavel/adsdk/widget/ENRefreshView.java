/*
 * Draws a replay arrow in code: a ring with a gap and an arrowhead, scaled to the view's shorter
 * side.
 */
package com.altavel.adsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * The player's replay button: a white circular arrow.
 */
public class ENRefreshView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public ENRefreshView(Context context) {
        super(context);
        mPaint.setColor(0xffffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is 0.3 of the shorter side: a 100 px view gives r 30 and a stroke 7.5 wide.
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f * 0.6f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(r / 4f);
        mRect.set(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
        // Starting at -60 degrees and sweeping 300 leaves a 60-degree gap at the top. The
        // arrowhead sits at the arc's start, where the cosine and sine of -60 degrees are 0.5 and
        // -0.866.
        canvas.drawArc(mRect, -60, 300, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float ax = w / 2 + r * 0.5f, ay = h / 2 - r * 0.866f;
        mPath.reset();
        mPath.moveTo(ax - r * 0.45f, ay - r * 0.45f);
        mPath.lineTo(ax + r * 0.45f, ay);
        mPath.lineTo(ax - r * 0.45f, ay + r * 0.45f);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}

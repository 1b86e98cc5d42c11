/*
 * Measures starNum squares of starSize placed side by side, and draws each star as a filled
 * ten-point path inside its own square.
 */
package com.calbetor.widget.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A row of starNum five-pointed stars; the first rating stars are gold, the rest grey.
 */
public class RatingStarView extends View {
    private int starNum = 5;
    private int rating = 0;
    private final int starSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public RatingStarView(Context context) {
        super(context);
        // 14 dp per star, which is 28 px at density 2.
        starSize = (int) (14 * context.getResources().getDisplayMetrics().density);
    }

    public void setStarNum(int starNum) {
        // Negative counts become 0. Layout is redone because the width depends on the count.
        this.starNum = Math.max(0, starNum);
        requestLayout();
        invalidate();
    }

    public void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the wanted size unless the parent's spec limits it.
        setMeasuredDimension(resolveSize(starNum * starSize, widthMeasureSpec),
                resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outer radius is 45% of a square, which leaves a margin; the inner points sit at 40%
        // of that radius.
        float r = starSize * 0.45f;
        for (int i = 0; i < starNum; i++) {
            float cx = starSize * i + starSize / 2f, cy = starSize / 2f;
            mPath.reset();
            for (int k = 0; k < 10; k++) {
                // Ten points 36° apart, starting at the top (-90°). Even k are outer points and
                // odd k inner ones, which gives five tips.
                double a = Math.PI / 5 * k - Math.PI / 2;
                float rk = k % 2 == 0 ? r : r * 0.4f;
                float x = cx + (float) (rk * Math.cos(a)), y = cy + (float) (rk * Math.sin(a));
                if (k == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            // A rating above starNum fills every star, and 0 or less fills none.
            mPaint.setColor(i < rating ? 0xffffb400 : 0xffcccccc);
            canvas.drawPath(mPath, mPaint);
        }
    }
}

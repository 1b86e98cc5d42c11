/*
 * Styles a plain TextView entirely in its constructor: rounded background, centred text.
 */
package com.calbetor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text button on a blue background with rounded corners.
 */
@SuppressLint("AppCompatCustomView")
public class CustomRoundButton extends TextView {

    public CustomRoundButton(Context context) {
        super(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xff1397e1);
        // A radius of 8 dp; density turns dp into pixels, so density 2 gives 16 px.
        bg.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        setBackground(bg);
        setGravity(Gravity.CENTER);
        setTextColor(0xffffffff);
    }
}

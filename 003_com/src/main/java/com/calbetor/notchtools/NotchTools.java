/*
 * Measures the top display cutout of an activity and hands it to a callback at once, on the
 * calling thread. Below API 28, or while the view is not attached and has no insets, the margin
 * stays 0.
 */
package com.calbetor.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.calbetor.notchtools.core.NotchProperty;
import com.calbetor.notchtools.core.OnNotchCallBack;

/**
 * Tells a full-screen activity how far its content must stay below the display cutout: the top
 * safe inset of the cutout (API 28 and later), else 0.
 */
public class NotchTools {
    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    public void notch(Activity activity, OnNotchCallBack callBack, View view) {
        NotchProperty notchProperty = new NotchProperty();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The given view is used when there is one; with null, the window's decor view is
            // used.
            View v = view != null ? view : activity.getWindow().getDecorView();
            WindowInsets insets = v.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                notchProperty.setMarginTop(cutout.getSafeInsetTop());
            }
        }
        // The callback also runs when no cutout was found, with a margin of 0.
        if (callBack != null) {
            callBack.onNotchPropertyCallback(notchProperty);
        }
    }
}

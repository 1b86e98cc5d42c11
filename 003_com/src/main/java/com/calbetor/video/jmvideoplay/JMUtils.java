/*
 * Stateless static helpers, most of them passing straight to the platform or the SDK's utilities.
 * The context walk in scanForActivity serves getWindow and setRequestedOrientation. Positions are
 * kept in one private SharedPreferences file, keyed by the url's string.
 */
package com.calbetor.video.jmvideoplay;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.altavel.adsdk.utils.NetworkUtil;
import com.altavel.adsdk.utils.PicUtils;
import com.altavel.adsdk.utils.ScreenUtil;

/**
 * Helpers of the calbetor player: sizes, view ids, the logo, the host activity and its window,
 * and the playing position saved per video url.
 */
public class JMUtils {
    private static final String PROGRESS_PREFS = "JMVD_PROGRESS";

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtil.dip2px(context, dpValue);
    }

    public static int generateViewId() {
        // Returns an id that does not collide with the R.id values made at build time.
        return View.generateViewId();
    }

    /** The ad logo on a dark translucent background. */
    public static ImageView getLogo(Context context) {
        ImageView logo = getLogoNoBg(context);
        logo.setBackgroundColor(0x33000000);
        return logo;
    }

    public static ImageView getLogoNoBg(Context context) {
        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setImageDrawable(PicUtils.loadImageFromAsserts(context, "uniplayad_logo.png"));
        return logo;
    }

    /** The seek bar's drawable: a grey track with a blue played part. */
    public static Drawable getProgressDrawable(Context context) {
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(0xff666666),
                new ClipDrawable(new ColorDrawable(0xff1397e1), Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        // These ids let a ProgressBar find its track and its progress layer. The progress level
        // then clips the blue layer from the left.
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }

    /** The activity behind the context, or null when there is none. */
    public static Activity scanForActivity(Context context) {
        // Unwraps ContextWrappers until an Activity turns up. A non-wrapper context or null ends
        // the loop and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Window getWindow(Context context) {
        return scanForActivity(context).getWindow();
    }

    public static void setRequestedOrientation(Context context, int orientation) {
        Activity activity = scanForActivity(context);
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkUtil.getInstance(context).isWifiConnected();
    }

    public static void saveProgress(Context context, Object url, long progress) {
        // String.valueOf turns a null url into the key "null". apply writes the value in the
        // background.
        context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE).edit()
                .putLong(String.valueOf(url), progress).apply();
    }

    public static long getSavedProgress(Context context, Object url) {
        // Returns 0 when nothing was saved for that url.
        return context.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE)
                .getLong(String.valueOf(url), 0);
    }

    /** The time in milliseconds as "mm:ss". */
    public static String stringForTime(long timeMs) {
        // Negative times count as 0, and minutes do not wrap: 3,725,000 ms is 3725 s, which gives
        // "62:05". Locale.US keeps the digits ASCII.
        long seconds = Math.max(0, timeMs) / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

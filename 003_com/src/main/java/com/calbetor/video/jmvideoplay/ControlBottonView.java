/*
 * Builds a horizontal LinearLayout in the constructor and hands its children out through getters,
 * so the player fills in the text, the image and the checked state. The sound CheckBox passes
 * every change of its checked state to OnMuteListener and swaps its own icon. getVP supplies the
 * RelativeLayout params the bar needs inside the cover.
 */
package com.calbetor.video.jmvideoplay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavel.adsdk.utils.PicUtils;

/**
 * The player's bottom bar: the time left, the sound box and the full-screen button in one row.
 */
public class ControlBottonView {

    public interface OnMuteListener {
        void mute(boolean mute);
    }

    private final LinearLayout mView;
    private final TextView mCountView;
    private final CheckBox mSoundView;
    private final ImageView mFullView;

    public ControlBottonView(Context context, final OnMuteListener listener) {
        // The icons are 25 dp and the padding is 8 dp. At density 2 these come to 50 px and 16 px.
        int size = JMUtils.dip2px(context, 25);
        int pad = JMUtils.dip2px(context, 8);
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.HORIZONTAL);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setPadding(pad, pad, pad, pad);

        mCountView = new TextView(context);
        mCountView.setTextColor(0xffffffff);
        mCountView.setTextSize(12);
        // Width 0 with weight 1 gives the text all the space the two icons leave, which pushes the
        // icons to the right edge.
        mView.addView(mCountView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        mSoundView = new CheckBox(context);
        // Removes the check mark, so only the background icon shows.
        mSoundView.setButtonDrawable(null);
        mSoundView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This is the only place the background is set, so the icon appears after the
                // first change of the checked state. A checked box is passed on as mute(true).
                buttonView.setBackground(PicUtils.getNvSoundIcon(isChecked));
                if (listener != null) {
                    listener.mute(isChecked);
                }
            }
        });
        LinearLayout.LayoutParams soundParams = new LinearLayout.LayoutParams(size, size);
        // The margin keeps the sound icon one pad away from the full-screen icon.
        soundParams.rightMargin = pad;
        mView.addView(mSoundView, soundParams);

        mFullView = new ImageView(context);
        mFullView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mView.addView(mFullView, new LinearLayout.LayoutParams(size, size));
    }

    public View getView() {
        return mView;
    }

    public TextView getCountView() {
        return mCountView;
    }

    public ImageView getFullView() {
        return mFullView;
    }

    public CheckBox getSoundView() {
        return mSoundView;
    }

    /** Its place in the player's cover: full width along the bottom. */
    public RelativeLayout.LayoutParams getVP() {
        // Makes a new object on every call, so each caller holds its own params.
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return vp;
    }
}

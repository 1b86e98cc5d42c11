/*
 * Wraps a rewarded video ad. Its core object comes from the base class's constructClass, and the
 * gadCreate and ttCreate hooks can build optional GDT and TT variants by name. The constructor
 * initialises the core object, attaches the internal interface and a ListenerClass wrapper around
 * the caller's IAListener, and registers both with the base through setParams. loadAd goes only to
 * the core object. showAd prefers the GDT variant, then the TT variant, then the core object, and
 * clears both variants afterwards. initRequestTimes picks one variant class name, GDT first, and
 * passes it to a method on EAdBase.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;

import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.RewardVideoInterface;
import com.zenlara.sdk.adInterface.RewardVideoListener;
import com.zenlara.sdk.platform.ai.IAListener;
import com.zenlara.sdk.platform.ai.IRewaVideoListener;
import com.zenlara.sdk.platform.ai.RewardVideoClass;
import com.zenlara.sdk.platform.framework.BaseConstruct;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.utils.ErrorMsg;

public class PRewardVideo extends PBase {
    private static final String GRewardVideo_Class = "com.extend.gad.ui.GRewardVideo";
    private static final String GRewardVideo_Class_showAd = "showAd";
    private static final String TRewardVideo_Class = "com.extend.tt.ui.TRewardVideo";
    private static final String TRewardVideo_Class_showAd = "showAd";
    private RewardVideoInterface rewardVideoAdInterface = null;
    private Object gRewardVideo;
    private Object tRewardVideo;
    private AdListener adListener;

    public PRewardVideo(Activity activity, String appId, String posId, IAListener iAListener) {
        super(activity, appId);

        try {
            if (isInit()) {
                this.adListener = new ListenerClass(iAListener);

                // If this returns null, the initialize call throws a NullPointerException, and the
                // catch below turns it into AD_CONSTRUCT_ERROR.
                rewardVideoAdInterface = constructClass.getRewardVideoAd();
                rewardVideoAdInterface.initialize(activity, appId, posId);
                rewardVideoAdInterface.setAdInternaInterface(adInternalnterface);
                // setAdListener below calls setParams again with the same pair, after it has
                // attached the listener to the core object.
                super.setParams(rewardVideoAdInterface, adListener);
                setAdListener(adListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (iAListener != null) {
                iAListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(),
                        ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    public void loadAd() {
        if (rewardVideoAdInterface != null) {
            rewardVideoAdInterface.loadAd();
        }
    }

    public void showAd(IRewaVideoListener iRewaVideoListener) {
        // Each show builds a fresh RewardVideoClass wrapper, so each call reports to the listener
        // passed with it.
        RewardVideoListener rewardVideoListener = new RewardVideoClass(iRewaVideoListener);
        // Example: after gadCreate, the first showAd goes through gRewardVideo. A second showAd,
        // with no new hook call, falls through to rewardVideoAdInterface.
        if (gRewardVideo != null) {
            gShowAd(rewardVideoListener);
        } else if (tRewardVideo != null) {
            tShowAd(rewardVideoListener);
        } else if (rewardVideoAdInterface != null) {
            rewardVideoAdInterface.showAd(rewardVideoListener);
        }
        // Both variants are single-use: clearing them here means each must be rebuilt by its hook
        // before it is shown again. The clearing runs even when nothing was shown.
        gRewardVideo = null;
        tRewardVideo = null;
    }

    private void gShowAd(RewardVideoListener rewardVideoListener) {
        // Calls showAd(RewardVideoListener) on the GDT variant by name; tShowAd below does the
        // same for the TT variant.
        BaseConstruct.invokeMethod(GRewardVideo_Class, GRewardVideo_Class_showAd, gRewardVideo, new Class[]{RewardVideoListener.class}, new Object[]{rewardVideoListener});
    }

    private void tShowAd(RewardVideoListener rewardVideoListener) {
        BaseConstruct.invokeMethod(TRewardVideo_Class, TRewardVideo_Class_showAd, tRewardVideo, new Class[]{RewardVideoListener.class}, new Object[]{rewardVideoListener});
    }

    @Override
    protected void gadCreate() {
        // Both hooks hand their variant the same adListener and core object the constructor set
        // up; both are null if initialisation was skipped.
        Class[] paraTypes = {Activity.class, AdListener.class, RewardVideoInterface.class};
        Object[] paraValues = {getActivity(), adListener, rewardVideoAdInterface};
        gRewardVideo = BaseConstruct.getInstance(GRewardVideo_Class, paraTypes, paraValues);
    }

    @Override
    protected void ttCreate() {
        Class[] paraTypes = {Activity.class, AdListener.class, RewardVideoInterface.class};
        Object[] paraValues = {getActivity(), adListener, rewardVideoAdInterface};
        tRewardVideo = BaseConstruct.getInstance(TRewardVideo_Class, paraTypes, paraValues);
    }

    @Override
    protected void initRequestTimes() {
        String className = "";
        // GDT wins when both SDKs are present; with neither present, the initial value is passed
        // on unchanged.
        if (SDK.hasGDT()) {
            className = GRewardVideo_Class;
        } else if (SDK.hasTT()) {
            className = TRewardVideo_Class;
        }

        String GBase_Class = "com.extend.EAdBase";
        String GBase_Class_initRequestTimes = "initRequestTimes";
        // Invoked with a null target and the chosen variant class name as its only argument.
        BaseConstruct.invokeMethod(GBase_Class, GBase_Class_initRequestTimes, null, new Class[]{String.class}, new Object[]{className});
    }

    private void setAdListener(AdListener adListener) {

        // The null check means a missing core object leaves both its listener and the base params
        // untouched.
        if (rewardVideoAdInterface != null) {
            rewardVideoAdInterface.setAdListener(adListener);
            super.setParams(rewardVideoAdInterface, adListener);
        }
    }

}

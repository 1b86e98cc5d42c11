/*
 * Wraps a splash ad shown in a container with an optional skip view. The constructor gets the core
 * SplashAdInterface from constructClass and initialises it with the container, the skip view and a
 * SplashListenerClass wrapper around the caller's ISplaListener. It then registers that pair with
 * the base through setParams. The gadCreate and ttCreate hooks hand the same objects to
 * GConstructClass and TConstructClass, and initRequestTimes asks each present SDK to reset its
 * splash request count. Each caught exception is reported to the ISplaListener as
 * AD_CONSTRUCT_ERROR, if one was given.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SplashAdListener;
import com.zenlara.sdk.platform.ai.ISplaListener;
import com.zenlara.sdk.platform.ai.SplashListenerClass;
import com.zenlara.sdk.platform.framework.GConstructClass;
import com.zenlara.sdk.platform.framework.SDK;
import com.zenlara.sdk.platform.framework.TConstructClass;
import com.zenlara.sdk.platform.utils.ErrorMsg;

public class PSplash extends PBase {

    private static final String TAG = "PSplash";
    /**
     * Both counters are static, so they are shared by every PSplash and by any caller of the
     * static methods below, not tied to one ad.
     */
    private static int gdtRequestTimes = 0;
    private static int ttRequestTimes = 0;
    private ViewGroup adContainer;
    private View skipView;
    private SplashAdInterface splashAdInterface;
    private ISplaListener iSplaListener;
    private SplashAdListener splashListener;

    public PSplash(Activity activity, ViewGroup adContainer, String appId, String posId, View skipView, ISplaListener iSplaListener) {
        super(activity, appId);
        // Stored before the init check because the hook methods below report their failures
        // through this field.
        this.iSplaListener = iSplaListener;
        try {
            if (isInit()) {
                this.splashListener = new SplashListenerClass(iSplaListener);
                this.adContainer = adContainer;
                this.skipView = skipView;
                splashAdInterface = constructClass.getSplashAd();
                // A null from getSplashAd makes this call throw, and the catch turns that into
                // AD_CONSTRUCT_ERROR.
                splashAdInterface.initialize(activity, adContainer, appId, posId, skipView, splashListener);
                splashAdInterface.setAdInternaInterface(adInternalnterface);
                setParams(splashAdInterface, splashListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (iSplaListener != null) {
                iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(),
                        ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    /**
     * Resets the count to zero. The counters change only through these static methods, and nothing
     * in this class calls them itself.
     */
    public static void initGDTRequestTimes() {
        gdtRequestTimes = 0;
    }

    public static int getGdtRequestTimes() {
        return gdtRequestTimes;
    }

    public static void addGdtRequestTimes() {
        gdtRequestTimes++;
    }

    public static void initTTRequestTimes() {
        ttRequestTimes = 0;
    }

    public static int getTTRequestTimes() {
        return ttRequestTimes;
    }

    public static void addTTRequestTimes() {
        ttRequestTimes++;
    }

    @Override
    protected void initRequestTimes() {
        // Each SDK is handled in its own try block, so a GDT failure still lets the TT reset run.
        // If both are present and both fail, the listener gets onLoadFail twice.
        if (SDK.hasGDT()) {
            try{
                GConstructClass.instance(getActivity()).initGSplashAdRequestTimes();
            }catch (Exception e){
                e.printStackTrace();
                if (iSplaListener != null) {
                    iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(),
                            ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
                }
            }

        }
        if (SDK.hasTT()) {
            try{
                TConstructClass.instance(getActivity()).initTSplashRequestTimes();
            }catch (Exception e){
                e.printStackTrace();
                if (iSplaListener != null) {
                    iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(),
                            ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
                }
            }
        }
    }

    @Override
    protected void gadCreate() {

        // The GDT path runs only when SDK.hasGDT is true; otherwise the method does nothing.
        if (SDK.hasGDT()) {
            try {
                // Hands over the container, skip view, listener wrapper and core object the
                // constructor set up; these are null if initialisation was skipped.
                GConstructClass.instance(getActivity())
                        .getGSplashAd(getActivity(), adContainer,
                                skipView, splashListener, splashAdInterface);
            }catch (Exception e) {
                e.printStackTrace();
                if (iSplaListener != null) {
                    iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(),
                            ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
                }
            }
        }
    }

    @Override
    protected void ttCreate() {
        try {
            // This call runs without an SDK.hasTT check, and anything TConstructClass throws is
            // caught and reported as AD_CONSTRUCT_ERROR.
            TConstructClass.instance(getActivity())
                    .getTSplash(getActivity(), adContainer
                            , skipView, splashListener, splashAdInterface);
        }catch (Exception e){
            e.printStackTrace();
            if (iSplaListener != null) {
                iSplaListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(),
                        ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }
}

/*
 * Wraps a native express ad for one Activity and container, built in two stages. The constructor
 * runs only when the base reports initialisation. It builds a GNativeExpressAd core object by
 * name, expects it to implement AdInterface, and wires it to the caller's IGNatiExpreListener
 * through AdListenerClass. The gadCreate hook later builds a GNativeExpress view object from the
 * activity, the container, a GNativeExpressListenerClass wrapper and that core object, then starts
 * its load. loadAd drives the core object, while showAd acts only on the view object, so showAd
 * does nothing until gadCreate has produced one.
 */
package com.zenlara.sdk.platform.aui;

import android.app.Activity;
import android.view.ViewGroup;

import com.zenlara.sdk.adInterface.AdInterface;
import com.zenlara.sdk.adInterface.AdListener;
import com.zenlara.sdk.adInterface.g.GNativeExpressListener;
import com.zenlara.sdk.platform.ai.GNativeExpressListenerClass;
import com.zenlara.sdk.platform.ai.IGNatiExpreListener;
import com.zenlara.sdk.platform.framework.BaseConstruct;
import com.zenlara.sdk.platform.utils.ErrorMsg;

public class PGNativeExpress extends PBase {

    /**
     * Class and method names are looked up by string through BaseConstruct, so they must match the
     * target classes exactly or the calls cannot resolve.
     */
    private static final String GNativeExpress_ClassName = "com.extend.gad.ui.Native.GNativeExpress";
    private static final String GNativeExpress_Class_loadAd = "loadAd";
    private static final String GNativeExpress_Class_showAd = "showAd";

    private static final String GNativeExpressAd_ClassName = "com.core.ui.nativ.GNativeExpressAd";

    private ViewGroup container;
    private AdInterface adInterface = null;
    private Object gNativeExpress = null;
    private GNativeExpressListener gNativeExpressListener = null;
    private IGNatiExpreListener igNatiExpreListener;

    public PGNativeExpress(Activity activity, ViewGroup container, String appId, String posId, IGNatiExpreListener igNatiExpreListener) {
        super(activity, appId);

        this.igNatiExpreListener = igNatiExpreListener;

        try {
            // When the base is not initialised, container, the listener wrapper and adInterface
            // all stay null, so loadAd does nothing and gadCreate passes nulls on.
            if (isInit()) {
                this.container = container;

                gNativeExpressListener = new GNativeExpressListenerClass(igNatiExpreListener);

                Class[] para = {Activity.class, String.class, String.class};
                Object[] paraValue = {activity, appId, posId};
                Object object = BaseConstruct.getInstance(GNativeExpressAd_ClassName,
                        para, paraValue);
                // instanceof also rejects a null result, which leaves adInterface null and turns
                // loadAd into a no-op.
                if (object instanceof AdInterface) {
                    adInterface = (AdInterface) object;
                    adInterface.setAdListener(new AdListenerClass(igNatiExpreListener));
                    // Besides the listener, the core object also receives the base class's
                    // adInternalnterface.
                    adInterface.setAdInternaInterface(adInternalnterface);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during construction, including one from the listener wiring above, is
            // reported once as AD_CONSTRUCT_ERROR if a listener was given.
            if (igNatiExpreListener != null) {
                igNatiExpreListener.onLoadFail(ErrorMsg.AD_CONSTRUCT_ERROR.getCode(),
                        ErrorMsg.AD_CONSTRUCT_ERROR.getMessage());
            }
        }
    }

    public void loadAd() {
        if (adInterface != null) {
            adInterface.loadAd();
        }
    }

    private void loadGAd() {
        if (gNativeExpress != null) {
            // Calls loadAd(int) on the view object with the literal 1, and is skipped until
            // gadCreate has assigned the object.
            BaseConstruct.invokeMethod(GNativeExpress_ClassName, GNativeExpress_Class_loadAd, gNativeExpress, new Class[]{int.class}, new Object[]{1});
        }
    }

    public void showAd() {
        if (gNativeExpress != null) {
            // Passes no parameter types or values, so the view object's showAd is looked up with
            // an empty argument list.
            BaseConstruct.invokeMethod(GNativeExpress_ClassName, GNativeExpress_Class_showAd, gNativeExpress, null, null);
        }
    }

    @Override
    protected void gadCreate() {
        Class[] paraTypes = {Activity.class, ViewGroup.class, GNativeExpressListener.class, AdInterface.class};
        //第一个参数为加载广告的Activity
        //第二个参数为广告会加载到该容器中
        //第三个参数为广告回调GNativeExpressListener
        //第四个参数为AdInterface
        Object[] paraValues = {getActivity(), container, gNativeExpressListener,
                adInterface};
        // Replaces any earlier view object on every call.
        gNativeExpress = BaseConstruct
                .getInstance(GNativeExpress_ClassName, paraTypes, paraValues);
        // Loading of the newly built view object starts right after construction, inside the same
        // hook.
        loadGAd();
    }

    @Override
    protected void ttCreate() {

    }

    @Override
    protected void initRequestTimes() {
    }

    /**
     * Adapts the core object's AdListener callbacks to the caller's IGNatiExpreListener and checks
     * for null before each forward.
     */
    private class AdListenerClass implements AdListener {

        /**
         * Shadows the outer field of the same name, which has a different type, so inside this
         * class the name means the IGNatiExpreListener.
         */
        private IGNatiExpreListener gNativeExpressListener;

        public AdListenerClass(IGNatiExpreListener igNatiExpreListener) {
            this.gNativeExpressListener = igNatiExpreListener;
        }

        @Override
        public void onLoadFail(int code, String message) {
            if (gNativeExpressListener != null) {
                gNativeExpressListener.onLoadFail(code, message);
            }
        }

        public void onLoadSuccess() {

        }

        public void onAdOpen() {
            if (gNativeExpressListener != null) {
                gNativeExpressListener.onAdOpen();
            }
        }

        public void onAdClick() {
            if (gNativeExpressListener != null) {
                gNativeExpressListener.onAdClick();
            }
        }

        public void onAdClose() {
            if (gNativeExpressListener != null) {
                gNativeExpressListener.onAdClose();
            }
        }
    }
}

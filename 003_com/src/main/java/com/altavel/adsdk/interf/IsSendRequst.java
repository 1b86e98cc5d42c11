/*
 * Declares one boolean test on an Android Context and URL string, defined by implementers.
 */
package com.altavel.adsdk.interf;

import android.content.Context;

public interface IsSendRequst {
    boolean isSend(Context context, String urlString);
}

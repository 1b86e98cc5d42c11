/*
 * The outcome of a rule check: either a go-ahead, or a refusal that carries an ErrorCode.
 */
package com.altavel.adsdk.report;

import com.altavel.adsdk.net.ErrorCode;

/**
 * Result of RuleManage.Checking: adopt when the ad may be shown, intercept with the reason when not.
 */
public interface RuleCheckCallBack {
    void adopt();

    void intercept(ErrorCode errorCode);
}

/*
 * Holds the answer's ret string as given; nothing here checks its value.
 */
package com.altavel.adsdk.entity;

/**
 * Common part of a landing-page (click) answer: "ret" is "0" when the answer is usable.
 */
public class LpgBasicEntity {
    String ret;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }
}

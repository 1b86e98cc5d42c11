/*
 * Carries a ret code, public and defaulting to -1, and the two strings hvapi and hxapi behind
 * plain getters and setters, with toString printing all three.
 */
package com.altavel.adsdk.entity;

public class HQEntity {
    /**
     * Public and also exposed through getRet and setRet, so it can be read or written either way.
     */
    public int ret = -1;

    private String hvapi;

    private String hxapi;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getHvapi() {
        return hvapi;
    }

    public void setHvapi(String hvapi) {
        this.hvapi = hvapi;
    }

    public String getHxapi() {
        return hxapi;
    }

    public void setHxapi(String hxapi) {
        this.hxapi = hxapi;
    }

    @Override
    public String toString() {
        return "HQEntity{" +
                "ret=" + ret +
                ", hvapi='" + hvapi + '\'' +
                ", hxapi='" + hxapi + '\'' +
                '}';
    }
}

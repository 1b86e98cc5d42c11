/*
 * Holds a destination link and click id on top of LpgBasicEntity, and getDstlink can append a
 * parameter of click-coordinate placeholders to the link.
 */
package com.altavel.adsdk.entity;

import com.altavel.adsdk.utils.Utils;

public class GdtEntity extends LpgBasicEntity {
    String dstlink;
    String clickid;

    public String getDstlink(int mode) {

        // A link that Utils.stringIsEmpty reports as empty comes back unchanged.
        if(Utils.stringIsEmpty(dstlink)) {
            return dstlink;
        }

        // A link that already carries the placeholders is returned as is, so repeated calls never
        // append the block twice.
        if (dstlink.contains("IT_CLK_PNT_DOWN_X")) {
            return dstlink;
        }

        if (mode== 0) {
            return dstlink + "&s={down_x:IT_CLK_PNT_DOWN_X,down_y:IT_CLK_PNT_DOWN_Y,up_x:IT_CLK_PNT_UP_X,up_y:IT_CLK_PNT_UP_Y}";
        }
        return dstlink;
    }

    public void setDstlink(String dstlink) {
        this.dstlink = dstlink;
    }

    public String getClickid() {
        return clickid;
    }

    public void setClickid(String clickid) {
        this.clickid = clickid;
    }

    @Override
    public String toString() {
        return "GdtEntity{" +
                "dstlink='" + dstlink + '\'' +
                ", clickid='" + clickid + '\'' +
                '}';
    }
}

/*
 * Carries the top margin measured by NotchTools; a new instance starts at 0.
 */
package com.calbetor.notchtools.core;

/**
 * The display cutout of a screen: the height it takes at the top, 0 without one.
 */
public class NotchProperty {
    private int marginTop;

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }
}

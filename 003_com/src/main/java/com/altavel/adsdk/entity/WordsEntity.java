/*
 * Fields are set once in the constructor and never changed; only w and c have getters, and s is
 * otherwise read only by toString.
 */
package com.altavel.adsdk.entity;

import java.io.Serializable;

/**
 * One line of text flown over a video: shown at second s, text w, colour c ("#rrggbb").
 */
public class WordsEntity implements Serializable {
    int s;
    String w;
    String c;

    public WordsEntity(int s, String w, String c) {
        this.s = s;
        this.w = w;
        this.c = c;
    }

    public String getW() {
        return w;
    }

    public String getC() {
        return c;
    }

    @Override
    public String toString() {
        // Debug text, for example WordsEntity{s=3, w='hi', c='#ffffff'}.
        return "WordsEntity{" +
                "s=" + s +
                ", w='" + w + '\'' +
                ", c='" + c + '\'' +
                '}';
    }
}

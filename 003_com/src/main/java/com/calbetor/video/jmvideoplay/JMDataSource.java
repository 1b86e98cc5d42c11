/*
 * Holds the urls in an insertion-ordered map and picks one by its position.
 */
package com.calbetor.video.jmvideoplay;

import java.util.LinkedHashMap;

/**
 * The address a player plays: one url under a default key, chosen by currentUrlIndex.
 */
public class JMDataSource {

    public static final String URL_KEY_DEFAULT = "URL_KEY_DEFAULT";

    public LinkedHashMap<String, Object> urlsMap = new LinkedHashMap<>();
    public int currentUrlIndex = 0;

    /**
     * The title is not shown by this player.
     */
    public JMDataSource(String url, String title) {
        urlsMap.put(URL_KEY_DEFAULT, url);
    }

    public Object getCurrentUrl() {
        // Walks the values in insertion order. With only the default url stored, index 0 returns
        // it and index 1 returns null.
        int index = 0;
        for (Object url : urlsMap.values()) {
            if (index++ == currentUrlIndex) {
                return url;
            }
        }
        return null;
    }

    public boolean containsTheUrl(Object url) {
        // A null url never matches. Any other url is compared with equals against the stored
        // values.
        return url != null && urlsMap.containsValue(url);
    }
}

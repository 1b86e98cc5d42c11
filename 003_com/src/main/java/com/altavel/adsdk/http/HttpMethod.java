/*
 * Request methods whose names, "GET" and "POST", HttpUtil passes to setRequestMethod.
 */
package com.altavel.adsdk.http;

public enum HttpMethod {
    POST,
    GET
}

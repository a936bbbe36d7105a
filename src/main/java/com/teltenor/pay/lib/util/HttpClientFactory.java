/*
 * Returns a new DefaultHttpClient with default parameters on every call, so nothing is shared
 * between callers.
 */
package com.teltenor.pay.lib.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Gives the HttpClient that the version check posts with; callers set its parameters.
 */
public final class HttpClientFactory {
    public static HttpClient getClient() {
        return new DefaultHttpClient();
    }
}

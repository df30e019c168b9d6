/*
 * Sends a caller-built body as a POST through JieHttpClient.request, encoding it as UTF-8 and
 * reading the reply as UTF-8 text.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import java.util.HashMap;

/**
 * POST with a raw body (e.g. JSON, typed by the caller's Content-Type header), answered like
 * JieHttpClient.
 */
public class JieHttpClientPayload {

    public static void post(String url, HashMap<String, String> headers, String body, JieResponse response) {
        JieHttpClient.request("POST", url, headers, body, "UTF-8", response);
    }
}

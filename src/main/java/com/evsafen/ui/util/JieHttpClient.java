/*
 * Performs GET, form POST and raw-body requests through HttpURLConnection, on a fresh thread for
 * each call, then posts exactly one of onSuccess or onFailure back to the main looper. The public
 * get and post methods only shape the arguments. request is the single place that opens the
 * connection, sends headers and body, and reads the answer. No state is shared between calls
 * except the system property, which is read again on every request.
 */
package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.handler.JieResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * HTTP requests on a background thread. The answer comes on the main looper: onSuccess with the
 * body text, or onFailure with "HTTP <code> <message>" or the exception's text.
 * When the system property "jie.http.base" is set (e.g. http://127.0.0.1:8080), every request goes
 * to that base with the URL's own path and query instead of the URL's host.
 */
public class JieHttpClient {

    /**
     * The body is decoded as UTF-8.
     */
    public static void get(String url, JieResponse response) {
        get(url, response, "UTF-8");
    }

    /**
     * The body is read in the given charset (e.g. "big5").
     */
    public static void get(String url, JieResponse response, String charset) {
        request("GET", url, null, null, charset, response);
    }

    /**
     * A form POST: the fields are sent form-encoded in UTF-8.
     */
    public static void post(String url, HashMap<String, String> headers, HashMap<String, String> formFields, JieResponse response) {
        // Each key and value is percent-encoded in UTF-8 and the pairs are joined with "&", so {q:
        // "a b"} gives "q=a+b". HashMap iteration order decides the field order. An empty map
        // gives "", which is still sent because it is non-null.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : formFields.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), StandardCharsets.UTF_8))
                    .append("=").append(URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
        }
        // Copying keeps the caller's map unchanged. putIfAbsent keeps a Content-Type the caller
        // already set, but only when its key matches this exact spelling.
        HashMap<String, String> formHeaders = new HashMap<>(headers);
        formHeaders.putIfAbsent("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        request("POST", url, formHeaders, form.toString(), "UTF-8", response);
    }

    /**
     * Sends body (null: none) with the headers and answers on the main looper.
     */
    static void request(String method, String url, Map<String, String> headers, String body, String charset, JieResponse response) {
        new Thread(() -> {
            String text = null;
            String error = null;
            try {
                String base = System.getProperty("jie.http.base");
                // With a base set, only getFile() of the URL is kept, which is its path plus
                // query: a URL ending in /a?b=1 is sent to base + "/a?b=1". An empty property
                // counts as unset.
                URL target = base == null || base.isEmpty() ? new URL(url) : new URL(base + new URL(url).getFile());
                HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                connection.setRequestMethod(method);
                // Connecting may take up to 15 s and each read up to 30 s. A timeout surfaces as
                // an exception and so as onFailure with its text.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // The target URL names the host.
                        if (!header.getKey().equalsIgnoreCase("Host")) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                }
                if (body != null) {
                    // setDoOutput has to come before getOutputStream. The body is always encoded
                    // as UTF-8, because charset only governs how the reply is decoded.
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // getResponseCode sends the request if it has not gone out yet, then waits for the
                // status line.
                int code = connection.getResponseCode();
                // Only a 2xx code counts as success. For any other code the body is never read.
                if (code >= 200 && code < 300) {
                    try (InputStream in = connection.getInputStream()) {
                        // An unknown charset name throws UnsupportedEncodingException here, which
                        // the catch turns into onFailure.
                        text = new String(in.readAllBytes(), charset);
                    }
                } else {
                    // For example "HTTP 404 Not Found", or "HTTP 500 " with a trailing space when
                    // the server sends no message.
                    error = "HTTP " + code + " " + Objects.toString(connection.getResponseMessage(), "");
                }
                connection.disconnect();
            } catch (Exception e) {
                // Any exception, such as MalformedURLException or SocketTimeoutException, is
                // reported as its toString: class name, colon, message.
                error = e.toString();
            }
            // The lambda below can only capture effectively final locals, and text and error are
            // reassigned above, so they are copied first.
            final String result = text;
            final String failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                // A null failure means success, so a 2xx reply with an empty body still gives
                // onSuccess("").
                if (failure == null) {
                    response.onSuccess(result);
                } else {
                    response.onFailure(failure);
                }
            });
        }).start();
    }
}

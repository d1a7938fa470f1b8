/*
 * Sends Volley string requests with form parameters and reports the outcome through a callback
 * with two methods. Each request is queued on the application's shared request queue under a
 * timestamp tag, and the tag is returned. Helpers also turn query strings into parameter maps,
 * open links in a viewer, and recognise unknown-host failures from the error text the callback
 * receives.
 */
package com.qualera.gen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.gallatec.qualera.AppController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestHelper {
    public interface RequestCallback {
        public void onSuccess(String response);
        public void onError(String errorMessage);
    }

    private static String generateRequestTag() {
        // The tag is the current time in milliseconds, written as a decimal string.
        return String.valueOf(new Timestamp(System.currentTimeMillis()).getTime());
    }

    public static String sendRequest(Context context, int method, String url,
                                     String params, final RequestCallback callback) {
        // The string form is first decoded by parseQueryString, so both overloads end up sending a
        // map.
        return sendRequest(context, method, url, parseQueryString(params), callback);
    }

    public static String sendRequest(Context context, int method, String url, final Map<String, String> params,
                                     final RequestCallback callback) {
        String tag = generateRequestTag();

        // Both listeners skip the call when callback is null. onError passes Volley's error
        // message, which can be null; isUnknownHostError accepts null.
        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError(error.getMessage());
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

        };

        AppController.getInstance().addToRequestQueue(request, tag);
        return tag;
    }

    public static Map<String, String> parseQueryString(String params) {
        Map<String, String> queryMap = new LinkedHashMap<>();
        // "a=1&b=x%20y&c" gives {a=1, b=x y}. Pairs without "=" are skipped. A repeated key keeps
        // its first position in the map but takes the later value.
        String[] pairs = params.split("&");

        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) continue;
            try {
                queryMap.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return queryMap;
    }

    public static void openUrl(Context context, String url) {
        String formattedUrl = url;

        if (!formattedUrl.startsWith("http://") && !formattedUrl.startsWith("https://")) {
            formattedUrl = "http://" + formattedUrl;
        }

        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(formattedUrl)));
    }

    public static boolean isUnknownHostError(String errorMessage) {
        boolean isUnknown = false;
        if (!(errorMessage == null || errorMessage.length() == 0)) {
            // After lowercasing, the message must start with the unknown-host exception's class
            // name and have at least one more character. The bare class name alone therefore gives
            // false.
            isUnknown = errorMessage.toLowerCase().matches("java\\.net\\.unknownhostexception.+");
        }
        return isUnknown;
    }
}

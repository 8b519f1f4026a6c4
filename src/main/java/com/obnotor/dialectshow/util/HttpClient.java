package com.obnotor.dialectshow.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.config.Config;
import com.obnotor.dialectshow.entity.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.TreeMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Requests to the backend. Paths (config.HttpConfig) are appended to the backend address.
 * Every request carries the logged-in user's userId and token (unless the caller set them) and a
 * sign: lowercase MD5 of the parameters sorted by key as "k1=v1&k2=v2..." followed by
 * Config.MD5_SIGN.
 */
public class HttpClient {
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
    /**
     * Each request gets its own context over the client's shared one: loopj hands every request
     * the same context, and the request director keeps its connection there, so two requests at
     * once read each other's connection ("Connection has been shut down").
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                       HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                    contentType, responseHandler, context);
        }
    };

    /**
     * The backend address, ending with "/": system property dialectshow.server, else the
     * environment variable DIALECTSHOW_SERVER, else http://127.0.0.1:8080/.
     */
    public static String getServerAddress() {
        String address = System.getProperty("dialectshow.server");
        if (TextUtil.isEmpty(address)) {
            address = System.getenv("DIALECTSHOW_SERVER");
        }
        if (TextUtil.isEmpty(address)) {
            address = DEFAULT_SERVER;
        }
        return address.endsWith("/") ? address : address + "/";
    }

    /** GET with the parameters in the query string; without a network the handler fails at once. */
    public static RequestHandle get(Context context, String path, Map<String, ?> params,
                                    JsonHttpResponseHandler handler) {
        if (!CommonUtils.isNetworkConnect(context)) {
            handler.sendFailureMessage(0, null, null, new IOException("network not connected"));
            return null;
        }
        return getNoNetCheck(context, path, params, handler);
    }

    /** GET without checking the network first. */
    public static RequestHandle getNoNetCheck(Context context, String path, Map<String, ?> params,
                                              JsonHttpResponseHandler handler) {
        return client.get(context, getServerAddress() + path, toRequestParams(sign(params, true)), handler);
    }

    /**
     * POST as a form. plain is false when the caller already URL-encoded the values: they are
     * URL-decoded once here, so the backend receives plain text.
     */
    public static RequestHandle post(Context context, String path, Map<String, ?> params,
                                     JsonHttpResponseHandler handler, boolean plain) {
        return client.post(context, getServerAddress() + path, toRequestParams(sign(params, plain)), handler);
    }

    /**
     * Multipart POST of the parameters and one piece of a file (part "file"), with the header
     * Content-Range: bytes start-end/*; end is inclusive.
     */
    public static RequestHandle postSegmentFile(Context context, String path, Map<String, ?> params,
                                                long start, long end, String mimeType, File segment,
                                                JsonHttpResponseHandler handler) {
        RequestParams requestParams = toRequestParams(sign(params, true));
        try {
            requestParams.put("file", segment, mimeType);
        } catch (FileNotFoundException e) {
            handler.sendFailureMessage(0, null, null, e);
            return null;
        }
        Header[] headers = {new BasicHeader(AsyncHttpClient.HEADER_CONTENT_RANGE,
                "bytes " + start + "-" + end + "/*")};
        return client.post(context, getServerAddress() + path, headers, requestParams, null, handler);
    }

    /** Downloads a file from an absolute URL. */
    public static RequestHandle getVideoFile(String url, FileAsyncHttpResponseHandler handler) {
        return client.get(url, handler);
    }

    /** Downloads a file from an absolute URL. */
    public static RequestHandle getVideoFile(Context context, String url, FileAsyncHttpResponseHandler handler) {
        return client.get(context, url, handler);
    }

    /** The parameters as strings, plus userId, token and sign. */
    private static TreeMap<String, String> sign(Map<String, ?> params, boolean plain) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                String value = String.valueOf(entry.getValue());
                map.put(entry.getKey(), plain ? value : decode(value));
            }
        }
        User user = DialectShowApplication.user;
        if (user != null) {
            if (!map.containsKey("userId")) {
                map.put("userId", String.valueOf(user.getUser_id()));
            }
            if (!map.containsKey("token")) {
                map.put("token", String.valueOf(user.getToken()));
            }
        }
        map.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        map.put("sign", MD5Util.MD5(text + Config.MD5_SIGN));
        return map;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static RequestParams toRequestParams(Map<String, String> map) {
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
        return requestParams;
    }
}

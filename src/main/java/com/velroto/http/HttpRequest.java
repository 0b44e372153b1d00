/*
 * Plain holder for one GET: URL, extra headers, optional timeouts, a result callback and the
 * context used to build the client.
 */
package com.velroto.http;

import android.content.Context;

import java.util.HashMap;

/**
 * 
 * @desc http请求对象
 * @tags 请求对象
 */
public class HttpRequest {
    public String url;
    public HashMap<String, String> headers;
    public int connectTimeout;
    public int soTimeout;
    public HttpUtil.Callback callback;
    public Context context;
}

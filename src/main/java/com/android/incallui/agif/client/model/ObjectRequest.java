/*
 * Holds what is needed for one HTTP request: a fixed URL, a method that starts as GET and may be
 * changed, and a body that stays null until it is set.
 */
package com.android.incallui.agif.client.model;

import java.net.URL;

/**
 * An app-store request: its URL, HTTP method and optional body.
 */
public class ObjectRequest {
    public enum HttpMethod {
        GET,
        POST
    }

    private final URL mUrl;
    private String mMethod = HttpMethod.GET.toString();
    private String mBody;

    public ObjectRequest(URL url) {
        mUrl = url;
    }

    public URL getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public void setMethod(String method) {
        mMethod = method;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    /**
     * Only null counts as no body. An empty string set through setBody makes this true.
     */
    public boolean hasBody() {
        return mBody != null;
    }
}

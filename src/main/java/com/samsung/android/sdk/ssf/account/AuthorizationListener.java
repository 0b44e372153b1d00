package com.samsung.android.sdk.ssf.account;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

/**
 * The interface method used to notify the changes in authorization.
 *
 */
public interface AuthorizationListener {
    /**
     * Refreshes the access token.
     *
     * @param request the HTTP request.
     * @param response the HTTP response.
     * @return request the request after the access token is refreshed.
     */
    Request refreshAccessToken(Request request, NetworkResponse response);

    /**
     * sends the changed access token to the application.
     *
     * @return boolean returns true if the access token is refreshed.
     */
    boolean refreshAccessToken();
}

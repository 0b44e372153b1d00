/*
 * Callback target for request outcomes. Each constructor fills exactly one of an SsfListener or a
 * RequestFuture and leaves the other null. Subclasses implement onError and onResponse, which the
 * requests call with the request code and caller data; onProgress is optional and does nothing by
 * default.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.sdk.ssf.SsfListener;

public abstract class ResponseListener<T> {

    protected final RequestFuture<T> mFuture;

    protected final SsfListener mSsfListener;


    public ResponseListener(final SsfListener ssfListener) {
        this.mSsfListener = ssfListener;
        this.mFuture = null;
    }

    public ResponseListener(final RequestFuture<T> future) {
        this.mSsfListener = null;
        this.mFuture = future;
    }

    public abstract void onError(int reqWhat, VolleyError error, Object userData);

    public void onProgress(int reqWhat, int progressBytes, Object userData) {
    }

    public abstract void onResponse(int reqWhat, T response, int httpStatusCode, Object userData);
}

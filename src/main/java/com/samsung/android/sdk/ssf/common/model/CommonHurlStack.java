package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Volley's HttpURLConnection stack with the SDK's socket factory. A request cancelled before it is
 * sent ends with CancelException.
 */
public class CommonHurlStack extends HurlStack {
	public CommonHurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
		super(urlRewriter, sslSocketFactory);
	}

	@Override
	public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		if (request.isCanceled()) {
			throw new CancelException("canceled " + request.getUrl());
		}
		return super.executeRequest(request, additionalHeaders);
	}
}

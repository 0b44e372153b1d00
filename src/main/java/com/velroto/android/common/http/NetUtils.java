package com.velroto.android.common.http;

import android.content.Context;

import com.velroto.http.HttpUtil;

import org.apache.http.client.HttpClient;

/**
 * HTTP client of the common download code, set up as the IVR SDK sets up its own.
 */
public class NetUtils {
    public static HttpClient getHttpClient(Context context) {
        return HttpUtil.createClient(context);
    }
}

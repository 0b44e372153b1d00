/*
 * Builds and holds one process-wide Volley RequestQueue. It is created on first use from a disk
 * cache under the app cache directory and a network layer whose HTTPS connections trust only the
 * preinstalled system CA certificates. Other code, such as FileRequest when it follows a redirect,
 * adds requests to this shared queue. The static newRequestQueue helpers build and start separate
 * queues with an optional thread count.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.AuthorizationListenerImpl;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class RequestManager {
	/**
	 * Created lazily by getRequestQueue and never replaced after that.
	 */
	private static RequestQueue mRequestQueue = null;
	private static final String TAG = "SSF " + RequestManager.class.getSimpleName();

	private RequestManager() {
		// no instances
	}

	private static DiskBasedCache getDiskBasedCache() {
		File cacheDir = null;
		DiskBasedCache diskBasedCache = null;

		cacheDir = CommonApplication.getContext().getCacheDir();

		if (cacheDir != null) {
			File cacheCoreDir = new File(cacheDir.getAbsolutePath(), "Volley");
			diskBasedCache = new DiskBasedCache(cacheCoreDir);
		} else {
			// Without a cache directory, the cache is given a null root.
			diskBasedCache = new DiskBasedCache((File) null);
		}

		return diskBasedCache;
	}

	private static Network getNetwork() {
		CommonBasicNetwork commonBasicNetwork = new CommonBasicNetwork(new CommonHurlStack(null, getSSLSocketFactory()));

		commonBasicNetwork.setAuthorizationListener(new AuthorizationListenerImpl());

		return commonBasicNetwork;
	}

	/**
	 * Synchronized so that concurrent first calls cannot start two queues; the queue returned is
	 * already started.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = newRequestQueue(getNetwork(), getDiskBasedCache());
		}
		return mRequestQueue;
	}

	private static SSLSocketFactory getSSLSocketFactory() {
		String defaultBKS = null;
		defaultBKS = KeyStore.getDefaultType();

		SSLSocketFactory sslSocketFactory = null;
		try
		{
			KeyStore keyStore = KeyStore.getInstance(defaultBKS);
			// Loading with null creates an empty store, which the loop below fills.
			keyStore.load(null, null);

			KeyStore systemCaStore = KeyStore.getInstance("AndroidCAStore");
			systemCaStore.load(null, null);

			Enumeration<String> aliases = systemCaStore.aliases();
			String systemPrefix = "system:";
			while (aliases.hasMoreElements())
			{   String alias = aliases.nextElement();   
			X509Certificate cert = (X509Certificate)systemCaStore.getCertificate(alias);
			// Only aliases with the system: prefix are copied, so certificates a user has
			// installed on the device are not part of the trust store.
			if (alias.startsWith(systemPrefix))
				keyStore.setCertificateEntry(alias, cert);
			}

			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
			sslSocketFactory = sslContext.getSocketFactory();
		}
		catch (RuntimeException exception) {
			throw exception;
		}
		catch (Exception e) {
			SDKLog.e(e, TAG);
			SDKLog.e("SSL Certificate was null", TAG);
		}

		// Unchecked exceptions are rethrown above; after a checked exception has been logged, this
		// value is null.
		return sslSocketFactory;
	}

	/**
	 * A pool size of 1 gives a single network thread, so requests run one at a time in priority
	 * order.
	 */
	public static RequestQueue newPriorityRequestQueue(Network network, DiskBasedCache diskBasedCache) {
		return newRequestQueue(network, diskBasedCache, 1);
	}

	public static RequestQueue newRequestQueue(Network network, DiskBasedCache diskBasedCache) {
		return newRequestQueue(network, diskBasedCache, null);
	}

	public static RequestQueue newRequestQueue(Network network, DiskBasedCache diskBasedCache, Integer poolSize) {
		RequestQueue requestQueue = null;

		// A null or non-positive size falls back to Volley's default thread pool size.
		if (poolSize != null && poolSize > 0) {
			requestQueue = new RequestQueue(diskBasedCache, network, poolSize);
		} else {
			requestQueue = new RequestQueue(diskBasedCache, network);
		}

		// The queue is started here, so callers can add requests right away.
		requestQueue.start();

		return requestQueue;
	}
}

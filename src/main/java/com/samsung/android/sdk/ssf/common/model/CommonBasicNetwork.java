package com.samsung.android.sdk.ssf.common.model;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.PoolingByteArrayOutputStream;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * A network performing Volley requests over an {@link HttpStack}.
 */
public class CommonBasicNetwork extends BasicNetwork {
	private static final String TAG = "SSF " + CommonBasicNetwork.class.getSimpleName();

	/** A final request lifetime that will trigger a log entry. */
	private static int SLOW_REQUEST_THRESHOLD_MS = 3000;
	/** Listener used to refresh authorization on bad requests. **/	
	private AuthorizationListener authorizationListener;
	
	public CommonBasicNetwork(HttpStack httpStack) {
		super(httpStack);
	}

	public CommonBasicNetwork(HttpStack httpStack, ByteArrayPool pool) {
		super(httpStack, pool);
	}

	/**
	 * Reads the contents of HttpEntity into a byte[].
	 */
	private byte[] entityToBytes(HttpEntity entity, Request<?> request) throws ServerError, IOException {

		CommonRequest networkProgressListenerRequest = null;

		if (request instanceof CommonRequest) {
			networkProgressListenerRequest = (CommonRequest) request;
		}

		PoolingByteArrayOutputStream bytes = new PoolingByteArrayOutputStream(mPool, (int) entity.getContentLength());
		byte[] buffer = null;
		try {
			try (InputStream in = entity.getContent()) {
				if (in == null) {
					throw new ServerError();
				}
				buffer = mPool.getBuf(1024);
				int count = 0;
				int lastSent=0;
				// progress is delivered once every 200 reads
				int readCount = 0;
				while ((count = in.read(buffer)) != -1) {
					lastSent += count;
					// Progress fires on the first read and then on every 200th; lastSent carries
					// the bytes read since the previous delivery. With full 1024-byte reads that
					// is 1024 at read 0, then 204800 at read 200. Bytes read after the final
					// delivery are never reported.
					if (readCount%200==0 && networkProgressListenerRequest != null) {
						networkProgressListenerRequest.deliverProgress(lastSent, 1L);
						lastSent = 0;
					}
					bytes.write(buffer, 0, count);
					readCount++;
				}
				return bytes.toByteArray();
			}
		} finally {
			// Runs even when reading failed, so the entity content is released; an IOException
			// here is only logged, so it cannot replace the exception already in flight.
			try {
				// Close the InputStream and release the resources by
				// "consuming the content".
				entity.consumeContent();
			} catch (IOException e) {
				// This can happen if there was an exception above that left the
				// entity in
				// an invalid state.
				CommonLog.v("Error occured when calling consumingContent", TAG);
			}
			// buffer is still null if the stream was null; Volley's returnBuf ignores null.
			mPool.returnBuf(buffer);
			bytes.close();
		}

	}

	/**
	 * Logs requests that took over SLOW_REQUEST_THRESHOLD_MS to complete.
	 */
	private void commonLogSlowRequests(long requestLifetime, Request<?> request, byte[] responseContents,
			StatusLine statusLine) {
		// DEBUG comes from BasicNetwork; with it on, every response is logged regardless of
		// duration.
		if (VolleyLog.DEBUG || requestLifetime > SLOW_REQUEST_THRESHOLD_MS) {
			CommonLog.d(String.format(Locale.US,
					"HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]", request,
					requestLifetime, responseContents != null ? responseContents.length : "null",
							statusLine.getStatusCode(), request.getRetryPolicy().getCurrentRetryCount()), TAG);
		}
	}

	/**
	 * Attempts to prepare the request for a retry. If there are no more attempts remaining in the
	 * request's retry policy, a timeout exception is thrown.
	 *
	 * @param request The request to use.
	 */
	private void attemptRetryOnException(String logPrefix, Request<?> request, VolleyError exception)
			throws VolleyError {
		RetryPolicy retryPolicy = request.getRetryPolicy();
		// Read before retry() because the policy may change the timeout; the markers record the
		// timeout of the attempt that failed.
		int oldTimeout = request.getTimeoutMs();

		try {
			// Throws once the policy's retries are used up; otherwise returns and the caller's
			// loop sends again.
			retryPolicy.retry(exception);
		} catch (VolleyError e) {
			request.addMarker(
					String.format("%s-timeout-giveup [timeout=%s]", logPrefix, oldTimeout));
			throw e;
		} 
		request.addMarker(String.format("%s-retry [timeout=%s]", logPrefix, oldTimeout));
	}
	
	/**
	 * For a 400 response, asks the listener for a refreshed request at most once; returning it
	 * lets performRequest send it in the next loop, throwing ends it.
	 */
	private Request<?> checkBadRequestForAuthFailureOrThrowException(String logPrefix, Request<?> request, ServerError exception) throws ServerError {
		if (null == authorizationListener) {
			throw exception;
		}		
		if (request instanceof CommonRequest) {
			// The once-only limit applies only to CommonRequest instances, which carry the flag.
			if(((CommonRequest) request).hasTriedForAuthFailure()){
				//tried already so fails
				throw exception;
			}
		}
		CommonLog.d( "Bad request encountered. Refresh authorization and retry.", TAG);
		Request<?> refreshed = authorizationListener.refreshAccessToken(request, exception.networkResponse);
		if (null==refreshed) {
			throw exception;
		}
		CommonLog.d( "Retrying request after refreshing access token", TAG);
		refreshed.addMarker(String.format("%s-retry [timeout=%s]", logPrefix, refreshed.getTimeoutMs()));
		// The flag is set on the object the listener returned, which performRequest sends next.
		if(refreshed instanceof CommonRequest) {
			((CommonRequest)refreshed).triedForAuthFailure(true);
		}
		return refreshed;

	}
	/**
	 * Converts Headers[] to Map<String, String>.
	 */
	private Map<String, String> convertHeadersToMap(Header[] headers) {
		// Case-insensitive order lets a lookup for "content-type" find "Content-Type"; on repeated
		// names the last value wins.
		Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i < headers.length; i++) {
			result.put(headers[i].getName(), headers[i].getValue());
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		// Taken once, outside the loop, so the logged lifetime covers all retries.
		long requestStart = SystemClock.elapsedRealtime();
		// Each iteration is one attempt; the loop ends only by a return or a thrown error.
		while (true) {
			HttpResponse httpResponse = null;
			byte[] responseContents = null;
			Map<String, String> responseHeaders = new HashMap<String, String>();
			// The IOException subclasses caught below must stay ahead of the final IOException
			// catch, which handles HTTP status errors.
			try {
				// Gather headers.
				Map<String, String> headers = new HashMap<String, String>();
				commonAddCacheHeaders(headers, request.getCacheEntry());
				httpResponse = mHttpStack.performRequest(request, headers);
				StatusLine statusLine = httpResponse.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				responseHeaders = convertHeadersToMap(httpResponse.getAllHeaders());
				// Handle cache validation.
				if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
					// A 304 reuses cached data; without a cache entry the body is null.
					return new NetworkResponse(HttpStatus.SC_NOT_MODIFIED,
							request.getCacheEntry() == null ? null : request.getCacheEntry().data,
									responseHeaders, true);
				}

				// Some responses such as 204s do not have content. We must check.
				if (httpResponse.getEntity() != null) {
					responseContents = entityToBytes(httpResponse.getEntity(), request);
				} else {
					// Add 0 byte response as a way of honestly representing a
					// no-content request.
					responseContents = new byte[0];
				}

				// if the request is slow, log it.
				long requestLifetime = SystemClock.elapsedRealtime() - requestStart;
				commonLogSlowRequests(requestLifetime, request, responseContents, statusLine);

				// Non-2xx statuses are thrown as IOException so they reach the status switch
				// below; by then the body has been read and logged.
				if (statusCode < HttpStatus.SC_OK || statusCode > 299) {
					throw new IOException();
				}
				return new NetworkResponse(statusCode, responseContents, responseHeaders, false);
			} catch (SocketTimeoutException e) {
				attemptRetryOnException("socket", request, new TimeoutError());
			} catch (ConnectTimeoutException e) {
				attemptRetryOnException("connection", request, new TimeoutError());
			} catch (MalformedURLException e) {
				throw new RuntimeException("Bad URL " + request.getUrl(), e);
			} catch (CancelException cancEx) {
				CommonLog.e(cancEx, TAG);
				throw new CancelError("cancel error");
			} catch (SocketException sockEx) {
				CommonLog.e(sockEx, TAG);
				throw new SocketError(sockEx);
			} catch (FileNotFoundException fileNotFoundEx) {
				CommonLog.e(fileNotFoundEx, TAG);
				throw new FileNotFoundError(fileNotFoundEx);
			} catch (IOException e) {
				CommonLog.e(e, TAG);
				int statusCode = 0;
				// No response object means the request never got a status line back.
				if (httpResponse == null) {
					throw new NoConnectionError(e);
				} else { // Unexpected response code.
					statusCode = httpResponse.getStatusLine().getStatusCode();
				}
				// A status arrived but reading the body failed.
				if (responseContents == null) {
					throw new NetworkError((NetworkResponse) null);
				}
				NetworkResponse networkResponse = new NetworkResponse(statusCode, responseContents,
						responseHeaders, false);

				switch(statusCode) {
				case HttpStatus.SC_UNAUTHORIZED:
				case HttpStatus.SC_FORBIDDEN:
					// 401 and 403 are retried under the retry policy without refreshing
					// credentials.
					attemptRetryOnException("auth", request, new AuthFailureError(networkResponse));
					break;
				case HttpStatus.SC_BAD_REQUEST:
					// A 400 may trigger one token refresh and another attempt; otherwise it ends
					// as a ServerError.
					request = checkBadRequestForAuthFailureOrThrowException("BadRequest", request, new ServerError(networkResponse));
					break;
					
				default :
					throw new ServerError(networkResponse);
				}

			}
		}
	}

	public void setAuthorizationListener(AuthorizationListener authenticator) {
		this.authorizationListener = authenticator;
	}
	
	 private void commonAddCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
	         // If there's no cache entry, we're done.
	         if (entry == null) {
	             return;
	         }

	         if (entry.etag != null) {
	             headers.put("If-None-Match", entry.etag);
	         }

	         // A serverDate of 0 or less means no known date, so no If-Modified-Since is sent;
	         // formatDate writes the RFC 1123 form.
	         if (entry.serverDate > 0) {
	             Date refTime = new Date(entry.serverDate);
	             headers.put("If-Modified-Since", DateUtils.formatDate(refTime));
	         }
	}
}

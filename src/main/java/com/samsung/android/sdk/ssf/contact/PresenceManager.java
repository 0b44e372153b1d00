/*
 * Builds and queues presence requests to the SSF API server: reading and writing presence under
 * one path, updating presence, and switching the presence service on or off. Each full overload
 * validates its input and builds a URL from the client's server URL. It then wraps the result
 * handler in a ContactResponseListener, adds the same three headers, serializes the request object
 * with Gson and adds the request to the shared RequestManager queue. Asynchronous overloads return
 * true once the request is queued and report through the SsfListener. Blocking overloads wait on a
 * RequestFuture and turn a missing or unsuccessful result into ContactException.
 */
package com.samsung.android.sdk.ssf.contact;

import android.net.Uri;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.util.CommonUtils;
import com.samsung.android.sdk.ssf.contact.io.GetPresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.GetPresenceResponseInfo;
import com.samsung.android.sdk.ssf.contact.io.PresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.SetPresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.UsePresenceRequestInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.contact.server.ContactResponseListener;

import java.util.concurrent.ExecutionException;

/**
 * The PresenceManager class sends presence requests to the server.
 *
 */
public class PresenceManager {

	/** The Constant UPDATE_PRESENCE_PATH. */
	private static final String UPDATE_PRESENCE_PATH = "uc/v1/presence";

	/** The Constant PRESENCE_PATH_URI. */
	private static final String PRESENCE_PATH_URI = "prsc/v1/presence";

	/**
	 * Nested under the update path and used by both updateService variants; like the other paths
	 * it is appended as an encoded path, so its slashes stay segment separators.
	 */
	private static final String UPDATE_PRESENCE_SERVICE_ON_OFF_PATH = "uc/v1/presence/onoff";
	private static final String INPUT_NULL = "Input shouldn't be null.";


	/**
	 * Paired with error code 30001 by the two blocking overloads when they are called on the main
	 * looper's thread.
	 */
	private static final String MAIN_THREAD_NOT_ALLOWED = "This is a blocking call. Should not be called from MAIN thread.";


	/**
	 * Instantiates a new presence manager.
	 */
	private PresenceManager() {}

	/**
	 * Check ssf client and listener valid.
	 *
	 * @param ssfClient the ssf client
	 * @param ssfListener the ssf listener
	 */
	private static void checkSsfClientListnerValidity(SsfClient ssfClient, SsfListener ssfListener) {
		// Throws IllegalArgumentException when the client is null or validateInstance() returns
		// true, and when the listener is null; nothing is queued in either case.
		if ((ssfClient == null) || ssfClient.validateInstance()) {
			throw new IllegalArgumentException("SsfClient instance cannot be null");
		}
		if (ssfListener == null) {
			throw new IllegalArgumentException(INPUT_NULL + " SsfListner has null value");
		}
	}

	/**
	 * Check ssf client valid.
	 *
	 * @param ssfClient the ssf client
	 */
	private static void checkSsfClientValidity(SsfClient ssfClient) {
		// Client-only variant for the blocking overloads, which take no SsfListener because the
		// result comes back through a RequestFuture.
		if ((ssfClient == null) || ssfClient.validateInstance()) {
			throw new IllegalArgumentException("SsfClient instance cannot be null");
		}
	}


	public static boolean getPresence(SsfClient ssfClient, GetPresenceRequestInfo getPresenceRequestInfo,
			final int requestID, SsfListener ssfListener) {
		// Passing null for the timeout leaves the request's retry policy untouched in the
		// five-argument overload.
		return getPresence(ssfClient, getPresenceRequestInfo, requestID, ssfListener, null);
	}

	public static boolean getPresence(SsfClient ssfClient, GetPresenceRequestInfo getPresenceRequestInfo,
			final int requestID, SsfListener ssfListener, ConnectTimeout connectTimeout) {

		// Client and listener are checked before the request body, so a call with both a null
		// client and a null body reports the client problem.
		checkSsfClientListnerValidity(ssfClient, ssfListener);

		if (getPresenceRequestInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL + "GetPresenceRequestInfo has null value: getPresenceRequestInfo ="
					+ getPresenceRequestInfo);
		}

		// Uri.parse plus appendEncodedPath joins the constant path onto whatever server URL the
		// client holds, keeping any path the server URL already has.
		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(PRESENCE_PATH_URI).build()
				.toString();

		final Class<GetPresenceResponseInfo> responseType = GetPresenceResponseInfo.class;
		// The caller's SsfListener is wrapped so the response, parsed as GetPresenceResponseInfo,
		// reaches it asynchronously tagged with requestID.
		ContactResponseListener<GetPresenceResponseInfo> listener = new ContactResponseListener<GetPresenceResponseInfo>(
				ssfListener);

		// Reading presence is a POST because the query itself travels as a JSON body.
		GsonRequest<GetPresenceResponseInfo> getPresenceRequest = new GsonRequest<GetPresenceResponseInfo>(
				Request.Method.POST, url, responseType, requestID, listener);

		// The same three headers (Access-token, Duid, x-sc-appId) are added in this order by every
		// request built in this class.
		getPresenceRequest.addHeader("Access-token", ssfClient.getAccessToken()).addHeader(
				"Duid", ssfClient.getDuid());

		getPresenceRequest.addHeader("x-sc-appId", ssfClient.getAppId());

		// Only a non-null ConnectTimeout overrides timeout, retry count and backoff multiplier;
		// otherwise GsonRequest keeps its own settings.
		if (connectTimeout != null) {
			getPresenceRequest.setTimeout( connectTimeout.getTimeout(),  connectTimeout.getRetris(),  connectTimeout.getBackoffMult());
		}

		// Passing the declared class makes Gson serialize by that type, so fields added only in a
		// subclass of the request info would not be sent.
		String okBody = new Gson().toJson(getPresenceRequestInfo, GetPresenceRequestInfo.class);

		getPresenceRequest.setBody(okBody);
		// true only means the request was queued; success or failure arrives later through the
		// listener.
		RequestManager.getRequestQueue().add(getPresenceRequest);

		return true;
	}

	public static boolean setPresence(SsfClient ssfClient, SetPresenceRequestInfo setPresenceRequestInfo,
			final int requestID, SsfListener ssfListener) {
		// Delegates with a null timeout, so the request keeps GsonRequest's own retry settings.
		return setPresence(ssfClient, setPresenceRequestInfo, requestID, ssfListener, null);
	}


	public static boolean setPresence(SsfClient ssfClient, SetPresenceRequestInfo setPresenceRequestInfo,
			final int requestID, SsfListener ssfListener, ConnectTimeout connectTimeout) {

		checkSsfClientListnerValidity(ssfClient, ssfListener);

		if (setPresenceRequestInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL + "SetPresenceRequestInfo has null value: setPresenceRequestInfo ="
					+ setPresenceRequestInfo);
		}

		// Same URL as getPresence; the PUT method is what makes this a write instead of a read.
		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(PRESENCE_PATH_URI).build()
				.toString();

		final Class<SsfResult> responseType = SsfResult.class;
		ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(
				ssfListener);

		GsonRequest<SsfResult> setPresenceRequest = new GsonRequest<SsfResult>(
				Request.Method.PUT, url, responseType, requestID, listener);
		// Unlike getPresence, the write and update requests enable gzip on the request.
		setPresenceRequest.addHeader("Access-token", ssfClient.getAccessToken())
		.addHeader("Duid", ssfClient.getDuid()).setUseGZip(true);

		setPresenceRequest.addHeader("x-sc-appId", ssfClient.getAppId());

		if (connectTimeout != null) {
			setPresenceRequest.setTimeout( connectTimeout.getTimeout(),  connectTimeout.getRetris(),  connectTimeout.getBackoffMult());
		}

		String okBody = new Gson().toJson(setPresenceRequestInfo, SetPresenceRequestInfo.class);

		setPresenceRequest.setBody(okBody);
		RequestManager.getRequestQueue().add(setPresenceRequest);

		return true;
	}

	/**
	 * Update presence.
	 *
	 * @param ssfClient the ssf client
	 * @param presenceInfo the presence info
	 * @throws ContactException if the operation fails
	 * @throws ExecutionException if the request fails
	 * @throws InterruptedException if the wait is interrupted
	 */
	public static boolean updatePresence(SsfClient ssfClient, PresenceRequestInfo presenceInfo) throws ContactException, InterruptedException, ExecutionException {
		return updatePresence(ssfClient, presenceInfo, null);
	}

	/**
	 * Update presence.
	 *
	 * @param ssfClient the ssf client
	 * @param presenceInfo the presence info
	 * @param requestID - value defined by the developer
	 * @param ssfListener - an SSF calback listener
	 */
	public static boolean updatePresence(SsfClient ssfClient, PresenceRequestInfo presenceInfo,
			final int requestID, SsfListener ssfListener) {
		// Asynchronous form; the two-argument overload above is the blocking one, since it has no
		// listener.
		return updatePresence(ssfClient, presenceInfo, requestID, ssfListener, null);
	}

	/**
	 * Update presence.
	 *
	 * @param ssfClient the ssf client
	 * @param presenceInfo the presence info
	 * @param requestID - value defined by the developer
	 * @param ssfListener - an SSF callback listener
	 * @param connectTimeout - connection timeout information
	 * @return true, if successful
	 */
	public static boolean updatePresence(SsfClient ssfClient, PresenceRequestInfo presenceInfo,
			final int requestID, SsfListener ssfListener, ConnectTimeout connectTimeout) {


		checkSsfClientListnerValidity(ssfClient, ssfListener);

		if (presenceInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL + "PresenceRequestInfo has null value: presenceInfo ="
					+ presenceInfo);
		}

		// The update path also carries an APIID query parameter computed by CommonUtils from the
		// client's device id; appendQueryParameter encodes that value.
		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(UPDATE_PRESENCE_PATH)
				.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
						4, ssfClient.getDeviceId()))
						.build().toString();

		final Class<SsfResult> responseType = SsfResult.class;
		ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(
				ssfListener);

		GsonRequest<SsfResult> updatePresenceRequest = new GsonRequest<SsfResult>(
				Request.Method.POST, url, responseType, requestID, listener);

		updatePresenceRequest.addHeader("Access-token", ssfClient.getAccessToken())
		.addHeader("Duid", ssfClient.getDuid()).setUseGZip(true);

		updatePresenceRequest.addHeader("x-sc-appId", ssfClient.getAppId());

		if (connectTimeout != null) {
			updatePresenceRequest.setTimeout( connectTimeout.getTimeout(),  connectTimeout.getRetris(),  connectTimeout.getBackoffMult());
		}

		String okBody = new Gson().toJson(presenceInfo, PresenceRequestInfo.class);

		updatePresenceRequest.setBody(okBody);
		RequestManager.getRequestQueue().add(updatePresenceRequest);

		// Returns true as soon as the request is queued, regardless of what the server later
		// answers.
		return true;
	}

	/**
	 * This is a BLOCKING call. Using this API blocks the thread until it gets a response from server
	 * @param ssfClient the ssf client
	 * @param presenceInfo the presence info
	 * @param connectTimeout connection timeout information
	 * @return true if the operation is successful, false if no API server url is set.
	 * @throws ContactException - Thrown if the operation fails
	 * @throws ExecutionException if the request fails
	 * @throws InterruptedException if the wait is interrupted
	 */
	public static boolean updatePresence(SsfClient ssfClient, PresenceRequestInfo presenceInfo, ConnectTimeout connectTimeout) throws ContactException, InterruptedException, ExecutionException {
		// future.get() below would block the UI thread, so the call is refused before any
		// validation or network work.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
		}

		// Only the client is checked because results return through the future, not a listener.
		checkSsfClientValidity(ssfClient);

		if (presenceInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL + "PresenceRequestInfo has null value: presenceInfo ="
					+ presenceInfo);
		}

		final String apiServerUrl = ssfClient.getApiServerUrl();

		// A null server URL yields false before a request is built, so false here means nothing
		// was sent.
		if (null == apiServerUrl) {
			return false;
		}

		String url = Uri.parse(apiServerUrl).buildUpon()
				.appendEncodedPath(UPDATE_PRESENCE_PATH)
				.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
						4, ssfClient.getDeviceId()))
						.build().toString();

		final Class<SsfResult> responseType = SsfResult.class;
		// The future is both the response and the error listener, which lets future.get() wake on
		// either outcome.
		RequestFuture<SsfResult> future = RequestFuture.newFuture();
		ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(future, SsfResult.class);

		// requestID is -1 because no caller listener needs to tell responses apart.
		GsonRequest<SsfResult> updatePresenceRequest = new GsonRequest<SsfResult>(
				Request.Method.POST, url, responseType, -1, listener);

		updatePresenceRequest.addHeader("Access-token", ssfClient.getAccessToken())
		.addHeader("Duid", ssfClient.getDuid()).setUseGZip(true);

		updatePresenceRequest.addHeader("x-sc-appId", ssfClient.getAppId());

		if (connectTimeout != null) {
			updatePresenceRequest.setTimeout( connectTimeout.getTimeout(),  connectTimeout.getRetris(),  connectTimeout.getBackoffMult());
		}

		String okBody = new Gson().toJson(presenceInfo, PresenceRequestInfo.class);

		updatePresenceRequest.setBody(okBody);
		RequestManager.getRequestQueue().add(updatePresenceRequest);

		SsfResult result;
		// Volley's RequestFuture.get() without a timeout waits until the request completes; a
		// Volley error surfaces as ExecutionException and an interrupt as InterruptedException.
		result = future.get();
		// A null result is reported as NETWORK_ERROR; a non-SUCCEEDED code is rethrown with the
		// server's SsfResult.
		if (result == null) {
			throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
		} else if (result.resultCode != ResultCode.SUCCEEDED){
			throw new ContactException(result);
		}
		return true;
	}

	/**
	 * Blocking form with no timeout override; it throws rather than returning false on failure.
	 */
	public static boolean updateService(SsfClient ssfClient, UsePresenceRequestInfo usePresenceInfo) throws ContactException, InterruptedException, ExecutionException {
		return updateService(ssfClient, usePresenceInfo, null);
	}

	public static boolean updateService(SsfClient ssfClient, UsePresenceRequestInfo usePresenceInfo,
			final int requestID, SsfListener ssfListener) {
		// Delegates with a null timeout to the asynchronous five-argument overload.
		return updateService(ssfClient, usePresenceInfo, requestID, ssfListener, null);
	}

	public static boolean updateService(SsfClient ssfClient, UsePresenceRequestInfo usePresenceInfo,
			final int requestID, SsfListener ssfListener, ConnectTimeout connectTimeout) {


		// Same validation order as updatePresence: client and listener first, then the on/off
		// request body.
		checkSsfClientListnerValidity(ssfClient, ssfListener);

		if (usePresenceInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL + "UsePresenceRequestInfo has null value: usePresenceInfo ="
					+ usePresenceInfo);
		}

		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(UPDATE_PRESENCE_SERVICE_ON_OFF_PATH)
				.appendQueryParameter("APIID", CommonUtils.getTdkApiId(4,
						ssfClient.getDeviceId())).build()
						.toString();

		final Class<SsfResult> responseType = SsfResult.class;
		ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(ssfListener);

		GsonRequest<SsfResult> updatePresenceRequest = new GsonRequest<SsfResult>(
				Request.Method.POST, url, responseType, requestID, listener);

		updatePresenceRequest.addHeader("Access-token", ssfClient.getAccessToken())
		.addHeader("Duid", ssfClient.getDuid()).setUseGZip(true);

		updatePresenceRequest.addHeader("x-sc-appId", ssfClient.getAppId());

		if (connectTimeout != null) {
			updatePresenceRequest.setTimeout( connectTimeout.getTimeout(),  connectTimeout.getRetris(),  connectTimeout.getBackoffMult());
		}

		String okBody = new Gson().toJson(usePresenceInfo, UsePresenceRequestInfo.class);

		updatePresenceRequest.setBody(okBody);
		RequestManager.getRequestQueue().add(updatePresenceRequest);

		return true;
	}

	/**
	 * This is a BLOCKING call. Using this API blocks the thread until it gets a response from server
	 * @param ssfClient the ssf client
	 * @param usePresenceInfo the presence service on/off info
	 * @param connectTimeout connection timeout information
	 * @return true if the operation is successful.
	 * @throws ContactException - Thrown if the operation fails
	 * @throws ExecutionException if the request fails
	 * @throws InterruptedException if the wait is interrupted
	 */
	public static boolean updateService(SsfClient ssfClient, UsePresenceRequestInfo usePresenceInfo, ConnectTimeout connectTimeout) throws ContactException, InterruptedException, ExecutionException {
		// Blocking on the main thread is refused with code 30001 before anything else runs.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(30001, MAIN_THREAD_NOT_ALLOWED);
		}

		checkSsfClientValidity(ssfClient);

		if (usePresenceInfo == null) {
			throw new IllegalArgumentException(INPUT_NULL + "UsePresenceRequestInfo has null value: usePresenceInfo ="
					+ usePresenceInfo);
		}

		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(UPDATE_PRESENCE_SERVICE_ON_OFF_PATH)
				.appendQueryParameter("APIID", CommonUtils.getTdkApiId(
						4, ssfClient.getDeviceId()))
						.build().toString();

		final Class<SsfResult> responseType = SsfResult.class;
		// Same future-based pattern as the blocking updatePresence: one object serves as response
		// and error listener for future.get().
		RequestFuture<SsfResult> future = RequestFuture.newFuture();
		ContactResponseListener<SsfResult> listener = new ContactResponseListener<SsfResult>(future, SsfResult.class);

		GsonRequest<SsfResult> updatePresenceRequest = new GsonRequest<SsfResult>(
				Request.Method.POST, url, responseType, -1, listener);

		updatePresenceRequest.addHeader("Access-token", ssfClient.getAccessToken())
		.addHeader("Duid", ssfClient.getDuid()).setUseGZip(true);

		updatePresenceRequest.addHeader("x-sc-appId", ssfClient.getAppId());

		if (connectTimeout != null) {
			updatePresenceRequest.setTimeout( connectTimeout.getTimeout(),  connectTimeout.getRetris(),  connectTimeout.getBackoffMult());
		}

		String okBody = new Gson().toJson(usePresenceInfo, UsePresenceRequestInfo.class);

		updatePresenceRequest.setBody(okBody);
		RequestManager.getRequestQueue().add(updatePresenceRequest);

		SsfResult result;

		// Waits without a time limit; a null result becomes NETWORK_ERROR and any non-SUCCEEDED
		// code becomes a ContactException carrying the result.
		result = future.get();
		if (result == null) {
			throw new ContactException(ResultCode.NETWORK_ERROR, "Internal Sdk Error");
		}
		else if (result.resultCode != ResultCode.SUCCEEDED) {
			throw new ContactException(result);
		}
		return true;
	}
}

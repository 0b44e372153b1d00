/*
 * Static helpers that build and queue Volley HTTP requests for a content-sharing REST service,
 * plus a quota endpoint on a separate server. Most public methods follow the same path: validate
 * the client and listener, build the URL from the client's server base plus a fixed path, optional
 * path segment and query parameters, and wrap the caller's SsfListener in a
 * ShareFileResponseListener typed to the expected response class. They then create a GsonRequest,
 * copy identity and token headers from the SsfClient, apply an optional ConnectTimeout, and add
 * the request to the shared queue from RequestManager. Overloads without a timeout pass null, so
 * Volley's own defaults stay in place. The two Sync methods instead wait on a RequestFuture and
 * must run off the main thread.
 */
package com.samsung.android.sdk.ssf.share;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsRequest;
import com.samsung.android.sdk.ssf.share.io.CreateFolderShareItemsResponse;
import com.samsung.android.sdk.ssf.share.io.DeleteSharedContentsInfoResponse;
import com.samsung.android.sdk.ssf.share.io.GenerateShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.GetQuotaResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsChangeResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsExpiredTimeResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsListResponse;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;
import com.samsung.android.sdk.ssf.share.io.ShareMessageRequest;
import com.samsung.android.sdk.ssf.share.io.ShareMessageResponse;
import com.samsung.android.sdk.ssf.share.io.SharedContentsByPostRequest;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsRequest;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsResponse;
import com.samsung.android.sdk.ssf.share.server.ShareFileResponseListener;

import java.util.concurrent.ExecutionException;

/**
 * Holds only static methods and constants, so callers never create an instance.
 */
public class ShareManager {
	/**
	 * Log tag prefix shared by most log calls here, giving tags such as "SSF ShareManager".
	 */
	private static final String TAG = "SSF " + ShareManager.class.getSimpleName();

	/**
	 * Path for pushed text messages; shareMessage appends it to the API server base URL.
	 */
	public static final String PATH_PUSH_MESSAGE = "share/v1/message";

	/**
	 * Base path for shared contents. Create, list, read, add-receiver, update and delete all use
	 * it, and most of them append a media token or share code as a further segment.
	 */
	private static final String PATH_RS_SHARED_CONTENTS = "share/v1/contents";
	/**
	 * Used only by the expiry-time check, which appends the media token after this path.
	 */
	private static final String PATH_RS_SHARED_CONTENTS_EXPIRY_TIME = "share/v1/check/contents";
	/**
	 * Resolved against getQuotaServerUrl() rather than the API server URL used by every other path
	 * here.
	 */
	private static final String PATH_RS_GET_QUOTA = "user/v2/quota";
	public static final int SHARE_TYPE_ONEWAY = 0;
	public static final int SHARE_TYPE_FOLDER = 2;
	public static final int SHARE_TYPE_CLOUD = 3;
	/**
	 * Read only by getPolicy, which adds no further path segments.
	 */
	private static final String PATH_RS_SHARED_POLICY = "share/v1/policy";
	/**
	 * Folder item creation appends the content token after this path; both the async and sync
	 * variants use it.
	 */
	private static final String PATH_RS_CREATE_FOLDER_SHARE_ITEMS = "share/v1/contents/items";

	private ShareManager() {
	}

	/**
	 * Shortest form: 0L means no modified_after filter, and null keeps the request's default
	 * timeout.
	 */
	public static void getSharedContentsChangeInfo(final SsfClient ssfClient, final int reqId, final String mediaToken,
			SsfListener callback) {
		getSharedContentsChangeInfo(ssfClient, reqId, mediaToken, callback, 0L, null);
	}

	/**
	 * Gets information of shared contents change
	 * 
	 * @param ssfClient
	 *            ssfClient Instance
	 * @param reqId
	 *            request ID
	 * @param mediaToken
	 *            media token
	 * @param callback
	 *            callback object
	 * @param updatedAfterTime
	 *            get updated information after this time.
	 *            "0" means updated time does not have the condition.
	 */
	public static void getSharedContentsChangeInfo(final SsfClient ssfClient, final int reqId, final String mediaToken,
			SsfListener callback, long updatedAfterTime) {
		// Passes no timeout, so the three-argument setTimeout is never called on the request.
		getSharedContentsChangeInfo(ssfClient, reqId, mediaToken, callback, updatedAfterTime, null);
	}

	/**
	 * Full form that the other overloads delegate to. It fetches change information for one shared
	 * item identified by the media token and delivers the parsed GetSharedContentsChangeResponse
	 * to the callback.
	 */
	public static void getSharedContentsChangeInfo(final SsfClient ssfClient, final int reqId, final String mediaToken,
			SsfListener callback, long updatedAfterTime, ConnectTimeout timeout) {
		CommonLog.i(TAG, "Share 6.10 GET SHARE CONTENTS CHANGE INFORMATION");
		// Runs before the token and time checks, so a bad client, missing listener or empty CID is
		// reported first.
		validateCommonParams(ssfClient, callback);

		// The token becomes a path segment, so an empty value would target the collection path
		// instead of a single item.
		if (TextUtils.isEmpty(mediaToken)) {
			throw new IllegalArgumentException("Media token cannot be null or empty");
		}
		// Zero is allowed and means no filter; only negative values are rejected.
		if (updatedAfterTime < 0) {
			throw new IllegalArgumentException("updated time cannot be < 0");
		}

		ShareFileResponseListener<GetSharedContentsChangeResponse> listener = new ShareFileResponseListener<GetSharedContentsChangeResponse>(
				callback);

		// buildUpon() keeps the base URL's scheme, host and any existing path, so the segments
		// appended next go after whatever path the server URL already has.
		Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
		// appendEncodedPath inserts the token without percent-encoding, so it must already be
		// URL-safe; the query values, by contrast, are encoded by the builder.
		uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(mediaToken)
				.appendQueryParameter("request_type", "change").appendQueryParameter("cid", ssfClient.getCid());
		// Example: updatedAfterTime 1500 adds modified_after=1500 after request_type=change and
		// cid. With 0 the parameter is left out entirely, and the earlier check has already turned
		// negative values into an exception.
		if (updatedAfterTime > 0) {
			uriBuilder.appendQueryParameter("modified_after", Long.toString(updatedAfterTime));
		}

		String uriStr = uriBuilder.build().toString();

		// The GET response is parsed into GetSharedContentsChangeResponse and handed to the
		// wrapping listener together with reqId, so the caller can match replies to calls.
		GsonRequest<GetSharedContentsChangeResponse> request = new GsonRequest<GetSharedContentsChangeResponse>(
				Request.Method.GET, uriStr, GetSharedContentsChangeResponse.class, reqId, listener);
		// Every API-server request in this class sends the same four headers. Here they are app
		// id, device id and access token, all read from the client at call time, plus a JSON
		// content type.
		request.addHeader("Appid", ssfClient.getAppId());
		request.addHeader("Duid", ssfClient.getDuid());
		request.addHeader("Access-token", ssfClient.getAccessToken());
		request.addHeader("Content-Type", "application/json");

		// Retry count and backoff multiplier are passed straight through; getRetris is the
		// accessor's actual name on ConnectTimeout.
		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		// Returns as soon as the request is queued; the result or error reaches the callback later
		// through Volley's delivery.
		RequestManager.getRequestQueue().add(request);

	}

	/**
	 * gets policy for own application
	 * 
	 * @param ssfClientInstance
	 *            ssfClient Instance
	 * @param callback
	 *            callback object
	 */
	public static void getPolicy(SsfClient ssfClientInstance, int reqId, SsfListener callback) {
		// Delegates with no timeout override.
		getPolicy(ssfClientInstance, reqId, callback, null);
	}

	/**
	 * Reads the app's share policy. Only the cid query parameter is sent.
	 */
	public static void getPolicy(SsfClient ssfClientInstance, int reqId, SsfListener callback, ConnectTimeout timeout) {
		validateCommonParams(ssfClientInstance, callback);

		// The listener and request are typed to Bundle, so the JSON reply is deserialized by Gson
		// into a Bundle rather than a dedicated response class.
		ShareFileResponseListener<Bundle> listener = new ShareFileResponseListener<Bundle>(callback);

		Uri.Builder uriBuilder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();
		// URL shape: <api base>/share/v1/policy?cid=<cid>.
		uriBuilder.appendEncodedPath(PATH_RS_SHARED_POLICY).appendQueryParameter("cid", ssfClientInstance.getCid());

		String uriStr = uriBuilder.build().toString();

		// Unlike most GETs here, the log line comes after the request is built, just before it is
		// queued.
		GsonRequest<Bundle> request = new GsonRequest<Bundle>(Request.Method.GET, uriStr, Bundle.class, reqId, listener);

		request.addHeader("Appid", ssfClientInstance.getAppId());
		request.addHeader("Duid", ssfClientInstance.getDuid());
		request.addHeader("Access-token", ssfClientInstance.getAccessToken());
		request.addHeader("Content-Type", "application/json");

		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		CommonLog.i(TAG, "Share 6.11 GET POLICY");
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Gets quota for own application
	 * 
	 * @param ssfClientInstance
	 *            ssfClient Instance
	 * @param callback
	 *            callback object
	 */
	public static void getQuota(final SsfClient ssfClientInstance, final int reqId, SsfListener callback) {
		// Delegates with no timeout override.
		getQuota(ssfClientInstance, reqId, callback, null);
	}

	/**
	 * Queries storage quota from the quota server. This endpoint uses its own validation, its own
	 * query parameters and its own header set.
	 */
	public static void getQuota(final SsfClient ssfClientInstance, final int reqId, SsfListener callback,
			ConnectTimeout timeout) {

		// Does not go through validateCommonParams. An empty CID is accepted here, and
		// validateInstance() is not consulted; only a null client, null listener or null app id is
		// rejected.
		if (ssfClientInstance == null || callback == null || ssfClientInstance.getAppId() == null) {
			throw new IllegalArgumentException("Invalid Parameters.");
		}

		ShareFileResponseListener<GetQuotaResponse> listener = new ShareFileResponseListener<GetQuotaResponse>(
				callback);

		// Base is the quota server URL, not the API server URL.
		Uri.Builder uriBuilder = Uri.parse(ssfClientInstance.getQuotaServerUrl()).buildUpon();

		// The device id is sent as the uid parameter, and the access token travels in the query
		// string instead of a header. Both values are encoded by appendQueryParameter.
		uriBuilder.appendEncodedPath(PATH_RS_GET_QUOTA).appendQueryParameter("uid", ssfClientInstance.getDuid())
				.appendQueryParameter("access_token", ssfClientInstance.getAccessToken());

		String uriStr = uriBuilder.build().toString();

		GsonRequest<GetQuotaResponse> request = new GsonRequest<GetQuotaResponse>(Request.Method.GET, uriStr,
				GetQuotaResponse.class, reqId, listener);
		// Only the app id header, under the name x-sc-appId, plus the content type are sent. No
		// Duid or Access-token headers are added.
		request.addHeader("x-sc-appId", ssfClientInstance.getAppId());
		request.addHeader("Content-Type", "application/json");

		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		CommonLog.i(TAG, "Share 5.1 GET QUOTA");
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Gets information of expired time of shared contents
	 * 
	 * @param ssfClient
	 *            ssfClient Instance
	 * @param reqId
	 *            request ID
	 * @param callback
	 *            callback object
	 * @param mediaToken
	 *            media token
	 */
	public static void getSharedContentsExpiryTime(final SsfClient ssfClient, final int reqId, SsfListener callback,
			String mediaToken) {
		// Delegates with no timeout override.
		getSharedContentsExpiryTime(ssfClient, reqId, callback, mediaToken, null);
	}

	/**
	 * Asks when one shared item expires; the parsed GetSharedContentsExpiredTimeResponse goes to
	 * the callback.
	 */
	public static void getSharedContentsExpiryTime(final SsfClient ssfClient, final int reqId, SsfListener callback,
			String mediaToken, ConnectTimeout timeout) {
		CommonLog.i(TAG, "Share 6.12 CHECK EXPIRED TIME OF CONTENTS ");
		// The media token is not checked for emptiness here. A null or empty token simply
		// contributes no path segment.
		validateCommonParams(ssfClient, callback);

		ShareFileResponseListener<GetSharedContentsExpiredTimeResponse> listener = new ShareFileResponseListener<GetSharedContentsExpiredTimeResponse>(
				callback);

		Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
		// URL shape: <api base>/share/v1/check/contents/<mediaToken>?cid=<cid>&request_type=app.
		uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS_EXPIRY_TIME).appendEncodedPath(mediaToken)
				.appendQueryParameter("cid", ssfClient.getCid()).appendQueryParameter("request_type", "app");

		String uriStr = uriBuilder.build().toString();

		GsonRequest<GetSharedContentsExpiredTimeResponse> request = new GsonRequest<GetSharedContentsExpiredTimeResponse>(
				Request.Method.GET, uriStr, GetSharedContentsExpiredTimeResponse.class, reqId, listener);

		request.addHeader("Appid", ssfClient.getAppId());
		request.addHeader("Duid", ssfClient.getDuid());
		request.addHeader("Access-token", ssfClient.getAccessToken());
		request.addHeader("Content-Type", "application/json");

		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		// Asynchronous: nothing is returned, and the outcome arrives through the callback.
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Gets information of shared contents from server.
	 * 
	 * @param ssfClient
	 *            ssfClientInstance
	 * @param reqId
	 *            request ID
	 * @param mediaToken
	 *            media token
	 * @param tolist
	 *            include receiver duid list or not
	 */
	@SuppressWarnings("unchecked")
	public static void getSharedContentsInfo(final SsfClient ssfClient, SsfListener callback, final Object receiver,
			int reqId, String mediaToken, boolean tolist) {
		// Delegates with no timeout override.
		getSharedContentsInfo(ssfClient, callback, receiver, reqId, mediaToken, tolist, null);
	}

	/**
	 * Fixes start to 1, count to 0, sharecode to null and requestType to "app". Because count is
	 * 0, no paging parameters are sent and the server's default range applies.
	 */
	@SuppressWarnings("unchecked")
	public static void getSharedContentsInfo(final SsfClient ssfClient, SsfListener callback, final Object receiver,
			int reqId, String mediaToken, boolean tolist, ConnectTimeout timeout) {
		getSharedContentsInfo(ssfClient, callback, 1, 0, receiver, reqId, mediaToken, null, tolist, timeout, "app");
	}

	/**
	 * Gets information of shared contents. by other Client app in same
	 * application id
	 * 
	 * @param ssfClientInstance
	 *            ssfClient
	 * @param callback
	 *            callback
	 * @param start
	 *            : index of the first content, from 1
	 * @param count
	 *            number of shared contents
	 * @param receiver
	 *            : object passed along with the request
	 * @param reqId
	 *            : request id
	 * @param mediaToken
	 *            media token
	 * @param sharecode
	 *            : share code
	 * @param tolist
	 *            : want to information of receiver include true or false
	 * @param timeout
	 *            : custom timeout for retry
	 * @param requestType
	 *            : request type
	 */
	@SuppressWarnings("unchecked")
	public static void getSharedContentsInfo(final SsfClient ssfClientInstance, final SsfListener callback,
			final int start, final int count, final Object receiver, final int reqId, final String mediaToken,
			final String sharecode, final boolean tolist, ConnectTimeout timeout, final String requestType) {

		// Same checks as the other async methods: a non-null client accepted by
		// validateInstance(), a non-null listener and a non-empty CID.
		validateCommonParams(ssfClientInstance, callback);

		// At least one identifier is required. If both are present, the media token wins, as the
		// branch further down shows.
		if (TextUtils.isEmpty(mediaToken) && TextUtils.isEmpty(sharecode)) {

			throw new IllegalArgumentException("Media token and sharecode cannot be null or empty both");
		}

		// Checked even when count is 0 and start will not be sent. Callers must therefore pass at
		// least 1 in every case.
		if (start < 1) {

			throw new IllegalArgumentException("Content start cannot be < 1");

		}
		ShareFileResponseListener<GetSharedContentsInfoResponse> listener = new ShareFileResponseListener<GetSharedContentsInfoResponse>(
				callback);

		Uri.Builder uriBuilder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();

		// Query parameters are added before the path segments, but Uri.Builder keeps path and
		// query separately, so the built string still reads
		// <base>/share/v1/contents/<id>?tolist=...&cid=...&request_type=....
		uriBuilder.appendQueryParameter("tolist", Boolean.toString(tolist))
				.appendQueryParameter("cid", ssfClientInstance.getCid())
				.appendQueryParameter("request_type", requestType);

		// Chooses the identifier. Example: mediaToken "" with sharecode "abc" takes the second
		// branch and builds .../share/v1/contents/abc. Neither value is percent-encoded.
		if (!TextUtils.isEmpty(mediaToken)) {
			uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(mediaToken);
		} else if (sharecode != null) {
			uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(sharecode);
		} else {
			throw new IllegalArgumentException("one of (contentstoken and sharecode)  are not null ");
		}

		// Paging is all-or-nothing. Example: start 3, count 10 gives
		// content_start=3&content_count=10; count 0 or negative sends neither value.
		if (count > 0) {
			uriBuilder.appendQueryParameter("content_start", Integer.toString(start)).appendQueryParameter(
					"content_count", Integer.toString(count));
		}

		String uriStr = uriBuilder.build().toString();

		// The receiver object is passed into the request alongside reqId, which lets the caller
		// attach its own context to this call.
		GsonRequest<GetSharedContentsInfoResponse> request = new GsonRequest<GetSharedContentsInfoResponse>(
				Request.Method.GET, uriStr, GetSharedContentsInfoResponse.class, reqId, listener, receiver);
		request.addHeader("Appid", ssfClientInstance.getAppId());
		request.addHeader("Duid", ssfClientInstance.getDuid());
		request.addHeader("Access-token", ssfClientInstance.getAccessToken());
		request.addHeader("Content-Type", "application/json");

		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		CommonLog.i(TAG, "Share 6.3 GET SHARE CONTENTS INFORMATION FOR APP");
		// Asynchronous: the response reaches the callback through the wrapping listener.
		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Gets information of shared contents information from server
	 * synchronously.
	 * 
	 * 
	 * @param ssfClientInstance
	 *            ssfClient
	 * @param reqId
	 *            : request id
	 * @param mediaToken
	 *            media token
	 * @param sharecode
	 *            : share code
	 * @param start
	 *            : index of the first content
	 * @param count
	 *            number of shared contents
	 * @param receiver
	 *            : object passed along with the request
	 * @param tolist
	 *            : want to information of receiver include true or false
	 * @param timeout
	 *            : custom timeout for retry
	 * @param requestType
	 *            : request type
	 */
	public static GetSharedContentsInfoResponse getSharedContentsInfoSync(final SsfClient ssfClientInstance,
			final int reqId, final String mediaToken, final String sharecode, final int start, final int count,
			final Object receiver, final boolean tolist, ConnectTimeout timeout, final String requestType)
			throws InterruptedException, ExecutionException {
		// Blocking counterpart of the paged info query. It returns the parsed response directly
		// instead of using a callback.
		CommonLog.i(TAG, "Share 6.3 GET SHARE CONTENTS INFORMATION FOR APP_Sync");
		/* Validate user thread */
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			// future.get() would block the calling thread. On the main thread that is not allowed
			// for network waits, and with Volley's default delivery the result could never arrive
			// there, so this throws up front.
			throw new NetworkOnMainThreadException();
		}

		// No listener is needed here, so these two checks repeat only the client and CID parts of
		// validateCommonParams.
		if (ssfClientInstance == null || ssfClientInstance.validateInstance()) {
			throw new IllegalArgumentException("SsfClient instance cannot be null");
		}

		if (TextUtils.isEmpty(ssfClientInstance.getCid())) {
			throw new IllegalArgumentException("CID cannot be null or empty");
		}

		// Unlike the async form, start is not range-checked. It is only sent, unchanged, when
		// count is positive.
		if (TextUtils.isEmpty(mediaToken) && TextUtils.isEmpty(sharecode)) {

			throw new IllegalArgumentException("Media token and sharecode cannot be null or empty both");
		}

		/* Create request URL */

		Uri.Builder uriBuilder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();

		// URL construction matches the async getSharedContentsInfo step for step, so a change to
		// either should be mirrored in the other.
		uriBuilder.appendQueryParameter("tolist", Boolean.toString(tolist))
				.appendQueryParameter("cid", ssfClientInstance.getCid())
				.appendQueryParameter("request_type", requestType);

		if (!TextUtils.isEmpty(mediaToken)) {
			uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(mediaToken);
		} else if (sharecode != null) {
			uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(sharecode);
		} else {
			throw new IllegalArgumentException("one of (contentstoken and sharecode)  are not null ");
		}

		// Example: count 0 omits both paging values, and start is then ignored.
		if (count > 0) {
			uriBuilder.appendQueryParameter("content_start", Integer.toString(start)).appendQueryParameter(
					"content_count", Integer.toString(count));
		}

		String uriStr = uriBuilder.build().toString();

		// The future collects the outcome. get() either returns the parsed response or throws
		// ExecutionException that wraps the request's error.
		RequestFuture<GetSharedContentsInfoResponse> future = RequestFuture.newFuture();

		// The listener is built around the future and the response class instead of an
		// SsfListener, so the result reaches future.get() rather than a callback.
		GsonRequest<GetSharedContentsInfoResponse> request = new GsonRequest<GetSharedContentsInfoResponse>(
				Request.Method.GET, uriStr, GetSharedContentsInfoResponse.class, reqId,
				new ShareFileResponseListener<GetSharedContentsInfoResponse>(future, GetSharedContentsInfoResponse.class),
				receiver);
		request.addHeader("Appid", ssfClientInstance.getAppId());
		request.addHeader("Duid", ssfClientInstance.getDuid());
		request.addHeader("Access-token", ssfClientInstance.getAccessToken());
		request.addHeader("Content-Type", "application/json");

		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);

		// Waits with no time limit of its own; only the request timeout and retry settings bound
		// the wait. InterruptedException propagates if the thread is interrupted meanwhile.
		return future.get();

	}

	/**
	 * Delegates with no timeout override.
	 */
	public static void getSharedContentsList(final SsfClient ssfClientInstance, final int reqId, SsfListener callback,
			long modifiedTime, String toMulti) {

		getSharedContentsList(ssfClientInstance, reqId, callback, modifiedTime, toMulti, null);
	}

	/**
	 * Lists shared contents for this app, optionally filtered by modification time and a to_multi
	 * value.
	 */
	public static void getSharedContentsList(final SsfClient ssfClientInstance, final int reqId, SsfListener callback,
			long modifiedTime, String toMulti, ConnectTimeout timeout) {
		CommonLog.i(TAG, "Share 6.2 GET SHARE CONTENTS LIST");
		validateCommonParams(ssfClientInstance, callback);

		ShareFileResponseListener<GetSharedContentsListResponse> listener = new ShareFileResponseListener<GetSharedContentsListResponse>(
				callback);

		Uri.Builder uriBuilder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();

		// Unlike the single-item queries, no token segment is added; the request targets the
		// collection path itself.
		uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendQueryParameter("cid", ssfClientInstance.getCid());

		// Any nonzero value is sent, negatives included; unlike getSharedContentsChangeInfo, this
		// method performs no range check.
		if (modifiedTime != 0) {
			uriBuilder.appendQueryParameter("modified_after", Long.toString(modifiedTime));
		}

		// Both null and empty strings leave to_multi out of the query.
		if (!TextUtils.isEmpty(toMulti)) {
			uriBuilder.appendQueryParameter("to_multi", toMulti);
		}

		String uriStr = uriBuilder.build().toString();

		GsonRequest<GetSharedContentsListResponse> request = new GsonRequest<GetSharedContentsListResponse>(
				Request.Method.GET, uriStr, GetSharedContentsListResponse.class, reqId, listener);
		request.addHeader("Appid", ssfClientInstance.getAppId());
		request.addHeader("Duid", ssfClientInstance.getDuid());
		request.addHeader("Access-token", ssfClientInstance.getAccessToken());
		request.addHeader("Content-Type", "application/json");

		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);
	}

	/**
	 * Shares a contents to receivers
	 * 
	 * @param request
	 *            : share request holding client, callback, push options,
	 *            time zone, timeout, tag and body.
	 */

	public static void shareContents(GenerateShareContentsRequest request) {
		// Creates a new share from a request object that bundles client, callback, push flags,
		// time zone, body, tag, reqId and timeout.
		CommonLog.i(TAG, "Share 6.1 SHARE CONTENTS");
		// Client and callback come from the request object and are validated exactly like the
		// plain parameters of the other methods.
		SsfClient ssfClientInstance = request.getSsfClient();
		SsfListener callback = request.getCallback();
		validateCommonParams(ssfClientInstance, callback);

		// The time zone is required because it is sent as the Timezone header further down.
		if (TextUtils.isEmpty(request.getTimeZone())) {
			throw new IllegalArgumentException("timeZone cannot be null or empty");
		}
		ShareFileResponseListener<ShareContentsResponse> listener = new ShareFileResponseListener<ShareContentsResponse>(
				callback);

		Uri.Builder uriBuilder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();
		// The push flags go into the query string. isSendPush and isSilencePush are rendered as
		// "true" or "false", and the GCM type is sent as gcm_priority.
		uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendQueryParameter("cid", ssfClientInstance.getCid())
				.appendQueryParameter("send_push", Boolean.toString(request.isSendPush()))
				.appendQueryParameter("gcm_priority", request.getGcmType())
				.appendQueryParameter("silence_push", Boolean.toString(request.isSilencePush()));

		String uriStr = uriBuilder.build().toString();

		// POST to the collection path with a null receiver. The JSON body is attached below
		// through setBody.
		GsonRequest<ShareContentsResponse> gsonRequest = new GsonRequest<ShareContentsResponse>(Request.Method.POST,
				uriStr, ShareContentsResponse.class, request.getReqId(), listener, null);

		gsonRequest.addHeader("Appid", ssfClientInstance.getAppId());
		gsonRequest.addHeader("Duid", ssfClientInstance.getDuid());
		gsonRequest.addHeader("Access-token", ssfClientInstance.getAccessToken());
		gsonRequest.addHeader("Content-Type", "application/json");
		// Only the share-creating and share-updating calls add this Timezone header on top of the
		// common four.
		gsonRequest.addHeader("Timezone", request.getTimeZone());

		ConnectTimeout timeout = request.getTimeout();

		if (timeout != null) {

			gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		// The body object comes from the request as-is; GsonRequest's setBody takes care of how it
		// is written.
		gsonRequest.setBody(request.getBody());
		// The caller-supplied tag is set on the Volley request; Volley tags are commonly used to
		// cancel groups of requests.
		gsonRequest.setTag(request.getTag());

		RequestManager.getRequestQueue().add(gsonRequest);

	}

	/**
	 * Deletes information of shared contents
	 * 
	 * @param ssfClient
	 *            ssfClient Instance
	 * @param reqId
	 *            request ID
	 * @param mediaToken
	 *            media token
	 * @param callback
	 *            callback object
	 * @param sendPush
	 *            : push support yes or not
	 * @param gcmPriority
	 *            : message priority
	 */
	public static void deleteSharedContentsInfo(SsfClient ssfClient, final int reqId, String mediaToken,
			SsfListener callback, boolean sendPush, String gcmPriority) {
		// Delegates with no timeout override.
		deleteSharedContentsInfo(ssfClient, reqId, mediaToken, callback, sendPush, gcmPriority, null);
	}

	/**
	 * Deletes one shared item and can notify receivers via push, depending on sendPush and
	 * gcmPriority.
	 */
	public static void deleteSharedContentsInfo(SsfClient ssfClient, final int reqId, String mediaToken,
			SsfListener callback, boolean sendPush, String gcmPriority, ConnectTimeout timeout) {
		CommonLog.i(TAG, "Share 6.5 DELETE SHARE CONTENTS INFORMATION");
		validateCommonParams(ssfClient, callback);

		// Without the token the DELETE would target the whole collection path, so an empty token
		// is rejected.
		if (TextUtils.isEmpty(mediaToken)) {
			throw new IllegalArgumentException("Media token cannot be null or empty");
		}

		ShareFileResponseListener<DeleteSharedContentsInfoResponse> listener = new ShareFileResponseListener<DeleteSharedContentsInfoResponse>(
				callback);

		Uri.Builder uriBuilder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon();
		// URL shape: <api
		// base>/share/v1/contents/<mediaToken>?send_push=true|false&cid=<cid>&gcm_priority=<value>.
		uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(mediaToken)
				.appendQueryParameter("send_push", Boolean.toString(sendPush))
				.appendQueryParameter("cid", ssfClient.getCid())
				.appendQueryParameter("gcm_priority", gcmPriority);

		String uriStr = uriBuilder.build().toString();

		// Uses HTTP DELETE and parses the reply into DeleteSharedContentsInfoResponse.
		GsonRequest<DeleteSharedContentsInfoResponse> request = new GsonRequest<DeleteSharedContentsInfoResponse>(
				Request.Method.DELETE, uriStr, DeleteSharedContentsInfoResponse.class, reqId, listener);

		request.addHeader("Appid", ssfClient.getAppId());
		request.addHeader("Duid", ssfClient.getDuid());
		request.addHeader("Access-token", ssfClient.getAccessToken());
		request.addHeader("Content-Type", "application/json");

		if (timeout != null) {
			request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);

	}

	/**
	 * Sends shared contents by Post, adding receivers to shared contents.
	 * 
	 * @param request
	 *            share request class.
	 */
	public static void sharedContentsByPost(SharedContentsByPostRequest request) {
		// Adds receivers to an existing share by POSTing to that share's token path. The log call
		// here passes the message first and TAG second.
		CommonLog.i("6.6 ADD RECEIVER TO SHARED CONTENTS", TAG);
		SsfClient ssfClientInstance = request.getSsfClient();
		SsfListener callback = request.getCallback();
		ConnectTimeout timeout = request.getTimeout();
		// The timeout is read before validation, but it is only applied after the request has been
		// built.
		validateCommonParams(ssfClientInstance, callback);
		ShareFileResponseListener<ShareContentsResponse> listener = new ShareFileResponseListener<ShareContentsResponse>(
				callback);

		Uri.Builder uriBuilder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();
		// The contents token from the request is not checked for emptiness here, and it is
		// inserted into the path without encoding.
		uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(request.getContentsToken())
				.appendQueryParameter("cid", ssfClientInstance.getCid())
				.appendQueryParameter("send_push", Boolean.toString(request.isSendPush()))
				.appendQueryParameter("gcm_priority", request.getGcmType())
				.appendQueryParameter("silence_push", Boolean.toString(request.isSilencePush()));

		String uriStr = uriBuilder.build().toString();

		// This constructor form takes no receiver argument, unlike the one used in shareContents.
		GsonRequest<ShareContentsResponse> gsonRequest = new GsonRequest<ShareContentsResponse>(Request.Method.POST,
				uriStr, ShareContentsResponse.class, request.getReqId(), listener);

		gsonRequest.addHeader("Appid", ssfClientInstance.getAppId());
		gsonRequest.addHeader("Duid", ssfClientInstance.getDuid());
		gsonRequest.addHeader("Access-token", ssfClientInstance.getAccessToken());
		gsonRequest.addHeader("Content-Type", "application/json");
		gsonRequest.addHeader("Timezone", request.getTimeZone());
		// Same Timezone header and caller-built body as shareContents, but no tag is set on this
		// request.
		gsonRequest.setBody(request.getBody());

		if (timeout != null) {
			gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(gsonRequest);

	}

	/**
	 * Updates an existing share with an HTTP PUT to its token path; the body comes from the
	 * request object.
	 */
	public static void updateSharedContents(UpdateSharedContentsRequest request) {
		// As in sharedContentsByPost, the message is passed first and TAG second.
		CommonLog.i("6.9 UPDATE SHARED CONTENTS FOR UPDATE_SHARE_CODE", TAG);

		SsfClient ssfClientInstance = request.getSsfClient();
		SsfListener callback = request.getCallback();
		ConnectTimeout timeout = request.getTimeout();
		validateCommonParams(ssfClientInstance, callback);

		ShareFileResponseListener<UpdateSharedContentsResponse> listener = new ShareFileResponseListener<UpdateSharedContentsResponse>(
				callback);

		Uri.Builder uriBuilder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();
		// Only cid is added as a query parameter. Push options are not part of an update request.
		uriBuilder.appendEncodedPath(PATH_RS_SHARED_CONTENTS).appendEncodedPath(request.getContentsToken())
				.appendQueryParameter("cid", ssfClientInstance.getCid());

		String uriStr = uriBuilder.build().toString();

		// PUT to the same per-item path that DELETE and the add-receiver POST use; the HTTP method
		// is what selects the operation.
		GsonRequest<UpdateSharedContentsResponse> gsonRequest = new GsonRequest<UpdateSharedContentsResponse>(
				Request.Method.PUT, uriStr, UpdateSharedContentsResponse.class, request.getReqId(), listener);

		gsonRequest.addHeader("Appid", ssfClientInstance.getAppId());
		gsonRequest.addHeader("Duid", ssfClientInstance.getDuid());
		gsonRequest.addHeader("Access-token", ssfClientInstance.getAccessToken());
		gsonRequest.addHeader("Content-Type", "application/json");
		// Timezone comes from the request object and is not checked for emptiness here, unlike in
		// shareContents.
		gsonRequest.addHeader("Timezone", request.getTimeZone());
		gsonRequest.setBody(request.getBody());

		if (timeout != null) {
			gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(gsonRequest);

	}

	/**
	 * Sends a text message to a list of receivers. The return value is true whenever the request
	 * is queued; invalid input throws instead of returning false.
	 */
	public static boolean shareMessage(final SsfClient ssfClientInstance, final int reqId, Object receiver,
			ShareMessageRequest shareMessageRequestInfo, SsfListener callback, String gcmPriority,
			ConnectTimeout timeout) {
		CommonLog.i(TAG, "Share 6.8 SHARE MESSAGE");
		validateCommonParams(ssfClientInstance, callback);
		// Rejects a null request, a null or empty to_list, and an empty message. A single
		// recipient with non-empty text passes.
		if (shareMessageRequestInfo == null || shareMessageRequestInfo.to_list == null
				|| shareMessageRequestInfo.to_list.size() == 0
				|| TextUtils.isEmpty(shareMessageRequestInfo.message)) {
			throw new IllegalArgumentException("ShareMessageRequestInfo cannot be null or empty.");
		}

		ShareFileResponseListener<ShareMessageResponse> listener = new ShareFileResponseListener<ShareMessageResponse>(
				callback);

		Uri.Builder builder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();

		// Posts to share/v1/message with cid and gcm_priority. Like the other query values,
		// gcmPriority is appended without a null check.
		builder.appendEncodedPath(PATH_PUSH_MESSAGE).appendQueryParameter("cid", ssfClientInstance.getCid())
				.appendQueryParameter("gcm_priority", gcmPriority);

		String uriStr = builder.build().toString();

		GsonRequest<ShareMessageResponse> gsonRequest = new GsonRequest<ShareMessageResponse>(Request.Method.POST,
				uriStr, ShareMessageResponse.class, reqId, listener);

		gsonRequest.addHeader("Appid", ssfClientInstance.getAppId());
		gsonRequest.addHeader("Duid", ssfClientInstance.getDuid());
		gsonRequest.addHeader("Access-token", ssfClientInstance.getAccessToken());
		gsonRequest.addHeader("Content-Type", "application/json");
		// Sets the body content type explicitly in addition to the header, because this request
		// carries a JSON string built here.
		gsonRequest.setBodyContentType("application/json");

		// The receiver object becomes the Volley tag rather than a constructor argument as in
		// getSharedContentsInfo.
		gsonRequest.setTag(receiver);

		if (timeout != null) {

			gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		gsonRequest.setBody(gson.toJson(shareMessageRequestInfo, ShareMessageRequest.class));

		RequestManager.getRequestQueue().add(gsonRequest);

		// The only return path, so the result never signals failure; errors from the server arrive
		// through the callback.
		return true;
	}

	public static void createFolderShareItem(final SsfClient ssfClientInstance, final int reqId,
			SsfListener callback, String contentToken, boolean needFolderToken,
			CreateFolderShareItemsRequest createFolderShareItemsRequestInfo) {

		// Delegates with no timeout override.
		createFolderShareItem(ssfClientInstance, reqId, callback, contentToken, needFolderToken,
				createFolderShareItemsRequestInfo, null);

	}

	/**
	 * Creates items in a folder share identified by contentToken; needFolderToken is sent as
	 * "true" or "false".
	 */
	public static void createFolderShareItem(final SsfClient ssfClientInstance, final int reqId,
			SsfListener callback, String contentToken, boolean needFolderToken,
			CreateFolderShareItemsRequest createFolderShareItemsRequestInfo, ConnectTimeout timeout) {
		CommonLog.i(TAG, "6.13 CREATE FOLDER SHARE ITEMS");
		validateCommonParams(ssfClientInstance, callback);

		ShareFileResponseListener<CreateFolderShareItemsResponse> listener = new ShareFileResponseListener<CreateFolderShareItemsResponse>(
				callback);

		Uri.Builder builder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();

		// URL shape: <api
		// base>/share/v1/contents/items/<contentToken>?cid=<cid>&need_folder_token=true|false.
		// This async form does not check contentToken for emptiness.
		builder.appendEncodedPath(PATH_RS_CREATE_FOLDER_SHARE_ITEMS).appendEncodedPath(contentToken)
				.appendQueryParameter("cid", ssfClientInstance.getCid())
				.appendQueryParameter("need_folder_token", String.valueOf(needFolderToken));

		String uriStr = builder.build().toString();

		GsonRequest<CreateFolderShareItemsResponse> gsonRequest = new GsonRequest<CreateFolderShareItemsResponse>(
				Request.Method.POST, uriStr, CreateFolderShareItemsResponse.class, reqId, listener);

		gsonRequest.addHeader("Appid", ssfClientInstance.getAppId());
		gsonRequest.addHeader("Duid", ssfClientInstance.getDuid());
		gsonRequest.addHeader("Access-token", ssfClientInstance.getAccessToken());
		gsonRequest.addHeader("Content-Type", "application/json");
		// The request object is passed to setBody unconverted, unlike shareMessage, which
		// serializes to a JSON string itself.
		gsonRequest.setBody(createFolderShareItemsRequestInfo);

		if (timeout != null) {

			gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(gsonRequest);

	}

	/**
	 * Blocking form of createFolderShareItem; it returns the parsed response instead of using a
	 * callback.
	 */
	public static CreateFolderShareItemsResponse createFolderShareItemSync(final SsfClient ssfClientInstance,
			final int reqId, String contentToken, boolean needFolderToken,
			CreateFolderShareItemsRequest createFolderShareItemsRequestInfo, ConnectTimeout timeout)
			throws InterruptedException, ExecutionException {
		CommonLog.i(TAG, "6.13 CREATE FOLDER SHARE ITEMS(SYNC)");
		// Same main-thread guard as getSharedContentsInfoSync, and for the same reason:
		// future.get() blocks until delivery.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {

			throw new NetworkOnMainThreadException();
		}

		// Unlike the async form, an empty content token is rejected before any URL is built.
		if (TextUtils.isEmpty(contentToken)) {

			throw new IllegalArgumentException("Content token cannot be null or empty");
		}

		// No validateCommonParams call is made here. The client's base URL, CID and headers are
		// read directly.
		Uri.Builder builder = Uri.parse(ssfClientInstance.getApiServerUrl()).buildUpon();

		builder.appendEncodedPath(PATH_RS_CREATE_FOLDER_SHARE_ITEMS).appendEncodedPath(contentToken)
				.appendQueryParameter("cid", ssfClientInstance.getCid())
				.appendQueryParameter("need_folder_token", String.valueOf(needFolderToken));

		String uriStr = builder.build().toString();

		RequestFuture<CreateFolderShareItemsResponse> future = RequestFuture.newFuture();

		// The request id is fixed at -1 because no SsfListener ever sees it; the future receives
		// the result instead.
		GsonRequest<CreateFolderShareItemsResponse> gsonRequest = new GsonRequest<CreateFolderShareItemsResponse>(
				Request.Method.POST, uriStr, CreateFolderShareItemsResponse.class, -1,
				new ShareFileResponseListener<CreateFolderShareItemsResponse>(future,
						CreateFolderShareItemsResponse.class));

		gsonRequest.addHeader("Appid", ssfClientInstance.getAppId());
		gsonRequest.addHeader("Duid", ssfClientInstance.getDuid());
		gsonRequest.addHeader("Access-token", ssfClientInstance.getAccessToken());
		gsonRequest.addHeader("Content-Type", "application/json");
		gsonRequest.setBody(createFolderShareItemsRequestInfo);

		if (timeout != null) {

			gsonRequest.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(gsonRequest);

		// Blocks with no limit beyond the request's own timeout and retries. A failed request
		// surfaces as ExecutionException.
		return future.get();
	}

	/**
	 * Shared precondition check for most public methods. It throws IllegalArgumentException on the
	 * first failing rule, so callers see at most one problem per call.
	 */
	private static void validateCommonParams(SsfClient ssfClientInstance, SsfListener callback) {
		// The null test comes first so validateInstance() and getCid() are never called on a null
		// client. The exception is thrown when validateInstance() returns true.
		if (ssfClientInstance == null || ssfClientInstance.validateInstance()) {
			throw new IllegalArgumentException("SsfClient instance cannot be null");
		}

		// Every async method needs a listener, because ShareFileResponseListener wraps it to
		// deliver results.
		if (callback == null) {
			throw new IllegalArgumentException("SsfListener instance cannot be null");
		}

		// Runs last and relies on the client already being non-null. Each endpoint here except
		// quota sends cid, so an empty value is refused.
		if (TextUtils.isEmpty(ssfClientInstance.getCid())) {
			throw new IllegalArgumentException("CID cannot be null or empty");
		}
	}
}

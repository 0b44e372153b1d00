/*
 * Wraps the contact endpoints of the server API as static calls: create, update, read and search
 * contacts, and fetch a contact token. Each call builds a URL from the client's API server address
 * and adds the client's access token, Duid and app id as headers. It then puts a GsonRequest on
 * the shared RequestManager queue. Every public operation comes in a blocking form, which waits on
 * a RequestFuture and turns a bad SsfResult into a ContactException, and a listener form, which
 * returns at once and passes the outcome to an SsfListener. The create, update and polling-read
 * paths are shared mutable state set by setApiVersion and read each time a request is built.
 */
package com.samsung.android.sdk.ssf.contact;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.contact.io.ContactReadResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactSearchResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactsListRequest;
import com.samsung.android.sdk.ssf.contact.io.ContactsListResponse;
import com.samsung.android.sdk.ssf.contact.io.GetContactTokenResponse;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.contact.server.ContactResponseListener;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class ContactsManager {

	/**
	 * Relative paths are added with appendEncodedPath, so they must already be URL-safe; they are
	 * joined after any path the API server URL already has.
	 */
	private static final String SEARCH_CONTACT_PATH = "uc/v1/search/contact";
	private static final String CONTACT_TOKEN_PATH = "uc/v1/contact/token";
	/**
	 * Extra segment placed after the read path in polling mode, followed by the tt query parameter
	 * that carries the timestamp.
	 */
	private static final String POLLING_TIMESTAMP_PATH = "poll";
	private static final String MAIN_THREAD_NOT_ALLOWED = "This is a blocking call. Should not be called from MAIN thread.";
	/**
	 * Prefix shared by the messages of the IllegalArgumentExceptions thrown by the argument checks
	 * below.
	 */
	private static final String INPUT_NULL = "Input shouldn't be null.";
	/**
	 * setApiVersion acts only on these two values; any other number leaves the current paths as
	 * they are.
	 */
	private static final int CONTACT_API_VERSION_1=1;
	private static final int CONTACT_API_VERSION_2=2;
	
	/**
	 * Not final: setApiVersion overwrites this field and the next one, so every later create,
	 * update or polling read uses the selected version. Both start equal to the v1 paths.
	 */
	private static String CREATE_CONTACT_LIST_PATH="uc/v1/contact/new";
	private static  String UPDATE_READ_CONTACT_LIST_PATH="uc/v1/contact";
	/**
	 * Fixed per-version paths that setApiVersion copies into the two mutable fields above.
	 */
	private static final String CREATE_CONTACT_LIST_PATH_V1="uc/v1/contact/new";
	private static final String UPDATE_READ_CONTACT_LIST_PATH_V1="uc/v1/contact";
	private static final String CREATE_CONTACT_LIST_PATH_V2="uc/v2/contact/new";
	private static final String UPDATE_READ_CONTACT_LIST_PATH_V2="uc/v2/contact";
	
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ContactsManager() {
	};

	/**
	 * Shared check for the listener-based calls. A rejected client or a null listener ends in
	 * IllegalArgumentException before any URL is built or anything is queued, so no request is
	 * sent.
	 */
	private static void checkSsfClientListnerValidity(SsfClient ssfClient,
			SsfListener listener) {
		if (ssfClient == null || ssfClient.validateInstance()) {
			throw new IllegalArgumentException(
					"SsfClient instance cannot be null");
		}

		if (listener == null) {
			throw new IllegalArgumentException(
					INPUT_NULL + " SsfListner has null value");
		}

	}

	/**
	 * Client-only check used by the blocking calls, which take no listener; it runs after the
	 * main-thread check.
	 */
	private static void checkSsfClientValidity(SsfClient ssfClient) {
		if (ssfClient == null || ssfClient.validateInstance()) {
			throw new IllegalArgumentException(
					"SsfClient instance cannot be null");
		}

	}

	
	/**
	 * Blocking create that passes a null ConnectTimeout, so the request keeps its default timeout.
	 */
	public static ContactsListResponse createContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest)
			throws ContactException, InterruptedException, ExecutionException {
		return createContactList(ssfClient, contactRequest, null);
	}

	
	/**
	 * Blocking create: POSTs the list wrapped in a ContactsListRequest to the current create path
	 * and waits for the answer on the calling thread.
	 */
	public static ContactsListResponse createContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest, ConnectTimeout connectTimeout)
			throws ContactException, InterruptedException, ExecutionException {
		// future.get() below blocks until the response arrives, so a call from the main thread is
		// refused with code 30001 before anything is queued.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(
					30001,
					MAIN_THREAD_NOT_ALLOWED);
		}

		checkSsfClientValidity(ssfClient);
		// The URL is built when the method is called, so a later setApiVersion call does not
		// change a request that is already queued.
		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(CREATE_CONTACT_LIST_PATH).build()
				.toString();
		RequestFuture<ContactsListResponse> future = RequestFuture.newFuture();

		// Blocking calls pass thread id -1 and give the listener the future and the response
		// class; the result comes back through the future and not through an SsfListener.
		GsonRequest<ContactsListResponse> myReq = new GsonRequest<ContactsListResponse>(
				Request.Method.POST, url, ContactsListResponse.class,
				-1,
				new ContactResponseListener<ContactsListResponse>(future,
						ContactsListResponse.class));

		// Headers, timeout and body are all set before add, because the queue may start sending
		// the request as soon as add returns.
		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		
		// A null connectTimeout keeps the request's own default. Otherwise the timeout, retry
		// count and backoff multiplier all come from connectTimeout.
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}
		myReq.setBody(new ContactsListRequest(contactRequest));
		RequestManager.getRequestQueue().add(myReq);

		// Waits with no time limit. An interrupt or a failed future reaches the caller as
		// InterruptedException or ExecutionException.
		SsfResult result = future.get();

		// A future that completes with null is reported as internal SDK error 11000.
		if (result == null) {
			throw new ContactException(
					11000,
					"Internal Sdk Error");
		}

		// Any result code other than SUCCEEDED becomes a ContactException that carries the whole
		// result, so the caller gets the server's outcome as an exception and not as a return
		// value.
		if (result.resultCode != ResultCode.SUCCEEDED) {
			throw new ContactException(result);
		}
		return (ContactsListResponse) result;
	}

	
	/**
	 * Listener-based create that passes a null ConnectTimeout.
	 */
	public static boolean createContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest, int threadId,
			SsfListener ssfListener) {
		return createContactList(ssfClient, contactRequest, threadId,
				ssfListener, null);
	}

	
	/**
	 * Non-blocking create: queues the same POST as the blocking form, tagged with threadId, and
	 * returns true once it is queued. The outcome reaches ssfListener through
	 * ContactResponseListener. There is no main-thread check, because nothing here waits.
	 */
	public static boolean createContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest, int threadId,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(CREATE_CONTACT_LIST_PATH)
				 .build().toString();

		// The listener is built from ssfListener alone, with no future, so this method never sees
		// the response.
		GsonRequest<ContactsListResponse> myReq = new GsonRequest<ContactsListResponse>(
				Request.Method.POST, url, ContactsListResponse.class,
				threadId, new ContactResponseListener<ContactsListResponse>(
						ssfListener));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}
		
		myReq.setBody(new ContactsListRequest(contactRequest));
		RequestManager.getRequestQueue().add(myReq);

		return true;
	}

	
	@SuppressWarnings("unused")
	private static ContactsListResponse deleteContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest)
 {

		return null;
	}

	
	@SuppressWarnings("unused")
	private static boolean deleteContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest, int threadId,
			SsfListener ssfListener) {
		return false;
	}

	
	/**
	 * Blocking token fetch that passes a null ConnectTimeout.
	 */
	public static GetContactTokenResponse getContactToken(SsfClient ssfClient,
			int typeId) throws ContactException, InterruptedException,
			ExecutionException {
		return getContactToken(ssfClient, typeId, null);
	}

	
	/**
	 * Blocking GET of a contact token. typeId travels in a type header, not in the URL.
	 */
	public static GetContactTokenResponse getContactToken(SsfClient ssfClient,
			int typeId, ConnectTimeout connectTimeout) throws ContactException, InterruptedException,
			ExecutionException {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(
					30001,
					MAIN_THREAD_NOT_ALLOWED);
		}

		checkSsfClientValidity(ssfClient);
		// typeId must be positive. For example, 0 or -3 throws IllegalArgumentException, and the
		// message ends with "= 0" or "= -3"; no request is made.
		if (typeId <= 0) {
			String logLine = INPUT_NULL
					+ " type parameter should not be 0 or negative = " + typeId;
			throw new IllegalArgumentException(logLine);
		}

		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(CONTACT_TOKEN_PATH).build().toString();
		RequestFuture<GetContactTokenResponse> future = RequestFuture.newFuture();

		GsonRequest<GetContactTokenResponse> myReq = new GsonRequest<GetContactTokenResponse>(
				Request.Method.GET, url, GetContactTokenResponse.class,
				-1,
				new ContactResponseListener<GetContactTokenResponse>(future,
						GetContactTokenResponse.class));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		// The type header carries typeId as a decimal string, so 2 is sent as "2".
		myReq.addHeader("type",
				Integer.toString(typeId));
		
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(myReq);

		SsfResult result = future.get();

		if (result == null) {
			throw new ContactException(
					11000,
					"Internal Sdk Error");
		}

		if (result.resultCode != ResultCode.SUCCEEDED) {
			throw new ContactException(result);
		}

		return (GetContactTokenResponse) result;
	}

	
	/**
	 * Listener-based token fetch that passes a null ConnectTimeout.
	 */
	public static boolean getContactToken(SsfClient ssfClient, int typeId,
			int threadId, SsfListener ssfListener) {

		return getContactToken(ssfClient, typeId, threadId, ssfListener, null);
	}

	
	/**
	 * Listener form of the token fetch: same positive-typeId rule and headers as the blocking
	 * form, tagged with threadId, and returns true once queued.
	 */
	public static boolean getContactToken(SsfClient ssfClient, int typeId,
			int threadId, SsfListener ssfListener, ConnectTimeout connectTimeout) {
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		if (typeId <= 0) {
			String logLine = INPUT_NULL
					+ " type parameter should not be 0 or negative = " + typeId;
			throw new IllegalArgumentException(logLine);
		}

		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(CONTACT_TOKEN_PATH ).build().toString();

		GsonRequest<GetContactTokenResponse> myReq = new GsonRequest<GetContactTokenResponse>(
				Request.Method.GET, url, GetContactTokenResponse.class,
				threadId, new ContactResponseListener<GetContactTokenResponse>(
						ssfListener));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		myReq.addHeader("type",
				Integer.toString(typeId));
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(myReq);

		return true;
	}

	
	/**
	 * Blocking read that passes a null ConnectTimeout.
	 */
	public static ContactReadResponse readContactList(SsfClient ssfClient,
			boolean isPollingMode, Long timeStamp) throws ContactException,
			InterruptedException, ExecutionException {
		return readContactList(ssfClient, isPollingMode, timeStamp, null);
	}

	
	/**
	 * Blocking read. In polling mode it asks for changes since timeStamp; otherwise it asks for
	 * the whole contact list.
	 */
	public static ContactReadResponse readContactList(SsfClient ssfClient,
			boolean isPollingMode, Long timeStamp, ConnectTimeout connectTimeout) throws ContactException,
			InterruptedException, ExecutionException {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(
					30001,
					MAIN_THREAD_NOT_ALLOWED);

		}

		checkSsfClientValidity(ssfClient);

		String baseApiServerUrl = ssfClient.getApiServerUrl();
		Uri.Builder builder = null;

		// Polling uses the path chosen by setApiVersion. For example, after setApiVersion(2) with
		// timeStamp 1500, the path becomes uc/v2/contact/poll with query tt=1500.
		if (isPollingMode) {
			builder = Uri.parse(baseApiServerUrl).buildUpon()
					.appendEncodedPath(UPDATE_READ_CONTACT_LIST_PATH);
			// timeStamp is unboxed here, so a null timeStamp in polling mode throws
			// NullPointerException. A negative value throws IllegalArgumentException, and 0 is
			// accepted. Outside polling mode timeStamp is never read, so it may be null.
			if (timeStamp < 0) {
				String logLine = INPUT_NULL
						+ " Timestamp parameter should not have negative value timestamp = "
						+ timeStamp;
				throw new IllegalArgumentException(logLine);
			}
			builder.appendEncodedPath(POLLING_TIMESTAMP_PATH ).appendQueryParameter("tt",
					String.valueOf(timeStamp));
		} else {
			// the full read always goes to the v1 path
			builder = Uri.parse(baseApiServerUrl).buildUpon()
					.appendEncodedPath(UPDATE_READ_CONTACT_LIST_PATH_V1);

		}

		String url = builder.build().toString();

		RequestFuture<ContactReadResponse> future = RequestFuture.newFuture();

		// GET with no body; the query parameter, if any, is already part of url.
		GsonRequest<ContactReadResponse> myReq = new GsonRequest<ContactReadResponse>(
				Request.Method.GET, url, ContactReadResponse.class,
				-1,
				new ContactResponseListener<ContactReadResponse>(future,
						ContactReadResponse.class));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(myReq);

		SsfResult result = future.get();

		if (result == null) {
			throw new ContactException(
					11000,
					"Internal Sdk Error");
		}

		if (result.resultCode != ResultCode.SUCCEEDED) {
			throw new ContactException(result);
		}

		return (ContactReadResponse) result;
	}

	
	/**
	 * Listener-based read that passes a null ConnectTimeout.
	 */
	public static boolean readContactList(SsfClient ssfClient,
			boolean isPollingMode, Long timeStamp, int threadId,
			SsfListener ssfListener) {
		return readContactList(ssfClient, isPollingMode, timeStamp,
				threadId, ssfListener, null);
	}

	
	/**
	 * Listener form of the read. It builds the URL the same way as the blocking form, including
	 * the timeStamp rules, and returns true once the request is queued.
	 */
	public static boolean readContactList(SsfClient ssfClient,
			boolean isPollingMode, Long timeStamp, int threadId,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		String baseApiServerUrl = ssfClient.getApiServerUrl();
		Uri.Builder builder = null;

		if (isPollingMode) {
			builder = Uri.parse(baseApiServerUrl).buildUpon()
					.appendEncodedPath(UPDATE_READ_CONTACT_LIST_PATH);
			// The same unboxing rule applies: in polling mode a null timeStamp throws
			// NullPointerException and a negative one throws IllegalArgumentException.
			if (timeStamp < 0) {
				String logLine = INPUT_NULL
						+ " Timestamp parameter should not have negative value timestamp = "
						+ timeStamp;
				throw new IllegalArgumentException(logLine);
			}
			builder.appendEncodedPath(POLLING_TIMESTAMP_PATH ).appendQueryParameter("tt",
					String.valueOf(timeStamp));
		} else {
			// the full read always goes to the v1 path
			builder = Uri.parse(baseApiServerUrl).buildUpon()
					.appendEncodedPath(UPDATE_READ_CONTACT_LIST_PATH_V1);

		}

		String url = builder.build().toString();

		// The request is tagged with threadId, and its listener wraps ssfListener instead of a
		// future.
		GsonRequest<ContactReadResponse> myReq = new GsonRequest<ContactReadResponse>(
				Request.Method.GET, url, ContactReadResponse.class, threadId,
				new ContactResponseListener<ContactReadResponse>(ssfListener));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(myReq);

		return true;
	}

	
	/**
	 * Blocking search that passes a null ConnectTimeout.
	 */
	public static ContactSearchResponse searchContact(SsfClient ssfClient, String duid,
			String keyword, String contactToken) throws ContactException, InterruptedException,
			ExecutionException {
		return searchContact(ssfClient, duid, keyword, contactToken, null);
	}

	
	/**
	 * Blocking search for contacts that match keyword for the given duid. It needs a contact
	 * token, such as one returned by getContactToken.
	 */
	public static ContactSearchResponse searchContact(SsfClient ssfClient, String duid,
			String keyword, String contactToken, ConnectTimeout connectTimeout) throws ContactException, InterruptedException,
			ExecutionException {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(
					30001,
					MAIN_THREAD_NOT_ALLOWED);

		}

		checkSsfClientValidity(ssfClient);

		// All three strings must be non-null and non-empty. TextUtils.isEmpty treats null and ""
		// alike, and the first check that fails decides the message: duid, then keyword, then
		// contactToken.
		if (TextUtils.isEmpty(duid)) {
			String logLine = INPUT_NULL
					+ " duid parameter should not have null or empty value duid = "
					+ duid;
			throw new IllegalArgumentException(logLine);
		}
		if (TextUtils.isEmpty(keyword)) {
			String logLine = INPUT_NULL
					+ " keyword parameter should not have null or empty value keyword = "
					+ keyword;
			throw new IllegalArgumentException(logLine);
		}
		if (TextUtils.isEmpty(contactToken)) {
			String logLine = INPUT_NULL
					+ " Contact Token parameter should not have null or empty value contactToken = "
					+ contactToken;
			throw new IllegalArgumentException(logLine);
		}
		// duid and keyword are sent as query parameters, which appendQueryParameter encodes, so
		// spaces or symbols in keyword are safe. contactToken is sent only as a header.
		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SEARCH_CONTACT_PATH)
				.appendQueryParameter("duid", duid)
				.appendQueryParameter("keyword", keyword).build()
				.toString();

		RequestFuture<ContactSearchResponse> future = RequestFuture.newFuture();
		GsonRequest<ContactSearchResponse> myReq = new GsonRequest<ContactSearchResponse>(
				Request.Method.GET, url, ContactSearchResponse.class,
				-1,
				new ContactResponseListener<ContactSearchResponse>(future,
						ContactSearchResponse.class));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		// Sent in addition to the client's own Duid header, which can differ from the duid being
		// searched.
		myReq.addHeader("contact-token", contactToken);
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(myReq);

		SsfResult result = future.get();

		if (result == null) {
			throw new ContactException(
					11000,
					"Internal Sdk Error");
		}

		if (result.resultCode != ResultCode.SUCCEEDED) {
			throw new ContactException(result);
		}

		return (ContactSearchResponse) result;
	}

	
	/**
	 * Listener-based search that passes a null ConnectTimeout.
	 */
	public static boolean searchContact(SsfClient ssfClient, String duid,
			String keyword, String contactToken, int threadId,
			SsfListener ssfListener) {
		return searchContact(ssfClient, duid, keyword, contactToken, threadId, ssfListener, null);
	}

	
	/**
	 * Listener form of the search: same three non-empty checks, query parameters and contact-token
	 * header, and returns true once queued.
	 */
	public static boolean searchContact(SsfClient ssfClient, String duid,
			String keyword, String contactToken, int threadId,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		if (TextUtils.isEmpty(duid)) {
			String logLine = INPUT_NULL
					+ " duid parameter should not have null or empty value duid = "
					+ duid;
			throw new IllegalArgumentException(logLine);
		}
		if (TextUtils.isEmpty(keyword)) {
			String logLine = INPUT_NULL
					+ " keyword parameter should not have null or empty value keyword = "
					+ keyword;
			throw new IllegalArgumentException(logLine);
		}
		if (TextUtils.isEmpty(contactToken)) {
			String logLine = INPUT_NULL
					+ " Contact Token parameter should not have null or empty value contactToken = "
					+ contactToken;
			throw new IllegalArgumentException(logLine);
		}
		// The URL shape matches the blocking form: the search path, then duid and keyword as
		// encoded query parameters.
		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SEARCH_CONTACT_PATH)
				.appendQueryParameter("duid", duid)
				.appendQueryParameter("keyword", keyword).build()
				.toString();

		GsonRequest<ContactSearchResponse> myReq = new GsonRequest<ContactSearchResponse>(
				Request.Method.GET, url, ContactSearchResponse.class, threadId,
				new ContactResponseListener<ContactSearchResponse>(ssfListener));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		myReq.addHeader("contact-token", contactToken);
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}		
		RequestManager.getRequestQueue().add(myReq);

		return true;

	}
	
	/**
	 * Developers can set Contact API version
	 * 
	 */
	public static void setApiVersion(int versionNumber){
		// Switches the shared create and update/read paths together, so they always point to the
		// same version. Only 1 and 2 are acted on. The choice applies to every request that any
		// caller builds afterwards.
		if(versionNumber==CONTACT_API_VERSION_1){
			CREATE_CONTACT_LIST_PATH=CREATE_CONTACT_LIST_PATH_V1;
			UPDATE_READ_CONTACT_LIST_PATH=UPDATE_READ_CONTACT_LIST_PATH_V1;
		}
		if(versionNumber==CONTACT_API_VERSION_2){
			CREATE_CONTACT_LIST_PATH=CREATE_CONTACT_LIST_PATH_V2;
			UPDATE_READ_CONTACT_LIST_PATH=UPDATE_READ_CONTACT_LIST_PATH_V2;
		}
	}

	
	/**
	 * Blocking update that passes a null ConnectTimeout.
	 */
	public static ContactsListResponse updateContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest) throws ContactException,
			InterruptedException, ExecutionException {
		return updateContactList(ssfClient, contactRequest, null);
	}

	
	/**
	 * Blocking update: POSTs the list to the update/read path chosen by setApiVersion, not to the
	 * create path, and waits for the result.
	 */
	public static ContactsListResponse updateContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest, ConnectTimeout connectTimeout) throws ContactException,
			InterruptedException, ExecutionException {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new ContactException(
					30001,
					MAIN_THREAD_NOT_ALLOWED);
		}

		checkSsfClientValidity(ssfClient);

		// A null list throws IllegalArgumentException before the URL is built. An empty list
		// passes and is sent as it is.
		if (contactRequest == null) {
			throw new IllegalArgumentException(
					INPUT_NULL + " ContactRequest has null value");
		}

		// With version 1 this is uc/v1/contact, and with version 2 it is uc/v2/contact. Polling
		// reads use the same base.
		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(UPDATE_READ_CONTACT_LIST_PATH)
				.build().toString();

		RequestFuture<ContactsListResponse> future = RequestFuture.newFuture();
		GsonRequest<ContactsListResponse> myReq = new GsonRequest<ContactsListResponse>(
				Request.Method.POST, url,
				ContactsListResponse.class,

				-1,
				new ContactResponseListener<ContactsListResponse>(future,
						ContactsListResponse.class));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}
		// The list is wrapped in a ContactsListRequest, the same body type that create sends.
		myReq.setBody(new ContactsListRequest(contactRequest));
		RequestManager.getRequestQueue().add(myReq);

		SsfResult result = future.get();

		if (result == null) {
			throw new ContactException(
					11000,
					"Internal Sdk Error");
		}

		if (result.resultCode != ResultCode.SUCCEEDED) {
			throw new ContactException(result);
		}
		return (ContactsListResponse) result;

	}

	
	/**
	 * Listener-based update that passes a null ConnectTimeout.
	 */
	public static boolean updateContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest, int threadId,
			SsfListener ssfListener) {
		return updateContactList(ssfClient, contactRequest, threadId, ssfListener, null);
	}

	
	/**
	 * Listener form of the update: same null-list rule, path and body as the blocking form, tagged
	 * with threadId, and returns true once queued.
	 */
	public static boolean updateContactList(SsfClient ssfClient,
			List<ContactRequestInfo> contactRequest, int threadId,
			SsfListener ssfListener, ConnectTimeout connectTimeout)
 {
		checkSsfClientListnerValidity(ssfClient, ssfListener);

		// This check runs after the client and listener checks, so a bad client or a null listener
		// is reported first.
		if (contactRequest == null) {
			throw new IllegalArgumentException(
					INPUT_NULL + " ContactRequest has null value");
		}

		String url = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(UPDATE_READ_CONTACT_LIST_PATH)
				.build().toString();

		GsonRequest<ContactsListResponse> myReq = new GsonRequest<ContactsListResponse>(
				Request.Method.POST, url, ContactsListResponse.class, threadId,
				new ContactResponseListener<ContactsListResponse>(ssfListener));

		myReq.addHeader("Access-token",
				ssfClient.getAccessToken());
		myReq.addHeader("Duid", ssfClient.getDuid());
		myReq.addHeader("x-sc-appId", ssfClient.getAppId());
		if (connectTimeout != null) {
			myReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}
		myReq.setBody(new ContactsListRequest(contactRequest));
		RequestManager.getRequestQueue().add(myReq);

		return true;
	}

}

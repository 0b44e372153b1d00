package com.samsung.android.sdk.ssf.account;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.DeleteServiceResponse;
import com.samsung.android.sdk.ssf.account.io.GetUserResponse;
import com.samsung.android.sdk.ssf.account.io.GetUserV2Response;
import com.samsung.android.sdk.ssf.account.io.IsValidRequest;
import com.samsung.android.sdk.ssf.account.io.IsValidResponse;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.StubUpdateCheckList;
import com.samsung.android.sdk.ssf.account.io.UpdateReqInfo;
import com.samsung.android.sdk.ssf.account.io.UpdateResponse;
import com.samsung.android.sdk.ssf.account.io.UsersResponse;
import com.samsung.android.sdk.ssf.account.io.VerifyTNCForEasySignupResponseVO;
import com.samsung.android.sdk.ssf.account.io.entry.StubDownload;
import com.samsung.android.sdk.ssf.account.io.entry.StubDownloadList;
import com.samsung.android.sdk.ssf.account.io.gsonxml.GsonXml;
import com.samsung.android.sdk.ssf.account.io.gsonxml.GsonXmlParser;
import com.samsung.android.sdk.ssf.account.io.gsonxml.GsonXmlRequest;
import com.samsung.android.sdk.ssf.account.io.xml.XmlRequest;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Account related APIs such as create/read/update/delete of user accounts
 */
public class UserManager {

	private static final String TAG = "UserManager";
	
	private static final String PATH_USER_CREATE = "dp/v1/user";
	private static final String PATH_USER_READ = "dp/v1/users";
	private static final String PATH_USER_UPDATE = "dp/v1/update";
	private static final String PATH_USER_DELETE = "dp/v1/user";
	private static final String PATH_USER_ISVALID = "dp/v1/isvalid";
	private static final String PATH_GET_USER = "dp/v1/user";
	private static final String PATH_GET_USER_V2 = "dp/v2/user";
	private static final String PATH_TNC_USER = "v2/profile/user/user/easySignup";

	/**
	 * This class holds only static request builders, so no instance is ever made.
	 */
	private UserManager() {
	}

	/**
	 * this method creates a user account in SSF Framework.
	 * @param apiMgr client holding the server and credentials
	 * @param info joinReqInfo user parameters (mdn)
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 */
	public static boolean create(SsfClient apiMgr, JoinReqInfo info,
			int reqId, SsfListener listener) {

		// A null timeout means the request keeps its own default timeout settings.
		return create(apiMgr, info, reqId, listener, null);

	}

	/** 
	 * 
	 * Timeout management APIs
	 *
	 *<br>
	 * This API creates a user account in SSF Framework.
	 *<br> 
	 * @param apiMgr 
	 *            client holding the server and credentials
	 * @param info 
	 *            joinReqInfo user parameters (mdn)
	 * @param reqId 
	 *            user defined request id
	 * @param listener 
	 *            server response listener.
	 * @param connectTimeout 
	 *            object that holds timeout management related information
	 */
	public static boolean create(SsfClient apiMgr, JoinReqInfo info,
			int reqId, SsfListener listener, ConnectTimeout connectTimeout) {

		// Contract: a null apiMgr, info or listener throws, a null server returns false with no
		// callback, and otherwise true is returned once the request is queued. The response
		// arrives later through the listener.
		boolean ret = false;

		if (apiMgr == null || info == null
			|| listener == null) {
			throw new IllegalArgumentException("Input shouldn't be null apiMgr="
			+ apiMgr + "info =" + info + "listener =" + listener);
		}
		String urlBase = apiMgr.getServer();
		// The server is checked before the auth header and user agent. With no server the method
		// returns false even if those credentials are missing. With a server, missing credentials
		// throw.
		if (urlBase == null) {
			return ret;
		} else {
			// check if arguments are not null.
			if (apiMgr.getAuthHeader() == null
				|| apiMgr.getUserAgent() == null) {
				throw new IllegalArgumentException(
				"Input shouldn't be null AuthHeader=" + apiMgr.getAuthHeader()
				+ " UserAgent= " + apiMgr.getUserAgent());
			}
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		// appendEncodedPath keeps the slashes of the constant as segment separators. appendPath
		// would encode them as %2F and yield a single segment. Any path already in the server base
		// is kept, and this is added after it.
		builder.appendEncodedPath(PATH_USER_CREATE);

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<JoinResponse> listenerSpecific = new AccountResponseListener<JoinResponse>(
			listener);

		GsonRequest<JoinResponse> request = new GsonRequest<JoinResponse>(
			Request.Method.POST,
			url,
			JoinResponse.class,
			reqId,
			listenerSpecific);

		request.addHeader("Authorization",
			apiMgr.getAuthHeader());
		request.addHeader("User-Agent",
			apiMgr.getUserAgent());

		// A null connectTimeout leaves the request with its own default timeout and retry
		// settings. The same holds in every overload below.
		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}

		Gson gson = new Gson();

		// The whole JoinReqInfo object is serialized by Gson into the JSON body.
		String strContent = gson.toJson(info);
		request.setBody(strContent);

		RequestManager.getRequestQueue().add(request);

		return true;

	}

	/**
	 * this method creates a user's account information for easy signup in SSF
	 * Framework
	 * @param apiMgr client holding the SA server and credentials
	 * @param reqId user defined request id
	 * @param esuClientVersion easy signup client version, sent as header if not empty
	 * @param imsi String IMSI text
	 * @param mcc String Mobile Country Code
	 * @param countryCallingCode String country Calling Code
	 * @param isMarketingEmailAdvertisement boolean MarketingEmailAdvertisement
	 * @param listener server response listener.
	 */
	public static boolean createTNCInfoForEasySignup(SsfClient apiMgr, int reqId,
			String esuClientVersion, String imsi, String mcc, String countryCallingCode,
			boolean isMarketingEmailAdvertisement, SsfListener listener) {

		// Delegates with no timeout, so the request keeps its default settings.
		return createTNCInfoForEasySignup(apiMgr, reqId, esuClientVersion, imsi, mcc,
				countryCallingCode, isMarketingEmailAdvertisement, listener, null);

	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 *<br> * this method creates a user's account information for easy signup in SSF
	 * Framework
	 *<br>
	 * @param apiMgr client holding the SA server and credentials
	 * @param reqId user defined request id
	 * @param esuClientVersion easy signup client version, sent as header if not empty
	 * @param imsi String IMSI text
	 * @param mcc String Mobile Country Code
	 * @param countryCallingCode String country Calling Code
	 * @param isMarketingEmailAdvertisement boolean MarketingEmailAdvertisement
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 */
	public static boolean createTNCInfoForEasySignup(SsfClient apiMgr, int reqId,
			String esuClientVersion, String imsi, String mcc, String countryCallingCode, 
			boolean isMarketingEmailAdvertisement, SsfListener listener, ConnectTimeout connectTimeout) {

		boolean ret = false;
		if (apiMgr == null) {
			throw new IllegalArgumentException(
				"Input shouldn't be null apiMgr=" + apiMgr);
		}

		// Boolean.TRUE unboxes to true, so this block always runs. The auth header, app id and
		// device id are therefore required on every call.
		if(java.lang.Boolean.TRUE) {
			if (apiMgr.getAuthHeader() == null || apiMgr.getAppId() == null || 
					apiMgr.getDeviceId() == null) {
				throw new IllegalArgumentException(
				"Input shouldn't be null AuthHeader = " + apiMgr.getAuthHeader()
				+ apiMgr.getAppId() + apiMgr.getDeviceId());
			}
		}

		// The easy signup calls go to the SA server, not the server used by the other methods. A
		// null SA server returns false.
		String urlBase = apiMgr.getSAServer();
		if (urlBase == null) {
			return ret;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		// The constant is added as encoded path segments. The operation name is then added with
		// appendPath as one more segment, so it would be escaped if it ever held a slash.
		builder.appendEncodedPath(PATH_TNC_USER);
		builder.appendPath("createTNCInfoForEasySignup");

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<VerifyTNCForEasySignupResponseVO> listenerSpecific = new AccountResponseListener<VerifyTNCForEasySignupResponseVO>(
				listener);

		GsonXmlRequest<VerifyTNCForEasySignupResponseVO> request = new GsonXmlRequest<VerifyTNCForEasySignupResponseVO>(
				Request.Method.POST, url, VerifyTNCForEasySignupResponseVO.class, reqId, listenerSpecific);

		request.addHeader("Authorization",
				apiMgr.getAuthHeader());
		request.addHeader("x-osp-appId",
				apiMgr.getAppId());
		
		// The version header is added only for a non-null, non-empty value. Otherwise it is left
		// off entirely.
		if(!TextUtils.isEmpty(esuClientVersion))
			request.addHeader("x-osp-esuclientversion",
				esuClientVersion);
        
		// A LinkedHashMap iterates in the order of the puts below, so the serializer sees the keys
		// in exactly that order. A plain HashMap would give no fixed order.
		HashMap<String, String> requestBody = new LinkedHashMap<String, String>();

		// easySignupID is taken from apiMgr's device id, not from the arguments. That is why the
		// check above demands it.
		requestBody.put("easySignupID", apiMgr.getDeviceId());      
        requestBody.put("IMSIText", imsi);
        requestBody.put("mobileCountryCode", mcc);
        // The TNC and privacy flags are always sent as accepted. Only the marketing flag depends
        // on the caller, as "Y" or "N".
        requestBody.put("requestTNCAccepted", "Y");
        requestBody.put("requestPrivacyAccepted", "Y");
        if(isMarketingEmailAdvertisement)
        	requestBody.put("requestMarketingAgreementAccepted", "Y");
        else
        	requestBody.put("requestMarketingAgreementAccepted", "N");
        requestBody.put("countryCallingCode", countryCallingCode);

		GsonXml gson = GsonXmlParser.createGson();
		// If toXml throws one of the caught exceptions, the stack trace is printed and setBody is
		// never called. The request is still given its timeout and queued below, and the method
		// still returns true.
		try {
			String strContentXml = gson.toXml((Object) requestBody,
					"TNCInfoForEasySignupRequestVO");
			request.setBody(strContentXml);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(),
					connectTimeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);

		return true;

	}
	
	
	/**
	 * this method for delete the accounts information based on devices DUIDs
	 * @param apiMgr client holding the server and credentials
	 * @param duidList List of Device DUIDs
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 */
	public static boolean delete(SsfClient apiMgr, List<String> duidList,
			int reqId, SsfListener listener) {

		// Delegates with no timeout.
		return delete(apiMgr, duidList, reqId, listener, null);

	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 *<br>* this method for delete the accounts information based on devices DUIDs
	 *<br>
	 * @param apiMgr client holding the server and credentials
	 * @param duidList List of Device DUIDs
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 */
	public static boolean delete(SsfClient apiMgr, List<String> duidList,
			int reqId, SsfListener listener, ConnectTimeout connectTimeout) {

		boolean ret = false;

		if (apiMgr == null || duidList == null || listener == null) {
			throw new IllegalArgumentException(
				"Input shouldn't be null apiMgr=" + apiMgr + "duidList ="
				+ duidList + "listener =" + listener);
		}

		// An empty duidList is rejected here together with a missing refresh token or duid, even
		// though the message mentions only the latter two. All of these checks come before the
		// server check, so they throw even when no server is set.
		if (apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null
			|| duidList.isEmpty()) {
			throw new IllegalArgumentException("Input shouldn't be null RefreshToken="
			+ apiMgr.getRefreshToken() + " duid=" + apiMgr.getDuid());
		}

		String urlBase = apiMgr.getServer();
		if (urlBase == null) {
			return ret;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		builder.appendEncodedPath(PATH_USER_DELETE);
		// DUIDs are sent tab separated
		builder.appendQueryParameter("duid", duidList.toString()
			.replaceAll("\\[|\\]", "").replaceAll(", ", "\t"));

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<Object> listenerSpecific = new AccountResponseListener<Object>(
			listener);

		GsonRequest<Object> request = new GsonRequest<Object>(
			Request.Method.DELETE,
			url,
			Object.class,
			reqId,
			listenerSpecific);

		request.addHeader("User-Agent",
			apiMgr.getUserAgent());
		request.addHeader("Authorization",
			apiMgr.getAuthHeader());
		request.addHeader("Duid",
			apiMgr.getDuid());
		request.addHeader("Refresh-Token",
			apiMgr.getRefreshToken());
		request.addHeader("Content-Type",
			"application/json");
		request.addHeader("Accept", "application/json");

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);

		return true;

	}

	/**
	 * Shorthand for the timeout overload with a null ConnectTimeout.
	 */
	public static boolean deleteService(SsfClient apiMgr, int useExitFlag, int serviceId, int reqId, SsfListener listener) {

		// Delegates with no timeout.
		return deleteService(apiMgr, useExitFlag, serviceId, reqId, listener, null);

	}

	/**
	 * Queues a service deletion request. A null apiMgr or listener throws, as does a missing
	 * refresh token or duid. A null server returns false, and otherwise true is returned once
	 * queued.
	 */
	public static boolean deleteService(SsfClient apiMgr, int useExitFlag, int serviceId, int reqId, SsfListener listener,
		ConnectTimeout connectTimeout) {

		boolean ret = false;

		if (apiMgr == null || listener == null) {
			throw new IllegalArgumentException("Input shouldn't be null apiMgr=" + apiMgr + "listener =" + listener + " serviceID= " + serviceId);
		}

		if (apiMgr.getRefreshToken() == null || apiMgr.getDuid() == null || apiMgr.getDuid() == null) {
			throw new IllegalArgumentException("Input shouldn't be null RefreshToken=" + apiMgr.getRefreshToken() + " duid=" + apiMgr.getDuid());
		}

		String urlBase = apiMgr.getServer();
		if (urlBase == null) {
			return ret;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		builder.appendEncodedPath(PATH_USER_DELETE);
		// delete_type=app selects this request shape on the same path that delete uses with a duid
		// list.
		builder.appendQueryParameter("delete_type", "app");
		builder.appendQueryParameter("use_ef", Integer.toString(useExitFlag));
		// sid is sent for 0 and above and left out for any negative serviceId. use_ef is always
		// sent as the decimal form of useExitFlag.
		if (serviceId > -1)
			builder.appendQueryParameter("sid", Integer.toString(serviceId));

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<DeleteServiceResponse> listenerSpecific = new AccountResponseListener<DeleteServiceResponse>(listener);

		GsonRequest<DeleteServiceResponse> request = new GsonRequest<DeleteServiceResponse>(Request.Method.DELETE, url, DeleteServiceResponse.class, reqId, listenerSpecific);

		request.addHeader("User-Agent", apiMgr.getUserAgent());
		request.addHeader("Authorization", apiMgr.getAuthHeader());
		request.addHeader("Duid", apiMgr.getDuid());
		request.addHeader("Refresh-Token", apiMgr.getRefreshToken());
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Accept", "application/json");

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(), connectTimeout.getRetris(), connectTimeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);

		return true;
	}
	
	/**
	 * this method returns user accounts information, optionally filtered by type.
	 * @param apiMgr client holding the server and credentials
	 * @param type optional type query parameter <String>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 */
	public static boolean getUser(SsfClient apiMgr, String type, int reqId,
			SsfListener listener) {

		return getUser(apiMgr, type, reqId, listener, null);
	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 * <br>
	 * this method returns user accounts information, optionally filtered by type.
	 * <br>
	 * 
	 * @param apiMgr client holding the server and credentials
	 * @param type optional type query parameter <String>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 */
	public static boolean getUser(SsfClient apiMgr, String type, int reqId,
			SsfListener listener, ConnectTimeout connectTimeout) {

		boolean ret = false;

		if (apiMgr == null || listener == null) {
			throw new IllegalArgumentException("Input shouldn't be null apiMgr="
				+ apiMgr +  "listener =" + listener);
		}

		if (apiMgr.getAuthHeader() == null) {
			throw new IllegalArgumentException(
				"Input shouldn't be null " + "AuthHeader = " + apiMgr.getAuthHeader());
		}

		String urlBase = apiMgr.getServer();
		if (urlBase == null) {
			return ret;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		builder.appendEncodedPath(PATH_GET_USER);
		// The type parameter is left out only when type is null. An empty string is still sent, as
		// "type=".
		if (type != null)
			builder.appendQueryParameter("type", type);

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<GetUserResponse> listenerSpecific = new AccountResponseListener<GetUserResponse>(
			listener);

		GsonRequest<GetUserResponse> request = new GsonRequest<GetUserResponse>(
			Request.Method.GET,
			url,
			GetUserResponse.class,
			reqId,
			listenerSpecific);

		request.addHeader("Authorization",
			apiMgr.getAuthHeader());

		request.addHeader("Duid",
			apiMgr.getDuid());

		request.addHeader("Access-token",
			apiMgr.getAccessToken());

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(request);

		ret = true;

		return ret;

	}

	/**
	 * this method returns user accounts information based on Global Unique ID
	 * (guid).
	 * @param apiMgr client holding the server and credentials
	 * @param guid String Global unique id for user<String>
	 * @param exc_msisdn_yn exc_msisdn_yn query parameter <int>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 */
	public static boolean getUserV2(SsfClient apiMgr, String guid, int exc_msisdn_yn,
			int reqId, SsfListener listener) {

		return getUserV2(apiMgr, guid, exc_msisdn_yn, reqId, listener, null);
	}

	/**
	 * 
	 * Timeout management APIs
	 *
	 *<br>* this method returns user accounts information based on Global Unique
	 * ID (guid).
	 *<br>
	 * @param apiMgr client holding the server and credentials
	 * @param guid  String Global uniq id <String>
	 * @param exc_msisdn_yn exc_msisdn_yn query parameter <int>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 */
	public static boolean getUserV2(SsfClient apiMgr, String guid, int exc_msisdn_yn,
			int reqId, SsfListener listener, ConnectTimeout connectTimeout) {

		boolean ret = false;

		// An empty guid is rejected as well as a null one, since TextUtils.isEmpty covers both.
		if (apiMgr == null || listener == null || TextUtils.isEmpty(guid)) {
			throw new IllegalArgumentException("Input shouldn't be null apiMgr="
				+ apiMgr + "listener=" + listener + " guid= " + guid);
		}

		if (apiMgr.getAuthHeader() == null) {
			throw new IllegalArgumentException(
				"Input shouldn't be null " + "AuthHeader = " + apiMgr.getAuthHeader());
		}

		String urlBase = apiMgr.getServer();
		if (urlBase == null) {
			return ret;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		builder.appendEncodedPath(PATH_GET_USER_V2);
		builder.appendQueryParameter("guid", guid);
		// exc_msisdn_yn is always sent, as the decimal form of whatever int is passed.
		builder.appendQueryParameter("exc_msisdn_yn", Integer.toString(exc_msisdn_yn));
		

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<GetUserV2Response> listenerSpecific = new AccountResponseListener<GetUserV2Response>(
			listener);

		GsonRequest<GetUserV2Response> request = new GsonRequest<GetUserV2Response>(
			Request.Method.GET,
			url,
			GetUserV2Response.class,
			reqId,
			listenerSpecific);

		request.addHeader("Authorization",
			apiMgr.getAuthHeader());

		request.addHeader("Duid",
			apiMgr.getDuid());

		request.addHeader("Access-token",
			apiMgr.getAccessToken());

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(request);

		ret = true;

		return ret;

	}
	
	/**
	 * this method verifies Terms and Conditions related information from SA by IMSI
	 * @param apiMgr client holding the SA server and credentials
	 * @param reqId user defined request id
	 * @param esuClientVersion easy signup client version, sent as header if not empty
	 * @param imsi  String
	 * @param mcc String
	 * @param listener server response listener.
	 */
	public static boolean getVerifyTNCForEasySignup(SsfClient apiMgr, int reqId, 
			String esuClientVersion, String imsi, String mcc, SsfListener listener) {

		return getVerifyTNCForEasySignup(apiMgr, reqId, esuClientVersion, imsi, mcc, listener, null);

	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 *<br>* this method verifies Terms and Conditions related information from SA by IMSI
	 * @param apiMgr client holding the SA server and credentials
	 * @param reqId user defined request id
	 * @param esuClientVersion easy signup client version, sent as header if not empty
	 * @param imsi  String
	 * @param mcc String
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 */
	public static boolean getVerifyTNCForEasySignup(SsfClient apiMgr, int reqId,
			String esuClientVersion, String imsi, String mcc, SsfListener listener, ConnectTimeout connectTimeout) {

		boolean ret = false;
		if (apiMgr == null) {
			throw new IllegalArgumentException(
				"Input shouldn't be null apiMgr=" + apiMgr);
		}

		// Always true after unboxing, as in createTNCInfoForEasySignup. The same three client
		// values are required.
		if(java.lang.Boolean.TRUE) {
			if (apiMgr.getAuthHeader() == null || apiMgr.getAppId() == null || 
					apiMgr.getDeviceId() == null) {
				throw new IllegalArgumentException(
				"Input shouldn't be null AuthHeader = " + apiMgr.getAuthHeader()
				+ apiMgr.getAppId() + apiMgr.getDeviceId());
			}
		}

		String urlBase = apiMgr.getSAServer();
		if (urlBase == null) {
			return ret;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		builder.appendEncodedPath(PATH_TNC_USER);
		builder.appendPath("getVerifyTNCForEasySignup");

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<VerifyTNCForEasySignupResponseVO> listenerSpecific = new AccountResponseListener<VerifyTNCForEasySignupResponseVO>(
			listener);
		GsonXmlRequest<VerifyTNCForEasySignupResponseVO> request = new GsonXmlRequest<VerifyTNCForEasySignupResponseVO>(
			Request.Method.POST,
			url,
			VerifyTNCForEasySignupResponseVO.class,
			reqId,
			listenerSpecific);

		request.addHeader("Authorization",
			apiMgr.getAuthHeader());
		request.addHeader("x-osp-appId",
			apiMgr.getAppId());
		if(!TextUtils.isEmpty(esuClientVersion))
			request.addHeader("x-osp-esuclientversion",
				esuClientVersion);
        
		// Same ordered map as in createTNCInfoForEasySignup, with only the three identifying keys
		// and no consent flags.
		HashMap<String, String> requestBody = new LinkedHashMap<String, String>();

		requestBody.put("easySignupID", apiMgr.getDeviceId());      
        requestBody.put("IMSIText", imsi);
        requestBody.put("mobileCountryCode", mcc);
        
		GsonXml gson = GsonXmlParser.createGson();
		// Same handling as in createTNCInfoForEasySignup: a serialization exception leaves the
		// body unset, but the request is still queued and true is returned.
		try {
			String strContentXml = gson.toXml((Object) requestBody,
				"VerifyTNCForEasySignupRequestVO");
			request.setBody(strContentXml);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);

		return true;
	}

	/**
	 * this method checks whether the given msisdn is valid.
	 * @param apiMgr client holding the server and credentials
	 * @param msisdn msisdn <String>
	 * @param appType Application Type <int>
	 * @param flag flag <int>
	 * @param system_id system ID, negative for all <int>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 */
	public static boolean isValid(SsfClient apiMgr, String msisdn, int appType, int flag,
			int system_id, int reqId, SsfListener listener) {

		return isValid(apiMgr, msisdn, appType, flag, system_id, reqId, listener, null);

	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 *<br>* this method checks whether the given msisdn is valid.
	 *<br>
	 * @param apiMgr client holding the server and credentials
	 * @param msisdn msisdn <String>
	 * @param appType  Application Type <int>
	 * @param flag flag <int>
	 * @param system_id system ID, negative for all <int>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 */
	public static boolean isValid(SsfClient apiMgr, String msisdn, int appType, int flag,
			int system_id, int reqId, SsfListener listener, ConnectTimeout connectTimeout) {

		boolean ret = false;

		if (apiMgr == null || listener == null || TextUtils.isEmpty(msisdn)) {
			throw new IllegalArgumentException("Input shouldn't be null apiMgr="
				+ apiMgr + "info =" + "listener =" + listener + " msisdn=" + msisdn);
		}

		// Duid and access token are required here because both are sent as headers below. getUser
		// and getUserV2 send the same headers without checking them.
		if (apiMgr.getAuthHeader() == null || apiMgr.getDuid() == null
			|| apiMgr.getAccessToken() == null) {
			throw new IllegalArgumentException(
				"Input shouldn't be null " + "AuthHeader=" + apiMgr.getAuthHeader() + " Duid=" + apiMgr.getDuid()
				+ " AccessToken=" + apiMgr.getAccessToken());
		}

		String urlBase = apiMgr.getServer();
		if (urlBase == null) {
			return ret;
		} else {
			ret = true;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		builder.appendEncodedPath(PATH_USER_ISVALID);

		Uri tempUri = builder.build();
		String url = tempUri.toString();
		IsValidRequest requestBody;
		String flagValue = "all";

		// A negative system_id is sent as the literal "all". Zero and above are sent as decimal
		// text, so 7 becomes "7".
		if (system_id >= 0) {
			flagValue = Integer.toString(system_id);
		}
		// appType and flag travel as strings inside the JSON body, not as numbers. For example,
		// appType 2 is sent as "2".
		requestBody = new IsValidRequest(msisdn, flagValue, Integer.toString(appType),
			Integer.toString(flag));

		AccountResponseListener<IsValidResponse> listenerSpecific = new AccountResponseListener<IsValidResponse>(
			listener);

		GsonRequest<IsValidResponse> request = new GsonRequest<IsValidResponse>(
			Request.Method.POST,
			url,
			IsValidResponse.class,
			reqId,
			listenerSpecific);

		request.addHeader("Duid",
			apiMgr.getDuid());

		request.addHeader("Access-token",
			apiMgr.getAccessToken());
		request.addHeader("Authorization",
			apiMgr.getAuthHeader());

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}
		Gson gson = new Gson();
		String strContent = gson.toJson(requestBody);
		request.setBody(strContent);
		RequestManager.getRequestQueue().add(request);

		return true;
	}

	/**
	 * this method checks whether the given msisdn is valid.
	 * @param apiMgr client holding the server and credentials
	 * @param msisdn msisdn <String>
	 * @param system_id system ID, negative for all <int>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 */
	public static boolean isValid(SsfClient apiMgr, String msisdn, int system_id,
			int reqId, SsfListener listener) {

		// This shorter form fixes appType and flag at 0 and uses no timeout.
		return isValid(apiMgr, msisdn, 0, 0, system_id, reqId, listener, null);

	}

	/**
	 * this method returns user accounts information for the devices imsi
	 * provided in input
	 * @param apiMgr client holding the server and credentials
	 * @param imsi  list of imsi
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 */
	public static boolean read(SsfClient apiMgr, List<String> imsi, int reqId,
			SsfListener listener) {

		return read(apiMgr, imsi, reqId, listener, null);

	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 *<br>* this method returns user accounts information for the devices imsi
	 * provided in input
	 *<br>
	 * @param apiMgr client holding the server and credentials
	 * @param imsi   list of imsi
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 */
	public static boolean read(SsfClient apiMgr, List<String> imsi, int reqId,
			SsfListener listener, ConnectTimeout connectTimeout) {

		boolean ret = false;

		if (apiMgr == null || imsi == null || listener == null) {
			throw new IllegalArgumentException(
				"Input shouldn't be null apiMgr=" + apiMgr + "imsiList =" + imsi
				+ "listener =" + listener);
		}

		// An empty imsi list throws here, so the query below always has at least one value.
		if (apiMgr.getAuthHeader() == null || apiMgr.getUserAgent() == null || imsi.isEmpty()) {
			throw new IllegalArgumentException(
				"Input shouldn't be null AuthHeader=" + apiMgr.getAuthHeader() + " UserAgent= " + apiMgr.getUserAgent());
		}

		String urlBase = apiMgr.getServer();
		if (urlBase == null) {
			return ret;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		builder.appendEncodedPath(PATH_USER_READ);
		// As with duid in delete, the list is joined with tabs through its toString form. For
		// ["i1", "i2", "i3"] the value becomes "i1\ti2\ti3". device_id comes from apiMgr and is
		// not a parameter of this method.
		builder.appendQueryParameter("device_id", apiMgr.getDeviceId());
		// IMSIs are sent tab separated
		builder.appendQueryParameter("imsi", imsi.toString()
			.replaceAll("\\[|\\]", "").replaceAll(", ", "\t"));

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<UsersResponse> listenerSpecific = new AccountResponseListener<UsersResponse>(
			listener);

		GsonRequest<UsersResponse> request = new GsonRequest<UsersResponse>(
			Request.Method.GET,
			url,
			UsersResponse.class,
			reqId,
			listenerSpecific);

		request.addHeader("Authorization",
			apiMgr.getAuthHeader());
		request.addHeader("User-Agent",
			apiMgr.getUserAgent());

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}
		RequestManager.getRequestQueue().add(request);

		ret = true;

		return ret;

	}
	/**
	 * This method will download Stub list for the meta information sent
	 * @param reqId user defined request id
	 * @param appId application id
	 * @param encImei encrypted IMEI
	 * @param device_id device id
	 * @param mcc mobile country code
	 * @param mnc mobile network code
	 * @param csc sales code
	 * @param pd pd query parameter
	 * @param listener server response listener.
	 * @return true once the request is queued
	 */
	public static boolean stubDownload(int reqId, String appId, String encImei, String device_id,
			String mcc, String mnc, String csc, String pd, SsfListener listener) {

		return stubDownload(reqId, appId, encImei, device_id, mcc, mnc, csc, pd, listener, null);

	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 *<br>* This method will download Stub list for the meta information sent
	 *<br>
	 * @param reqId user defined request id
	 * @param appId application id
	 * @param encImei encrypted IMEI
	 * @param device_id device id
	 * @param mcc mobile country code
	 * @param mnc mobile network code
	 * @param csc sales code
	 * @param pd pd query parameter
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 * @return true once the request is queued
	 */
	public static boolean stubDownload(int reqId, String appId, String encImei, String device_id,
			String mcc, String mnc, String csc, String pd, SsfListener listener,
			ConnectTimeout connectTimeout) {

		// This method takes no SsfClient, does no null checks and adds no headers. Only the query
		// parameters identify the caller.
		Uri.Builder builder = Uri.parse("https://stubserver.example/stub/stubUpdateCheck.as").buildUpon();
        builder.appendQueryParameter("appId", appId);
		builder.appendQueryParameter("encImei", encImei);
		builder.appendQueryParameter("device_id", device_id);
		builder.appendQueryParameter("mcc", mcc);
		builder.appendQueryParameter("mnc", mnc);
		builder.appendQueryParameter("csc", csc);
		// sdkVer is the API level of the device running this code, not a value from the caller.
		builder.appendQueryParameter("sdkVer", String.valueOf(Build.VERSION.SDK_INT));
		builder.appendQueryParameter("pd", pd);

		String url = builder.build().toString();

		AccountResponseListener<StubDownloadList> listenerSpecific = new AccountResponseListener<StubDownloadList>(
			listener);

		// The response is parsed as XML into a StubDownloadList.
		XmlRequest<StubDownloadList> request = new XmlRequest<StubDownloadList>(
				Request.Method.GET, url, StubDownloadList.class, reqId, listenerSpecific);
		
		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}
		
		RequestManager.getRequestQueue().add(request);

		return true;
	}
	
	/**
	 * Shorthand for the timeout overload with a null ConnectTimeout.
	 */
	public static boolean stubDownloadForOne(int reqId, String appId, String encImei, String device_id,
			String mcc, String mnc, String csc, String pd, SsfListener listener) {

		return stubDownloadForOne(reqId, appId, encImei, device_id, mcc, mnc, csc, pd, listener, null);

	}
	
	/**
	 * Queues a stub check whose reply is read as a single entry. It returns true without checking
	 * any argument.
	 */
	public static boolean stubDownloadForOne(int reqId, String appId, String encImei, String device_id,
			String mcc, String mnc, String csc, String pd, SsfListener listener,
			ConnectTimeout connectTimeout) {

		// The URL and parameters are the same as in stubDownload. Only the response type differs:
		// one StubDownload instead of a list.
		Uri.Builder builder = Uri.parse("https://stubserver.example/stub/stubUpdateCheck.as").buildUpon();
        builder.appendQueryParameter("appId", appId);
		builder.appendQueryParameter("encImei", encImei);
		builder.appendQueryParameter("device_id", device_id);
		builder.appendQueryParameter("mcc", mcc);
		builder.appendQueryParameter("mnc", mnc);
		builder.appendQueryParameter("csc", csc);
		builder.appendQueryParameter("sdkVer", String.valueOf(Build.VERSION.SDK_INT));
		builder.appendQueryParameter("pd", pd);

		String url = builder.build().toString();

		AccountResponseListener<StubDownload> listenerSpecific = new AccountResponseListener<StubDownload>(
				listener);

		XmlRequest<StubDownload> request = new XmlRequest<StubDownload>(Request.Method.GET, url, StubDownload.class, reqId, listenerSpecific);

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);

		return true;
	}
	
	/**
	 * This method checks for stub updates for the meta information sent
	 * @param apiMgr client holding the credentials
	 * @param reqId user defined request id
	 * @param appId application id
	 * @param device_id device id
	 * @param version version code, sent only if not empty
	 * @param mcc mobile country code
	 * @param mnc mobile network code
	 * @param csc sales code
	 * @param pd pd query parameter
	 * @param listener server response listener.
	 * @return true once the request is queued
	 */
	public static boolean stubUpdateCheck(SsfClient apiMgr, int reqId, String appId,
			String device_id, String version, String mcc, String mnc, String csc, String pd,
			SsfListener listener) {

		return stubUpdateCheck(apiMgr, reqId, appId, device_id, version, mcc, mnc, csc, pd, listener, null);

	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 *<br>* This method checks for stub updates for the meta information sent
	 *<br>
	 * @param apiMgr client holding the credentials
	 * @param reqId user defined request id
	 * @param appId application id
	 * @param device_id device id
	 * @param version version code, sent only if not empty
	 * @param mcc mobile country code
	 * @param mnc mobile network code
	 * @param csc sales code
	 * @param pd pd query parameter
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 * @return true once the request is queued
	 */
	public static boolean stubUpdateCheck(SsfClient apiMgr, int reqId, String appId,
			String device_id, String version, String mcc, String mnc, String csc, String pd,
			SsfListener listener, ConnectTimeout connectTimeout) {

		if (apiMgr == null) {
			throw new IllegalArgumentException("apiMgr was null.");
		}
		// Always true after unboxing. The credentials are checked, but none of them is added to
		// the request. Only the query parameters below are sent.
		if (java.lang.Boolean.TRUE) {
			if (apiMgr.getAuthHeader() == null || apiMgr.getAppId() == null
				|| apiMgr.getDeviceId() == null) {
				throw new IllegalArgumentException(
					"Input shouldn't be null AuthHeader = " + apiMgr.getAuthHeader()
					+ apiMgr.getAppId() + apiMgr.getDeviceId());
			}
		}

		Uri.Builder builder = Uri.parse("https://stubserver.example/stub/stubUpdateCheck.as").buildUpon();
        builder.appendQueryParameter("appId", appId);
        // versionCode is sent only for a non-empty version. This endpoint names the device
        // parameter deviceId, whereas the stubDownload methods use device_id.
        if (!TextUtils.isEmpty(version))
            builder.appendQueryParameter("versionCode", version);
		builder.appendQueryParameter("deviceId", device_id);
		builder.appendQueryParameter("mcc", mcc);
		builder.appendQueryParameter("mnc", mnc);
		builder.appendQueryParameter("csc", csc);
		builder.appendQueryParameter("sdkVer", String.valueOf(Build.VERSION.SDK_INT));
		builder.appendQueryParameter("pd", pd);

		String url = builder.build().toString();

		AccountResponseListener<StubUpdateCheckList> listenerSpecific = new AccountResponseListener<StubUpdateCheckList>(
			listener);

		XmlRequest<StubUpdateCheckList> request = new XmlRequest<StubUpdateCheckList>(
				Request.Method.GET, url, StubUpdateCheckList.class, reqId, listenerSpecific);

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}

		RequestManager.getRequestQueue().add(request);

		return true;
	}
	

	/**
	 * this method updates user information in the account of the device.
	 * @param apiMgr client holding the server and credentials
	 * @param info user parameters <updateReqInfo>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 */
	public static boolean update(SsfClient apiMgr, UpdateReqInfo info, int reqId,
			SsfListener listener) {

		// Delegates with no timeout.
		return update(apiMgr, info, reqId, listener, null);

	}

	/**
	 * 
	 * Timeout management APIs
	 * 
	 *<br>
	 * this method updates user information in the account of the device.
	 *<br>
	 * @param apiMgr client holding the server and credentials
	 * @param info user parameters <updateReqInfo>
	 * @param reqId user defined request id
	 * @param listener server response listener.
	 * @param connectTimeout holds the timeout related information
	 */
	public static boolean update(SsfClient apiMgr, UpdateReqInfo info, int reqId,
			SsfListener listener, ConnectTimeout connectTimeout) {

		boolean ret = false;

		if (apiMgr == null || info == null || listener == null) {
			throw new IllegalArgumentException("Input shouldn't be null apiMgr="
				+ apiMgr + "info =" + info + "listener =" + listener);
		}

		// This is the only method that reports a missing duid or access token through the listener
		// rather than by throwing. The listener gets result code 90001 with a null response, and
		// the method returns false without queueing anything.
		if (apiMgr.getDuid() == null || apiMgr.getAccessToken() == null) {
			// The access token is never written to the log; only whether it is null shows up. The
			// duid is logged as is.
			CommonLog.e(
				"Input shouldn't be null duid=" + apiMgr.getDuid() + " AccessToken= "
				+ (apiMgr.getAccessToken() == null ? "null" : "<hidden>"),
				TAG);
			SsfResult ssfResult = new SsfResult();
			ssfResult.resultCode = ResultCode.INVALID_HEADER_DATA;
			listener.onResponse(reqId, null, ssfResult, null);
			return ret;
		}

		String urlBase = apiMgr.getServer();
		// This null check comes after the credential check, so a missing duid or access token is
		// reported through the listener even when no server is set.
		if (urlBase == null) {
			return ret;
		}

		Uri.Builder builder = Uri.parse(urlBase).buildUpon();
		builder.appendEncodedPath(PATH_USER_UPDATE);

		Uri tempUri = builder.build();
		String url = tempUri.toString();

		AccountResponseListener<UpdateResponse> listenerSpecific = new AccountResponseListener<UpdateResponse>(
			listener);

		GsonRequest<UpdateResponse> request = new GsonRequest<UpdateResponse>(
			Request.Method.PUT,
			url,
			UpdateResponse.class,
			reqId,
			listenerSpecific);

		request.addHeader("Duid",
			apiMgr.getDuid());

		request.addHeader("Access-token",
			apiMgr.getAccessToken());
		request.addHeader("Authorization",
			apiMgr.getAuthHeader());

		if (connectTimeout != null) {
			request.setTimeout(connectTimeout.getTimeout(),
				connectTimeout.getRetris(),
				connectTimeout.getBackoffMult());
		}
		Gson gson = new Gson();

		// The whole UpdateReqInfo is serialized by Gson as the JSON body, as in create.
		String strContent = gson.toJson(info);
		request.setBody(strContent);

		RequestManager.getRequestQueue().add(request);

		ret = true;

		return ret;

	}
}

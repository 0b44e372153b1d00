/*
 * Turns a failed contact-server call into an IOException that carries an SsfResult with a result
 * code, the HTTP status and the server error fields, plus a readable message. The result is filled
 * in one of three ways: from a raw code and text, from an existing SsfResult, or by classifying a
 * Volley error in processError. processError may also decode the response body as a
 * ContactErrorResponse. Each constructor appends text to detailMessage, which getMessage returns,
 * and the code getters read the shared result.
 */
package com.samsung.android.sdk.ssf.contact.server;

import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.CancelError;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.model.SocketError;
import com.samsung.android.sdk.ssf.common.util.Compressor;
import com.samsung.android.sdk.ssf.contact.io.ContactErrorResponse;

import java.io.IOException;

/**
 * Exception raised by contact server requests
 * 
 */


public class ContactException extends IOException {

	private static final long serialVersionUID = 7022370495842139763L;

	/**
	 * Parsed server error body, set only by processError; it stays null when the body is absent,
	 * empty or not valid JSON.
	 */
	private ContactErrorResponse ssfError;

	private SsfResult result;

	/**
	 * Every constructor builds up this text and getMessage returns it; no message is ever passed
	 * to the superclass.
	 */
	private StringBuilder detailMessage = new StringBuilder();

	public ContactException(int errorType, String errorMsg) {
		result = new SsfResult();
		result.resultCode = errorType;
		setInternalMessage(errorMsg);

	}

	public ContactException(SsfResult result) {
		super();
		this.result = result;

		// result must be assigned before this line, because getServerErrorCode and
		// getServerErrorMessage read the field and not the parameter; a null result leaves the
		// message empty.
		if (result != null) {
			setInternalMessage(getStatusCodeMessage(result) + " Server error Code: " + getServerErrorCode()
					+ " Server error Message: " + getServerErrorMessage());
		}
	}

	public ContactException(VolleyError error) {
		super();
		processError(error);
		// processError always creates a new result first, so result.resultCode can be read here
		// even when error is null.
		detailMessage.append(" ResultCode:" + result.resultCode);
		if (ssfError != null) {

			detailMessage.append(" ServerErrorCode:" + ssfError.getRcode() + " ServerMsg:" + ssfError.getRmsg());
		}
	}

	/**
	 * Maps a code to a fixed label; any code not listed, including codes derived from the server
	 * body, gets "IO Error".
	 */
	private String getStatusCodeMessage(SsfResult result) {
		String statusMessage;
		switch (result.resultCode) {
		case ResultCode.NETWORK_ERROR:
			statusMessage = "Network error";
			break;
		case ResultCode.NETWORK_NO_CONNECTION:
			statusMessage = "No Network Connection";
			break;
		case ResultCode.NETWORK_TIMEOUT:
			statusMessage = "Network Timedout";
			break;
		case ResultCode.CANCELED:
			statusMessage = "Request is Cancelled";
			break;
		case 11003:
			statusMessage = "Network Parse Error";
			break;
		case 30002:
			statusMessage = "Bad Access Token";
			break;
		case ResultCode.SERVER_ERROR:
			statusMessage = "Internal Server Error";
			break;
		case 30001:
			statusMessage = "Not allowed in Main Thread";
			break;
		default:
			statusMessage = "IO Error";
			break;
		}
		return statusMessage;
	}

	private void processError(VolleyError volleyError) {
		result = new SsfResult();

		Gson gson = new Gson();
		String json = null;

		if (volleyError != null) {
			// Tests run from the most specific type down; in Volley NoConnectionError extends
			// NetworkError, so the no-connection test has to stay ahead of the NetworkError branch
			// below.
			if (volleyError instanceof ParseError) {
				result.resultCode = 11003;
				setInternalMessage(volleyError.getMessage());
			}else if(volleyError instanceof CancelError){
				result.resultCode = ResultCode.CANCELED;
				setInternalMessage(volleyError.getMessage());
			} else if (volleyError instanceof TimeoutError) {
				result.resultCode = ResultCode.NETWORK_TIMEOUT;
				setInternalMessage(volleyError.getMessage());
			} else if (volleyError instanceof NoConnectionError || volleyError instanceof SocketError) {
				result.resultCode = ResultCode.NETWORK_NO_CONNECTION;
				setInternalMessage(volleyError.getMessage());
			} else {
				// Error types that are neither NetworkError nor ServerError keep the default
				// result code, but their body is still parsed when a response is present.
				if (volleyError instanceof NetworkError) {
					result.resultCode = ResultCode.NETWORK_ERROR;
				} else if (volleyError instanceof ServerError) {
					result.resultCode = ResultCode.SERVER_ERROR;
				}

				NetworkResponse response = volleyError.networkResponse;
				if (response != null) {
					result.httpStatusCode = response.statusCode;
					try {

						byte[] buffer = null;
						// The charset comes from the response headers; an unsupported charset name
						// raises UnsupportedEncodingException, an IOException, and is caught below
						// as 11003.
						if (null != response.data) {
							if (GsonRequest.isGZiped(response)) {
								buffer = Compressor.decompress(response.data);
								json = new String(buffer, HttpHeaderParser.parseCharset(response.headers));
							} else {
								json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
							}
						}
						if (!TextUtils.isEmpty(json)) {
							ssfError = gson.fromJson(json, ContactErrorResponse.class);
						}
						if (ssfError != null) {

							// Example: a 500 reply with a parseable body records httpStatusCode
							// 500, and ContactErrorResponse picks the result code from that
							// status, replacing the code chosen by error type above.
							result.resultCode = ssfError.getStatusCode(result.httpStatusCode);
							result.serverErrorCode = ssfError.getRcode();
							result.serverErrorMsg = ssfError.getRmsg();

						} else {
							// A missing or empty body keeps 11000 or 12000; other error types become 11003.
							if (result.resultCode != ResultCode.NETWORK_ERROR && result.resultCode != ResultCode.SERVER_ERROR) {
								result.resultCode = 11003;
							}
						}
					} catch (JsonSyntaxException e) {
						// A body that is not valid JSON for ContactErrorResponse ends up here, so
						// getStatusCodeMessage will report it as "Network Parse Error".
						result.resultCode = 11003;
						setInternalMessage(volleyError.getMessage());
					} catch (IOException e) {
						result.resultCode = 11003;
						setInternalMessage(volleyError.getMessage());
					}
				}
			}
		}

	}

	private void setInternalMessage(String msg) {
		detailMessage.append(msg);
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return result.resultCode;
	}

	/**
	 * @return the HTTP status code of the failed request
	 */
	public int getHttpStatusCode() {
		return result.httpStatusCode;
	}

	@Override
	public String getMessage() {
		return detailMessage.toString();
	}

	/**
	 * @return the error code received from the server
	 */
	public long getServerErrorCode() {
		return result.serverErrorCode;
	}

	public String getServerErrorMessage() {
		return result.serverErrorMsg;
	}
}

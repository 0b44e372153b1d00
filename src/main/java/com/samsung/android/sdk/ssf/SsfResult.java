package com.samsung.android.sdk.ssf;

/**
 * Outcome of one server call: the SDK's result code (see common.model.ResultCode), the HTTP status
 * with its error text and request id, and the code and message the server put in its error body.
 */
public class SsfResult {
	public int resultCode;
	public int httpStatusCode;
	public long serverErrorCode;
	public String serverErrorMsg;
	public String httpErrorMsg;
	public String httpReqTdkId;

	public SsfResult() {
	}
}

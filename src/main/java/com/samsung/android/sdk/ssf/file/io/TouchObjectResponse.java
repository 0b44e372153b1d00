/*
 * Holds the result code and message of a touch request, with setters so they can be filled
 * directly and a toString that prints both.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class TouchObjectResponse extends SsfResult {
	/**
	 * Boxed, so it is null until set, and toString then shows "rcode=null".
	 */
	private Long rcode; //code result of this request
	private String rmsg; //response message

	public TouchObjectResponse() {

	}

	public Long getRcode() {
		return rcode;
	}

	public String getRmsg() {
		return rmsg;
	}

	public void setRcode(Long rcode) {
		this.rcode = rcode;
	}

	public void setRmsg(String rmsg) {
		this.rmsg = rmsg;
	}

	@Override
	public String toString() {
		return
				"TouchObjectResponse{" +
						"rcode=" + rcode +
						", rmsg='" + rmsg + '\'' +
						'}';

	}
}

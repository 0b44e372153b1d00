/*
 * An SsfResult holding a result list of ContactResponse and an int result_count; neither is
 * initialized, so result is null until filled.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class ContactSearchResponse extends SsfResult {

	protected ArrayList<ContactResponse> result;
	protected int result_count;

	public ArrayList<ContactResponse> getResult() {
		return result;
	}

	public int getResult_count() {
		return result_count;
	}
}

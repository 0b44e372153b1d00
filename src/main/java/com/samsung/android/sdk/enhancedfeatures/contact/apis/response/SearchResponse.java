/*
 * Carries a list of ProfileDetails results and a separate int count.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;

public class SearchResponse {
	protected ArrayList<ProfileDetails> result;
	/**
	 * Set apart from result, so nothing ties it to the list size; it stays 0 until
	 * setResult_count.
	 */
	protected int result_count;

	public ArrayList<ProfileDetails> getResult() {
		return result;
	}

	public int getResult_count() {
		return result_count;
	}

	public void setResult(ArrayList<ProfileDetails> result) {
		this.result = result;
	}

	public void setResult_count(int result_count) {
		this.result_count = result_count;
	}

}

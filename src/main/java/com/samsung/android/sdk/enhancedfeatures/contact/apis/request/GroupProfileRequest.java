package com.samsung.android.sdk.enhancedfeatures.contact.apis.request;

import java.util.ArrayList;

/**
 * Both fields stay null until set. The list is kept by reference, so later changes to the caller's
 * list show through getDuidList.
 */
public class GroupProfileRequest {
	protected ArrayList<String> duidList;
	protected String type;

	/**
	 * @return the duidList
	 */
	public ArrayList<String> getDuidList() {
		return duidList;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param duidList
	 *            the duidList to set
	 */
	public void setDuidList(ArrayList<String> duidList) {
		this.duidList = duidList;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
}

/*
 * Read-only holder of child entries, a device index, an MSISDN, a package entry and a PlInfo list;
 * it has no setters.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.ArrayList;

public class GetUserResponse {
	private ChildDuid[] child;
	private int device_idx;
	private String msisdn;
	private PackageInfo pkg;
	private ArrayList<PlInfo> pl;

	public ChildDuid[] getChild() {
		return child;
	}

	public int getDevice_idx() {
		return device_idx;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public PackageInfo getPkg() {
		return pkg;
	}

	public ArrayList<PlInfo> getPl() {
		return pl;
	}
}

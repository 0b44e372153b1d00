/*
 * Describes one child device: a String unique ID, a device index, a type value and an array of
 * ServiceCondition entries. IsValidResponse carries an array of these.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

import java.util.Arrays;

public class ChildCondition extends CommonInfo {
	protected String duid;
	protected int device_idx;
	protected ServiceCondition[] svc;
	protected String device_type_value;

	/**
	 * Leaves every field null or 0; code outside the package and subclasses must use the
	 * four-argument constructor.
	 */
	protected ChildCondition() {
	}

	/**
	 * Stores svc as given, with no copy and no null check.
	 */
	public ChildCondition(String duid, int device_idx, ServiceCondition[] svc,
			String device_type_value) {
		this.duid = duid;
		this.device_idx = device_idx;
		this.svc = svc;
		this.device_type_value = device_type_value;
	}

	public int getDeviceIdx() {
		return device_idx;
	}

	public String getDeviceTypeValue() {
		return device_type_value;
	}

	public String getDuid() {
		return duid;
	}

	public ServiceCondition[] getSvc() {
		return svc;
	}

	@Override
	public String toString() {
		return "Child [duid=" + duid + ", device_idx=" + device_idx + ", svc = "
				+ Arrays.toString(svc) + ", device_type_value=" + device_type_value + " ]";
	}
}

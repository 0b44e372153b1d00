/*
 * Pairs two int values on top of CommonInfo: s, set from serviceId, and c, set from condition.
 * toString prints both as "ServiceCondition [s=..., c=...]".
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class ServiceCondition extends CommonInfo {
	private int s;
	private int c;

	/**
	 * Leaves both values at 0 until the setters run.
	 */
	public ServiceCondition() {
	}

	public ServiceCondition(int serviceId, int condition) {
		this.s = serviceId;
		this.c = condition;
	}

	public int getServiceId() {
		return s;
	}

	public int getcondition() {
		return c;
	}

	public void setServiceId(int serviceId) {
		this.s = serviceId;
	}

	public void setcondition(int condition) {
		this.c = condition;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ServiceCondition [s=").append(s)
				.append(", c=").append(c)
				.append("]");
		return builder.toString();
	}
}

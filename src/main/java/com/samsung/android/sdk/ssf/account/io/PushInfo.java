/*
 * Holds a push token together with its type; the two-argument constructor rejects nulls, while the
 * no-argument constructor and the setters accept any value, null included.
 */
package com.samsung.android.sdk.ssf.account.io;

public class PushInfo {
	/*
	 *  push type & token
	 */
	public static final String PUSH_GCM_TYPE = "GCM";
	/**
	 * These are type strings a caller can pass as pushType, but neither the constructor nor
	 * setPushType checks the value against them.
	 */
	public static final String PUSH_SPP_TYPE = "SPP";
	
	private String push_token;
	private String push_type;

	public PushInfo() {
	}

	public PushInfo(String pushToken, String pushType) {
		if (pushToken == null || pushType == null) {
			throw new IllegalArgumentException(
					" values passed cannot be null.. pushType= " + pushType
							+ " pushToken= " + pushToken);
		}

		this.push_token = pushToken;
		this.push_type = pushType;
	}

	public String getPushToken() {
		return push_token;
	}

	public String getPushType() {
		return push_type;
	}

	public void setPushToken(String pushToken) {
		this.push_token = pushToken;
	}

	public void setPushType(String pushType) {
		this.push_type = pushType;
	}
}

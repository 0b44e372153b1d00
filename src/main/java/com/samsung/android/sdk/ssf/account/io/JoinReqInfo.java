/*
 * Request payload of device identifiers, language, push entries, service IDs and package data. The
 * two-argument constructor rejects a null device ID or IMSI. The full constructor chains to it,
 * also rejects a null language or push array, and records the running device's model from
 * Build.MODEL.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;

import java.util.Arrays;

public class JoinReqInfo {
	protected String csc;
	protected String device_id;
	protected String guid;
	protected String model_number;
	protected String imsi;
	protected String language;
	protected PackageInfo pkg;
	/**
	 * An int, so it is 0 unless setPush_muid is called.
	 */
	protected int push_muid;
	protected PushInfo[] push_info;
	protected String sa_duid;
	protected String unique_device_id;
	protected int[] sids;

	public JoinReqInfo() {
	}

	public JoinReqInfo(String deviceId, String imsi) {
		if (deviceId == null || imsi == null) {
			throw new IllegalArgumentException(
					" values passed cannot be null.. deviceId= " + deviceId + " imsi= " + imsi);
		}

		this.device_id = deviceId;
		this.imsi = imsi;
	}

	/**
	 * sids and unique_device_id are not checked and may be null; model_number comes from the
	 * device, not from the caller.
	 */
	public JoinReqInfo(String deviceId, String imsi, String lang, PushInfo[] pushInfo, int[] sids, String unique_device_id) {
		this(deviceId, imsi);

		if (deviceId == null || imsi == null || lang == null || pushInfo == null) {
			throw new IllegalArgumentException(" values passed cannot be null.. deviceId= "
					+ deviceId + " imsi= " + imsi + " lang=" + lang + " pushInfo="
					+ Arrays.toString(pushInfo));
		}

		this.language = lang;
		this.push_info = pushInfo;
		this.model_number = Build.MODEL;
		this.sids = sids;
		this.unique_device_id = unique_device_id;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setPkg(PackageInfo pkg) {
		this.pkg = pkg;
	}

	public void setPush_muid(int push_muid) {
		this.push_muid = push_muid;
	}

	public void setSaDuid(String saDuid) {
		this.sa_duid = saDuid;
	}
}

/*
 * Models a push-message request: the nested PushMessage carries the notification content, and the
 * outer request pairs it with an array of ReceiverInfo, a target service id and a language.
 * Callers build a PushMessage and fill the request through setters. The device model is captured
 * once, when the request object is created, and setLanguage normalizes locale separators.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;
import android.text.TextUtils;

public class PushMessageRequest {

	/* push message */
	public static class PushMessage {
		/**
		 * The constructor sets every PushMessage field, and each one except push_type can be
		 * changed later by a setter. push_type has no setter or getter, so it stays as
		 * constructed.
		 */
		private String desc;
		private String ext;
		private String img;
		private int ope;
		private String pkg;
		private String push_type;
		private String ti;
		private String url;

		public PushMessage(String pushType, String title, String desc,
				String pkg, String url, int openType, String imgUrl,
				String externalFields) {
			this.push_type = pushType;
			this.ti = title;
			this.desc = desc;
			this.pkg = pkg;
			this.url = url;
			this.ope = openType;
			this.img = imgUrl;
			this.ext = externalFields;
		}

		public String getDescription() {
			return desc;
		}

		public String getExternalFields() {
			return ext;
		}

		public String getImageUrl() {
			return img;
		}

		public int getOpenType() {
			return ope;
		}

		public String getPackage() {
			return pkg;
		}

		public String getTitle() {
			return ti;
		}

		public String getUrl() {
			return url;
		}

		public void setDescription(String description) {
			this.desc = description;
		}

		public void setExternalFields(String externalField) {
			this.ext = externalField;
		}

		public void setImageUrl(String imgUrl) {
			this.img = imgUrl;
		}

		/**
		 * Writes the same field as setImageUrl, so whichever of the two runs last wins.
		 */
		public void setImg(String image) {
			this.img = image;
		}

		public void setOpenType(int openType) {
			this.ope = openType;
		}

		public void setPackage(String pkg) {
			this.pkg = pkg;
		}

		public void setTitle(String title) {
			this.ti = title;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/* body */
	private PushMessage push_message;

	/**
	 * Held by reference, so later changes to the caller's array show up here.
	 */
	private ReceiverInfo[] receiver_info;

	private int target_sid;
	/**
	 * Read from Build.MODEL when the instance is created, not when the request is sent; no setter
	 * or getter touches it.
	 */
	private String mn = Build.MODEL; // current running device model

	private String language;

	/**
	 * setLanguage applies the same underscore-to-hyphen replacement to a language set after
	 * construction.
	 */
	public PushMessageRequest() {
		if (!TextUtils.isEmpty(language)) {
			language = language.replace("_", "-");
		}
	}

	public PushMessage getPushMessage() {
		return push_message;
	}

	public ReceiverInfo[] getReciverInformation() {
		return receiver_info;
	}

	public int getTargetSid() {
		return target_sid;
	}

	/**
	 * Replaces every underscore with a hyphen, so "en_US" becomes "en-US"; null or empty input is
	 * stored unchanged.
	 */
	public void setLanguage(String language) {
		this.language = !TextUtils.isEmpty(language) ? language.replace("_", "-") : language;
	}

	public void setPushMessage(PushMessage pushMessage) {
		this.push_message = pushMessage;
	}

	public void setReciverInformation(ReceiverInfo[] reciverInformation) {
		this.receiver_info = reciverInformation;
	}

	public void setTargetSid(int targetSid) {
		this.target_sid = targetSid;
	}
}

package com.samsung.android.sdk.ssf.message.io;

/**
 * A chat user: the chat id the message server knows and the MSISDN it stands for. Lists of users
 * travel as JSON (Gson) inside request bundles, so the field names are the JSON keys.
 */
public class User {

	private long chatId;

	private String msisdn;

	public User(long chatId, String msisdn) {
		this.chatId = chatId;
		this.msisdn = msisdn;
	}

	public long getChatId() {
		return chatId;
	}

	public String getMsisdn() {
		return msisdn;
	}
}

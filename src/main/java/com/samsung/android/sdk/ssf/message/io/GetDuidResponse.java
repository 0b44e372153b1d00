/*
 * Holds a lookup result as a list of ChatUser pairs, each tying an msisdn string to a long chatid.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;
import java.util.List;

public class GetDuidResponse {

	private List<ChatUser> chatidList;

	public GetDuidResponse(ArrayList<ChatUser> chatUsers) {
		// Keeps the given list itself rather than a copy; a null argument makes getChatidList
		// return null.
		chatidList = chatUsers;
	}

	public List<ChatUser> getChatidList() {
		return chatidList;
	}

	public static class ChatUser {

		private String msisdn;
		private long chatid;

		public ChatUser(String msisdn, long chatid) {
			this.msisdn = msisdn;
			this.chatid = chatid;
		}

		public long getChatid() {
			return chatid;
		}

		public String getMsisdn() {
			return msisdn;
		}
	}
}

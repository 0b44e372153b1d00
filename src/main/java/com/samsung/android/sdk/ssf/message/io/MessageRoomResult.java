/*
 * Extends MessageResult's code and message with a list of invalid users and a list of duplicated
 * user groups. Each group is wrapped in a DuplicatedMessageUsers. Both lists are stored as given,
 * may be null, and are returned directly by the getters.
 */
package com.samsung.android.sdk.ssf.message.io;

import java.util.ArrayList;

public class MessageRoomResult extends MessageResult {

	private ArrayList<User> invalidUserList;

	private ArrayList<DuplicatedMessageUsers> duplicatedUsersList;
	
	public MessageRoomResult(int resultCode, String resultMessage,
							 ArrayList<User> invalidUserList,
			ArrayList<DuplicatedMessageUsers> duplicatedUsersList) {
		super(resultCode, resultMessage);
		
		this.invalidUserList = invalidUserList;
		this.duplicatedUsersList = duplicatedUsersList;
	}

	public ArrayList<DuplicatedMessageUsers> getDuplicatedUsersList() {
		return duplicatedUsersList;
	}

	public ArrayList<User> getInvalidUserList() {
		return invalidUserList;
	}

	public static class DuplicatedMessageUsers {

		private ArrayList<User> userList;

		public DuplicatedMessageUsers(ArrayList<User> userList) {
			this.userList = userList;
		}

		public ArrayList<User> getUserList() {
			return userList;
		}
	}
}

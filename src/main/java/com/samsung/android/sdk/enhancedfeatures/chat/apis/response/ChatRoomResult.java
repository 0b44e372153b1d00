/*
 * Outcome of a room operation: code and message go to the parent ChatResult constructor, and two
 * lists carry users reported invalid and groups of users reported as duplicates.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis.response;

import com.samsung.android.sdk.enhancedfeatures.chat.apis.model.ChatUser;

import java.util.ArrayList;

public class ChatRoomResult extends ChatResult {

    private ArrayList<ChatUser> invalidUserList;
    private ArrayList<DuplicatedMessageUsers> duplicatedUsersList;

    public ChatRoomResult(int code, String message, ArrayList<ChatUser> invalidUserList,
            ArrayList<DuplicatedMessageUsers> duplicatedUsersList) {
        super(code, message);
        this.invalidUserList = invalidUserList;
        this.duplicatedUsersList = duplicatedUsersList;
    }

    public ArrayList<DuplicatedMessageUsers> getDuplicatedUsersList() {
        return duplicatedUsersList;
    }

    public ArrayList<ChatUser> getInvalidUserList() {
        return invalidUserList;
    }

    /**
     * Wraps one group of ChatUser entries; a result can hold several such groups, each as its own
     * list.
     */
    public static class DuplicatedMessageUsers {

        private ArrayList<ChatUser> userList;

        public DuplicatedMessageUsers(ArrayList<ChatUser> userList) {
            this.userList = userList;
        }

        public ArrayList<ChatUser> getUserList() {
            return userList;
        }
    }

}

/*
 * Holds one chat history row: a sender flag, message text, a numeric log time and a text history
 * time, which DatabaseHelper.insertMessage writes to the history table.
 */
package com.samsung.android.provider.rttcallprovider;

public class ChatMessage2 {
    int isMe;
    String message;
    long logTime;
    String historyTime;

    public ChatMessage2() {
    }

    public ChatMessage2(int isMe, String message, long logTime, String historyTime) {
        this.isMe = isMe;
        this.message = message;
        this.logTime = logTime;
        this.historyTime = historyTime;
    }

    public boolean isMe() {
        // Only a stored value of exactly 1 counts as true; 0 or any other number reads as false.
        return isMe == 1;
    }

    public String getMessage() {
        return message;
    }

    public long getLogTime() {
        return logTime;
    }

    public String getHistoryTime() {
        return historyTime;
    }
}

package com.android.incallui.rtt;

/**
 * One chat bubble of an RTT call: who wrote it, its text, when it started, and whether it is still
 * open for real-time characters.
 */
public class ChatMessage {
    private long id;
    private boolean isMe;
    private String message;
    private String date;
    private boolean realTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean getIsme() {
        return isMe;
    }

    public void setMe(boolean isMe) {
        this.isMe = isMe;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getRealTime() {
        return realTime;
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }
}

package com.samsung.android.sdk.enhancedfeatures.chat.apis.response;

/**
 * Result of a chat channel operation: the message server's result code and message.
 */
public class ChatResult {

    private int resultCode;
    private String resultMsg;

    public ChatResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}

/*
 * Acknowledgement record for one message: the constructor fixes message id, receiver chatid (held
 * as a string here) and sent time, and receiverMsisdn is filled in afterwards through its setter.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis.request;

public class ChatAck {

    private long msgId;
    private String receiverChatid;
    private long sentTime;
    private String receiverMsisdn;

    public ChatAck(long msgId, String receiverChatid, long sentTime) {
        this.msgId = msgId;
        this.receiverChatid = receiverChatid;
        this.sentTime = sentTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getReceiverChatid() {
        return receiverChatid;
    }

    public String getReceiverMsisdn() {
        return receiverMsisdn;
    }

    public long getSentTime() {
        return sentTime;
    }

    /**
     * Only way receiverMsisdn gets a value; until this is called the getter returns null.
     */
    public void setReceiverMsisdn(String receiverMsisdn) {
        this.receiverMsisdn = receiverMsisdn;
    }
}

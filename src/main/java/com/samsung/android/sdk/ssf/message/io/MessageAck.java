package com.samsung.android.sdk.ssf.message.io;

/**
 * A delivery, read, unseal or recall acknowledgement of one message by one receiver. The receiver
 * chat id is kept as decimal text.
 */
public class MessageAck {

	public long msgId;

	public String receiverChatid;

	public long sentTime;

	public MessageAck(long msgId, String receiverChatid, long sentTime) {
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

	public long getSentTime() {
		return sentTime;
	}
}

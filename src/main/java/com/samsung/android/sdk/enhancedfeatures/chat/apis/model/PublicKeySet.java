package com.samsung.android.sdk.enhancedfeatures.chat.apis.model;

/** A user's public and signing keys, as the chat API hands them over. */
public class PublicKeySet {

    private long chatId;
    private String publickey;
    private String signkey;

    public PublicKeySet(long chatId, String publickey, String signkey) {
        this.chatId = chatId;
        this.publickey = publickey;
        this.signkey = signkey;
    }

    public long getChatId() {
        return chatId;
    }

    public String getPublickey() {
        return publickey;
    }

    public String getSignkey() {
        return signkey;
    }
}

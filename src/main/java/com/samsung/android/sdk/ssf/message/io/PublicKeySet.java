package com.samsung.android.sdk.ssf.message.io;

/**
 * A user's public and signing keys on the message server; also the body of a key upload.
 */
public class PublicKeySet {

    private long chatid;
    private String publickey;
    private String signkey;

    public PublicKeySet(long chatid, String publickey, String signkey) {
        this.chatid = chatid;
        this.publickey = publickey;
        this.signkey = signkey;
    }

    public long getChatId() {
        return chatid;
    }

    public String getPublickey() {
        return publickey;
    }

    public String getSignkey() {
        return signkey;
    }
}

package com.samsung.android.sdk.ssf.message.io;

/**
 * The Class KeySet for Public Key Set
 *
 */
public class KeySet {

	/** The chatid. */
	private long chatid;

	/** The key. */
	private String key;

	/** The expiredkey. */
	private String expiredkey;

	/** The gpbauthkey. */
	private String gpbauthkey;

	/**
	 * Instantiates a new key set.
	 *
	 * @param chatid the chatid
	 * @param key the key
	 * @param expiredkey the expiredkey
	 * @param gpbauthkey the gpbauthkey
	 */
	public KeySet(long chatid, String key, String expiredkey, String gpbauthkey) {
		// All four values are stored as given, with no checks; any of the strings may be null, and
		// each getter returns exactly what was passed here.
		this.chatid = chatid;
		this.key = key;
		this.expiredkey = expiredkey;
		this.gpbauthkey = gpbauthkey;
	}

	/**
	 * Gets the chatid.
	 *
	 * @return the chatid
	 */
	public long getChatid() {
		return chatid;
	}

	/**
	 * Gets the expired key.
	 *
	 * @return the expired key
	 */
	public String getExpiredkey() {
		return expiredkey;
	}

	/**
	 * Gets the gpb authentication key.
	 *
	 * @return the gpb authentication key
	 */
	public String getGpbauthkey() {
		return gpbauthkey;
	}

	/**
	 * Gets the public key.
	 *
	 * @return the public key
	 */
	public String getKey() {
		return key;
	}
}

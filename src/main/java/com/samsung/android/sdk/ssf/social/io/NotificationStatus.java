package com.samsung.android.sdk.ssf.social.io;

/** The body that marks a notification as seen or not seen. */
public class NotificationStatus {
	protected boolean seen;

	public NotificationStatus(boolean seen) {
		this.seen = seen;
	}

}

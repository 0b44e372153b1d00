package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

/**
 * This class contains the notification response payload.
 *
 */
public class NotificationResponse extends SsfResult {
	/**
	 * total is set apart from notification_list and is not computed from its size, so the two can
	 * differ.
	 */
	protected int total;
	protected List<NotificationDetails> notification_list;

    /**
     * @return The list of notifications.
     */
	public List<NotificationDetails> getNotificationList() {
		// Returns the stored list reference, possibly null.
		return notification_list;
	}

    /**
     * @return The total number of notifications.
     */
	public int getTotal() {
		return total;
	}

	public void setNotificationList(final List<NotificationDetails> notificationList) {
		this.notification_list = notificationList;
	}

	public void setTotal(final int total) {
		this.total = total;
	}

}

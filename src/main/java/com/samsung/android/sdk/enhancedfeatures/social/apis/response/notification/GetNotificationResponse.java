/*
 * Wraps a list of notifications together with a total count. The two are set independently, and
 * nothing here ties total to the list's size.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.notification;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.NotificationInfo;

import java.util.List;

public class GetNotificationResponse extends BaseResponse {

    /* Array of Notification */
    protected List<NotificationInfo> notification_list;
    /*
     * Total number of Notification
     */
    protected int total;

    public GetNotificationResponse() {
        super();
    }

    /**
     * Returns the stored list reference itself, or null if none was set.
     */
    public List<NotificationInfo> getNotificationList() {
        return notification_list;
    }

    public int getTotal() {
        return total;
    }

    public void setNotificationList(List<NotificationInfo> notification_list) {
        this.notification_list = notification_list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}

/*
 * Popup view whose only constructor hands its hosting service to the container superclass.
 */
package com.android.incallui.service;

public class HeadUpNotificationView extends SecCallPopupContainer {
    public HeadUpNotificationView(HeadUpNotificationService notificationService) {
        super(notificationService);
    }
}

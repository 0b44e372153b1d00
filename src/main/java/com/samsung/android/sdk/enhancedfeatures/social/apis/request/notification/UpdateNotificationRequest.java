/*
 * Wraps a notification id and a seen flag for updating a notification. The nested Builder's build
 * passes the Builder to the private constructor, which calls the BaseRequest constructor and
 * copies both values.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request.notification;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

public class UpdateNotificationRequest extends BaseRequest {

    private String notification_id;

    private boolean seen;

    private UpdateNotificationRequest(UpdateNotificationRequest.Builder builder) {
        super(builder);
        this.notification_id = builder.notification_id;
        this.seen = builder.seen;
    }

    public String getNotificationId() {
        return notification_id;
    }

    public boolean getSeen() {
        return seen;
    }

    /**
     * If setSeen is never called, seen is false, the same as setting it to false explicitly. An
     * unset notification id is null, and build does not reject it.
     */
    public static class Builder extends BaseRequest.Builder<UpdateNotificationRequest.Builder> {


        private String notification_id;

        private boolean seen;

        @Override
        public UpdateNotificationRequest build() {
            return new UpdateNotificationRequest(this);
        }

        public UpdateNotificationRequest.Builder setNotificationId(String notification_id) {
            this.notification_id = notification_id;
            return this;
        }

        public UpdateNotificationRequest.Builder setSeen(boolean seen) {
            this.seen = seen;
            return this;
        }
    }

}

/*
 * Holds the inputs for creating a comment as a value object assembled through a nested Builder.
 * Callers chain the Builder's setters and then call build, which passes the Builder to the private
 * constructor. That constructor hands it to the BaseRequest constructor first and then copies each
 * of the seven fields across. The request itself offers only getters, so no method in this class
 * changes its values after build.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request.comment;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.MetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.MetaDataRequest;

public class CreateCommentRequest extends BaseRequest {

    private String article_id;

    private String comment;

    private int permission_set_id;

    private String parent_id;

    private boolean push_notification;

    private MetaDataRequest meta_data;

    private MetaCounterRequest meta_counter;

    /**
     * Private, so build is the only path in this class that creates an instance. The fields are
     * assigned by reference, so meta_data and meta_counter point at the same MetaDataRequest and
     * MetaCounterRequest objects the Builder held, not at copies.
     */
    private CreateCommentRequest(CreateCommentRequest.Builder builder) {
        super(builder);
        this.article_id = builder.article_id;
        this.comment = builder.comment;
        this.permission_set_id = builder.permission_set_id;
        this.parent_id = builder.parent_id;
        this.push_notification = builder.push_notification;
        this.meta_data = builder.meta_data;
        this.meta_counter = builder.meta_counter;
    }

    public String getArticleId() {
        return article_id;
    }

    public String getComment() {
        return comment;
    }

    public MetaCounterRequest getMetaCounter() {
        return meta_counter;
    }

    public MetaDataRequest getMetaData() {
        return meta_data;
    }

    public String getParentId() {
        return parent_id;
    }

    public int getPermissionSetId() {
        return permission_set_id;
    }

    public boolean getPushNotification() {
        return push_notification;
    }

    /**
     * Passes its own type as the type argument to BaseRequest.Builder. Nothing is validated: a
     * setter never called leaves null for the strings and metadata objects, 0 for
     * permission_set_id and false for push_notification, and build still succeeds. Each build call
     * makes a new request from the Builder's current values, so one Builder can produce several
     * requests, and later setter calls leave requests already built unchanged.
     */
    public static class Builder extends BaseRequest.Builder<CreateCommentRequest.Builder> {


        private String article_id;

        private String comment;

        private int permission_set_id;

        private String parent_id;

        private boolean push_notification;

        private MetaDataRequest meta_data;

        private MetaCounterRequest meta_counter;

        @Override
        public CreateCommentRequest build() {
            return new CreateCommentRequest(this);
        }

        public CreateCommentRequest.Builder setArticleId(String article_id) {
            this.article_id = article_id;
            return this;
        }

        public CreateCommentRequest.Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        public CreateCommentRequest.Builder setMetaCounter(MetaCounterRequest meta_counter) {
            this.meta_counter = meta_counter;
            return this;
        }

        public CreateCommentRequest.Builder setMetaData(MetaDataRequest meta_data) {
            this.meta_data = meta_data;
            return this;
        }

        public CreateCommentRequest.Builder setParentId(String parent_id) {
            this.parent_id = parent_id;
            return this;
        }

        public CreateCommentRequest.Builder setPermissionSetId(int permission_set_id) {
            this.permission_set_id = permission_set_id;
            return this;
        }

        public CreateCommentRequest.Builder setPushNotification(boolean push_notification) {
            this.push_notification = push_notification;
            return this;
        }
    }

}

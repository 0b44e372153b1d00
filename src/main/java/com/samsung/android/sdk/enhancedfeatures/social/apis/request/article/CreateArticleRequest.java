package com.samsung.android.sdk.enhancedfeatures.social.apis.request.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.MetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.MetaDataRequest;

/**
 *  Request for creating an article, with optional "MetaDataRequest" and
 *  "MetaCounterRequest" attached
 */

public class CreateArticleRequest extends BaseRequest {
	private String app_id;
	private int sid;
	private String name;
	/**
	 * Defaults to 0 when never set, and a request cannot tell that apart from an explicit 0. The
	 * same holds for sid.
	 */
	private int permission_set_id;
	private String description;
	/**
	 * Boolean rather than boolean, so null stays distinct from an explicit false when the switch
	 * is never set.
	 */
	private Boolean push_notification;
	private String group_id;
	private MetaDataRequest meta_data;
	private MetaCounterRequest meta_counter;

	/**
	 * Private, so instances come only from Builder.build. req_id and user_Data reach the request
	 * through super(builder).
	 */
	private CreateArticleRequest(CreateArticleRequest.Builder builder) {
		super(builder);
		
		app_id = builder.app_id;
		sid = builder.sid;
		name = builder.name;
		permission_set_id = builder.permission_set_id;
		description = builder.description;
		push_notification = builder.push_notification;
		group_id = builder.group_id;
		// meta_data and meta_counter keep the same objects passed to the builder. Both types have
		// public setters, so later changes to them show up in the built request.
		meta_data = builder.meta_data;
		meta_counter = builder.meta_counter;
	}

	/**
	 * @return App ID
	 */
	public String getAppId() {
		return app_id;
	}

	/**
	 * @return Service ID
	 */
	public int getServiceId() {
		return sid;
	}

	/**
	 * @return Article name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The permission set id
	 */
	public int getPermissionSetId() {
		return permission_set_id;
	}

	/**
	 * @return Article description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return Push notification switch
	 */
	public Boolean getPushNotification() {
		return push_notification;
	}

	/**
	 * @return Group ID for that article
	 */
	public String getGroupId() {
		return group_id;
	}

	/**
	 * @return Meta data attached to that article
	 */
	public MetaDataRequest getMetaData() {
		return meta_data;
	}

	/**
	 * @return The meta counter data attached to that article
	 */
	public MetaCounterRequest getMetaCounter() {
		return meta_counter;
	}

	/**
	 * Declares its own private copies of the article fields. The base builder keeps req_id and
	 * user_Data.
	 */
	public static class Builder extends BaseRequest.Builder<CreateArticleRequest.Builder> {
		private String app_id;
		private int sid;
		private String name;
		private int permission_set_id;
		private String description;
		private Boolean push_notification;
		private String group_id;
		private MetaDataRequest meta_data;
		private MetaCounterRequest meta_counter;

		/**
		 * Creates a CreateArticleRequest instance
		 * 
		 * @return CreateArticleRequest
		 */
		@Override
		public CreateArticleRequest build() {
			// Returns the subclass type. A builder may be reused after build, and each call makes
			// a new request from the current values.
			return new CreateArticleRequest(this);
		}

		/**
		 * set App ID
		 * 
		 * @param app_id
		 */
		public CreateArticleRequest.Builder setAppId(String app_id) {
			this.app_id = app_id;
			return this;
		}

		/**
		 * Article description
		 * 
		 * @param description
		 */
		public CreateArticleRequest.Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		/**
		 * set Group ID for that article
		 * 
		 * @param group_id
		 */
		public CreateArticleRequest.Builder setGroupId(String group_id) {
			this.group_id = group_id;
			return this;
		}

		/**
		 * set The meta counter data attached to that article
		 * 
		 * @param meta_counter
		 */
		public CreateArticleRequest.Builder setMetaCounter(MetaCounterRequest meta_counter) {
			this.meta_counter = meta_counter;
			return this;
		}

		/**
		 * set Meta data attached to that article
		 * 
		 * @param meta_data
		 */
		public CreateArticleRequest.Builder setMetaData(MetaDataRequest meta_data) {
			this.meta_data = meta_data;
			return this;
		}

		/**
		 * set Article name
		 * 
		 * @param name
		 */
		public CreateArticleRequest.Builder setName(String name) {
			this.name = name;
			return this;
		}

		/**
		 * set The permission set id
		 * 
		 * @param permission_set_id
		 */
		public CreateArticleRequest.Builder setPermissionSetId(int permission_set_id) {
			this.permission_set_id = permission_set_id;
			return this;
		}

		/**
		 * set Push notification switch
		 * 
		 * @param push_notification
		 */
		public CreateArticleRequest.Builder setPushNotification(Boolean push_notification) {
			this.push_notification = push_notification;
			return this;
		}

		/**
		 * set Service ID
		 * 
		 * @param sid
		 */
		public CreateArticleRequest.Builder setServiceId(int sid) {
			this.sid = sid;
			return this;
		}
	}
}

package com.samsung.android.sdk.enhancedfeatures.social.apis.request.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

/**
 *  Request for updating an article
 */

public class UpdateArticleRequest extends BaseRequest {
	private String article_id;
	/**
	 * An int that defaults to 0 when never set. This request cannot tell an unset value from an
	 * explicit 0, while description and group_id stay null when unset.
	 */
	private int permission_set_id;
	private String description;
	private String group_id;

	/**
	 * Private, so instances come only from Builder.build. Each field is copied once, and later
	 * builder changes do not reach the request.
	 */
	private UpdateArticleRequest(UpdateArticleRequest.Builder builder) {
		super(builder);
		article_id = builder.article_id;
		permission_set_id = builder.permission_set_id;
		description = builder.description;
		group_id = builder.group_id;

	}

	/**
	 * @return Article ID
	 */
	public String getArticleId() {
		return article_id;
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
	 * @return Group ID
	 */
	public String getGroupId() {
		return group_id;
	}

	/**
	 * Passes its own type to BaseRequest.Builder, so setReqId and setUserData return this builder
	 * in a chain.
	 */
	public static class Builder extends BaseRequest.Builder<UpdateArticleRequest.Builder> {
		private String article_id;
		private int permission_set_id;
		private String description;
		private String group_id;

		/**
		 * Creates a UpdateArticleRequest instance
		 * 
		 * @return UpdateArticleRequest
		 */
		@Override
		public UpdateArticleRequest build() {
			return new UpdateArticleRequest(this);
		}

		/**
		 * set Article ID
		 * 
		 * @param article_id
		 */
		public UpdateArticleRequest.Builder setArticleId(String article_id) {
			this.article_id = article_id;
			return this;
		}

		/**
		 * set Article description
		 * 
		 * @param description
		 */
		public UpdateArticleRequest.Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		/**
		 * set group id
		 * 
		 * @param group_id
		 */
		public UpdateArticleRequest.Builder setGroupId(String group_id) {
			this.group_id = group_id;
			return this;
		}

		/**
		 * set The permission set id
		 * 
		 * @param permission_set_id
		 */
		public UpdateArticleRequest.Builder setPermissionSetId(int permission_set_id) {
			this.permission_set_id = permission_set_id;
			return this;
		}

	}
}

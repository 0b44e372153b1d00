package com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetadata;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

/**
 *  Request for updating meta data on an article
 */

public class UpdateArticleMetaDataRequest extends BaseRequest {

	/**
	 * Any of the three strings stays null when its setter is never called. Nothing here checks for
	 * null or empty values.
	 */
	private String article_id;
	private String meta_key;
	private String value;

	/**
	 * Private, so instances come only from Builder.build. The values are fixed after the copy.
	 */
	private UpdateArticleMetaDataRequest(UpdateArticleMetaDataRequest.Builder builder) {
		super(builder);

		article_id = builder.article_id;
		meta_key = builder.meta_key;
		value = builder.value;
	}

	/**
	 * Article ID
	 */
	public String getArticleId() {
		return article_id;
	}

	
	/**
	 * meta key
	 */
	public String getMetaKey() {
		return meta_key;
	}

	
	/**
	 * value for meta data
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Passes its own type to BaseRequest.Builder, so base setters chain with the setters here.
	 */
	public static class Builder extends BaseRequest.Builder<UpdateArticleMetaDataRequest.Builder> {

		private String article_id;
		private String meta_key;
		private String value;

		/**
		 * Creates a UpdateArticleMetaDataRequest instance
		 * 
		 * @return UpdateArticleMetaDataRequest
		 */
		@Override
		public UpdateArticleMetaDataRequest build() {
			return new UpdateArticleMetaDataRequest(this);
		}

		/**
		 * sets article ID
		 * 
		 * @param article_id
		 */
		public UpdateArticleMetaDataRequest.Builder setArticleId(String article_id) {
			this.article_id = article_id;
			return this;
		}

		/**
		 * sets Meta Key
		 * 
		 * @param meta_key
		 */
		public UpdateArticleMetaDataRequest.Builder setMetaKey(String meta_key) {
			this.meta_key = meta_key;
			return this;
		}

		/**
		 * sets Value
		 * 
		 * @param value
		 */
		public UpdateArticleMetaDataRequest.Builder setValue(String value) {
			this.value = value;
			return this;
		}
	}
}

package com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

/**
 *  Request for creating a meta counter on an article
 */

public class CreateArticleMetaCounterRequest extends BaseRequest {
	/**
	 * Holds the same meta key, value and only_once fields as MetaCounterRequest, plus the article
	 * id. The values are fixed once built.
	 */
	private String article_id;
	private String meta_key;
	/**
	 * Defaults to 0, and only_once defaults to false, when they are never set on the builder.
	 */
	private int value;
	private boolean only_once;

	/**
	 * Private, so instances come only from Builder.build. req_id and user_Data come through
	 * super(builder).
	 */
	private CreateArticleMetaCounterRequest(CreateArticleMetaCounterRequest.Builder builder) {
		super(builder);

		article_id = builder.article_id;
		meta_key = builder.meta_key;
		value = builder.value;
		only_once = builder.only_once;
	}

	/**
	 * Article ID
	 */
	public String getArticleId() {
		return article_id;
	}

	/**
	 * meta key id
	 */
	public String getMetaKey() {
		return meta_key;
	}

	/**
	 * counter value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * only once flag
	 */
	public boolean getOnlyOnce() {
		return only_once;
	}

	/**
	 * Passes its own type to BaseRequest.Builder, so chained base setters still return this
	 * builder.
	 */
	public static class Builder extends BaseRequest.Builder<CreateArticleMetaCounterRequest.Builder> {

		private String article_id;
		private String meta_key;
		private int value;
		private boolean only_once;

		/**
		 * Creates a CreateArticleMetaCounterRequest instance
		 * 
		 * @return CreateArticleMetaCounterRequest
		 */
		@Override
		public CreateArticleMetaCounterRequest build() {
			return new CreateArticleMetaCounterRequest(this);
		}

		/**
		 * set article Id
		 * @param article_id
		 */
		public CreateArticleMetaCounterRequest.Builder setArticleId(String article_id) {
			this.article_id = article_id;
			return this;
		}

		/**
		 * set meta key id
		 * @param meta_key
		 */
		public CreateArticleMetaCounterRequest.Builder setMetaKey(String meta_key) {
			this.meta_key = meta_key;
			return this;
		}

		/**
		 * set only once flag
		 * @param only_once
		 */
		public CreateArticleMetaCounterRequest.Builder setOnlyOnce(boolean only_once) {
			this.only_once = only_once;
			return this;
		}

		/**
		 * set counter value
		 * @param value
		 */
		public CreateArticleMetaCounterRequest.Builder setValue(int value) {
			this.value = value;
			return this;
		}
	}
}

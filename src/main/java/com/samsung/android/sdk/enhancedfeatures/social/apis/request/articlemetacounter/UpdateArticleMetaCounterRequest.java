package com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

/**
 *  Request for updating a meta counter on an article
 */

public class UpdateArticleMetaCounterRequest extends BaseRequest {

	private String article_id;
	private String meta_key;
	/**
	 * Defaults to 0 when setInc is never called, and cancel_action defaults to false. A bare
	 * request therefore carries 0 and false.
	 */
	private int inc;
	private boolean cancel_action;

	/**
	 * Private, so instances come only from Builder.build. The values are copied once and have no
	 * setters afterwards.
	 */
	private UpdateArticleMetaCounterRequest(UpdateArticleMetaCounterRequest.Builder builder) {
		super(builder);

		article_id = builder.article_id;
		meta_key = builder.meta_key;
		inc = builder.inc;
		cancel_action = builder.cancel_action;
	}

	
	/**
	 * Article ID
	 */
	public String getArticleId() {
		return article_id;
	}

	/**
	 * cancel the action
	 */
	public boolean getCancelAction() {
		return cancel_action;
	}

	/**
	 * increment meta
	 */
	public int getInc() {
		return inc;
	}

	/**
	 * meta key 
	 */
	public String getMetaKey() {
		return meta_key;
	}

	/**
	 * Passes its own type to BaseRequest.Builder, so setReqId and setUserData keep returning this
	 * builder.
	 */
	public static class Builder extends BaseRequest.Builder<UpdateArticleMetaCounterRequest.Builder> {

		private String article_id;
		private String meta_key;
		private int inc;
		private boolean cancel_action;

		/**
		 * Creates a UpdateArticleMetaCounterRequest instance
		 * 
		 * @return UpdateArticleMetaCounterRequest
		 */
		@Override
		public UpdateArticleMetaCounterRequest build() {
			return new UpdateArticleMetaCounterRequest(this);
		}

		/**
		 * set article Id
		 * @param article_id
		 */
		public UpdateArticleMetaCounterRequest.Builder setArticleId(String article_id) {
			this.article_id = article_id;
			return this;
		}

		/**
		 * set cancel the action
		 * @param cancel_action
		 */
		public UpdateArticleMetaCounterRequest.Builder setCancelAction(boolean cancel_action) {
			this.cancel_action = cancel_action;
			return this;
		}

		/**
		 * set increment meta
		 * @param inc
		 */
		public UpdateArticleMetaCounterRequest.Builder setInc(int inc) {
			this.inc = inc;
			return this;
		}

		/**
		 * set meta key
		 * @param meta_key
		 */
		public UpdateArticleMetaCounterRequest.Builder setMetaKey(String meta_key) {
			this.meta_key = meta_key;
			return this;
		}
	}
}

package com.samsung.android.sdk.enhancedfeatures.social.apis.request.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

import java.util.List;

/**
 *  Request for creating several articles at once, each given as a "CreateArticleRequest"
 */

public class CreateMultipleRequest extends BaseRequest {
	private String app_id;
	private int sid;
	private String group_id;
	/**
	 * Stays null if setArticles is never called. It may also be an empty list, because nothing
	 * here checks the size.
	 */
	private List<CreateArticleRequest> articles;

	/**
	 * Private, so instances come only from Builder.build.
	 */
	private CreateMultipleRequest(CreateMultipleRequest.Builder builder) {
		super(builder);
		app_id = builder.app_id;
		sid = builder.sid;
		group_id = builder.group_id;
		// Keeps the caller's list by reference. Adding to or removing from that list after build
		// changes the request's articles.
		articles = builder.articles;
	}

	/**
	 * @return App-id
	 */
	public String getAppId() {
		return app_id;
	}

	/**
	 * @return Service id
	 */
	public int getServiceId() {
		return sid;
	}

	/**
	 * @return Group id
	 */
	public String getGroupId() {
		return group_id;
	}

	/**
	 * @return The data of the articles
	 */
	public List<CreateArticleRequest> getArticles() {
		return articles;
	}

	/**
	 * Passes its own type to BaseRequest.Builder, so setReqId and setUserData return this builder.
	 */
	public static class Builder extends BaseRequest.Builder<CreateMultipleRequest.Builder> {
		private String app_id;
		private int sid;
		private String group_id;
		private List<CreateArticleRequest> articles;

		/**
		 * Creates a CreateMultipleRequest instance
		 * 
		 * @return CreateMultipleRequest
		 */
		@Override
		public CreateMultipleRequest build() {
			return new CreateMultipleRequest(this);
		}

		/**
		 * set App-id
		 * 
		 * @param app_id
		 */
		public CreateMultipleRequest.Builder setAppId(String app_id) {
			this.app_id = app_id;
			return this;
		}

		/**
		 * set The data of the articles
		 * 
		 * @param articles
		 */
		public CreateMultipleRequest.Builder setArticles(List<CreateArticleRequest> articles) {
			this.articles = articles;
			return this;
		}

		/**
		 * set group id
		 * 
		 * @param group_id
		 */
		public CreateMultipleRequest.Builder setGroupId(String group_id) {
			this.group_id = group_id;
			return this;
		}

		/**
		 * set Service id
		 * 
		 * @param sid
		 */
		public CreateMultipleRequest.Builder setServiceId(int sid) {
			this.sid = sid;
			return this;
		}
	}
}

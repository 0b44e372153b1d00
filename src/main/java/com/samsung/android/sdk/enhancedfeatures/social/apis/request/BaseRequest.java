package com.samsung.android.sdk.enhancedfeatures.social.apis.request;

/**
 *  Base class for all the requests, has the common properties 
 *  between all requests
 */

public class BaseRequest {
	private int req_id;
	private Object user_Data;

	/**
	 * Protected so that only subclasses hand in their own builder. The request copies the base
	 * values once here and has no setters, so it never changes them after build.
	 */
	protected BaseRequest(Builder builder) {
		req_id = builder.req_id;
		user_Data = builder.user_Data;
	}

	/**
	 * @return App-supplied value to identify the request
	 */
	public int getReqId() {
		return req_id;
	}

	/**
	 * @return User Data
	 */
	public Object getUserData() {
		return user_Data;
	}

	/**
	 * T is the concrete builder type, so setReqId and setUserData return the subclass builder and
	 * chained calls can still reach its setters.
	 */
	public static class Builder<T extends Builder> {
		private int req_id;
		private Object user_Data;

		/**
		 * Creates a BaseRequest instance
		 * 
		 * @return BaseRequest
		 */
		public BaseRequest build() {
			return new BaseRequest(this);
		}

		/**
		 * set App-supplied value to identify the request
		 * 
		 * @param req_id
		 * @return Builder
		 */
		public T setReqId(int req_id) {
			this.req_id = req_id;
			return (T) this;
		}

		/**
		 * set User Data
		 * 
		 * @param user_Data
		 * @return Builder
		 */
		public T setUserData(Object user_Data) {
			this.user_Data = user_Data;
			return (T) this;
		}
	}
}

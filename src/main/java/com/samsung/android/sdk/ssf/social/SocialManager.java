package com.samsung.android.sdk.ssf.social;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoRequest;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoResponse;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaCounterRequest;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaCounterResponse;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaDataRequest;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaDataResponse;
import com.samsung.android.sdk.ssf.social.io.ArticlesInfoRequest;
import com.samsung.android.sdk.ssf.social.io.ArticlesInfoResponse;
import com.samsung.android.sdk.ssf.social.io.CommentInfoRequest;
import com.samsung.android.sdk.ssf.social.io.CommentInfoResponse;
import com.samsung.android.sdk.ssf.social.io.CommentMetaCounterRequest;
import com.samsung.android.sdk.ssf.social.io.CommentMetaCounterResponse;
import com.samsung.android.sdk.ssf.social.io.CommentMetaDataRequest;
import com.samsung.android.sdk.ssf.social.io.CommentMetaDataResponse;
import com.samsung.android.sdk.ssf.social.io.NotificationResponse;
import com.samsung.android.sdk.ssf.social.io.NotificationStatus;
import com.samsung.android.sdk.ssf.social.io.SearchSocialRequest;
import com.samsung.android.sdk.ssf.social.io.SearchSocialResponse;
import com.samsung.android.sdk.ssf.social.listener.SocialResponseListener;

/**
 * Static-only entry point for the social endpoints. Every public method follows the same steps:
 * check its arguments, build a URL under the client's API server, queue one Volley request, and
 * return true. Results reach the caller later through the SsfListener. Bad arguments throw
 * IllegalArgumentException before anything is queued.
 */
public class SocialManager {

	/**
	 * Relative paths joined to getApiServerUrl() with appendEncodedPath, which does not escape
	 * them. Any new path must already be in URL-safe form. A leading slash is not needed because
	 * the builder adds the separator.
	 */
	private static final String SOCIAL_COMMENT_PATH_V1 = "social/v1/comment";
	private static final String SOCIAL_ARTICLE_META_COUNTER_PATH_V1 = "social/v1/article_meta_counter";
	private static final String SOCIAL_ARTICLE_META_DATA_PATH_V1 = "social/v1/article_meta_data";
	private static final String SOCIAL_ARTICLE_PATH_V1 = "social/v1/article";
	private static final String SOCIAL_COMMENT_META_COUNTER_PATH_V1 = "social/v1/comment_meta_counter";
	private static final String SOCIAL_COMMENT_META_DATA_PATH_V1 = "social/v1/comment_meta_data";
	private static final String SOCIAL_NOTIFICATION_PATH_V1 = "social/v1/notification";
	private static final String SOCIAL_ARTICLES_PATH_V1 = "social/v1/articles";
	private static final String SOCIAL_SEARCH_PATH_V1 = "social/v1/search";

	/**
	 * Method to Perform article operation.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleInfoRequest
	 *            is a {@link ArticleInfoRequest} instance which poser to
	 *            Perform compare and validate
	 * @param operation_mode
	 *            is a parameter is used to specify the mode of operation i.e
	 *            article get, put, post, delete
	 * @param articleId
	 *            id of the article
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	private static boolean article(SsfClient ssfClient,
			ArticleInfoRequest articleInfoRequest, int operation_mode, String articleId,
			int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {


		// Runs first so that a null client fails here with IllegalArgumentException. Otherwise the
		// failure would come later as a NullPointerException from getApiServerUrl(), and no
		// request would be queued either way.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		// Only POST may omit the id, which is why the create wrappers pass null. TextUtils.isEmpty
		// treats null and "" alike, so both are rejected for GET, PUT and DELETE. Any other mode
		// value also falls into the id-required branch.
		if (operation_mode != Method.POST && TextUtils.isEmpty(articleId))
			throw new IllegalArgumentException("Article Id should not be empty");
		// Only modes that carry a body need the request object. GET and DELETE wrappers pass null
		// here without error.
		if ((operation_mode == Method.POST || operation_mode == Method.PUT)
				&& articleInfoRequest == null)
			throw new IllegalArgumentException(
					"ArticleInfoRequest should not be null");


		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_ARTICLE_PATH_V1);
		// appendQueryParameter escapes the value, so an id of "a b" is sent as article_id=a%20b.
		// This is skipped on POST because the id passed there is null.
		if (operation_mode != Method.POST)
			builder.appendQueryParameter("article_id", articleId);


		String url = builder.build().toString();
		// The request is bound to its method, target URL, response class, requestId and reqTag
		// here. The SocialResponseListener wrapper is what turns the Volley callback into an
		// SsfListener call.
		GsonRequest<ArticleInfoResponse> articleInfoReq = new GsonRequest<ArticleInfoResponse>(
				operation_mode, url, ArticleInfoResponse.class, requestId,
				new SocialResponseListener<ArticleInfoResponse>(ssfListener), reqTag);
		// The same four headers go on every request this class builds. The three credential values
		// are read from the client at call time, so a later token change only affects later calls.
		articleInfoReq.addHeader("Authorization", ssfClient.getAuthHeader());
		articleInfoReq.addHeader("Access-token", ssfClient.getAccessToken());
		articleInfoReq.addHeader("Duid", ssfClient.getDuid());
		articleInfoReq.addHeader("Content-Type", "application/json");
		// The body is set for POST and PUT only. This keeps the null request object passed by the
		// get and delete wrappers from ever being attached.
		if (operation_mode == Method.POST || operation_mode == Method.PUT)
			articleInfoReq.setBody(articleInfoRequest);
		// A null ConnectTimeout leaves whatever timeout and retry policy GsonRequest starts with.
		// When non-null, the timeout, the retry count and the backoff multiplier are all applied
		// together.
		if (connectTimeout != null)
			articleInfoReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(articleInfoReq);


		// This always returns true once the request is queued, and it never reports network or
		// server failure. Those arrive through ssfListener, and argument errors throw instead of
		// returning false.
		return true;
	}

	/**
	 * Method to Perform article meta counter operation.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleMetaCounterRequest
	 *            is a {@link ArticleMetaCounterRequest} instance which poser to
	 *            Perform compare and validate
	 * @param operation_mode
	 *            is a parameter is used to specify the mode of operation i.e
	 *            article get, put, post, delete
	 * @param articleId
	 *            id of the article
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param meberList
	 *            flag for member list in get operation
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	private static boolean articleMetaCounter(SsfClient ssfClient,
			ArticleMetaCounterRequest articleMetaCounterRequest, int operation_mode,
			String articleId, String metaKey, boolean meberList, int requestId,
			Object reqTag, SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// Same client and listener check as the other operations. It must stay ahead of any use of
		// ssfClient.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		// For every mode except POST, both articleId and metaKey must be non-empty. The message
		// includes both values so the empty one can be seen; a null shows as "null".
		if (operation_mode != Method.POST
				&& (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(metaKey))){
			throw new IllegalArgumentException("Article Id or Meta Key should not be empty Article id = "+ articleId + " Meta Key = "+ metaKey);
		}
		// POST and PUT need the counter request as a body. DELETE and GET wrappers pass null.
		if ((operation_mode == Method.POST || operation_mode == Method.PUT)
				&& articleMetaCounterRequest == null)
			throw new IllegalArgumentException("ArticleMetaCounterRequest should not be null");


		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_ARTICLE_META_COUNTER_PATH_V1);
		// article_id is appended before meta_key, giving for example
		// ...article_meta_counter?article_id=42&meta_key=like. Both are skipped on POST, where the
		// wrapper passes null for each.
		if (operation_mode != Method.POST)
			builder.appendQueryParameter("article_id", articleId).appendQueryParameter(
					"meta_key", metaKey);
		// member_list is sent only for GET with the flag set. String.valueOf(true) adds
		// member_list=true, and a false flag leaves the parameter out entirely rather than sending
		// "false". PUT and DELETE wrappers always pass false.
		if (operation_mode == Method.GET && meberList)
			builder.appendQueryParameter("member_list", String.valueOf(meberList));


		String url = builder.build().toString();
		GsonRequest<ArticleMetaCounterResponse> articleMetaCounterReq = new GsonRequest<ArticleMetaCounterResponse>(
				operation_mode, url, ArticleMetaCounterResponse.class, requestId,
				new SocialResponseListener<ArticleMetaCounterResponse>(ssfListener), reqTag);
		articleMetaCounterReq.addHeader("Authorization", ssfClient.getAuthHeader());
		articleMetaCounterReq.addHeader("Access-token", ssfClient.getAccessToken());
		articleMetaCounterReq.addHeader("Duid", ssfClient.getDuid());
		articleMetaCounterReq.addHeader("Content-Type", "application/json");
		// The body is attached only for POST and PUT, matching the null check above.
		if (operation_mode == Method.POST || operation_mode == Method.PUT)
			articleMetaCounterReq.setBody(articleMetaCounterRequest);
		// Without a ConnectTimeout the request keeps the default policy of GsonRequest.
		if (connectTimeout != null)
			articleMetaCounterReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(articleMetaCounterReq);


		// Always true on return; the outcome of the call is delivered to the listener.
		return true;
	}

	/**
	 * Method to Perform article meta data operation.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleMetaDataRequest
	 *            is a {@link ArticleMetaDataRequest} instance which poser to
	 *            Perform compare and validate
	 * @param operation_mode
	 *            is a parameter is used to specify the mode of operation i.e
	 *            article get, put, post, delete
	 * @param articleId
	 *            id of the article
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	private static boolean articleMetaData(SsfClient ssfClient,
			ArticleMetaDataRequest articleMetaDataRequest, int operation_mode,
			String articleId, String metaKey, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {

		// Validation order is client, then ids, then body, so a null client is reported before any
		// missing id.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		// Both articleId and metaKey are required for every mode except POST. null and "" are
		// treated the same.
		if (operation_mode != Method.POST
				&& (TextUtils.isEmpty(articleId) || TextUtils.isEmpty(metaKey)))
			throw new IllegalArgumentException("Article Id or Meta Key should not be empty Article id = "+ articleId + " Meta Key = "+ metaKey);
		// The meta data body is required only where it is sent: on POST and PUT.
		if ((operation_mode == Method.POST || operation_mode == Method.PUT)
				&& articleMetaDataRequest == null)
			throw new IllegalArgumentException("ArticleMetaDataRequest should not be null");


		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_ARTICLE_META_DATA_PATH_V1);
		// Query layout matches the counter endpoint: article_id then meta_key, both escaped.
		// Unlike the counter call, no member_list flag exists here.
		if (operation_mode != Method.POST)
			builder.appendQueryParameter("article_id", articleId).appendQueryParameter(
					"meta_key", metaKey);


		String url = builder.build().toString();
		GsonRequest<ArticleMetaDataResponse> articleMetaDataReq = new GsonRequest<ArticleMetaDataResponse>(
				operation_mode, url, ArticleMetaDataResponse.class, requestId,
				new SocialResponseListener<ArticleMetaDataResponse>(ssfListener), reqTag);
		articleMetaDataReq.addHeader("Authorization", ssfClient.getAuthHeader());
		articleMetaDataReq.addHeader("Access-token", ssfClient.getAccessToken());
		articleMetaDataReq.addHeader("Duid", ssfClient.getDuid());
		articleMetaDataReq.addHeader("Content-Type", "application/json");
		// GET and DELETE never attach a body, so the null passed by those wrappers is never
		// serialized.
		if (operation_mode == Method.POST || operation_mode == Method.PUT)
			articleMetaDataReq.setBody(articleMetaDataRequest);
		if (connectTimeout != null)
			articleMetaDataReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(articleMetaDataReq);


		// Always true once queued.
		return true;
	}

	/**
	 * Shared precondition for every public call. It throws IllegalArgumentException for a null
	 * client or a null listener, so no request is ever queued without a listener to receive its
	 * result.
	 */
	private static void checkSsfClientListnerValidity(SsfClient ssfClient,
			SsfListener ssfListener) {
		if (ssfClient == null || ssfClient.validateInstance())
			throw new IllegalArgumentException("SsfClient instance cannot be null");


		// A null listener is rejected here because SocialResponseListener would otherwise have no
		// target for the response.
		if (ssfListener == null)
			throw new IllegalArgumentException(" SsfListner has null value");

	}

	/**
	 * Method to Perform comment operation.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentInfoRequest
	 *            is a {@link CommentInfoRequest} instance which poser to
	 *            Perform compare and validate
	 * @param operation_mode
	 *            is a parameter is used to specify the mode of operation i.e
	 *            article get, put, post, delete
	 * @param commentInfoId
	 *            id of the comment info
	 * @param childrenList
	 *            flag for children list in get operation
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	private static boolean comment(SsfClient ssfClient,
			CommentInfoRequest commentInfoRequest, int operation_mode,
			String commentInfoId, boolean childrenList, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// Same client and listener check as above.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		// A comment id is required for every mode except POST; createComment passes null.
		if (operation_mode != Method.POST && TextUtils.isEmpty(commentInfoId))
			throw new IllegalArgumentException("Comment Id should not be empty");
		// CommentInfoRequest is needed only when it becomes the body, on POST and PUT.
		if ((operation_mode == Method.POST || operation_mode == Method.PUT)
				&& commentInfoRequest == null)
			throw new IllegalArgumentException("CommentInfoRequest should not be null");


		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_COMMENT_PATH_V1);
		// Sent as comment_id, for example ...social/v1/comment?comment_id=7.
		if (operation_mode != Method.POST)
			builder.appendQueryParameter("comment_id", commentInfoId);
		// Unlike the counter endpoints, this flag is not restricted to GET. Only getComment
		// forwards a caller value, and every other wrapper passes false, so children_list=true
		// appears only on reads. A false flag omits the parameter.
		if (childrenList)
			builder.appendQueryParameter("children_list", String.valueOf(childrenList));


		String url = builder.build().toString();
		GsonRequest<CommentInfoResponse> commentInfoReq = new GsonRequest<CommentInfoResponse>(
				operation_mode, url, CommentInfoResponse.class, requestId,
				new SocialResponseListener<CommentInfoResponse>(ssfListener), reqTag);
		commentInfoReq.addHeader("Authorization", ssfClient.getAuthHeader());
		commentInfoReq.addHeader("Access-token", ssfClient.getAccessToken());
		commentInfoReq.addHeader("Duid", ssfClient.getDuid());
		commentInfoReq.addHeader("Content-Type", "application/json");
		// The body is attached only for POST and PUT.
		if (operation_mode == Method.POST || operation_mode == Method.PUT)
			commentInfoReq.setBody(commentInfoRequest);
		// A null ConnectTimeout keeps the default retry policy.
		if (connectTimeout != null)
			commentInfoReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(commentInfoReq);


		// Always true on return; failures come through the listener.
		return true;
	}

	/**
	 * Method to Perform comment meta counter operation.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentMetaCounterRequest
	 *            is a {@link CommentMetaCounterRequest} instance which poser to
	 *            Perform compare and validate
	 * @param operation_mode
	 *            is a parameter is used to specify the mode of operation i.e
	 *            article get, put, post, delete
	 * @param commentId
	 *            id of the comment
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param memberList
	 *            flag for pulling member list in get operation
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	private static boolean commentMetaCounter(SsfClient ssfClient,
			CommentMetaCounterRequest commentMetaCounterRequest, int operation_mode,
			String commentId, String metaKey, boolean memberList, int requestId,
			Object reqTag, SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// Same client and listener check as above.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		// commentId and metaKey are both required except on POST. The message includes both values
		// to show which one is empty.
		if (operation_mode != Method.POST
				&& (TextUtils.isEmpty(commentId) || TextUtils.isEmpty(metaKey)))
			throw new IllegalArgumentException("CommentId Id or Meta Key should not be empty Comment id = "+ commentId + " Meta Key = "+ metaKey);
		// The counter request is the body for POST and PUT, so it must be present for those modes.
		if ((operation_mode == Method.POST || operation_mode == Method.PUT)
				&& commentMetaCounterRequest == null)
			throw new IllegalArgumentException(
					"CommentMetaCounterRequest should not be null");


		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_COMMENT_META_COUNTER_PATH_V1);
		// Appends comment_id then meta_key, both escaped, for example
		// ...comment_meta_counter?comment_id=7&meta_key=like.
		if (operation_mode != Method.POST)
			builder.appendQueryParameter("comment_id", commentId).appendQueryParameter(
					"meta_key", metaKey);
		// As with the article counter, member_list=true is added only on GET when the flag is set;
		// otherwise the parameter is absent.
		if (operation_mode == Method.GET && memberList)
			builder.appendQueryParameter("member_list", String.valueOf(memberList));


		String url = builder.build().toString();
		GsonRequest<CommentMetaCounterResponse> commentMetaCounterReq = new GsonRequest<CommentMetaCounterResponse>(
				operation_mode, url, CommentMetaCounterResponse.class, requestId,
				new SocialResponseListener<CommentMetaCounterResponse>(ssfListener),
				reqTag);
		commentMetaCounterReq.addHeader("Authorization", ssfClient.getAuthHeader());
		commentMetaCounterReq.addHeader("Access-token", ssfClient.getAccessToken());
		commentMetaCounterReq.addHeader("Duid", ssfClient.getDuid());
		commentMetaCounterReq.addHeader("Content-Type", "application/json");
		// The body is attached only for POST and PUT.
		if (operation_mode == Method.POST || operation_mode == Method.PUT)
			commentMetaCounterReq.setBody(commentMetaCounterRequest);
		// A null ConnectTimeout keeps the default retry policy.
		if (connectTimeout != null)
			commentMetaCounterReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(commentMetaCounterReq);


		// Always true once queued.
		return true;
	}

	/**
	 * Method to Perform comment meta data operation.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentMetaDataRequest
	 *            is a {@link CommentMetaDataRequest} instance which poser to Perform
	 *            compare and validate
	 * @param operation_mode
	 *            is a parameter is used to specify the mode of operation i.e
	 *            article get, put, post, delete
	 * @param commentId
	 *            id of the comment
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	private static boolean commentMetaData(SsfClient ssfClient,
			CommentMetaDataRequest commentMetaDataRequest, int operation_mode,
			String commentId, String metaKey, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {

		// Same client and listener check as above.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		// commentId and metaKey are required for GET, PUT and DELETE. null and "" are rejected
		// alike.
		if (operation_mode != Method.POST
				&& (TextUtils.isEmpty(commentId) || TextUtils.isEmpty(metaKey)))
			throw new IllegalArgumentException("Comment Id or Meta Key should not be empty Comment id = "+ commentId + " Meta Key = "+ metaKey);
		// The body object is required only for the two modes that send it.
		if ((operation_mode == Method.POST || operation_mode == Method.PUT)
				&& commentMetaDataRequest == null)
			throw new IllegalArgumentException(
					"CommentMetaDataRequest should not be null");


		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_COMMENT_META_DATA_PATH_V1);
		// Same query layout as the comment counter endpoint, without member_list.
		if (operation_mode != Method.POST)
			builder.appendQueryParameter("comment_id", commentId).appendQueryParameter(
					"meta_key", metaKey);


		String url = builder.build().toString();
		GsonRequest<CommentMetaDataResponse> commentMetaDataReq = new GsonRequest<CommentMetaDataResponse>(
				operation_mode, url, CommentMetaDataResponse.class, requestId,
				new SocialResponseListener<CommentMetaDataResponse>(ssfListener), reqTag);
		commentMetaDataReq.addHeader("Authorization", ssfClient.getAuthHeader());
		commentMetaDataReq.addHeader("Access-token", ssfClient.getAccessToken());
		commentMetaDataReq.addHeader("Duid", ssfClient.getDuid());
		commentMetaDataReq.addHeader("Content-Type", "application/json");
		// GET and DELETE go out with no body.
		if (operation_mode == Method.POST || operation_mode == Method.PUT)
			commentMetaDataReq.setBody(commentMetaDataRequest);
		// A null ConnectTimeout keeps the default retry policy.
		if (connectTimeout != null)
			commentMetaDataReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(commentMetaDataReq);


		// Always true once queued.
		return true;
	}

	/**
	 * Method to Create/POST the Article that is about to be cached or Indexed.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleInfoRequest
	 *            is a {@link ArticleInfoRequest} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean createArticle(SsfClient ssfClient,
			ArticleInfoRequest articleInfoRequest, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// A null articleId is accepted only because POST skips both the id check and the
		// article_id parameter. A null articleInfoRequest throws.
		return article(ssfClient, articleInfoRequest, Method.POST, null, requestId,
				reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Create/POST the Article meta counter.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleMetaCounterRequest
	 *            is a {@link ArticleMetaCounterRequest} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean createArticleMetaCounter(SsfClient ssfClient,
			ArticleMetaCounterRequest articleMetaCounterRequest, int requestId,
			Object reqTag, SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// Both ids are null and memberList is false for POST, so the URL carries no query string
		// at all.
		return articleMetaCounter(ssfClient, articleMetaCounterRequest,
				Method.POST, null, null, false, requestId, reqTag, ssfListener,
				connectTimeout);
	}

	/**
	 * Method to Create/POST the Article meta data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleMetaDataRequest
	 *            is a {@link ArticleMetaDataRequest} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean createArticleMetaData(SsfClient ssfClient,
			ArticleMetaDataRequest articleMetaDataRequest, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// POST with null ids yields a bare article_meta_data URL, with the request object as the
		// only payload.
		return articleMetaData(ssfClient, articleMetaDataRequest, Method.POST, null,
				null, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Create/POST the Comment.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentInfoRequest
	 *            is a {@link CommentInfoRequest} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean createComment(SsfClient ssfClient,
			CommentInfoRequest commentInfoRequest, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// childrenList is false, so a create never adds children_list.
		return comment(ssfClient, commentInfoRequest, Method.POST, null, false,
				requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Create/POST the Comment meta counter.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentMetaCounterRequest
	 *            is a {@link CommentMetaCounterRequest} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean createCommentMetaCounter(SsfClient ssfClient,
			CommentMetaCounterRequest commentMetaCounterRequest, int requestId,
			Object reqTag, SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// POST with null ids and no member_list; only the body identifies the target.
		return commentMetaCounter(ssfClient, commentMetaCounterRequest, Method.POST,
				null, null, false, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Create/POST the Comment meta data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentMetaDataRequest
	 *            is a {@link CommentMetaDataRequest} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean createCommentMetaData(SsfClient ssfClient,
			CommentMetaDataRequest commentMetaDataRequest, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// POST with null ids; commentMetaDataRequest must be non-null or the call throws.
		return commentMetaData(ssfClient, commentMetaDataRequest, Method.POST, null,
				null, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Delete the Article.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean deleteArticle(SsfClient ssfClient, String articleId,
			int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// The null body is accepted because DELETE never attaches one. articleId must be non-empty
		// or article() throws.
		return article(ssfClient, null, Method.DELETE, articleId, requestId, reqTag,
				ssfListener, connectTimeout);
	}

	/**
	 * Method to Delete the meta counter of Article.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean deleteArticleMetaCounter(SsfClient ssfClient, String articleId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// DELETE needs both articleId and metaKey. memberList is forced to false, and the GET-only
		// check would drop it anyway.
		return articleMetaCounter(ssfClient, null, Method.DELETE, articleId, metaKey,
				false, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Delete the meta data of Article.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean deleteArticleMetaData(SsfClient ssfClient, String articleId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// DELETE with no body; both ids go in the query string.
		return articleMetaData(ssfClient, null, Method.DELETE, articleId, metaKey,
				requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Delete the Comment Data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean deleteComment(SsfClient ssfClient, String commentId,
			int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// DELETE with childrenList false, so only comment_id is sent.
		return comment(ssfClient, null, Method.DELETE, commentId, false, requestId,
				reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Delete the meta counter of Comment.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean deleteCommentMetaCounter(SsfClient ssfClient, String commentId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// DELETE needs commentId and metaKey, and never carries member_list.
		return commentMetaCounter(ssfClient, null, Method.DELETE, commentId, metaKey,
				false, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Delete the meta data of comment.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean deleteCommentMetaData(SsfClient ssfClient, String commentId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// DELETE with no body; commentId and metaKey are both required.
		return commentMetaData(ssfClient, null, Method.DELETE, commentId, metaKey,
				requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Read the Article Data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean getArticle(SsfClient ssfClient, String articleId,
			int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// GET with no body; articleId must be non-empty.
		return article(ssfClient, null, Method.GET, articleId, requestId, reqTag,
				ssfListener, connectTimeout);
	}

	/**
	 * Method to Read the Article Meta Counter Data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param memberList
	 *            flag for members list in get operation
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean getArticleMetaCounter(SsfClient ssfClient, String articleId,
			String metaKey, boolean memberList, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// This is the only article path where memberList reaches the URL, and only when true.
		return articleMetaCounter(ssfClient, null, Method.GET, articleId, metaKey,
				memberList, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Read the Article Meta Data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean getArticleMetaData(SsfClient ssfClient, String articleId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// GET needs both articleId and metaKey; no body is sent.
		return articleMetaData(ssfClient, null, Method.GET, articleId, metaKey,
				requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Read the Comment Data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment
	 * @param childrenList
	 *            flag for children list in get operation
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean getComment(SsfClient ssfClient, String commentId,
			boolean childrenList, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// This is the only caller that forwards a caller-chosen childrenList, which adds
		// children_list=true when set.
		return comment(ssfClient, null, Method.GET, commentId, childrenList, requestId,
				reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Read the Comment Meta Counter Data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param memberList
	 *            flag for member list in get operation
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean getCommentMetaCounter(SsfClient ssfClient, String commentId,
			String metaKey, boolean memberList, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// This is the only comment path where memberList can add member_list=true.
		return commentMetaCounter(ssfClient, null, Method.GET, commentId, metaKey,
				memberList, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Read the Comment Meta Data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean getCommentMetaData(SsfClient ssfClient, String commentId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// GET needs both commentId and metaKey.
		return commentMetaData(ssfClient, null, Method.GET, commentId, metaKey,
				requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Read the Notification Data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean getNotification(SsfClient ssfClient, int requestId,
			Object reqTag, SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// There are no ids or body to check here, so only the client and listener are validated.
		checkSsfClientListnerValidity(ssfClient, ssfListener);


		// This is the bare notification path with no query string; the same path with
		// notification_id is used by updateNotification.
		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_NOTIFICATION_PATH_V1);


		String url = builder.build().toString();
		// Method is fixed to GET, so no body is ever set on this request.
		GsonRequest<NotificationResponse> getNotificationReq = new GsonRequest<NotificationResponse>(
				Method.GET, url, NotificationResponse.class, requestId,
				new SocialResponseListener<NotificationResponse>(ssfListener), reqTag);
		// The same header set as every other call in this class. Content-Type is sent even though
		// the GET has no body.
		getNotificationReq.addHeader("Authorization", ssfClient.getAuthHeader());
		getNotificationReq.addHeader("Access-token", ssfClient.getAccessToken());
		getNotificationReq.addHeader("Duid", ssfClient.getDuid());
		getNotificationReq.addHeader("Content-Type", "application/json");
		// A null ConnectTimeout keeps the default retry policy.
		if (connectTimeout != null)
			getNotificationReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(getNotificationReq);


		// Always true once queued.
		return true;
	}

	/**
	 * Method to Create/POST the list of Article.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articlesInfoRequest
	 *            is a {@link ArticlesInfoRequest} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean createMultiple(SsfClient ssfClient,
			ArticlesInfoRequest articlesInfoRequest, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// Method is fixed to POST and the body is mandatory, so the null check below always
		// applies.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		if (articlesInfoRequest == null)
			throw new IllegalArgumentException(
					"articlesInfoRequest should not be null");


		// Targets the plural articles path, with no query parameters.
		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_ARTICLES_PATH_V1);


		String url = builder.build().toString();
		GsonRequest<ArticlesInfoResponse> articlesInfoReq = new GsonRequest<ArticlesInfoResponse>(
				Method.POST, url, ArticlesInfoResponse.class, requestId,
				new SocialResponseListener<ArticlesInfoResponse>(ssfListener), reqTag);
		articlesInfoReq.addHeader("Authorization", ssfClient.getAuthHeader());
		articlesInfoReq.addHeader("Access-token", ssfClient.getAccessToken());
		articlesInfoReq.addHeader("Duid", ssfClient.getDuid());
		articlesInfoReq.addHeader("Content-Type", "application/json");
		// Set unconditionally; the earlier null check guarantees a body is present.
		articlesInfoReq.setBody(articlesInfoRequest);
		// A null ConnectTimeout keeps the default retry policy.
		if (connectTimeout != null)
			articlesInfoReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(articlesInfoReq);


		// Always true once queued.
		return true;
	}

	/**
	 * Method to Search/POST the Articles, Comments, Reports and user information
	 * content that is about to be cached or Indexed.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param searchSocialRequest
	 *            is a {@link SearchSocialRequest} instance which poser to
	 *            Perform compare and validate
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean searchSocial(SsfClient ssfClient,
			SearchSocialRequest searchSocialRequest, int requestId, Object reqTag,
			SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// Search is sent as a POST so the criteria travel in the body, never in the URL.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		// There is no id to check here, so the search request is the only required argument after
		// the client and listener.
		if (searchSocialRequest == null)
			throw new IllegalArgumentException(
					"SearchSocialRequest should not be null");


		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_SEARCH_PATH_V1);


		String url = builder.build().toString();
		GsonRequest<SearchSocialResponse> searchSocialReq = new GsonRequest<SearchSocialResponse>(
				Method.POST, url, SearchSocialResponse.class, requestId,
				new SocialResponseListener<SearchSocialResponse>(ssfListener), reqTag);
		searchSocialReq.addHeader("Authorization", ssfClient.getAuthHeader());
		searchSocialReq.addHeader("Access-token", ssfClient.getAccessToken());
		searchSocialReq.addHeader("Duid", ssfClient.getDuid());
		searchSocialReq.addHeader("Content-Type", "application/json");
		// The body is always set, and the check above means it is never null.
		searchSocialReq.setBody(searchSocialRequest);
		// A null ConnectTimeout keeps the default retry policy.
		if (connectTimeout != null)
			searchSocialReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(searchSocialReq);


		// Always true once queued; the search results arrive through the listener.
		return true;
	}

	/**
	 * Method to Update the Article.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleInfoRequest
	 *            is a {@link ArticleInfoRequest} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article to be updated
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean updateArticle(SsfClient ssfClient,
			ArticleInfoRequest articleInfoRequest, String articleId, int requestId,
			Object reqTag, SsfListener ssfListener, ConnectTimeout connectTimeout) {
		// PUT needs both a non-empty articleId, sent in the query string, and a non-null
		// articleInfoRequest, sent as the body.
		return article(ssfClient, articleInfoRequest, Method.PUT, articleId, requestId,
				reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Update the Article Meta Counter.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleMetaCounterRequest
	 *            is a {@link ArticleMetaCounterRequest} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean updateArticleMetaCounter(SsfClient ssfClient,
			ArticleMetaCounterRequest articleMetaCounterRequest, String articleId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// PUT needs articleId, metaKey and a body. memberList is false and would be ignored on PUT
		// anyway.
		return articleMetaCounter(ssfClient, articleMetaCounterRequest, Method.PUT,
				articleId, metaKey, false, requestId, reqTag, ssfListener,
				connectTimeout);
	}

	/**
	 * Method to Update the Article meta data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param articleMetaDataRequest
	 *            is a {@link ArticleMetaDataRequest} instance which poser to
	 *            Perform compare and validate
	 * @param articleId
	 *            id of the article
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean updateArticleMetaData(SsfClient ssfClient,
			ArticleMetaDataRequest articleMetaDataRequest, String articleId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// PUT with the id pair in the query string and the request object as the body.
		return articleMetaData(ssfClient, articleMetaDataRequest, Method.PUT,
				articleId, metaKey, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Update the comment data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentInfoRequest
	 *            is a {@link CommentInfoRequest} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment info Data
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean updateComment(SsfClient ssfClient,
			CommentInfoRequest commentInfoRequest, String commentId, int requestId,
			Object reqTag, SsfListener ssfListener, ConnectTimeout connectTimeout) {


		// PUT with children_list left off; commentId and commentInfoRequest are both required.
		return comment(ssfClient, commentInfoRequest, Method.PUT, commentId, false,
				requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Update the Comment meta counter.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentMetaCounterRequest
	 *            is a {@link CommentMetaCounterRequest} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */
	public static boolean updateCommentMetaCounter(SsfClient ssfClient,
			CommentMetaCounterRequest commentMetaCounterRequest, String commentId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// PUT with both ids and a body; member_list never appears.
		return commentMetaCounter(ssfClient, commentMetaCounterRequest, Method.PUT,
				commentId, metaKey, false, requestId, reqTag, ssfListener,
				connectTimeout);
	}

	/**
	 * Method to Update the Comment meta data.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param commentMetaDataRequest
	 *            is a {@link CommentMetaDataRequest} instance which poser to
	 *            Perform compare and validate
	 * @param commentId
	 *            id of the comment
	 * @param metaKey
	 *            key of the meta data to be used for data query
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 * 
	 * @see CommentMetaDataRequest
	 */
	public static boolean updateCommentMetaData(SsfClient ssfClient,
			CommentMetaDataRequest commentMetaDataRequest, String commentId,
			String metaKey, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// PUT with comment_id and meta_key in the query string and the meta data as the body.
		return commentMetaData(ssfClient, commentMetaDataRequest, Method.PUT,
				commentId, metaKey, requestId, reqTag, ssfListener, connectTimeout);
	}

	/**
	 * Method to Update the Notification status.
	 * 
	 * @param ssfClient
	 *            is a {@link SsfClient} instance which poser to
	 *            Perform compare and validate
	 * @param notificationid
	 *            id of the notification
	 * @param status
	 *            showed (true) or not showed (false)
	 * @param requestId
	 *            request id to identify request
	 * @param reqTag
	 *            object for extra data
	 * @param ssfListener
	 *            response will be notified to
	 * @param connectTimeout
	 *            is a {@link ConnectTimeout} instance which poses request
	 *            re-try parameter such as backoff timeout etc.
	 * @return boolean value for success and failure
	 */

	public static boolean updateNotification(SsfClient ssfClient, String notificationid,
			boolean status, int requestId, Object reqTag, SsfListener ssfListener,
			ConnectTimeout connectTimeout) {
		// Client and listener are checked before the notification id.
		checkSsfClientListnerValidity(ssfClient, ssfListener);
		// TextUtils.isEmpty rejects an empty id as well as null, even though the message mentions
		// only null.
		if(TextUtils.isEmpty(notificationid))
			throw new IllegalArgumentException("Notification ID should not be null");


		Uri.Builder builder = Uri.parse(ssfClient.getApiServerUrl()).buildUpon()
				.appendEncodedPath(SOCIAL_NOTIFICATION_PATH_V1);
		// The id is escaped into the query string, for example
		// ...social/v1/notification?notification_id=9.
		builder.appendQueryParameter("notification_id", notificationid);


		String url = builder.build().toString();
		// The response is read as a plain SsfResult rather than a notification-specific type.
		GsonRequest<SsfResult> updateNotificationReq = new GsonRequest<SsfResult>(
				Method.PUT, url, SsfResult.class, requestId,
				new SocialResponseListener<SsfResult>(ssfListener), reqTag);
		updateNotificationReq.addHeader("Authorization", ssfClient.getAuthHeader());
		updateNotificationReq.addHeader("Access-token", ssfClient.getAccessToken());
		updateNotificationReq.addHeader("Duid", ssfClient.getDuid());
		updateNotificationReq.addHeader("Content-Type", "application/json");
		// The status is always wrapped as the body. Since it is a primitive boolean, there is no
		// null case to reject.
		updateNotificationReq.setBody(new NotificationStatus(status));
		// A null ConnectTimeout keeps the default retry policy.
		if (connectTimeout != null)
			updateNotificationReq.setTimeout(connectTimeout.getTimeout(),
					connectTimeout.getRetris(), connectTimeout.getBackoffMult());


		// do request here
		RequestManager.getRequestQueue().add(updateNotificationReq);


		// Always true once queued; the server's answer reaches the listener.
		return true;
	}

}

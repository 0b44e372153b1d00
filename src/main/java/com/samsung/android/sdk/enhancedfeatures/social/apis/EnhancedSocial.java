package com.samsung.android.sdk.enhancedfeatures.social.apis;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.EnhancedSocialPushListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.CreateArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.CreateMultipleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.GetArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.UpdateArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetacounter.GetArticleMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetacounter.UpdateArticleMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetadata.GetArticleMetaDataListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment.CreateCommentListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment.GetCommentListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment.UpdateCommentListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetacounter.GetCommentMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetacounter.UpdateCommentMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetadata.GetCommentMetaDataListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.notification.GetNotificationListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.search.SocialSearchListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.CreateArticleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.CreateMultipleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.UpdateArticleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetacounter.CreateArticleMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetacounter.UpdateArticleMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetadata.CreateArticleMetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetadata.UpdateArticleMetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.comment.CreateCommentRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.comment.UpdateCommentRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetacounter.CreateCommentMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetacounter.UpdateCommentMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetadata.CreateCommentMetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetadata.UpdateCommentMetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.notification.UpdateNotificationRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.search.SocialSearchRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.PushEntry;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article.CreateArticleTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article.CreateMultipleTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article.DeleteArticleTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article.GetArticleTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article.UpdateArticleTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetacounter.CreateArticleMetaCounterTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetacounter.DeleteArticleMetaCounterTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetacounter.GetArticleMetaCounterTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetacounter.UpdateArticleMetaCounterTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetadata.CreateArticleMetaDataTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetadata.DeleteArticleMetaDataTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetadata.GetArticleMetaDataTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetadata.UpdateArticleMetaDataTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.comment.CreateCommentTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.comment.DeleteCommentTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.comment.GetCommentTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.comment.UpdateCommentTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetacounter.CreateCommentMetaCounterTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetacounter.DeleteCommentMetaCounterTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetacounter.GetCommentMetaCounterTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetacounter.UpdateCommentMetaCounterTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetadata.CreateCommentMetaDataTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetadata.DeleteCommentMetaDataTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetadata.GetCommentMetaDataTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetadata.UpdateCommentMetaDataTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.notification.GetNotificationTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.notification.UpdateNotificationTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.search.SocialSearchTransaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.util.SocialLog;

public class EnhancedSocial {
    private static final String TAG = EnhancedSocial.class.getSimpleName();

    /**
     * The single instance shared by all callers. It is set once and never cleared in this class.
     */
    private static EnhancedSocial sInstance;

    private EnhancedFeatures mEnhancedFeatures;

    /**
     * Holds at most one push listener at a time; see addPushListener.
     */
    private EnhancedSocialPushListener mListener;

    /**
     * Private, so instances come only from getInstance, which holds the class lock while creating
     * one.
     */
    private EnhancedSocial(final EnhancedFeatures enhancedFeatures) {
        this.mEnhancedFeatures = enhancedFeatures;
        // Registers this instance's callbacks with EnhancedFeatures under feature id 11. The
        // enhancedFeatureInterface field initializer runs before this constructor body, so the
        // object passed here already exists. If that field were assigned after this line, null
        // would be registered.
        this.mEnhancedFeatures.registerFeature(11, enhancedFeatureInterface);
    }

    /**
     * get social object
     *
     * @param enhancedFeatures EnhancedFeatures object
     * @return EnhancedSocial instance
     */
    public synchronized static EnhancedSocial getInstance(final EnhancedFeatures enhancedFeatures) {
        // A null argument returns null and leaves any existing instance as it is.
        if (enhancedFeatures == null) {
            SocialLog.i("EnhancedFeatures instance null", TAG);
            return null;
        }
        // This is checked on every call, not only the first. An anonymous EnhancedFeatures gets
        // null even after the shared instance already exists.
        if (enhancedFeatures.isAnonymous()) {
            SocialLog.i("EnhancedSocial is not available for anonymous type", TAG);
            return null;
        }

        // Only the first successful call creates the instance. Later calls return that same
        // instance even when given a different EnhancedFeatures object, so every request keeps
        // using the context and app id of the first one.
        if (sInstance == null) {
            sInstance = new EnhancedSocial(enhancedFeatures);
        }
        return sInstance;
    }

    /**
     * add push listener to process push message for social
     *
     * @param enhancedSocialPushListener object implementing the push listening callbacks
     */
    public void addPushListener(EnhancedSocialPushListener enhancedSocialPushListener) {
        // This replaces any earlier listener rather than adding to a list. Passing null stops
        // pushes from being passed on to the app.
        this.mListener = enhancedSocialPushListener;
    }

    /**
     * Create a new Article.
     *
     * @param requestData      CreateArticleRequest object with REST API parameters
     * @param createArticleListener  callback class which is invoked by asynchronous call
     */
    public void createArticle(CreateArticleRequest requestData, CreateArticleListener createArticleListener) {
        // Every request method has this shape. The auth check runs first on each call. Only when
        // it passes is a new transaction created and started with this instance, the request and
        // the listener. When it fails, no transaction is created and the listener gets the error
        // from postError instead.
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(createArticleListener);
        } else {
            // A new transaction object is made for every call, so transactions are never shared
            // between requests.
            new CreateArticleTransaction(getContext()).start(this, requestData, createArticleListener);
        }
    }

    /**
     * Create meta counter in an article
     *
     * @param reqData               CreateArticleMetaCounterRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void createArticleMetaCounter(CreateArticleMetaCounterRequest reqData, SocialCommonListener commonListener) {
        // This uses the same auth gate as createArticle; the outcome goes to a
        // SocialCommonListener.
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            new CreateArticleMetaCounterTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Create meta data in an article
     * @param reqData            CreateArticleMetaDataRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void createArticleMetaData(CreateArticleMetaDataRequest reqData, SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            new CreateArticleMetaDataTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Create new comment to an article
     * @param reqData            CreateCommentRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void createComment(CreateCommentRequest reqData, CreateCommentListener commonListener) {
        // The listener here is a CreateCommentListener, not the common listener its parameter name
        // suggests.
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            new CreateCommentTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Create meta counter in a comment of an article
     * @param reqData            CreateCommentMetaCounterRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void createCommentMetaCounter(CreateCommentMetaCounterRequest reqData, SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            new CreateCommentMetaCounterTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Create meta data in a comment of an article
     * @param reqData            CreateCommentMetaDataRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void createCommentMetaData(CreateCommentMetaDataRequest reqData, SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            new CreateCommentMetaDataTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Create multiple items in one request.
     * @param requestData      CreateMultipleRequest object with REST API parameters
     * @param createMultipleListener  callback class which is invoked by asynchronous call
     */
    public void createMultiple(CreateMultipleRequest requestData, CreateMultipleListener createMultipleListener) {
        // Several items go out in one request, and a single auth check covers all of them.
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(createMultipleListener);
        } else {
            new CreateMultipleTransaction(getContext()).start(this, requestData, createMultipleListener);
        }
    }

    /**
     * Delete an article
     * @param articleId          ID of the article
     * @param reqData            BaseRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void deleteArticle(String articleId,
                              BaseRequest reqData,
                              SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // The article id is passed to the transaction as its own argument, ahead of reqData.
            new DeleteArticleTransaction(getContext()).start(this, articleId, reqData, commonListener);
        }
    }

    /**
     * Delete meta counter of an article
     * @param articleId          ID of the article
     * @param metaCateName       Name of the meta counter category
     * @param reqData            BaseRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void deleteArticleMetaCounter(String articleId,
                                         String metaCateName,
                                         BaseRequest reqData,
                                         SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // articleId and metaCateName are passed as separate arguments ahead of reqData.
            new DeleteArticleMetaCounterTransaction(getContext()).start(this, articleId, metaCateName, reqData, commonListener);
        }
    }

    /**
     * Delete meta data of an article
     * @param articleId          ID of the article
     * @param metaDataKey        Key of meta data
     * @param reqData            BaseRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void deleteArticleMetaData(String articleId,
                                      String metaDataKey,
                                      BaseRequest reqData,
                                      SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // articleId and metaDataKey are passed as separate arguments ahead of reqData.
            new DeleteArticleMetaDataTransaction(getContext()).start(this, articleId, metaDataKey, reqData, commonListener);
        }
    }

    /**
     * Delete a comment
     * @param commentId          ID of the comment
     * @param reqData            BaseRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void deleteComment(String commentId,
                              BaseRequest reqData,
                              SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // The comment id is passed as its own argument, ahead of reqData.
            new DeleteCommentTransaction(getContext()).start(this, commentId, reqData, commonListener);
        }
    }

    /**
     * Delete meta counter of a comment
     * @param commentId          ID of the comment
     * @param metaCateName       Name of the meta counter category
     * @param reqData            BaseRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void deleteCommentMetaCounter(String commentId,
                                         String metaCateName,
                                         BaseRequest reqData,
                                         SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // commentId and metaCateName are passed as separate arguments ahead of reqData.
            new DeleteCommentMetaCounterTransaction(getContext()).start(this, commentId, metaCateName, reqData, commonListener);
        }
    }

    /**
     * Delete meta data of a comment
     * @param commentId          ID of the comment
     * @param metaDataKey        Key of meta data
     * @param reqData            BaseRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void deleteCommentMetaData(String commentId,
                                      String metaDataKey,
                                      BaseRequest reqData,
                                      SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // commentId and metaDataKey are passed as separate arguments ahead of reqData.
            new DeleteCommentMetaDataTransaction(getContext()).start(this, commentId, metaDataKey, reqData, commonListener);
        }
    }

    /**
     * Returns application id
     *
     * @return application id
     */
    public String getAppId() {
        // Delegates to the EnhancedFeatures given to the first successful getInstance call.
        return mEnhancedFeatures.getAppId();
    }

    /**
     * Get an specific Article
     *
     * @param articleId            ID of article
     * @param requestData           BaseRequest object with REST API parameters
     * @param getArticleListener   callback class which is invoked by asynchronous call
     */
    public void getArticle(String articleId,
                           BaseRequest requestData,
                           GetArticleListener getArticleListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(getArticleListener);
        } else {
            // The article id travels apart from requestData, which carries only the shared request
            // parameters.
            new GetArticleTransaction(getContext()).start(this, articleId, requestData, getArticleListener);
        }
    }

    /**
     * Get meta counter of an article
     * @param articleId            ID of the article
     * @param metaCateName         Name of the meta counter category
     * @param includeChannel         whether to include channel counters
     * @param requestData           BaseRequest object with REST API parameters
     * @param getArticleMetaCounterListener         callback class which is invoked by asynchronous call
     */
    public void getArticleMetaCounter(String articleId,
                                      String metaCateName,
                                      boolean includeChannel,
                                      BaseRequest requestData,
                                      GetArticleMetaCounterListener getArticleMetaCounterListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(getArticleMetaCounterListener);
        } else {
            // includeChannel is forwarded unchanged, between the category name and requestData.
            new GetArticleMetaCounterTransaction(getContext()).start(this, articleId, metaCateName, includeChannel, requestData, getArticleMetaCounterListener);
        }
    }

    /**
     * Get meta data of an article
     * @param articleId            ID of the article
     * @param metaDataKey          Key of meta data
     * @param requestData           BaseRequest object with REST API parameters
     * @param getArticleMetaDataListener            callback class which is invoked by asynchronous call
     */
    public void getArticleMetaData(String articleId,
                                   String metaDataKey,
                                   BaseRequest requestData,
                                   GetArticleMetaDataListener getArticleMetaDataListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(getArticleMetaDataListener);
        } else {
            // The metadata key is forwarded as its own argument next to the article id.
            new GetArticleMetaDataTransaction(getContext()).start(this, articleId, metaDataKey, requestData, getArticleMetaDataListener);
        }
    }

    /**
     * Get a comment
     * @param commentId            ID of the comment
     * @param includeReply         whether to include replies to this comment
     * @param requestData           BaseRequest object with REST API parameters
     * @param getCommentListener            callback class which is invoked by asynchronous call
     */
    public void getComment(String commentId,
                           boolean includeReply,
                           BaseRequest requestData,
                           GetCommentListener getCommentListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(getCommentListener);
        } else {
            // includeReply is forwarded unchanged to the transaction.
            new GetCommentTransaction(getContext()).start(this, commentId, includeReply, requestData, getCommentListener);
        }
    }

    /**
     * Get meta counter of a comment
     * @param commentId            ID of the comment
     * @param metaCateName         Name of the meta counter category
     * @param includeChannel         whether to include channel counters
     * @param requestData           BaseRequest object with REST API parameters
     * @param getCommentMetaCounterListener            callback class which is invoked by asynchronous call
     */
    public void getCommentMetaCounter(String commentId,
                                      String metaCateName,
                                      boolean includeChannel,
                                      BaseRequest requestData,
                                      GetCommentMetaCounterListener getCommentMetaCounterListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(getCommentMetaCounterListener);
        } else {
            // includeChannel is forwarded unchanged, as in getArticleMetaCounter.
            new GetCommentMetaCounterTransaction(getContext()).start(this, commentId, metaCateName, includeChannel, requestData, getCommentMetaCounterListener);
        }
    }

    /**
     * Get meta data of a comment
     * @param commentId            ID of the comment
     * @param metaDataKey          Key of meta data
     * @param requestData           BaseRequest object with REST API parameters
     * @param getCommentMetaDataListener            callback class which is invoked by asynchronous call
     */
    public void getCommentMetaData(String commentId,
                                   String metaDataKey,
                                   BaseRequest requestData,
                                   GetCommentMetaDataListener getCommentMetaDataListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(getCommentMetaDataListener);
        } else {
            // The metadata key is forwarded as its own argument next to the comment id.
            new GetCommentMetaDataTransaction(getContext()).start(this, commentId, metaDataKey, requestData, getCommentMetaDataListener);
        }
    }

    /**
     * Returns the context of the EnhancedFeatures object
     *
     * @return context
     */
    public Context getContext() {
        // The same context is used both for the auth check and to build each transaction, so both
        // follow the EnhancedFeatures held here.
        return mEnhancedFeatures.getContext();
    }

    /**
     * Get notifications
     * @param requestData            BaseRequest object with REST API parameters
     * @param getNotificationListener            callback class which is invoked by asynchronous call
     */
    public void getNotification(BaseRequest requestData,
                                GetNotificationListener getNotificationListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(getNotificationListener);
        } else {
            // No id is taken here; the only input besides the listener is requestData.
            new GetNotificationTransaction(getContext()).start(this, requestData, getNotificationListener);
        }
    }

    /**
     * Search for social information
     *
     * @param requestData         SocialSearchRequest object with REST API parameters
     * @param socialSearchListener            callback class which is invoked by asynchronous call
     */
    public void searchSocial(SocialSearchRequest requestData, SocialSearchListener socialSearchListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(socialSearchListener);
        } else {
            // The search passes through the same auth gate as the other requests before any
            // transaction starts.
            new SocialSearchTransaction(getContext()).start(this, requestData, socialSearchListener);
        }
    }

    /**
     * Update an article
     * @param reqData            UpdateArticleRequest object with REST API parameters
     * @param updateArticleListener callback class which is invoked by asynchronous call
     */
    public void updateArticle(UpdateArticleRequest reqData, UpdateArticleListener updateArticleListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(updateArticleListener);
        } else {
            new UpdateArticleTransaction(getContext()).start(this, reqData, updateArticleListener);
        }
    }

    /**
     * Updates meta counter in an article
     * @param reqData            UpdateArticleMetaCounterRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void updateArticleMetaCounter(UpdateArticleMetaCounterRequest reqData, UpdateArticleMetaCounterListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // The listener is an UpdateArticleMetaCounterListener, while createArticleMetaCounter
            // reports to a SocialCommonListener.
            new UpdateArticleMetaCounterTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Update meta data in an article
     * @param reqData            UpdateArticleMetaDataRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void updateArticleMetaData(UpdateArticleMetaDataRequest reqData, SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            new UpdateArticleMetaDataTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Update a comment on an article
     * @param reqData            UpdateCommentRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void updateComment(UpdateCommentRequest reqData, UpdateCommentListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // The listener is an UpdateCommentListener, not the common listener its parameter name
            // suggests.
            new UpdateCommentTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Update meta counter in a comment of an article
     * @param reqData            UpdateCommentMetaCounterRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void updateCommentMetaCounter(UpdateCommentMetaCounterRequest reqData, UpdateCommentMetaCounterListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // The listener is an UpdateCommentMetaCounterListener, while createCommentMetaCounter
            // reports to a SocialCommonListener.
            new UpdateCommentMetaCounterTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Update meta data in a comment of an article
     * @param reqData            UpdateCommentMetaDataRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void updateCommentMetaData(UpdateCommentMetaDataRequest reqData, SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            new UpdateCommentMetaDataTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * Update notification
     * @param reqData            UpdateNotificationRequest object with REST API parameters
     * @param commonListener     callback class which is invoked by asynchronous call
     */
    public void updateNotification(UpdateNotificationRequest reqData, SocialCommonListener commonListener) {
        if(!EasySignUpInterface.isAuth(getContext())) {
            postError(commonListener);
        } else {
            // The outcome goes to a SocialCommonListener, unlike getNotification, which has its
            // own listener type.
            new UpdateNotificationTransaction(getContext()).start(this, reqData, commonListener);
        }
    }

    /**
     * These callbacks are handed to EnhancedFeatures in the constructor. Only onPushReceive does
     * any work; onRegister and onDeregister just log.
     */
    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {
        @Override
        public void onDeregister() {
            SocialLog.d("onDeregister", TAG);
        }

        @Override
        public void onPushReceive(final Context context, final Intent intent, int extra) {
            SocialLog.d("Received Social Push", TAG);

            // The payload is read from the "appData" string extra. If PushEntry.parse returns
            // null, the push is logged and dropped without reaching any listener.
            final PushEntry pushEntry = PushEntry.parse(intent.getStringExtra("appData"));
            if (pushEntry == null) {
                SocialLog.e("onPushReceive. Invalid pushEntry.", TAG);
                return;
            }
            // When no listener is set, a push that parsed correctly is discarded. When one is set,
            // delivery goes through CommonApplication.post instead of happening inside
            // onPushReceive.
            if (mListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        // mListener is read again when the runnable runs, so a listener set in the
                        // meantime receives this push.
                        final EnhancedSocialPushListener listener = mListener;
                        if (listener != null) {
                            listener.onReceivePushMessage(pushEntry);
                        }
                    }
                });
            }
        }

        @Override
        public void onRegister() {
            SocialLog.d("onRegister", TAG);
        }
    };

    /**
     * This is the failure path for every request method when EasySignUpInterface.isAuth returns
     * false. Nothing is sent, and the listener's onError receives an ErrorResponse with result
     * code -117.
     */
    private void postError(final SocialListener listener) {
        SDKLog.e("Device was not authenticated.", TAG);
        // With a null listener the failure is only logged and the caller gets no callback.
        if (listener != null) {
            // The error is handed to CommonApplication.post rather than passed to onError directly
            // from the request method.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    // The ErrorResponse is built inside the runnable, so each failed call gets its
                    // own object.
                    ErrorResponse socialError = new ErrorResponse();
                    socialError.setResultCode(-117);
                    listener.onError(socialError);
                }
            });
        }
    }

    private EnhancedFeatures getEnhancedFeatures() {
        return mEnhancedFeatures;
    }
}

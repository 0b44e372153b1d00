/*
 * Drives the SDK's social module the way an app does, against the loopback social server that
 * CloudDevice starts. The single test joins the device, builds EnhancedSocial, and then makes one
 * request after another. It posts an article that carries a "mood" value and a "like" counter,
 * adds a comment and a reply to it, and increments the counter. It then reads the article, the
 * counter, the value and the comment back, and finds the article by search. Each request gets a
 * fresh Got listener, and answer blocks until that listener is called, then fails the test if it
 * got an error.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.incallui.coreapps.CloudDevice;
import com.android.incallui.coreapps.EFController;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.CreateArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.GetArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetacounter.GetArticleMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetacounter.UpdateArticleMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetadata.GetArticleMetaDataListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment.CreateCommentListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment.GetCommentListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.search.SocialSearchListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.MetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.MetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.CreateArticleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetacounter.UpdateArticleMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.comment.CreateCommentRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.search.SocialSearchRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.CreateArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.GetArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.GetArticleMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.UpdateArticleMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetadata.GetArticleMetaDataResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.CreateCommentResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.GetCommentResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.search.SocialSearchResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud SDK's social module as an app uses it, against the social server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedSocialTest {
    /**
     * Assigned at the start of the test and stopped in tearDown, so the test must set it before
     * anything can throw.
     */
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /** Takes whatever one request's listener gets: its response or its error. */
    private static class Got implements SocialCommonListener, CreateArticleListener,
            GetArticleListener, CreateCommentListener, GetCommentListener,
            UpdateArticleMetaCounterListener, GetArticleMetaCounterListener,
            GetArticleMetaDataListener, SocialSearchListener {
        /**
         * Volatile so that a write made on the thread that calls the listener is seen by the
         * polling wait in answer.
         */
        volatile Object response;
        volatile ErrorResponse error;

        /**
         * Every overload stores into the same field, so one Got serves any of the listener
         * interfaces it implements.
         */
        public void onSuccess(BaseResponse r) { response = r; }
        public void onSuccess(CreateArticleResponse r) { response = r; }
        public void onSuccess(GetArticleResponse r) { response = r; }
        public void onSuccess(CreateCommentResponse r) { response = r; }
        public void onSuccess(GetCommentResponse r) { response = r; }
        public void onSuccess(UpdateArticleMetaCounterResponse r) { response = r; }
        public void onSuccess(GetArticleMetaCounterResponse r) { response = r; }
        public void onSuccess(GetArticleMetaDataResponse r) { response = r; }
        public void onSuccess(SocialSearchResponse r) { response = r; }
        /**
         * An error is kept apart from the response so that answer can fail on it with the server's
         * message.
         */
        public void onError(ErrorResponse e) { error = e; }
    }

    /**
     * The cast to T is unchecked because of erasure, so a wrong T only surfaces as a
     * ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private <T> T answer(Got got) throws InterruptedException {
        // Returns as soon as either field is set, so a reused Got would hand back the previous
        // answer at once; this is why each request gets a new one.
        mDevice.waitUntil(() -> got.response != null || got.error != null);
        // The assertion message is the server's error text, and it is looked up only when there is
        // an error, so a failed request shows why it failed.
        assertNull(got.error == null ? null : got.error.getServerErrorMessage(), got.error);
        return (T) got.response;
    }

    /** The app's EnhancedFeatures as EFController builds it, with the social module added. */
    private EnhancedSocial social() {
        // Built after join in the test, from the builder that CloudDevice gives, with the social
        // module switched on.
        EnhancedFeatures features = mDevice.sdkBuilder()
                .addEnhancedSocial()
                .enableEnhancedModule()
                .build();
        return EnhancedSocial.getInstance(features);
    }

    @Test
    public void socialPostArticleCommentReadCountersAndMetadataSearch() throws Exception {
        mDevice = new CloudDevice();
        mDevice.join();
        EnhancedSocial social = social();
        // The duid that the account server holds for this device's number, used later as the
        // expected owner and counter member.
        String me = mDevice.server.getAccountServer().findByMsisdn(CloudDevice.MSISDN).duid;

        MetaDataRequest mood = new MetaDataRequest();
        mood.setMetaKey("mood");
        mood.setValue("happy");
        // The only counter on the article, so index 0 of any counter list read below is this one.
        MetaCounterRequest likes = new MetaCounterRequest();
        likes.setMetaKey("like");
        likes.setOnlyOnce(true);
        Got got = new Got();
        // The user data "post" is expected back unchanged in the create response.
        social.createArticle(new CreateArticleRequest.Builder().setName("Dinner at Ann's")
                .setDescription("Friday, 7 pm").setPushNotification(true).setMetaData(mood)
                .setMetaCounter(likes).setUserData("post").build(), got);
        CreateArticleResponse posted = answer(got);
        assertEquals("post", posted.getUserData());
        String article = posted.getArticleId();

        got = new Got();
        social.createComment(new CreateCommentRequest.Builder().setArticleId(article)
                .setComment("I'll bring dessert").build(), got);
        // A chained call gives T no assignment target, so T would be inferred as Object; the
        // explicit type witness makes getCommentId resolve.
        String comment = this.<CreateCommentResponse>answer(got).getCommentId();
        got = new Got();
        // The parent id makes this comment a child of the first one, which the later getComment
        // call checks in its children list.
        social.createComment(new CreateCommentRequest.Builder().setArticleId(article)
                .setParentId(comment).setComment("Cake, please").build(), got);
        String reply = this.<CreateCommentResponse>answer(got).getCommentId();

        got = new Got();
        social.updateArticleMetaCounter(new UpdateArticleMetaCounterRequest.Builder()
                .setArticleId(article).setMetaKey("like").setInc(1).build(), got);
        // The counter has had no increments before this, so one increment of 1 is expected to read
        // 1.
        assertEquals(1, this.<UpdateArticleMetaCounterResponse>answer(got).getValue());
        got = new Got();
        social.getArticle(article, null, got);
        // Reading the whole article shows the same counter value as the update returned.
        assertEquals(1, this.<GetArticleResponse>answer(got).getArticleMetaCounterList().get(0).getValue());

        got = new Got();
        social.getArticleMetaCounter(article, "like", true, null, got);
        GetArticleMetaCounterResponse counter = answer(got);
        assertEquals(1, counter.getValue());
        // This account made the only increment, so it is expected as the first member on the
        // counter.
        assertEquals(me, counter.getMemberList().get(0).getMemberId());
        got = new Got();
        social.getArticleMetaData(article, "mood", null, got);
        assertEquals("happy", this.<GetArticleMetaDataResponse>answer(got).getValue());

        got = new Got();
        social.getComment(comment, true, null, got);
        GetCommentResponse read = answer(got);
        assertEquals("I'll bring dessert", read.getComment());
        // The reply created above is the first child of the first comment.
        assertEquals(reply, read.getChildrenList().get(0).getCommentId());

        got = new Got();
        // The name "Dinner" matches the article "Dinner at Ann's"; counter lists are asked for
        // because the hit's counter is read below.
        social.searchSocial(new SocialSearchRequest.Builder().setName("Dinner")
                .setMetaCounterList(true).build(), got);
        SocialSearchResponse found = answer(got);
        assertEquals(1, found.getTotal());
        GetArticleResponse hit = found.getArticleList().get(0);
        assertEquals(article, hit.getArticleId());
        // Both the top-level comment and its reply count, giving 2.
        assertEquals(2, hit.getCommentCount());
        assertEquals(me, hit.getOwnerId());
        assertEquals(1, hit.getArticleMetaCounterList().get(0).getValue());
    }
}

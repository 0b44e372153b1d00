/*
 * One Robolectric test of three EnhancedSocial failures, each reported to the listener's onError.
 * Creating an article before the join fails with -117 and sends nothing. Reading the unknown
 * article "A404" after the join returns SERVER_ERROR with the server's code and message. Deleting
 * an article that another phone posted directly to the server is refused with code 403001. Each
 * step polls its own Got with waitUntil.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.CreateArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.GetArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.CreateArticleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.CreateArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.GetArticleResponse;
import com.samsung.android.sdk.ssf.common.model.ResultCode;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Social requests that fail reach the caller's listener as errors. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedSocialErrorsTest {
    /**
     * Assigned in the test and stopped in tearDown.
     */
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /**
     * One listener for the three social calls; its fields are volatile so the polling thread sees
     * the callback's writes.
     */
    private static class Got implements CreateArticleListener, GetArticleListener, SocialCommonListener {
        volatile Object response;
        volatile ErrorResponse error;

        public void onSuccess(CreateArticleResponse r) { response = r; }
        public void onSuccess(GetArticleResponse r) { response = r; }
        public void onSuccess(BaseResponse r) { response = r; }
        public void onError(ErrorResponse e) { error = e; }
    }

    @Test
    public void requestsFailWhenNotJoinedAndWhenTheServerRefuses() throws Exception {
        mDevice = new CloudDevice();
        // The social API is built before the join, so the first request runs on a device that has
        // not joined.
        EnhancedSocial social = EnhancedSocial.getInstance(mDevice.sdkBuilder()
                .addEnhancedSocial()
                .enableEnhancedModule()
                .build());

        // Before the device joined, nothing is sent: the listener hears -117.
        Got got = new Got();
        social.createArticle(new CreateArticleRequest.Builder().setName("Hi").build(), got);
        // got is reassigned later, so the lambda captures this effectively final copy, as Java
        // requires.
        Got notJoined = got;
        mDevice.waitUntil(() -> notJoined.error != null);
        assertEquals(-117, got.error.getResultCode());
        // An empty request log shows the create failed before anything was sent.
        assertTrue(mDevice.server.getRequests().isEmpty());

        // Joined, an article that is not there: the server's refusal with its code and message.
        mDevice.join();
        got = new Got();
        // Asks for an article id that does not exist, passing null as the second argument.
        social.getArticle("A404", null, got);
        Got refused = got;
        mDevice.waitUntil(() -> refused.error != null || refused.response != null);
        assertNull(got.response);
        assertEquals(ResultCode.SERVER_ERROR, got.error.getResultCode());
        assertEquals(404001, got.error.getServerErrorCode());
        // The server's message is passed through unchanged and names the missing id.
        assertEquals("no such item: A404", got.error.getServerErrorMessage());

        // Another account's article: deleting it is refused with the server's code.
        CloudDevice.OtherPhone ann = mDevice.new OtherPhone("450059999999999", "821098765432");
        // Ann posts an article straight to the server and reads its id from the "article_id" field
        // of the reply.
        JsonObject post = new JsonObject();
        post.addProperty("name", "Ann's");
        String article = ann.post("social/v1/article", post).get("article_id").getAsString();
        got = new Got();
        // This device tries to delete an article it does not own.
        social.deleteArticle(article, null, got);
        Got notOwner = got;
        mDevice.waitUntil(() -> notOwner.error != null || notOwner.response != null);
        assertEquals(ResultCode.SERVER_ERROR, got.error.getResultCode());
        // The server refuses with 403001, reported under SERVER_ERROR.
        assertEquals(403001, got.error.getServerErrorCode());
    }
}

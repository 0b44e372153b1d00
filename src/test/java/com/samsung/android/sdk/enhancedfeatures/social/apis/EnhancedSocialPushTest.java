/*
 * One Robolectric test of social pushes. This device joins, registers a push listener and creates
 * an article with pushes turned on. Ann then comments on it directly through the server, and
 * deliverPushes hands the resulting push to the SDK. The pushed entry must match the notification
 * later listed by getNotification. Marking that notification seen returns the request id 7.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.CreateArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.notification.GetNotificationListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.CreateArticleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.notification.UpdateNotificationRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.NotificationInfo;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.PushEntry;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.CreateArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.notification.GetNotificationResponse;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A comment of another phone on this phone's article: its push and notification. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedSocialPushTest {
    /**
     * Assigned in the test and stopped in tearDown.
     */
    private CloudDevice mDevice;
    /**
     * Written by the push listener and polled by the test, so it is volatile.
     */
    private volatile PushEntry mPushed;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /**
     * onError stores the ErrorResponse in the same field. A failed request therefore ends the wait
     * too, and then fails at the caller's cast.
     */
    private static class Got implements SocialCommonListener, CreateArticleListener,
            GetNotificationListener {
        volatile Object response;

        public void onSuccess(BaseResponse r) { response = r; }
        public void onSuccess(CreateArticleResponse r) { response = r; }
        public void onSuccess(GetNotificationResponse r) { response = r; }
        public void onError(ErrorResponse e) { response = e; }
    }

    /**
     * Waits until any callback arrives, then casts the stored response to the type the caller
     * names.
     */
    @SuppressWarnings("unchecked")
    private <T> T answer(Got got) throws InterruptedException {
        mDevice.waitUntil(() -> got.response != null);
        return (T) got.response;
    }

    @Test
    public void commentOfAnotherPhoneIsPushedAndListedAsNotification() throws Exception {
        mDevice = new CloudDevice();
        mDevice.join();
        EnhancedSocial social = EnhancedSocial.getInstance(mDevice.sdkBuilder()
                .addEnhancedSocial()
                .enableEnhancedModule()
                .build());
        // The listener is registered before Ann's comment so that the push is caught.
        social.addPushListener(entry -> mPushed = entry);
        Got got = new Got();
        // Pushes are enabled on the article, so a comment on it produces a push to this device.
        social.createArticle(new CreateArticleRequest.Builder().setName("Dinner")
                .setPushNotification(true).build(), got);
        // The explicit type argument is needed because answer's T cannot be inferred when the
        // result is used in a chained call.
        String article = this.<CreateArticleResponse>answer(got).getArticleId();

        CloudDevice.OtherPhone ann = mDevice.new OtherPhone("450059999999999", "821098765432");
        JsonObject comment = new JsonObject();
        comment.addProperty("article_id", article);
        comment.addProperty("comment", "See you there");
        // Ann's comment goes straight to the server, not through this device's SDK.
        ann.post("social/v1/comment", comment);
        // Exactly one push is delivered.
        assertEquals(1, mDevice.deliverPushes());
        mDevice.waitUntil(() -> mPushed != null);
        // The push carries the article's id as getPubId and the comment text as getMsg.
        assertEquals(article, mPushed.getPubId());
        assertEquals("See you there", mPushed.getMsg());

        got = new Got();
        // Lists this device's notifications with a null request argument and takes the first one.
        social.getNotification(null, got);
        NotificationInfo notification = this.<GetNotificationResponse>answer(got)
                .getNotificationList().get(0);
        // The listed notification has the same id as the push and starts unseen.
        assertEquals(mPushed.getId(), notification.getId());
        assertFalse(notification.isSeen());
        got = new Got();
        // Marks it seen with request id 7, which must come back in the response.
        social.updateNotification(new UpdateNotificationRequest.Builder()
                .setNotificationId(notification.getId()).setSeen(true).setReqId(7).build(), got);
        assertEquals(7, this.<BaseResponse>answer(got).getReqId());
    }
}

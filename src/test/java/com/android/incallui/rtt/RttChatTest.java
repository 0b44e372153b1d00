package com.android.incallui.rtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.telecom.Call;

import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;
import com.samsung.android.provider.rttcallprovider.DatabaseHelper;
import com.samsung.android.provider.rttcallprovider.RTTChatHistoryProvider;
import com.sec.ims.ImsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RttChatTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
        // Back to the phone's own operator for the tests that follow in this process.
        ShadowSystemProperties.override("CscFeature_VoiceCall_SupportRTT", "false");
        Field features = InCallUIFeature.class.getDeclaredField("mFeatureList");
        features.setAccessible(true);
        ((Map<?, ?>) features.get(null)).clear();
        InCallUIFeature.makeFeature(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typedTextIsSentRemoteTextShowsAndTranscriptIsStored() throws Exception {
        // A US operator with real-time text; the network sets up RTT on IMS session 7.
        ShadowSystemProperties.override("CscFeature_VoiceCall_SupportRTT", "true");
        InCallUIFeature.makeFeature(Robolectric.buildActivity(Activity.class).get(), "TMB", false);
        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = new PhoneTelecom.FakeCall("tc@7", "+14155550123", "Ann Lee",
                Call.STATE_ACTIVE);
        HashMap<String, String> secCallExtra = new HashMap<>();
        secCallExtra.put("SessionId", "7");
        call.extras.putSerializable("SecCallExtra", secCallExtra);
        mTelecom.addCall(call);
        ImsManager.notifyRttSession(7);
        com.android.incallui.Call appCall = CallList.getInstance().getActiveCall();
        assertTrue(RTTUtil.isRTTCall(appCall));
        // The chat opens, as the RTT screen does when it is shown.
        appCall.getSecCall().setRttChatList(null);
        ChatMessageList chat = appCall.getSecCall().getRttChatList();

        chat.sendText("", "H");
        chat.sendText("H", "Hi");
        assertEquals(List.of("H", "i"), ImsManager.getSentRttMessages());

        ImsManager.notifyRttText("Hello");
        PhoneTelecom.idle();
        ChatMessage last = chat.getItem(chat.getCount() - 1);
        assertFalse(last.getIsme());
        assertEquals("Hello", last.getMessage());

        // At the end of the call the transcript goes to the RTT chat history provider.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new RTTTask(activity, new DatabaseHelper(activity), new ChatAdapter(activity, chat),
                appCall.getCreationTime()).execute();
        PhoneTelecom.idle();
        try (Cursor history = activity.getContentResolver().query(
                RTTChatHistoryProvider.historyUri, null, null, null, "history_id")) {
            assertEquals(2, history.getCount());
            history.moveToLast();
            assertEquals("Hello", history.getString(history.getColumnIndexOrThrow("history_msg")));
        }
    }
}

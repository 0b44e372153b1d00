package com.android.incallui.rtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.telecom.Call;

import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.OnScreen;
import com.android.incallui.PhoneTelecom;
import com.samsung.android.provider.rttcallprovider.RTTChatHistoryProvider;
import com.sec.ims.ImsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // text measured as in the start
    public void typedTextIsSentRemoteTextShowsAndTranscriptIsStored() throws Exception {
        // A US operator with real-time text; the network sets up RTT on IMS session 7.
        PhoneTelecom.prop("CscFeature_VoiceCall_SupportRTT", "true");
        PhoneTelecom.operator("TMB");
        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee",
                false, true);
        assertTrue(RTTUtil.isRTTCall(CallList.getInstance().getActiveCall()));
        mTelecom.showCallScreen();
        PhoneTelecom.idle();
        mTelecom.settle();

        // The user types on the RTT screen: each letter goes out as it is typed.
        OnScreen.assertInWindow(mTelecom.find("rttSendMessage"));
        OnScreen.assertInWindow(mTelecom.find("rttConversation"));
        // the notice that RTT is on shows whole beside its Close button
        OnScreen.assertApart(mTelecom.find("tipsSummary"), mTelecom.find("tipscross"));
        mTelecom.type("Hi");
        assertEquals(List.of("H", "i"), ImsManager.getSentRttMessages());

        ImsManager.notifyRttText("Hello");
        mTelecom.settle();
        assertNotNull(mTelecom.find("Hello"));

        // At the end of the call the transcript goes to the RTT chat history provider.
        mTelecom.setState(call, Call.STATE_DISCONNECTED);
        PhoneTelecom.idle();
        try (Cursor history = RuntimeEnvironment.getApplication().getContentResolver().query(
                RTTChatHistoryProvider.historyUri, null, null, null, "history_id")) {
            assertEquals(2, history.getCount());
            history.moveToLast();
            assertEquals("Hello", history.getString(history.getColumnIndexOrThrow("history_msg")));
        }
    }
}

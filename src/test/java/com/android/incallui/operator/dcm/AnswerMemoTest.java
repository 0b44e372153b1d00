/*
 * Sets up a DCM phone with automatic answering memo on and zero ring time. It gives the phone
 * app's guidance and beep media durations and binds the memo recorder service in-process. It then
 * adds a ringing call and checks that the call is answered at once with guidance playing. After
 * five seconds of main-looper time, the recorder must report that it is recording.
 */
package com.android.incallui.operator.dcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.Call;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;
import com.android.phone.AnswerMemoRecorderService;
import com.android.phone.IAnswerMemoRecorderService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Japan: the answer memo answers an unanswered call, plays the guidance and records a memo. */
@RunWith(RobolectricTestRunner.class)
public class AnswerMemoTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    @Test
    public void unansweredCallGetsGuidanceThenMemoIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A DCM phone with the answer memo on, answering at once, with room for memos
        ShadowSystemProperties.override("CscFeature_VoiceCall_SupportAutoAnsweringMemo", "TRUE");
        InCallUIFeature.makeFeature(app, "DCM", false);
        Settings.System.putInt(app.getContentResolver(), "callsettings_answer_memo", 0);
        Settings.System.putInt(app.getContentResolver(), "callsettings_ring_duration", 0);
        // Reports 100000 blocks for external storage, 50000 of them free and available, giving
        // memos room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // the phone app's guidance, beep and memo recorder
        for (String sound : new String[] {"guidance_jpn", "guidance_beep"}) {
            // Each sound gets a 2000 ms duration with no preparation delay; played back to back
            // they last 4 s, inside the 5 s idled below.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    Uri.parse("android.resource://com.android.phone/raw/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // The service is created and bound directly and its binder wrapped through the AIDL stub,
        // so the test keeps an interface for asking about the recording state.
        IAnswerMemoRecorderService recorder = IAnswerMemoRecorderService.Stub.asInterface(
                Robolectric.buildService(AnswerMemoRecorderService.class).create().get()
                        .onBind(new Intent()));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.android.phone", "com.android.phone.AnswerMemoRecorderService"),
                recorder.asBinder());

        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_RINGING, "+81312345678", null);
        // With a ring duration of 0, the call is already active once addCall returns.
        assertEquals(Call.STATE_ACTIVE, call.state);
        assertTrue(AnswerMemoUtils.isAutoAnswered());
        assertTrue(AnswerMemoUtils.isGuidancePlaying());

        // the guidance and the beep end: the caller's memo is recorded
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        mTelecom.settle();
        assertTrue(recorder.isVoiceRecording());
    }
}

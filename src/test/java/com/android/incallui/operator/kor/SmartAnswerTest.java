package com.android.incallui.operator.kor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telecom.Call;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Korea: smart answer, the phone's tag answers the ringing call and plays the guidance. */
@RunWith(RobolectricTestRunner.class)
public class SmartAnswerTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    @Test
    public void tagAnswersCallAndPlaysGuidance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InCallUIFeature.makeFeature(app, "KTT", false);
        String guidance = "file:///sdcard/guidance.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(guidance)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_RINGING, "+82212345678", null);

        // an app that is not the operator's asks the same: the call rings on
        mTelecom.otherAppBroadcast(new Intent("com.shhphone.autoanswer.AUTOANSWER_ACTION")
                .putExtra("NFC_TAG_STATUS", true).putExtra("MP3_PATH", guidance));
        assertEquals(Call.STATE_RINGING, call.state);

        // the operator's smart answer tag says the user can't take calls now
        app.sendBroadcast(new Intent("com.shhphone.autoanswer.AUTOANSWER_ACTION")
                .putExtra("NFC_TAG_STATUS", true).putExtra("MP3_PATH", guidance));
        mTelecom.settle();
        assertEquals(Call.STATE_ACTIVE, call.state);
        assertTrue(SmartAnswerUtils.isSmartAnswered());
        MediaPlayer guidancePlayer = ReflectionHelpers.getStaticField(SmartAnswerUtils.class,
                "mediaPlayer");
        assertTrue(guidancePlayer.isPlaying());

        // the caller hangs up: the smart answer is over
        mTelecom.setState(call, Call.STATE_DISCONNECTED);
        assertFalse(SmartAnswerUtils.isSmartAnswered());
        assertFalse(guidancePlayer.isPlaying());
    }
}

package com.android.incallui.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.Call;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.PhoneTelecom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Bike mode: an incoming call is answered for the rider, the caller hears the guidance, and the
 * caller's urgent key '1' holds the call and rings the rider.
 */
@RunWith(RobolectricTestRunner.class)
public class BikeModeTest {
    private static final String SOUNDS = "/system/media/BikeMode/";
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    @Test
    public void autoAnswerWithGuidanceAndUrgentKeyRingsTheRider() throws Exception {
        // A phone whose operator has bike mode, the rider riding; the device's bike mode sounds
        // play for a second each.
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("CscFeature_Common_ConfigBikeMode", "bikemode");
        InCallUIFeature.makeFeature(app);
        Settings.Secure.putInt(app.getContentResolver(), "isBikeMode", 1);
        List<DataSource> sounds = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        mTelecom = new PhoneTelecom();

        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann");
        assertNull(mTelecom.activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        mTelecom.settle();
        assertEquals(Call.STATE_ACTIVE, call.state);
        assertTrue(sounds.contains(DataSource.toDataSource(SOUNDS + "guidance_en_us.ogg")));
        assertEquals("com.samsung.BikeMode.StartDTMFRecognition",
                shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction)
                        .filter(a -> a.contains("DTMF")).findFirst().orElse(null));

        // an app that is not the bike mode app says the same: the call goes on
        mTelecom.otherAppBroadcast(new Intent("com.samsung.BikeMode.UrgentKeyRecognized")
                .putExtra("key", '1'));
        assertEquals(Call.STATE_ACTIVE, call.state);

        // the bike mode app recognised the caller's key '1'
        Intent urgent = new Intent("com.samsung.BikeMode.UrgentKeyRecognized")
                .setComponent(new ComponentName(app, BikeModeDTMFReceiver.class))
                .putExtra("key", '1');
        app.sendBroadcast(urgent);
        mTelecom.settle();
        assertEquals(Call.STATE_HOLDING, call.state);
        assertTrue(mTelecom.isMuted());
        PhoneTelecom.idle();
        assertTrue(BikeModeAudioManager.isRingtonePlaying());
        assertTrue(sounds.contains(DataSource.toDataSource(SOUNDS + "bike_mode_ringtone.ogg")));
    }
}

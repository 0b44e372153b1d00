/*
 * Exercises in-call voice recording end to end under Robolectric. The first test starts, pauses on
 * hold, resumes and stops a recording from the call screen's menu, then uses the saved-file
 * notification's open and delete actions. The second test covers full internal storage, where the
 * recorder offers the SD card instead. setUp clears the sInstance singletons of three recorder
 * helpers by reflection, sets the recording feature property and installs the recorder service.
 * The service's binder interface lets each test query the recording and pause state. Each test
 * builds its own PhoneTelecom, and tearDown shuts it down and sets the property back to an empty
 * string.
 */
package com.android.incallui.phonevoicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.telecom.Call;

import com.android.incallui.PhoneTelecom;
import com.android.phone.IPhoneVoiceRecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PhoneVoiceRecorderTest {
    /**
     * Notifications, started activities and storage volumes are all read through this Robolectric
     * application.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private PhoneTelecom mTelecom;
    private IPhoneVoiceRecorderService mService;

    @Before
    public void setUp() throws Exception {
        // A fresh process: the recorder's helpers keep the application they were made with.
        for (Class<?> helper : new Class<?>[] {RecorderNotificationManager.class,
                PhoneVoiceRecorderStorageManager.class, AutoRecordManager.class}) {
            // Sets the static field to null (a static set takes a null receiver), so the next use
            // of each helper makes a new instance with this test's application.
            Field instance = helper.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // A phone whose operator allows call recording, with the phone app's recorder installed.
        PhoneTelecom.prop("CscFeature_VoiceCall_ConfigRecording", "RecordingAllowed");
        mService = IPhoneVoiceRecorderService.Stub.asInterface(PhoneTelecom.installRecorder());
    }

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
        // Empties the feature value so later tests in the same process do not inherit recording
        // support.
        PhoneTelecom.prop("CscFeature_VoiceCall_ConfigRecording", "");
    }

    @Test
    public void recordsThroughTheRecorderServiceAndOffersTheFile() throws Exception {
        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee");
        mTelecom.showCallScreen();
        // Runs pending main-looper work so the menu is set up before Record is tapped.
        PhoneTelecom.idle();

        // More options: Record; holding the call pauses the recording, taking it back resumes it.
        assertTrue(mTelecom.menuItem("Record"));
        PhoneTelecom.idle();
        // These checks ask the recorder service through its binder, so they see the recorder's own
        // state rather than the menu's.
        assertTrue(mService.isVoiceRecording());
        assertTrue(mTelecom.menuItem("Hold"));
        assertTrue(mService.isPaused());
        // Resuming comes from the call going active again, not from a menu tap.
        mTelecom.setState(call, Call.STATE_ACTIVE);
        assertFalse(mService.isPaused());
        Thread.sleep(1000);  // the recorder takes a second tap only a second after the first
        assertTrue(mTelecom.menuItem("Stop"));
        PhoneTelecom.idle();
        assertFalse(mService.isVoiceRecording());

        // The saved-file notification: its content opens My Files at the file, its action deletes.
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        Notification saved = shadowOf(notifications).getNotification(
                RecorderNotificationManager.PHONE_VOICE_RECORDER_NOTIFICATION_ID);
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            // Only the screen that the notification starts counts.
        }
        saved.contentIntent.send();
        PhoneTelecom.idle();
        Intent myFiles = shadowOf(mApp).getNextStartedActivity();
        assertEquals("samsung.myfiles.intent.action.LAUNCH_MY_FILES", myFiles.getAction());
        // The start path and the focused file name together give the recording's full path, which
        // is checked on disk before and after the delete.
        assertTrue(myFiles.getStringExtra("focus_fileName").startsWith("Call"));
        File recording = new File(myFiles.getStringExtra("samsung.myfiles.intent.extra.START_PATH"),
                myFiles.getStringExtra("focus_fileName"));
        assertTrue(recording.exists());
        // actions[0] is the delete action. It opens PhoneVoiceRecorderDialogActivity, and the file
        // is removed only after that dialog's positive button is pressed.
        saved.actions[0].actionIntent.send();
        PhoneTelecom.idle();
        Intent delete = shadowOf(mApp).getNextStartedActivity();
        assertEquals(PhoneVoiceRecorderDialogActivity.class.getName(),
                delete.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its confirmation dialog is
        // showing and becomes the latest dialog.
        Robolectric.buildActivity(PhoneVoiceRecorderDialogActivity.class, delete).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .performClick();
        PhoneTelecom.idle();
        assertFalse(recording.exists());
    }

    @Test
    public void fullStorageOffersTheSdCardAndTheActionSwitchesToIt() throws Exception {
        // The phone's storage is nearly full; an SD card with room is in.
        File sdCard = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
        shadowOf(mApp.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", sdCard, "SD card", UserHandle.CURRENT,
                        Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // The arguments are path, total blocks, free blocks and available blocks: internal storage
        // has 100 of 1,000,000 blocks free and the card has 500,000, so only the card has room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 100, 100);
        ShadowStatFs.registerStats(sdCard, 1000000, 500000, 500000);

        mTelecom = new PhoneTelecom();
        mTelecom.addCall(Call.STATE_ACTIVE, "+14155550123", "Ann Lee");
        // Starts recording straight through the manager, with no call screen. With internal
        // storage full, recording does not start and a notification offering the card is posted
        // instead.
        PhoneVoiceRecorderManager.getInstance().toggleRecord();
        PhoneTelecom.idle();
        assertFalse(mService.isVoiceRecording());

        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        Notification offer = shadowOf(notifications).getNotification(
                RecorderNotificationManager.PHONE_VOICE_RECORDER_NOTIFICATION_ID);
        // The offer's last action switches storage to the SD card. Afterwards the storage manager
        // reports SD use and the notification has been cancelled.
        offer.actions[offer.actions.length - 1].actionIntent.send();
        PhoneTelecom.idle();
        assertTrue(PhoneVoiceRecorderStorageManager.getInstance().shouldUseSDCard());
        assertNull(shadowOf(notifications).getNotification(
                RecorderNotificationManager.PHONE_VOICE_RECORDER_NOTIFICATION_ID));
    }
}

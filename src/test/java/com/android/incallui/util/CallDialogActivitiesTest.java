/*
 * Checks three dialog-style activities: the error dialog, the sub-number chooser and the gallery
 * picker. Each test builds the activity with Robolectric from an Intent, then finds its
 * AlertDialog through shownDialog(), clicks, cancels or sends a result, and checks what the
 * activity started and that it is finishing. A Looper idle follows each click or cancel, so posted
 * work runs before the checks.
 */
package com.android.incallui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.incallui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job: the error, sub-number and gallery screens open and do what they offer. */
@RunWith(RobolectricTestRunner.class)
public class CallDialogActivitiesTest {
    /**
     * Fails the test when no dialog was ever shown or the latest one is no longer showing;
     * otherwise returns it for the caller to act on.
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void errorDialogOffersAVoiceCallAndPlacesIt() {
        // The helper does not show the dialog itself. It starts an activity, and the test builds
        // SecErrorDialogActivity from that started Intent, so the message and number come from the
        // helper's extras.
        IMSErrorUtils.showIMSErrorDialogDivert("Video call failed. Make a voice call?",
                "+14155550123", true, 0);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() drives the activity through create, start and resume, so the dialog is shown
        // before shownDialog() looks for it.
        Activity activity = Robolectric.buildActivity(SecErrorDialogActivity.class, intent)
                .setup().get();
        AlertDialog dialog = shownDialog();
        assertEquals("Video call failed. Make a voice call?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work may be posted to the main looper, so idle runs it before the placed
        // call and finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        TelecomManager telecomManager =
                RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
        // The shadow TelecomManager records the last placed call, and the scheme-specific part of
        // its address is the bare number.
        assertEquals("+14155550123",
                shadowOf(telecomManager).getLastOutgoingCall().address.getSchemeSpecificPart());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weakWifiNoticeClosesWhenCancelled() {
        // Only the dialog type is given, with no message or number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                SecErrorDialogActivity.class).putExtra(SecErrorDialogActivity.DIALOG_TYPE,
                SecErrorDialogActivity.DIALOG_TYPE_WIFI_TO_LTE_HANDOVER);
        Activity activity = Robolectric.buildActivity(SecErrorDialogActivity.class, intent)
                .setup().get();
        // cancel() stands for back or a tap outside the dialog. The activity is expected to finish
        // from that alone, with no button pressed.
        shownDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subNumberChoiceCallsWithTheChosenSubNumber() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                SecSubNumberDialogActivity.class)
                .putExtra(SecSubNumberDialogActivity.NUMBER, "+14155550123")
                .putExtra(SecSubNumberDialogActivity.ITEMS,
                        new String[] {"010-0000-0001", "2010-0000-0002"})
                .putExtra(SecSubNumberDialogActivity.HAS_MAIN, true);
        Activity activity = Robolectric.buildActivity(SecSubNumberDialogActivity.class, intent)
                .setup().get();
        ListView list = shownDialog().getListView();
        // Worked example: the second item "2010-0000-0002" shows at position 1 as "010-0000-0002",
        // without its first character, and the click below carries subNumberId 2.
        assertEquals("010-0000-0002", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.sub_number_no)).getText().toString());
        // The click passes the row view, position 1 and id 1, as a real list would.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent call = shadowOf(activity).getNextStartedActivity();
        // The call is started with CALL_PRIVILEGED, and its data keeps the main number while the
        // sub-number travels only in the "subNumberId" extra.
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getAction());
        assertEquals("+14155550123", call.getData().getSchemeSpecificPart());
        assertEquals(2, call.getIntExtra("subNumberId", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noSubNumberNoticeClosesWhenCancelled() {
        // With no extras at all, a dialog is still shown, and cancelling it closes the activity.
        Activity activity = Robolectric.buildActivity(SecSubNumberDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SecSubNumberDialogActivity.class))
                .setup().get();
        shownDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryIsAskedForAVideoAndThePickerCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickImageFromGallery.class)
                .putExtra("imageSelected", false);
        Activity activity = Robolectric.buildActivity(PickImageFromGallery.class, intent)
                .setup().get();
        ShadowActivity.IntentForResult pick =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // A cancelled result with null data is enough to finish the picker.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerClosesWhenThereIsNoGallery() {
        // With checkActivities on, Robolectric throws when no activity resolves an Intent. Nothing
        // here handles the pick, so the picker must finish during setup.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickImageFromGallery.class)
                .putExtra("imageSelected", true);
        Activity activity = Robolectric.buildActivity(PickImageFromGallery.class, intent)
                .setup().get();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Opens SmartIVRDialogActivity with the path "1-2-3" while speakerphone is on, then checks that
 * the screen puts audio into MODE_IN_CALL and turns speakerphone off. It types a shortcut name and
 * presses Save and Discard by their labels, using tap to find each button.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the IVR shortcut screen asks for a name, keeps the call's audio, and closes on Discard. */
@RunWith(RobolectricTestRunner.class)
public class SmartIVRDialogActivityTest {
    @Test
    public void namesTheShortcutAndClosesOnDiscard() {
        AudioManager audio =
                RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // The speaker is turned on first, so the assertFalse below shows that the screen turned it
        // off.
        audio.setSpeakerphoneOn(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                SmartIVRDialogActivity.class).putExtra(SmartIVRDialogActivity.PATH, "1-2-3");
        SmartIVRDialogActivity activity =
                Robolectric.buildActivity(SmartIVRDialogActivity.class, intent).setup().get();
        // Checked after setup(), which has taken the activity through create, start and resume.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        ((EditText) activity.findViewById(R.id.shortcutname)).setText("Billing");
        tap(activity.findViewById(android.R.id.content), "Save");
        // no shortcut list from the IVR engine: nothing is replaced and the screen stays
        assertFalse(activity.isFinishing());
        tap(activity.findViewById(android.R.id.content), "Discard");
        // Discard is the only step expected to finish the screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Searches depth first and clicks the first TextView whose text equals the label. It returns
     * performClick's result, so a match with no click listener returns false and the search goes
     * on.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

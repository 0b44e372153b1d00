/*
 * Opens the answering-and-rejecting help page and checks that its help text is visible somewhere
 * under the content view. It also checks that the up item finishes the page with a canceled
 * result.
 */
package com.android.incallui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.incallui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    @Test
    public void answeringAndRejectingPageShowsItsTextAndUpClosesIt() {
        AnsweringAndRejectingCallsActivity activity =
                Robolectric.buildActivity(AnsweringAndRejectingCallsActivity.class).setup().get();
        assertTrue(shows(activity.findViewById(android.R.id.content),
                activity.getString(R.string.help_answer_call)));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string. A match answers with
     * its visibility, but a hidden match only ends that branch, so a visible copy elsewhere still
     * yields true. Non-group views that don't match give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Opens the on-screen keypad on an active call by its label and taps three keys. Each digit must
 * reach both the call's DTMF record and the digits field, in order. The keypad is then hidden by
 * its hide label, and the dialpad view is looked up again, because after hiding it may be gone
 * rather than just invisible.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the keypad button shows the dialpad, its keys send tones, and it hides again. */
@RunWith(RobolectricTestRunner.class)
public class KeypadButtonTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    @Test
    public void keypadShowsSendsTonesAndHides() throws Exception {
        telecom = new PhoneTelecom();
        telecom.setState(telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee"),
                Call.STATE_ACTIVE);
        telecom.showCallScreen();
        telecom.tap(telecom.context.getString(R.string.secOnscreenKeypadText));
        View dialpad = telecom.activity.get().findViewById(R.id.dialpad_view);
        assertTrue(telecom.screen(), dialpad != null && dialpad.isShown());
        // each key sends its tone while it is touched and shows in the digits
        for (String key : new String[] {"7", "3", "#"}) {
            telecom.tap(key);
        }
        // Only one call exists, so the first value in the calls map is the call that got the
        // tones. They add up in tap order, giving 73#.
        assertEquals("73#", telecom.calls.values().iterator().next().dtmf.toString());
        assertEquals("73#", ((TextView) telecom.activity.get().findViewById(R.id.digits))
                .getText().toString());
        telecom.tap(telecom.context.getString(R.string.secOnscreenKeypadHideText));
        dialpad = telecom.activity.get().findViewById(R.id.dialpad_view);
        // Passes whether the dialpad has been removed or is only not shown.
        assertFalse(dialpad != null && dialpad.isShown());
    }
}

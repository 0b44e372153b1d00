package com.android.incallui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the keypad button shows the dialpad and hides it again. */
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
    public void keypadShowsAndHides() throws Exception {
        telecom = new PhoneTelecom();
        telecom.setState(telecom.addCall(Call.STATE_DIALING, "+14155550123", "Ann Lee"),
                Call.STATE_ACTIVE);
        telecom.showCallScreen();
        telecom.tap(telecom.context.getString(R.string.secOnscreenKeypadText));
        View dialpad = telecom.activity.get().findViewById(R.id.dialpad_view);
        assertTrue(telecom.screen(), dialpad != null && dialpad.isShown());
        telecom.tap(telecom.context.getString(R.string.secOnscreenKeypadHideText));
        dialpad = telecom.activity.get().findViewById(R.id.dialpad_view);
        assertFalse(dialpad != null && dialpad.isShown());
    }
}

/*
 * Accepts Ann's ringing call on the heads-up popup, lets a second call ring, and triggers the left
 * handle of the incoming widget. Picking the dialog item that ends Ann's call must disconnect her
 * call, make the waiting call active, and record a disconnectCall request.
 */
package com.android.incallui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;

import com.android.incallui.widget.incomingwidget.IncomingCallImageWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job: a call waiting behind one answered on the popup is answered after ending that call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // drawn as in the start, where animations take time
public class WaitingCallTest {
    private PhoneTelecom telecom;

    @After
    public void tearDown() throws Exception {
        if (telecom != null) {
            telecom.shutDown();
        }
    }

    /**
     * Fails with the screen dump unless the call screen is open and its incoming widget is shown,
     * then dispatches the handle's trigger and settles so the result is visible.
     */
    private static void trigger(PhoneTelecom telecom, int handle) {
        assertNotNull(telecom.screen(), telecom.activity);
        IncomingCallImageWidget widget =
                telecom.activity.get().findViewById(R.id.incomingCallImageWidget);
        assertTrue(telecom.screen(), widget != null && widget.isShown());
        widget.dispatchTriggerEvent(handle);
        telecom.settle();
    }

    @Test
    public void endTheActiveCallThenAnswerTheWaitingOne() throws Exception {
        telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall active = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");
        telecom.tap("Accept");  // on the heads-up popup, which opens the call screen
        PhoneTelecom.FakeCall waiting = telecom.addCall(Call.STATE_RINGING, "+14155550199", "Bo Chen");
        trigger(telecom, IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE);
        // The label is built from the string resource with %s replaced by the active caller's
        // name, to match the dialog's text.
        telecom.tapItem(telecom.context.getString(R.string.waiting_call_dialog_Ending)
                .replace("%s", "Ann Lee"));
        assertEquals(Call.STATE_DISCONNECTED, active.state);
        assertEquals(Call.STATE_ACTIVE, waiting.state);
        // Checks the recorded requests as text, so any request whose text contains disconnectCall
        // passes.
        assertTrue(telecom.requests.toString().contains("disconnectCall"));
    }
}

/*
 * Checks that caller info sent from the paired phone reaches the watch: the wearable data layer
 * repository holds the sent name as its incoming label, and the call screen shows it, for a
 * ringing call relayed from the phone.
 */
package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;

import com.android.incallui.modelimpl.wearable.WearableDataLayerRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's caller info reaches the watch through the wearable data layer. */
@RunWith(RobolectricTestRunner.class)
public class WatchWearableDataTest {
    @Test
    public void phoneCallerInfoArrives() {
        WatchTelecom telecom = new WatchTelecom();
        // A call of the paired phone, relayed to the watch.
        WatchTelecom.FakeCall call =
                new WatchTelecom.FakeCall("tc@9", "+14155550123", null, Call.STATE_RINGING);
        call.extras.putInt("com.samsung.android.clientconnection.CONNECTION_MODE", 2);
        // The call is added with a null display name, so the name the screen shows can only come
        // from the caller info the phone sends next.
        telecom.addCall(call, 0, false);

        telecom.phoneSendsCallerInfo("Ann Lee");
        WearableDataLayerRepository repository = (WearableDataLayerRepository)
                InCallApp.getInstance().getModelsFactory().provideWearableDataLayerRepository();

        assertEquals("Ann Lee", repository.getCompanionPrimaryCallerInfoData().getIncomingLabel());
        assertTrue(telecom.screen(), telecom.screen().contains("Ann Lee"));
    }
}

package com.android.incallui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;

import com.android.incallui.modelimpl.wearable.WearableDataLayerRepository;
import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Job 6: the phone's caller info reaches the watch through the wearable data layer. */
@RunWith(RobolectricTestRunner.class)
public class WatchWearableDataTest {
    @Test
    public void phoneCallerInfoArrives() {
        WatchTelecom telecom = new WatchTelecom();
        // A call of the paired phone, relayed to the watch.
        WatchTelecom.FakeCall call =
                new WatchTelecom.FakeCall("tc@9", "+14155550123", null, Call.STATE_RINGING);
        call.extras.putInt("com.samsung.android.clientconnection.CONNECTION_MODE", 2);
        telecom.addCall(call, 0, false);
        WearableDataLayerRepository repository = (WearableDataLayerRepository)
                InCallApp.getInstance().getModelsFactory().provideWearableDataLayerRepository();

        // What the phone's in-call app sends when it knows the caller.
        String json = "{\"msgId\":\"1\",\"msgType\":4,\"deviceId\":\"phone\","
                + "\"inCallUiVersion\":\"1\",\"data\":{\"incomingLabel\":\"Ann Lee\"}}";
        repository.onMessageReceived(new MessageEvent() {
            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getPath() {
                return "/w_apps_incallui/primary_caller_info";
            }

            @Override
            public byte[] getData() {
                return json.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getSourceNodeId() {
                return "phone";
            }
        });
        telecom.settle();

        assertEquals("Ann Lee", repository.getCompanionPrimaryCallerInfoData().getIncomingLabel());
        assertTrue(telecom.screen(), telecom.screen().contains("Ann Lee"));
    }
}

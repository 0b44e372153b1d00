package com.android.incallui.ai.deeplink;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.android.incallui.CallList;
import com.samsung.android.sdk.bixby2.Sbixby;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Voice assistant deep links: accepting with no incoming call reports why it failed. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {

    @Test
    public void acceptWithoutIncomingCallFails() throws Exception {
        HashMap<String, List<String>> params = new HashMap<>();
        params.put("speaker", new ArrayList<>(Collections.singletonList("false")));
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        String[] response = new String[1];
        // the call list is a process-wide singleton: start from an empty one, as the phone does
        CallList calls = ReflectionHelpers.getStaticField(CallList.class, "sInstance");
        ReflectionHelpers.setStaticField(CallList.class, "sInstance",
                ReflectionHelpers.callConstructor(CallList.class));
        try {
            // InCallApp registered the deep-link handler under "AcceptCall"
            Sbixby.getInstance().executeAction("AcceptCall", bundle, r -> response[0] = r);
        } finally {
            ReflectionHelpers.setStaticField(CallList.class, "sInstance", calls);
        }
        JSONObject json = new JSONObject(response[0]);
        assertEquals("failure", json.getString("result"));
        assertEquals("NoIncomingCall", json.getString("description"));
    }
}

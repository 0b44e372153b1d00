package com.garvivan.services.rcs.capability;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;

import com.android.incallui.PhoneTelecom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** RCS share: a call with a contact whose capabilities include sharing shows the share controls. */
@RunWith(RobolectricTestRunner.class)
public class RcsCapabilitiesTest {

    @Test
    public void shareCapableContactGetsTheShareControlsOnTheCallScreen() throws Exception {
        // An operator with RCS and its enriched calling; the IMS service registered this phone
        // for RCS with shared map and sketch.
        PhoneTelecom.prop("CscFeature_IMS_ConfigRcsFeatures", "RCS_CPR");
        PhoneTelecom.prop("CscFeature_IMS_EnableRCSe", "true");
        PhoneTelecom.setting("system", "ims_rcs_own_features", String.valueOf(
                com.sec.ims.options.Capabilities.FEATURE_ENRICHED_SHARED_MAP
                        | com.sec.ims.options.Capabilities.FEATURE_ENRICHED_SHARED_SKETCH));
        PhoneTelecom.install("ims");

        PhoneTelecom telecom = new PhoneTelecom();
        // the heads-up popup shows the incoming call, which is then answered
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_RINGING, "+14155550123", "Ann Lee");
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.showCallScreen();
        PhoneTelecom.idle();
        telecom.settle();
        // The call plus (share) button shows; it waits for the contact's capabilities.
        assertFalse(telecom.find("Call plus").isEnabled());
        telecom.rcs("+14155550123", Arrays.asList("gsma.sharedmap", "gsma.sharedsketch"));
        assertTrue(telecom.find("Call plus").isEnabled());
        telecom.shutDown();
    }
}

package com.galvanor.nameid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telecom.Call;

import com.android.incallui.InCallApp;
import com.android.incallui.PhoneTelecom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Call protect: CNAP cleaned, block status read, the lookup app's block result shown; Block on
 * the end-of-call screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CallProtectTest {

    @Test
    public void cnapCleanedAndBlockResultToasted() {
        assertEquals("John Smith", NameIdHelper.lookupCnapName("SMITH, JOHN"));
        assertEquals("UNBLOCKED", NameIdHelper.getBlockStatus2("+14155550123"));

        new CallProtectReceiver().onReceive(InCallApp.getInstance(), new Intent("com.hiya.oem.ACTION_RESULT")
                .putExtra("REQUEST_TYPE", "BLOCK").putExtra("RESULT", "SUCCESS")
                .putExtra("NUMBER", "+14155550123"));
        assertEquals("+14155550123 blocked", ShadowToast.getTextOfLatestToast());

        new CallProtectReceiver().onReceive(InCallApp.getInstance(), new Intent("com.hiya.oem.ACTION_RESULT")
                .putExtra("REQUEST_TYPE", "BLOCK").putExtra("RESULT", "FAILURE").putExtra("ERROR_CODE", 400));
        Intent error = Shadows.shadowOf(InCallApp.getInstance()).getNextStartedActivity();
        assertEquals(CallProtectErrorDialogActivity.class.getName(), error.getComponent().getClassName());
    }

    @Test
    public void endScreenBlockTappedTwiceAsksCallProtectAndShowsItsAnswer() throws Exception {
        // An AT&T phone with call protect's second phase.
        PhoneTelecom.prop("CscFeature_VoiceCall_ConfigPhase", "1");
        PhoneTelecom.operator("ATT");
        PhoneTelecom telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = telecom.addCall(Call.STATE_RINGING, "+14155550188", null);
        telecom.showCallScreen();
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.setState(call, Call.STATE_DISCONNECTED);

        telecom.tap("Block");
        telecom.tap("Block");
        Intent block = telecom.otherActivities.get(telecom.otherActivities.size() - 1);
        assertEquals("com.hiya.block", block.getAction());
        assertEquals("+14155550188", block.getStringExtra("HIYA_BLOCK_NUMBER_KEY"));
        // The call protect app blocks the number and answers once.
        telecom.callProtect("SUCCESS", 0);
        assertEquals("+14155550188 blocked", ShadowToast.getTextOfLatestToast());
        telecom.shutDown();
    }
}

package com.galvanor.nameid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.incallui.InCallApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Call protect: CNAP cleaned, block status read, the lookup app's block result shown. */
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
}

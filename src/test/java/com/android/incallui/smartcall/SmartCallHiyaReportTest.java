package com.android.incallui.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.android.incallui.NotificationBroadcastReceiver;
import com.android.incallui.PhoneTelecom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Smart call: the "report" action of a call notification opens the report screen, which reports. */
@RunWith(RobolectricTestRunner.class)
public class SmartCallHiyaReportTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        mTelecom.shutDown();
    }

    @Test
    public void reportActionOpensReportScreenAndReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A US operator whose callers are looked up in the caller-reputation app, spam lookup on.
        SmartCallTest.lookUpUnknownCallers();
        mTelecom = new PhoneTelecom();

        app.sendBroadcast(new Intent(NotificationBroadcastReceiver.ACTION_REPORT_SMART_CALL)
                .setPackage(app.getPackageName()).putExtra("number", "+14155550199")
                .putExtra("categoryCode", 2));
        mTelecom.settle();
        assertTrue(mTelecom.screen(),
                mTelecom.activity.get() instanceof SmartCallHiyaReportActivity);

        // the report reaches the caller-reputation app, and the block screen follows
        mTelecom.tap("menu_done");
        try (Cursor reputation = app.getContentResolver().query(SmartCallContract.CALLER_INFO_URI,
                null, null, new String[] {"+14155550199"}, null)) {
            assertEquals(1, reputation.getCount());
        }
        assertTrue(mTelecom.screen(), mTelecom.activity.get() instanceof SmartCallBlockActivity);
    }
}

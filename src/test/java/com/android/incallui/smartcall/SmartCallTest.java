package com.android.incallui.smartcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.provider.BlockedNumberContract;
import android.telecom.Call;

import com.android.incallui.CallList;
import com.android.incallui.OnScreen;
import com.android.incallui.PhoneTelecom;
import com.android.incallui.R;
import com.android.incallui.smartcall.report.SmartCallReportActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Smart call: a flagged caller gets the spam label; the end screen blocks and reports him; a
 * caller that nobody reported keeps his number.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCallTest {
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        if (mTelecom != null) {
            mTelecom.shutDown();
        }
    }

    /**
     * A US operator whose unknown callers are looked up in the caller-reputation app; the user
     * has spam lookup on.
     */
    static void lookUpUnknownCallers() {
        PhoneTelecom.installSmartCall();
        PhoneTelecom.prop("CscFeature_Common_ConfigSvcProviderForUnknownNumber", "on,hiya,on");
        PhoneTelecom.operator("TMB");
        PhoneTelecom.setting("global", "spam_call_enable", "1");
    }

    @Test
    public void flaggedCallerShowsSpamLabelThenBlockAndReportScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        lookUpUnknownCallers();
        // Others have reported the number as fraud.
        PhoneTelecom.reputation("+14155550199", 2);

        mTelecom = new PhoneTelecom();
        PhoneTelecom.FakeCall call = mTelecom.addCall(Call.STATE_RINGING, "+14155550199", null);
        mTelecom.showCallScreen();
        // the lookup runs on its own thread (a minute at most, for a busy machine)
        long deadline = System.currentTimeMillis() + 60_000;
        while (mTelecom.find("Fraud") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            mTelecom.settle();
        }
        assertTrue(mTelecom.screen(), mTelecom.find("Fraud") != null);
        // the label shows on the call card, under the number
        OnScreen.assertInWindow(mTelecom.find("Fraud"));
        // the reputation's photo and number show in the photo's and the number's places
        Activity callScreen = mTelecom.activity.get();
        OnScreen.assertWithin(callScreen.findViewById(R.id.smart_call_photo),
                callScreen.findViewById(R.id.photoContainer));
        OnScreen.assertWithin(callScreen.findViewById(R.id.smart_call_number),
                callScreen.findViewById(R.id.callInfoContainer));

        mTelecom.setState(call, Call.STATE_ACTIVE);
        mTelecom.setState(call, Call.STATE_DISCONNECTED);
        Activity endScreen = mTelecom.activity.get();
        mTelecom.tap("Block");
        assertEquals("Calls from this number will be blocked.", ShadowToast.getTextOfLatestToast());
        assertTrue(BlockedNumberContract.isBlocked(app, "+14155550199"));

        endScreen.findViewById(R.id.smartCallReportButton).findViewById(R.id.endCallButtonStatic)
                .performClick();
        mTelecom.settle();
        assertTrue(mTelecom.screen(), mTelecom.activity.get() instanceof SmartCallReportActivity);
        // the category list comes from the caller-reputation app: the user picks the first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        mTelecom.settle();
        mTelecom.tap("menu_done");
        try (Cursor reputation = app.getContentResolver().query(SmartCallContract.CALLER_INFO_URI,
                null, null, new String[] {"+14155550199"}, null)) {
            reputation.moveToFirst();
            assertEquals("Telemarketing", reputation.getString(
                    reputation.getColumnIndex("reputationCategoryName")));
        }
    }

    @Test
    public void callerNobodyReportedShowsHisNumber() throws Exception {
        lookUpUnknownCallers();
        mTelecom = new PhoneTelecom();
        mTelecom.addCall(Call.STATE_RINGING, "+14155550177", null);
        mTelecom.showCallScreen();
        // the lookup runs on its own thread (a minute at most, for a busy machine)
        long deadline = System.currentTimeMillis() + 60_000;
        while (CallList.getInstance().getIncomingCall().getSmartCallSearching()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            mTelecom.settle();
        }
        assertTrue(mTelecom.screen(), mTelecom.find("+1 415-555-0177") != null);
    }

    @Test
    public void reportWithAccessTokenFilesTheNumberUnderItsCategory() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneTelecom.installSmartCall();
        // Debt collector (3), reported from a call.
        new SmartCallManager(app).report("+14155550166", 3,
                SmartCallContract.Report.INTERACTION_TYPE_CALL, "", "token");
        try (Cursor reputation = app.getContentResolver().query(SmartCallContract.CALLER_INFO_URI,
                null, null, new String[] {"+14155550166"}, null)) {
            reputation.moveToFirst();
            assertEquals("Debt collector", reputation.getString(
                    reputation.getColumnIndex("reputationCategoryName")));
        }
    }
}

/*
 * Covers the call-protect and caller-ID paths. NameIdHelper turns a CNAP name into display form
 * and reads block status, and CallProtectReceiver toasts a block success or starts an error dialog
 * activity on failure. On the end-of-call screen, Block sends a block Intent to the call-protect
 * app, whose answer comes back as a toast. A lookup callback keeps its cookie, so an answer that
 * arrives after the call left CallList still reaches the listener.
 */
package com.galvanor.nameid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.telecom.Call;

import com.android.incallui.CallList;
import com.android.incallui.CallerInfo;
import com.android.incallui.InCallApp;
import com.android.incallui.PhoneTelecom;
import com.android.internal.os.IResultReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Call protect: CNAP cleaned, block status read, the lookup app's block result shown; Block on
 * the end-of-call screen; a lookup answer that comes after the call has gone.
 */
@RunWith(RobolectricTestRunner.class)
public class CallProtectTest {

    @Test
    public void cnapCleanedAndBlockResultToasted() {
        // Worked example: the upper-case "LAST, FIRST" form comes back reordered as "First Last"
        // in title case.
        assertEquals("John Smith", NameIdHelper.lookupCnapName("SMITH, JOHN"));
        // With no block data set up, a number reads as "UNBLOCKED".
        assertEquals("UNBLOCKED", NameIdHelper.getBlockStatus2("+14155550123"));

        // A BLOCK request with RESULT "SUCCESS" is toasted as the number followed by " blocked".
        new CallProtectReceiver().onReceive(InCallApp.getInstance(), new Intent("com.hiya.oem.ACTION_RESULT")
                .putExtra("REQUEST_TYPE", "BLOCK").putExtra("RESULT", "SUCCESS")
                .putExtra("NUMBER", "+14155550123"));
        assertEquals("+14155550123 blocked", ShadowToast.getTextOfLatestToast());

        // A failed BLOCK with ERROR_CODE 400 and no NUMBER toasts nothing here. It starts
        // CallProtectErrorDialogActivity, which is read from the application's queue of started
        // activities.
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
        // Going through ACTIVE to DISCONNECTED brings up the end-of-call screen, where the Block
        // button is.
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.setState(call, Call.STATE_DISCONNECTED);

        telecom.tap("Block");
        telecom.tap("Block");
        // The block request is taken from the last activity started after both taps.
        Intent block = telecom.otherActivities.get(telecom.otherActivities.size() - 1);
        assertEquals("com.hiya.block", block.getAction());
        assertEquals("+14155550188", block.getStringExtra("HIYA_BLOCK_NUMBER_KEY"));
        // The call protect app blocks the number and answers once.
        telecom.callProtect("SUCCESS", 0);
        // The toast uses the same "<number> blocked" form as the receiver test above.
        assertEquals("+14155550188 blocked", ShadowToast.getTextOfLatestToast());
        telecom.shutDown();
    }

    @Test
    public void lookupAnswerAfterTheCallLeftStillReachesTheListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The feature flag and operator are set before PhoneTelecom is built.
        PhoneTelecom.prop("CscFeature_Contact_SupportGalvaNor", "true");
        PhoneTelecom.operator("TMB");
        PhoneTelecom telecom = new PhoneTelecom();
        PhoneTelecom.FakeCall fakeCall = telecom.addCall(Call.STATE_RINGING, "+14155550188", null);
        // The app's own Call object for the ringing call serves as the lookup cookie and gives the
        // id checked later.
        com.android.incallui.Call call = CallList.getInstance().getIncomingCall();
        // The caller-ID app is on the phone and the app binds its lookup service.
        PackageInfo nameId = new PackageInfo();
        nameId.packageName = "com.galvanor.nameid.tmobile";
        nameId.applicationInfo = new ApplicationInfo();
        nameId.applicationInfo.packageName = nameId.packageName;
        nameId.applicationInfo.enabled = true;
        // Installing an enabled package under that name lets the package manager find the
        // caller-ID app.
        shadowOf(app.getPackageManager()).installPackage(nameId);
        // Binding to the lookup component returns the binder of a real LookupService built by
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(nameId.packageName, "com.galvanor.nameid.service.LookupService"),
                Robolectric.setupService(com.galvanor.nameid.service.LookupService.class).onBind(null));
        // Initialization runs only after the package and the service binding exist, so it finds
        // both.
        NameIdHelper.initialize();
        telecom.settle();
        // the services that the call's screen started so far
        while (shadowOf(app).getNextStartedService() != null) {
            continue;
        }

        // Collects each cookie passed to the listener. The final check expects exactly one.
        List<Object> told = new ArrayList<>();
        CallerInfo callerInfo = new CallerInfo();
        callerInfo.phoneNumber = "+14155550188";
        // The query completes with token 0, the app's call as cookie and a CallerInfo holding only
        // the number.
        new NameIdCallbacks.NameIdFindInfoCallback(app, true, (token, cookie, info) -> told.add(cookie))
                .onQueryComplete(0, call, callerInfo);
        // The lookup app answers through the receiver's binder, as from its own process.
        Parcel parcel = Parcel.obtain();
        ((ResultReceiver) shadowOf(app).getNextStartedService()
                .getParcelableExtra("NAME_ID_RESULT_RECEIVER_KEY")).writeToParcel(parcel, 0);
        // The position is rewound to 0 so the binder is read from where writing began.
        parcel.setDataPosition(0);
        IResultReceiver lookup = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        // The call ends and leaves the call list before the lookup answers.
        telecom.setState(fakeCall, Call.STATE_DISCONNECTED);
        // Idling the main looper 10 seconds ahead lets the disconnected call's delayed removal
        // run, which the next line confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(CallList.getInstance().getCallById(call.getId()));
        // The answer is sent only after the call is gone from CallList, with result code 3 and no
        // data.
        lookup.send(3, null);
        telecom.settle();
        // The listener must have been called once, with the app's Call object as cookie, even
        // though CallList no longer has the call.
        assertEquals(List.of(call), told);
        telecom.shutDown();
    }
}

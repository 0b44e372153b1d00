/*
 * Checks that a ringing call from the number of a second phone joined to the fake cloud makes the
 * first call's contact cache entry AGIF-enabled. The device joins and the other phone exists
 * before the call is added, and the test then polls until the flag turns on.
 */
package com.android.incallui.coreapps;

import android.telecom.Call;

import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.PhoneTelecom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The other party's AGIF capability, asked of the cloud SDK's API server during a call. */
@RunWith(RobolectricTestRunner.class)
public class CoreAppsManagerTest {
    private CloudDevice mDevice;
    private PhoneTelecom mTelecom;

    @After
    public void tearDown() throws Exception {
        if (mTelecom != null) {
            mTelecom.shutDown();
        }
        mDevice.stop();
    }

    /**
     * Null until the call list holds a call, so each wait checks for null before it reads the
     * flag.
     */
    private ContactInfoCache.ContactCacheEntry entry() {
        com.android.incallui.Call call = CallList.getInstance().getFirstCall();
        return call == null ? null : ContactInfoCache.getInstance(mDevice.app).getInfo(call.getId());
    }

    @Test
    public void callWithJoinedPartyTurnsAgifOn() throws Exception {
        mDevice = new CloudDevice();
        mDevice.join();
        mDevice.new OtherPhone("450059999999999", "821098765432");

        mTelecom = new PhoneTelecom();
        mTelecom.addCall(Call.STATE_RINGING, "+821098765432", null);
        mDevice.waitUntil(() -> entry() != null && entry().isEnableAgif);
    }
}

/*
 * One Robolectric test covering two failure paths of EnhancedGroup. A create request made before
 * the device joins fails inside the SDK with -117 and sends nothing. After the join, a group-info
 * lookup for the unknown id "g404" fails with the group server's code. It reuses
 * EnhancedGroupTest.group to build the API and EnhancedGroupTest.Got as the listener, and it polls
 * the listener's volatile fields with waitUntil.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CreateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupInfoRequest;
import com.samsung.android.sdk.ssf.common.model.ResultCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group requests that fail reach the caller's listener as errors. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedGroupErrorsTest {
    /**
     * Assigned in the test and stopped in tearDown.
     */
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    @Test
    public void requestsFailWhenNotJoinedAndWhenTheServerRefuses() throws Exception {
        mDevice = new CloudDevice();
        EnhancedGroup group = EnhancedGroupTest.group(mDevice);

        // Before the device joined, nothing is sent: the listener hears -117.
        EnhancedGroupTest.Got notJoined = new EnhancedGroupTest.Got();
        group.createGroup(new CreateGroupRequest.Builder().setGroupName("Family").build(), notJoined);
        // The error reaches the listener asynchronously, so the test polls for it.
        mDevice.waitUntil(() -> notJoined.error != null);
        assertEquals(-117, notJoined.error.getResultCode());
        // An empty request log shows the call failed before anything was sent.
        assertTrue(mDevice.server.getRequests().isEmpty());

        // Joined, a group that is not there: the group server's code.
        mDevice.join();
        EnhancedGroupTest.Got refused = new EnhancedGroupTest.Got();
        group.getGroupInfo(new GetGroupInfoRequest.Builder().setId("g404").setReqId(7).build(), refused);
        // The wait ends on either callback, so a wrong success is caught by assertNull instead of
        // waiting out the timeout.
        mDevice.waitUntil(() -> refused.error != null || refused.response != null);
        assertNull(refused.response);
        // The request id 7 set on the builder comes back in the error.
        assertEquals(7, refused.error.getReqId());
        assertEquals(ResultCode.SERVER_ERROR, refused.error.getResultCode());
        // The result code is SERVER_ERROR, and the server's own code -108 is kept beside it.
        assertEquals(-108, refused.error.getServerErrorCode());
    }
}

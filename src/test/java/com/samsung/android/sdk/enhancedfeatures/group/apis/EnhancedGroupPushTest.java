/*
 * One Robolectric test of the group invitation flow. The device joins, registers a push listener,
 * then creates a group that lists its own MSISDN as a member, which makes the server queue an
 * invitation. deliverPushes hands that invitation to the SDK, and the listener records it in a
 * thread-safe list. The test answers it with action 1. A second, identical answer is refused with
 * server code -115.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis;

import static org.junit.Assert.assertEquals;

import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.EnhancedGroupPushListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ResponsePushListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CreateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ResponsePushRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CreateGroupResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An invitation to a group reaches the push listener, and is accepted once. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedGroupPushTest {
    /**
     * Assigned in the test and stopped in tearDown.
     */
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /**
     * Listener for responseGroupPushInfo. Its fields are volatile so values written by the
     * callback are seen by the test thread polling them.
     */
    static class Answer implements ResponsePushListener {
        volatile BaseResponse response;
        volatile ErrorResponse error;

        public void onSuccess(BaseResponse r) { response = r; }
        public void onError(ErrorResponse e) { error = e; }
    }

    @Test
    public void invitationIsPushedToTheListenerAndAcceptedOnlyOnce() throws Exception {
        mDevice = new CloudDevice();
        mDevice.join();
        EnhancedGroup group = EnhancedGroupTest.group(mDevice);
        // A CopyOnWriteArrayList, because the listener adds batches while the test thread reads
        // the list.
        List<List<GroupPushMessage>> received = new CopyOnWriteArrayList<>();
        group.addPushListener(new EnhancedGroupPushListener() {
            public void onReceivePushMessage(List<GroupPushMessage> messages) { received.add(messages); }
            // Push errors are ignored; the test only waits for a message to arrive.
            public void onError(ErrorResponse e) { }
        });

        // A group with this phone's own number in it: the server invites it by a push.
        EnhancedGroupTest.Got got = new EnhancedGroupTest.Got();
        // The only member is this device's own number, so the invitation goes back to this phone.
        group.createGroup(new CreateGroupRequest.Builder().setGroupName("Team")
                .setMembers(Collections.singletonList(new MemberRequest(CloudDevice.MSISDN)))
                .setMessage("Welcome").build(), got);
        // EnhancedGroupTest.answer fails the test at this point if the create request errored.
        CreateGroupResponse created = EnhancedGroupTest.answer(mDevice, got);
        // deliverPushes returns the number of pushes it delivered; exactly one invitation is
        // expected.
        assertEquals(1, mDevice.deliverPushes());
        mDevice.waitUntil(() -> !received.isEmpty());
        // The first message of the first batch is the invitation. It carries the new group's id,
        // name and message.
        GroupPushMessage invitation = received.get(0).get(0);
        assertEquals(created.getId(), invitation.getId());
        assertEquals("Team", invitation.getGroupName());
        assertEquals("Welcome", invitation.getMessage());

        Answer accepted = new Answer();
        // Action 1 is the answer this test treats as accepting.
        group.responseGroupPushInfo(new ResponsePushRequest.Builder().setId(invitation.getId())
                .setAction(1).build(), accepted);
        mDevice.waitUntil(() -> accepted.response != null || accepted.error != null);
        // The first answer must succeed with no error.
        assertEquals(null, accepted.error);
        Answer again = new Answer();
        group.responseGroupPushInfo(new ResponsePushRequest.Builder().setId(invitation.getId())
                .setAction(1).build(), again);
        mDevice.waitUntil(() -> again.error != null);
        // The same answer sent again is refused with server code -115.
        assertEquals(-115, again.error.getServerErrorCode());
    }
}

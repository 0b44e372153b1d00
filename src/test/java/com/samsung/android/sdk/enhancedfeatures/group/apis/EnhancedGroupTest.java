/*
 * Robolectric tests of the EnhancedGroup calls against the CloudDevice's group server, together
 * with two helpers the other group tests share. group builds the API with the group module
 * enabled. Got is one listener for all five group calls. answer waits for Got to hear back, fails
 * on an error and returns the response cast to the caller's type. The test runs create, add
 * member, delete member, list and read in order, and each step feeds on the group id returned by
 * the create.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.android.incallui.coreapps.CloudDevice;
import com.android.incallui.coreapps.EFController;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.AddGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CreateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupMemberListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupInfoListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsUserBelongsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.AddGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CreateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupMemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsUserBelongsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.AddGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CreateGroupResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupMemberResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsUserBelongsResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** A group made, its members changed, and the groups and the group read back, on the group server. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedGroupTest {
    /**
     * Assigned in the test and stopped in tearDown.
     */
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    /**
     * Each onSuccess overload stores into the same Object field, and answer casts it back. The
     * fields are never cleared, so every request needs a new Got.
     */
    static class Got implements CreateGroupListener, AddGroupMembersListener, DeleteGroupMemberListener,
            GetGroupsUserBelongsListener, GetGroupInfoListener {
        volatile Object response;
        volatile ErrorResponse error;

        public void onSuccess(CreateGroupResponse r) { response = r; }
        public void onSuccess(AddGroupMembersResponse r) { response = r; }
        public void onSuccess(DeleteGroupMemberResponse r) { response = r; }
        public void onSuccess(GetGroupsUserBelongsResponse r) { response = r; }
        public void onSuccess(GroupResponse r) { response = r; }
        public void onError(ErrorResponse e) { error = e; }
    }

    /**
     * Builds the SDK from the device's builder with the group module added and enabled, then
     * returns EnhancedGroup.getInstance for it.
     */
    static EnhancedGroup group(CloudDevice device) {
        return EnhancedGroup.getInstance(device.sdkBuilder()
                .addEnhancedGroup()
                .enableEnhancedModule()
                .build());
    }

    /** Waits for the answer; fails with the error when the request failed. */
    static <T> T answer(CloudDevice device, Got got) throws InterruptedException {
        // Waits for either callback.
        device.waitUntil(() -> got.response != null || got.error != null);
        // On error the compared value is the result code and the server message joined by a space,
        // so the failure report shows why. On success null is compared with null and the assertion
        // passes.
        assertEquals(null, got.error == null ? null : got.error.getResultCode() + " "
                + got.error.getServerErrorMessage());
        // The cast is unchecked. If the caller asks for the wrong type, the ClassCastException is
        // thrown at the caller's assignment.
        @SuppressWarnings("unchecked")
        T r = (T) got.response;
        return r;
    }

    @Test
    public void groupIsCreatedItsMembersAddedAndRemovedAndItIsListedAndRead() throws Exception {
        mDevice = new CloudDevice();
        mDevice.join();
        // Two other phones, each with its own identifier and MSISDN, that the group can contain.
        CloudDevice.OtherPhone ann = mDevice.new OtherPhone("450059999999999", "821098765432");
        CloudDevice.OtherPhone bob = mDevice.new OtherPhone("450058888888888", "821055556666");
        EnhancedGroup group = group(mDevice);

        Got got = new Got();
        // Ann is a registered phone, while "820000000000" belongs to no phone, so the create
        // response must list it in getNonMembers.
        group.createGroup(new CreateGroupRequest.Builder().setGroupName("Family").setType("family")
                .setMetaData("{\"color\":\"red\"}")
                .setMembers(Arrays.asList(new MemberRequest(ann.msisdn), new MemberRequest("820000000000")))
                .setMessage("Join us").build(), got);
        CreateGroupResponse created = answer(mDevice, got);
        assertNotNull(created.getId());
        // The owner is this device's DUID, and the app id is EFController.APP_ID.
        assertEquals(EasySignUpInterface.getDuid(mDevice.app), created.getOwnerId());
        assertEquals(EFController.APP_ID, created.getAppId());
        assertEquals(Collections.singletonList("820000000000"), created.getNonMembers());

        // A fresh Got, because the previous one still holds the create response.
        got = new Got();
        group.addGroupMembers(new AddGroupMembersRequest.Builder().setId(created.getId())
                .setMembers(Collections.singletonList(new MemberRequest(bob.msisdn))).build(), got);
        AddGroupMembersResponse added = answer(mDevice, got);
        // The counts asserted here and below, 2 then 1, track Ann and Bob, then Bob alone. Neither
        // the owner nor the unregistered number adds to them.
        assertEquals(2, added.getCount());

        got = new Got();
        group.deleteGroupMember(new DeleteGroupMemberRequest.Builder().setId(created.getId())
                .setMemberId(ann.msisdn).build(), got);
        DeleteGroupMemberResponse removed = answer(mDevice, got);
        assertEquals(1, removed.getCount());

        got = new Got();
        // Listing is filtered by the type "family" that was set at create time.
        group.getGroupsByUserId(new GetGroupsUserBelongsRequest.Builder().setType("family").build(), got);
        GetGroupsUserBelongsResponse mine = answer(mDevice, got);
        assertEquals(1, mine.getCount());
        assertEquals("Family", mine.getGroups().get(0).getGroupName());
        assertEquals(created.getId(), mine.getGroups().get(0).getId());

        got = new Got();
        group.getGroupInfo(new GetGroupInfoRequest.Builder().setId(created.getId()).build(), got);
        GroupResponse info = answer(mDevice, got);
        assertEquals("Family", info.getGroupName());
        assertEquals("family", info.getType());
        assertEquals(1, info.getMembersCount());
        // The metadata JSON comes back exactly as it was sent.
        assertEquals("{\"color\":\"red\"}", info.getMetaData());
    }
}

/*
 * Creates a group and reports the server's description of the created group back to the listener.
 * The three-argument start copies app id, id and optional id from the EnhancedGroup into inherited
 * fields and stores the request; start() merges those with the request's name, option, metadata,
 * members, message, service id and type into one GroupInfoRequest and sends it. onResponse maps
 * the returned GroupInfoDetails onto a CreateGroupResponse, or reports any non-200 status as an
 * error.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CreateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CreateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CreateGroupResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupInfoRequest;
import com.samsung.android.sdk.ssf.group.io.GroupMembersId;
import com.samsung.android.sdk.ssf.group.io.MemberRequest;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupTransaction extends Transaction {
    private CreateGroupRequest mRequest;
    /**
     * Typed copy of the listener; the callback below calls it with CreateGroupResponse or
     * ErrorResponse.
     */
    private CreateGroupListener mListener;

    public CreateGroupTransaction(Context context) {
        super(context);
    }

    public void start(EnhancedGroup enhancedGroup, CreateGroupRequest createGroupRequest,
                      CreateGroupListener createGroupListener) {
        this.mListener = createGroupListener;
        super.mListener = createGroupListener;
        mRequest = createGroupRequest;

        // These inherited fields must be filled before start(), which copies them into app_id,
        // owner_id and optional_id of the payload.
        mAppId = enhancedGroup.getAppId();
        mId = enhancedGroup.getId();
        mOptionalId = enhancedGroup.getOptionalId();

        start();
    }

    @Override
    public void start() {
        GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
        groupInfoRequest.app_id = mAppId;
        groupInfoRequest.owner_id = mId;
        groupInfoRequest.group_name = mRequest.getGroupName();
        groupInfoRequest.optional_id = mOptionalId;
        groupInfoRequest.option = mRequest.getOption();
        groupInfoRequest.meta_data = mRequest.getMetaData();

        // The member list sent is never null: null or empty input gives an empty list.
        List<MemberRequest> memberRequests = new ArrayList<>();
        if (mRequest.getMembers() != null && !mRequest.getMembers().isEmpty()) {
            // Fully qualified to avoid clashing with the imported SSF MemberRequest type.
            for (com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest member : mRequest.getMembers()) {

                // Null entries are skipped, so an input of three members with one null sends two.
                if (member == null) {
                    continue;
                }
                MemberRequest memberRequest = new MemberRequest();
                memberRequest.id = member.getId();
                memberRequest.optional_id = member.getOptionalId();
                memberRequest.permission = member.getPermission();
                memberRequests.add(memberRequest);
            }
        }

        groupInfoRequest.members = memberRequests;
        groupInfoRequest.message = mRequest.getMessage();
        groupInfoRequest.sid = mRequest.getServiceId();
        groupInfoRequest.type = mRequest.getType();

        GroupManager.createGroup(CommonApplication.getSsfClient(null), mRequest.getReqId(), mSsfListener, groupInfoRequest,
                mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int token, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object userData) {
            // Only status 200 counts as success; any other status is passed to onError with the
            // SSF result code and server error details.
            if (result.httpStatusCode != 200) {

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(userData);

                mListener.onError(errorResponse);
                return;
            }

            CreateGroupResponse createGroupResponse = new CreateGroupResponse();
            // On success the payload is cast to GroupInfoDetails and its fields are copied one to
            // one; reqId and userData come from the callback arguments.
            GroupInfoDetails groupInfoDetails = (GroupInfoDetails) object;

            createGroupResponse.setAppId(groupInfoDetails.app_id);
            createGroupResponse.setGroupName(groupInfoDetails.group_name);
            createGroupResponse.setId(groupInfoDetails.id);
            createGroupResponse.setOption(groupInfoDetails.option);
            createGroupResponse.setOwnerId(groupInfoDetails.owner_id);
            createGroupResponse.setSid(groupInfoDetails.sid);
            createGroupResponse.setType(groupInfoDetails.type);
            createGroupResponse.setReqId(reqId);
            createGroupResponse.setUserData(userData);

            // Turn the meta data back into a JSON string.
            Gson gson = new Gson();
            // Gson writes a null meta_data as the string "null", so the response still gets a
            // non-null string in that case.
            createGroupResponse.setMetaData(gson.toJson(groupInfoDetails.meta_data));


            // Non-members are reduced to their id strings in reply order; a null or empty list
            // leaves the field unset.
            if (groupInfoDetails.non_members != null && !groupInfoDetails.non_members.isEmpty()) {
                List<String> nonMembers = new ArrayList<>();

                for (GroupMembersId groupMembersId : groupInfoDetails.non_members) {
                    nonMembers.add(groupMembersId.id);
                }

                createGroupResponse.setNonMembers(nonMembers);
            }

            mListener.onSuccess(createGroupResponse);
        }
    };
}

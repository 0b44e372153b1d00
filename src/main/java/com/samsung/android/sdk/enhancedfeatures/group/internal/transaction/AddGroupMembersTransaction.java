/*
 * Sends a request to add members to an existing group and turns the asynchronous reply into an
 * add-members result or an error for the caller's listener. The three-argument start stores the
 * request and listener, then calls the no-argument start, which builds the outgoing group-list
 * payload and hands it to GroupManager together with mSsfListener. That callback later converts
 * the reply and calls either onError or onSuccess on the stored listener, never both.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.AddGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.AddGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.AddGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupAddResponse;
import com.samsung.android.sdk.ssf.group.io.GroupListRequest;
import com.samsung.android.sdk.ssf.group.io.GroupMembersId;
import com.samsung.android.sdk.ssf.group.io.MemberRequest;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMembersTransaction extends Transaction {
    /**
     * Set only by the three-argument start; the no-argument start reads it without a null check,
     * so that overload has to run first.
     */
    private AddGroupMembersRequest mRequest;
    /**
     * The same listener is also stored in the inherited field; the response handler calls this
     * typed copy so it can pass AddGroupMembersResponse.
     */
    private AddGroupMembersListener mListener;

    public AddGroupMembersTransaction(Context context) {
        super(context);
    }

    public void start(EnhancedGroup enhancedGroup, AddGroupMembersRequest addGroupMembersRequest,
                      AddGroupMembersListener addGroupMembersListener) {
        this.mListener = addGroupMembersListener;
        super.mListener = addGroupMembersListener;
        mRequest = addGroupMembersRequest;
        mId = enhancedGroup.getId();
        start();
    }

    @Override
    public void start() {

        GroupListRequest groupListRequest = new GroupListRequest();
        groupListRequest.message = mRequest.getMessage();

        // A null or empty member list leaves the payload's member list unset, so only the message
        // is sent.
        if (mRequest.getMembers() != null && mRequest.getMembers().size() != 0) {
            ArrayList<MemberRequest> memberRequests = new ArrayList<MemberRequest>();
            // The loop variable is the public API MemberRequest, written in full because the
            // imported MemberRequest is the SSF type with the same simple name.
            for (com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest member : mRequest.getMembers()) {
                MemberRequest memberRequest = new MemberRequest();
                memberRequest.id = member.getId();
                memberRequest.optional_id = member.getOptionalId();
                memberRequest.permission = member.getPermission();
                memberRequests.add(memberRequest);
            }

            groupListRequest.setMembersList(memberRequests);
        }

        // Passing mSsfListener routes the reply to onResponse below.
        GroupManager
                .addGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(),
                        mRequest.getMemberId(), groupListRequest, mSsfListener, mRequest.getUserData(), null);


    }


    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object userData) {


            // Only status 200 counts as success; any other code, such as 201 or 404, is reported
            // through onError with the SSF result code and server error details.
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

            AddGroupMembersResponse addGroupMembersResponse = new AddGroupMembersResponse();

            GroupAddResponse groupAddResponse = (GroupAddResponse) object;
            addGroupMembersResponse.setId(groupAddResponse.id);
            addGroupMembersResponse.setCount(groupAddResponse.count);

            addGroupMembersResponse.setReqId(reqId);
            addGroupMembersResponse.setUserData(userData);

            // Non-members are reduced to their id strings in reply order, e.g. entries with ids
            // "a" and "b" give ["a", "b"]; a null or empty list leaves the field unset.
            if (groupAddResponse.non_members != null && groupAddResponse.non_members.size() > 0) {
                List<String> nonMemebers = new ArrayList<>();
                for (GroupMembersId gm : groupAddResponse.non_members) {
                    nonMemebers.add(gm.id);
                }
                addGroupMembersResponse.setNonMembers(nonMemebers);
            }


            mListener.onSuccess(addGroupMembersResponse);
        }
    };
}

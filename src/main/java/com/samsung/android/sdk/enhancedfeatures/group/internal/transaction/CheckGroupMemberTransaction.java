/*
 * Asks the server about a set of member ids in one group and converts the answer into member
 * responses for the caller's listener. The three-argument start stores request and listener and
 * then calls start(), which reduces each requested member to its id and sends the list through
 * GroupManager with mSsfListener. onResponse later sends the reply to onError, or builds a
 * CheckGroupMembersResponse for onSuccess.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CheckGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CheckGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CheckGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.MemberResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.Member;
import com.samsung.android.sdk.ssf.group.io.MemberId;
import com.samsung.android.sdk.ssf.group.io.MemberListRequest;
import com.samsung.android.sdk.ssf.group.io.MemberResponseList;

import java.util.ArrayList;
import java.util.List;

public class CheckGroupMemberTransaction extends Transaction {
    /**
     * Read by start() without a null check, so the three-argument start must set it before start()
     * runs.
     */
    private CheckGroupMembersRequest mRequest;
    private CheckGroupMembersListener mListener;

    public CheckGroupMemberTransaction(Context context) {
        super(context);
    }

    public void start(EnhancedGroup enhancedGroup, CheckGroupMembersRequest checkGroupMembersRequest,
                      CheckGroupMembersListener checkGroupMembersListener) {
        this.mListener = checkGroupMembersListener;
        // The typed field is the one the callback below uses, so both receive the same listener.
        super.mListener = checkGroupMembersListener;
        mRequest = checkGroupMembersRequest;
        start();
    }

    @Override
    public void start() {
        MemberListRequest memberListRequest = null;
        // With no members requested the payload stays null and is passed to GroupManager as null;
        // otherwise only each member's id is sent, while optional id and permission are not
        // copied.
        if (mRequest.getMembers() != null && mRequest.getMembers().size() != 0) {
            List<MemberId> memberIds = new ArrayList<>();
            for (MemberRequest memberRequest : mRequest.getMembers()) {
                MemberId memberId = new MemberId();
                memberId.id = memberRequest.getId();
                memberIds.add(memberId);
            }
            memberListRequest = new MemberListRequest(memberIds);
        }

        GroupManager.checkGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(),
                memberListRequest, mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object userData) {
            // Only status 200 counts as success; anything else, for example 403, becomes an
            // ErrorResponse carrying the callback's reqId and userData.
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

            CheckGroupMembersResponse checkGroupMembersResponse = new CheckGroupMembersResponse();
            MemberResponseList memberResponseList = (MemberResponseList) object;

            // Each returned member is passed to the MemberResponse constructor as id, optional id,
            // permission, status, in that order; a reply with three members gives a list of three,
            // and a null or empty list leaves members unset.
            if (memberResponseList.members != null && memberResponseList.members.size() != 0) {
                List<MemberResponse> members = new ArrayList<>();
                for (Member member : memberResponseList.members) {
                    MemberResponse memberResponse = new MemberResponse(member.id,
                            member.optional_id,
                            member.permission,
                            member.status);
                    members.add(memberResponse);
                }

                checkGroupMembersResponse.setMembers(members);
            }

            // reqId and userData come from the callback arguments, not from mRequest.
            checkGroupMembersResponse.setReqId(reqId);
            checkGroupMembersResponse.setUserData(userData);

            mListener.onSuccess(checkGroupMembersResponse);
        }
    };
}

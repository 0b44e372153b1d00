/*
 * Fetches one page of a group's members and hands it to a GetGroupMembersListener. start(group,
 * request, listener) stores the request and listener, then start() passes the group id and the
 * paging values display and offset to GroupManager. The reply lands in mSsfListener. A non-200
 * status becomes an ErrorResponse. A 200 reply's GroupMemberResponse is copied, paging data and
 * member entries included, into a GetGroupMembersResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.MemberResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupMemberResponse;
import com.samsung.android.sdk.ssf.group.io.Member;

import java.util.ArrayList;
import java.util.List;

public class GetGroupMembersTransaction extends Transaction {

    private GetGroupMembersListener mListener;
    private GetGroupMembersRequest mRequest;

    public GetGroupMembersTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // display and offset are passed straight through for paging; the server's reply echoes
        // them back together with total, count and pages_remain.
        GroupManager.getGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(),
                mRequest.getId(), mRequest.getDisplay(), mRequest.getOffset(), mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {}

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // Every status other than 200 goes to onError, carrying the result code, server error
            // code and message from the SsfResult.
            if (ssfResult.httpStatusCode != 200) {
                /** On Error() */
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                response.setUserData(userData);
                mListener.onError(response);
            } else {
                /** On Success() */
                /**
                 *  Transform result to Response type
                 */
                GetGroupMembersResponse response = new GetGroupMembersResponse();
                // The success result is cast to GroupMemberResponse, so this callback relies on
                // GroupManager returning that type for the members call.
                GroupMemberResponse groupMemberResponse = (GroupMemberResponse) result;
                response.setReqId(reqId);
                response.setUserData(userData);

                response.setId(groupMemberResponse.id);
                response.setTotal(groupMemberResponse.total);
                response.setCount(groupMemberResponse.count);
                response.setDisplay(groupMemberResponse.display);
                response.setOffset(groupMemberResponse.offset);
                // pages_remain is copied as given, so the caller can use it to decide whether to
                // ask again with a later offset.
                response.setPagesRemain(groupMemberResponse.pages_remain);

                /** Set Group Members Info     */
                if (groupMemberResponse.members != null && groupMemberResponse.members.size() != 0) {
                    List<MemberResponse> members = new ArrayList<MemberResponse>();
                    for (Member member : groupMemberResponse.members) {
                        // Each Member keeps only its id, optional id, permission and status, in
                        // the server's order.
                        members.add(new MemberResponse(member.id, member.optional_id, member.permission, member.status));
                    }
                    response.setMembers(members);
                }
                /** on Success */
                mListener.onSuccess(response);
            }
        }
    };

    /** Implementation methods */
    public void start(EnhancedGroup group, GetGroupMembersRequest request, GetGroupMembersListener listener) {
        // The inherited listener and the typed listener are both assigned first; then the stored
        // request drives start().
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        start();
    }
}

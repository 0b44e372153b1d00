/*
 * Asks the server to delete the request's id from all groups, filtered by the request's type, and
 * returns how many groups were affected and their ids. The three-argument start stores request and
 * listener and calls start(), which hands both values to GroupManager with mSsfListener.
 * onResponse builds a DeleteMemberFromAllGroupsResponse on status 200 and an ErrorResponse
 * otherwise.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteMemberFromAllGroupsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteMemberFromAllGroupsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteMemberFromAllGroupsResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.DeleteMemberResponse;
import com.samsung.android.sdk.ssf.group.io.MemberId;

import java.util.ArrayList;
import java.util.List;

public class DeleteMemberFromAllGroupsTransaction extends Transaction {
    private DeleteMemberFromAllGroupsRequest mRequest;
    private DeleteMemberFromAllGroupsListener mListener;

    public DeleteMemberFromAllGroupsTransaction(Context context) {
        super(context);
    }

    public void start(EnhancedGroup enhancedGroup, DeleteMemberFromAllGroupsRequest deleteMemberFromAllGroupsRequest,
                      DeleteMemberFromAllGroupsListener deleteMemberFromAllGroupsListener) {
        this.mListener = deleteMemberFromAllGroupsListener;
        super.mListener = deleteMemberFromAllGroupsListener;
        mRequest = deleteMemberFromAllGroupsRequest;
        // The EnhancedGroup argument is not read here; everything sent comes from the request.
        start();
    }

    @Override
    public void start() {
        // Both the id and the type come from mRequest, so it must be set before this runs.
        GroupManager.deleteMemberFromAllGroups(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(),
                mRequest.getType(), mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object userData) {
            // Only status 200 counts as success; any other status becomes an ErrorResponse with
            // the SSF result code and server error details.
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

            DeleteMemberFromAllGroupsResponse deleteMemberFromAllGroupsResponse = new DeleteMemberFromAllGroupsResponse();
            DeleteMemberResponse deleteMemberResponse = (DeleteMemberResponse) object;
            // The reported groups_count, not the size of deleted_groups, decides whether the id
            // list is built below.
            deleteMemberFromAllGroupsResponse.setGroupsCount(deleteMemberResponse.groups_count);

            if (deleteMemberFromAllGroupsResponse.getGroupsCount() != 0) {
                List<String> deletedGroups = new ArrayList<>();
                // Each MemberId is reduced to its id string in reply order, so a count of 3 with
                // three entries gives three ids; a count of 0 leaves deletedGroups unset.
                for (MemberId m : deleteMemberResponse.deleted_groups) {
                    deletedGroups.add(m.id);
                }

                deleteMemberFromAllGroupsResponse.setDeletedGroups(deletedGroups);
            }

            // reqId and userData
            deleteMemberFromAllGroupsResponse.setReqId(reqId);
            deleteMemberFromAllGroupsResponse.setUserData(userData);

            mListener.onSuccess(deleteMemberFromAllGroupsResponse);
        }
    };
}

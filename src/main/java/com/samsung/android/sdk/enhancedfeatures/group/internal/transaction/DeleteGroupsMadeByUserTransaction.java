/*
 * Asks the server to delete groups for the EnhancedGroup's id, filtered by the request's type, and
 * reports a per-group deletion result. The three-argument start stores request and listener and
 * copies the EnhancedGroup id into mId; start() sends mId and the type through GroupManager with
 * mSsfListener. onResponse turns a 200 reply into a count plus a list of id and deleted-flag
 * pairs, and anything else into an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupsMadeByUserListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupsMadeByUserRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupsMadeByUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.DeletedGroupInfo;
import com.samsung.android.sdk.ssf.group.io.GroupDeleteResponse;

import java.util.ArrayList;
import java.util.List;

public class DeleteGroupsMadeByUserTransaction extends Transaction {
    private DeleteGroupsMadeByUserRequest mRequest;
    private DeleteGroupsMadeByUserListener mListener;

    public DeleteGroupsMadeByUserTransaction(Context context) {
        super(context);
    }

    public void start(EnhancedGroup enhancedGroup, DeleteGroupsMadeByUserRequest deleteGroupsMadeByUserRequest,
                      DeleteGroupsMadeByUserListener deleteGroupsMadeByUserListener) {
        this.mListener = deleteGroupsMadeByUserListener;
        super.mListener = deleteGroupsMadeByUserListener;
        mRequest = deleteGroupsMadeByUserRequest;
        // start() sends mId rather than an id from the request, so it must be set before start()
        // runs.
        mId = enhancedGroup.getId();
        start();
    }

    @Override
    public void start() {
        GroupManager.deleteMyGroups(CommonApplication.getSsfClient(null), mRequest.getReqId(), mId,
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

            DeleteGroupsMadeByUserResponse deleteGroupsMadeByUserResponse = new DeleteGroupsMadeByUserResponse();
            GroupDeleteResponse groupDeleteResponse = (GroupDeleteResponse) object;

            // The count is copied first because it, not the size of the groups list, decides
            // whether the list is built below.
            deleteGroupsMadeByUserResponse.setGroupsCount(groupDeleteResponse.getGroups_count());

            // With a count of 2 and two DeletedGroupInfo entries this yields two Group objects,
            // each with its id and deleted flag; a count of 0 leaves groups unset and getGroups()
            // is never read.
            if (deleteGroupsMadeByUserResponse.getGroupsCount() != 0) {
                List<DeleteGroupsMadeByUserResponse.Group> groups = new ArrayList<DeleteGroupsMadeByUserResponse.Group>();
                for (DeletedGroupInfo info : groupDeleteResponse.getGroups()) {
                    DeleteGroupsMadeByUserResponse.Group group = new DeleteGroupsMadeByUserResponse.Group();
                    group.setId(info.getId());
                    group.setDeleted(info.getDeleted());

                    groups.add(group);
                }

                deleteGroupsMadeByUserResponse.setGroups(groups);
            }

            // reqId and userData are the values delivered to this callback.
            deleteGroupsMadeByUserResponse.setReqId(reqId);
            deleteGroupsMadeByUserResponse.setUserData(userData);

            mListener.onSuccess(deleteGroupsMadeByUserResponse);
        }
    };
}

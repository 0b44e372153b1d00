/*
 * Lists the groups created by the current user and hands them to a GetGroupsMadeByUserListener.
 * start(group, request, listener) stores the request and listener and copies the EnhancedGroup's
 * id into mId before calling start(). start() sends that id with the request type to GroupManager.
 * The reply lands in mSsfListener, where a 200 reply's GroupInfoResponse becomes a
 * GetGroupsMadeByUserResponse with one GroupResponse per group; any other status becomes an
 * ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsMadeByUserListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsMadeByUserRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsMadeByUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsMadeByUserTransaction extends Transaction {

    private GetGroupsMadeByUserListener mListener;
    private GetGroupsMadeByUserRequest mRequest;

    public GetGroupsMadeByUserTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // The owner id is not taken from the request but from mId, so start(group, request,
        // listener) must assign mId before this call; reqId, type and userData come from the
        // request.
        GroupManager.getMyGroups(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getType(), mId,
                mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {}

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // Only HTTP 200 is treated as success; every other status reaches onError with the
            // server's result code, error code and message.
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
                GetGroupsMadeByUserResponse response = new GetGroupsMadeByUserResponse();

                // The success result is cast to GroupInfoResponse, and its groups_count becomes
                // the response count before any groups are copied.
                GroupInfoResponse groupInfosResponse = (GroupInfoResponse) result;
                response.setCount(groupInfosResponse.groups_count);
                response.setReqId(reqId);
                response.setUserData(userData);

                /** Set Group users info */
                if (response.getCount() != 0) {
                    List<GroupResponse> groups = new ArrayList<GroupResponse>();
                    // The size of the copied list follows the server's groups list rather than the
                    // count, since the loop walks that list directly.
                    for (GroupInfoDetails groupInfoDetail : groupInfosResponse.groups) {
                        GroupResponse group = new GroupResponse();
                        group.setId(groupInfoDetail.id);
                        group.setGroupName(groupInfoDetail.group_name);
                        group.setAppId(groupInfoDetail.app_id);
                        group.setOwnerId(groupInfoDetail.owner_id);
                        group.setSid(groupInfoDetail.sid);
                        group.setOption(groupInfoDetail.option);
                        group.setCreatedAt(groupInfoDetail.created_at);
                        group.setMembersCount(groupInfoDetail.members_count);
                        group.setType(groupInfoDetail.type);
                        Gson json = new Gson();
                        // Metadata is passed on as a JSON string built by a new Gson for each
                        // group; a null meta_data becomes the text null.
                        group.setMetaData(json.toJson(groupInfoDetail.meta_data));

                        groups.add(group);
                    }
                    response.setGroups(groups);
                }
                mListener.onSuccess(response);
            }
        }
    };

    /** Implementation method */
    public void start(EnhancedGroup group, GetGroupsMadeByUserRequest request, GetGroupsMadeByUserListener listener) {
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        // mId must be assigned before start(), because start() sends it as the owner id.
        mId = group.getId();
        start();
    }
}

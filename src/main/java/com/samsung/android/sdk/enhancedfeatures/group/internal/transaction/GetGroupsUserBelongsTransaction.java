/*
 * Lists the groups that a member belongs to and hands them to a GetGroupsUserBelongsListener.
 * start(group, request, listener) stores the request and listener and copies the EnhancedGroup's
 * id into mId, then calls start(). start() queries by the request's member id, or by mId when that
 * id is empty. The reply lands in mSsfListener, where a 200 reply's GroupUserInfoResponse becomes
 * a GetGroupsUserBelongsResponse with one GroupUserResponse per group; any other status becomes an
 * ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsUserBelongsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsUserBelongsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsUserBelongsResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.internal.util.GLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsUserBelongsTransaction extends Transaction {

    private GetGroupsUserBelongsListener mListener;
    private GetGroupsUserBelongsRequest mRequest;

    public GetGroupsUserBelongsTransaction(Context mContext) {
        super(mContext);
    }

    @Override
    public void start() {

        // The member to look up comes from the request first; mId is only a fallback.
        String memberId =  mRequest.getId();

        // TextUtils.isEmpty is true for both null and an empty string, so a request without a
        // member id queries the groups of mId, the id copied from the EnhancedGroup.
        if(TextUtils.isEmpty(memberId))
        {
            // The fallback is logged with the TAG inherited from Transaction, so a lookup that
            // silently used mId can be spotted in the log.
            GLog.i("member id is empty. using my id", TAG);
            memberId = mId;
        }

        // The chosen memberId and the request type are sent to GroupManager; the reply is
        // delivered later to mSsfListener, with reqId and userData for echoing.
        GroupManager.getUserGroups(CommonApplication.getSsfClient(null), mRequest.getReqId(), memberId, mRequest.getType(),
                mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {}

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // Any status other than 200 is turned into an ErrorResponse carrying the server's
            // result code, error code and message.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                response.setUserData(userData);
                mListener.onError(response);
            } else {
                /** Transform result to Response type */
                GetGroupsUserBelongsResponse response = new GetGroupsUserBelongsResponse();
                // The success result is cast to GroupUserInfoResponse; its groups_count becomes
                // the response count.
                GroupUserInfoResponse groupUserInfoResponses = (GroupUserInfoResponse) result;
                response.setReqId(reqId);
                response.setUserData(userData);
                response.setCount(groupUserInfoResponses.groups_count);
                /** Set group users info */
                if (response.getCount() != 0) {
                    List<GroupUserResponse> groups = new ArrayList<GroupUserResponse>();
                    for (GroupUserInfoDetails groupUserInfoDetail : groupUserInfoResponses.groups) {
                        GroupUserResponse group = new GroupUserResponse();
                        group.setId(groupUserInfoDetail.id);
                        group.setGroupName(groupUserInfoDetail.group_name);
                        group.setAppId(groupUserInfoDetail.app_id);
                        group.setOwnerId(groupUserInfoDetail.owner_id);
                        group.setSid(groupUserInfoDetail.sid);
                        group.setOption(groupUserInfoDetail.option);
                        group.setCreatedAt(groupUserInfoDetail.created_at);
                        group.setMembersCount(groupUserInfoDetail.members_count);
                        // Besides the fields that GroupResponse holds in the made-by-user lookup,
                        // each entry here also copies status.
                        group.setStatus(groupUserInfoDetail.status);
                        group.setType(groupUserInfoDetail.type);
                        Gson json = new Gson();
                        // Metadata reaches the caller as a JSON string, built with a fresh Gson
                        // for each group.
                        group.setMetaData(json.toJson(groupUserInfoDetail.meta_data));

                        groups.add(group);
                    }
                    response.setGroups(groups);

                }
                mListener.onSuccess(response);
            }
        }
    };

    /** Implementation methods */
    public void start(EnhancedGroup group, GetGroupsUserBelongsRequest request, GetGroupsUserBelongsListener listener) {
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        // mId must be set before start(), since start() falls back to it when the request has no
        // member id.
        mId = group.getId();
        start();
    }
}

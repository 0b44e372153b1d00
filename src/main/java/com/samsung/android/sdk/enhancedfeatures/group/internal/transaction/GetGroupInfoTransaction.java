/*
 * Reads one group's details from the server and hands them to a GetGroupInfoListener. start(group,
 * request, listener) stores the request and listener, then start() asks GroupManager for the group
 * named by the request id. The reply lands in mSsfListener. A non-200 reply becomes an
 * ErrorResponse. A 200 reply's GroupInfo is copied into a GroupResponse, with its metadata turned
 * into a JSON string.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupInfoListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupInfo;

public class GetGroupInfoTransaction extends Transaction {

    private GetGroupInfoListener mListener;
    private GetGroupInfoRequest mRequest;

    public GetGroupInfoTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // The group to read is identified by the request's getId(); reqId and userData are passed
        // along so the callback can echo them to the listener.
        GroupManager.getGroupInfo(CommonApplication.getSsfClient(null), mRequest.getReqId(),
                mRequest.getId(), mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {}

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {
            // Any status other than 200 is reported as an error, with the server's codes and
            // message copied across unchanged.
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
                GroupResponse groupResponse = new GroupResponse();

                // On success the result is cast to GroupInfo, so GroupManager must return that
                // type for this call. Each field is then copied one to one into the GroupResponse.
                GroupInfo groupInfo = (GroupInfo) result;

                groupResponse.setAppId(groupInfo.app_id);
                groupResponse.setGroupName(groupInfo.group_name);
                groupResponse.setId(groupInfo.id);
                groupResponse.setOption(groupInfo.option);
                groupResponse.setOwnerId(groupInfo.owner_id);
                groupResponse.setSid(groupInfo.sid);
                groupResponse.setType(groupInfo.type);
                groupResponse.setCreatedAt(groupInfo.created_at);
                groupResponse.setMembersCount(groupInfo.members_count);

                groupResponse.setReqId(reqId);
                groupResponse.setUserData(userData);

                Gson json = new Gson();
                // Metadata is handed to the caller as a JSON string, not as an object; Gson writes
                // a null meta_data as the text null.
                groupResponse.setMetaData(json.toJson(groupInfo.meta_data));

                mListener.onSuccess(groupResponse);
            }
        }
    };

    /** Implementation methods */
    public void start(EnhancedGroup group, GetGroupInfoRequest request, GetGroupInfoListener listener) {
        // Both the inherited listener field and the typed one are filled before start(), because
        // the callback calls this class's mListener.
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        start();
    }
}

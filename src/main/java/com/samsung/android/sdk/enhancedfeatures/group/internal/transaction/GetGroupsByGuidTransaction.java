/*
 * Looks up, by a guid, the groups that the matching users belong to, and hands the nested result
 * to a GetGroupsByGuidListener. start(group, request, listener) stores the request and listener,
 * copies the EnhancedGroup's id into mId, then calls start(). start() encrypts the guid with the
 * SSF client's access token and sends it with the type. The reply lands in mSsfListener. There a
 * 200 reply's GroupGuidInfoResponse becomes one GroupsGuidResponse per entry, each holding
 * GroupUserResponse objects for its groups; any other status becomes an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsByGuidListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsByGuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsByGuidResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupsGuidResponse;
import com.samsung.android.sdk.enhancedfeatures.group.internal.util.EncryptUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GetGroupsUserBelongsByGuidRequest;
import com.samsung.android.sdk.ssf.group.io.GroupGuidInfoResponse;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsByGuidTransaction extends Transaction {


    private GetGroupsByGuidListener mListener;
    private GetGroupsByGuidRequest mRequest;

    public GetGroupsByGuidTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        GetGroupsUserBelongsByGuidRequest request = new GetGroupsUserBelongsByGuidRequest();
        // The guid is not sent as given: it goes through EncryptUtil.encrypt keyed with the access
        // token the SSF client holds when start() runs, so the value sent changes with that token.
        request.setGuid(EncryptUtil.encrypt(mRequest.getGuid(), CommonApplication.getSsfClient(null).getAccessToken()));
        request.setType(mRequest.getType());
        // Unlike the group calls that take ids as plain arguments, this call carries the guid and
        // type inside the request object.
        GroupManager.getGroupsByGUID(CommonApplication.getSsfClient(null), mRequest.getReqId(), request, mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {}

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // A status other than 200 ends here, with the server's codes and message copied into
            // the ErrorResponse.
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
                /** Transform result to Response type */
                GetGroupsByGuidResponse response = new GetGroupsByGuidResponse();
                // The success result is cast to GroupGuidInfoResponse; its top-level members_count
                // is copied before the nested lists are walked.
                GroupGuidInfoResponse groupsResponse = (GroupGuidInfoResponse) result;
                response.setReqId(reqId);
                response.setUserData(userData);
                /** Group Members count  */
                response.setMemberCount(groupsResponse.members_count);

                /** Group users info*/
                if (groupsResponse.all_groups != null && groupsResponse.all_groups.size() >= 0) {
                    List<GroupsGuidResponse> groupList = new ArrayList<GroupsGuidResponse>();

                    /** Multiple users (all_groups) */
                    for (GroupUserInfoResponse groupUserInfoResponse : groupsResponse.all_groups) {
                        GroupsGuidResponse guidGroup = new GroupsGuidResponse();
                        guidGroup.setId(groupUserInfoResponse.id);
                        guidGroup.setCount(groupUserInfoResponse.groups_count);

                        /** Group Info */
                        if (groupUserInfoResponse.groups_count > 0) {
                            List<GroupUserResponse> groups = new ArrayList<GroupUserResponse>();

                            // The loop walks the groups list itself, so the number of copied
                            // groups follows that list, not groups_count.
                            for (GroupUserInfoDetails groupUserInfoDetail : groupUserInfoResponse.groups) {
                                GroupUserResponse group = new GroupUserResponse();
                                group.setId(groupUserInfoDetail.id);
                                group.setGroupName(groupUserInfoDetail.group_name);
                                group.setAppId(groupUserInfoDetail.app_id);
                                group.setOwnerId(groupUserInfoDetail.owner_id);
                                group.setSid(groupUserInfoDetail.sid);
                                group.setOption(groupUserInfoDetail.option);
                                group.setCreatedAt(groupUserInfoDetail.created_at);
                                group.setMembersCount(groupUserInfoDetail.members_count);
                                group.setStatus(groupUserInfoDetail.status);
                                group.setType(groupUserInfoDetail.type);
                                Gson json = new Gson();
                                // Each group's metadata becomes a JSON string; a new Gson is made
                                // for every group.
                                group.setMetaData(json.toJson(groupUserInfoDetail.meta_data));

                                groups.add(group);
                            }
                            guidGroup.setGroups(groups);
                        }
                        groupList.add(guidGroup);
                    }
                    response.setGroups(groupList);

                }
                mListener.onSuccess(response);
            }
        }
    };

    /** Implementation methods */
    public void start(EnhancedGroup group, GetGroupsByGuidRequest request, GetGroupsByGuidListener listener) {
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        // mId is filled from the EnhancedGroup before start(), although start() here reads only
        // the request and the client's access token.
        mId = group.getId();
        start();
    }
}

/*
 * Exposes group operations (creating and deleting groups, join requests, membership changes and
 * lookups) and group push delivery through one shared instance tied to a single EnhancedFeatures
 * object. Each public operation first calls isNotAuth, which posts error code -117 to the caller's
 * listener and stops the call when the device is not authenticated. Otherwise the operation
 * creates a new transaction with the current context and starts it with this instance, the request
 * and the listener, so results reach the caller only through that listener. Incoming pushes arrive
 * at the registered feature callback, which calls requestGroupPushInfo once a push listener has
 * been added. That method fetches the stored push data and hands it to the listener as a list of
 * GroupPushMessage objects.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.AddGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CheckGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CreateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupMemberListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupsMadeByUserListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteMemberFromAllGroupsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DenyGroupRequestListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.EnhancedGroupPushListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupInfoListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsByGuidListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsMadeByUserListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsUserBelongsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.JoinGroupRequestListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ReplaceMsisdnWithDuidListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ResponsePushListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.UpdateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.UpdateGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.AddGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CheckGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CreateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupMemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupsMadeByUserRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteMemberFromAllGroupsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DenyToGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsByGuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsMadeByUserRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsUserBelongsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.JoinToGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ReplaceMsisdnWithDuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ResponsePushRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupPushMessage;
import com.samsung.android.sdk.enhancedfeatures.group.internal.listener.RequestPushListener;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.AddGroupMembersTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.CheckGroupMemberTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.CreateGroupTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DeleteGroupMemberTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DeleteGroupTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DeleteGroupsMadeByUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DeleteMemberFromAllGroupsTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.DenyToJoinGroupRequestTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupInfoTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupMembersTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupsByGuidTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupsMadeByUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.GetGroupsUserBelongsTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.JoinToGroupRequestTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.ReplaceMsisdnWithDuidTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.RequestPushTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.ResponsePushTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.UpdateGroupMembersTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.transaction.UpdateGroupTransaction;
import com.samsung.android.sdk.enhancedfeatures.group.internal.util.GLog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.ssf.group.io.GroupsPushInfo;
import com.samsung.android.sdk.ssf.group.io.PushInfo;
import com.samsung.android.sdk.ssf.group.util.GroupLog;

import java.util.ArrayList;
import java.util.List;

public class EnhancedGroup {
    private static final String TAG = EnhancedGroup.class.getSimpleName();
    /**
     * Instance handed out by getInstance; it is replaced whenever getInstance is given a different
     * EnhancedFeatures object.
     */
    private static EnhancedGroup sInstance;
    /**
     * Custom id chosen by the caller; when it is null or empty, getId falls back to
     * EasySignUpInterface.getDuid.
     */
    private String mId;
    private String mOptionalId;
    /**
     * Holds one push listener only. While it is null, incoming pushes are ignored and
     * requestGroupPushInfo returns early.
     */
    private EnhancedGroupPushListener mListener;
    private EnhancedFeatures mEnhancedFeatures = null;
    /**
     * Callbacks registered with EnhancedFeatures in the constructor; of the three, only
     * onPushReceive does anything besides logging.
     */
    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {

        @Override
        public void onRegister() {
            GLog.d("onRegister", TAG);

        }

        public void onPushReceive(Context context, Intent intent, int pushDataLen) {
            GLog.d("Received Group Push", TAG);

            // With no push listener there is nowhere to deliver messages, so the fetch is skipped;
            // the intent and pushDataLen are never read.
            if (mListener == null) {
                return;
            }

            // The push only triggers a fetch; the messages themselves come from the
            // RequestPushTransaction result.
            requestGroupPushInfo();
        }

        @Override
        public void onDeregister() {
            GLog.d("onDeregister", TAG);
        }

    };

    /**
     * Private so that instances come only from getInstance. Each construction registers this
     * object's callbacks under feature number 7, so every replacement instance registers again.
     */
    private EnhancedGroup(EnhancedFeatures enhancedFeatures, String customId, String optionalId) {
        mEnhancedFeatures = enhancedFeatures;
        mId = customId;
        mOptionalId = optionalId;
        mEnhancedFeatures.registerFeature(7, enhancedFeatureInterface);
    }

    /**
     * Passes null for both ids. When the existing instance uses an equal EnhancedFeatures, this
     * clears its custom and optional ids, and getId then returns the DUID.
     */
    public static synchronized EnhancedGroup getInstance(EnhancedFeatures enhancedFeatures) {
        return getInstance(enhancedFeatures, null, null);
    }

    /**
     * Returns null when enhancedFeatures is null or anonymous, leaving the current instance
     * untouched. Reuse depends on equals: an equal EnhancedFeatures keeps the instance and
     * overwrites both ids with the arguments, even when they are null. Any other object replaces
     * the instance with a new one. The method is synchronized, so concurrent callers cannot both
     * create an instance.
     */
    public static synchronized EnhancedGroup getInstance(EnhancedFeatures enhancedFeatures, String customId, String optionalId) {
        if (enhancedFeatures == null) {
            GroupLog.i("EnhancedFeatures instance null", TAG);
            return null;
        }

        if (enhancedFeatures.isAnonymous()) {
            GroupLog.i("EnhancedGroup is not available for anonymous type", TAG);
            return null;
        }

        if (sInstance == null) {
            sInstance = new EnhancedGroup(enhancedFeatures, customId, optionalId);
        } else {
            if (sInstance.getEnhancedFeatures().equals(enhancedFeatures)) {
                sInstance.setCustomId(customId);
                sInstance.setOptionalId(optionalId);
            } else {
                sInstance = new EnhancedGroup(enhancedFeatures, customId, optionalId);
            }
        }

        return sInstance;
    }

    /**
     * get Application Id
     */
    public String getAppId() {
        return mEnhancedFeatures.getAppId();
    }

    /**
     * get the enhancedFeatures instance
     *
     * @return enhancedFeatures enhancedFeatures Instance
     */
    private EnhancedFeatures getEnhancedFeatures() {
        return mEnhancedFeatures;
    }

    /**
     * get Context
     */
    public Context getContext() {
        return mEnhancedFeatures.getContext();
    }

    /**
     * get Id
     *
     * @return if user id is empty, returns deviceuniqueid. otherwise returns user id
     */
    public String getId() {
        // TextUtils.isEmpty covers both null and "". For example, a custom id of "" yields
        // getDuid(context), while a custom id of "abc" yields "abc".
        if (TextUtils.isEmpty(mId)) {
            return EasySignUpInterface.getDuid(mEnhancedFeatures.getContext());
        }
        return mId;
    }

    /**
     * set Custom Id
     */
    public void setCustomId(String customId) {
        mId = customId;
    }

    /**
     * get OptionalId
     */
    public String getOptionalId() {
        // Unlike getId, this has no fallback, so null is returned as it is.
        return mOptionalId;
    }

    /**
     * set Optional Id
     */
    public void setOptionalId(String optionalId) {
        mOptionalId = optionalId;
    }

    /**
     * add push listener
     */
    public void addPushListener(EnhancedGroupPushListener listener) {
        // Overwrites rather than adds: only the last listener passed receives pushes and errors,
        // and passing null stops delivery.
        mListener = listener;
    }

    /**
     * creates group.
     */
    public void createGroup(CreateGroupRequest request, CreateGroupListener createGroupListener) {
        // Returns before any transaction is created, so an unauthenticated call produces nothing
        // but the posted -117 error.
        if (isNotAuth(createGroupListener)) {
            return;
        }
        // Each call gets a fresh transaction; nothing is returned here, and the outcome arrives
        // through createGroupListener.
        new CreateGroupTransaction(getContext()).start(this, request, createGroupListener);
    }

    /**
     * delete group.
     */
    public void deleteGroup(DeleteGroupRequest request, DeleteGroupListener deleteGroupListener) {
        // Same guard as createGroup: the listener receives -117 and no transaction is created.
        if (isNotAuth(deleteGroupListener)) {
            return;
        }
        // A new transaction per call, so concurrent deletes do not share transaction state.
        new DeleteGroupTransaction(getContext()).start(this, request, deleteGroupListener);
    }

    /**
     * requests to join to the group.
     */
    public void joinGroupRequest(JoinToGroupRequest request, JoinGroupRequestListener JoinGroupRequestListener) {
        // The parameter name starts with a capital letter but is still a listener instance, passed
        // to both the guard and the transaction.
        if (isNotAuth(JoinGroupRequestListener)) {
            return;
        }
        new JoinToGroupRequestTransaction(getContext()).start(this, request, JoinGroupRequestListener);
    }

    /**
     * refuses requests to join.
     * Device authentication is checked first, as in the other operations.
     */
    public void denyTojoinGroupRequest(DenyToGroupRequest request, DenyGroupRequestListener denyGroupRequestListener) {
        // Like the other operations, an unauthenticated device gets the -117 error posted here
        // and the transaction is not started.
        if (isNotAuth(denyGroupRequestListener)) {
            return;
        }
        // Reached only when the device is authenticated.
        new DenyToJoinGroupRequestTransaction(getContext()).start(this, request, denyGroupRequestListener);
    }

    /**
     * add members to the group.
     */
    public void addGroupMembers(AddGroupMembersRequest request, AddGroupMembersListener addGroupMembersListener) {
        // Follows the same guard-then-transaction order; swapping the two would start work for
        // unauthenticated devices.
        if (isNotAuth(addGroupMembersListener)) {
            return;
        }
        new AddGroupMembersTransaction(getContext()).start(this, request, addGroupMembersListener);
    }

    /**
     * delete member of the group.
     */
    public void deleteGroupMember(DeleteGroupMemberRequest request,
                                  DeleteGroupMemberListener deleteGroupMemberListener) {
        // The listener receives either the -117 error or the transaction's result, never both from
        // this method.
        if (isNotAuth(deleteGroupMemberListener)) {
            return;
        }
        new DeleteGroupMemberTransaction(getContext()).start(this, request, deleteGroupMemberListener);
    }

    /**
     * changes of group information.
     */
    public void updateGroup(UpdateGroupRequest request, UpdateGroupListener updateGroupListener) {
        // Only the authentication check is done here; the request is passed to the transaction
        // unchanged.
        if (isNotAuth(updateGroupListener)) {
            return;
        }
        new UpdateGroupTransaction(getContext()).start(this, request, updateGroupListener);
    }

    /**
     * requests to update group's members.
     */
    public void updateGroupMembers(UpdateGroupMembersRequest request,
                                   UpdateGroupMembersListener updateGroupMembersListener) {
        // Same pattern as updateGroup, with the members request and listener.
        if (isNotAuth(updateGroupMembersListener)) {
            return;
        }
        new UpdateGroupMembersTransaction(getContext()).start(this, request, updateGroupMembersListener);
    }

    /**
     * responses to join request of group.
     */
    public void responseGroupPushInfo(ResponsePushRequest request, ResponsePushListener responsePushListener) {
        // Answers a pushed request; unlike requestGroupPushInfo, it reports to the caller's
        // listener rather than to mListener.
        if (isNotAuth(responsePushListener)) {
            return;
        }
        new ResponsePushTransaction(getContext()).start(this, request, responsePushListener);
    }

    /**
     * get group information.
     */
    public void getGroupInfo(GetGroupInfoRequest request, GetGroupInfoListener getGroupInfoListener) {
        // Lookups share the same authentication guard as the write operations.
        if (isNotAuth(getGroupInfoListener)) {
            return;
        }
        new GetGroupInfoTransaction(getContext()).start(this, request, getGroupInfoListener);
    }

    /**
     * get groups by GUID.
     */
    public void getGroupsByGuid(GetGroupsByGuidRequest request, GetGroupsByGuidListener getGroupsByGuidListener) {
        // Returns immediately after the guard posts its error.
        if (isNotAuth(getGroupsByGuidListener)) {
            return;
        }
        new GetGroupsByGuidTransaction(getContext()).start(this, request, getGroupsByGuidListener);
    }

    /**
     * get groups the user belongs to.
     */
    public void getGroupsByUserId(GetGroupsUserBelongsRequest request,
                                  GetGroupsUserBelongsListener getGroupsUserBelongsListener) {
        // The method name says user id, but the request and transaction types used are the
        // GetGroupsUserBelongs ones.
        if (isNotAuth(getGroupsUserBelongsListener)) {
            return;
        }
        new GetGroupsUserBelongsTransaction(getContext()).start(this, request, getGroupsUserBelongsListener);
    }

    /**
     * checks whether the given accounts are members of the group or not.
     */
    public void checkGroupMembers(CheckGroupMembersRequest request, CheckGroupMembersListener checkGroupMembersListener) {
        // No membership check is done locally; the transaction does the work.
        if (isNotAuth(checkGroupMembersListener)) {
            return;
        }
        new CheckGroupMemberTransaction(getContext()).start(this, request, checkGroupMembersListener);
    }

    /**
     * get members of group.
     */
    public void getGroupMembers(GetGroupMembersRequest request, GetGroupMembersListener getGroupMembersListener) {
        // The guard and transaction follow the same order as in every other operation.
        if (isNotAuth(getGroupMembersListener)) {
            return;
        }
        new GetGroupMembersTransaction(getContext()).start(this, request, getGroupMembersListener);
    }

    /**
     * get groups made by this user.
     */
    public void getGroupsMadeByUser(GetGroupsMadeByUserRequest request, GetGroupsMadeByUserListener getGroupsMadeByUserListener) {
        // Returns at once on a failed authentication check.
        if (isNotAuth(getGroupsMadeByUserListener)) {
            return;
        }
        new GetGroupsMadeByUserTransaction(getContext()).start(this, request, getGroupsMadeByUserListener);
    }

    /**
     * delete member from all groups.
     */
    public void deleteMemberFromAllGroups(DeleteMemberFromAllGroupsRequest request,
                                          DeleteMemberFromAllGroupsListener deleteMemberFromAllGroupsListener) {
        // The listener receives the -117 error when the device is not authenticated.
        if (isNotAuth(deleteMemberFromAllGroupsListener)) {
            return;
        }
        new DeleteMemberFromAllGroupsTransaction(getContext()).start(this, request, deleteMemberFromAllGroupsListener);
    }

    /**
     * delete groups made by user.
     */
    public void deleteGroupsMadeByUser(DeleteGroupsMadeByUserRequest request,
                                       DeleteGroupsMadeByUserListener deleteGroupsMadeByUserListener) {
        // Same guard, then a new transaction.
        if (isNotAuth(deleteGroupsMadeByUserListener)) {
            return;
        }
        new DeleteGroupsMadeByUserTransaction(getContext()).start(this, request, deleteGroupsMadeByUserListener);
    }

    /**
     * replace msisdn with duid in all groups.
     */
    public void replaceMsisdnWithDuid(ReplaceMsisdnWithDuidRequest request,
                                      ReplaceMsisdnWithDuidListener replaceMsisdnWithDuidListener) {
        // The last operation using the guard; its result arrives through
        // replaceMsisdnWithDuidListener.
        if (isNotAuth(replaceMsisdnWithDuidListener)) {
            return;
        }
        new ReplaceMsisdnWithDuidTransaction(getContext()).start(this, request, replaceMsisdnWithDuidListener);
    }

    /**
     * request saved push data and deliver it to the push listener.
     */
    public void requestGroupPushInfo() {
        // Checked before anything is built. A missing listener is only logged, because both
        // success and error outcomes would go to mListener.
        if (mListener == null) {
            GLog.e("PushListener is not added!", TAG);
            return;
        }

        // Adapts the transaction's callbacks to the push listener. mListener is read again when a
        // callback fires, so a listener set in the meantime receives the result.
        RequestPushListener listener = new RequestPushListener() {

            @Override
            public void onError(final ErrorResponse errorResponse) {
                // For the locally posted -117 error, only the result code is set, so the server
                // code and message fields come from an ErrorResponse that was never filled in.
                GLog.e("RequestGroupPush Failed, resultCode:" + errorResponse.getResultCode()
                        + ", serverErrorCode:" + errorResponse.getServerErrorCode()
                        + ", serverErrorMessage:" + errorResponse.getServerErrorMessage(), TAG);

                // Copied to a local variable so the null check and the call use the same
                // reference, even if addPushListener runs in between.
                EnhancedGroupPushListener pushListener = mListener;
                if (pushListener != null) {
                    pushListener.onError(errorResponse);
                }
            }

            @Override
            public void onSuccess(Object responseObj) {
                List<GroupPushMessage> receivedMessageList = new ArrayList<GroupPushMessage>();

                // The cast relies on the transaction passing a GroupsPushInfo on success; any
                // other type would throw ClassCastException here.
                GroupsPushInfo response = (GroupsPushInfo) responseObj;
                // A null or empty push_info still reaches the listener, as an empty list of size
                // 0.
                if (response.push_info != null && response.push_info.size() != 0) {
                    for (PushInfo msg : response.push_info) {
                        // Each PushInfo becomes one GroupPushMessage with its fields copied one to
                        // one, keeping the order of push_info.
                        GroupPushMessage groupPushMessage = new GroupPushMessage();
                        groupPushMessage.setId(msg.id);
                        groupPushMessage.setPushType(msg.push_type);
                        groupPushMessage.setRequesterId(msg.requester_id);
                        groupPushMessage.setOptional_id(msg.optional_id);
                        groupPushMessage.setMessage(msg.message);
                        groupPushMessage.setGroupName(msg.group_name);
                        groupPushMessage.setDevice2fa(msg.device_2fa);
                        groupPushMessage.setRequestedAt(msg.requested_at);
                        receivedMessageList.add(groupPushMessage);
                    }
                }

                GLog.i("RequestGroupPush success, push message received(" + receivedMessageList.size() + ")", TAG);

                // Same local-copy read as in onError.
                EnhancedGroupPushListener pushListener = mListener;
                if (pushListener != null) {
                    pushListener.onReceivePushMessage(receivedMessageList);
                }
            }
        };

        // The request id is the current time in milliseconds modulo Integer.MAX_VALUE, which
        // always fits in an int for non-negative times. For example, 1,700,000,000,000 modulo
        // 2,147,483,647 gives 1,340,435,223.
        @SuppressWarnings("rawtypes")
        BaseRequest request = new BaseRequest.Builder().setReqId((int) (System.currentTimeMillis() % Integer.MAX_VALUE)).setUserData(null)
                .build();

        // The check comes after the adapter is built, so an unauthenticated device still reports
        // through it: the posted -117 error reaches onError above, which logs it and forwards it
        // to mListener.
        if (isNotAuth(listener)) {
            return;
        }
        // The outcome of this transaction reaches the adapter listener defined above.
        new RequestPushTransaction(getContext()).start(this, request, listener);
    }

    /**
     * returns true if the device is not authenticated, reporting the error to the listener.
     */
    private boolean isNotAuth(final GroupListener listener) {
        if (!EasySignUpInterface.isAuth(getContext())) {
            SDKLog.e("Device was not authenticated.", TAG);
            if (listener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorResponse errorResponse = new ErrorResponse();
                        // Only the result code is set on this ErrorResponse.
                        errorResponse.setResultCode(-117);
                        listener.onError(errorResponse);
                    }
                });
            }
            // true tells the caller to return without starting its transaction.
            return true;
        }
        return false;
    }

}

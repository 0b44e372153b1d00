/*
 * Builds and queues authenticated HTTP calls to a group service: creating, reading, updating and
 * deleting groups, their members, join requests and group push info. Each public static method
 * first checks its arguments and throws IllegalArgumentException before anything is sent. It then
 * resolves a path under the client's API server URL and creates a GsonRequest typed to the
 * expected response class, wrapping the caller's SsfListener in a GroupResponseListener. The four
 * headers come from the SsfClient, the optional ConnectTimeout and JSON body are applied, and the
 * request is added to the shared RequestManager queue. The class keeps no state of its own, so
 * calls are independent; results arrive later through the listener, never as return values.
 */
package com.samsung.android.sdk.ssf.group;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.GsonRequest;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.group.io.DeleteMemberResponse;
import com.samsung.android.sdk.ssf.group.io.DenyJoinGroupRequest;
import com.samsung.android.sdk.ssf.group.io.GetGroupsUserBelongsByGuidRequest;
import com.samsung.android.sdk.ssf.group.io.GroupAction;
import com.samsung.android.sdk.ssf.group.io.GroupAddResponse;
import com.samsung.android.sdk.ssf.group.io.GroupDeleteResponse;
import com.samsung.android.sdk.ssf.group.io.GroupFileResponse;
import com.samsung.android.sdk.ssf.group.io.GroupGuidInfoResponse;
import com.samsung.android.sdk.ssf.group.io.GroupInfo;
import com.samsung.android.sdk.ssf.group.io.GroupInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupInfoRequest;
import com.samsung.android.sdk.ssf.group.io.GroupInfoResponse;
import com.samsung.android.sdk.ssf.group.io.GroupListRequest;
import com.samsung.android.sdk.ssf.group.io.GroupMemberRequest;
import com.samsung.android.sdk.ssf.group.io.GroupMemberResponse;
import com.samsung.android.sdk.ssf.group.io.GroupUpdateRequest;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoResponse;
import com.samsung.android.sdk.ssf.group.io.GroupsPushInfo;
import com.samsung.android.sdk.ssf.group.io.JoinGroupRequest;
import com.samsung.android.sdk.ssf.group.io.MemberListRequest;
import com.samsung.android.sdk.ssf.group.io.MemberResponse;
import com.samsung.android.sdk.ssf.group.io.MemberResponseList;
import com.samsung.android.sdk.ssf.group.server.GroupResponseListener;

/**
 * Stateless holder of static request builders; every public method follows the same validate,
 * build URL, set headers, set timeout and body, enqueue sequence, so a change to one header or
 * step usually has to be repeated in each method.
 */
public class GroupManager {

    /**
     * Relative paths appended with appendEncodedPath, so they are added as written and must not
     * contain characters that need escaping; query values are added separately and are encoded.
     */
    private static final String PATH_GM_USER_GROUP = "group/v1/groups";
    private static final String PATH_GM_MY_GROUP = "group/v1/mygroups";
    private static final String PATH_GM_GROUP = "group/v1/group";
    private static final String PATH_GM_GROUP_MEMBERS = "group/v1/members";
    private static final String PATH_GM_PUSH_GROUP = "group/v1/grouppush";
    private static final String PATH_GM_USER_GROUP_GUID = "group/v1/groupsguid";
    private static final String PATH_GM_GROUP_MEMBER = "group/v1/member";
    private static final String PATH_GM_GROUP_JOIN = "group/v1/join";
    private static final String PATH_GM_CHECK_GROUP_MEMBERS = "group/v1/checkmembers";

    /**
     * Non-empty literal passed as the id argument of checkParameterValidity by methods that have
     * no group id, so the id check always passes for them and only the client and listener checks
     * take effect.
     */
    private static final String GROUP_ID = "groupId";

    /**
     * Prefix shared by every IllegalArgumentException message thrown here.
     */
    private static final String INPUT_NULL = "Input shouldn't be null.";

    /**
     * Has no fields to set up; all methods are static.
     */
    public GroupManager() {

    }

    /**
     * POSTs a new group described by groupInfoReq to the group path with no query string; the
     * listener receives a GroupInfoDetails. Throws if the client or listener fails validation or
     * groupInfoReq is null.
     */
    public static void createGroup(SsfClient apiMgr, int requestId, SsfListener listener,
                                   GroupInfoRequest groupInfoReq, Object tag, ConnectTimeout timeout) {

        // There is no group id yet when creating, so the constant is passed to reuse the client
        // and listener checks.
        checkParameterValidity(apiMgr, GROUP_ID, listener);

        if (groupInfoReq == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupInfoRequest has null or empty value : " + "groupInfoReq");
        }

        GroupResponseListener<GroupInfoDetails> gsonListener = new GroupResponseListener<>(listener);
        // For a server URL ending in "/api", the result ends in "/api/group/v1/group"; no query
        // parameters are added for a create.
        String url = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_GROUP)
                .build().toString();

        GsonRequest<GroupInfoDetails> request = new GsonRequest<>(Request.Method.POST, url, GroupInfoDetails.class,
                requestId, gsonListener, tag);
        // Each of these header values is read from the client when the request is built, so a
        // token refreshed later does not change a request already queued.
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        // Without a ConnectTimeout the request keeps whatever timeout and retry settings
        // GsonRequest applies by default; the three values are passed in the order timeout, retry
        // count, backoff multiplier.
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        // The request object is the JSON body, matching the Content-Type header set above.
        request.setBody(groupInfoReq);
        // Enqueue last: the queue may hand the request to a worker thread at once, so headers,
        // timeout and body must all be set before this call.
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * PUTs updateRequest to the group path with the target id as the "id" query parameter; the
     * listener receives a GroupFileResponse. Only the client, groupId and listener are checked
     * here.
     */
    public static void updateGroup(SsfClient apiMgr, int requestId, String groupId, SsfListener listener,
                                   GroupUpdateRequest updateRequest, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        GroupResponseListener<GroupFileResponse> gsonListener = new GroupResponseListener<>(listener);
        // appendQueryParameter encodes the value, so a groupId of "a b" becomes
        // "group/v1/group?id=a%20b".
        String url = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_GROUP)
                .appendQueryParameter("id", groupId).build().toString();

        GsonRequest<GroupFileResponse> request = new GsonRequest<>(Request.Method.PUT, url, GroupFileResponse.class,
                requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        // The body is set after the timeout here; the order among these setters does not matter as
        // long as all come before the enqueue.
        request.setBody(updateRequest);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Sends DELETE to the group path for groupId, with no body; the listener receives a
     * GroupFileResponse.
     */
    public static void deleteGroup(SsfClient apiMgr, int requestId, String groupId, String requesterId,
                                   SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        GroupResponseListener<GroupFileResponse> gsonListener = new GroupResponseListener<>(listener);

        Uri.Builder defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_GROUP)
                .appendQueryParameter("id", groupId);

        // requester_id is optional: null or "" leaves it out, so the URL ends at "?id=g1"; "u1"
        // gives "?id=g1&requester_id=u1".
        if (!TextUtils.isEmpty(requesterId)) {
            defaultUrl.appendQueryParameter("requester_id", requesterId);
        }
        String url = defaultUrl.build().toString();
        GsonRequest<GroupFileResponse> request = new GsonRequest<>(Request.Method.DELETE, url,
                GroupFileResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * GETs the groups of ownerId from the groups path, optionally filtered by type; the listener
     * receives a GroupUserInfoResponse. ownerId takes the place of the group id in
     * checkParameterValidity, so it must be non-empty.
     */
    public static void getUserGroups(SsfClient apiMgr, int requestId, String ownerId, String type,
                                     SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, ownerId, listener);

        GroupResponseListener<GroupUserInfoResponse> gsonListener = new GroupResponseListener<>(listener);
        Uri.Builder defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_USER_GROUP)
                .appendQueryParameter("owner_id", ownerId);

        // An empty or null type sends no type filter at all, instead of an empty "type="
        // parameter.
        if (!TextUtils.isEmpty(type)) {
            defaultUrl.appendQueryParameter("type", type);
        }
        String url = defaultUrl.build().toString();

        GsonRequest<GroupUserInfoResponse> request = new GsonRequest<>(Request.Method.GET, url,
                GroupUserInfoResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * POSTs joinGroupRequest to the join path; the group is not in the URL, so whatever identifies
     * it has to be carried in the body. The listener receives a GroupFileResponse.
     */
    public static void requestToJoinGroup(SsfClient apiMgr, int requestId, JoinGroupRequest joinGroupRequest,
                                          SsfListener listener, Object tag, ConnectTimeout timeout) {

        // The constant stands in for the group id, so only the client and listener are really
        // validated here, and joinGroupRequest is checked on its own below.
        checkParameterValidity(apiMgr, GROUP_ID, listener);

        if (joinGroupRequest == null) {
            throw new IllegalArgumentException(
                    INPUT_NULL + " joinGroupRequest has null value : " + "joinGroupRequest ");
        }

        GroupResponseListener<GroupFileResponse> gsonListener = new GroupResponseListener<>(listener);
        String url = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_GROUP_JOIN)
                .build().toString();

        GsonRequest<GroupFileResponse> request = new GsonRequest<>(Request.Method.POST, url, GroupFileResponse.class,
                requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        // The body is attached before the timeout in this method; the result is the same as in
        // methods that set it after.
        request.setBody(joinGroupRequest);
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * GETs the owner's groups from the mygroups path; note the parameter order is type then
     * ownerId, the reverse of getUserGroups and deleteMyGroups, so callers must not swap them. The
     * listener receives a GroupInfoResponse.
     */
    public static void getMyGroups(SsfClient apiMgr, int requestId, String type, String ownerId,
                                   SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, ownerId, listener);

        GroupResponseListener<GroupInfoResponse> gsonListener = new GroupResponseListener<>(listener);
        Uri.Builder defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_MY_GROUP)
                .appendQueryParameter("owner_id", ownerId);

        if (!TextUtils.isEmpty(type)) {
            defaultUrl.appendQueryParameter("type", type);
        }
        String url = defaultUrl.build().toString();
        GsonRequest<GroupInfoResponse> request = new GsonRequest<>(Request.Method.GET, url,
                GroupInfoResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Sends DELETE to the same mygroups path and query as getMyGroups, ownerId required and type
     * optional, so the HTTP method alone separates listing from deleting; the listener receives a
     * GroupDeleteResponse.
     */
    public static void deleteMyGroups(SsfClient apiMgr, int requestId, String ownerId, String type,
                                      SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, ownerId, listener);

        GroupResponseListener<GroupDeleteResponse> gsonListener = new GroupResponseListener<>(listener);
        Uri.Builder defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_MY_GROUP)
                .appendQueryParameter("owner_id", ownerId);

        if (!TextUtils.isEmpty(type)) {
            defaultUrl.appendQueryParameter("type", type);
        }
        String url = defaultUrl.build().toString();

        GsonRequest<GroupDeleteResponse> request = new GsonRequest<>(Request.Method.DELETE, url,
                GroupDeleteResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * POSTs guidRequest to the groupsguid path and the listener receives a GroupGuidInfoResponse.
     * Unlike most methods it checks fields inside the body: both guid and type must be non-empty,
     * for example guid "x" with type "" throws.
     */
    public static void getGroupsByGUID(SsfClient apiMgr, int requestId, GetGroupsUserBelongsByGuidRequest guidRequest,
                                       SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, GROUP_ID, listener);

        if (guidRequest == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupsUserBelongsByGuidRequest is Null ");
        }

        // Fields are checked only after the null check above, so getGuid and getType are never
        // called on a null request.
        if (TextUtils.isEmpty(guidRequest.getGuid())) {
            throw new IllegalArgumentException(INPUT_NULL + " guid has empty value : guid ");
        }
        if (TextUtils.isEmpty(guidRequest.getType())) {
            throw new IllegalArgumentException(INPUT_NULL + " type has empty value : type ");
        }

        GroupResponseListener<GroupGuidInfoResponse> gsonListener = new GroupResponseListener<>(listener);
        String url = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_USER_GROUP_GUID)
                .build().toString();

        GsonRequest<GroupGuidInfoResponse> request = new GsonRequest<>(Request.Method.POST, url,
                GroupGuidInfoResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        request.setBody(guidRequest);
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * PUTs groupMemberRequest to the singular member path with no query parameters; the listener
     * receives a MemberResponse. The same path with DELETE is used by deleteMemberFromAllGroups.
     */
    public static void replaceMsisdnWithDuid(SsfClient apiMgr, int requestId,
                                             GroupMemberRequest groupMemberRequest, SsfListener listener, Object tag,
                                             ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, GROUP_ID, listener);

        if (groupMemberRequest == null) {
            throw new IllegalArgumentException(
                    INPUT_NULL + " GroupMemberRequest has null value : " + "groupMemberRequest ");
        }

        GroupResponseListener<MemberResponse> gsonListener = new GroupResponseListener<>(listener);
        String url = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_GROUP_MEMBER)
                .build().toString();

        GsonRequest<MemberResponse> request = new GsonRequest<>(Request.Method.PUT, url, MemberResponse.class,
                requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        request.setBody(groupMemberRequest);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Sends DELETE to the member path with member_id and an optional type, without any group id;
     * the listener receives a DeleteMemberResponse. memberId must be non-empty.
     */
    public static void deleteMemberFromAllGroups(SsfClient apiMgr, int requestId, String memberId,
                                                 String type, SsfListener listener, Object tag, ConnectTimeout timeout) {

        // As in other methods without a group id, the constant satisfies the id check, so memberId
        // gets its own check below.
        checkParameterValidity(apiMgr, GROUP_ID, listener);

        if (TextUtils.isEmpty(memberId)) {
            throw new IllegalArgumentException(INPUT_NULL + " member_id has null or empty value : member_id ");
        }
        GroupResponseListener<DeleteMemberResponse> gsonListener = new GroupResponseListener<>(listener);
        Uri.Builder defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_GROUP_MEMBER).
                appendQueryParameter("member_id", memberId);

        if (!TextUtils.isEmpty(type)) {
            defaultUrl.appendQueryParameter("type", type);
        }
        String url = defaultUrl.build().toString();
        GsonRequest<DeleteMemberResponse> request = new GsonRequest<>(Request.Method.DELETE, url,
                DeleteMemberResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * PUTs denyJoinGroupRequest to the join path with "id" set to groupId; requestToJoinGroup
     * POSTs to the same path with no query. The listener receives a GroupFileResponse.
     */
    public static void denyRequestToJoinGroup(SsfClient apiMgr, int requestId, String groupId,
                                              DenyJoinGroupRequest denyJoinGroupRequest, SsfListener listener, Object tag,
                                              ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        if (denyJoinGroupRequest == null) {
            throw new IllegalArgumentException(
                    INPUT_NULL + " DenyJoinGroupRequest has null value : " + "DenyJoinGroupRequest ");
        }

        GroupResponseListener<GroupFileResponse> gsonListener = new GroupResponseListener<>(listener);
        String url = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_GROUP_JOIN)
                .appendQueryParameter("id", groupId).build().toString();

        GsonRequest<GroupFileResponse> request = new GsonRequest<>(Request.Method.PUT, url, GroupFileResponse.class,
                requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        request.setBody(denyJoinGroupRequest);
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }

        RequestManager.getRequestQueue().add(request);
    }

    /**
     * GETs one group from the group path by id; the listener receives a GroupInfo. The same path
     * and query are used with PUT by updateGroup and with DELETE by deleteGroup.
     */
    public static void getGroupInfo(SsfClient apiMgr, int requestId, String groupId, SsfListener listener,
                                    Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        GroupResponseListener<GroupInfo> gsonListener = new GroupResponseListener<>(listener);
        String defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_GROUP)
                .appendQueryParameter("id", groupId).build().toString();
        GsonRequest<GroupInfo> request = new GsonRequest<>(Request.Method.GET, defaultUrl, GroupInfo.class,
                requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * POSTs memberListRequest to the checkmembers path for groupId and the listener receives a
     * MemberResponseList. A null memberListRequest throws before any URL is built.
     */
    public static void checkGroupMembers(SsfClient apiMgr, int requestId, String groupId,
                                         MemberListRequest memberListRequest, SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        if (memberListRequest == null) {
            throw new IllegalArgumentException(
                    INPUT_NULL + " MemberListRequest is null : " + "members=" + memberListRequest);
        }

        GroupResponseListener<MemberResponseList> gsonListener = new GroupResponseListener<>(listener);
        String defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon()
                .appendEncodedPath(PATH_GM_CHECK_GROUP_MEMBERS).appendQueryParameter("id", groupId).build()
                .toString();

        GsonRequest<MemberResponseList> request = new GsonRequest<>(Request.Method.POST, defaultUrl,
                MemberResponseList.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        request.setBody(memberListRequest);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * POSTs grpListReq to the members path for groupId; memberId is optional and, when non-empty,
     * is added as member_id, e.g. "?id=g1&member_id=m1". The listener receives a GroupAddResponse.
     */
    public static void addGroupMembers(SsfClient apiMgr, int requestId, String groupId, String memberId,
                                       GroupListRequest grpListReq, SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        if (grpListReq == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupListRequest is null : " + "grpListReq");
        }

        GroupResponseListener<GroupAddResponse> gsonListener = new GroupResponseListener<>(listener);
        Uri.Builder defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon()
                .appendEncodedPath(PATH_GM_GROUP_MEMBERS).appendQueryParameter("id", groupId);
        // Uri.Builder methods return the same builder, so reassigning here has the same effect as
        // the plain calls used in deleteGroup and getUserGroups.
        if (!TextUtils.isEmpty(memberId)) {
            defaultUrl = defaultUrl.appendQueryParameter("member_id", memberId);
        }

        String url = defaultUrl.build().toString();
        GsonRequest<GroupAddResponse> request = new GsonRequest<>(Request.Method.POST, url, GroupAddResponse.class,
                requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        request.setBody(grpListReq);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * PUTs grpListReq to the members path for groupId, with no member_id parameter; the listener
     * receives a GroupFileResponse, not the GroupAddResponse used by addGroupMembers.
     */
    public static void updateGroupMembers(SsfClient apiMgr, int requestId, String groupId,
                                          GroupListRequest grpListReq, SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        if (grpListReq == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupListRequest is null : " + "grpListReq");
        }

        GroupResponseListener<GroupFileResponse> gsonListener = new GroupResponseListener<>(listener);
        String defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon()
                .appendEncodedPath(PATH_GM_GROUP_MEMBERS).appendQueryParameter("id", groupId).build()
                .toString();
        GsonRequest<GroupFileResponse> request = new GsonRequest<>(Request.Method.PUT, defaultUrl,
                GroupFileResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        request.setBody(grpListReq);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Sends DELETE to the members path with both id and member_id, each required here, e.g.
     * "?id=g1&member_id=m1"; no body is sent.
     */
    public static void deleteGroupMembers(SsfClient apiMgr, int requestId, String groupId,
                                          String memberId, SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);
        if (TextUtils.isEmpty(memberId)) {
            throw new IllegalArgumentException(INPUT_NULL + " Member_id is null or empty : " + "member_id");
        }

        // The response is mapped to GroupAddResponse, the same type that addGroupMembers uses.
        GroupResponseListener<GroupAddResponse> gsonListener = new GroupResponseListener<>(listener);
        String defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon()
                .appendEncodedPath(PATH_GM_GROUP_MEMBERS).appendQueryParameter("id", groupId)
                .appendQueryParameter("member_id", memberId).build().toString();
        GsonRequest<GroupAddResponse> request = new GsonRequest<>(Request.Method.DELETE, defaultUrl,
                GroupAddResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * GETs one page of a group's members; display and offset are sent as decimal strings with no
     * range check, so negative or zero values reach the server unchanged. The listener receives a
     * GroupMemberResponse.
     */
    public static void getGroupMembers(SsfClient apiMgr, int requestId, String groupId, int display,
                                       int offset, SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        GroupResponseListener<GroupMemberResponse> gsonListener = new GroupResponseListener<>(listener);
        // With groupId "g1", display 20 and offset 40 the query becomes
        // "?id=g1&display=20&offset=40"; both paging parameters are always present.
        String defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon()
                .appendEncodedPath(PATH_GM_GROUP_MEMBERS).appendQueryParameter("id", groupId)
                .appendQueryParameter("display", Integer.valueOf(display).toString())
                .appendQueryParameter("offset", Integer.valueOf(offset).toString()).build().toString();

        GsonRequest<GroupMemberResponse> request = new GsonRequest<>(Request.Method.GET, defaultUrl,
                GroupMemberResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * GETs push info for memberId from the grouppush path; the listener receives a GroupsPushInfo.
     * There is no group id, so this method repeats the client and listener checks inline and
     * checks memberId in place of the id.
     */
    public static void requestGroupPushInfo(SsfClient apiMgr, int requestId, String memberId,
                                            SsfListener listener, Object tag, ConnectTimeout timeout) {

        // Same client condition as checkParameterValidity: throws when apiMgr is null or when
        // validateInstance returns true.
        if (apiMgr == null || apiMgr.validateInstance()) {
            throw new IllegalArgumentException(INPUT_NULL + " SsfCient parameter is null : " + "apiMgr");
        }
        if (TextUtils.isEmpty(memberId)) {
            throw new IllegalArgumentException(INPUT_NULL + " myId has null or empty value : " + "myId ");
        }
        if (listener == null) {
            throw new IllegalArgumentException(INPUT_NULL + " SsfListner has null value");
        }

        GroupResponseListener<GroupsPushInfo> gsonListener = new GroupResponseListener<>(listener);
        String url = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_PUSH_GROUP)
                .appendQueryParameter("member_id", memberId).build().toString();

        GsonRequest<GroupsPushInfo> request = new GsonRequest<>(Request.Method.GET, url, GroupsPushInfo.class,
                requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * POSTs groupAction to the grouppush path for one group and member; requestGroupPushInfo uses
     * the same path with GET and only member_id. groupId, memberId and groupAction are all
     * required, and the listener receives a GroupFileResponse.
     */
    public static void responseGroupPushInfo(SsfClient apiMgr, int requestId, String groupId, String memberId,
                                             GroupAction groupAction, SsfListener listener, Object tag, ConnectTimeout timeout) {

        checkParameterValidity(apiMgr, groupId, listener);

        if (TextUtils.isEmpty(memberId)) {
            throw new IllegalArgumentException(INPUT_NULL + " MemberId has null or empty value : " + "memberId ");
        }
        if (groupAction == null) {
            throw new IllegalArgumentException(INPUT_NULL + " GroupAction has null value : " + "groupAction ");
        }

        GroupResponseListener<GroupFileResponse> gsonListener = new GroupResponseListener<>(listener);
        // Both query values are encoded, so "g1" and "m 1" give
        // "group/v1/grouppush?id=g1&member_id=m%201".
        String defaultUrl = Uri.parse(apiMgr.getApiServerUrl()).buildUpon().appendEncodedPath(PATH_GM_PUSH_GROUP)
                .appendQueryParameter("id", groupId).appendQueryParameter("member_id", memberId).build()
                .toString();

        GsonRequest<GroupFileResponse> request = new GsonRequest<>(Request.Method.POST, defaultUrl,
                GroupFileResponse.class, requestId, gsonListener, tag);
        request.addHeader("Authorization", apiMgr.getAuthHeader());
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Duid", apiMgr.getDuid());
        request.addHeader("Access-token", apiMgr.getAccessToken());
        if (timeout != null) {
            request.setTimeout(timeout.getTimeout(), timeout.getRetris(), timeout.getBackoffMult());
        }
        request.setBody(groupAction);
        RequestManager.getRequestQueue().add(request);
    }

    /**
     * Shared precondition check run first by every public method except requestGroupPushInfo; it
     * throws IllegalArgumentException in the order client, id, listener, so the first failing
     * argument decides the message. The groupId argument may be any required id, such as ownerId,
     * or the GROUP_ID constant.
     */
    private static void checkParameterValidity(SsfClient apiMgr, String groupId, SsfListener listener) {

        // Throws when apiMgr is null or its validateInstance call returns true; because of the
        // short-circuit, validateInstance is never called on null.
        if (apiMgr == null || apiMgr.validateInstance()) {
            throw new IllegalArgumentException(INPUT_NULL + " SsfCient parameter is null : " + "apiMgr");
        }
        // TextUtils.isEmpty treats both null and "" as empty, so either throws; a string of spaces
        // passes.
        if (TextUtils.isEmpty(groupId)) {
            throw new IllegalArgumentException(
                    INPUT_NULL + " GroupId has null or empty value : " + "groupId ");
        }
        if (listener == null) {
            throw new IllegalArgumentException(INPUT_NULL + " SsfListner has null value");
        }
    }
}

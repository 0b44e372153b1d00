/*
 * Stand-in for the cloud SDK's group server (the group/v1 paths of the API server that
 * ssf/group/GroupManager calls), a small working replacement on loopback. It keeps the groups in
 * memory: their owner, settings, meta data (the JSON that the SDK sends as a string) and members.
 * A member id is the duid or number of an account that joined the group's app; other ids are
 * answered as non_members. Members that are added are invited: each gets a group push
 * (invitation) on its device and joins when it accepts it (grouppush). A request to join goes to
 * the member asked as a push, and a refusal back to the requester. Errors answer with the group
 * server's negative codes (see ssf/group/GroupException).
 */
package com.samsung.android.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every request under "group/v1/" first needs a signed-in caller, then goes by method and path to
 * one handler; handle is synchronized, so handlers that run through it never overlap on the shared
 * maps. Groups sit in an insertion-ordered map under ids "g1", "g2" and so on, taken from nextId.
 * Each member is stored under the id it was added with, and memberOf also finds it by the other id
 * (duid or number) of the same account. An invite adds a member as invited and queues a push under
 * the account's duid, which is also sent to its SPP token when it has one. GET grouppush hands the
 * queue over and empties it, and POST grouppush then marks the member joined or removes it.
 */
public class GroupServer {
    /** The push session of the group feature (its service code is 7). */
    static final String GROUP_SESSION = "700000";
    /** rcodes of the error replies */
    static final long RCODE_PARAMETER_REQUIRED = -101;
    static final long RCODE_BAD_GROUP = -108;
    static final long RCODE_BAD_ACTION = -113;
    static final long RCODE_BAD_MEMBER = -114;
    static final long RCODE_ALREADY_ACCEPTED = -115;
    static final long RCODE_BAD_TOKEN = -122;
    /** a member's status in a group */
    static final int STATUS_INVITED = 0;
    static final int STATUS_JOINED = 1;
    /** push_type of a group push */
    static final int PUSH_INVITATION = 1;
    static final int PUSH_JOIN_REQUEST = 2;
    static final int PUSH_REFUSED = 3;
    /** the action of an answer to an invitation */
    static final int ACTION_REFUSE = 0;
    static final int ACTION_ACCEPT = 1;
    /** the guid's cipher, as the SDK's group EncryptUtil uses it */
    private static final String GUID_IV = "dhOdGx2akRv4fgFx";

    static class Group {
        String id;
        String appId;
        String ownerId;
        String name;
        String optionalId;
        int option;
        int sid;
        String type;
        JsonElement metaData;
        long createdAt;
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    static class Member {
        String id;
        String optionalId;
        int permission;
        int status = STATUS_INVITED;
    }

    private final EnhancedFeaturesServer owner;
    private final Map<String, Group> groups = new LinkedHashMap<>();
    /** duid -> the group pushes waiting for that account */
    private final Map<String, List<JsonObject>> pushes = new HashMap<>();
    private long nextId = 1;

    GroupServer(EnhancedFeaturesServer owner) {
        this.owner = owner;
    }

    synchronized boolean handle(EnhancedFeaturesServer.Request req) throws IOException {
        if (!req.path.startsWith("group/v1/")) {
            return false;
        }
        AccountServer.Account me = owner.getAccountServer().signedIn(req);
        if (me == null) {
            req.error(401, RCODE_BAD_TOKEN, "Invalid access_token.");
            return true;
        }
        String what = req.method + " " + req.path.substring("group/v1/".length());
        switch (what) {
            case "POST group": createGroup(req); break;
            case "GET group": groupInfo(req); break;
            case "PUT group": updateGroup(req); break;
            case "DELETE group": deleteGroup(req); break;
            case "GET members": members(req); break;
            case "POST members": addMembers(req); break;
            case "PUT members": updateMembers(req); break;
            case "DELETE members": deleteMember(req); break;
            case "POST checkmembers": checkMembers(req); break;
            case "GET groups": memberGroups(req); break;
            case "POST groupsguid": groupsByGuid(req, me); break;
            case "GET mygroups": case "DELETE mygroups": ownerGroups(req); break;
            case "PUT member": replaceMsisdn(req, me); break;
            case "DELETE member": deleteFromAll(req); break;
            case "POST join": requestToJoin(req); break;
            case "PUT join": refuseJoin(req); break;
            case "GET grouppush": takePushes(req); break;
            case "POST grouppush": answerInvitation(req); break;
            default: req.error(404, RCODE_PARAMETER_REQUIRED, "no such path");
        }
        return true;
    }

    /** The account that the member id names in the app (its duid or number), or null. */
    private AccountServer.Account account(String appId, String memberId) {
        AccountServer accounts = owner.getAccountServer();
        AccountServer.Account a = memberId == null ? null : accounts.byDuid(memberId);
        if (a == null && memberId != null) {
            a = accounts.findByMsisdn(memberId);
        }
        return a != null && (appId == null || a.apps.containsKey(appId)) ? a : null;
    }

    /** The group's member that the id names, also by the other id (duid or number) of its account. */
    private Member memberOf(Group g, String id) {
        Member m = id == null ? null : g.members.get(id);
        AccountServer.Account a = m == null ? account(null, id) : null;
        if (a != null) {
            for (Member x : g.members.values()) {
                if (x.id.equals(a.duid) || x.id.equals(a.msisdn)) {
                    return x;
                }
            }
        }
        return m;
    }

    private Group group(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = groups.get(req.query.get("id"));
        if (g == null) {
            req.error(400, RCODE_BAD_GROUP, "Invalid Group ID");
        }
        return g;
    }

    /** Leaves the account a group push and tells its device. */
    private void push(AccountServer.Account to, int type, Group g, String requesterId,
            String optionalId, String message) {
        JsonObject p = new JsonObject();
        p.addProperty("id", g == null ? null : g.id);
        p.addProperty("push_type", type);
        p.addProperty("requester_id", requesterId);
        p.addProperty("optional_id", optionalId);
        p.addProperty("message", message);
        p.addProperty("group_name", g == null ? null : g.name);
        p.addProperty("requested_at", System.currentTimeMillis());
        pushes.computeIfAbsent(to.duid, k -> new ArrayList<>()).add(p);
        if (to.pushTokens.containsKey("SPP")) {
            Map<String, String> extras = new HashMap<>();
            extras.put("sessionInfo", GROUP_SESSION);
            extras.put("appData", p.toString());
            owner.getApiServer().getPushServer().push(to.pushTokens.get("SPP"), extras);
        }
    }

    /** Invites the listed ids that are accounts of the group's app; the others come back. */
    private JsonArray invite(Group g, JsonObject in, String inviter) {
        JsonArray nonMembers = new JsonArray();
        if (!in.has("members") || in.get("members").isJsonNull()) {
            return nonMembers;
        }
        for (JsonElement e : in.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            String id = AccountServer.str(m, "id");
            AccountServer.Account a = account(g.appId, id);
            if (a == null) {
                JsonObject non = new JsonObject();
                non.addProperty("id", id);
                nonMembers.add(non);
                continue;
            }
            if (memberOf(g, id) != null) {
                continue;
            }
            Member member = new Member();
            member.id = id;
            member.optionalId = AccountServer.str(m, "optional_id");
            member.permission = m.has("permission") ? m.get("permission").getAsInt() : 0;
            g.members.put(id, member);
            push(a, PUSH_INVITATION, g, inviter, g.optionalId, AccountServer.str(in, "message"));
        }
        return nonMembers;
    }

    /** The meta data, which the SDK sends as a string of JSON, kept as that JSON. */
    private static JsonElement metaData(JsonObject in) {
        JsonElement e = in.get("meta_data");
        if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            try {
                return JsonParser.parseString(e.getAsString());
            } catch (JsonParseException notJson) {
                return e;
            }
        }
        return e;
    }

    private static JsonObject info(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("app_id", g.appId);
        o.addProperty("owner_id", g.ownerId);
        o.addProperty("group_name", g.name);
        o.addProperty("option", g.option);
        o.addProperty("sid", g.sid);
        o.addProperty("type", g.type);
        o.add("meta_data", g.metaData);
        o.addProperty("created_at", g.createdAt);
        o.addProperty("members_count", g.members.size());
        return o;
    }

    private static JsonObject member(Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("optional_id", m.optionalId);
        o.addProperty("permission", m.permission);
        o.addProperty("status", m.status);
        return o;
    }

    private static JsonObject done() {
        JsonObject o = new JsonObject();
        o.addProperty("rcode", 0);
        o.addProperty("rmsg", "OK");
        return o;
    }

    private static boolean ofType(Group g, String type) {
        return type == null || type.equals(g.type);
    }

    private static JsonObject count(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("count", g.members.size());
        return o;
    }

    private void createGroup(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject in = req.json();
        if (AccountServer.str(in, "app_id") == null || AccountServer.str(in, "owner_id") == null) {
            req.error(400, RCODE_PARAMETER_REQUIRED, "Parameter required");
            return;
        }
        Group g = new Group();
        g.id = "g" + nextId++;
        g.appId = AccountServer.str(in, "app_id");
        g.ownerId = AccountServer.str(in, "owner_id");
        g.name = AccountServer.str(in, "group_name");
        g.optionalId = AccountServer.str(in, "optional_id");
        g.option = in.has("option") ? in.get("option").getAsInt() : 0;
        g.sid = in.has("sid") ? in.get("sid").getAsInt() : 0;
        g.type = AccountServer.str(in, "type");
        g.metaData = metaData(in);
        g.createdAt = System.currentTimeMillis();
        groups.put(g.id, g);
        JsonArray nonMembers = invite(g, in, g.ownerId);
        JsonObject out = info(g);
        out.add("non_members", nonMembers);
        req.json(out);
    }

    private void groupInfo(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g != null) {
            req.json(info(g));
        }
    }

    private void updateGroup(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        JsonObject in = req.json();
        if (AccountServer.str(in, "owner_id") != null) {
            g.ownerId = AccountServer.str(in, "owner_id");
        }
        if (AccountServer.str(in, "group_name") != null) {
            g.name = AccountServer.str(in, "group_name");
        }
        if (in.has("option")) {
            g.option = in.get("option").getAsInt();
        }
        if (in.has("meta_data")) {
            g.metaData = metaData(in);
        }
        req.json(done());
    }

    /** Only the owner may delete a group, when the request names who asks. */
    private void deleteGroup(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        String requester = req.query.get("requester_id");
        if (requester != null && !requester.equals(g.ownerId)) {
            req.error(403, RCODE_BAD_MEMBER, "Invalid member ID");
            return;
        }
        groups.remove(g.id);
        req.json(done());
    }

    /** A page of the members: display of them from offset (display 0: all). */
    private void members(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        int display = Integer.parseInt(req.query.getOrDefault("display", "0"));
        int offset = Math.max(0, Integer.parseInt(req.query.getOrDefault("offset", "0")));
        List<Member> all = new ArrayList<>(g.members.values());
        int end = display > 0 ? Math.min(all.size(), offset + display) : all.size();
        JsonArray page = new JsonArray();
        for (int i = offset; i < end; i++) {
            page.add(member(all.get(i)));
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", g.id);
        out.addProperty("total", all.size());
        out.addProperty("count", page.size());
        out.addProperty("display", display);
        out.addProperty("offset", offset);
        int left = all.size() - Math.max(end, offset);
        out.addProperty("pages_remain", display > 0 ? (left + display - 1) / display : 0);
        out.add("members", page);
        req.json(out);
    }

    /** Invites members; member_id, when given, is who invites them (else the owner). */
    private void addMembers(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        String inviter = req.query.getOrDefault("member_id", g.ownerId);
        JsonArray nonMembers = invite(g, req.json(), inviter);
        JsonObject out = count(g);
        out.add("non_members", nonMembers);
        req.json(out);
    }

    /** New optional ids and permissions of members. */
    private void updateMembers(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        JsonObject in = req.json();
        if (in.has("members") && !in.get("members").isJsonNull()) {
            for (JsonElement e : in.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                Member member = g.members.get(AccountServer.str(m, "id"));
                if (member == null) {
                    req.error(400, RCODE_BAD_MEMBER, "Invalid member ID");
                    return;
                }
                member.optionalId = AccountServer.str(m, "optional_id");
                member.permission = m.has("permission") ? m.get("permission").getAsInt() : 0;
            }
        }
        req.json(done());
    }

    private void deleteMember(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        Member m = memberOf(g, req.query.get("member_id"));
        if (m == null) {
            req.error(400, RCODE_BAD_MEMBER, "Invalid member ID");
            return;
        }
        g.members.remove(m.id);
        req.json(count(g));
    }

    /** Those of the ids asked about that are members. */
    private void checkMembers(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        JsonObject in = req.json();
        JsonArray found = new JsonArray();
        if (in.has("members") && !in.get("members").isJsonNull()) {
            for (JsonElement e : in.getAsJsonArray("members")) {
                Member m = memberOf(g, AccountServer.str(e.getAsJsonObject(), "id"));
                if (m != null) {
                    found.add(member(m));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("members", found);
        req.json(out);
    }

    /** The groups that the id owns or is a member of, with its status in each. */
    private JsonObject groupsOf(String id, String type) {
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) {
            Member m = memberOf(g, id);
            if (ofType(g, type) && (m != null || id.equals(g.ownerId))) {
                JsonObject o = info(g);
                o.addProperty("status", m != null ? m.status : STATUS_JOINED);
                list.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("groups_count", list.size());
        out.add("groups", list);
        return out;
    }

    private void memberGroups(EnhancedFeaturesServer.Request req) throws IOException {
        req.json(groupsOf(req.query.get("owner_id"), req.query.get("type")));
    }

    /** The guid comes encrypted with the caller's access token (the SDK's EncryptUtil cipher). */
    private void groupsByGuid(EnhancedFeaturesServer.Request req, AccountServer.Account me)
            throws IOException {
        JsonObject in = req.json();
        String guid;
        try {
            String key = me.accessToken;
            if (key.length() != 16) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                key = hex.substring(0, 16);
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(GUID_IV.getBytes(StandardCharsets.UTF_8)));
            guid = new String(c.doFinal(Base64.getMimeDecoder().decode(AccountServer.str(in, "guid"))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            req.error(400, -106, "Parameter Bad format");
            return;
        }
        JsonObject ofGuid = groupsOf(guid, AccountServer.str(in, "type"));
        JsonArray all = new JsonArray();
        if (ofGuid.get("groups_count").getAsInt() > 0) {
            all.add(ofGuid);
        }
        JsonObject out = new JsonObject();
        out.addProperty("members_count", all.size());
        out.add("all_groups", all);
        req.json(out);
    }

    /** The groups the owner made (GET), or their deletion (DELETE). */
    private void ownerGroups(EnhancedFeaturesServer.Request req) throws IOException {
        String ownerId = req.query.get("owner_id");
        String type = req.query.get("type");
        JsonArray list = new JsonArray();
        for (Iterator<Group> it = groups.values().iterator(); it.hasNext(); ) {
            Group g = it.next();
            if (!ownerId.equals(g.ownerId) || !ofType(g, type)) {
                continue;
            }
            if (req.method.equals("DELETE")) {
                it.remove();
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("deleted", true);
                list.add(o);
            } else {
                list.add(info(g));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("groups_count", list.size());
        out.add("groups", list);
        req.json(out);
    }

    /** The caller's own number becomes its duid in every group (of the type). */
    private void replaceMsisdn(EnhancedFeaturesServer.Request req, AccountServer.Account me)
            throws IOException {
        JsonObject in = req.json();
        String msisdn = AccountServer.str(in, "member_id");
        if (msisdn == null || !msisdn.equals(me.msisdn)) {
            req.error(400, RCODE_BAD_MEMBER, "Invalid member ID");
            return;
        }
        int n = 0;
        for (Group g : groups.values()) {
            Member m = ofType(g, AccountServer.str(in, "type")) ? g.members.remove(msisdn) : null;
            if (m != null) {
                m.id = me.duid;
                g.members.put(me.duid, m);
                n++;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("duid", me.duid);
        out.addProperty("groups_count", n);
        req.json(out);
    }

    private void deleteFromAll(EnhancedFeaturesServer.Request req) throws IOException {
        String memberId = req.query.get("member_id");
        JsonArray left = new JsonArray();
        for (Group g : groups.values()) {
            Member m = ofType(g, req.query.get("type")) ? memberOf(g, memberId) : null;
            if (m != null) {
                g.members.remove(m.id);
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                left.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("groups_count", left.size());
        out.add("deleted_groups", left);
        req.json(out);
    }

    /** A request to join, pushed to the member asked. */
    private void requestToJoin(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject in = req.json();
        AccountServer.Account to = account(null, AccountServer.str(in, "member_id"));
        if (to == null) {
            req.error(400, RCODE_BAD_MEMBER, "Invalid member ID");
            return;
        }
        push(to, PUSH_JOIN_REQUEST, null, AccountServer.str(in, "requester_id"),
                AccountServer.str(in, "optional_id"), AccountServer.str(in, "message"));
        req.json(done());
    }

    /** A refused join request, pushed back to the requester. */
    private void refuseJoin(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        JsonObject in = req.json();
        AccountServer.Account to = account(null, AccountServer.str(in, "requester_id"));
        if (to == null) {
            req.error(400, RCODE_BAD_MEMBER, "Invalid member ID");
            return;
        }
        push(to, PUSH_REFUSED, g, AccountServer.str(in, "member_id"), g.optionalId,
                AccountServer.str(in, "message"));
        req.json(done());
    }

    /** The group pushes waiting for the member; they are handed over once. */
    private void takePushes(EnhancedFeaturesServer.Request req) throws IOException {
        AccountServer.Account a = account(null, req.query.get("member_id"));
        JsonArray list = new JsonArray();
        if (a != null && pushes.containsKey(a.duid)) {
            for (JsonObject p : pushes.remove(a.duid)) {
                list.add(p);
            }
        }
        JsonObject out = new JsonObject();
        out.add("push_info", list);
        req.json(out);
    }

    /** An invited member accepts (joins) or refuses (leaves) the group. */
    private void answerInvitation(EnhancedFeaturesServer.Request req) throws IOException {
        Group g = group(req);
        if (g == null) {
            return;
        }
        Member m = memberOf(g, req.query.get("member_id"));
        int action = req.json().has("action") ? req.json().get("action").getAsInt() : -1;
        if (m == null) {
            req.error(400, RCODE_BAD_MEMBER, "Invalid member ID");
        } else if (action == ACTION_ACCEPT && m.status == STATUS_JOINED) {
            req.error(400, RCODE_ALREADY_ACCEPTED, "Already accepted");
        } else if (action == ACTION_ACCEPT) {
            m.status = STATUS_JOINED;
            req.json(done());
        } else if (action == ACTION_REFUSE) {
            g.members.remove(m.id);
            req.json(done());
        } else {
            req.error(400, RCODE_BAD_ACTION, "Invalid action response");
        }
    }
}

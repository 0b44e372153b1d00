/*
 * Stand-in for the cloud SDK's social server (the social/v1 paths of the API server that
 * ssf/social/SocialManager calls), a small working replacement on loopback. It keeps in memory the
 * articles of each app, their comments and replies, and the meta counters (with each member's part)
 * and meta data of both; the caller is the joined account of the request's Duid and Access-token,
 * and only an item's owner may change or delete it. A comment on another account's article leaves
 * that account a notification, pushed to its device when the article asks for pushes. Search
 * (filter: 0 articles, 1 comments, 2 article meta data, 3 article meta counters, 4 comment meta
 * data, 5 comment meta counters; order: 0 newest first, 1 oldest first) pages through what is kept.
 */
package com.samsung.android.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialServer {
    /** The push session of the social feature (its service code is 11). */
    static final String SOCIAL_SESSION = "1100000";
    /** rcodes of the error replies */
    static final long RCODE_BAD_REQUEST = 400001;
    static final long RCODE_NOT_OWNER = 403001;
    static final long RCODE_NOT_FOUND = 404001;
    static final long RCODE_CONFLICT = 409001;
    /** Entity of a notification: a comment on the account's article. */
    static final int ENTITY_COMMENT = 2;

    /** An article or a comment: its owner, meta counters and meta data. */
    static class Item {
        String id;
        String appId;
        String ownerId;
        long createdAt;
        long updatedAt;
        int permissionSetId;
        Boolean pushNotification;
        final Map<String, Counter> counters = new LinkedHashMap<>();
        final Map<String, Data> data = new LinkedHashMap<>();
    }

    static class Article extends Item {
        int sid;
        String groupId;
        String name;
        String description;
        int commentCount;
    }

    static class Comment extends Item {
        String articleId;
        String parentId;
        String comment;
    }

    static class Counter {
        String key;
        boolean onlyOnce;
        int value;
        long createdAt;
        long updatedAt;
        /** member id -> {its part of the value, when it last counted} */
        final Map<String, long[]> members = new LinkedHashMap<>();
    }

    static class Data {
        String key;
        String value;
        long createdAt;
        long updatedAt;
    }

    private final EnhancedFeaturesServer owner;
    private final Map<String, Article> articles = new LinkedHashMap<>();
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    /** duid -> the notifications left for that account, oldest first */
    private final Map<String, List<JsonObject>> notifications = new HashMap<>();
    private long nextId = 1;

    SocialServer(EnhancedFeaturesServer owner) {
        this.owner = owner;
    }

    synchronized boolean handle(EnhancedFeaturesServer.Request req) throws IOException {
        if (!req.path.startsWith("social/v1/")) {
            return false;
        }
        String what = req.path.substring("social/v1/".length());
        AccountServer.Account me = owner.getAccountServer().signedIn(req);
        String appId = AccountServer.appId(req.header("Authorization"));
        if (me == null) {
            req.error(401, AccountServer.RCODE_BAD_TOKEN, "bad access token");
            return true;
        }
        if (what.equals("article")) {
            article(req, me, appId);
        } else if (req.is("POST", "social/v1/articles")) {
            JsonObject in = req.json();
            JsonArray out = new JsonArray();
            JsonArray list = in.has("articles") ? in.getAsJsonArray("articles") : new JsonArray();
            for (JsonElement e : list) {
                Article a = newArticle(me, appId, e.getAsJsonObject());
                a.sid = num(in, "sid");
                a.groupId = AccountServer.str(in, "group_id");
                JsonObject d = new JsonObject();
                d.addProperty("article_id", a.id);
                d.addProperty("name", a.name);
                d.addProperty("created_at", a.createdAt);
                out.add(d);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("article_count", out.size());
            reply.add("articles", out);
            req.json(reply);
        } else if (what.equals("comment")) {
            comment(req, me, appId);
        } else if (what.equals("article_meta_counter")) {
            counter(req, me, articles, appId, "article_id");
        } else if (what.equals("comment_meta_counter")) {
            counter(req, me, comments, appId, "comment_id");
        } else if (what.equals("article_meta_data")) {
            metaData(req, articles, appId, "article_id");
        } else if (what.equals("comment_meta_data")) {
            metaData(req, comments, appId, "comment_id");
        } else if (what.equals("notification")) {
            notification(req, me);
        } else if (req.is("POST", "social/v1/search")) {
            search(req, appId);
        } else {
            return false;
        }
        return true;
    }

    /** The item of the id in the caller's app, or null after a 404 reply. */
    private <T extends Item> T find(EnhancedFeaturesServer.Request req, Map<String, T> items,
            String appId, String id) throws IOException {
        T item = id == null ? null : items.get(id);
        if (item == null || !item.appId.equals(appId)) {
            req.error(404, RCODE_NOT_FOUND, "no such item: " + id);
            return null;
        }
        return item;
    }

    /** False after an error reply when the caller does not own the item. */
    private static boolean owns(EnhancedFeaturesServer.Request req, AccountServer.Account me,
            Item item) throws IOException {
        if (!item.ownerId.equals(me.duid)) {
            req.error(400, RCODE_NOT_OWNER, "not the owner of " + item.id);
            return false;
        }
        return true;
    }

    /** Fills a new article or comment: owner, times, permission, push flag, its first meta. */
    private void fill(Item item, String prefix, AccountServer.Account me, String appId, JsonObject in) {
        item.id = prefix + nextId++;
        item.appId = appId;
        item.ownerId = me.duid;
        item.createdAt = System.currentTimeMillis();
        item.updatedAt = item.createdAt;
        item.permissionSetId = num(in, "permission_set_id");
        item.pushNotification = in.has("push_notification") && !in.get("push_notification").isJsonNull()
                ? in.get("push_notification").getAsBoolean() : null;
        if (in.has("meta_data") && in.get("meta_data").isJsonObject()) {
            JsonObject md = in.getAsJsonObject("meta_data");
            putData(item, AccountServer.str(md, "meta_key"), AccountServer.str(md, "value"));
        }
        if (in.has("meta_counter") && in.get("meta_counter").isJsonObject()) {
            JsonObject mc = in.getAsJsonObject("meta_counter");
            putCounter(item, AccountServer.str(mc, "meta_key"), num(mc, "value"),
                    mc.has("only_once") && mc.get("only_once").getAsBoolean());
        }
    }

    private Article newArticle(AccountServer.Account me, String appId, JsonObject in) {
        Article a = new Article();
        fill(a, "A", me, appId, in);
        a.name = AccountServer.str(in, "name");
        a.description = AccountServer.str(in, "description");
        articles.put(a.id, a);
        return a;
    }

    private void article(EnhancedFeaturesServer.Request req, AccountServer.Account me, String appId)
            throws IOException {
        if (req.method.equals("POST")) {
            JsonObject in = req.json();
            Article a = newArticle(me, appId, in);
            a.sid = num(in, "sid");
            a.groupId = AccountServer.str(in, "group_id");
            req.json(articleJson(a, false));
            return;
        }
        Article a = find(req, articles, appId, req.query.get("article_id"));
        if (a == null) {
            return;
        }
        if (req.method.equals("GET")) {
            req.json(articleJson(a, true));
        } else if (req.method.equals("PUT") && owns(req, me, a)) {
            JsonObject in = req.json();
            if (in.has("description")) {
                a.description = AccountServer.str(in, "description");
            }
            if (in.has("group_id")) {
                a.groupId = AccountServer.str(in, "group_id");
            }
            a.permissionSetId = num(in, "permission_set_id");
            a.updatedAt = System.currentTimeMillis();
            req.json(articleJson(a, false));
        } else if (req.method.equals("DELETE") && owns(req, me, a)) {
            articles.remove(a.id);
            comments.values().removeIf(c -> c.articleId.equals(a.id));
            req.json(new JsonObject());
        }
    }

    private void comment(EnhancedFeaturesServer.Request req, AccountServer.Account me, String appId)
            throws IOException {
        if (req.method.equals("POST")) {
            JsonObject in = req.json();
            Article a = find(req, articles, appId, AccountServer.str(in, "article_id"));
            if (a == null) {
                return;
            }
            String parentId = AccountServer.str(in, "parent_id");
            if (parentId != null && !parentId.isEmpty()) {
                Comment parent = comments.get(parentId);
                if (parent == null || !parent.articleId.equals(a.id)) {
                    req.error(400, RCODE_BAD_REQUEST, "no such comment on the article: " + parentId);
                    return;
                }
            }
            Comment c = new Comment();
            fill(c, "C", me, appId, in);
            c.articleId = a.id;
            c.parentId = parentId;
            c.comment = AccountServer.str(in, "comment");
            comments.put(c.id, c);
            a.commentCount++;
            if (!a.ownerId.equals(me.duid)) {
                notify(a, me, c.comment);
            }
            req.json(commentJson(c, false));
            return;
        }
        Comment c = find(req, comments, appId, req.query.get("comment_id"));
        if (c == null) {
            return;
        }
        if (req.method.equals("GET")) {
            req.json(commentJson(c, "true".equals(req.query.get("children_list"))));
        } else if (req.method.equals("PUT") && owns(req, me, c)) {
            JsonObject in = req.json();
            if (in.has("comment")) {
                c.comment = AccountServer.str(in, "comment");
            }
            c.permissionSetId = num(in, "permission_set_id");
            c.updatedAt = System.currentTimeMillis();
            req.json(commentJson(c, false));
        } else if (req.method.equals("DELETE") && owns(req, me, c)) {
            removeComment(c);
            req.json(new JsonObject());
        }
    }

    /** Removes a comment with its replies; its article counts them out. */
    private void removeComment(Comment c) {
        comments.remove(c.id);
        Article a = articles.get(c.articleId);
        if (a != null) {
            a.commentCount--;
        }
        for (Comment reply : new ArrayList<>(comments.values())) {
            if (c.id.equals(reply.parentId)) {
                removeComment(reply);
            }
        }
    }

    /** Leaves the article's owner a notification of the comment; pushes it if the article asks. */
    private void notify(Article a, AccountServer.Account from, String comment) {
        JsonObject n = new JsonObject();
        n.addProperty("id", "N" + nextId++);
        n.addProperty("pub_id", a.id);
        n.addProperty("From", from.duid);
        n.addProperty("group_id", a.groupId);
        n.addProperty("Entity", ENTITY_COMMENT);
        n.addProperty("msg", comment);
        n.addProperty("value", a.commentCount);
        n.addProperty("seen", false);
        n.addProperty("created_at", System.currentTimeMillis());
        n.addProperty("updated_at", System.currentTimeMillis());
        notifications.computeIfAbsent(a.ownerId, k -> new ArrayList<>()).add(n);
        AccountServer.Account to = owner.getAccountServer().byDuid(a.ownerId);
        if (Boolean.TRUE.equals(a.pushNotification) && to != null && to.pushTokens.containsKey("SPP")) {
            Map<String, String> extras = new HashMap<>();
            extras.put("sessionInfo", SOCIAL_SESSION);
            extras.put("appData", n.toString());
            owner.getApiServer().getPushServer().push(to.pushTokens.get("SPP"), extras);
        }
    }

    private void notification(EnhancedFeaturesServer.Request req, AccountServer.Account me)
            throws IOException {
        List<JsonObject> mine = notifications.getOrDefault(me.duid, new ArrayList<>());
        if (req.method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (int i = mine.size() - 1; i >= 0; i--) {
                list.add(mine.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("total", list.size());
            reply.add("notification_list", list);
            req.json(reply);
            return;
        }
        String id = req.query.get("notification_id");
        for (JsonObject n : mine) {
            if (n.get("id").getAsString().equals(id) && req.method.equals("PUT")) {
                JsonObject in = req.json();
                n.addProperty("seen", in.has("seen") && in.get("seen").getAsBoolean());
                n.addProperty("updated_at", System.currentTimeMillis());
                req.json(new JsonObject());
                return;
            }
        }
        req.error(404, RCODE_NOT_FOUND, "no such notification: " + id);
    }

    private static void putData(Item item, String key, String value) {
        Data d = new Data();
        d.key = key;
        d.value = value;
        d.createdAt = System.currentTimeMillis();
        d.updatedAt = d.createdAt;
        item.data.put(key, d);
    }

    private static void putCounter(Item item, String key, int value, boolean onlyOnce) {
        Counter c = new Counter();
        c.key = key;
        c.value = value;
        c.onlyOnce = onlyOnce;
        c.createdAt = System.currentTimeMillis();
        c.updatedAt = c.createdAt;
        item.counters.put(key, c);
    }

    /**
     * A meta counter: created with its start value, read (with each member's part on request),
     * counted by the caller (inc; an only-once counter takes one count a member; cancel_action takes
     * the caller's part back), deleted.
     */
    private void counter(EnhancedFeaturesServer.Request req, AccountServer.Account me,
            Map<String, ? extends Item> items, String appId, String idKey) throws IOException {
        boolean post = req.method.equals("POST");
        JsonObject in = req.json();
        Item item = find(req, items, appId, post ? AccountServer.str(in, idKey) : req.query.get(idKey));
        if (item == null) {
            return;
        }
        String key = post ? AccountServer.str(in, "meta_key") : req.query.get("meta_key");
        Counter c = item.counters.get(key);
        if (post) {
            if (key == null || key.isEmpty() || c != null) {
                req.error(c != null ? 409 : 400, c != null ? RCODE_CONFLICT : RCODE_BAD_REQUEST,
                        "bad meta key: " + key);
                return;
            }
            putCounter(item, key, num(in, "value"), in.has("only_once") && in.get("only_once").getAsBoolean());
            req.json(counterJson(idKey, item, item.counters.get(key), false));
            return;
        }
        if (c == null) {
            req.error(404, RCODE_NOT_FOUND, "no such meta counter: " + key);
        } else if (req.method.equals("GET")) {
            req.json(counterJson(idKey, item, c, "true".equals(req.query.get("member_list"))));
        } else if (req.method.equals("PUT")) {
            long[] part = c.members.get(me.duid);
            if (in.has("cancel_action") && in.get("cancel_action").getAsBoolean()) {
                if (part == null) {
                    req.error(409, RCODE_CONFLICT, "nothing counted to cancel");
                    return;
                }
                c.value -= (int) part[0];
                c.members.remove(me.duid);
            } else {
                if (c.onlyOnce && part != null) {
                    req.error(409, RCODE_CONFLICT, "counted already");
                    return;
                }
                int inc = num(in, "inc");
                c.value += inc;
                c.members.put(me.duid, new long[] {(part == null ? 0 : part[0]) + inc, 0});
            }
            c.updatedAt = System.currentTimeMillis();
            if (c.members.containsKey(me.duid)) {
                c.members.get(me.duid)[1] = c.updatedAt;
            }
            req.json(counterJson(idKey, item, c, false));
        } else if (req.method.equals("DELETE")) {
            item.counters.remove(key);
            req.json(new JsonObject());
        }
    }

    /** A meta data entry (a key and its text): created, read, changed, deleted. */
    private void metaData(EnhancedFeaturesServer.Request req, Map<String, ? extends Item> items,
            String appId, String idKey) throws IOException {
        boolean post = req.method.equals("POST");
        JsonObject in = req.json();
        Item item = find(req, items, appId, post ? AccountServer.str(in, idKey) : req.query.get(idKey));
        if (item == null) {
            return;
        }
        String key = post ? AccountServer.str(in, "meta_key") : req.query.get("meta_key");
        Data d = item.data.get(key);
        if (post) {
            if (key == null || key.isEmpty() || d != null) {
                req.error(d != null ? 409 : 400, d != null ? RCODE_CONFLICT : RCODE_BAD_REQUEST,
                        "bad meta key: " + key);
                return;
            }
            putData(item, key, AccountServer.str(in, "value"));
            req.json(dataJson(idKey, item, item.data.get(key)));
        } else if (d == null) {
            req.error(404, RCODE_NOT_FOUND, "no such meta data: " + key);
        } else if (req.method.equals("GET")) {
            req.json(dataJson(idKey, item, d));
        } else if (req.method.equals("PUT")) {
            d.value = AccountServer.str(in, "value");
            d.updatedAt = System.currentTimeMillis();
            req.json(dataJson(idKey, item, d));
        } else if (req.method.equals("DELETE")) {
            item.data.remove(key);
            req.json(new JsonObject());
        }
    }

    /** Searches one kind of item (the filter), newest or oldest first, one page of it. */
    private void search(EnhancedFeaturesServer.Request req, String appId) throws IOException {
        JsonObject in = req.json();
        int filter = num(in, "filter");
        boolean nested = in.has("meta_counter_list") && in.get("meta_counter_list").getAsBoolean();
        long since = in.has("created_since") && !in.get("created_since").isJsonNull()
                ? in.get("created_since").getAsLong() : 0;
        String articleId = AccountServer.str(in, "article_id");
        String commentId = AccountServer.str(in, "comment_id");
        String metaKey = AccountServer.str(in, "meta_key");
        List<JsonObject> found = new ArrayList<>();
        String listName;
        if (filter == 0) {
            listName = "article_list";
            for (Article a : articles.values()) {
                if (a.appId.equals(appId) && a.createdAt >= since && is(articleId, a.id)
                        && is(AccountServer.str(in, "owner_id"), a.ownerId)
                        && is(AccountServer.str(in, "group_id"), a.groupId)
                        && (num(in, "sid") == 0 || num(in, "sid") == a.sid)
                        && has(AccountServer.str(in, "name"), a.name)
                        && has(AccountServer.str(in, "description"), a.description)) {
                    found.add(articleJson(a, nested));
                }
            }
        } else if (filter == 1) {
            listName = "comment_list";
            for (Comment c : comments.values()) {
                if (c.appId.equals(appId) && c.createdAt >= since && is(articleId, c.articleId)
                        && is(commentId, c.id) && is(AccountServer.str(in, "parent_id"), c.parentId)
                        && is(AccountServer.str(in, "owner_id"), c.ownerId)) {
                    JsonObject o = commentJson(c, false);
                    if (!nested) {
                        o.remove("comment_meta_counter_list");
                    }
                    found.add(o);
                }
            }
        } else if (filter >= 2 && filter <= 5) {
            boolean onArticles = filter <= 3;
            boolean data = filter % 2 == 0;
            String idKey = onArticles ? "article_id" : "comment_id";
            listName = (onArticles ? "article" : "comment") + (data ? "_meta_data_list" : "_meta_counter_list");
            for (Item item : onArticles ? articles.values() : comments.values()) {
                if (!item.appId.equals(appId) || !is(onArticles ? articleId : commentId, item.id)) {
                    continue;
                }
                if (data) {
                    for (Data d : item.data.values()) {
                        if (d.createdAt >= since && is(metaKey, d.key)) {
                            found.add(dataJson(idKey, item, d));
                        }
                    }
                } else {
                    for (Counter c : item.counters.values()) {
                        if (c.createdAt >= since && is(metaKey, c.key)) {
                            found.add(counterJson(idKey, item, c, false));
                        }
                    }
                }
            }
        } else {
            req.error(400, RCODE_BAD_REQUEST, "bad filter: " + filter);
            return;
        }
        if (num(in, "order") == 0) {
            Collections.reverse(found);
        }
        int offset = Math.max(0, num(in, "offset"));
        int display = num(in, "display_count");
        int end = display > 0 ? Math.min(found.size(), offset + display) : found.size();
        JsonArray page = new JsonArray();
        for (int i = offset; i < end; i++) {
            page.add(found.get(i));
        }
        int left = found.size() - Math.max(end, offset);
        JsonObject reply = new JsonObject();
        reply.add(listName, page);
        reply.addProperty("total", found.size());
        reply.addProperty("count", page.size());
        reply.addProperty("display_count", display);
        reply.addProperty("offset", offset);
        reply.addProperty("pages_remain", display > 0 ? (left + display - 1) / display : 0);
        req.json(reply);
    }

    /** An unset criterion matches all; a set one matches the same value. */
    private static boolean is(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    /** An unset criterion matches all; a set one matches a text that holds it. */
    private static boolean has(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || (value != null && value.contains(wanted));
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static void common(JsonObject o, Item item) {
        o.addProperty("owner_id", item.ownerId);
        o.addProperty("permission_set_id", item.permissionSetId);
        o.addProperty("push_notification", item.pushNotification);
        o.addProperty("created_at", item.createdAt);
        o.addProperty("updated_at", item.updatedAt);
    }

    private JsonObject articleJson(Article a, boolean withCounters) {
        JsonObject o = new JsonObject();
        o.addProperty("article_id", a.id);
        o.addProperty("app_id", a.appId);
        o.addProperty("sid", a.sid);
        o.addProperty("group_id", a.groupId);
        o.addProperty("name", a.name);
        o.addProperty("description", a.description);
        o.addProperty("comment_count", a.commentCount);
        common(o, a);
        if (withCounters) {
            o.add("article_meta_counter_list", counters("article_id", a));
        }
        return o;
    }

    private JsonObject commentJson(Comment c, boolean withChildren) {
        JsonObject o = new JsonObject();
        o.addProperty("comment_id", c.id);
        o.addProperty("article_id", c.articleId);
        o.addProperty("parent_id", c.parentId);
        o.addProperty("comment", c.comment);
        common(o, c);
        o.add("comment_meta_counter_list", counters("comment_id", c));
        if (withChildren) {
            JsonArray children = new JsonArray();
            for (Comment reply : comments.values()) {
                if (c.id.equals(reply.parentId)) {
                    JsonObject id = new JsonObject();
                    id.addProperty("comment_id", reply.id);
                    children.add(id);
                }
            }
            o.add("children_list", children);
        }
        return o;
    }

    private static JsonArray counters(String idKey, Item item) {
        JsonArray list = new JsonArray();
        for (Counter c : item.counters.values()) {
            list.add(counterJson(idKey, item, c, false));
        }
        return list;
    }

    private static JsonObject counterJson(String idKey, Item item, Counter c, boolean withMembers) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, item.id);
        o.addProperty("meta_key", c.key);
        o.addProperty("value", c.value);
        o.addProperty("only_once", c.onlyOnce);
        o.addProperty("created_at", c.createdAt);
        o.addProperty("updated_at", c.updatedAt);
        if (withMembers) {
            JsonArray members = new JsonArray();
            for (Map.Entry<String, long[]> m : c.members.entrySet()) {
                JsonObject member = new JsonObject();
                member.addProperty("member_id", m.getKey());
                member.addProperty("value", m.getValue()[0]);
                member.addProperty("updated_at", m.getValue()[1]);
                members.add(member);
            }
            o.add("member_list", members);
        }
        return o;
    }

    private static JsonObject dataJson(String idKey, Item item, Data d) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, item.id);
        o.addProperty("meta_key", d.key);
        o.addProperty("value", d.value);
        o.addProperty("created_at", d.createdAt);
        o.addProperty("updated_at", d.updatedAt);
        return o;
    }
}

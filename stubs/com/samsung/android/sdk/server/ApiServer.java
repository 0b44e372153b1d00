/*
 * Stand-in for the cloud SDK's API server (orca: contacts, call profile and capability, message
 * share, shop) and file servers (ors, the shop's files): a small working replacement on loopback.
 * Contacts, profiles and capabilities come from the accounts that joined; a shared message is
 * pushed to the recipient's device through PushServer; uploaded files are kept and served back;
 * the shop serves the items published to it.
 */
package com.samsung.android.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApiServer {
    /** push_failed_reason when the recipient has not joined the sender's service. */
    static final int REASON_NOT_JOINED = 300002;
    /** The push session of the share feature (its service code is 2). */
    static final String SHARE_SESSION = "200000";

    /** A shop item: one file under a content type. */
    static class Item {
        final long id;
        final String contentType;
        final String fileName;
        final byte[] data;

        Item(long id, String contentType, String fileName, byte[] data) {
            this.id = id;
            this.contentType = contentType;
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final EnhancedFeaturesServer owner;
    private final PushServer push = new PushServer();
    private final Map<String, Item> items = new LinkedHashMap<>();
    /** the file server's files: duid/folder/name -> bytes */
    private final Map<String, byte[]> files = new HashMap<>();
    /** duid -> the address book entries that device uploaded, by id */
    private final Map<String, Map<String, JsonObject>> contacts = new HashMap<>();
    private long nextItemId = 1;

    ApiServer(EnhancedFeaturesServer owner) {
        this.owner = owner;
    }

    public PushServer getPushServer() {
        return push;
    }

    /** Puts a file on sale in the shop (free items: the shop charges nothing here). */
    public synchronized void publish(String contentType, String fileName, byte[] data) {
        items.put(contentType + "/" + fileName, new Item(nextItemId++, contentType, fileName, data));
    }

    synchronized boolean handle(EnhancedFeaturesServer.Request req) throws IOException {
        String p = req.path;
        if (p.matches("uc/v[12]/contact(/new)?")) {
            contacts(req);
        } else if (p.equals("uc/v3/profile/call")) {
            profileAndCapability(req);
        } else if (req.is("POST", "share/v1/message")) {
            shareMessage(req);
        } else if (p.startsWith("shop/v2/contents/") && p.endsWith("/search")) {
            searchShop(req);
        } else if (req.method.equals("GET") && p.startsWith("shop/files/")) {
            Item item = items.get(p.substring("shop/files/".length()));
            if (item == null) {
                req.error(404, 404, "no such file");
            } else {
                req.send(200, "application/octet-stream", item.data);
            }
        } else if (req.method.equals("POST") && p.startsWith("ors/v2/upload/")) {
            upload(req, URLDecoder.decode(p.substring("ors/v2/upload/".length()), "UTF-8"));
        } else if (req.method.equals("GET") && p.startsWith("ors/v2/download/")) {
            download(req, URLDecoder.decode(p.substring("ors/v2/download/".length()), "UTF-8"));
        } else {
            return false;
        }
        return true;
    }

    /** ors/v2/upload/{folder/name}?access_token&uid: keeps the body under the uploader's duid. */
    private void upload(EnhancedFeaturesServer.Request req, String name) throws IOException {
        AccountServer.Account a = owner.getAccountServer().byDuid(req.query.get("uid"));
        if (a == null || !a.accessToken.equals(req.query.get("access_token"))) {
            req.error(401, AccountServer.RCODE_BAD_TOKEN, "bad access token");
            return;
        }
        String path = a.duid + "/" + name;
        files.put(path, req.body);
        JsonObject out = new JsonObject();
        out.addProperty("oid", Integer.toHexString(path.hashCode()));
        out.addProperty("path", path);
        out.addProperty("size", req.body.length);
        out.addProperty("timestamp", System.currentTimeMillis());
        out.addProperty("public_url", owner.getBaseUrl() + "ors/v2/download/"
                + URLEncoder.encode(path, "UTF-8"));
        req.json(out);
    }

    /** ors/v2/download/{path}: the stored file, or the "Range: bytes=a-[b]" part of it. */
    private void download(EnhancedFeaturesServer.Request req, String path) throws IOException {
        byte[] data = files.get(path);
        if (data == null) {
            req.error(404, 404, "no such file");
            return;
        }
        String range = req.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = Math.min(Integer.parseInt(ends[0]), data.length);
            int to = ends[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ends[1]), data.length - 1);
            req.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            req.send(206, "application/octet-stream", Arrays.copyOfRange(data, from, Math.max(from, to + 1)));
        } else {
            req.send(200, "application/octet-stream", data);
        }
    }

    private AccountServer.Account signedIn(EnhancedFeaturesServer.Request req) throws IOException {
        AccountServer.Account a = owner.getAccountServer().signedIn(req);
        if (a == null) {
            req.error(401, AccountServer.RCODE_BAD_TOKEN, "bad access token");
        }
        return a;
    }

    /** The account of a number given as country code and national number. */
    private AccountServer.Account find(String cc, String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        String full = (cc == null ? "" : cc.replaceAll("[^0-9]", "")) + digits.replaceFirst("^0", "");
        AccountServer.Account a = owner.getAccountServer().findByMsisdn(full);
        return a != null ? a : owner.getAccountServer().findByMsisdn(digits);
    }

    /**
     * The caller's address book: new and updated entries (POST) are kept; the answer, and a read
     * (GET), lists those of the kept entries whose number has joined, with their apps.
     */
    private void contacts(EnhancedFeaturesServer.Request req) throws IOException {
        AccountServer.Account me = signedIn(req);
        if (me == null) {
            return;
        }
        Map<String, JsonObject> book = contacts.computeIfAbsent(me.duid, k -> new LinkedHashMap<>());
        if (req.method.equals("POST")) {
            JsonObject in = req.json();
            if (in.has("contacts")) {
                for (JsonElement e : in.getAsJsonArray("contacts")) {
                    JsonObject c = e.getAsJsonObject();
                    book.put(AccountServer.str(c, "id"), c);
                }
            }
        }
        JsonArray cts = new JsonArray();
        for (JsonObject c : book.values()) {
            AccountServer.Account a = find(AccountServer.str(c, "cc"), AccountServer.str(c, "pn"));
            if (a == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", AccountServer.str(c, "id"));
            o.addProperty("pn", AccountServer.str(c, "pn"));
            o.addProperty("cc", AccountServer.str(c, "cc"));
            o.addProperty("msisdn", a.msisdn);
            o.addProperty("duid", a.duid);
            o.add("app_list", apps(a));
            cts.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("cts", cts);
        out.addProperty("tt", System.currentTimeMillis());
        req.json(out);
    }

    private static JsonArray apps(AccountServer.Account a) {
        JsonArray apps = new JsonArray();
        for (Map.Entry<String, Integer> app : a.apps.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("app_id", app.getKey());
            o.addProperty("svc_id", app.getValue());
            apps.add(o);
        }
        return apps;
    }

    /** Name and the apps the other party joined: the caller's capability check. */
    private void profileAndCapability(EnhancedFeaturesServer.Request req) throws IOException {
        if (signedIn(req) == null) {
            return;
        }
        AccountServer.Account other = find(req.header("cc"), req.header("pn"));
        if (other == null) {
            req.error(404, 30001, "no such user");
            return;
        }
        JsonObject out = new JsonObject();
        out.add("app_list", apps(other));
        req.json(out);
    }

    /** Pushes the message to each recipient that joined the sender's app. */
    private void shareMessage(EnhancedFeaturesServer.Request req) throws IOException {
        AccountServer.Account sender = signedIn(req);
        if (sender == null) {
            return;
        }
        String appId = req.header("Appid");
        JsonObject in = req.json();
        JsonObject msg = new JsonObject();
        msg.addProperty("sender", sender.msisdn);
        msg.addProperty("message", AccountServer.str(in, "message"));
        JsonArray statuses = new JsonArray();
        for (JsonElement e : in.getAsJsonArray("to_list")) {
            JsonObject to = e.getAsJsonObject();
            AccountServer.Account r = find(AccountServer.str(to, "ccc"), AccountServer.str(to, "phone_number"));
            boolean pushed = false;
            if (r != null && r.apps.containsKey(appId) && r.pushTokens.containsKey("SPP")) {
                Map<String, String> extras = new HashMap<>();
                extras.put("sessionInfo", SHARE_SESSION);
                extras.put("msg", msg.toString());
                pushed = push.push(r.pushTokens.get("SPP"), extras);
            }
            JsonObject status = new JsonObject();
            status.addProperty("to_msisdn", r != null ? r.msisdn
                    : AccountServer.str(to, "ccc") + AccountServer.str(to, "phone_number"));
            status.addProperty("pushable", pushed);
            status.addProperty("need_to_sms", !pushed);
            if (!pushed) {
                status.addProperty("push_failed_reason", REASON_NOT_JOINED);
            }
            statuses.add(status);
        }
        JsonObject out = new JsonObject();
        out.add("push_status", statuses);
        req.json(out);
    }

    /** contents/{type}/search?skey=fname&fname=: the item and where to fetch its file. */
    private void searchShop(EnhancedFeaturesServer.Request req) throws IOException {
        if (signedIn(req) == null) {
            return;
        }
        String type = req.path.substring("shop/v2/contents/".length(), req.path.length() - "/search".length());
        Item item = items.get(type + "/" + req.query.get("fname"));
        if (item == null) {
            req.error(404, 40004, "no such item");
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("itemid", item.id);
        o.addProperty("contenturl", owner.getBaseUrl() + "shop/files/" + type + "/" + item.fileName);
        o.addProperty("filesize", item.data.length);
        o.addProperty("version", 1);
        o.addProperty("count", 1);
        JsonObject out = new JsonObject();
        out.add("item", o);
        req.json(out);
    }
}

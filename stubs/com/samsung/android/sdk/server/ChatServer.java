/*
 * Stand-in for the cloud SDK's message service server (fmsg: the HTTP side of the chat channel),
 * a small working replacement on loopback. The chat id of a user is the number of the device id
 * that the join gave; number <-> chat id lookups answer from the accounts that joined the app;
 * each user gets a channel key set (the message key and the channel authentication key, AES-256
 * with its IV, in hex), which the message server reads back to talk to that user; public keys
 * are kept as their owners upload them.
 */
package com.samsung.android.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    /** The error the client reads as an expired or invalid access token. */
    static final long RCODE_BAD_TOKEN = 4000400112L;

    private final EnhancedFeaturesServer owner;
    private final SecureRandom random = new SecureRandom();
    /** chat id -> {key, expired key, channel authentication key} */
    private final Map<Long, String[]> keySets = new HashMap<>();
    /** "svcid/chatid" -> {public key, sign key} */
    private final Map<String, String[]> publicKeys = new HashMap<>();

    ChatServer(EnhancedFeaturesServer owner) {
        this.owner = owner;
    }

    /** The chat id of an account: the number of its device id. */
    public static long chatId(AccountServer.Account a) {
        return Long.parseLong(a.duid);
    }

    /** The chat ids of the users that fetched a key set. */
    public synchronized List<Long> getChatIds() {
        return new ArrayList<>(keySets.keySet());
    }

    /** The message key of the user (hex), or null before the user fetched a key set. */
    public synchronized String getKey(long chatId) {
        String[] set = keySets.get(chatId);
        return set == null ? null : set[0];
    }

    /** The channel authentication key of the user (hex), or null before it fetched a key set. */
    public synchronized String getChannelAuthKey(long chatId) {
        String[] set = keySets.get(chatId);
        return set == null ? null : set[2];
    }

    synchronized boolean handle(EnhancedFeaturesServer.Request req) throws IOException {
        String p = req.path;
        if (req.is("GET", "fmsg/v2/version/key")) {
            keySet(req);
        } else if (req.is("POST", "fmsg/v2/contact/chatid")) {
            chatIds(req);
        } else if (req.is("POST", "fmsg/v2/contact/msisdn")) {
            msisdns(req);
        } else if (p.equals("fmsg/v1/version/publickey")) {
            publicKey(req);
        } else {
            return false;
        }
        return true;
    }

    private AccountServer.Account signedIn(EnhancedFeaturesServer.Request req) throws IOException {
        AccountServer.Account a = owner.getAccountServer().signedIn(req);
        if (a == null) {
            req.error(400, RCODE_BAD_TOKEN, "Invalid access_token.");
        }
        return a;
    }

    private String newKey() {
        byte[] bytes = new byte[48];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The caller's key set, made on its first request; the keys stay until a new join. */
    private void keySet(EnhancedFeaturesServer.Request req) throws IOException {
        AccountServer.Account a = signedIn(req);
        if (a == null) {
            return;
        }
        String[] set = keySets.computeIfAbsent(chatId(a), k -> new String[] {newKey(), "", newKey()});
        JsonObject out = new JsonObject();
        out.addProperty("chatid", chatId(a));
        out.addProperty("key", set[0]);
        out.addProperty("expiredkey", set[1]);
        out.addProperty("gpbauthkey", set[2]);
        req.json(out);
    }

    /** The account of a number that joined the app, or null. */
    private AccountServer.Account joined(String msisdn, String appId) {
        AccountServer.Account a = owner.getAccountServer().findByMsisdn(msisdn.replaceAll("[^0-9]", ""));
        return a != null && a.apps.containsKey(appId) ? a : null;
    }

    /** contact/chatid?appid: each number with its user's chat id (0: no such user). */
    private void chatIds(EnhancedFeaturesServer.Request req) throws IOException {
        if (signedIn(req) == null) {
            return;
        }
        JsonArray list = new JsonArray();
        JsonObject in = req.json();
        if (in.has("phonenumberList")) {
            for (JsonElement e : in.getAsJsonArray("phonenumberList")) {
                JsonObject n = e.getAsJsonObject();
                String msisdn = n.has("msisdn") ? AccountServer.str(n, "msisdn")
                        : AccountServer.str(n, "ccc") + AccountServer.str(n, "phonenumber").replaceFirst("^0", "");
                AccountServer.Account a = joined(msisdn, req.query.get("appid"));
                JsonObject o = new JsonObject();
                o.addProperty("msisdn", msisdn);
                o.addProperty("chatid", a == null ? 0 : chatId(a));
                list.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("chatidList", list);
        req.json(out);
    }

    /** contact/msisdn?appid: each chat id with its user's number (none: no such user). */
    private void msisdns(EnhancedFeaturesServer.Request req) throws IOException {
        if (signedIn(req) == null) {
            return;
        }
        JsonArray list = new JsonArray();
        JsonObject in = req.json();
        if (in.has("chatidList")) {
            for (JsonElement e : in.getAsJsonArray("chatidList")) {
                AccountServer.Account a = owner.getAccountServer().byDuid(String.valueOf(e.getAsLong()));
                JsonObject o = new JsonObject();
                o.addProperty("chatid", e.getAsLong());
                if (a != null && a.apps.containsKey(req.query.get("appid"))) {
                    o.addProperty("msisdn", a.msisdn);
                }
                list.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("msisdnList", list);
        req.json(out);
    }

    /**
     * version/publickey?svcid: POST keeps the caller's public and sign keys; GET &chatid=a,b,..
     * answers those of the listed users that uploaded theirs.
     */
    private void publicKey(EnhancedFeaturesServer.Request req) throws IOException {
        AccountServer.Account me = signedIn(req);
        if (me == null) {
            return;
        }
        String svcId = String.valueOf(req.query.get("svcid"));
        if (req.method.equals("POST")) {
            JsonObject in = req.json();
            if (in.has("chatid") && in.get("chatid").getAsLong() != chatId(me)) {
                req.error(403, 403, "not the caller's chat id");
                return;
            }
            publicKeys.put(svcId + "/" + chatId(me),
                    new String[] {AccountServer.str(in, "publickey"), AccountServer.str(in, "signkey")});
            in.addProperty("chatid", chatId(me));
            req.json(in);
            return;
        }
        JsonArray out = new JsonArray();
        for (String id : String.valueOf(req.query.get("chatid")).split(",")) {
            String[] keys = publicKeys.get(svcId + "/" + id.trim());
            if (keys != null) {
                JsonObject o = new JsonObject();
                o.addProperty("chatid", Long.parseLong(id.trim()));
                o.addProperty("publickey", keys[0]);
                o.addProperty("signkey", keys[1]);
                out.add(o);
            }
        }
        req.json(out);
    }
}

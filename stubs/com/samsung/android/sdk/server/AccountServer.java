/*
 * Stand-in for the cloud SDK's registration (DP) and sign-in (SA) server: a plain stand-in that lets
 * the SDK's account code run (device authentication by a code texted to the number, join, token
 * refresh, heartbeat, policy, 2FA requests, deletion). It keeps the accounts it made in memory. It
 * sends no SMS: the code it would text is kept for the one who plays the phone (getTextedMessage).
 */
package com.samsung.android.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    /** rcodes of this stand-in's error replies (20001: no such account, as the SDK reads it). */
    static final int RCODE_NO_ACCOUNT = 20001;
    static final int RCODE_BAD_TOKEN = 20010;
    static final int RCODE_BAD_CODE = 20004;
    static final int RCODE_NO_REQUEST = 20013;

    /** One device's account: made by the join, removed by the deletion. */
    public static class Account {
        public final String duid;
        public final String imsi;
        public final String msisdn;
        public String deviceId;
        public String accessToken;
        public String refreshToken;
        /** when the device last reported itself alive (0: never) */
        public long lastAlive;
        public final List<Integer> sids = new ArrayList<>();
        /** the service ids the device turned off (dp/v1/off) */
        public final List<Integer> offSids = new ArrayList<>();
        /** app id -> service id of the apps that joined from this device */
        public final Map<String, Integer> apps = new HashMap<>();
        public final Map<String, String> pushTokens = new HashMap<>();

        Account(String duid, String imsi, String msisdn) {
            this.duid = duid;
            this.imsi = imsi;
            this.msisdn = msisdn;
        }
    }

    private final EnhancedFeaturesServer owner;
    private final SecureRandom random = new SecureRandom();
    private long nextDuid = 1000;
    /** imsi -> msisdn the device proved, msisdn -> code texted, 2FA code -> its request */
    private final Map<String, String> authenticated = new HashMap<>();
    private final Map<String, String> textedCodes = new HashMap<>();
    private final Map<String, TwoFaRequest> twoFaRequests = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();

    AccountServer(EnhancedFeaturesServer owner) {
        this.owner = owner;
    }

    /** The text this server would have sent to msisdn with its code, or null. */
    public synchronized String getTextedMessage(String msisdn) {
        String code = textedCodes.get(msisdn);
        return code == null ? null : "Verification code: " + code;
    }

    /** The network vouches for the SIM's number (as after an earlier SMS authentication). */
    public synchronized void authenticate(String imsi, String msisdn) {
        authenticated.put(imsi, msisdn);
    }

    /** The account of the number, or null. */
    public synchronized Account findByMsisdn(String msisdn) {
        for (Account a : accounts.values()) {
            if (a.msisdn.equals(msisdn)) {
                return a;
            }
        }
        return null;
    }

    /** The account behind a request's Duid and Access-token headers, or null. */
    synchronized Account signedIn(EnhancedFeaturesServer.Request req) {
        Account a = accounts.get(req.header("Duid"));
        String token = req.header("Access-token");
        return a != null && a.accessToken.equals(token) ? a : null;
    }

    synchronized Account byDuid(String duid) {
        return accounts.get(duid);
    }

    synchronized boolean handle(EnhancedFeaturesServer.Request req) throws IOException {
        String p = req.path;
        if (p.startsWith("dp/v2/isauth")) {
            isAuth(req);
        } else if (req.is("POST", "dp/v1/reqauth")) {
            reqAuth(req);
        } else if (req.is("POST", "dp/v1/auth")) {
            auth(req);
        } else if (req.is("POST", "dp/v1/user")) {
            join(req);
        } else if (req.is("DELETE", "dp/v1/user")) {
            delete(req);
        } else if (req.is("GET", "dp/v1/user") || req.is("GET", "dp/v2/user")) {
            getUser(req);
        } else if (p.equals("auth/v1/login")) {
            login(req);
        } else if (p.equals("dp/v1/alive")) {
            alive(req);
        } else if (p.equals("dp/v3/policy")) {
            policy(req);
        } else if (p.equals("dp/v2/reqauth") || p.equals("dp/v3/reqauth")) {
            request2fa(req);
        } else if (p.equals("dp/v1/cancel")) {
            cancel2fa(req);
        } else if (p.equals("dp/v1/on") || p.equals("dp/v1/off")) {
            serviceOnOff(req, p.equals("dp/v1/on"));
        } else if (p.equals("dp/v1/activate") || p.equals("dp/v1/deactivate")
                || p.equals("dp/v1/update")) {
            if (signedIn(req) == null) {
                req.error(401, RCODE_BAD_TOKEN, "bad access token");
            } else {
                req.json(null);
            }
        } else {
            return false;
        }
        return true;
    }

    /** Known devices are authenticated; others are asked for the code texted to their number. */
    private void isAuth(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject in = req.json();
        String msisdn = authenticated.get(str(in, "imsi"));
        JsonObject out = new JsonObject();
        JsonObject info = new JsonObject();
        JsonArray methods = new JsonArray();
        methods.add("MT");
        info.add("auth_methods", methods);
        out.add("auth_info", info);
        out.addProperty("auth_status", msisdn != null ? 1 : 0);
        if (msisdn != null) {
            out.addProperty("msisdn", msisdn);
        }
        out.add("ss", new JsonArray());
        req.json(out);
    }

    /** "Texts" a six-digit code to the number. */
    private void reqAuth(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject in = req.json();
        String ccc = str(in, "ccc");
        String number = str(in, "msisdn");
        if (ccc == null || number == null || number.isEmpty()) {
            req.error(400, 20031, "invalid phone number");
            return;
        }
        String msisdn = digits(ccc) + digits(number).replaceFirst("^0", "");
        textedCodes.put(msisdn, String.format("%04d", random.nextInt(10000)));
        req.json(null);
    }

    /** The texted code proves the number (the SMS auth) and binds it to the SIM. */
    private void auth(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject in = req.json();
        String code = str(in, "auth_code");
        if ("2FA".equals(str(in, "auth_type"))) {
            answer2fa(req, code);
            return;
        }
        String msisdn = null;
        for (Map.Entry<String, String> e : textedCodes.entrySet()) {
            if (e.getValue().equals(code)) {
                msisdn = e.getKey();
            }
        }
        if (code == null || msisdn == null) {
            req.error(400, RCODE_BAD_CODE, "wrong auth code");
            return;
        }
        textedCodes.remove(msisdn);
        authenticated.put(str(in, "imsi"), msisdn);
        JsonObject out = new JsonObject();
        out.addProperty("auth_status", 1);
        out.addProperty("msisdn", msisdn);
        req.json(out);
    }

    /** An authenticated SIM gets an account: ids, tokens and the servers to use. */
    private void join(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject in = req.json();
        String imsi = str(in, "imsi");
        String msisdn = authenticated.get(imsi);
        if (msisdn == null) {
            req.error(401, 20014, "device not authenticated");
            return;
        }
        Account a = findByMsisdn(msisdn);
        if (a == null) {
            a = new Account(String.valueOf(nextDuid++), imsi, msisdn);
            accounts.put(a.duid, a);
        }
        a.deviceId = str(in, "device_id");
        a.accessToken = UUID.randomUUID().toString();
        a.refreshToken = UUID.randomUUID().toString();
        if (in.has("sids") && in.get("sids").isJsonArray()) {
            for (JsonElement sid : in.getAsJsonArray("sids")) {
                if (!a.sids.contains(sid.getAsInt())) {
                    a.sids.add(sid.getAsInt());
                }
            }
        }
        String appId = appId(req.header("Authorization"));
        if (appId != null) {
            a.apps.put(appId, a.sids.isEmpty() ? -1 : a.sids.get(0));
        }
        if (in.has("push_info") && in.get("push_info").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("push_info")) {
                JsonObject push = e.getAsJsonObject();
                a.pushTokens.put(str(push, "push_type"), str(push, "push_token"));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("duid", a.duid);
        out.addProperty("access_token", a.accessToken);
        out.addProperty("refresh_token", a.refreshToken);
        JsonArray urls = new JsonArray();
        // The message proxy (the SDK's TCP chat channel) is MessageServer, on a port of its own.
        for (String type : new String[] {"orca", "ors", "quota", "msgproxy-primary"}) {
            JsonObject url = new JsonObject();
            url.addProperty("type", type);
            url.addProperty("scheme", type.startsWith("msgproxy") ? "tcp" : "http");
            url.addProperty("address", "127.0.0.1");
            url.addProperty("port", String.valueOf(type.startsWith("msgproxy")
                    ? owner.getMessageServer().getPort() : owner.getPort()));
            urls.add(url);
        }
        out.add("urls", urls);
        out.add("services", services(a));
        req.json(out);
    }

    /** Turns the services of the query's sid list on or off; answers with all of them. */
    private void serviceOnOff(EnhancedFeaturesServer.Request req, boolean on) throws IOException {
        Account a = signedIn(req);
        if (a == null) {
            req.error(401, RCODE_BAD_TOKEN, "bad access token");
            return;
        }
        for (String sid : String.valueOf(req.query.get("sid")).split(",")) {
            if (sid.matches("\\d+")) {
                a.offSids.remove(Integer.valueOf(sid));
                if (!on) {
                    a.offSids.add(Integer.valueOf(sid));
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("services", services(a));
        req.json(out);
    }

    private JsonArray services(Account a) {
        JsonArray services = new JsonArray();
        for (int sid : a.sids) {
            JsonObject s = new JsonObject();
            s.addProperty("sid", sid);
            s.addProperty("status", a.offSids.contains(sid) ? 0 : 1);
            services.add(s);
        }
        return services;
    }

    /** Leaves one service (delete_type=app&sid=) or the whole account (the duid list). */
    private void delete(EnhancedFeaturesServer.Request req) throws IOException {
        Account a = accounts.get(req.header("Duid"));
        if (a == null || !a.refreshToken.equals(req.header("Refresh-Token"))) {
            req.error(400, RCODE_NO_ACCOUNT, "no such account");
            return;
        }
        String sid = req.query.get("sid");
        if ("app".equals(req.query.get("delete_type")) && sid != null) {
            a.sids.remove(Integer.valueOf(sid));
        } else {
            a.sids.clear();
        }
        JsonObject out = new JsonObject();
        out.addProperty("app_count", a.sids.size());
        out.add("services", services(a));
        if (sid != null) {
            a.apps.values().remove(Integer.valueOf(sid));
        }
        if (a.sids.isEmpty()) {
            accounts.remove(a.duid);
            authenticated.remove(a.imsi);
        }
        req.json(out);
    }

    private void getUser(EnhancedFeaturesServer.Request req) throws IOException {
        Account a = signedIn(req);
        if (a == null) {
            req.error(401, RCODE_BAD_TOKEN, "bad access token");
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("msisdn", a.msisdn);
        out.addProperty("device_idx", 0);
        req.json(out);
    }

    /** A new access token for the refresh token. */
    private void login(EnhancedFeaturesServer.Request req) throws IOException {
        Account a = accounts.get(req.header("Duid"));
        if (a == null || !a.refreshToken.equals(req.header("Refresh-Token"))) {
            req.error(400, RCODE_NO_ACCOUNT, "no such account");
            return;
        }
        a.accessToken = UUID.randomUUID().toString();
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", a.accessToken);
        req.json(out);
    }

    /** The devices in the list ({"list":[{"duid":..}]}) are alive. */
    private void alive(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject in = req.json();
        boolean known = false;
        if (in.has("list")) {
            for (JsonElement e : in.getAsJsonArray("list")) {
                Account a = accounts.get(str(e.getAsJsonObject(), "duid"));
                if (a != null) {
                    a.lastAlive = System.currentTimeMillis();
                    known = true;
                }
            }
        }
        if (!known) {
            req.error(400, RCODE_NO_ACCOUNT, "no such account");
            return;
        }
        // Milliseconds; no dormant or expiry time of its own (the client's defaults apply).
        JsonObject out = new JsonObject();
        out.addProperty("interval", 24 * 60 * 60 * 1000L);
        out.addProperty("dormant", 0);
        out.addProperty("expired", 0);
        req.json(out);
    }

    private void policy(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject out = new JsonObject();
        out.add("ss", new JsonArray());
        out.add("pl", new JsonArray());
        out.addProperty("itv", 24 * 60 * 60 * 1000L);
        req.json(out);
    }

    /** A 2FA request: the device that asks and the account that is to confirm it. */
    static class TwoFaRequest {
        final String imsi;
        final List<String> pushTokens = new ArrayList<>();
        final Account account;

        TwoFaRequest(String imsi, Account account) {
            this.imsi = imsi;
            this.account = account;
        }
    }

    /**
     * A new device asks the account of a number to let it in: the account's device gets a push with
     * the code that names the request.
     */
    private void request2fa(EnhancedFeaturesServer.Request req) throws IOException {
        JsonObject in = req.json();
        JsonArray receivers = in.has("receiver_info") ? in.getAsJsonArray("receiver_info") : new JsonArray();
        Account target = null;
        for (JsonElement e : receivers) {
            JsonObject r = e.getAsJsonObject();
            target = findByMsisdn(digits(str(r, "ccc")) + digits(str(r, "phone_number")).replaceFirst("^0", ""));
        }
        if (target == null || !target.pushTokens.containsKey("SPP")) {
            req.error(400, RCODE_NO_ACCOUNT, "no such account");
            return;
        }
        TwoFaRequest request = new TwoFaRequest(str(in, "imsi"), target);
        if (in.has("push_info")) {
            for (JsonElement e : in.getAsJsonArray("push_info")) {
                request.pushTokens.add(str(e.getAsJsonObject(), "push_token"));
            }
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        twoFaRequests.put(code, request);
        String agent = req.header("User-Agent");
        JsonObject push = new JsonObject();
        push.addProperty("push_type", "reqAuthV3");
        push.addProperty("auth_type", "2FA");
        push.addProperty("auth_code", code);
        push.addProperty("mn", agent == null ? "" : agent.split(";")[0]);
        push.addProperty("appid", appId(req.header("Authorization")));
        pushTo(target.pushTokens.get("SPP"), push);
        req.json(new JsonObject());
    }

    /** The account's device confirms (or refuses: type=refuse) the request its code names. */
    private void answer2fa(EnhancedFeaturesServer.Request req, String code) throws IOException {
        Account a = signedIn(req);
        if (a == null) {
            req.error(401, RCODE_BAD_TOKEN, "bad access token");
            return;
        }
        TwoFaRequest request = twoFaRequests.get(code);
        if (request == null || request.account != a) {
            req.error(400, RCODE_NO_REQUEST, "no such request");
            return;
        }
        twoFaRequests.remove(code);
        boolean approved = !"refuse".equals(req.query.get("type"));
        JsonObject push = new JsonObject();
        push.addProperty("push_type", "Auth");
        push.addProperty("auth_type", "2FA");
        push.addProperty("auth_result", approved ? 1 : 0);
        for (String token : request.pushTokens) {
            pushTo(token, push);
        }
        JsonObject out = new JsonObject();
        if (approved) {
            authenticated.put(request.imsi, a.msisdn);
            out.addProperty("duid", nextDuid++);
            out.addProperty("device_idx", 1);
        }
        req.json(out);
    }

    /** A push of the account feature (its service code is 4) to a device. */
    private void pushTo(String token, JsonObject msg) {
        Map<String, String> extras = new HashMap<>();
        extras.put("sessionInfo", "400000");
        extras.put("msg", msg.toString());
        owner.getApiServer().getPushServer().push(token, extras);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The asking device withdraws its requests; the account's device is told. */
    private void cancel2fa(EnhancedFeaturesServer.Request req) throws IOException {
        String imsi = str(req.json(), "imsi");
        boolean found = false;
        for (Iterator<Map.Entry<String, TwoFaRequest>> it = twoFaRequests.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, TwoFaRequest> e = it.next();
            if (e.getValue().imsi != null && e.getValue().imsi.equals(imsi)) {
                JsonObject push = new JsonObject();
                push.addProperty("push_type", "cancel");
                push.addProperty("auth_type", "2FA");
                push.addProperty("auth_code", e.getKey());
                pushTo(e.getValue().account.pushTokens.get("SPP"), push);
                it.remove();
                found = true;
            }
        }
        if (found) {
            req.json(new JsonObject());
        } else {
            req.error(400, RCODE_NO_REQUEST, "no such request");
        }
    }

    /** The app id of an "Authorization: Basic base64(appId:appSecret)" header. */
    static String appId(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6)),
                StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? pair : pair.substring(0, colon);
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}

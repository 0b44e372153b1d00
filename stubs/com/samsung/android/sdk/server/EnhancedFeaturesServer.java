/*
 * Stand-in for the cloud SDK's servers (com.samsung.android.sdk.enhancedfeatures and ssf) and the
 * app store's sticker catalogue, on loopback: one HTTP server that answers the registration and
 * sign-in paths (AccountServer, a plain stand-in), the API, share and shop paths (ApiServer) and
 * the catalogue (AppStoreServer), small working replacements. Point the SDK at it with the system
 * properties "enhancedfeatures.dp.server" and "enhancedfeatures.sa.server"
 * (internal/common/ServerInterface); the join reply hands out this same server as the API, file
 * and quota servers, and MessageServer, started with it on a port of its own, as the message proxy.
 */
package com.samsung.android.sdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class EnhancedFeaturesServer {
    static final Gson GSON = new Gson();

    private final HttpServer server;
    private final AccountServer account;
    private final ApiServer api;
    private final AppStoreServer store = new AppStoreServer();
    private final ChatServer chat = new ChatServer(this);
    private final MessageServer message;
    private final SocialServer social = new SocialServer(this);
    private final GroupServer group = new GroupServer(this);
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private EnhancedFeaturesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        account = new AccountServer(this);
        api = new ApiServer(this);
        message = new MessageServer(this);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "EnhancedFeaturesServer");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts the server on the given loopback port (0: any free port). */
    public static EnhancedFeaturesServer start(int port) throws IOException {
        EnhancedFeaturesServer s = new EnhancedFeaturesServer(port);
        s.server.start();
        return s;
    }

    /** Runs the servers on their default address, http://127.0.0.1:18080/ (or the given port). */
    public static void main(String[] args) throws IOException {
        EnhancedFeaturesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("EnhancedFeaturesServer at " + s.getBaseUrl());
    }

    public void stop() {
        server.stop(0);
        message.stop();
    }

    /** "http://127.0.0.1:PORT/", the value for ServerInterface's settings. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "METHOD path" of each request answered so far. */
    public List<String> getRequests() {
        return requests;
    }

    public AccountServer getAccountServer() {
        return account;
    }

    public ApiServer getApiServer() {
        return api;
    }

    public AppStoreServer getAppStoreServer() {
        return store;
    }

    public ChatServer getChatServer() {
        return chat;
    }

    /** The message channel's TCP server (the join reply's "msgproxy-primary"). */
    public MessageServer getMessageServer() {
        return message;
    }

    /** "127.0.0.1:PORT", the value for AppStoreServer.KEY_STORE_SERVER. */
    public String getHostPort() {
        return "127.0.0.1:" + getPort();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Request req = new Request(ex);
        try {
            if (!account.handle(req) && !api.handle(req) && !store.handle(req)
                    && !chat.handle(req) && !social.handle(req) && !group.handle(req)) {
                req.error(404, 404, "no such path");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            req.error(500, 500, String.valueOf(e));
        }
        requests.add(req.method + " " + req.path);
        System.out.println("EnhancedFeaturesServer: " + req.method + " " + req.path + " -> " + req.status);
    }

    /** One request: its path (no leading slash), query, headers and body. */
    static class Request {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        int status;

        Request(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            path = p.startsWith("/") ? p.substring(1) : p;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }

        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8);
            return s.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }

        void send(int code, String contentType, byte[] data) throws IOException {
            status = code;
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }

        void json(Object reply) throws IOException {
            String s = reply == null ? "" : reply instanceof JsonObject ? reply.toString() : GSON.toJson(reply);
            send(200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        /** The servers' error reply: HTTP status with {"rcode":..,"rmsg":..}. */
        void error(int http, long rcode, String rmsg) throws IOException {
            JsonObject o = new JsonObject();
            o.addProperty("rcode", rcode);
            o.addProperty("rmsg", rmsg);
            send(http, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}

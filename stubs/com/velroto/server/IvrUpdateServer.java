/*
 * Stand-in for the IVR packet update server that the offline IVR SDK (com.velroto) asks for newer
 * menu packets. A small working replacement on loopback: it serves the packets found in one folder,
 * named ivr_<version>.zip. Point the app at it with the "update_server" setting in the velroto_ivr
 * prefs (getBaseUrl()).
 */
package com.velroto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IvrUpdateServer {
    private static final Pattern PACKET = Pattern.compile("ivr_(\\d+)\\.zip");

    private final File packetDir;
    private HttpServer server;

    public IvrUpdateServer(File packetDir) {
        this.packetDir = packetDir;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/vivr/checkIvrZipVer.php", this::checkVersion);
        server.createContext("/vivr/packets/", this::sendPacket);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** apikey, version (the client's) and device_num -> the newest packet's version and url */
    private void checkVersion(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String apiKey = q.get("apikey");
        if (apiKey == null || apiKey.trim().isEmpty()) {
            send(ex, 200, "{\"status\":1}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int newest = -1;
        File[] files = packetDir.listFiles();
        if (files != null) {
            for (File f : files) {
                Matcher m = PACKET.matcher(f.getName());
                if (m.matches()) {
                    newest = Math.max(newest, Integer.parseInt(m.group(1)));
                }
            }
        }
        if (newest < 0) {
            send(ex, 200, "{\"status\":2}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = "{\"status\":0,\"version\":\"" + newest + "\",\"pkg_url\":\"" + getBaseUrl()
                + "/vivr/packets/ivr_" + newest + ".zip\"}";
        send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private void sendPacket(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/vivr/packets/".length());
        File f = new File(packetDir, name);
        if (!PACKET.matcher(name).matches() || !f.isFile() || query(ex).get("apikey") == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}

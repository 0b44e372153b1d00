/*
 * Stand-in for the app store's sticker catalogue (the server behind
 * product/getContentCategoryProductListEx.as that AgifCallLookupManager asks for the recommended
 * sticker apps): a small working replacement that lists the sticker apps published to it, newest
 * first, as the store's XML. It sells nothing; a listed price is only shown. Point the app at it
 * with the system property "agif.store.server" (host:port).
 */
package com.samsung.android.sdk.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppStoreServer {
    /** The system property that holds the store's host:port. */
    public static final String KEY_STORE_SERVER = "agif.store.server";

    private final List<Map<String, String>> apps = new ArrayList<>();

    /** Puts a sticker app in the catalogue (store fields: appId, productName, price...). */
    public synchronized void publish(String appId, String productName, String sellerName,
            String versionCode, String price) {
        Map<String, String> app = new LinkedHashMap<>();
        app.put("appId", appId);
        app.put("productName", productName);
        app.put("sellerName", sellerName);
        app.put("versionCode", versionCode);
        app.put("versionName", versionCode);
        app.put("price", price);
        app.put("currencyUnit", "$");
        apps.add(0, app);
    }

    synchronized boolean handle(EnhancedFeaturesServer.Request req) throws IOException {
        if (!req.path.equals("product/getContentCategoryProductListEx.as")) {
            return false;
        }
        int start = Math.max(1, parse(req.query.get("startNum"), 1));
        int end = Math.min(apps.size(), parse(req.query.get("endNum"), apps.size()));
        // One element a line, as the store writes it (the app's parser steps over the line breaks).
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n");
        xml.append("<resultCode>0</resultCode>\n<resultMsg>OK</resultMsg>\n");
        for (int i = start - 1; i < end; i++) {
            xml.append("<appInfo>\n");
            for (Map.Entry<String, String> field : apps.get(i).entrySet()) {
                xml.append('<').append(field.getKey()).append('>').append(escape(field.getValue()))
                        .append("</").append(field.getKey()).append(">\n");
            }
            xml.append("</appInfo>\n");
        }
        xml.append("<endNum>").append(end).append("</endNum>\n</result>\n");
        req.send(200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

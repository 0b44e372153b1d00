package com.samsung.android.sdk.ssf.message;

import com.android.incallui.coreapps.CloudDevice;
import com.android.incallui.coreapps.EFController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.message.io.KeySet;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A user of the loopback servers on the SDK's message layer: its client, its key set as the
 * service server hands it out, and the calls its listeners got.
 */
public final class ChannelPhone {
    public final CloudDevice device;
    public final SsfClient client;
    /** callback name -> the arguments of its last call */
    public final Map<String, Object[]> calls = new ConcurrentHashMap<>();

    public ChannelPhone(CloudDevice device, String duid, String accessToken, int proxyPort) {
        this.device = device;
        client = new SsfClient(EFController.APP_ID, EFController.APP_SECRET);
        client.setConfigureInfo(duid, accessToken, null);
        client.setDeviceId("IMEI:" + duid);
        String url = device.server.getBaseUrl();
        client.setServer(url);
        client.setApiServerUrl(url);
        client.setFileServerUrl(url);
        client.setQuotaServerUrl(url);
        client.setPrimaryMessageProxy("127.0.0.1:" + proxyPort);
    }

    public KeySet fetchKeySet() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(device.server.getBaseUrl()
                + "fmsg/v2/version/key").openConnection();
        c.setRequestProperty("Duid", client.getDuid());
        c.setRequestProperty("Access-token", client.getAccessToken());
        JsonObject set;
        try (InputStream in = c.getInputStream()) {
            set = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return new KeySet(set.get("chatid").getAsLong(), set.get("key").getAsString(),
                set.get("expiredkey").getAsString(), set.get("gpbauthkey").getAsString());
    }

    /** A listener that keeps the arguments of each callback in calls. */
    public <T> T recorder(Class<T> type) {
        return recorder(type, "", calls);
    }

    /** A listener that keeps the arguments of each callback in calls, under prefix + its name. */
    public static <T> T recorder(Class<T> type, String prefix, Map<String, Object[]> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
                    }
                    calls.put(prefix + method.getName(), args == null ? new Object[0] : args);
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    public Object[] await(String call) throws InterruptedException {
        device.waitUntil(() -> calls.containsKey(call));
        return calls.remove(call);
    }
}

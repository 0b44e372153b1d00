/*
 * Stand-in for the push service (SPP) that carries the cloud SDK's pushes to a device: it hands out
 * registration ids and keeps the pushes sent to each id until the device's push client takes them
 * (the extras that the push client broadcasts to the app's push receiver).
 */
package com.samsung.android.sdk.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PushServer {
    private final Map<String, List<Map<String, String>>> queues = new HashMap<>();

    /** A new registration id for an app on a device. */
    public synchronized String register(String appId) {
        String regId = appId + ":" + UUID.randomUUID();
        queues.put(regId, new ArrayList<>());
        return regId;
    }

    /** Queues a push for the registration id; false when nobody holds that id. */
    public synchronized boolean push(String regId, Map<String, String> extras) {
        List<Map<String, String>> queue = queues.get(regId);
        if (queue == null) {
            return false;
        }
        Map<String, String> push = new HashMap<>(extras);
        push.put("notificationId", UUID.randomUUID().toString());
        push.put("timeStamp", String.valueOf(System.nanoTime()));
        queue.add(push);
        return true;
    }

    /** The pushes waiting for the registration id, left in place. */
    public synchronized List<Map<String, String>> peek(String regId) {
        List<Map<String, String>> queue = queues.get(regId);
        return queue == null ? new ArrayList<>() : new ArrayList<>(queue);
    }

    /** The pushes waiting for the registration id, oldest first; they are handed over once. */
    public synchronized List<Map<String, String>> take(String regId) {
        List<Map<String, String>> queue = queues.get(regId);
        List<Map<String, String>> out = new ArrayList<>();
        if (queue != null) {
            out.addAll(queue);
            queue.clear();
        }
        return out;
    }
}

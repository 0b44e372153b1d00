/*
 * Stands in for the caller-ID / call-protect app (com.galvanor.nameid.tmobile) whose lookup
 * service the in-call screen binds (binder com.galvanor.nameid.LookupService) and starts with a
 * lookup intent. A small working replacement: it cleans CNAP names ("SMITH, JOHN" -> "John Smith"),
 * keeps the blocked numbers and the reports it was sent, and answers a lookup through the
 * caller's ResultReceiver: 3 (use the cleaned CNAP name) for an incoming call with a CNAP name and
 * no contact, else 1 (nothing found).
 */
package com.galvanor.nameid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LookupService extends Service {
    static final Set<String> blocked = new HashSet<>();
    static final Set<Long> reportedLogIds = new HashSet<>();

    private final com.galvanor.nameid.LookupService.Stub binder = new com.galvanor.nameid.LookupService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public String beautifyCnap(String cnapName) {
            return beautify(cnapName);
        }

        @Override
        public Intent getLookupIntent(String number, String cnapName) {
            return new Intent("com.galvanor.nameid.LOOKUP").putExtra("NAME_ID_PHONE_KEY", number)
                    .putExtra("NAME_ID_CNAM_KEY", cnapName);
        }

        @Override
        public boolean hasLookupResult(long logId) {
            return reportedLogIds.contains(logId);
        }

        @Override
        public boolean isNumberBlocked(String number) {
            return blocked.contains(number);
        }

        @Override
        public void sendReport(String number, long logId) {
            reportedLogIds.add(logId);
        }

        @Override
        public boolean isServiceReady() {
            return true;
        }

        @Override
        public String getBlockStatus(String number) {
            return blocked.contains(number) ? "BLOCKED" : "UNBLOCKED";
        }

        @Override
        public void updateBlockStatus(String number, boolean shouldBlock, long logId) {
            if (shouldBlock) {
                blocked.add(number);
            } else {
                blocked.remove(number);
            }
        }
    };

    static String beautify(String cnap) {
        String name = cnap.trim();
        int comma = name.indexOf(',');
        if (comma > 0) {
            name = name.substring(comma + 1).trim() + " " + name.substring(0, comma).trim();
        }
        StringBuilder sb = new StringBuilder();
        for (String word : name.toLowerCase(Locale.US).split("\\s+")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ResultReceiver receiver = intent.getParcelableExtra("NAME_ID_RESULT_RECEIVER_KEY");
        if (receiver != null) {
            String cnap = intent.getStringExtra("NAME_ID_CNAM_KEY");
            boolean found = "incall".equals(intent.getStringExtra("NAME_ID_COMUNICATION_TYPE_KEY"))
                    && cnap != null && !cnap.isEmpty()
                    && !intent.getBooleanExtra("NAME_ID_CONTACT_EXISTS_KEY", false);
            receiver.send(found ? 3 : 1, null);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

/*
 * Stands in for the caller-reputation app's provider (authority
 * com.samsung.android.smartcallprovider.directory.provider) that smart call asks who is calling.
 * A small working replacement: it keeps the reputation of each number that was reported through
 * the REPORT method (a report marks the number, in any written form, as spam in the reported
 * category), answers caller-info queries from it (a number that nobody reported answers as not
 * registered, type code 0), lists its spam categories, and records phone and block events.
 */
package com.samsung.android.smartcallprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmartCallProvider extends ContentProvider {
    static final String PROVIDER_ID = "1001";
    static final String PROVIDER_NAME = "Hiya";

    /** spam category code -> name */
    private final LinkedHashMap<Integer, String> categories = new LinkedHashMap<>();
    /** number -> reputation row (column -> value) */
    private final Map<String, Map<String, String>> callers = new HashMap<>();
    private final List<HashMap<String, String>> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        categories.put(1, "Telemarketing");
        categories.put(2, "Fraud");
        categories.put(3, "Debt collector");
        categories.put(4, "Other");
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case "GET_SPAM_CATEGORY":
                result.putSerializable("SPAM_CATEGORIES", new HashMap<>(categories));
                result.putSerializable("SPAM_CATEGORIES_KEY", new ArrayList<>(categories.keySet()));
                return result;
            case "REPORT":
                report(extras);
                return result;
            case "phone_event":
            case "block_event":
                @SuppressWarnings("unchecked")
                HashMap<String, String> data = (HashMap<String, String>) extras.getSerializable("smart_call");
                data.put("event", method);
                events.add(data);
                return result;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    private void report(Bundle extras) {
        String number = extras.getString("PHONE_NUMBER");
        int code = extras.containsKey("CATEGORY_CODE") ? extras.getInt("CATEGORY_CODE") : extras.getInt("CATEGORY");
        Map<String, String> row = new HashMap<>();
        row.put("phoneNumber", number);
        row.put("name", extras.getString("NEW_NAME"));
        row.put("reputationTypeCode", "2");
        row.put("reputationCategoryCode", String.valueOf(code));
        row.put("reputationCategoryName", categories.get(code));
        row.put("extraText", extras.getString("MESSAGE"));
        row.put("contentProviderId", PROVIDER_ID);
        row.put("contentProviderName", PROVIDER_NAME);
        callers.put(PhoneNumberUtils.normalizeNumber(number), row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri.getPath() != null && uri.getPath().startsWith("/callerInfo")) {
            String[] columns = projection != null ? projection
                    : new String[] {"phoneNumber", "name", "reputationTypeCode",
                            "reputationCategoryCode", "reputationCategoryName"};
            MatrixCursor cursor = new MatrixCursor(columns);
            Map<String, String> row = selectionArgs == null ? null
                    : callers.getOrDefault(PhoneNumberUtils.normalizeNumber(selectionArgs[0]),
                            Map.of("phoneNumber", selectionArgs[0], "reputationTypeCode", "0",
                                    "contentProviderId", PROVIDER_ID,
                                    "contentProviderName", PROVIDER_NAME));
            if (row != null) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
        // no caller images are cached here
        return new MatrixCursor(new String[] {"srcUrl", "localUri"});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

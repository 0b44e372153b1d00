/*
 * Builds a lookup from int constant values to their field names by reflecting over a given class
 * once, at construction, and then turns a token value back into a readable name. The map is filled
 * only in the constructor and is only read afterwards.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TokenConverter {
    private static final String TAG = "TokenConverter";
    private final Class mClass;
    private Map<Integer, String> mTokenMap;

    public TokenConverter(Class cls) {
        mClass = cls;
        createTokenMap();
    }

    private void createTokenMap() {
        mTokenMap = new HashMap<>();
        for (Field declaredField : mClass.getDeclaredFields()) {
            // static or final int fields whose name contains "TOKEN"
            if ((declaredField.getModifiers() & 24) != 0 && Integer.TYPE == declaredField.getType()) {
                try {
                    String name = declaredField.getName();
                    if (name.contains("TOKEN")) {
                        declaredField.setAccessible(true);
                        // When two fields share a value, the field reflected later replaces the
                        // earlier name under that key.
                        mTokenMap.put(declaredField.getInt(null), name);
                    }
                } catch (IllegalAccessException e) {
                    RLog.e(Log.getStackTraceString(e), TAG);
                }
            }
        }
    }

    public String token2string(int token) {
        String name = mTokenMap.get(token);
        // A missing or empty name falls back to text, so token 7 with no matching field gives
        // "unknown token value : 7".
        return TextUtils.isEmpty(name) ? "unknown token value : " + token : name;
    }
}

/*
 * Static, process-wide map from an id string to its KeySet, exposed directly through getKeyMap.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.internal;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.message.io.KeySet;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class KeyManager {

    private static HashMap<String, KeySet> mKeyMap = new HashMap<String, KeySet>();

    public static HashMap<String, KeySet> getKeyMap() {
        return mKeyMap;
    }

    /**
     * With an empty or null id, returns whichever entry the HashMap iterates first, which is
     * unspecified when several exist; with an empty map it falls through to a plain lookup.
     */
    public static KeySet getKeySet(String myDuid) {
        if (TextUtils.isEmpty(myDuid)) {
            Collection<KeySet> values = mKeyMap.values();
            Iterator<KeySet> iterator = values.iterator();
            if (iterator.hasNext()) {
                return iterator.next();
            }
        }
        return mKeyMap.get(myDuid);
    }

    /**
     * Empty or null ids are stored under the fixed key "temp", so repeated empty-id puts replace
     * one another.
     */
    public static void putKeySet(String myDuid, KeySet keySet) {
        if (TextUtils.isEmpty(myDuid)) {
            myDuid = "temp";
        }
        mKeyMap.put(myDuid, keySet);
    }

    public static void removeKey() {
        mKeyMap.clear();
    }

}

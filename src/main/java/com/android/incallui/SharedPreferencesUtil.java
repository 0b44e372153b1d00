/*
 * Reads and writes string values in a private preferences file named "blockNumList"; the
 * constructor creates one editor, and every save reuses it.
 */
package com.android.incallui;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static final String SP_NAME = "blockNumList";
    private static final int MODE = Context.MODE_PRIVATE;

    private SharedPreferences sp;

    private SharedPreferences.Editor editor;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(SP_NAME,MODE);
        editor = sp.edit();
    }
    public String read(String key) {
        // Returns null when the key has never been saved.
        return sp.getString(key, null);
    }

    public void save(String key,String value){
        editor.putString(key, value);
        // apply commits in memory at once and writes to disk in the background.
        editor.apply();
    }
}

/*
 * Holds a private debug logger under its own tag, with no state or other behavior.
 */
package com.android.incallui.vt.manager;

import com.android.incallui.Log;

public class VideoUiManager {
    private static final String LOG_TAG = "SECVT:VideoUiManager";

    public VideoUiManager() {
    }

    private static void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

}

package com.android.incallui;

import android.net.Uri;

/**
 * Column names and URI of the ui entry points of the call enrichment provider: for a number, the
 * action that a button starts, its label and the URI it acts on.
 */
public class UIEntryPointsContract {

    private static final String AUTHORITY = "com.vodafone.callplus.provider";

    /**
     * The number to look up is appended as the last path segment.
     */
    public static final Uri UI_ENTRY_POINTS_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/uientrypoints");

    public static final String ACTION = "action";
    public static final String LABEL = "label";
    public static final String URI = "uri";
    public static final String SHARING = "sharing";
    public static final String UNANSWERED = "unanswered";

    /**
     * Projection order: the action is read from column 0 and the URI from column 2.
     */
    public static final String[] UI_ENTRY_POINTS_SHARING_COLUMNS = new String[] {
            ACTION,  // 0
            LABEL,   // 1
            URI,     // 2
            SHARING  // 3
    };

    public static final String[] UI_ENTRY_POINTS_UNANSWERED_COLUMNS = new String[] {
            ACTION,     // 0
            LABEL,      // 1
            URI,        // 2
            UNANSWERED  // 3
    };
}

/*
 * Holds the constants for querying the call-composer content provider: its content URI, its column
 * names, and a projection whose index constants name each column's position.
 */
package com.android.incallui;

import android.net.Uri;

public class CallContentContractCrane {

    public static final String CONTENT_PREFIX = "content://";

    public static final String AUTHORITY = "com.samsung.crane.callcomposer.CallComposerProvider";
    public static final String TABLE_CALLCOMPOSER = "callcomposer";

    /**
     * Built by joining the prefix, the authority, a slash and the table name.
     */
    public static final Uri CALLCONTENT_CONTENT_URI = Uri
            .parse(CONTENT_PREFIX + AUTHORITY + "/" + TABLE_CALLCOMPOSER);

    public static final String C_IMPORTANCE = "important";
    public static final String C_SUBJECT = "subject";
    public static final String C_LOCATION = "location";
    public static final String C_LOCATION_MAP = "location_map";
    public static final String C_BACKGROUND = "image";
    public static final String C_LOCATION_COORDINATE = "location_coordinate";

    /**
     * The order of this projection defines the index constants below; moving a column means
     * updating its matching _INDEX value.
     */
    public static final String[] COMPOSER_DATA = new String[] {
            C_IMPORTANCE,            // 0
            C_SUBJECT,               // 1
            C_LOCATION,              // 2
            C_LOCATION_MAP,          // 3
            C_BACKGROUND,            // 4
            C_LOCATION_COORDINATE    // 5
    };

    /**
     * Each index equals its column's position in COMPOSER_DATA, for example C_SUBJECT at position
     * 1.
     */
    public static final int C_IMPORTANCE_INDEX = 0;
    public static final int C_SUBJECT_INDEX = 1;
    public static final int C_LOCATION_INDEX = 2;
    public static final int C_LOCATION_MAP_INDEX = 3;
    public static final int C_BACKGROUND_INDEX = 4;
    public static final int C_LOCATION_COORDINATE_INDEX = 5;

}

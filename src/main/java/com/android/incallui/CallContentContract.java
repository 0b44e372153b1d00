package com.android.incallui;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and URI for the callcontent table of the content provider under AUTHORITY.
 */
public class CallContentContract {

    private static final String AUTHORITY = "com.vodafone.callplus.provider";

    public static final Uri CALLCONTENT_CONTENT_URI
            = Uri.parse("content://" + AUTHORITY + "/callcontent");

    public static final String CALLCONTENT_TABLE_NAME = "callcontent";
    public static final String _ID = BaseColumns._ID;
    public static final String DIRECTION = "direction";
    public static final String TIMESTAMP = "timestamp";
    public static final String C_IMPORTANCE = "c_importance";
    public static final String C_LOCATION = "c_location";
    public static final String C_LOCATION_MAP = "c_location_map";
    public static final String C_BACKGROUND = "c_background";
    public static final String C_SUBJECT = "c_subject";
    public static final String U_AUDIOCLIP = "u_audioclip";
    public static final String U_CALLREASON = "u_callreason";

    /**
     * Projection order. The *_INDEX constants below are positions in this array, so any reorder or
     * insertion must update them. They are valid only for cursors queried with this exact
     * projection.
     */
    public static final String[] COMPOSER_DATA = new String[] {
            _ID,           // 0
            DIRECTION,     // 1
            TIMESTAMP,     // 2
            C_IMPORTANCE,  // 3
            C_LOCATION,    // 4
            C_LOCATION_MAP, // 5
            C_BACKGROUND, //6
            C_SUBJECT, //7
            U_AUDIOCLIP,  //8
            U_CALLREASON //9
    };
    /**
     * The column index of the _ID.
     */
    public static final int ID_INDEX = 0;

    /**
     * The column index of the DIRECTION.
     */
    public static final int DIRECTION_INDEX = 1;

    /**
     * The column index of the TIMESTAMP.
     */
    public static final int TIMESTAMP_INDEX = 2;

    /**
     * The column index of the C_IMPORTANCE.
     */
    public static final int C_IMPORTANCE_INDEX = 3;

    /**
     * The column index of the C_LOCATION.
     */
    public static final int C_LOCATION_INDEX = 4;

    /**
     * The column index of the C_LOCATION_MAP.
     */
    public static final int C_LOCATION_MAP_INDEX = 5;

    /**
     * The column index of the C_BACKGROUND.
     */
    public static final int C_BACKGROUND_INDEX = 6;

    /**
     * The column index of the C_SUBJECT.
     */
    public static final int C_SUBJECT_INDEX = 7;

    /**
     * The column index of the U_AUDIOCLIP.
     */
    public static final int U_AUDIOCLIP_INDEX = 8;

    /**
     * The column index of the U_CALLREASON.
     */
    public static final int U_CALLREASON_INDEX = 9;

    /**
     * Complete selection clauses with no placeholders, so selectionArgs can be null. Incoming
     * compares direction with 1 and outgoing with 0.
     */
    public static final String WHERE_INCOMING = DIRECTION + "= 1";
    public static final String WHERE_OUTGOING = DIRECTION + "= 0";

}

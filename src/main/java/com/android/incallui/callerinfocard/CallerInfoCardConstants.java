/*
 * Holds the section codes, provider URIs and column names that the caller info card queries use.
 * The top-level ints are distinct powers of two from 1 to 256 plus 0 and 255, and the nested
 * classes group column names and codes for three data sources.
 */
package com.android.incallui.callerinfocard;

import android.net.Uri;

public class CallerInfoCardConstants {

    /**
     * Column names and mailbox codes for the message provider at CONTENT_URI; TYPE_NONE is -1 so
     * it cannot clash with the codes 0 to 10.
     */
    public static class Email {
        public static final Uri CONTENT_URI;
        public static final String DISPLAY_NAME = "displayName";
        public static final String FROM_LIST = "fromList";
        public static final String MAILBOX_TYPE = "mailboxType";
        public static final String SNIPPET = "snippet";
        public static final String SUBJECT = "subject";
        public static final String TIME_STAMP = "timeStamp";
        public static final String TO_LIST = "toList";
        public static final int TYPE_DRAFTS = 3;
        public static final int TYPE_INBOX = 0;
        public static final int TYPE_JUNK = 7;
        public static final int TYPE_MAIL = 1;
        public static final int TYPE_NONE = -1;
        public static final int TYPE_OUTBOX = 4;
        public static final int TYPE_PARENT = 2;
        public static final int TYPE_SEARCH = 8;
        public static final int TYPE_SENT = 5;
        public static final int TYPE_STARRED = 9;
        public static final int TYPE_TRASH = 6;
        public static final int TYPE_UNREAD = 10;
        public static final String _ID = "_id";

        static {
            CONTENT_URI = Uri.parse("content://com.samsung.android.email.provider/message");
        }
    }

    /**
     * Column names only; unlike the other two groups it declares no URI.
     */
    public static class GooglePlus {
        public static final String COMMENTS_COUNT = "comments_count";
        public static final String FROM_ID = "from_id";
        public static final String LIKES_COUNT = "likes_count";
        public static final String LOCATION_NAME = "location_name";
        public static final String MEDIA_URL = "media_url";
        public static final String MESSAGE = "message";
        public static final String RESHARES_COUNT = "reshares_count";
        public static final String TIMESTAMP_UTC = "timestamp_utc";
    }

    public static class Logs {
        /**
         * The *_TYPE values 1 to 6 form one small code set, kept apart from the LOG_TYPE_* codes
         * that run from 100 to 1150.
         */
        public static final int AUTOREJECTED_TYPE = 6;
        public static final String AUTHORITY = "call";
        public static final Uri CONTENT_URI;
        /**
         * Three column names declared in one statement.
         */
        public static final String CONTACTID = "contactid", DATE = "date", DURATION = "duration";
        public static final String EXTRA_PHONE_NUMBER = "phone_number";
        public static final String FORMATTED_NUMBER = "formatted_number";
        public static final int INCOMING_TYPE = 1;
        public static final int LOG_TYPE_CALL = 100;
        public static final int LOG_TYPE_CHATON_CALL = 120;
        public static final int LOG_TYPE_CHATON_VIDEO = 510;
        public static final int LOG_TYPE_EMAIL = 400;
        public static final int LOG_TYPE_HDCALL = 150;
        public static final int LOG_TYPE_MMS = 200;
        public static final int LOG_TYPE_SMS = 300;
        public static final int LOG_TYPE_VIDEO = 500;
        public static final int LOG_TYPE_VOICEMAIL = 900;
        public static final int LOG_TYPE_VOIP = 800;
        public static final int LOG_TYPE_VOLTE = 1000;
        public static final int LOG_TYPE_VOWIFI = 1150;
        public static final int LOG_TYPE_VVM = 950;
        public static final String LOGTYPE = "logtype";
        public static final String MESSAGEID = "messageid";
        public static final int MISSED_TYPE = 3;
        public static final String M_CONTENT = "m_content";
        public static final String M_SUBJECT = "m_subject";
        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final int OUTGOING_TYPE = 2;
        public static final int REJECTED_TYPE = 5;
        public static final String REJECT_FLAG = "reject_flag";
        public static final String TYPE = "type";
        public static final int VOICEMAIL_TYPE = 4;
        public static final String _ID = "_id";

        static {
            CONTENT_URI = Uri.parse("content://logs/call");
        }
    }

    /**
     * ALL_INFO and QUERY_NONE are both 0, so they cannot be told apart by value.
     */
    public static final int ALL_INFO = 0;
    public static final int ANNIVERSARY = 4;
    public static final int BIRTHDAY = 2;
    public static final int CALL_LOG = 8;
    /**
     * CallerInfoCardAsyncQuery.updateCookieWrapper treats 32, 64 and 128, that is MESSAGE, EMAIL
     * and GPLUS here, as the events that read seed values from a cursor.
     */
    public static final int EMAIL = 64;
    public static final int FORWARDING = 256;
    public static final int GPLUS = 128;
    public static final int MEMO = 16;
    public static final int MESSAGE = 32;
    public static final int PROFILE = 1;
    /**
     * 255 is 1+2+4+8+16+32+64+128, every value from PROFILE to GPLUS ORed together; FORWARDING at
     * 256 lies outside it.
     */
    public static final int QUERY_COMPLETE = 255;
    public static final int QUERY_NONE = 0;

}

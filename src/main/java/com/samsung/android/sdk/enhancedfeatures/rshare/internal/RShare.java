/*
 * Collects the constants for the remote-share content provider: the authority and table URIs,
 * column-name interfaces, integer status and box codes, extra keys and numeric request tokens.
 * Each nested class pairs one CONTENT_URI with the column interface for that table, and path
 * helpers build per-media, per-content and inbox or outbox sub-URIs under the same authority.
 * token2str and result2str turn numeric tokens and result codes into fixed text labels.
 * Address.getAddress is the only method here that reads data: it queries one address row through
 * the handler held by RShareApplication, so that class must be initialised with a context before
 * the query runs.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class RShare {

    public static final String AUTHORITY = "com.samsung.android.coreapps.rshare";
    public static final String APP_RSHARE = "remoteshare";

    public static final int TYPE_INDEX_FROM_PUSH = 13;
    @Deprecated
    public static final int DIRTY = 1;
    public static final int NON_DIRTY = 0;
    /**
     * The value -1 matches what Cursor.getColumnIndex returns when a column is absent.
     */
    public static final int NOT_EXIST_COLUMN = -1;

    public static final int SERVICE_ID = 2;
    public static final int SERVICE_ID_ONCIRCLE = 5;

    /**
     * Pause reasons are numbered 0 to 2, a separate range from the Media.STATUS_PAUSED status code
     * 300.
     */
    public static final int PAUSED_BY_ON_PROGRESS = 0;
    public static final int PAUSED_BY_NETWORK = 1;
    public static final int PAUSED_BY_USER = 2;

    @Deprecated
    public static final String PERMISSION_READ_MEDIA_OLD = "com.sec.orca.remoteshare.permission.READ_MEDIA";
    @Deprecated
    public static final String PERMISSION_WRITE_MEDIA_OLD = "com.sec.orca.remoteshare.permission.WRITE_MEDIA";

    public static final String TAG = "tag";
    public static final String DOWNLOAD_DIR_NAME = "Download";
    /**
     * These transfer states are text, separate from the integer status codes declared in Media and
     * Media.Content.
     */
    public static final String STATUS_ERROR = "Error";
    public static final String STATUS_CANCEL = "Cancel";
    public static final String STATUS_UPLOADING = "Uploading";
    public static final String STATUS_WAITING = "Waiting";
    public static final String STATUS_PAUSE = "Pause";
    public static final String STATUS_DONE = "Done";

    /**
     * A regex character class that matches one character from the set * : ? | " < > \ / +. Used as
     * String.replaceAll(IGNORE_PATTERN, REPLACE_CHARACTER), it would turn "a:b?.jpg" into
     * "a_b_.jpg".
     */
    public static final String IGNORE_PATTERN = "[\\*:?|\"<>\\\\/+]";
    public static final String REPLACE_CHARACTER = "_";

    /**
     * The key text does not always follow the constant name. EXTRA_MEDIA_ID is "media_id" with no
     * extra_ prefix, the same text as the MEDIA_ID column names. EXTRA_PROGRESS_FILE_BYTES is
     * "extra_progress_byte".
     */
    public static final String EXTRA_CONTENT_ID = "extra_content_id";
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    public static final String EXTRA_ERROR_DETAIL = "extra_error_detail";
    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_FILE_NAME = "extra_file_name";
    public static final String EXTRA_MEDIA_ID = "media_id";
    public static final String EXTRA_MEDIA_SIZE = "extra_media_size";
    public static final String EXTRA_PROCESSED_URL = "extra_processed_url";
    public static final String EXTRA_PROGRESS_CONTENT_DATA = "extra_progress_content_data";
    public static final String EXTRA_PROGRESS_FILE_BYTES = "extra_progress_byte";
    public static final String EXTRA_PROGRESS_FILE_COUNT = "extra_progress_file_count";
    public static final String EXTRA_PROGRESS_FILE_NAME = "extra_progress_file_name";
    public static final String EXTRA_PROGRESS_MEDIA_BYTES = "extra_progress_media_bytes";
    public static final String EXTRA_PROGRESS_TOTAL_DOWNLOAD_BYTES = "extra_progress_total_download_bytes";
    public static final String EXTRA_PROGRESS_TOTAL_DOWNLOAD_LENGTH = "extra_progress_total_download_length";
    public static final String EXTRA_PROGRESS_TOTAL_FILE_COUNT = "extra_progress_total_file_count";
    public static final String EXTRA_PROGRESS_TOTAL_FILE_LENGTH = "extra_progress_total_file_length";
    public static final String EXTRA_REMOTE_URL = "extra_remote_url";
    public static final String EXTRA_REQ_TOKEN = "extra_req_token";

    /**
     * Tokens are grouped as 1000 to 1009, 2000 to 2010, 3000 and 5001. token2str uses them as
     * switch labels, so every token it lists must be a distinct compile-time constant; a new case
     * whose value repeats an existing one will not compile.
     */
    @Deprecated
    public static final int TOKEN_RESP_GET_SERVER_INFO = 1000;
    @Deprecated
    public static final int TOKEN_RESP_REGISTER_DEVICE = 1001;
    @Deprecated
    public static final int TOKEN_RESP_FORCE_AUTH = 1002;
    @Deprecated
    public static final int TOKEN_RESP_SPP_REG_DONE = 1003;
    public static final int TOKEN_IND_INCOMING_MEDIA = 1004;
    public static final int TOKEN_REQ_GET_ALL_NOTI = 1005;
    public static final int TOKEN_RESULT_ESU_AUTH = 1006;
    public static final int TOKEN_TIMEOUT = 1007;
    @Deprecated
    public static final int TOKEN_ACTIVATE = 1008;
    public static final int TOKEN_RESULT_ESU_DEAUTH = 1009;
    @Deprecated
    public static final int TOKEN_REQ_SEND_MEDIA = 2000;
    public static final int TOKEN_REQ_DOWNLOAD = 2001;
    @Deprecated
    public static final int TOKEN_REQ_PAUSE = 2002;
    @Deprecated
    public static final int TOKEN_REQ_CANCEL = 2003;
    public static final int TOKEN_REQ_PAUSE_UPLOAD = 2004;
    public static final int TOKEN_REQ_PAUSE_DOWNLOAD = 2005;
    public static final int TOKEN_REQ_CANCEL_UPLOAD = 2006;
    public static final int TOKEN_REQ_CANCEL_DOWNLOAD = 2007;
    public static final int TOKEN_REQ_UPLOAD = 2008;
    public static final int TOKEN_REQ_SHARE = 2009;
    public static final int TOKEN_REQ_ADD_SHARE = 2010;
    public static final int TOKEN_PAUSE_ALL = 3000;
    public static final int TOKEN_REQ_SEND_PUSH = 5001;

    /**
     * Returns a fixed label for each listed token, usually its constant name. A few labels differ,
     * as marked below. Tokens not listed, including TOKEN_REQ_ADD_SHARE (2010), fall to the
     * default branch.
     */
    public static String token2str(int token) {
        String description;
        switch (token) {
            case TOKEN_RESP_GET_SERVER_INFO:
                description = "TOKEN_RESP_GET_SERVER_INFO";
                break;
            case TOKEN_RESP_REGISTER_DEVICE:
                description = "TOKEN_RESP_REGISTER_DEVICE";
                break;
            case TOKEN_RESP_FORCE_AUTH:
                description = "TOKEN_RESP_FORCE_AUTH";
                break;
            case TOKEN_RESP_SPP_REG_DONE:
                description = "TOKEN_RESP_SPP_REG_DONE";
                break;
            case TOKEN_IND_INCOMING_MEDIA:
                description = "TOKEN_IND_INCOMING_MEDIA";
                break;
            case TOKEN_REQ_GET_ALL_NOTI:
                description = "TOKEN_REQ_GET_ALL_NOTI";
                break;
            case TOKEN_RESULT_ESU_AUTH:
                // The label reads TOKEN_RESP_ESU_AUTH although the constant is
                // TOKEN_RESULT_ESU_AUTH, so logs show the label text, not the field name.
                description = "TOKEN_RESP_ESU_AUTH";
                break;
            case TOKEN_TIMEOUT:
                // TOKEN_TIMEOUT is reported as TOKEN_ERROR_TIMEOUT.
                description = "TOKEN_ERROR_TIMEOUT";
                break;
            case TOKEN_ACTIVATE:
                description = "TOKEN_ACTIVATE";
                break;
            case TOKEN_RESULT_ESU_DEAUTH:
                description = "TOKEN_RESULT_ESU_DEAUTH";
                break;
            case TOKEN_REQ_SEND_MEDIA:
                description = "TOKEN_REQ_SEND_MEDIA";
                break;
            case TOKEN_REQ_DOWNLOAD:
                description = "TOKEN_REQ_DOWNLOAD";
                break;
            case TOKEN_REQ_PAUSE:
                description = "TOKEN_REQ_PAUSE";
                break;
            case TOKEN_REQ_CANCEL:
                description = "TOKEN_REQ_CANCEL";
                break;
            case TOKEN_REQ_PAUSE_UPLOAD:
                description = "TOKEN_REQ_PAUSE_UPLOAD";
                break;
            case TOKEN_REQ_PAUSE_DOWNLOAD:
                description = "TOKEN_REQ_PAUSE_DOWNLOAD";
                break;
            case TOKEN_REQ_CANCEL_UPLOAD:
                description = "TOKEN_REQ_CANCEL_UPLOAD";
                break;
            case TOKEN_REQ_CANCEL_DOWNLOAD:
                description = "TOKEN_REQ_CANCEL_DOWNLOAD";
                break;
            case TOKEN_REQ_UPLOAD:
                description = "TOKEN_REQ_UPLOAD";
                break;
            case TOKEN_REQ_SHARE:
                description = "TOKEN_REQ_SHARE";
                break;
            case TOKEN_PAUSE_ALL:
                description = "TOKEN_PAUSE_ALL";
                break;
            case TOKEN_REQ_SEND_PUSH:
                // TOKEN_REQ_SEND_PUSH is reported without the REQ part, as TOKEN_SEND_PUSH.
                description = "TOKEN_SEND_PUSH";
                break;
            default:
                // The raw number is kept in the text, so token2str(2010) returns
                // "TOKEN_UNKNOWN(2010)" and token2str(42) returns "TOKEN_UNKNOWN(42)".
                description = "TOKEN_UNKNOWN(" + token + ")";
                break;
        }
        return description;
    }

    /**
     * Maps a result code to a label. 0 is success, 1 to 5 are transfer states, and every other
     * listed code is negative. The listed negatives have gaps: -27 to -36, -45, -57, -69 to -101,
     * and others between -103 and -141.
     */
    public static String result2str(int result) {
        String description;
        switch (result) {
            // Zero is the only non-negative code that means success. Codes 1 to 5 report states
            // such as start, progress, stop, pause and cancel, not outcomes.
            case 0:
                description = "RESULT_OK";
                break;
            case 1:
                description = "RESULT_START";
                break;
            case 2:
                description = "RESULT_PROGRESS";
                break;
            case 3:
                description = "RESULT_STOP";
                break;
            case 4:
                description = "RESULT_PAUSE";
                break;
            case 5:
                description = "RESULT_CANCEL";
                break;
            case -1:
                description = "RESULT_ERROR";
                break;
            case -2:
                description = "RESULT_NETWORK_TIMEOUT";
                break;
            case -3:
                description = "RESULT_BAD_ACCESS_TOKEN";
                break;
            case -4:
                description = "RESULT_DB_ERROR";
                break;
            case -5:
                description = "RESULT_NO_DATA";
                break;
            case -6:
                description = "RESULT_FILE_NOT_FOUND";
                break;
            case -7:
                description = "RESULT_BAD_REQUEST";
                break;
            case -8:
                description = "RESULT_CANCELED_ALREADY";
                break;
            case -9:
                description = "RESULT_STARTED_ALREADY";
                break;
            case -10:
                description = "RESULT_NO_NETWORK_CONNECTION";
                break;
            case -11:
                description = "RESULT_SERVER_ERROR";
                break;
            case -12:
                description = "RESULT_NETWORK_ERROR";
                break;
            case -13:
                description = "RESULT_AUTH_ERROR";
                break;
            case -14:
                description = "RESULT_LOCAL_TIMEOUT";
                break;
            case -15:
                description = "RESULT_ESU_AUTH_FAILURE";
                break;
            case -16:
                description = "RESULT_OUT_OF_SERVER_STORAGE";
                break;
            case -17:
                description = "RESULT_EXCEED_CONTENT_LENGTH_LIMIT";
                break;
            case -18:
                description = "RESULT_NOT_SUPPORTED_CONTENT_TYPE";
                break;
            case -19:
                description = "RESULT_EXCEED_DOWNLOAD_COUNT";
                break;
            case -20:
                description = "RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT";
                break;
            case -21:
                description = "RESULT_FILE_INVALID";
                break;
            case -22:
                description = "RESULT_INVALID_QUATA_TIMESTAMP";
                break;
            case -23:
                description = "RESULT_INVALID_DOWNLOAD_PATH";
                break;
            case -24:
                description = "RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT";
                break;
            case -25:
                description = "RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME";
                break;
            case -26:
                // This label uses an RC_ prefix instead of RESULT_.
                description = "RC_RENAME_FAIL";
                break;
            // The jump from -26 to -37 leaves -27 to -36 to the default branch.
            case -37:
                description = "RESULT_AUTH_CODE_INVALID_VALUE";
                break;
            case -38:
                description = "RESULT_RESOURCE_DOESNOT_EXIST";
                break;
            case -39:
                description = "RESULT_PUBLIC_TOKEN_INVALID";
                break;
            case -40:
                description = "RESULT_SHARE_SESSION_BUSY";
                break;
            case -41:
                description = "RESULT_SHARED_FILE_NOT_EXIST";
                break;
            case -42:
                description = "RESULT_NOT_GENERATED_THUMBNAIL_IMAGE";
                break;
            case -43:
                description = "RESULT_NOT_REGISTERED_USER";
                break;
            case -44:
                description = "RESULT_MAX_SHARE_NUMBER_EXCEEDS";
                break;
            case -46:
                description = "RESULT_INVALID_ACCESS_TOKEN";
                break;
            case -47:
                description = "RESULT_BAD_JSON_FORMAT";
                break;
            case -48:
                description = "RESULT_GROUP_ID_INVALID";
                break;
            case -49:
                description = "RESULT_HEADER_TIMEZONE_INVALID";
                break;
            case -50:
                description = "RESULT_BAD_PHONE_NUMBER_FORMAT";
                break;
            case -51:
                description = "RESULT_INVALID_GROUP_ID";
                break;
            case -52:
                description = "RESULT_MAXIMUM_SHARE_CONTENTS_EXCEEDS";
                break;
            case -53:
                description = "RESULT_SERVICE_STATUS_OFF";
                break;
            case -54:
                description = "RESULT_CANT_ADD_ONESELF";
                break;
            case -55:
                description = "RESULT_PARAMETER_CID_REQUIRED";
                break;
            case -56:
                description = "RESULT_PARAMETER_CID_BAD_FORMAT";
                break;
            case -58:
                description = "RESULT_PARAMETER_MODIFIED_AFTER";
                break;
            case -59:
                description = "RESULT_PARAMETER_REQUEST_TYPE_REQUIRED";
                break;
            case -60:
                description = "RESULT_MAXIMUM_REQUEST_COUNT_EXCEEDS";
                break;
            case -61:
                description = "RESULT_PARAMETER_CONTENT_START_INVALID";
                break;
            case -62:
                description = "RESULT_PARAMETER_CONTENT_COUNT_BAD_FORMAT";
                break;
            case -63:
                description = "HEADER_DUID_REQUIRED";
                break;
            case -64:
                description = "HEADER_DUID_BAD_FORMAT";
                break;
            case -65:
                description = "RESULT_INVALID_RECIPIENT_OR_CONTENT";
                break;
            case -66:
                description = "RESULT_NOT_A_SHARE_MEMBER";
                break;
            case -67:
                description = "RESULT_NOT_ALLOWED_OPERATION";
                break;
            case -68:
                description = "RESULT_PARAMETER_CONTENT_TOKEN_INVALID";
                break;
            // The codes from here on jump to the -100 range, so any value from -69 to -101 reaches
            // the default.
            case -102:
                description = "RESULT_OUT_OF_DAILY_SERVER_UPLOAD_SIZE_LIMIT";
                break;
            case -137:
                description = "RESULT_UNAVAILABLE_RECIPIENTS";
                break;
            case -138:
                description = "RESUTLT_UNEXPECTED_ERROR";
                break;
            case -139:
                description = "RESULT_INVALID_RECIPIENTS";
                break;
            case -141:
                description = "RESULT_INVALID_OPERATION";
                break;
            case -142:
                description = "RESULT_INVALID_CONTENT_OR_RECIPIENT";
                break;
            // Unknown codes get the same text as -11. For example, result2str(-45) and
            // result2str(-11) both return "RESULT_SERVER_ERROR", so the label alone cannot tell
            // them apart.
            default:
                description = "RESULT_SERVER_ERROR";
                break;
        }
        return description;
    }

    /**
     * A read view whose rows combine content and media columns; its column names come from
     * ContentsViewColumns.
     */
    public static final class ContentsView implements ContentsViewColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/view_contents");

    }

    /**
     * Pairs the group_info table URI with the GroupColumn names.
     */
    public static final class GroupInfo implements GroupColumn {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/group_info");

    }

    /**
     * Pairs the address table URI with AddressColumns and adds a lookup of one address by row id.
     */
    public static final class Address implements AddressColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/address");

        /** Get address for specific id */
        public static String getAddress(ContentResolver cr, long addressId) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, addressId);
            // Only one column is requested, so it is read by index 0 below.
            String[] projections = new String[] {
                    AddressColumns.ADDRESS
            };
            // The query goes through the shared handler from RShareApplication. That handler is
            // opened with the context given to RShareApplication.init, so init has to run first.
            Cursor cursor = RShareApplication.getRShareDbHandler().query(uri, projections, null, null,
                    null);
            // A null cursor makes the method return null, the same result as an id with no row.
            if (cursor != null) {
                // Only the first row is read. The cursor is closed before returning on both the
                // found and the empty path, so no cursor is left open.
                if (cursor.moveToFirst()) {
                    String msisdn = cursor.getString(0);
                    cursor.close();
                    return msisdn;
                }
                cursor.close();
            }
            return null;
        }
    }

    public static final class SendResult implements SendResultColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/send_result");

    }

    /**
     * Holds media row status codes, box codes and the media table URI, plus nested Content, Inbox
     * and Outbox classes.
     */
    public static final class Media implements MediaColumns {

        public static final int STATUS_PREPARING = 0;
        public static final int STATUS_ON_PROGRESS = 100;
        public static final int STATUS_UPLOADED = 101;
        public static final int STATUS_SHARED = 200;
        public static final int STATUS_CANCELED = 201;
        public static final int STATUS_PAUSED = 300;
        public static final int STATUS_UNEXPECTED_ERROR = 401;
        /**
         * STATUS_DOWNLOADED has the same value, 101, as STATUS_UPLOADED. A stored 101 alone does
         * not say which of the two it was.
         */
        public static final int STATUS_DOWNLOADED = 101;

        public static final int MEDIA_BOX_ALL = 0;
        public static final int MEDIA_BOX_INBOX = 1;
        public static final int MEDIA_BOX_OUTBOX = 2;

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media");

        /**
         * Content codes are a separate, smaller range from Media's. STATUS_ON_PROGRESS is 2 here
         * but 100 in Media, so the same name gives a different value depending on which class it
         * is read from.
         */
        public static final class Content implements ContentColumns {

            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/content");

            // Content status codes.
            public static final int STATUS_FAILED = -1;
            public static final int STATUS_NOT_START = 0;
            public static final int STATUS_PENDING = 1;
            public static final int STATUS_ON_PROGRESS = 2;
            public static final int STATUS_COMPLETED = 3;

            public static final int STATUS_DELETED = 8;

            public static Uri getMediaContentUri(long mediaId) {
                return Uri.parse("content://" + AUTHORITY + "/media/" + mediaId + "/content");
            }

            /**
             * Same shape with an inbox segment: mediaId 7 gives .../media/inbox/7/content.
             */
            public static Uri getInboxContentUri(long mediaId) {
                return Uri.parse("content://" + AUTHORITY + "/media/inbox/" + mediaId + "/content");
            }

            /**
             * Same shape with an outbox segment: mediaId 7 gives .../media/outbox/7/content.
             */
            public static Uri getOutboxContentUri(long mediaId) {
                return Uri.parse("content://" + AUTHORITY + "/media/outbox/" + mediaId + "/content");
            }

            /**
             * Chunk rows have their own table URI plus two scoped paths, one keyed by content id
             * and one by media id.
             */
            public static final class ChunkEntry implements ChunkColumns {
                public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chunk");

                public static Uri getContentChunkUri(long contentId) {
                    return Uri.parse("content://" + AUTHORITY + "/content/" + contentId + "/chunk");
                }

                /**
                 * This path is under media, not content: mediaId 3 gives .../media/3/chunk.
                 */
                public static Uri getMediaChunkUri(long mediaId) {
                    return Uri.parse("content://" + AUTHORITY + "/media/" + mediaId + "/chunk");
                }
            }

        }

        public static final class Outbox implements MediaColumns {

            public static final Uri CONTENT_URI = Uri.withAppendedPath(Media.CONTENT_URI, "outbox");

        }

        public static final class Inbox implements MediaColumns {

            /**
             * Resolves to .../media/inbox, the prefix that Content.getInboxContentUri extends with
             * an id and /content.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Media.CONTENT_URI, "inbox");

        }

    }

    @Deprecated
    public interface BlockColumns extends BaseColumns {
        public static final String FILTER = "filter";
        public static final String CRITERIA = "criteria";
        public static final String ENABLE = "enable";
    }

    /**
     * Both parent interfaces declare STATUS, so a bare STATUS here would be an ambiguous reference
     * and fail to compile. C_STATUS and M_STATUS give each one a separate column name in the view.
     */
    public interface ContentsViewColumns extends ContentColumns, MediaColumns {

        /**
         * The view's _id is given as C_ID, which names it as the content id, with the media id
         * exposed separately as M_ID.
         */
        public static final String C_ID = "_id";
        public static final String C_STATUS = "content_status";
        public static final String M_ID = "media_id";
        public static final String M_STATUS = "media_status";
    }

    /**
     * The field values, not the field names, are the column text passed in projections, as
     * getAddress does with ADDRESS. Two progress columns are kept, progress and progress_real. TAG
     * has the same text as RShare.TAG.
     */
    public interface ContentColumns extends BaseColumns {

        public static final String MEDIA_ID = "media_id";

        public static final String CHUNK_COUNT = "chunk_count";
        public static final String CHUNK_SIZE = "chunk_size";
        public static final String PROGRESS_INFLIGHT = "progress";
        public static final String PROGRESS_REAL = "progress_real";
        public static final String PATH = "path";
        public static final String CONTENT_TYPE = "content_type";
        public static final String TAG = "tag";
        public static final String FILE_NAME = "filename";
        public static final String FILE_SIZE = "file_size";
        public static final String THUMBNAIL_SMALL_URI = "thumbnail_small_uri";
        public static final String THUMBNAIL_URI = "thumbnail_uri";
        public static final String STATUS = "status";
        public static final String PUBLIC_URL = "public_url";
        public static final String UPLOAD_KEY = "upload_key";
        public static final String CHUNK_COMPLETE_COUNT = "chunk_complete_count";
        @Deprecated
        public static final String CONTENT_DATA = "client_data";
        @Deprecated
        public static final String TX_SEQ = "transaction_seq";
        @Deprecated
        public static final String DIRTY = "dirty";
        public static final String BEGIN = "begin";
        public static final String END = "end";
    }

    /**
     * STATUS is "chunk_status" here rather than "status", so chunk status does not share a name
     * with the content or media STATUS column.
     */
    public interface ChunkColumns extends BaseColumns {

        public static final String STATUS = "chunk_status";
        public static final String CONTENT_ID = "content_id";
        public static final String INDEX = "chunk_index";
        public static final String BYTE_OFFSET = "byte_offset";
        public static final String BYTE_LENGTH = "byte_length";

    }

    /**
     * STATUS has the same text, "status", as ContentColumns.STATUS. This is why
     * ContentsViewColumns adds separate names for the two.
     */
    public interface MediaColumns extends BaseColumns {

        public static final String MEDIA_BOX = "media_box";
        public static final String REQ_TOKEN = "req_token";
        public static final String CONTENT_COUNT = "content_count";
        public static final String COMPLETE_COUNT = "complete_count";
        public static final String STATUS = "status";
        public static final String CONTENTS_TOKEN = "contents_token";
        public static final String RECIPIENT_IDS = "recipient_ids";
        public static final String RECIPIENT_INDEXES = "recipient_indexes";
        public static final String DESCRIPTION = "description";
        public static final String LOCK_KEY = "lock_key";
        public static final String EXPIRE_DATE = "expire_date";
        public static final String GCM_TYPE = "gcm_type";
        public static final String SEND_IMSI = "sender_imsi";
        public static final String PREVIEW = "preview";
        public static final String APP = "app";
        public static final String THUMB = "thumb";
        public static final String CID = "cid";
        public static final String DATE = "date";
        public static final String DIR = "dir";
        public static final String DURATION_TIME = "duration_time";
        public static final String ERROR = "error";
        public static final String ERROR_DETAIL = "error_detail";
        public static final String PUSH = "push";
        public static final String SIZE = "size";
        public static final String TO_LIST = "to_list";
        public static final String NOTI_ID = "noti_id";
        public static final String SHARE_TYPE = "share_type";
        public static final String MEDIA_PROGRESS_INFLIGHT = "media_progress";
        public static final String MEDIA_PROGRESS_REAL = "media_progress_real";
        public static final String MULTI_UPLOAD_TYPE = "multi_upload_type";

        public static final String WEB_URL = "web_url";
        public static final String SILENCE_PUSH = "silence_push";
        @Deprecated
        public static final String READ = "read";
        @Deprecated
        public static final String SHARING = "sharing";
        @Deprecated
        public static final String MEDIA_DATA_STR1 = "media_data_str";
        @Deprecated
        public static final String MEDIA_DATA_STR2 = "media_data_str2";
        @Deprecated
        public static final String MEDIA_DATA_INT1 = "media_data_int1";
        @Deprecated
        public static final String MEDIA_DATA_INT2 = "media_data_int2";
        @Deprecated
        public static final String TX_KEY = "transaction_key";
        @Deprecated
        public static final String HIDDEN = "hidden";
    }

    /**
     * CONTENTS_TOKEN and PUBLIC_URL use the same column text as MediaColumns.CONTENTS_TOKEN and
     * ContentColumns.PUBLIC_URL.
     */
    public interface GroupColumn extends BaseColumns {
        public static final String FOLDER_TOKEN = "folder_token";
        public static final String CONTENTS_TOKEN = "contents_token";
        public static final String PUBLIC_URL = "public_url";
        public static final String GROUP_ID = "group_id";
        public static final String ORS_REGION_URL = "ors_region_url";

    }

    /**
     * getAddress reads this single column.
     */
    public interface AddressColumns extends BaseColumns {

        public static final String ADDRESS = "address";
    }

    /**
     * No nested class in this file pairs these names with a CONTENT_URI. The frequency column is
     * stored under the text "frequnce".
     */
    public interface RecentContactColumns extends BaseColumns {
        public static final String PHONE_NUMBER = "phone_numbers";
        public static final String LOOKUP_URI = "lookup_uris";
        public static final String GROUP_COUNT = "group_count";
        public static final String MEDIA_ID = "media_id";
        public static final String FREQUENCE = "frequnce";
        public static final String TIME_STAMP = "time_stamp";
    }

    /**
     * AUTH_CODE uses camel-case column text, "authCode", while the other names here are lower case
     * with underscores.
     */
    public interface SendResultColumns extends BaseColumns {

        public static final String MEDIA_ID = "media_id";
        public static final String TO_MSISDN = "to_msisdn";
        public static final String NEED_TO_SMS = "need_to_sms";
        public static final String AUTH_CODE = "authCode";

    }

}

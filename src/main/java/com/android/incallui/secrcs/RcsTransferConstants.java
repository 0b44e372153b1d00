/*
 * Constants shared by the RCS sharing classes: intent actions and categories, extra keys, content
 * URIs and column names for the service provider. Nested holders group feature tags,
 * active-session keys, session types, directions and states. Every field of an interface is
 * implicitly public, static and final, and every nested type is implicitly public and static. This
 * lets callers reach them as RcsTransferConstants.Cs.ACTIVE_SESSIONS_URI without creating an
 * instance.
 */
package com.android.incallui.secrcs;

import android.net.Uri;

public interface RcsTransferConstants {

    /**
     * Intent action strings. Any sender or receiver must match them exactly, character for
     * character.
     */
    public static final String ACTION_FILE_TRANSFER     =
            "com.samsung.rcs.filetransfer.action.FILE_TRANSFER";
    public static final String ACTION_SERVICE_LIST      =
            "com.samsung.rcs.contentsharing.action.INCALL_SERVICES";

    public static final String ACTION_INCOMING_SHARE =
            "com.samsung.rcs.contentsharing.action.INCOMING_SHARE";
    public static final String ACTION_DISCONNECT_SHARE =
            "com.samsung.rcs.contentsharing.action.DISCONNECT_SHARE";
    public static final String ACTION_RESUME_SHARE =
            "com.samsung.rcs.contentsharing.action.RESUME_SHARE";
    public static final String ACTION_VIDEO_SHARE_CAMERA =
            "com.samsung.rcs.contentsharing.action.VIDEO_SHARE_CAMERA";
    public static final String SHARE_DECLINE_ISH =
            "com.sec.rcs.mediatransfer.ish.action.SHARE_CANCEL";
    public static final String SHARE_DECLINE_VSH =
            "com.sec.rcs.mediatransfer.vsh.action.SHARE_CANCEL";
    public static final String CATEGORY_ACTION_ISH =
            "com.sec.rcs.mediatransfer.ish.category.ACTION";
    public static final String CATEGORY_ACTION_VSH =
            "com.sec.rcs.mediatransfer.vsh.category.ACTION";

    /**
     * Extra keys for the intents above. Most use long namespaced names, while the contact and file
     * keys are short plain names.
     */
    public static final String EXTRA_ATTACH_FILE        =
            "com.samsung.rcs.filetransfer.action.ATTACH_FILE";
    public static final String EXTRA_SESSION_SOURCE =
            "com.samsung.rcs.framework.mediatransfer.extra.EXTRA_SESSION_SOURCE";
    public static final String EXTRA_SESSION_ID = "com.sec.rcs.mediatransfer.csh.extra.SHARE_ID";
    public static final String EXTRA_SESSION_TYPE = "sessionType";
    public static final String EXTRA_WAITING_INVITATION =
            "com.samsung.rcs.framework.mediatransfer.extra.WAITING_INVITATION";
    public static final String EXTRA_BLUETOOTH_AVAILABLE =
            "com.samsung.rcs.framework.mediatransfer.extra.BLUETOOTH_AVAILABLE";
    public static final String EXTRA_BLUETOOTH_CONNECTED =
            "com.samsung.rcs.framework.mediatransfer.extra.BLUETOOTH_CONNECTED";
    public static final String EXTRA_PHONE_SPEAKER =
            "com.samsung.rcs.framework.mediatransfer.extra.PHONE_SPEAKER";
    public static final String EXTRA_NOISE_ON =
            "com.samsung.rcs.framework.mediatransfer.extra.NOISE_ON";
    public static final String EXTRA_PHONE_MUTE =
            "com.samsung.rcs.framework.mediatransfer.extra.PHONE_MUTE";
    public static final String EXTRA_NOISE_FEATURE =
            "com.samsung.rcs.framework.mediatransfer.extra.NOISE_FEATURE";
    public static final String EXTRA_CALL_START_TIME =
            "com.samsung.rcs.framework.mediatransfer.extra.CALL_START_TIME";
    public static final String EXTRA_NO_PROMOTED =
            "com.samsung.rcs.framework.mediatransfer.extra.NO_PROMOTED";

    public static final String EXTRA_CONTACT_NUMBER = "contactNumber";
    public static final String EXTRA_CONTACT_LABEL  = "contactLabel";
    public static final String EXTRA_CONTACT_NAME   = "contactName";
    public static final String EXTRA_FILE_PATH      = "filePath";
    public static final String FILE_TRANSFER_INCOMMING    =
            "com.samsung.rcs.framework.filetransfer.notification.TRANSFER_INCOMING";
    public static final String FILETRANSFER_ACTIVITY =
            "com.samsung.rcs.filetransfer.TransferContentActivity";
    public static final String NOTIFY_MESSAGE_RECEIVED =
            "com.samsung.rcs.framework.instantmessaging.notification.MESSAGE_RECEIVED";

    public static final String FEATURE_TAG  = "feature_tag";
    public static final String IS_ENABLED   = "is_enabled";

    // the in-call service table column names
    public static final String[] INCALL_SERVICE_PROJECTION = new String[] {
        "_id",
        "feature_tag",
        "is_enabled",
        "icon_id",
        "package_name",
        "int_name",
        "int_category",
        "sip_uri",
        "service_name"
    };

    // the content uri
    public static final String INCALL_PATH = "incall";
    /**
     * INCALL_SERVICE_PRVIDER_URI, SIP_URI and SERVICE_OWN_URI share one provider authority and
     * differ only in their path: incall, sip and own. RcsContentObserver watches the first.
     * RcsCapaObserver appends a number to the second and watches the third.
     */
    public static final Uri INCALL_SERVICE_PRVIDER_URI = Uri.withAppendedPath(
            Uri.parse("content://".concat("com.samsung.rcs.serviceprovider")), INCALL_PATH);
    public static final Uri SIP_URI = Uri.withAppendedPath(
            Uri.parse("content://".concat("com.samsung.rcs.serviceprovider")), "sip");
    /**
     * Unlike the two URIs above, this is a parsed literal rather than the root plus an appended
     * path.
     */
    public static Uri SERVICE_OWN_URI = Uri.parse("content://com.samsung." +
            "rcs.serviceprovider/own");

    /**
     * Feature-tag strings in the SIP form of a tag name, optionally followed by a quoted value.
     */
    public final class FeatureTags {
        public static final String ImageShare = "+g.3gpp.iari-ref=" +
                "\"urn%3Aurn-7%3A3gpp-application.ims.iari.gsma-is\"";
        public static final String VideoShare = "+g.3gpp.cs-voice";
        public static final String CapabilityDiscoveryByPresence = "+g.3gpp.iari-ref=" +
                "\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.dp\"";
        public static final String SocialPresence = "+g.3gpp.iari-ref=" +
                "\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.sp\"";
        public static final String FT = "+g.3gpp.iari-ref=" +
                "\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.ft\"";
        public static final String IM = "+g.3gpp.iari-ref=" +
                "\"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.im\"";

    }

    /**
     * URI of the active-sessions table and the column keys for reading its rows.
     */
    public final class Cs {
        public static final Uri ACTIVE_SESSIONS_URI =
                Uri.parse("content://com.samsung.rcs.cs/active_sessions");
        public static final String KEY_SESSION_ID = "id";
        public static final String KEY_SESSION_DIRECTION = "dir";
        public static final String KEY_SESSION_TYPE = "type";
        public static final String KEY_SESSION_STATE = "state";
        public static final String KEY_PROGRESS = "progress";
        public static final String KEY_FILE_SIZE = "size";
        public static final String KEY_FILE_PATH = "path";
   }

    /**
     * Each constant's value equals its ordinal, 0 to 4.
     */
    enum SessionType {
        FILE_TRANSFER   (0),
        IMAGE_SHARE     (1),
        VIDEO_SHARE     (2),
        IM              (3),
        IM_GROUP        (4);

        private int value;

        private SessionType(int value) {
            this.value = value;
        }

        /**
         * Indexes values() by ordinal, so getFromInt(2) returns VIDEO_SHARE and getValue() gives 2
         * back. Any i below 0 or above 4 throws ArrayIndexOutOfBoundsException.
         */
        public static SessionType getFromInt(int i) {
            return values()[i];
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Column names of the in-call service table. The first nine match INCALL_SERVICE_PROJECTION,
     * and DISPLAYNAME is the only name not in that projection.
     */
    final class Columns {
        public static final String _ID = "_id";
        public static final String FEATURE_TAG = "feature_tag";
        public static final String SIP_URI = "sip_uri";
        public static final String PACKAGE_NAME = "package_name";
        public static final String INT_NAME = "int_name";
        public static final String INT_CATEGORY = "int_category";
        public static final String SERIVCE_NAME = "service_name";
        public static final String IS_ENABLED = "is_enabled";
        public static final String ICON_ID = "icon_id";
        public static final String DISPLAYNAME = "displayname";
    }

    /**
     * Two int codes, 0 and 1.
     */
    interface Direction {
        public static final int INCOMING = 0;
        public static final int OUTGOING = 1;
    }

    /**
     * Integer state codes. They are not contiguous, so do not use them as array indexes.
     */
    interface State {
        public static final int INITIALIZED = 1;
        public static final int PENDING = 2;
        public static final int IN_PROGRESSS = 3;
        public static final int COMPLETED = 4;
        public static final int INTERRUPTED = 5;
        public static final int CANCELED = 6;
        public static final int TIMED_OUT = 7;
        public static final int IDLE = 8;
        public static final int SILENTLY_REFUSED = 9;
        public static final int PENDING_TERMINATION_LOCAL = 15;
    }

}

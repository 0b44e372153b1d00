/*
 * Defines the content URIs, column names and MIME type strings that clients use to reach a content
 * provider at one fixed authority. Each public nested class covers one table path (lines, devices,
 * line_entities, accounts) and takes its column names from the column interfaces it implements, so
 * a constant such as ID can be reached through several table classes. The builder methods hold no
 * state. They append a row id, a fixed action segment, or both, to a table's CONTENT_URI, and they
 * can be called in any order.
 */
package com.android.incallui.operator.usa.jansky;

import android.content.ContentUris;
import android.net.Uri;

public class JanskyContract {
    public static final String PROVIDER_NAME = "com.samsung.nsds.provider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.samsung.nsds.provider");
    /**
     * LINES is the token that JanskyInfoAsyncQuery passes to startQuery, and onQueryComplete
     * receives it back. LINE_ID only has to stay distinct from it.
     */
    public static final int LINES = 0;
    public static final int LINE_ID = 1;

    /**
     * These column interfaces are package-private, so outside code reaches their constants only
     * through the public classes that implement them.
     */
    interface CommonColumns {
        public static final String ID = "_id";
    }

    interface AccountColumns {
        public static final String ACCOUNT_ID = "account_id";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String IS_ACTIVE = "is_active";
    }

    interface LineColumns {
        public static final String MSISDN = "msisdn";
        public static final String STATUS = "status";
        public static final String IS_DEVICE_DEFAULT = "is_device_default";
        public static final String TYPE = "type";
        public static final String IS_NATIVE = "is_native";
        public static final String TRN = "trn";
        public static final String FRIENDLY_NAME = "friendly_name";
        public static final String ICON = "icon";
        public static final String COLOR = "color";
        public static final String IS_OWNER = "is_owner";
        public static final String SERVICE_TOKEN_EXPIRE_TIME = "service_token_expire_time";
        public static final String SERVICE_INSTANCE_TOKEN = "service_instance_token";
        public static final String LINE_RES_PACKAGE = "line_res_package";
        public static final String SERVICE_NAME = "service_name";
        public static final String SERVICE_ATTRIBUTES = "service_attributes";
        public static final String SERVICE_FINGERPRINT = "service_fingerprint";
        public static final String ACCOUNT_ID = "account_id";
    }

    public static final class Lines implements LineColumns, CommonColumns {
        /**
         * This resolves to the authority URI with "lines" appended as one path segment.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, "lines");

        public static final String QUERY_PARAM_LINE_NAME = "lineName";

        public static final Uri buildLineUri(long id) {
            return ContentUris.withAppendedId(Lines.CONTENT_URI, id);
        }

        /**
         * The id is appended before the "devices" segment, so buildDevicesUri(5) yields
         * .../lines/5/devices and not .../lines/devices/5.
         */
        public static final Uri buildDevicesUri(long id) {
            return Uri.withAppendedPath(ContentUris.withAppendedId(Lines.CONTENT_URI, id),
                    "devices");
        }

        /**
         * The private constructor blocks instantiation, because the class only carries constants
         * and static builders.
         */
        private Lines() {
        }
    }

    public interface DeviceColumns {
        public static final String DEVICE_UID = "device_uid";
        public static final String DEVICE_NAME = "device_name";
        public static final String DEVICE_IS_LOCAL = "is_local";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_IS_PRIMARY = "is_primary";
        public static final String ACCOUNT_ID = "account_id";
    }

    public static final class Devices implements DeviceColumns, CommonColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, "devices");

        /**
         * These two constants are plain "nsds_service_status" and "activation_status", without the
         * "own_" prefix that the path segments built below carry.
         */
        public static final String OWN_NSDS_SERVICE_STATUS = "nsds_service_status";
        public static final String OWN_ACTIVATION_STATUS = "activation_status";
        public static final String QUERY_PARAM_DEVICE_NAME = "deviceName";
        public static final String QUERY_PARAM_SERVICE_IDS = "service_ids";
        public static final String QUERY_PARAM_IS_PRIMARY = "is_primary";

        /**
         * This builder takes no id. It appends a fixed segment directly to the devices path,
         * giving .../devices/own_nsds_service_status.
         */
        public static final Uri buildNsdsServiceStatusUri() {
            return Uri.withAppendedPath(CONTENT_URI, "own_nsds_service_status");
        }

        public static final Uri buildOwnActivationStatusUri() {
            return Uri.withAppendedPath(CONTENT_URI, "own_activation_status");
        }

        public static final Uri buildDeviceUri(long id) {
            return ContentUris.withAppendedId(Devices.CONTENT_URI, id);
        }

        /**
         * The id comes first and the action segment second, so buildUpdateDeviceNameUri(7) yields
         * .../devices/7/update_device_name.
         */
        public static final Uri buildUpdateDeviceNameUri(long id) {
            return Uri.withAppendedPath(ContentUris.withAppendedId(Devices.CONTENT_URI, id),
                    "update_device_name");
        }

        public static final Uri buildSetPrimaryUri(long id) {
            return Uri.withAppendedPath(ContentUris.withAppendedId(Devices.CONTENT_URI, id),
                    "set_primary");
        }

        /**
         * These follow the Android cursor MIME convention: the dir type describes a set of rows
         * and the item type describes a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "device";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + "device";

        private Devices() {
        }
    }

    /**
     * DeviceColumns and LineColumns both declare ACCOUNT_ID, so an unqualified
     * LineEntities.ACCOUNT_ID is ambiguous to the Java compiler. Reference it through one of the
     * interfaces instead.
     */
    public static final class LineEntities implements DeviceColumns, LineColumns, CommonColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, "line_entities");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "line_entity";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + "line_entity";

        private LineEntities() {
        }
    }


    public static final class Accounts implements AccountColumns, CommonColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(
                AUTHORITY_URI, "accounts");

        /**
         * The accountId is appended as the last path segment, so 3 yields .../accounts/3.
         */
        public static final Uri buildAccountUri(long accountId) {
            return ContentUris.withAppendedId(Accounts.CONTENT_URI, accountId);
        }

        /**
         * None of the action URIs from here down carry an id. Each one appends a single fixed
         * segment to the accounts path.
         */
        public static final Uri buildUploadUpdatedContactUri() {
            return Uri.withAppendedPath(CONTENT_URI, "upload_updated_contact");
        }

        public static final Uri buildUploadAllContactsUri() {
            return Uri.withAppendedPath(CONTENT_URI, "upload_all_contacts");
        }

        public static final Uri buildDowmloadAllContactsUri() {
            return Uri.withAppendedPath(CONTENT_URI, "download_all_contacts");
        }

        public static final Uri buildLogoutUri() {
            return Uri.withAppendedPath(CONTENT_URI, "logout");
        }

        public static final Uri buildLoginPageUri() {
            return Uri.withAppendedPath(CONTENT_URI, "open_login_page");
        }


        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/" + "account";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/" + "account";

        private Accounts() {
        }
    }
}

/*
 * Declares the names a client needs to address one content-provider authority: the authority
 * string and its base Uri, table and view names with content Uris built from them, groups of
 * column-name strings, and two enums with int codes. Each table Uri is made by
 * Uri.withAppendedPath on AUTHORITY_URI, so all of them depend on that field being initialized
 * first, which holds because interface fields initialize in textual order. Column groups are small
 * nested interfaces, and ImageColumns and VideoColumns implement several at once so one class name
 * reaches a media kind's columns. ChannelType alone offers a lookup from a stored int back to a
 * constant.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.net.Uri;

/**
 * Fields declared in an interface are implicitly public, static and final, and nested types are
 * implicitly public and static, so the explicit modifiers here change nothing and every member is
 * reachable as CMHProviderInterface.NAME. String fields set from literals are compile-time
 * constants that are copied into calling classes at compile time, so editing one reaches only
 * callers that are recompiled.
 */
public interface CMHProviderInterface {

    /**
     * Every Uri in this interface except the three CLOUD_* base Uris flows from this value through
     * AUTHORITY_URI, so changing it retargets all of them at once.
     */
    public static final String AUTHORITY = "com.samsung.cmh";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final String NOTIFY_OPERATION_TAGUPDATE = "TAG_UPDATE";

    public static final String GROUP_BY = "groupBy";

    public static final String HAVING = "having";

    public static final String LIMIT = "limit";

    public static final String RAWQUERY = "rawquery";

    public static final String HIDE_ALBUM = "hideAlbum";

    public static final String SHOW_ALBUM = "showAlbum";

    public final static String NOTIFY_CLOUD_THUMBNAILS = "notifyCloudThumbnail";
    public final static String FETCH_CLOUD_THUMBNAILS = "fetchCloudThumbnail";

    /**
     * FIELD_FILE_ID holds "file_id" with an underscore, while IMomentColumns.MOMENT_FILE_ID,
     * IStoriesColumns.STORY_FILE_ID and ISummaryColumns.SUMMARY_FILE_ID all hold "fileid", so the
     * two spellings are separate column names and cannot be swapped.
     */
    public interface ICommonColumns {

        public final static String FIELD_FILE_ID = "file_id";
    }

    /**
     * Carries no explicit codes, so the only numbers it offers are ordinal() values in declaration
     * order, from NAME_LOCATION at 0 to CATEGORY at 9; inserting or reordering constants shifts
     * every later ordinal, so anything stored by ordinal would be reread as a different flag.
     * Shared names do not share numbers with CategoryType: TagFlags.USER_TAG.ordinal() is 2 while
     * CategoryType.USER_TAG.getValue() is 0, and PERSON is 1 against 3.
     */
    enum TagFlags {
        NAME_LOCATION, PERSON, USER_TAG, CALENDAR_EVENT, IMAGE_SCREENER, IMAGE_SCENE, IMAGE_SUBSCENE, POI_LOCATION, STORY, CATEGORY;
    }

    /**
     * FACE_ID here is the row key "_id", whereas IKeyFaceColumns.FACE_ID is "face_id", so the same
     * constant name yields a different column depending on which interface qualifies it;
     * PERSON_ID, GROUP_ID and FACE_DATA, by contrast, carry equal strings in both groups.
     */
    interface IFaceColumns {
        public final static String FACE_ID = "_id";
        public final static String FACE_POSE = "face_pose";
        public final static String FACE_DATA = "face_data";
        public final static String IMAGE_ID = "image_id";
        public final static String GROUP_ID = "group_id";
        public final static String MEDIA_ID = "media_id";
        public final static String POS_LEFT = "pos_left";
        public final static String POS_RIGHT = "pos_right";
        public final static String POS_TOP = "pos_top";
        public final static String POS_BOTTOM = "pos_bottom";
        public final static String POS_RATIO = "pos_ratio";
        public final static String PERSON_ID = "person_id";
        public final static String USEABLE = "usable";
        public final static String SIMILARITY = "similarity";
        public final static String DEVICE_ID = "device_id";
        public final static String AUTO_GROUP = "auto_group";
        public final static String DATA = "data";
        public final static String RECOMMANDED_ID = "recommended_id";
        public final static String SIMILARITY_URI = "similarity_uri";
        public final static String GROUP_FACEDATA = "group_facedata";
        public final static String GROUP_FACEDATA_VALUES = "group_facedata_values";
    }

    /**
     * COVER holds "cover", the same string as IMomentColumns.MOMENT_COVER_UTI and
     * IStoriesColumns.STORY_COVER_URI.
     */
    interface IPersonsColumns {
        public final static String NAME = "name";
        public final static String USER_DATA = "user_data";
        public final static String COVER = "cover";
        public final static String FLAG = "flag";
    }

    /**
     * _ID holds "_id", the string IFaceColumns uses for its FACE_ID, while this group's FACE_ID is
     * "face_id"; code that switches between the two interfaces must not assume FACE_ID keeps its
     * value.
     */
    interface IKeyFaceColumns {
        public final static String _ID = "_id";
        public final static String FACE_ID = "face_id";
        public final static String PERSON_ID = "person_id";
        public final static String GROUP_ID = "group_id";
        public final static String CARD_ID = "card_id";
        public final static String RIGHT_COUNT = "right_count";
        public final static String WRONG_COUNT = "wrong_count";
        public final static String FACE_DATA = "face_data";
    }

    /**
     * The two names follow different styles, snake case "event_id" and camel case "eventTitle", so
     * a column lookup built from one pattern will miss the other.
     */
    interface ICalendarEventColumns {
        public final static String FIELD_EVENT_ID = "event_id";
        public final static String FIELD_EVENT_TITLE = "eventTitle";
    }

    /**
     * The largest column group, inherited by both ImageColumns and VideoColumns. Some constant
     * names differ from the strings they carry, for example FIELD_MEDIA_GROUP_ID holds "group_id",
     * FIELD_COLOR_VALUE holds "color" and FIELD_MONTH_ID holds "clusterMonthId", so queries must
     * use the constants rather than strings rebuilt from the names.
     */
    interface IFilesColumns {
        /**
         * FIELD_ID is the "_id" key and is distinct from FIELD_MEDIA_ID; IFaceColumns.MEDIA_ID,
         * ISummaryColumns.MEDIA_ID and IStoriesColumns.STORY_FILE_MEDIA_ID carry the same
         * "media_id" string as FIELD_MEDIA_ID.
         */
        public final static String FIELD_ID = "_id";
        public final static String FIELD_MEDIA_ID = "media_id";
        /**
         * "_data" with its underscore equals IMomentColumns.MOMENT_FILE_PATH and
         * IStoriesColumns.STORY_FILE_PATH, but differs from IFaceColumns.DATA, which is the bare
         * "data".
         */
        public final static String FIELD_DATA = "_data";
        public final static String FIELD_FORMAT = "format";
        public final static String FIELD_LATITUDE = "latitude";
        public final static String FIELD_LONGITUDE = "longitude";
        public final static String FIELD_TITLE = "title";
        public final static String FIELD_IMAGE_SCREENER = "image_screener";
        public final static String FIELD_DELETED = "deleted";
        public final static String FIELD_IMAGE_QUALITY = "image_quality";
        public final static String FIELD_SCAN_PRIORITY = "scan_pri";
        /**
         * The same "media_type" string is held by ISummaryColumns.MEDIA_TYPE and
         * IStoriesColumns.STORY_MEDIA_TYPE.
         */
        public final static String FIELD_MEDIA_TYPE = "media_type";
        public final static String FIELD_DATETAKEN = "datetaken";
        public final static String FIELD_DATE_MODIFIED = "date_modified";
        public final static String FIELD_DURATION = "duration";
        public final static String FIELD_DEVICE_ID = "device_id";
        public final static String FIELD_MINI_THUMB_MAGIC = "mini_thumb_magic";
        public final static String FIELD_FILE_STATUS = "file_status";
        public final static String FIELD_IS_FAVORITE = "is_favorite";
        public final static String FIELD_TAGS = "tags";
        public final static String FIELD_URI = "uri";
        public final static String FIELD_JUST_SHOT = "just_shot";
        public final static String FIELD_DUPLICATE_ID = "duplicate_id";
        public final static String FIELD_IS_DUPLICATE = "is_duplicate";
        public final static String FIELD_ISPLAYED = "isPlayed";
        public final static String FIELD_RECENTLY_PLAYED = "recently_played";
        public final static String FIELD_MOST_PLAYED = "most_played";
        public final static String FIELD_SIZE = "_size";
        public final static String FIELD_VIEW_TIME = "view_time";
        public final static String FIELD_DESCRIPTION = "description";
        public final static String FIELD_VIDEO_VIEW_MODE = "video_view_mode";
        public final static String FIELD_TRACK = "track";
        public final static String FIELD_YEAR = "year";
        public final static String FIELD_YEAR_NAME = "year_name";
        public final static String FIELD_FACE_COUNT = "face_count";
        /**
         * The leading underscore is part of the column name, and
         * IStoriesColumns.STORY_FILE_DISPLAY_NAME holds the identical "_display_name".
         */
        public final static String FIELD_DISPLAY_NAME = "_display_name";
        public final static String FIELD_BEST_IMAGE = "best_image";
        public final static String FIELD_HEIGHT = "height";
        public final static String FIELD_WIDTH = "width";
        public final static String FIELD_REUSABLE = "reusable";
        public final static String FIELD_MIME_TYPE = "mime_type";
        public final static String FIELD_ALBUM = "album";
        public final static String FIELD_ALBUM_ID = "album_id";
        public final static String FIELD_ALBUM_ARTIST = "album_artist";
        /**
         * Besides this field, IFaceColumns.GROUP_ID, IKeyFaceColumns.GROUP_ID and
         * IStoriesColumns.STORY_GROUP_ID all hold "group_id".
         */
        public final static String FIELD_MEDIA_GROUP_ID = "group_id";
        public final static String FIELD_DATE_ADDED = "date_added";
        public final static String FIELD_STORAGE_ID = "storage_id";
        public final static String FIELD_STORAGE_TYPE = "storage_type";
        public final static String FIELD_ARTIST = "artist";
        public final static String FIELD_ARTIST_ID = "artist_id";
        public final static String FIELD_ORIENTATION = "orientation";
        public final static String FIELD_CATEGORY = "category";
        public final static String FIELD_COMPOSER = "composer";
        public final static String FIELD_GENRE_NAME = "genre_name";
        public final static String FIELD_SEF_FILE_TYPE = "sef_file_type";
        public final static String FIELD_PICASA_ID = "picasa_id";
        public final static String FIELD_IS_RINGTONE = "is_ringtone";
        public final static String FIELD_IS_ALARM = "is_alarm";
        public final static String FIELD_IS_NOTIFICATION = "is_notification";
        public final static String FIELD_IS_MUSIC = "is_music";
        public final static String FIELD_IS_PODCAST = "is_podcast";
        /**
         * "localised_name" and IWeatherColumns.FIELD_LOCALIZED_NAME ("localized_name") differ by
         * one letter and both reach ImageColumns and VideoColumns under different constant names,
         * so they address two separate columns.
         */
        public final static String FIELD_LOCALISED_NAME = "localised_name";
        public final static String FIELD_SERVICEFLAG = "serviceflag";
        public final static String FIELD_WEATHER_ID = "weather_ID";
        public final static String FIELD_CITY_ID = "city_ID";
        public final static String FIELD_ISPRIVATE = "isprivate";
        public final static String FIELD_IS_DRM = "is_drm";
        public final static String FIELD_RESOLUTION = "resolution";
        public final static String FIELD_THUMBNAIL_URI = "thumbnail_uri";
        public final static String FIELD_RESUMEPOS = "resumePos";
        public final static String FIELD_PARENT = "parent";
        public final static String FIELD_MINI_THUMB_DATA = "mini_thumb_data";
        public final static String FIELD_CLOUD_ID = "cloud_id";
        public final static String FIELD_CLOUD_SERVER_ID = "cloud_server_id";
        /**
         * "cloudCachePath" equals IStoriesColumns.STORY_FILE_CLOUD_THUMBNAIL_PATH but is a
         * different column from FIELD_CLOUD_CACHED_PATH ("cloud_cached_path") and
         * FIELD_CLOUD_THUMB_PATH ("cloud_thumb_path").
         */
        public final static String FIELD_CLOUD_THUMBNAIL_CACHE = "cloudCachePath";
        public final static String FIELD_CLOUD_IS_CACHED = "cloud_is_cached";
        public final static String FIELD_CLOUD_IS_UPLOADED = "cloud_is_uploaded";
        public final static String FIELD_CLOUD_SERVER_PATH = "cloud_server_path";
        public final static String FIELD_CLOUD_CACHED_PATH = "cloud_cached_path";
        public final static String FIELD_BIT_DEPTH = "bit_depth";
        public final static String FIELD_SAMPLING_RATE = "sampling_rate";
        public final static String FIELD_BUCKET_ID = "bucket_id";
        public final static String FIELD_BUCKET_DISPLAY_NAME = "bucket_display_name";
        public final static String FIELD_CLOUD_REVISION = "cloud_revision";
        public final static String FIELD_CLOUD_SIZE = "cloud_size";
        public final static String FIELD_CLOUD_ORIGINAL_SIZE = "cloud_original_size";
        public final static String FIELD_RECORDING_MODE = "recording_mode";
        public final static String FIELD_CLOUD_THUMB_PATH = "cloud_thumb_path";
        public final static String FIELD_ADDR = "addr";
        /**
         * "clusterMonthId" equals IMonthClusterColumns.FIELD_CLUSTER_MONTH_ID, while
         * IDayAndMonthColumns.FIELD_MONTH_ID is "monthId", so the same constant name points at
         * different columns. The next field, FIELD_DAY_ID ("dayId"), does match
         * IDayAndMonthColumns.FIELD_DAY_ID, and the day-cluster key is FIELD_CLUSTER_DAY_ID
         * ("clusterDayId").
         */
        public final static String FIELD_MONTH_ID = "clusterMonthId";
        public final static String FIELD_DAY_ID = "dayId";
        public final static String FIELD_PARENT_CLOUD_ID = "parent_cloud_id";
        public final static String FIELD_LABEL_ID = "label_id";
        public final static String FIELD_IS_ALARM_THEME = "is_alarm_theme";
        public final static String FIELD_IS_SOUND = "is_sound";
        public final static String FIELD_IS_NOTIFICATION_THEME = "is_notification_theme";
        public final static String FIELD_IS_RINGTONE_THEME = "is_ringtone_theme";
        public final static String FIELD_TITLE_KEY = "title_key";
        public final static String FIELD_TITLE_BUCKET = "title_bucket";
        public final static String FIELD_TITLE_LABEL = "title_label";
        public final static String FIELD_LANGAGECODE = "langagecode";
        /**
         * "clusterId" equals IClusterColumns.CLUSTER_ID, and the following FIELD_CLUSTER_DAY_ID
         * equals IDayClusterColumns.FIELD_CLUSTER_DAY_ID.
         */
        public final static String FIELD_CLUSTER_ID = "clusterId";
        public final static String FIELD_CLUSTER_DAY_ID = "clusterDayId";
        public final static String FIELD_IS_HIDE = "is_hide";
        public final static String FIELD_SEF_FILE_SUB_TYPE = "sef_file_sub_type";
        public final static String FIELD_SOURCE_MEDIA_ID = "source_media_id";
        public final static String FIELD_LANGUAGE = "language";
        public final static String FIELD_BURSTSHOT_ID = "burstshot_id";
        public final static String FIELD_IS_MEMO = "is_memo";
        public final static String FIELD_GROUP_INDEX = "group_index";
        public final static String FIELD_IS_360_VIDEO = "is_360_video";
        public final static String FIELD_IS_USED_WALLPAPER = "isUsedAsWallpaper";
        public final static String FIELD_HIT_COUNT = "hit_count";
        public final static String FIELD_LAST_HIT_TIME = "last_hit_time";
        public final static String FIELD_BOOKMARK = "bookmark";
        public final static String FIELD_TYPE3DVIDEO = "type3dvideo";
        public final static String FIELD_IS_SECRETBOX = "is_secretbox";
        public final static String FIELD_FACE_RETRY_COUNT = "face_retry_count";
        public final static String FIELD_IS_CLOUD = "is_cloud";
        public final static String FIELD_AUDIO_CODEC_INFO = "audio_codec_info";
        public final static String FIELD_VIDEO_CODEC_INFO = "video_codec_info";
        public final static String FIELD_IP_RETRY_COUNT = "ip_retry_count";
        public final static String FIELD_SPHERICAL_MOSAIC = "spherical_mosaic";
        public final static String FIELD_RECORDINGTYPE = "recordingtype";
        public final static String FIELD_COLOR_VALUE = "color";
        public final static String FIELD_SHARE_COUNT = "share_count";
        public final static String FIELD_IMAGE_CLUSTERID = "image_clusterid";
        /**
         * "sef_file_types" differs from FIELD_SEF_FILE_TYPE ("sef_file_type") only by the final
         * letter, so the two constants name separate columns.
         */
        public final static String FIELD_SEF_FILE_TYPES = "sef_file_types";
        public final static String FIELD_FULL_URI = "full_uri";
        public final static String FIELD_RECENTLY_ADDED_REMOVE_FLAG = "recently_added_remove_flag";
        public static final String FIELD_SMARTCROP_RECT = "smartcrop_rect";
        /**
         * "humidity" is a separate column from IWeatherColumns.FIELD_RELATIVE_HUMIDITY
         * ("relative_humidity"), and both are reachable through ImageColumns and VideoColumns.
         */
        public static final String FIELD_HUMIDITY = "humidity";
        public static final String FIELD_SMARTCROP_RECT_RATIO = "smartcrop_rect_ratio";
        public static final String FIELD_GIS_RECT = "gis_rect";
        public static final String FIELD_FATVOLUME_ID = "fatvolume_id";

        /**
         * These three repeat, with equal names and strings, constants of IStoriesColumns. A class
         * implementing both interfaces would inherit two fields per name, and any unqualified use
         * of one would then fail to compile as ambiguous; qualifying with the interface name
         * avoids that.
         */
        public static final String STORY_FILE_ORIGINAL_PATH = "original_filepath";
        public static final String STORY_FILE_ORIGINAL_SIZE = "original_size";
        public static final String STORY_ORIGINAL_FILE_ID = "original_fileid";


    }

    /**
     * Every name carries the clusterDay prefix, which keeps these strings apart from the shorter
     * dayId and dayStartTime family in IDayAndMonthColumns; only FIELD_CLUSTER_DAY_ID also appears
     * in IFilesColumns.
     */
    interface IDayClusterColumns {

        public final static String FIELD_CLUSTER_DAY_ID = "clusterDayId";
        public final static String FIELD_CLUSTER_DAY_FILE_ID = "clusterDayFileId";
        public final static String FIELD_CLUSTER_DAY_START_TIME = "clusterDayStartTime";
        public final static String FIELD_CLUSTER_DAY_END_TIME = "clusterDayEndTime";
        public final static String FIELD_CLUSTER_DAY_FLAG = "clusterDayFlag";
        public final static String FIELD_CLUSTER_DAY_LATITUDE = "clusterDayLatitude";
        public final static String FIELD_CLUSTER_DAY_LONGITUDE = "clusterDayLongitude";
        public final static String FIELD_CLUSTER_DAY_LOCATIONS = "clusterDayLocations";
    }

    /**
     * Prefixes are not uniform: the id and times start with clusterMonth, the coordinates use a
     * monthcluster_ prefix, and the locality column places it last as locality_monthcluster.
     */
    interface IMonthClusterColumns {

        public final static String FIELD_CLUSTER_MONTH_ID = "clusterMonthId";
        public final static String FIELD_CLUSTER_MONTH_START_TIME = "clusterMonthStartTime";
        public final static String FIELD_CLUSTER_MONTH_END_TIME = "clusterMonthEndTime";
        public final static String FIELD_CLUSTER_LATITUDE = "monthcluster_latitude";
        public final static String FIELD_CLUSTER_LONGITUDE = "monthcluster_longitude";
        public final static String FIELD_CLUSTER_MONTH_LOCALITY = "locality_monthcluster";
    }

    /**
     * FIELD_DAY_LOCATION and FIELD_MONTH_LOCATION hold the plural strings "dayLocations" and
     * "monthLocations", though the constant names are singular.
     */
    interface IDayAndMonthColumns {

        public final static String FIELD_DAY_ID = "dayId";
        public final static String FIELD_MONTH_ID = "monthId";
        public final static String FIELD_DAY_START_TIME = "dayStartTime";
        public final static String FIELD_DAY_END_TIME = "dayEndTime";
        public final static String FIELD_MONTH_START_TIME = "monthStartTime";
        public final static String FIELD_MONTH_END_TIME = "monthEndTime";
        public final static String FIELD_DAY_FILE_ID = "dayFileId";
        public final static String FIELD_DAY_LATITUDE = "dayLatitude";
        public final static String FIELD_DAY_LONGITUDE = "dayLongitude";
        public final static String FIELD_DAY_LOCATION = "dayLocations";
        public final static String FIELD_MONTH_LATITUDE = "monthLatitude";
        public final static String FIELD_MONTH_LONGITUDE = "monthLongitude";
        public final static String FIELD_MONTH_LOCATION = "monthLocations";
    }

    /**
     * FIELD_SCENE_REGION and FIELD_SCENE_REGION_RATIO repeat ISceneColumns' names and strings.
     * ImageColumns implements ISceneColumns but not this interface, so
     * ImageColumns.FIELD_SCENE_REGION resolves to ISceneColumns; adding ITagColumns to its
     * implements list would make that reference ambiguous. FIELD_TAGS_DATA ("tag_data") is a
     * different column from IFilesColumns.FIELD_TAGS ("tags").
     */
    interface ITagColumns {

        public final static String FIELD_TAGS_DATA = "tag_data";
        public final static String FIELD_TAG_TYPE = "tag_type";
        public final static String FIELD_SCENE_REGION = "scene_region";
        public final static String FIELD_SCENE_REGION_RATIO = "scene_region_ratio";
    }

    /**
     * FIELD_CATEGORY_NAME has the same name and string as IPOIColumns.FIELD_CATEGORY_NAME, and
     * "media_count" also appears as IMomentColumns.MOMENT_MEDIA_COUNT and
     * IStoriesColumns.STORY_MEDIA_COUNT.
     */
    interface ICategoryColumns {
        public final static String FIELD_CATEGORY_NAME = "category_name";
        public final static String FIELD_MEDIA_COUNT = "media_count";
        public final static String FIELD_DISPLAY_COUNT = "display_count";
        public final static String FIELD_CATEGORY_TYPE = "category_type";
    }

    /**
     * CLUSTER_LOCATION holds the singular "clusterLocation", unlike the plural day and month
     * location columns in the groups above.
     */
    interface IClusterColumns {

        public final static String CLUSTER_ID = "clusterId";
        public final static String CLUSTER_FILE_ID = "clusterFileId";
        public final static String CLUSTER_START_TIME = "clusterStartTime";
        public final static String CLUSTER_END_TIME = "clusterEndTime";
        public final static String CLUSTER_LATITUDE = "clusterLatitude";
        public final static String CLUSTER_LONGITUDE = "clusterLongitude";
        public final static String CLUSTER_LOCATION = "clusterLocation";
    }

    /**
     * SUMMARY_TABLE and the top-level SUMMARY_TABLE_NAME hold the same "summary" string but are
     * independent constants, so changing one leaves the other as it was. SUMMARY_START_TIME and
     * SUMMARY_END_TIME match IMomentColumns' and IStoriesColumns' "start_time" and "end_time".
     */
    interface ISummaryColumns {
        public final static String SUMMARY_TABLE = "summary";
        public final static String MEDIA_ID = "media_id";
        public final static String STORY_ID = "story_id";
        public final static String MEDIA_TYPE = "media_type";
        public final static String SUMMARY_FILE_ID = "fileid";
        public final static String SUMMARY_START_TIME = "start_time";
        public final static String SUMMARY_END_TIME = "end_time";
    }

    /**
     * EVENT_CONTACT_TABLE repeats EVENT_CONTACT_TABLE_NAME as a separate constant, and
     * EVENT_CONTACT_UGCI holds the same "ugci" string as IStoriesColumns.STORY_UGCI.
     */
    interface IEventContactColumns {
        public final static String EVENT_CONTACT_TABLE = "event_contact";
        public final static String EVENT_CONTACT_UGCI = "ugci";
        public final static String EVENT_CONTACT_NUMBER = "number";
        public final static String EVENT_CONTACT_NAME = "name";
        public final static String EVENT_CONTACT_STATUS = "status";
        public final static String EVENT_CONTACT_EXPIRE_TIME = "expire_time";
    }

    /**
     * Each constant carries an explicit int code, 0 for DUMMY up to 19 for PERSON_ME, assigned in
     * declaration order, so getValue() equals ordinal() for every constant as written. The codes,
     * not ordinals, are what getValue and getChannelType exchange, so a new constant may go
     * anywhere provided its code is unused; a repeated code would make getChannelType return
     * whichever of the two is declared first.
     */
    enum ChannelType {
        DUMMY(0), MANUAL(1), NO_MOMENT(2), MOMENT(3), STORY(4), PERSON(5), NAMED_PERSON(6), LOCATION(7), LIVE(8), SHARE_FOR_LIVE(9), SHARE_FOR_MANUAL(
                10), COLLAGE(11), AGIF(12), VIDEO_COLLAGE(13), TRIP(14), DOMESTIC_TRIP(15), HAPPY_MOMENT(16), FLASHBACK(17), PERSON_GROUP(
                18), PERSON_ME(19);

        /**
         * Assigned only by the constructor and read only by getValue.
         */
        private int mType;

        ChannelType(int type) {
            mType = type;
        }

        public int getValue() {
            return mType;
        }

        /**
         * Scans values(), which returns a fresh array on each call, so a lookup costs the array
         * copy plus up to 20 comparisons. Example: 7 stops at LOCATION, the eighth constant; 20 or
         * -1 match nothing and the loop falls through to null, so callers must check for null
         * before using the result.
         */
        public static ChannelType getChannelType(int value) {
            for (ChannelType val : ChannelType.values()) {
                if (val.getValue() == value) {
                    return val;
                }
            }
            return null;
        }
    }

    /**
     * Codes run from 0 (USER_TAG) to 8 (WEATHER) in declaration order. Unlike ChannelType there is
     * no method mapping a stored int back to a constant, so a caller needing that must scan
     * values() itself.
     */
    enum CategoryType {
        USER_TAG(0), CALENDAR_EVENT(1), LOCATION(2), PERSON(3), SCENE(4), SUB_SCENE(5), SHOT_MODE(6), POI(7), WEATHER(8);

        private int mValue;

        CategoryType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * "user_tag_data" is a separate column from the plural USER_TAGS ("user_tags") that
     * ImageColumns and VideoColumns each declare.
     */
    interface IUserTagsColumns {

        public final static String FIELD_USER_TAG_DATA = "user_tag_data";
    }

    /**
     * FIELD_SCENE_NAME holds the singular "scene_name", while ImageColumns.SCENE_NAMES holds the
     * plural "scene_names".
     */
    interface ISceneColumns {

        public final static String FIELD_SCENE_NAME = "scene_name";
        public final static String FIELD_SCENE_REGION = "scene_region";
        public final static String FIELD_SCENE_REGION_RATIO = "scene_region_ratio";
        public final static String FIELD_SCENE_SCORE = "scene_score";
        public final static String FIELD_SCENE_POSITION = "scene_position";
        public final static String FIELD_IS_SUBSCENE = "is_subscene";
    }

    /**
     * FIELD_LOCALITY ("locality") is distinct from
     * IMonthClusterColumns.FIELD_CLUSTER_MONTH_LOCALITY ("locality_monthcluster"), and
     * FIELD_LOCALE ("locale") is a third, separate column.
     */
    interface ILocationColumns {

        public final static String FIELD_COUNTRY_NAME = "country_name";
        public final static String FIELD_COUNTRY_CODE = "country_code";
        public final static String FIELD_ADMIN_AREA = "admin_area";
        public final static String FIELD_SUB_ADMIN_AREA = "sub_admin_area";
        public final static String FIELD_LOCALITY = "locality";
        public final static String FIELD_SUB_LOCALITY = "sub_locality";
        public final static String FIELD_POSTAL_CODE = "postal_code";
        public final static String FIELD_PREMISES = "premises";
        public final static String FIELD_STREET_NAME = "street_name";
        public final static String FIELD_STREET_NUMBER = "street_number";
        public final static String FIELD_LOCALE = "locale";
    }

    /**
     * FIELD_CATEGORY_ID ("category_id") differs from IFilesColumns.FIELD_CATEGORY ("category"),
     * and both reach ImageColumns and VideoColumns.
     */
    interface IPOIColumns {

        public final static String FIELD_POI_CITY = "poi_city";
        public final static String FIELD_POI_NAME = "poi_name";
        public final static String FIELD_CATEGORY_ID = "category_id";
        public final static String FIELD_CATEGORY_NAME = "category_name";
        public final static String FIELD_IS_DERIVED = "is_derived";
    }

    /**
     * Through ImageColumns and VideoColumns these sit beside IFilesColumns.FIELD_WEATHER_ID
     * ("weather_ID") and FIELD_HUMIDITY, which are declared in the files group rather than here.
     */
    interface IWeatherColumns {

        public final static String FIELD_WEATHER_ICON = "weather_icon";
        public final static String FIELD_WEATHER_TEXT = "weather_text";
        public final static String FIELD_TEMPERATURE = "temperature";
        public final static String FIELD_UNIT = "unit";
        public final static String FIELD_LOCALIZED_NAME = "localized_name";
        public final static String FIELD_ALTITUDE = "altitude";
        public final static String FIELD_RELATIVE_HUMIDITY = "relative_humidity";
    }

    /**
     * Holds only constants; implementing seven column interfaces puts all their fields in scope,
     * so ImageColumns.FIELD_SCENE_NAME and ImageColumns.FIELD_EVENT_ID both compile. An inherited
     * name resolves only when a single interface declares it: a name declared in two of the
     * implemented interfaces still lets this class compile, but fails wherever it is referenced
     * through ImageColumns.
     */
    final class ImageColumns implements ICalendarEventColumns, IFilesColumns, ILocationColumns, IPOIColumns,
            ISceneColumns, IUserTagsColumns, IWeatherColumns {

        /**
         * CALENDAR_EVENT_TITLES and CALENDAR_EVENT_IDS are plural counterparts of
         * ICalendarEventColumns' "eventTitle" and "event_id", and SCENE_NAMES of
         * ISceneColumns.FIELD_SCENE_NAME; of these four, only USER_TAGS is also declared by
         * VideoColumns.
         */
        public final static String CALENDAR_EVENT_TITLES = "eventTitles";
        public final static String CALENDAR_EVENT_IDS = "event_ids";
        public final static String USER_TAGS = "user_tags";
        public final static String SCENE_NAMES = "scene_names";

    }

    /**
     * Implements five of ImageColumns' seven interfaces, leaving out ICalendarEventColumns and
     * ISceneColumns, so VideoColumns.FIELD_SCENE_NAME or VideoColumns.FIELD_EVENT_ID would not
     * compile; code moved between the two classes must check which constants each one exposes.
     */
    final class VideoColumns implements IFilesColumns, ILocationColumns, IPOIColumns, IUserTagsColumns, IWeatherColumns {

        public final static String USER_TAGS = "user_tags";
    }

    /**
     * The names from here to RELATED_SEARCH are bare strings; most reappear as a path segment of a
     * Uri below, but a Uri's path is not always the name alone, as the faces, persons and
     * key_faces Uris show.
     */
    public static final String IMAGES_TABLE_NAME = "images";

    /**
     * The Uri built from this name is called VIDEOS_TABLE_URI, but its path is the singular
     * /video.
     */
    public static final String VIDEO_TABLE_NAME = "video";

    public static final String USERTAG_TABLE_NAME = "usertag";

    public static final String LOCATION_TABLE_NAME = "location";

    public static final String CALENDAR_EVENT_TABLE_NAME = "calendarevent";

    public static final String SCENE_TABLE_NAME = "scene";

    public static final String SMARTCROPVIEW_TABLE_NAME = "smartcropview";

    public static final String FILES_TABLE_NAME = "files";

    public static final String CATEGORY_TABLE_NAME = "category";

    public static final String WEATHER_TABLE_NAME = "weather";

    public static final String POI_TABLE_NAME = "poi";

    public static final String DETAILED_IMAGES_TABLE_NAME = "detailed_imagesview";

    public static final String DETAILED_VIDEOS_TABLE_NAME = "detailed_videosview";

    /**
     * FACES_TABLE_URI does not use this constant; its path is the literal external/faces. The next
     * name, "facesview", backs a separate top-level Uri.
     */
    public static final String FACES_TABLE_NAME = "faces";

    public static final String FACES_VIEW_NAME = "facesview";

    /**
     * PERSONS_TABLE_URI is built from the literal "internal/persons", not from this constant.
     */
    public static final String PERSONS_TABLE_NAME = "persons";

    public static final String MOMENT_TABLE_NAME = "moment";

    public static final String STORY_TABLE_NAME = "story";

    public static final String CLUSTER_TABLE_NAME = "cluster";

    public static final String BESTPHOTO_NAME = "bestphoto";
    public static final String MONTHCLUSTER_TABLE_NAME = "monthcluster";

    public static final String DAY_MONTH_TABLE_NAME = "dayMonth";

    public static final String DAYCLUSTER_TABLE_NAME = "daycluster";

    public static final String SUMMARY_TABLE_NAME = "summary";

    public static final String POLICY_TABLE_NAME = "policy";

    public static final String EVENT_CONTACT_TABLE_NAME = "event_contact";

    public static final String STORY_TAG_VIEW_TABLE_NAME = "story_tag_view";

    public static final String SHOT_TABLE_NAME = "shotmode";
    public static final String TABLEONE_TABLE_NAME = "table1";
    public static final String TAGVIEW_TABLE_NAME = "tagview";
    public static final String TIMELINEVIEW_TABLE_NAME = "timelineview";

    public static final String POI_BACKUP_TABLE_NAME = "poi_backup";

    /**
     * KEY_FACES_TABLE_URI appends this name after an "internal/" prefix.
     */
    public static final String KEY_FACES_TABLE_NAME = "key_faces";

    public static final String RELATED_SEARCH = "relatedsearchview";



    public final static Uri FILES_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, FILES_TABLE_NAME);
    public final static Uri USERTAG_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, USERTAG_TABLE_NAME);
    public final static Uri CALENDAR_EVENT_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, CALENDAR_EVENT_TABLE_NAME);
    public final static Uri SCENE_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, SCENE_TABLE_NAME);
    public final static Uri LOCATION_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, LOCATION_TABLE_NAME);
    public final static Uri SHOT_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, SHOT_TABLE_NAME);
    public final static Uri WEATHER_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, WEATHER_TABLE_NAME);
    public final static Uri POI_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, POI_TABLE_NAME);
    public final static Uri CATEGORY_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, CATEGORY_TABLE_NAME);

    public final static Uri DETAILED_IMAGES_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, DETAILED_IMAGES_TABLE_NAME);
    public final static Uri DETAILED_VIDEOS_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, DETAILED_VIDEOS_TABLE_NAME);
    /**
     * Because the appended string is treated as encoded, the slash in "external/faces" is kept and
     * the Uri gets two path segments, external and faces; getLastPathSegment() returns "faces",
     * which matches FACES_TABLE_NAME even though that constant is not used here.
     */
    public final static Uri FACES_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, "external/faces");
    /**
     * Same two-segment shape under internal; the literal repeats PERSONS_TABLE_NAME's string, so
     * renaming the table constant would leave this path unchanged.
     */
    public final static Uri PERSONS_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, "internal/persons");
    public final static Uri MOMENT_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, MOMENT_TABLE_NAME);
    public final static Uri STORY_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, STORY_TABLE_NAME);
    public final static Uri SUMMARY_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, SUMMARY_TABLE_NAME);
    public final static Uri MONTHCLUSTER_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, MONTHCLUSTER_TABLE_NAME);
    public final static Uri EVENT_CONTACT_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, EVENT_CONTACT_TABLE_NAME);
    public final static Uri STORY_TAG_VIEW_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, STORY_TAG_VIEW_TABLE_NAME);
    public final static Uri CLUSTER_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, CLUSTER_TABLE_NAME);
    public final static Uri DAY_MONTH_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, DAY_MONTH_TABLE_NAME);
    public final static Uri DAYCLUSTER_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, DAYCLUSTER_TABLE_NAME);
    public final static Uri TIMELINE_VIEW_URI = Uri.withAppendedPath(AUTHORITY_URI, TIMELINEVIEW_TABLE_NAME);
    public final static Uri TAG_VIEW_URI = Uri.withAppendedPath(AUTHORITY_URI, TAGVIEW_TABLE_NAME);
    /**
     * Built from the name constant, unlike the faces and persons Uris, so it follows any change to
     * KEY_FACES_TABLE_NAME; the path is /internal/key_faces.
     */
    public final static Uri KEY_FACES_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, "internal/" + KEY_FACES_TABLE_NAME);
    public final static Uri IMAGES_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, IMAGES_TABLE_NAME);
    public final static Uri VIDEOS_TABLE_URI = Uri.withAppendedPath(AUTHORITY_URI, VIDEO_TABLE_NAME);
    public final static Uri SMARTCROP_VIEW_URI = Uri.withAppendedPath(AUTHORITY_URI, SMARTCROPVIEW_TABLE_NAME);
    public final static Uri TABLEONE_VIEW_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLEONE_TABLE_NAME);
    public final static Uri BEST_PHOTO_URI = Uri.withAppendedPath(AUTHORITY_URI, BESTPHOTO_NAME);
    /**
     * The qualified CMHProviderInterface.AUTHORITY_URI names the same field the unqualified lines
     * use. This path is /facesview at the top level, separate from the /external/faces path of
     * FACES_TABLE_URI.
     */
    public final static Uri FACES_VIEW_URI = Uri.withAppendedPath(CMHProviderInterface.AUTHORITY_URI, FACES_VIEW_NAME);
    public static final Uri RELATED_SEARCH_URI = Uri.withAppendedPath(CMHProviderInterface.AUTHORITY_URI, RELATED_SEARCH);
    public static final Uri POLICY_TABLE_URI = Uri.withAppendedPath(CMHProviderInterface.AUTHORITY_URI, POLICY_TABLE_NAME);



    /**
     * Appended like the table names, these give /notify_images and /notify_videos directly under
     * the authority, paths separate from IMAGES_TABLE_URI's /images and VIDEOS_TABLE_URI's /video.
     */
    public static final String NOTIFY_IMAGES = "notify_images";
    public static final String NOTIFY_VIDEOS = "notify_videos";

    public static final Uri NOTIFY_IMAGES_URI = Uri.withAppendedPath(AUTHORITY_URI, NOTIFY_IMAGES);
    public static final Uri NOTIFY_VIDEOS_URI = Uri.withAppendedPath(AUTHORITY_URI, NOTIFY_VIDEOS);

    /**
     * Parsed from a full string rather than built on AUTHORITY_URI, so it points at a different
     * authority and does not follow changes to AUTHORITY. The text before '@' sits in the
     * user-info position, so getAuthority() includes it while getHost() returns only the part
     * after it.
     */
    public final static Uri CLOUD_IMAGE_BASE_URI = Uri.parse("content://0@com.sec.android.gallery3d.provider/union/image/item");
    /**
     * Identical to the image base except for the video segment before item.
     */
    public final static Uri CLOUD_VIDEO_BASE_URI = Uri.parse("content://0@com.sec.android.gallery3d.provider/union/video/item");
    /**
     * The two literals are joined at compile time into one string. This is the only base Uri here
     * that ends with a slash, and Uri.withAppendedPath does not add a second slash when appending
     * after it.
     */
    public final static Uri CLOUD_SERVER_BASE_URI = Uri.parse("content://com.samsung.android.scloud" + ".cloudagent/data/cloudfiles/");


    /**
     * Several strings here reuse ones from other groups: MOMENT_FILE_PATH is "_data" and
     * MOMENT_FILE_URI is "uri", the same as IFilesColumns.FIELD_DATA and FIELD_URI, and
     * MOMENT_TYPE is "type" like IStoriesColumns.STORY_TYPE.
     */
    public interface IMomentColumns {

        public static final String MOMENT_ID = "moment_id";

        public static final String MOMENT_TYPE = "type";

        public static final String MOMENT_FILE_PATH = "_data";

        public static final String MOMENT_FILE_URI = "uri";

        public static final String MOMENT_FILE_ID = "fileid";

        public static final String MOMENT_TITLE = "title";

        public static final String MOMENT_CREATION_TIME = "creation_time";

        public static final String MOMENT_MEDIA_COUNT = "media_count";

        public static final String MOMENT_LOCATION = "location";

        public static final String MOMENT_COVER_UTI = "cover";

        public static final String MOMENT_PRIVATE_DATA = "private_data";

        public static final String MOMENT_START_TIME = "start_time";

        public static final String MOMENT_END_TIME = "end_time";
    }

    /**
     * Many strings here equal IFilesColumns ones, for example STORY_FILE_DATE_TAKEN is
     * "datetaken", STORY_FILE_DURATION is "duration" and STORY_FILE_STATUS is "file_status", so
     * the same column can be named through either interface.
     */
    public interface IStoriesColumns {

        /**
         * STORY_TABLE and the top-level STORY_TABLE_NAME hold the same "story" string as two
         * independent constants.
         */
        public static final String STORY_TABLE = "story";

        public static final String STORY_ID = "story_id";

        /**
         * "fileid" is a different column from STORY_ORIGINAL_FILE_ID ("original_fileid") below.
         */
        public static final String STORY_FILE_ID = "fileid";

        public static final String STORY_FILE_ORIGINAL_SIZE = "original_size";

        public static final String STORY_OWNER = "owner";

        public static final String STORY_TAGS = "story_tags";

        public static final String STORY_TITLE = "title";

        public static final String STORY_TYPE = "type";

        public static final String STORY_FREEZE_AUTO_UPDATE = "freeze";

        public static final String STORY_PRIVATE_DATA = "private_data";

        public static final String STORY_CREATION_TIME = "creation_time";

        public static final String STORY_SYNC_TIME = "sync_time";

        public static final String STORY_MODIFICATION_TIME = "modification_time";

        public static final String STORY_PUBLIC_URL = "public_url";

        public static final String STORY_COLLAGE_UPDATE = "isCollageUpdate";

        public static final String STORY_COVER_URI = "cover";

        public static final String STORY_CONTENT_NEW = "new_content";

        /**
         * "expiration_time" is distinct from STORY_EXPIRATION_TIME_FOR_SHARING
         * ("expiration_time_server") and from IEventContactColumns.EVENT_CONTACT_EXPIRE_TIME
         * ("expire_time").
         */
        public static final String STORY_EXPIRATION_TIME = "expiration_time";

        public static final String STORY_STORAGE_TYPE = "storage_type";

        public static final String STORY_STORAGE_ID = "storage_id";

        public static final String STORY_MEDIA_COUNT = "media_count";

        public static final String STORY_MEDIA_TYPE = "media_type";

        public static final String STORY_DEVICE_ID = "device_id";

        public static final String STORY_UGCI = "ugci";

        public static final String STORY_START_TIME = "start_time";

        public static final String STORY_END_TIME = "end_time";

        public static final String STORY_LATITUDE = "latitude";

        public static final String STORY_LONGITUDE = "longitude";

        public static final String STORY_YEAR = "story_year";

        public static final String STORY_MONTH = "story_month";

        public static final String STORY_MAX_MEMBER_COUNT = "max_member";

        /**
         * The constant name and its string "is_recommended" share no words, so a search by either
         * one alone will not find the other.
         */
        public static final String STORY_IS_FILE_NEEDED_FOR_DISPLAY = "is_recommended";

        public static final String STORY_SUMMARY = "story_summary";

        public static final String STORY_MASTER_INFO = "master_info";

        public static final String STORY_IS_SUGGESTION = "is_suggestion";

        public static final String STORY_IS_PUBLIC = "is_public";

        public static final String STORY_IS_MANUAL = "is_manual";

        public static final String STORY_REVISION = "revision";

        public static final String STORY_ORIGINAL_FILE_ID = "original_fileid";

        public static final String STORY_FILE_URI = "uri";

        public static final String STORY_FILE_PATH = "_data";

        public static final String STORY_FILE_DATE_TAKEN = "datetaken";

        public static final String STROY_FILE_WIDTH = "width";

        public static final String STORY_FILE_HEIGHT = "height";

        public static final String STORY_FILE_ORIGINAL_PATH = "original_filepath";

        public static final String STORY_FILE_IS_FAVORITE = "is_favorite";

        public static final String STORY_FILE_MEDIA_ID = "media_id";

        public static final String STORY_FILE_ADDR = "addr";

        public static final String STORY_FILE_IS_CLOUD = "is_cloud";

        public static final String STORY_FILE_STATUS = "file_status";

        /**
         * "notify_status" is a separate column from STORY_FILE_STATUS ("file_status").
         */
        public static final String STORY_NOTIFY_STATUS = "notify_status";

        public static final String STORY_FILE_MIMETYPE = "mime_type";

        public static final String STORY_FILE_ORIENTATION = "orientation";

        public static final String STORY_RESOLUTION = "resolution";

        public static final String STORY_FILE_RECORDING_MODE = "recording_mode";

        public static final String STORY_FILE_DISPLAY_NAME = "_display_name";

        public static final String STORY_FILE_DURATION = "duration";

        public static final String STORY_FILE_CLOUD_ID = "cloud_id";

        public static final String STORY_FILE_CLOUD_SERVER_ID = "cloud_server_id";

        public static final String STORY_FILE_CLOUD_THUMBNAIL_PATH = "cloudCachePath";

        public static final String STORY_IS_SHARED = "is_shared";

        public static final String STORY_FILE_NETWORK_ID = "network_id";

        public static final String STORY_EXPIRATION_TIME_FOR_SHARING = "expiration_time_server";

        public static final String STORY_IS_VISIBLE = "is_visible";

        public static final String STORY_MAX_FILE_COUNT = "max_number_file";

        public static final String STORY_MAX_FILE_SIZE = "max_file_size";

        public static final String STORY_HIGHLIGHT_VIDEO = "highlight_video";

        public static final String STORY_FILE_CLOUD_SERVER_PATH = "cloud_server_path";

        public static final String STORY_FILE_CLOUD_THUMB_PATH = "cloud_thumb_path";

        public static final String STORY_ADDITIONAL_PRIVATE_DATA = "additional_private_data";

        public static final String STORY_GROUP_ID = "group_id";

        /**
         * "cloud_sync_ugci" names a different column from STORY_UGCI ("ugci").
         */
        public static final String STORY_CLOUD_SYNC_UGCI = "cloud_sync_ugci";

        /**
         * "resumePos" equals IFilesColumns.FIELD_RESUMEPOS.
         */
        public static final String STORY_FILE_RESUMEPOS = "resumePos";
    }


    /**
     * STORY_ID holds the same "story_id" as IStoriesColumns.STORY_ID and ISummaryColumns.STORY_ID,
     * while STORY_TAG is the singular "story_tag", distinct from IStoriesColumns.STORY_TAGS
     * ("story_tags").
     */
    public interface IStoryTagColumns {

        public static final String STORY_ID = "story_id";

        public static final String STORY_TAG = "story_tag";
    }

    /**
     * FIELD_DATE is the bare "date", not any of the date_added, date_modified or datetaken columns
     * of IFilesColumns.
     */
    interface IPolicyColumns {
        public final static String FIELD_SERVICE_TYPE = "service_type";
        public final static String FIELD_DATE = "date";
        public final static String FIELD_EXTSD_PENDING_COUNT = "extsd_pending_count";
    }

}

package com.android.incallui.model.call;

/**
 * Writers and readers must share these exact key strings.
 */
public interface InCallExtras {
    /**
     * Extra key for the latest merged call id
     */
    String EXTRA_LATEST_MERGED_CALL_ID = "latest_merged_call_id";

    /**
     * Extra key for video location settings
     */
    String EXTRA_VIDEO_LOCATION_SETTINGS = "video_location_settings";

    /**
     * Extra key for content values
     */
    String EXTRA_CONTENT_VALUES = "InCallExtras";

    /**
     * Zero is reserved as the no-id value.
     */
    int INVALID_ID = 0;

    int getLatestMergedCallId();

    void setLatestMergedCallId(int latestMergedCallId);

    int getVideoLocationSettingsValue();

    void setVideoLocationSettingsValue(int value);
}

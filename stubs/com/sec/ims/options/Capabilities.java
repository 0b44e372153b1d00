/*
 * Stand-in for the device's IMS options client (com.sec.ims.options), which the firmware ships:
 * the RCS/IMS capabilities of one number, as a mask of features.
 */
package com.sec.ims.options;

public class Capabilities {
    public static final int FEATURE_CHAT = 0x1;
    public static final int FEATURE_SESSION_MODE_MSG = 0x2;
    public static final int FEATURE_MMTEL_VIDEO = 0x4;
    public static final int FEATURE_ISH = 0x8;
    public static final int FEATURE_VSH = 0x10;
    public static final int FEATURE_ENRICHED_CALL_COMPOSER = 0x20;
    public static final int FEATURE_ENRICHED_SHARED_MAP = 0x40;
    public static final int FEATURE_ENRICHED_SHARED_SKETCH = 0x80;
    public static final int FEATURE_ENRICHED_POST_CALL = 0x100;

    private final long mFeature;
    private final long mAvailableFeatures;
    private final boolean mAvailable;

    public Capabilities(long feature, long availableFeatures, boolean available) {
        mFeature = feature;
        mAvailableFeatures = availableFeatures;
        mAvailable = available;
    }

    public long getFeature() {
        return mFeature;
    }

    public boolean hasFeature(int feature) {
        return (mFeature & feature) == feature;
    }

    public boolean isFeatureAvailable(int feature) {
        return (mAvailableFeatures & feature) == feature;
    }

    public boolean isAvailable() {
        return mAvailable;
    }
}

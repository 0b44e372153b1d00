/*
 * Stand-in for the analytics SDK's com.samsung.context.sdk.samsunganalytics.Configuration: the
 * app's tracking id and version. No analytics server is reached from this build.
 */
package com.samsung.context.sdk.samsunganalytics;

public class Configuration {
    private String mTrackingId;
    private String mVersion;
    private boolean mIsAutoDeviceId;

    public Configuration setTrackingId(String trackingId) {
        mTrackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        mVersion = version;
        return this;
    }

    public Configuration enableAutoDeviceId() {
        mIsAutoDeviceId = true;
        return this;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isAutoDeviceId() {
        return mIsAutoDeviceId;
    }
}

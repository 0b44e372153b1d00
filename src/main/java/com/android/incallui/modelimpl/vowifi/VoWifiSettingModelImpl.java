/*
 * Holds the two Wi-Fi calling flags, enabled and preferred, as a mutable model that
 * VoWifiSettingRepository fills from a content provider row. Equality compares both flags against
 * any VoWifiSettingModel through its getters, and toString formats them for logs.
 */
package com.android.incallui.modelimpl.vowifi;

import com.android.incallui.common.builder.EqualsBuilder;
import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.model.vowifi.VoWifiSettingModel;

public class VoWifiSettingModelImpl implements VoWifiSettingModel {

    /**
     * Both flags start false, so a new instance reads as disabled and not preferred until the
     * setters run.
     */
    private boolean mIsEnabled = false;
    private boolean mIsPreferred = false;

    @Override
    public void setPreferred(boolean b) {
        mIsPreferred = b;
    }

    @Override
    public boolean isPreferred() {
        return mIsPreferred;
    }

    @Override
    public void setEnabled(boolean b) {
        mIsEnabled = b;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        // Any VoWifiSettingModel, not only this class, is compared by its two flag values; any
        // other object falls back to identity equality.
        if (obj instanceof VoWifiSettingModel) {
            return isEquals((VoWifiSettingModel) obj);
        }
        return super.equals(obj);
    }

    /**
     * Own fields are read directly while the other side goes through its getters.
     */
    private boolean isEquals(VoWifiSettingModel o) {
        return new EqualsBuilder()
                .append(mIsEnabled, o.isEnabled())
                .append(mIsPreferred, o.isPreferred())
                .build();
    }

    @Override
    public String toString() {
        return new LogStringBuilder("VoWifiSettingModel")
                .append(mIsEnabled, "Enabled")
                .append(mIsPreferred, "Preferred")
                .build();
    }
}

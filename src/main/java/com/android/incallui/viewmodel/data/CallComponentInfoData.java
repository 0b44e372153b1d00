/*
 * Pairs an optional icon bitmap with a label for display, with chained setters and value equality.
 */
package com.android.incallui.viewmodel.data;

import android.graphics.Bitmap;

import java.util.Objects;

/**
 * Both fields start null, so two fresh instances are equal.
 */
public class CallComponentInfoData {
    private Bitmap mIcon;
    private String mLabel;

    public CallComponentInfoData setIcon(Bitmap icon) {
        mIcon = icon;
        return this;
    }

    public Bitmap getIcon() {
        return mIcon;
    }

    public CallComponentInfoData setLabel(String label) {
        mLabel = label;
        return this;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "@" + Integer.toHexString(hashCode())
                + ", mLabel: " + mLabel
                + ", mIcon: " + mIcon;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof CallComponentInfoData) {
            return equals((CallComponentInfoData) object);
        }
        return super.equals(object);
    }

    private boolean equals(CallComponentInfoData callComponentInfoData) {
        // Matches when icon and label are each equal by Objects.equals, so two nulls count as
        // equal; the icon is compared with Bitmap's own equals.
        return Objects.equals(mIcon, callComponentInfoData.getIcon())
                && Objects.equals(mLabel, callComponentInfoData.getLabel());
    }

}

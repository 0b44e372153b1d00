package com.samsung.android.sdk.enhancedfeatures.internal.common.datainterface;

/**
 * Type of a core-apps user entry handed to the contact sync (CoreAppUserData.getType()).
 */
public enum ContactType {
    DELETE("D");

    private final String value;

    ContactType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

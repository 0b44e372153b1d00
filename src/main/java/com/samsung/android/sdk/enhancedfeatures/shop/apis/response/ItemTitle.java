/*
 * Mutable holder pairing a language with the title text in that language; both fields start null
 * and the setters overwrite them without checks.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.response;

/** A title in one language. */
public class ItemTitle {
    private String language;
    private String value;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

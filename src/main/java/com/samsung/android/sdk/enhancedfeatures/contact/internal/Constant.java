package com.samsung.android.sdk.enhancedfeatures.contact.internal;

/**
 * Values shared by the contact sync engine.
 */
public class Constant {

    /**
     * Type of a contact entry exchanged with the contact server ("ty"/"tp" field). The sync code
     * logs DELETE, WITHDRAW and UPDATE entries as "D", "W" and "U".
     */
    public enum SetContactType {
        SET("S"),
        DELETE("D"),
        WITHDRAW("W"),
        UPDATE("U");

        private final String value;

        SetContactType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

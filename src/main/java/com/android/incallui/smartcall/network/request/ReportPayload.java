/*
 * Holds one spam report: number, interaction type, category code, message and country code. Only
 * the nested Builder can create it. build copies the builder's current fields into a new payload
 * that has no setters. No code is checked against the constants, so any int is accepted.
 */
package com.android.incallui.smartcall.network.request;

public class ReportPayload {
    // interaction types
    public static final int INTERACTION_TYPE_UNKNOWN = 0;
    public static final int INTERACTION_TYPE_CALL = 1;
    public static final int INTERACTION_TYPE_TEXT = 2;

    // categories
    public static final int CATEGORY_NOT_SPAM = 0;
    public static final int CATEGORY_TELEMARKETER = 1;
    public static final int CATEGORY_EXTORTION = 2;
    public static final int CATEGORY_PHONE_SURVEY = 3;
    public static final int CATEGORY_DEBT_COLLECTOR = 4;
    public static final int CATEGORY_OTHER_SPAM = 5;
    public static final int CATEGORY_POLITICAL_CALL = 6;
    public static final int CATEGORY_CHARITY = 7;
    public static final int CATEGORY_SCAM = 8;

    private final String mPhoneNumber;
    private final int mInteractionType;
    private final int mCategoryCode;
    private final String mReportMessage;
    private final String mCountryCode;

    /**
     * Copies each builder field, so changes made to the builder after build leave this payload as
     * it was.
     */
    private ReportPayload(Builder builder) {
        mPhoneNumber = builder.mPhoneNumber;
        mReportMessage = builder.mReportMessage;
        mInteractionType = builder.mInteractionType;
        mCategoryCode = builder.mCategoryCode;
        mCountryCode = builder.mCountryCode;
    }

    public int getCategoryCode() {
        return mCategoryCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public int getInteractionType() {
        return mInteractionType;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getReportMessage() {
        return mReportMessage;
    }

    /**
     * Number, interaction type, category and country code are required by the constructor. The
     * message is optional and stays null if never set. interactionType overrides the value given
     * to the constructor, and no setter exists for the other three. Example: new Builder("n", 1,
     * 8, "c").interactionType(2).build() gives type 2, category 8 and a null message.
     */
    public static class Builder {
        private String mPhoneNumber;
        private int mInteractionType;
        private int mCategoryCode;
        private String mReportMessage;
        private String mCountryCode;

        public Builder(String phoneNumber,
                int interactionType,
                int categoryCode,
                String countryCode) {
            this.mPhoneNumber = phoneNumber;
            this.mInteractionType = interactionType;
            this.mCategoryCode = categoryCode;
            this.mCountryCode = countryCode;
        }

        /**
         * Each call returns a new, separate payload, so one builder can produce several.
         */
        public ReportPayload build() { return new ReportPayload(this); }

        public Builder reportMessage(String reportMessage) { this.mReportMessage = reportMessage; return this; }

        public Builder interactionType(int interactionType) { this.mInteractionType = interactionType; return this; }

    }
}

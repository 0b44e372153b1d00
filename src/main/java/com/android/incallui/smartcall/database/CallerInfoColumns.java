/*
 * Column names for caller-info rows, all requested in SmartCallManager's projection.
 */
package com.android.incallui.smartcall.database;

public class CallerInfoColumns {
    /**
     * Besides being projected, this is the column that queryCallerInfo's selection filters on.
     */
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String NAME = "name";
    public static final String IMAGE_URL = "imageUrl";
    public static final String REPUTATION_TYPE_CODE = "reputationTypeCode";
    public static final String REPUTATION_CATEGORY_CODE = "reputationCategoryCode";
    public static final String MANAGER_MESSAGE = "managerMessage";
    public static final String ADDRESS_CITY = "addressCity";
    public static final String ADDRESS_STATE = "addressState";
    public static final String ADDRESS_COUNTRY = "addressCountry";
    public static final String ADDRESS_DISPLAY_LOCATION = "addressDisplayLocation";
    public static final String REPUTATION_CATEGORY_NAME ="reputationCategoryName";
    public static final String ENTITY_TYPE = "entityType";
    public static final String BUSINESS_TEXT = "businessText";
    public static final String EXTRA_TEXT = "extraText";
    public static final String PROFILE_TAG = "profileTag";
}

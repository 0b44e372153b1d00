/*
 * Pattern letter constants for date formatting, for day and month.
 */
package com.android.incallui.wrapper;

public class DateFormatWrapper {

    public static final char DATE = 'd';

    @Deprecated
    public static final char MONTH = 'M';
}

package com.android.incallui.util;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

import java.util.Calendar;

/**
 * Converts a date of the lunar (Chinese) calendar to the solar (Gregorian) one. Years are the
 * Gregorian years the lunar years begin in; months count from 0, as java.util.Calendar's do.
 */
public class SolarLunarConverter {

    // A Chinese extended year is the Gregorian year plus this.
    private static final int CHINESE_EPOCH_OFFSET = 2637;

    private int mYear;
    private int mMonth;
    private int mDay;

    public void convertLunarToSolar(int year, int month, int day, boolean isLeapMonth) {
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.clear();
        lunar.set(ChineseCalendar.EXTENDED_YEAR, year + CHINESE_EPOCH_OFFSET);
        lunar.set(ChineseCalendar.MONTH, month);
        lunar.set(ChineseCalendar.IS_LEAP_MONTH, isLeapMonth ? 1 : 0);
        lunar.set(ChineseCalendar.DAY_OF_MONTH, day);

        GregorianCalendar solar = new GregorianCalendar();
        solar.setTimeInMillis(lunar.getTimeInMillis());
        mYear = solar.get(Calendar.YEAR);
        mMonth = solar.get(Calendar.MONTH);
        mDay = solar.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }
}

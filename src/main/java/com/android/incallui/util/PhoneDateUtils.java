/*
 * Converts date strings into display forms and turns call durations in seconds into clock-style
 * text such as m:ss or h:mm:ss. The date parsers are shared static SimpleDateFormat instances,
 * made lenient and set to UTC in the static block, and each parse here locks the instance it uses
 * because SimpleDateFormat keeps mutable state. Parsing tries patterns in a fixed order and
 * accepts the first one that consumes the whole input. The elapsed-time overloads split seconds
 * into hours, minutes and seconds, then pass them to two private builders.
 */
package com.android.incallui.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PhoneDateUtils {
    private static final String FAST_FORMAT_HHMMSS = "%1$02d:%2$02d:%3$02d";
    private static final String FAST_FORMAT_HMMSS = "%1$d:%2$02d:%3$02d";
    private static final String FAST_FORMAT_MMSS = "%1$02d:%2$02d";
    public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Parses month and day only, after a literal leading double dash; formatDate tries it before
     * any full date pattern.
     */
    public static final SimpleDateFormat NO_YEAR_DATE_FORMAT = new SimpleDateFormat("--MM-dd", Locale.US);
    public static final String mDay = "Day";
    /**
     * Parallel to mSytemDateFormat: getSettingDateFormat replaces a system pattern at index i with
     * the slash pattern at the same index.
     */
    private static String[] mDateFormat = {"MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd"};
    private static String[] mSytemDateFormat = {"MM-dd-yyyy", "dd-MM-yyyy", "yyyy-MM-dd"};
    private static final char TIME_PADDING = '0';
    private static final long TIME_PADDING_NUM = 0;
    private static final char TIME_SEPARATOR = ':';
    public static final SimpleDateFormat DATE_AND_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.US);
    /**
     * Order matters: formatDate and parseDate return on the first pattern that consumes the entire
     * string, so an earlier pattern wins when more than one would match.
     */
    private static final SimpleDateFormat[] DATE_FORMATS = new SimpleDateFormat[] {FULL_DATE_FORMAT,
            DATE_AND_TIME_FORMAT, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US),
            new SimpleDateFormat("yyyyMMdd", Locale.US), new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS'Z'", Locale.US),
            new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US),
            new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'", Locale.US)};
    private static final DateFormat FORMAT_WITHOUT_YEAR_DATE_FIRST = new SimpleDateFormat("dd/MM");
    private static final DateFormat FORMAT_WITHOUT_YEAR_MONTH_FIRST = new SimpleDateFormat("MM/dd");
    public static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

    static {
        // Lenient parsing lets out-of-range fields roll over instead of failing, and UTC stops
        // parsed values from shifting with the device time zone.
        for (SimpleDateFormat dateFormat : DATE_FORMATS) {
            dateFormat.setLenient(true);
            dateFormat.setTimeZone(UTC_TIMEZONE);
        }
        NO_YEAR_DATE_FORMAT.setTimeZone(UTC_TIMEZONE);
        FORMAT_WITHOUT_YEAR_MONTH_FIRST.setTimeZone(UTC_TIMEZONE);
        FORMAT_WITHOUT_YEAR_DATE_FIRST.setTimeZone(UTC_TIMEZONE);
    }

    public static String formatDate(Context context, String date) {
        if (date == null) {
            return null;
        }
        date = date.trim();
        if (date.length() == 0) {
            return date;
        }
        // One ParsePosition is reused, and the only success test is an index equal to the string
        // length. A failed parse leaves the index at 0.
        ParsePosition position = new ParsePosition(0);
        Date parsedDate = null;
        synchronized (NO_YEAR_DATE_FORMAT) {
            parsedDate = NO_YEAR_DATE_FORMAT.parse(date, position);
        }
        // Input the no-year pattern does not fully consume falls through to the full patterns. For
        // example, yyyy-MM-dd text fails on the leading dashes, then FULL_DATE_FORMAT matches it
        // and it is returned as dd/MM/yyyy.
        if (position.getIndex() != date.length()) {
            for (int index = 0; index < DATE_FORMATS.length; index++) {
                synchronized (DATE_FORMATS[index]) {
                    position.setIndex(0);
                    parsedDate = DATE_FORMATS[index].parse(date, position);
                    if (position.getIndex() == date.length()) {
                        DateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        outputFormat.setTimeZone(UTC_TIMEZONE);
                        return outputFormat.format(parsedDate);
                    }
                }
            }
            return date;
        }
        // Reached only when the no-year pattern consumed the whole input, so parsedDate is set;
        // --MM-dd input comes out as dd/MM.
        DateFormat outputFormat = new SimpleDateFormat("dd/MM", Locale.US);
        outputFormat.setTimeZone(UTC_TIMEZONE);
        synchronized (outputFormat) {
            return outputFormat.format(parsedDate);
        }
    }

    /**
     * Null stays null and blank input returns empty. Otherwise each hyphen becomes a dot and a
     * space and a final dot is added, so yyyy-MM-dd text reads yyyy. MM. dd. with no parsing or
     * validation.
     */
    public static String formatDateForLunar(Context context, String date) {
        if (date == null) {
            return null;
        }
        date = date.trim();
        if (date.length() == 0) {
            return date;
        }
        return date.replace("-", ". ") + ".";
    }

    public static String formatElapsedTime(long duration) {
        return formatElapsedTime(null, duration);
    }

    public static String formatElapsedTime(long duration, boolean alwaysShowHours) {
        return formatElapsedTime(null, duration, alwaysShowHours);
    }

    /**
     * Drops hours when they are zero. 3725 gives 1 hour, and the remaining 125 gives 2 minutes and
     * 5 seconds, printed 1:02:05; 125 alone prints 02:05. A negative duration skips both divisions
     * and is printed entirely in the seconds field.
     */
    public static String formatElapsedTime(StringBuilder recycle, long duration) {
        long minutes = 0;
        long hours = 0;
        if (duration >= 3600) {
            hours = duration / 3600;
            duration -= hours * 3600;
        }
        if (duration >= 60) {
            minutes = duration / 60;
            duration -= minutes * 60;
        }
        long seconds = duration;
        if (hours > 0) {
            return formatElapsedTime(recycle, FAST_FORMAT_HMMSS, hours, minutes, seconds);
        }
        return formatElapsedTime(recycle, FAST_FORMAT_MMSS, minutes, seconds);
    }

    /**
     * Same split as the two-argument form, but alwaysShowHours forces zero-padded hours even at
     * zero hours, so 125 prints 00:02:05.
     */
    public static String formatElapsedTime(StringBuilder recycle, long duration, boolean alwaysShowHours) {
        long minutes = 0;
        long hours = 0;
        if (duration >= 3600) {
            hours = duration / 3600;
            duration -= hours * 3600;
        }
        if (duration >= 60) {
            minutes = duration / 60;
            duration -= minutes * 60;
        }
        long seconds = duration;
        if (alwaysShowHours) {
            return formatElapsedTime(recycle, FAST_FORMAT_HHMMSS, hours, minutes, seconds);
        }
        if (hours > 0) {
            return formatElapsedTime(recycle, FAST_FORMAT_HMMSS, hours, minutes, seconds);
        }
        return formatElapsedTime(recycle, FAST_FORMAT_MMSS, minutes, seconds);
    }

    /**
     * Only the FAST_FORMAT strings are honoured. The minute-only layout is used only when hours
     * are zero. Any string other than the padded-hours one, including the minute-only layout with
     * 3725 seconds, yields h:mm:ss such as 1:02:05.
     */
    public static String formatElapsedTime(StringBuilder recycle, String formatString, long duration) {
        long minutes = 0;
        long hours = 0;
        if (duration >= 3600) {
            hours = duration / 3600;
            duration -= hours * 3600;
        }
        if (duration >= 60) {
            minutes = duration / 60;
            duration -= minutes * 60;
        }
        if (hours == 0 && FAST_FORMAT_MMSS.equals(formatString)) {
            return formatElapsedTime(recycle, FAST_FORMAT_MMSS, minutes, duration);
        }
        if (FAST_FORMAT_HHMMSS.equals(formatString)) {
            return formatElapsedTime(recycle, FAST_FORMAT_HHMMSS, hours, minutes, duration);
        }
        return formatElapsedTime(recycle, FAST_FORMAT_HMMSS, hours, minutes, duration);
    }

    /**
     * When recycle is given it is cleared and refilled, so whatever the caller held in it is lost.
     */
    private static String formatElapsedTime(StringBuilder recycle, String format, long minutes, long seconds) {
        if (FAST_FORMAT_MMSS.equals(format)) {
            StringBuilder stb = recycle == null ? new StringBuilder(8) : recycle;
            stb.setLength(0);
            stb.append(toTwoDigitChar(minutes)).append(':').append(toTwoDigitChar(seconds));
            return stb.toString();
        }
        return String.format(format, new Object[] {Long.valueOf(minutes), Long.valueOf(seconds)});
    }

    private static String formatElapsedTime(StringBuilder recycle, String format, long hours, long minutes,
            long seconds) {
        if (FAST_FORMAT_HMMSS.equals(format)) {
            StringBuilder stb = recycle == null ? new StringBuilder(8) : recycle;
            stb.setLength(0);
            stb.append(hours).append(':').append(toTwoDigitChar(minutes)).append(':').append(toTwoDigitChar(seconds));
            return stb.toString();
        } else if (FAST_FORMAT_HHMMSS.equals(format)) {
            StringBuilder stb2 = recycle == null ? new StringBuilder(8) : recycle;
            stb2.setLength(0);
            stb2.append(toTwoDigitChar(hours)).append(':').append(toTwoDigitChar(minutes)).append(':').append(
                    toTwoDigitChar(seconds));
            return stb2.toString();
        } else {
            return String.format(format, new Object[] {Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)});
        }
    }

    public static final String getCurrentLocale() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * Maps a dash-separated system pattern to the slash pattern with the same field order; null or
     * unrecognised input gives day-first. An is24Format of exactly 12 appends a 12-hour clock with
     * AM/PM, and any other non-null value appends a 24-hour clock. So yyyy-MM-dd with 24 yields
     * yyyy/MM/dd HH:mm.
     */
    public static SimpleDateFormat getSettingDateFormat(String sysFormat, String is24Format) {
        String dateForm = null;
        if (sysFormat == null) {
            dateForm = mDateFormat[1];
        } else if (sysFormat.compareTo(mSytemDateFormat[0]) == 0) {
            dateForm = mDateFormat[0];
        } else if (sysFormat.compareTo(mSytemDateFormat[1]) == 0) {
            dateForm = mDateFormat[1];
        } else if (sysFormat.compareTo(mSytemDateFormat[2]) == 0) {
            dateForm = mDateFormat[2];
        } else {
            dateForm = mDateFormat[1];
        }
        if (is24Format != null) {
            if (is24Format.compareTo("12") == 0) {
                dateForm = dateForm + " h:mm a";
            } else {
                dateForm = dateForm + " HH:mm";
            }
        }
        return new SimpleDateFormat(dateForm);
    }

    /**
     * Returns the first Date whose pattern consumes the whole string, or null when none does; an
     * empty string also ends with null.
     */
    public static Date parseDate(String date) {
        Date sent = null;
        ParsePosition position = new ParsePosition(0);
        for (int index = 0; index < DATE_FORMATS.length; index++) {
            synchronized (DATE_FORMATS[index]) {
                position.setIndex(0);
                sent = DATE_FORMATS[index].parse(date, position);
                if (position.getIndex() == date.length()) {
                    return sent;
                }
            }
        }
        return null;
    }

    private static String toDigitChar(long n) {
        return String.format("%d", new Object[] {Long.valueOf(n)});
    }

    private static String toTwoDigitChar(long n) {
        return String.format("%02d", new Object[] {Long.valueOf(n)});
    }
}

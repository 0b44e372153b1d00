/*
 * Parses date strings, full dates, compact or dashed timestamps and year-less "--MM-dd" values,
 * into UTC Calendars and formats them for display by device locale and date order. The formatDate
 * overloads funnel into the six-argument version, which calls parseDate, asks isYearSet whether a
 * year was parsed, then picks a system format, a custom pattern built from the date order, or a
 * localized format with the year stripped. The parsing formats are static shared SimpleDateFormat
 * instances set to UTC, and each parse locks the instance it uses. Parsed dates sit at UTC
 * midnight, and the system and year-less formatters are set to UTC so the day shown does not shift
 * with the device zone.
 */
package com.android.incallui.callerinfocard;

import android.content.Context;

import com.android.incallui.R;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CallerInfoCardDateUtils {

    /**
     * With lunar set, parseDate matches this and the "-02-30" form anywhere in the string.
     */
    public static final String LUNAR_DATE_FEB29TH = "-02-29";
    public static final String LUNAR_DATE_FEB30TH = "-02-30";
    /**
     * Handled before the year-less formatter, which would fill in 1970, not a leap year, and roll
     * the date to 1 March.
     */
    public static final String NO_YEAR_DATE_FEB29TH = "--02-29";
    private static final SimpleDateFormat DATE_AND_TIME_FORMAT;
    private static final SimpleDateFormat DATE_FORMATS[];
    private static final SimpleDateFormat FULL_DATE_FORMAT;
    private static final SimpleDateFormat NO_YEAR_DATE_FORMAT;
    public static final TimeZone UTC_TIMEZONE;

    static {

        UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
        NO_YEAR_DATE_FORMAT = new SimpleDateFormat("--MM-dd", Locale.US);
        FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        DATE_AND_TIME_FORMAT = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Order matters: parseDate returns the first format that consumes the whole string, so the
        // dashed date comes before the timestamps and the compact forms.
        SimpleDateFormat formats[] = {
                FULL_DATE_FORMAT,
                DATE_AND_TIME_FORMAT, new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm'Z'", Locale.US),
                new SimpleDateFormat("yyyyMMdd", Locale.US),
                new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS'Z'", Locale.US),
                new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US),
                new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'", Locale.US)
        };
        DATE_FORMATS = formats;
        SimpleDateFormat[] dateFormats = DATE_FORMATS;
        int i = dateFormats.length;
        int j = 0;
        while (j < i) {
            SimpleDateFormat format = dateFormats[j];
            // Lenient parsing rolls out-of-range fields over instead of failing, so "2001-02-30"
            // parses as 2 March 2001.
            format.setLenient(true);
            format.setTimeZone(UTC_TIMEZONE);
            j++;
        }
        // Not part of the array, so it needs its own UTC setting and keeps the default leniency.
        NO_YEAR_DATE_FORMAT.setTimeZone(UTC_TIMEZONE);
    }

    /**
     * Defaults to the long system format with the year shown and no lunar handling.
     */
    public static String formatDate(Context context, String s) {
        return formatDate(context, s, true, true);
    }

    public static String formatDate(Context context, String s, boolean longFormat,
            boolean systemFormat) {
        return formatDate(context, s, longFormat, systemFormat, false);
    }

    public static String formatDate(Context context, String s, boolean longFormat,
            boolean systemFormat, boolean hideYear) {
        return formatDate(context, s, longFormat, systemFormat, hideYear, false);
    }

    /**
     * Null gives null, blank text gives an empty string and unparseable text comes back trimmed
     * but otherwise unchanged.
     */
    public static String formatDate(Context context, String s, boolean longFormat,
            boolean systemFormat, boolean hideYear, boolean lunar) {
        String result = null;
        if (s != null) {
            String trimmed = s.trim();
            if (trimmed.length() == 0)
                result = trimmed;
            else {
                // requireYear is false so year-less values are accepted.
                Calendar calendar = parseDate(trimmed, false, lunar);
                if (calendar == null)
                    result = trimmed;
                else {
                    boolean yearSet = isYearSet(calendar);
                    if (systemFormat) {
                        DateFormat dateformat;
                        // The year is shown only when one was parsed and hideYear is off;
                        // otherwise the full-month year-less format is used, since systemFormat is
                        // true on this path.
                        if (yearSet && !hideYear)
                            if (longFormat)
                                dateformat = android.text.format.DateFormat
                                        .getLongDateFormat(context);
                            else
                                dateformat = android.text.format.DateFormat
                                        .getDateFormat(context);
                        else
                            dateformat = getLocalizedDateFormatWithoutYear(
                                    context, systemFormat);
                        synchronized (dateformat) {
                            // Without this, "1990-05-17", parsed as UTC midnight, would print as
                            // 16 May in a zone behind UTC.
                            dateformat.setTimeZone(UTC_TIMEZONE);
                            String temp = dateformat.format(calendar.getTime());
                            // A lunar 30 February was parsed as the 29th, so "29" in the output is
                            // turned back into "30".
                            if (lunar && trimmed.contains("-02-30"))
                                temp = temp.replace("29", "30");
                            result = temp;
                        }
                    } else if (yearSet && !hideYear) {
                        // Uses the pattern built from the device date order and resource
                        // postfixes.
                        String dateString = getFormatedDate(context,
                                calendar.getTimeInMillis());
                        result = dateString;
                    } else {
                        // systemFormat is false here, so this is the abbreviated-month format
                        // unless the locale's long pattern contains "de".
                        DateFormat dateformatWithoutYear = getLocalizedDateFormatWithoutYear(
                                context, systemFormat);
                        dateformatWithoutYear.setTimeZone(UTC_TIMEZONE);
                        String dateString = dateformatWithoutYear
                                .format(calendar.getTime());
                        if (lunar && trimmed.contains("-02-30"))
                            dateString = dateString.replace("29", "30");
                        result = dateString;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds a pattern in the device's field order with resource postfixes after year and day.
     * Outside Chinese and Japanese, order "dMy" gives "d" + dayPostfix + " MMMM yyyy" +
     * yearPostfix; any order but YMD or DMY, MDY included, puts the month first. The comparison
     * ignores case because the order letters are mixed, as in "dMy".
     */
    private static String getDateFormatterString(Context context) {
        String order = new String(android.text.format.DateFormat.getDateFormatOrder(context));
        String yearPostfix = context.getString(R.string.year_postfix);
        String dayPostfix = context.getString(R.string.day_postfix);
        String pattern;
        if (Locale.getDefault().getLanguage()
                .equals(Locale.CHINESE.getLanguage())) {
            pattern = " " + dayPostfix;
            // For Chinese the whole pattern comes from a string resource chosen by the same order
            // test.
            pattern = order.equalsIgnoreCase("YMD") ? context
                    .getString(R.string.yymmdd) : order.equalsIgnoreCase("DMY") ? context
                    .getString(R.string.ddmmyy) : context
                    .getString(R.string.mmddyy);
        } else if (Locale.getDefault().getLanguage()
                .equals(Locale.JAPAN.getLanguage())) {
            // Same three orders as the default branch, without spaces between fields.
            pattern = order.equalsIgnoreCase("YMD") ? ("yyyy" + yearPostfix
                    + "MMMM" + "d" + dayPostfix) : order
                    .equalsIgnoreCase("DMY") ? ("d" + dayPostfix + "MMMM"
                    + "yyyy" + yearPostfix) : ("MMMM" + "d" + dayPostfix
                    + "yyyy" + yearPostfix);
        } else {
            pattern = order.equalsIgnoreCase("YMD") ? ("yyyy" + yearPostfix
                    + " MMMM " + "d" + dayPostfix) : order
                    .equalsIgnoreCase("DMY") ? ("d" + dayPostfix + " MMMM"
                    + " " + "yyyy" + yearPostfix) : ("MMMM " + "d" + dayPostfix
                    + " " + "yyyy" + yearPostfix);
        }
        return pattern;
    }

    private static String getFormatedDate(Context context, long millis) {
        String dateString = getDateFormatterString(context);
        CharSequence date = android.text.format.DateFormat.format(dateString, millis);
        return date.toString();
    }

    /**
     * For the jp, cn, hk and tw country codes month and day are joined without a space and
     * date_day follows the day; kr keeps a space; others get plain "MMM d" or "d MMM". A new
     * instance is built on each call.
     */
    public static SimpleDateFormat getLocalizedDateFormat(Context context) {
        SimpleDateFormat localeDateFormat = null;
        String country = Locale.getDefault().getCountry().toLowerCase();
        if ("jp".equals(country) || "cn".equals(country) || "hk".equals(country)
                || "tw".equals(country)) {
            localeDateFormat = new SimpleDateFormat(
                    isMonthBeforeDay(context) ? "MMMd"
                            .concat(context.getString(R.string.date_day))
                            : "d".concat(context.getString(R.string.date_day))
                                    .concat(" MMM"), Locale.getDefault());
        } else if ("kr".equals(country)) {
            localeDateFormat = new SimpleDateFormat(
                    isMonthBeforeDay(context) ? "MMM d"
                            .concat(context.getString(R.string.date_day)) : "d"
                            .concat(context.getString(R.string.date_day))
                            .concat(" MMM"), Locale.getDefault());
        } else {
            localeDateFormat = new SimpleDateFormat(
                    isMonthBeforeDay(context) ? "MMM d" : "d MMM", Locale.getDefault());
        }
        return localeDateFormat;
    }

    /**
     * With fullMonth the year is cut from the locale's long date pattern, since getDateInstance(1)
     * asks for DateFormat.LONG. The default regex turns "MMMM d, y" into "MMMM d" by removing ",
     * y". When the pattern contains "de" the removed run may also hold d, so "d 'de' MMMM 'de' y"
     * loses " 'de' y" and becomes "d 'de' MMMM".
     */
    private static DateFormat getLocalizedDateFormatWithoutYear(
            Context context, boolean fullMonth) {
        DateFormat dateformat = null;
        if (fullMonth) {
            SimpleDateFormat simpledateformat = (SimpleDateFormat) SimpleDateFormat
                    .getDateInstance(1);
            String pattern = simpledateformat.toPattern();
            String yearRegex;
            if (pattern.contains("de"))
                yearRegex = "[^Mm]*[Yy]+[^Mm]*";
            else
                yearRegex = "[^DdMm]*[Yy]+[^DdMm]*";
            try {
                pattern = pattern.replaceAll(yearRegex, "");
                dateformat = new SimpleDateFormat(pattern);
            } catch (IllegalArgumentException illegalargumentexception) {
                dateformat = new SimpleDateFormat(
                        isMonthBeforeDay(context) ? "MMMM dd" : "dd MMMM");
            }
        } else {
            SimpleDateFormat simpledateformat1 = (SimpleDateFormat) SimpleDateFormat
                    .getDateInstance(1);
            String pattern = simpledateformat1.toPattern();
            // Only patterns containing "de" are stripped on this path; all others use the
            // abbreviated getLocalizedDateFormat.
            if (pattern.contains("de")) {
                String yearRegex = "[^Mm]*[Yy]+[^Mm]*";
                try {
                    pattern = pattern.replaceAll(yearRegex, "");
                    dateformat = new SimpleDateFormat(pattern);
                } catch (IllegalArgumentException illegalargumentexception1) {
                    dateformat = getLocalizedDateFormat(context);
                }
            } else {
                dateformat = getLocalizedDateFormat(context);

            }
        }
        return dateformat;
    }

    /**
     * MONTH is zero-based. So (0, 1, 29)
     * is 29 February of year 0, with the time cleared to midnight UTC.
     */
    private static final Calendar getUtcDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(UTC_TIMEZONE, Locale.US);
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    /**
     * clearYear sets YEAR to 0 so isYearSet treats the date as having no year.
     */
    private static final Calendar getUtcDate(Date date, boolean clearYear) {
        Calendar calendar = Calendar.getInstance(UTC_TIMEZONE, Locale.US);
        calendar.setTime(date);
        if (clearYear)
            calendar.set(Calendar.YEAR, 0);
        return calendar;
    }

    private static boolean isMonthBeforeDay(Context context) {
        // For order "Mdy" or "yMd" the month is found first and the result is true; for "dMy" the
        // scan stops at index 0 and returns false.
        char order[] = android.text.format.DateFormat.getDateFormatOrder(context);
        boolean monthFirst = false;
        // Scan the order until the day field; a month seen before it wins
        for (int i = 0; i < order.length && order[i] != 'd'; i++) {
            if (order[i] == 'M') {
                monthFirst = true;
                break;
            }
        }
        return monthFirst;
    }

    /**
     * Year-less parses put YEAR at 0, which reads back as 1 or less, so only a year above 1 counts
     * as set.
     */
    private static boolean isYearSet(Calendar calendar) {
        boolean yearSet;
        if (calendar.get(Calendar.YEAR) > 1)
            yearSet = true;
        else
            yearSet = false;
        return yearSet;
    }

    public static Calendar parseDate(String s, boolean requireYear, boolean lunar) {
        ParsePosition parseposition = new ParsePosition(0);
        if (!requireYear) {
            // These forms return 29 February of year 0; with lunar set even "1990-02-30" does,
            // dropping its year.
            if ("--02-29".equals(s)
                    || lunar
                    && (s.contains("-02-29") || s.contains("-02-30")))
                return getUtcDate(0, 1, 29);
            Date date;
            synchronized (NO_YEAR_DATE_FORMAT) {
                date = NO_YEAR_DATE_FORMAT.parse(s, parseposition);
            }
            // Accepted only when the whole string is consumed: "--05-17" passes, while
            // "1990-05-17" stops at index 0 and falls through.
            if (parseposition.getIndex() == s.length())
                return getUtcDate(date, true);
        }
        for (int k = 0; k < DATE_FORMATS.length; k++) {
            SimpleDateFormat simpledateformat = DATE_FORMATS[k];
            synchronized (simpledateformat) {
                // The position is shared between attempts: FULL_DATE_FORMAT reads
                // "1990-05-17T08:30Z" up to index 10 and leaves the index there, so it must be
                // reset before the next format.
                parseposition.setIndex(0);
                Date date1 = simpledateformat.parse(s, parseposition);
                // For that string the dashed date and the seconds timestamp stop short, and the
                // "yyyy-MM-dd'T'HH:mm'Z'" entry is the first to consume all 17 characters.
                if (parseposition.getIndex() == s.length())
                    return getUtcDate(date1, false);
            }
        }
        // No format matched; formatDate then shows the trimmed input as it is.
        return null;
    }

}

/*
 * Turns a contact event row into a caller card item that shows how many days remain until the
 * event or have passed since it, but only when the event falls within a week of today. The row
 * gives a date string in data1 and, when lunar support is on, a lunar flag in data15. setItem
 * reads both values and closes the cursor, then parses the date from dash, slash or other formats.
 * It can convert a lunar date to a solar one, then moves the year so the event lands near today.
 * Any rejected or unparsable event sets mDeleted, and subclasses supply the display strings
 * through the four abstract methods.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.callerinfocard.CallerInfoCardDateUtils;
import com.android.incallui.util.SolarLunarConverter;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class PersonalItem extends CallerInfoCardItem {
    private static final String TAG = "PersonalItem";

    public PersonalItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    /**
     * Label "1" means a normal lunar month and "2" a leap month; any other label returns null so
     * the caller keeps its date unchanged. Otherwise returns the solar {year, month, day} produced
     * by SolarLunarConverter.
     */
    private int[] convertLunarToSolar(int year, int month, int day, String displayLabel) {
        boolean isLeapMonth = true;
        if ("1".equals(displayLabel)) {
            isLeapMonth = false;
        } else if (!"2".equals(displayLabel)) {
            return null;
        }
        SolarLunarConverter slc = new SolarLunarConverter();
        slc.convertLunarToSolar(year, month, day, isLeapMonth);
        return new int[]{slc.getYear(), slc.getMonth(), slc.getDay()};
    }

    /**
     * Same mapping as the overload above, but takes year, Calendar's zero-based month and day of
     * month from the given Calendar.
     */
    private int[] convertLunarToSolar(Calendar calendar, String displayLabel) {
        boolean isLeapMonth = true;
        if ("1".equals(displayLabel)) {
            isLeapMonth = false;
        } else if (!"2".equals(displayLabel)) {
            return null;
        }
        SolarLunarConverter slc = new SolarLunarConverter();
        slc.convertLunarToSolar(Integer.valueOf(calendar.get(Calendar.YEAR)), Integer.valueOf(calendar.get(Calendar.MONTH)),
                Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), isLeapMonth);
        return new int[]{slc.getYear(), slc.getMonth(), slc.getDay()};
    }

    /**
     * Text for an event that lies the given positive number of days in the past; isLunar is true
     * when the date went through lunar conversion.
     */
    public abstract String getPassedDays(Context context, int days, boolean isLunar);

    /**
     * Text for an event that lies the given number of days ahead, where 0 means the event is
     * today.
     */
    public abstract String getRemainedDays(Context context, int days, boolean isLunar);

    public abstract String getUpdateTimeString(Context context, String updateTime);

    public abstract String getUpdateTimeString(Context context, String updateTime, boolean isLunar);

    @Override
    protected void setItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        // Both values stay null when the cursor is null, a column is missing or reading throws; a
        // null event day leaves every item field untouched.
        String personalEventDay = null;
        String displayLabel = null;
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex("data1");
                if (columnIndex != -1) {
                    personalEventDay = cursor.getString(columnIndex);
                    Log.d(TAG, "event day: " + personalEventDay);
                }
                // data15 is read only with lunar support on, so displayLabel stays null otherwise
                // and the lunar branch below is skipped.
                if (InCallUIFeature.hasFeature("support_lunar_birthday")) {
                    columnIndex = cursor.getColumnIndex("data15");
                    if (columnIndex != -1) {
                        displayLabel = cursor.getString(columnIndex);
                        Log.d(TAG, "event day (lunar): " + displayLabel);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "PersonalItem setItem : exception = " + e, true);
            } finally {
                // The cursor is closed here on every path, so nothing after this block may read
                // from it.
                cursor.close();
            }
        }
        if (personalEventDay != null) {
            // Both calendars start at the same current instant, so after only date fields change,
            // the difference in milliseconds divided by 86400000 (one day) counts the days between
            // the two dates.
            Calendar today = Calendar.getInstance();
            Calendar eventDay = Calendar.getInstance();
            try {
                // year stays -1 when the string carries no year, which later selects the
                // current-year leap-day check.
                int year = -1;
                int eventYear;
                int month;
                int day;
                boolean isLunar;
                // Tries "-" first and then "/". For example "1990-05-17" gives three parts,
                // "--05-17" gives ["", "", "05", "17"] with an empty year, and "05/17" gives two
                // parts.
                String[] spit_value_horizontal = personalEventDay.split("-");
                if (spit_value_horizontal.length <= 1) {
                    spit_value_horizontal = personalEventDay.split("/");
                }
                int length = spit_value_horizontal.length;
                // With no separator, CallerInfoCardDateUtils.parseDate must handle the whole
                // string, and a null result deletes the item. Field 1 is Calendar.YEAR, 2 is MONTH
                // and 5 is DAY_OF_MONTH; the year is forced to the current one and month and day
                // are -1 until the lunar branch reads them.
                if (spit_value_horizontal.length <= 1) {
                    eventDay = CallerInfoCardDateUtils.parseDate(personalEventDay, true, displayLabel != null);
                    if (eventDay == null) {
                        Log.e(TAG, "PersonalItem : personalEventDay data can not split", true);
                        this.mDeleted = true;
                        return;
                    }
                    eventDay.set(1, Integer.valueOf(today.get(1)).intValue());
                    eventYear = -1;
                    day = -1;
                    month = -1;
                } else {
                    eventDay.set(1, Integer.valueOf(today.get(1)).intValue());
                    // Only 2 to 4 parts are accepted. The last two are month and day, and the
                    // third from the end is the year when it exists and is non-empty.
                    if (length < 2 || length > 4) {
                        Log.e(TAG, "PersonalItem : personalEventDay format = " + personalEventDay, true);
                        this.mDeleted = true;
                        return;
                    }
                    if (length - 3 >= 0) {
                        String value = spit_value_horizontal[length - 3];
                        if (!"".equals(value)) {
                            year = Integer.valueOf(value);
                        }
                    }
                    // The month is stored zero-based like Calendar, so "05" becomes 4. A
                    // non-numeric part throws and is caught below, which deletes the item.
                    month = Integer.valueOf(spit_value_horizontal[length - 2]).intValue() - 1;
                    day = Integer.valueOf(spit_value_horizontal[length - 1]);
                    if (month != -1 && day != -1) {
                        eventDay.set(2, month);
                        eventDay.set(5, day);
                    }
                    eventYear = year;
                }
                isLunar = false;
                if (InCallUIFeature.hasFeature("support_lunar_birthday") && displayLabel != null) {
                    if (displayLabel.equals("1") || displayLabel.equals("2")) {
                        // On the parseDate path month and day are still -1, so they are taken from
                        // the parsed calendar before conversion.
                        if (length <= 1) {
                            month = eventDay.get(2);
                            day = eventDay.get(5);
                        }
                        // Converts the lunar date in the current year to its solar date.
                        int[] values = convertLunarToSolar(Integer.valueOf(eventDay.get(1)).intValue(), month, day, displayLabel);
                        if (values != null) {
                            eventDay.set(values[0], values[1], values[2]);
                        }
                        // Lunar date fell too far ahead: use the one converted from last lunar year
                        if (((eventDay.getTimeInMillis() - today.getTimeInMillis()) / 86400000L > 7L) && (Integer.valueOf(eventDay.get(1)).intValue() >= Integer.valueOf(today.get(1)).intValue())) {
                            eventDay.set(1, Integer.valueOf(today.get(1)).intValue() - 1);
                            eventDay.set(2, month);
                            eventDay.set(5, day);
                            values = convertLunarToSolar(eventDay, displayLabel);
                            if (values != null) {
                                eventDay.set(values[0], values[1], values[2]);
                            }
                        }
                        // From here year, month and day hold the converted solar date, so year is
                        // no longer -1 and the leap-day check below does not run.
                        year = Integer.valueOf(eventDay.get(1));
                        month = Integer.valueOf(eventDay.get(2));
                        day = Integer.valueOf(eventDay.get(5));
                        isLunar = true;
                    }
                }
                // If the event is more than a week behind, it is retried next year; if more than a
                // week ahead, last year. For example, an event 362 days behind becomes 3 days
                // ahead once moved into next year.
                long inDays = (eventDay.getTimeInMillis() - today.getTimeInMillis()) / 86400000L;
                Log.e(TAG, "inDays : " + inDays, true);
                if (inDays < -7L) {
                    eventDay.set(1, today.get(1) + 1);
                    inDays = (eventDay.getTimeInMillis() - today.getTimeInMillis()) / 86400000L;
                    Log.e(TAG, "re-calculate inDays : " + inDays, true);
                } else if (inDays > 7L) {
                    eventDay.set(1, today.get(1) - 1);
                    inDays = (eventDay.getTimeInMillis() - today.getTimeInMillis()) / 86400000L;
                    Log.e(TAG, "event day : " + eventDay.get(5), true);
                    Log.e(TAG, "today day : " + today.get(5), true);
                    Log.e(TAG, "re-calculate inDays : " + inDays, true);
                }
                // Only events within a week before or after today are shown
                if (inDays < -7L || inDays > 7L) {
                    this.mDeleted = true;
                    return;
                }
                // An event without a year on 29 February (month 1) is dropped in a non-leap year,
                // because a lenient Calendar would roll that date into March.
                if (year == -1) {
                    year = today.get(1);
                    if (!new GregorianCalendar().isLeapYear(year) && month == 1 && day == 29) {
                        this.mDeleted = true;
                        return;
                    }
                } else if (eventYear > today.get(1)) {
                    if (eventYear - today.get(1) != 1) {
                        this.mDeleted = true;
                        return;
                    } else if (month != 0 || today.get(2) != 11) {
                        this.mDeleted = true;
                        return;
                    }
                }
                this.mIconRes = R.drawable.voicecall_info_ic_planner;
                // inDays of 0 or more gives the "remaining" text (0 is today). Negative values
                // give the "passed" text with a positive count, for example -3 becomes 3.
                if (inDays < -7L || inDays >= 0L) {
                    this.mContent = getRemainedDays(context, (int) inDays, isLunar);
                } else {
                    this.mContent = getPassedDays(context, (int) (inDays * -1L), isLunar);
                }
                // mUpdateTime holds the absolute day distance.
                this.mUpdateTime = Math.abs(inDays);
                // Slashes are turned into dashes so getUpdateTimeString always receives a
                // dash-separated date.
                if (personalEventDay.contains("/")) {
                    personalEventDay = personalEventDay.replace("/", "-");
                }
                this.mDate = getUpdateTimeString(context, personalEventDay, isLunar);
            } catch (Exception e) {
                this.mDeleted = true;
                Log.d(TAG, "PersonalItem : exception = " + e, true);
            }
        }
    }
}

/*
 * Birthday entry on the caller info card: it turns a day count into a localized phrase taken from
 * the birthday string arrays, solar or lunar, and formats update times through
 * CallerInfoCardDateUtils.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.R;
import com.android.incallui.callerinfocard.CallerInfoCardDateUtils;

public class BirthdayItem extends PersonalItem {

    public BirthdayItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    /**
     * Element days-1 is picked, so one day ago maps to the first phrase and zero would throw; the
     * pattern is then filled in with days.
     */
    @Override
    public String getPassedDays(Context context, int days, boolean isLunar) {
        return isLunar ? String.format(context.getResources().getStringArray(R.array.passedDays_ago_lunar_birthday)[(days-1)], days)
                : String.format(context.getResources().getStringArray(R.array.passedDays_ago_birthday)[(days-1)], days);
    }

    /**
     * Indexed by days directly, so zero remaining days selects the first phrase, offset by one
     * from getPassedDays.
     */
    @Override
    public String getRemainedDays(Context context, int days, boolean isLunar) {
        return isLunar ? String.format(context.getResources().getStringArray(R.array.remainedDays_until_lunar_birthday)[days], days)
                : String.format(context.getResources().getStringArray(R.array.remainedDays_until_birthday)[days], days);
    }

    @Override
    public String getUpdateTimeString(Context context, String updateTime) {
        return CallerInfoCardDateUtils.formatDate(context, updateTime, false, false, true);
    }
    /**
     * Passes isLunar through with the same fixed flags as the two-argument form.
     */
    @Override
    public String getUpdateTimeString(Context context, String updateTime, boolean isLunar) {
        return CallerInfoCardDateUtils.formatDate(context, updateTime, false, false, true, isLunar);
    }
}

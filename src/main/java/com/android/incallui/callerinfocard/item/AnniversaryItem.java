/*
 * Anniversary entry on the caller info card: it turns a day count into a localized phrase taken
 * from the anniversary string arrays, solar or lunar, and formats update times through
 * CallerInfoCardDateUtils.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.R;
import com.android.incallui.callerinfocard.CallerInfoCardDateUtils;

public class AnniversaryItem extends PersonalItem {

    public AnniversaryItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    /**
     * Element days-1 is picked, so one day ago uses the first phrase; days must lie between 1 and
     * the array length or the lookup throws. The chosen pattern is then filled in with days.
     */
    @Override
    public String getPassedDays(Context context, int days, boolean isLunar) {
        return isLunar ? String.format(context.getResources().getStringArray(R.array.passedDays_ago_lunar_anniversary)[(days-1)], days)
                       : String.format(context.getResources().getStringArray(R.array.passedDays_ago_anniversary)[(days-1)], days);
    }

    /**
     * Unlike getPassedDays, the array is indexed by days itself, so zero days left picks the first
     * phrase; days must stay below the array length.
     */
    @Override
    public String getRemainedDays(Context context, int days, boolean isLunar) {
        return isLunar ? String.format(context.getResources().getStringArray(R.array.remainedDays_until_lunar_anniversary)[days], days)
                       : String.format(context.getResources().getStringArray(R.array.remainedDays_until_anniversary)[days], days);
    }

    @Override
    public String getUpdateTimeString(Context context, String updateTime) {
        return CallerInfoCardDateUtils.formatDate(context, updateTime, false, false, true);
    }

    @Override
    public String getUpdateTimeString(Context context, String updateTime,
            boolean isLunar) {
        return CallerInfoCardDateUtils.formatDate(context, updateTime, false, false, true,
                isLunar);
    }
}

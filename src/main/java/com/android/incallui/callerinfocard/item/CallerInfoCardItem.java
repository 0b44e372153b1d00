/*
 * Base for one caller info card entry. The constructor reads the app type from the cookie, and
 * when the cursor has a first row it lets the subclass fill content, icon, date and update time
 * through setItem; an empty cursor marks the entry deleted instead. Items sort newest first by
 * update time and compare equal by app type alone, so a collection can hold one entry per type.
 * getUpdateTimeString(long) gives subclasses a shared relative date label.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.android.incallui.Log;
import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;
import com.android.incallui.callerinfocard.CallerInfoCardDateUtils;
import com.google.common.base.MoreObjects;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class CallerInfoCardItem implements Comparable<CallerInfoCardItem> {
    private static final String TAG = "CallerInfoCardItem";

    /**
     * 1000*60*60*24 = 86,400,000, which fits in an int; it is used to step whole days when testing
     * which day a timestamp falls on.
     */
    protected final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    protected Context mContext;
    protected boolean mDeleted;

    protected int mAppType;
    protected int mIconRes;
    protected String mContent;
    protected String mDate;
    protected String mOptionalDate;
    /**
     * Stays Long.MAX_VALUE when a subclass finds no time column, so such items sort ahead of every
     * dated item in compareTo.
     */
    protected long mUpdateTime = Long.MAX_VALUE;
    protected CallerInfoCardAsyncQuery.CookieWrapper mCookieWrapper;

    protected Drawable mActionMemoThumbnail; // for MemoItem

    public CallerInfoCardItem() {}

    public CallerInfoCardItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        build(context, uri, cursor, cookie);
    }

    /**
     * Runs from the constructor, so the subclass setItem executes before any subclass constructor
     * body or instance field initializer. A null cookie returns with app type 0, and a null cursor
     * returns with the cookie's type; neither case marks the item deleted. Only the path that
     * reaches moveToFirst closes the cursor.
     */
    private void build(Context context, Uri uri, Cursor cursor, Object cookie) {
        mContext = context;

        mCookieWrapper = (CallerInfoCardAsyncQuery.CookieWrapper) cookie;
        if (mCookieWrapper == null) {
            Log.d(TAG, "mCookieWrapper is null");
            return;
        }
        mAppType = mCookieWrapper.appType;

        if (cursor == null) {
            Log.d(TAG, "cursor is null");
            return;
        }

        if (cursor.moveToFirst()) {
            setItem(context, uri, cursor, cookie);
        } else {
            deleteItem();
        }

        cursor.close();
    }

    @Override
    public int compareTo(CallerInfoCardItem o) {
        int result;

        // The arguments are reversed so that larger update times come first: with this at 100 and
        // o at 200 the result is 1, which places this after o.
        result = Long.valueOf(o.getUpdateTime()).compareTo(Long.valueOf(mUpdateTime));
        return result;
    }

    protected abstract void setItem(Context context, Uri uri, Cursor cursor, Object cookie);

    protected void setUpdateTime(Cursor cursor, String dateColumn) {

    }
    protected final void deleteItem() {
        mDeleted = true;
    }

    /**
     * Equality, like hashCode, depends only on the app type, so two items of the same type are
     * equal whatever their content or time.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof CallerInfoCardItem) {
            CallerInfoCardItem item = (CallerInfoCardItem) o;
            if (mAppType == item.getAppType()) {
                result = true;
            }
        }

        return result;
    }

    public final Drawable getActionMemoThumbnail() {
        return mActionMemoThumbnail;
    }

    public final int getAppType() {
        return mAppType;
    }

    public final String getContent() {
        return mContent;
    }
    public final String getDate() {
        return mDate;
    }

    public final boolean getDeleted() {
        return mDeleted;
    }

    public final int getIconRes() {
        return mIconRes;
    }

    public final String getOptionalDate() {
        return mOptionalDate;
    }

    public final long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Chooses a label by age. Today shows a time, one day back shows a relative span at day
     * resolution, two to seven days back shows the weekday name, and anything else, including
     * future times, shows a localized date. The loop starts at 1, but that case is already caught
     * by the branch before it. Example: a time three days ago matches at i = 3 and prints as the
     * full weekday name.
     */
    protected String getUpdateTimeString(Context context, long updateTime) {
        String afterFormat;

        if (DateUtils.isToday(updateTime)) {
            // A 24-hour device gets an explicit HH:mm pattern; otherwise formatSameDayTime renders
            // the short time style.
            if (DateFormat.is24HourFormat(context)) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                afterFormat = formatter.format(new Date(updateTime));
            } else {
                CharSequence sameDayTime = DateUtils.formatSameDayTime(updateTime,
                        System.currentTimeMillis(), java.text.DateFormat.SHORT, java.text.DateFormat.SHORT);
                afterFormat = sameDayTime.toString();
            }
        } else if (DateUtils.isToday(updateTime + ONE_DAY_MILLIS)) {
            CharSequence relativeTimeSpan = DateUtils.getRelativeTimeSpanString(updateTime,
                    System.currentTimeMillis(), ONE_DAY_MILLIS);
            afterFormat = relativeTimeSpan.toString();
        } else {
            boolean needToUseDayOfWeek = false;

            for (int i = 1; i < 8; i++) {
                if (DateUtils.isToday(updateTime + (i * ONE_DAY_MILLIS))) {
                    needToUseDayOfWeek = true;
                    break;
                }
            }
            SimpleDateFormat formatter = (needToUseDayOfWeek) ? new SimpleDateFormat("EEEE")
                    : CallerInfoCardDateUtils.getLocalizedDateFormat(context);
            afterFormat = formatter.format(new Date(updateTime));
        }

        Log.d(TAG, "getUpdateTimeString: after - " + afterFormat);

        return afterFormat;
    }

    @Override
    public int hashCode() {
        return Integer.toString(mAppType).hashCode();
    }

    public void setAppType(int appType) {
        mAppType = appType;
    }

    public void setContent(String content) {
        mContent = content;
    }
    public void setDate(String date) {
        mDate = date;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("appType", mAppType)
                .add("deleted", mDeleted)
                .add("date", mDate)
                .add("updateTime", mUpdateTime)
                .toString();
    }
}

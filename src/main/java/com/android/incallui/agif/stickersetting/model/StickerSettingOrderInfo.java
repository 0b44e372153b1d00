/*
 * Extends an order record with a title, an artist and a checked flag. from copies each field of an
 * AgifOrderInfo, taking the title and artist from RecommendStickerManager when both are known and
 * otherwise splitting them out of the content name. Parceling writes only the package name and the
 * checked flag. Unparceling looks the full record up again by package name through
 * StickerOrderManager and rebuilds it with from, so the record must still be findable there when
 * the parcel is read.
 */
package com.android.incallui.agif.stickersetting.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;

public class StickerSettingOrderInfo extends AgifOrderInfo implements Parcelable {

    /**
     * Reads in the order writeToParcel wrote: the package name, then a one-element boolean array
     * holding the checked flag.
     */
    private static StickerSettingOrderInfo fromParcel(Parcel source) {
        String packageName = source.readString();
        boolean[] res = new boolean[1];
        source.readBooleanArray(res);
        boolean isChecked = res[0];
        return StickerSettingOrderInfo.from(StickerOrderManager.getInstance()
                .getAgifOrderInfoByAppID(packageName)).setChecked(isChecked);

    }

    private static void setTitleArtistByContentName(String contentName,
            StickerSettingOrderInfo result) {
        // Splits on "_". "Artist_Title" sets artist "Artist" and title "Title". "A_B_C" uses only
        // the first two parts, giving artist "A" and title "B". "Abc_" splits to one part because
        // the trailing empty string is dropped, so nothing is set.
        if (!TextUtils.isEmpty(contentName) && contentName.contains("_")) {
            String[] parts = contentName.split("_");
            if (parts.length > 1) {
                result.setTitle(parts[1]);
                result.setArtist(parts[0]);
            }
        }
    }

    /**
     * Copying through the setters shares the icon byte arrays but decodes fresh bitmaps for the
     * copy. The checked flag always starts false.
     */
    public static StickerSettingOrderInfo from(AgifOrderInfo orderInfo) {
        String packageName = orderInfo.getPackageName();
        String contentName = orderInfo.getContentName();
        byte[] trayIconOn = orderInfo.getTrayIconOn();
        byte[] trayIconOff = orderInfo.getTrayIconOff();
        boolean isPreload = orderInfo.isPreload();
        String installType = orderInfo.getInstallType();
        int order = orderInfo.getOrder();
        long date = orderInfo.getDate();
        int id = orderInfo.getId();

        StickerSettingOrderInfo result = new StickerSettingOrderInfo();
        result.setPackageName(packageName);
        result.setContentName(contentName);
        result.setTrayIconOn(trayIconOn);
        result.setTrayIconOff(trayIconOff);
        result.setPreload(isPreload);
        result.setInstallType(installType);
        result.setChecked(false);

        String title = RecommendStickerManager.getInstance().getAppTitleByAppID(packageName);
        String artist = RecommendStickerManager.getInstance().getSellerNameByAppID(packageName);

        // Both values must be non-null; if either is missing, both come from the content name
        // instead.
        if (artist != null && title != null) {
            result.setTitle(title);
            result.setArtist(artist);
        } else {
            setTitleArtistByContentName(contentName, result);
        }

        result.setOrder(order);
        result.setDate(date);
        result.setId(id);
        return result;
    }

    public static StickerSettingOrderInfo fromOrderCursor(Cursor cursor) {
        return from(AgifOrderInfo.fromOrderCursor(cursor));
    }

    public static final Parcelable.Creator<StickerSettingOrderInfo> CREATOR =
            new Creator<StickerSettingOrderInfo>() {

                @Override
                public StickerSettingOrderInfo createFromParcel(Parcel source) {
                    return fromParcel(source);
                }

                @Override
                public StickerSettingOrderInfo[] newArray(int size) {
                    // A negative size is clamped to an empty array.
                    return new StickerSettingOrderInfo[Math.max(size, 0)];
                }
            };

    private String artist;

    private boolean isChecked;

    private String title;

    private StickerSettingOrderInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public StickerSettingOrderInfo setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return super.toString() + " title-" + this.title + " artist-" + this.artist + " isChecked-"
                + this.isChecked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        String packageName = getPackageName();

        boolean isChecked = this.isChecked();

        dest.writeString(packageName);
        // A one-element array is written so that fromParcel can read it back with readBooleanArray
        // into an array of the same length.
        boolean[] res = new boolean[] {
            isChecked
        };
        dest.writeBooleanArray(res);
    }

}

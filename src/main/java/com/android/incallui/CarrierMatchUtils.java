/*
 * Maps a number to a carrier icon drawable. queryCarrierCodeFromDb first resolves the number to
 * its stored contact form. It then reads an integer from the data14 column of matching phone rows.
 * A value of 100 or more packs a carrier code with a trailing type digit, which getCarrierCode and
 * getCarrierType split apart. getCarrierImage then turns that pair into a drawable resource id.
 */
package com.android.incallui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class CarrierMatchUtils {

    /**
     * Type values compared against the result of getCarrierType. Any type other than LAND_TYPE
     * selects the mobile variant in getCarrierImage.
     */
    public static final int LAND_TYPE = 1;
    public static final int MOBILE_TYPE = 2;
    public static final int UNKNOWN_CODE = 99;
    public static final int UNKNOWN_TYPE = 0;
    
    /**
     * Carrier codes matched by getCarrierImage's switch, after getCarrierCode has stripped any
     * type digit.
     */
    public static final int AMERICA_NET_CODE = 85;
    public static final int PORTO_SEGURO_CODE = 81;
    public static final int OI_CODE = 31;
    public static final int OI_OTHER_CODE = 14;
    public static final int TIM_CODE = 41;
    public static final int NEXTEL_CODE = 39;
    public static final int CLARO_CODE = 21;
    public static final int ALGAR_CODE = 12;
    public static final int SERCOMTEL_CODE = 43;
    public static final int GVT_CODE = 25;
    public static final int VIVO_CODE = 15;

    
    /**
     * Drops the last digit from packed values. For example, 211 gives 21 and 21 stays 21. Only one
     * digit is removed, so 1234 gives 123.
     */
    public static int getCarrierCode(int carrierCode) {
        if (carrierCode >= 100) {
            carrierCode /= 10;
        }
        return carrierCode;
    }

    /**
     * Returns 0 for any code not in the switch. For codes with a single drawable, carrierType is
     * ignored.
     */
    public static int getCarrierImage(int carrierCode, int carrierType) {
        int imageResId = 0;
        switch (carrierCode) {
            case NEXTEL_CODE:
            	imageResId = R.drawable.sim_icon_br_nextel;
                break; 
                
            case CLARO_CODE:
            	// Example: a packed value of 211 splits into code 21 and type 1. The case below
            	// then picks its LAND_TYPE drawable.
            	imageResId = carrierType == LAND_TYPE ? R.drawable.sim_icon_br_embratel
            			: R.drawable.sim_icon_br_claro;
                break; 
                
            case GVT_CODE:
            	imageResId = R.drawable.sim_icon_br_gvt;
                break;

            case PORTO_SEGURO_CODE:
            	imageResId = R.drawable.sim_icon_br_porto_seguro;
                break;
                
            case AMERICA_NET_CODE:
            	imageResId = R.drawable.sim_icon_br_america_net;
                break;
                                
            case ALGAR_CODE:
            	imageResId = carrierType == LAND_TYPE ? R.drawable.sim_icon_br_algar_fixo
            			: R.drawable.sim_icon_br_algar;
                break;
            case OI_CODE:
            	imageResId = carrierType == LAND_TYPE ? R.drawable.sim_icon_br_oi_fixo
            			: R.drawable.sim_icon_br_oi;
                break;
            case SERCOMTEL_CODE:
            	imageResId = carrierType == LAND_TYPE ? R.drawable.sim_icon_br_sercomtel_fixo
            			: R.drawable.sim_icon_br_sercomtel;
            	break;
            case VIVO_CODE:
            	imageResId = carrierType == LAND_TYPE ? R.drawable.sim_icon_br_vivo_fixo
            			: R.drawable.sim_icon_br_vivo;
            	break;
            case TIM_CODE:
            	imageResId = carrierType == LAND_TYPE ? R.drawable.sim_icon_br_tim_fixo
            			: R.drawable.sim_icon_br_tim;
            	break;
                                
        }

        return imageResId;
    }

    /**
     * Values below 100 carry no type digit and are treated as MOBILE_TYPE. For example, 211 gives
     * 1 and 21 gives 2.
     */
    public static int getCarrierType(int carrierCode) {
        if (carrierCode >= 100) {
            return carrierCode % 10;
        }
        return MOBILE_TYPE;
    }

    /**
     * Returns the NUMBER column of the first phone-lookup row, or null when there is no row or no
     * cursor. The number is URI-encoded so that characters such as '#' survive as part of the
     * path.
     */
    public static String getFormattedNumber(String number, Context context) {
        String formattedNumber = null;
        final Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        final Cursor cursor = context.getContentResolver().query(uri,
                new String[] {
                        ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.NUMBER
                }, null, null, null);

        if (cursor != null && cursor.moveToNext()) {
            formattedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER));
        }
        if (cursor != null) {
            cursor.close();
        }
        return formattedNumber;
    }

    /**
     * Returns -1 when the number is empty or no row matches. Rows are scanned until the first
     * positive value. If none is positive, the last row's value is returned, which may be 0 or
     * negative.
     */
    public static int queryCarrierCodeFromDb(Context context, String number) {
    	
        int isNotUnknown = -1;
        if (!TextUtils.isEmpty(number)) {           
            // The stored contact form of the number replaces the input when one exists. This is
            // needed because the data1 selection is an exact string match.
            final String formattedNumber = getFormattedNumber(number, context);
            if (!TextUtils.isEmpty(formattedNumber)) {
                number = formattedNumber;
            }
            final String[] columnNames = {
                    "data14"
            };
            final String[] selectionArgs = {
                   "vnd.android.cursor.item/phone_v2", number
            };
            final Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, columnNames,
                    "mimetype = ? AND data1 = ?",
                    selectionArgs, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("data14");
                while (cursor.moveToNext()) {                    
                    isNotUnknown = cursor.getInt(columnIndex);
                    if (isNotUnknown > 0) {
                        break;
                    }
                }
                cursor.close();
            }            
        }
        return isNotUnknown;
    }
}

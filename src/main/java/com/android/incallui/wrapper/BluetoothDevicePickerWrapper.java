/*
 * Resolves BluetoothDevicePicker.FILTER_TYPE_AUDIO_AG by reflection once, at class load, and falls
 * back to 5 when the field is not found. Unlike BluetoothClassWrapper, the lookup goes through
 * ReflectUtil.getDeclaredField by class name string.
 */
package com.android.incallui.wrapper;

import android.util.Log;

import java.lang.reflect.Field;

public class BluetoothDevicePickerWrapper {
	private static final String LOG_TAG = "BluetoothDevicePickerWrapper";

	private static final String CLASS_PATH = "android.bluetooth.BluetoothDevicePicker";

    private static final int FILTER_TYPE_AUDIO_AG_DEFAULT =  5;

    /**
     * Every branch of the static block assigns this, so it holds either the looked-up value or 5.
     */
    public static int FILTER_TYPE_AUDIO_AG;

	static {
        int get_FILTER_TYPE_AUDIO_AG = -1;
        Field fieldFILTER_TYPE_AUDIO_AG = ReflectUtil.getDeclaredField(CLASS_PATH, "FILTER_TYPE_AUDIO_AG", true);
        // A null Field means the lookup failed, and the default is used instead.
        if (fieldFILTER_TYPE_AUDIO_AG != null) {
            // The field is static, so it is read with a null target. -1 is the default passed to
            // getFieldValue.
            get_FILTER_TYPE_AUDIO_AG = ((Integer) ReflectUtil.getFieldValue(null, -1, fieldFILTER_TYPE_AUDIO_AG)).intValue();
            Log.d(LOG_TAG, "ReflectUtil.getFieldValue(), FILTER_TYPE_AUDIO_AG : " + get_FILTER_TYPE_AUDIO_AG);
            FILTER_TYPE_AUDIO_AG = get_FILTER_TYPE_AUDIO_AG;
        } else {
            FILTER_TYPE_AUDIO_AG = FILTER_TYPE_AUDIO_AG_DEFAULT;
        }

	}
}

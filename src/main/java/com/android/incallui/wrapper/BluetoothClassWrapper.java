/*
 * Exposes Bluetooth constants and a doesClassMatch call that are read by reflection once, at class
 * load. Each constant is looked up with getField on BluetoothClass.Device; when the field is
 * found, its value is copied into a public static int, and otherwise a hard-coded default is used.
 * doesClassMatch invokes the hidden method through the Method cached in the static block and
 * reports false whenever it cannot. The nested Device class repeats the lookup-or-default pattern
 * for COMPUTER_TABLET and also holds device-type and class-code constants.
 */
package com.android.incallui.wrapper;

import android.bluetooth.BluetoothClass;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothClassWrapper {
    private static final String LOG_TAG = "BluetoothClassWrapper";

    private static final String CLASS_PATH = "android.bluetooth.BluetoothClass";
    /**
     * Fallbacks used when the reflective lookup of PROFILE_HEADSET or PROFILE_A2DP finds no field.
     */
    public static final int PROFILE_HEADSET_DEFAULT = 0;
    public static final int PROFILE_A2DP_DEFAULT = 1;

    private static Method sMethodDoesClassMatch = null;
    /**
     * Holds the BluetoothClass type resolved by ReflectUtil. It is used here only to look up
     * doesClassMatch.
     */
    private static Class baseClass = null;

    /**
     * Both branches of the static block assign these, so by first access each holds either the
     * looked-up value or its default (0 and 1).
     */
    public static int PROFILE_HEADSET;
    public static int PROFILE_A2DP;

    static {
        baseClass = ReflectUtil.classForName(CLASS_PATH);
        sMethodDoesClassMatch= ReflectUtil.getMethod(baseClass, "doesClassMatch", int.class);

        // -1 is only a placeholder, overwritten in the found branch before it is stored. It is
        // also the default passed to getFieldValue.
        int get_PROFILE_HEADSET = -1;
        Field fieldPROFILE_HEADSET = null;
        try {
            // getField finds only public fields, including inherited ones. A NoSuchFieldException
            // leaves the Field null, which selects the default.
            fieldPROFILE_HEADSET = BluetoothClass.Device.class.getField("PROFILE_HEADSET");
        } catch (NoSuchFieldException | SecurityException e) {
            Log.d(LOG_TAG, "Failed to getField: " + e.getMessage());
        }
        if (fieldPROFILE_HEADSET != null) {
            // The field is static, so the target passed is null. The boxed result is cast to
            // Integer and unboxed.
            get_PROFILE_HEADSET = ((Integer) ReflectUtil.getFieldValue(null, -1, fieldPROFILE_HEADSET)).intValue();
            Log.d(LOG_TAG, "ReflectUtil.getFieldValue(), PROFILE_HEADSET : " + get_PROFILE_HEADSET);
            PROFILE_HEADSET = get_PROFILE_HEADSET;
        } else {
            PROFILE_HEADSET = PROFILE_HEADSET_DEFAULT;
        }

        // Same lookup-or-default sequence as above, applied to PROFILE_A2DP with default 1.
        int get_PROFILE_A2DP = -1;
        Field fieldPROFILE_A2DP = null;
        try {
            fieldPROFILE_A2DP = BluetoothClass.Device.class.getField("PROFILE_A2DP");
        } catch (NoSuchFieldException | SecurityException e) {
            Log.d(LOG_TAG, "Failed to getField: " + e.getMessage());
        }
        if (fieldPROFILE_A2DP != null) {
            get_PROFILE_A2DP = ((Integer) ReflectUtil.getFieldValue(null, -1, fieldPROFILE_A2DP)).intValue();
            Log.d(LOG_TAG, "ReflectUtil.getFieldValue(), PROFILE_A2DP : " + get_PROFILE_A2DP);
            PROFILE_A2DP = get_PROFILE_A2DP;
        } else {
            PROFILE_A2DP = PROFILE_A2DP_DEFAULT;
        }
    }

    /**
     * Returns false without any call when the method was not found or bluetoothClass is null. An
     * exception from the call also leaves the result false.
     */
    public static boolean doesClassMatch(BluetoothClass bluetoothClass, int profileId) {
        boolean match = false;
        if (sMethodDoesClassMatch != null && bluetoothClass != null) {
            try {
                // The boxed Boolean returned by invoke is unboxed into match.
                match = ((Boolean) sMethodDoesClassMatch.invoke(bluetoothClass, profileId));
                Log.d(LOG_TAG, "Success sMethodDoesClassMatch, Match : " + match);
            } catch (InvocationTargetException
                    | IllegalAccessException e) {
                Log.e(LOG_TAG, "Failed to getPeripheralMinorClass invoke : " + e.getMessage());
            }
        }
        return match;
    }

    /**
     * Device-type and class-code constants, plus a COMPUTER_TABLET value that is reflected at load
     * time with a fallback.
     */
    public static class Device {
        /**
         * These offsets and the type codes below are package-private, so only code in
         * com.android.incallui.wrapper can read them.
         */
        static final int MANUFACTURER_OFFSET_DEVICE_TYPE = 10;
        static final int MANUFACTURER_OFFSET_DEVICE_ICON = 11;

        // Device Type
        static final byte BLUETOOTH_DEVICE_TYPE_PHONE       = 1;
        static final byte BLUETOOTH_DEVICE_TYPE_TABLET      = 2;
        static final byte BLUETOOTH_DEVICE_TYPE_WEARABLE    = 3;
        static final byte BLUETOOTH_DEVICE_TYPE_PC          = 4;
        static final byte BLUETOOTH_DEVICE_TYPE_ACCESSORY   = 5;
        static final byte BLUETOOTH_DEVICE_TYPE_TV          = 6;
        static final byte BLUETOOTH_DEVICE_TYPE_AV          = 7;
        static final byte BLUETOOTH_DEVICE_TYPE_SIGNAGE     = 8;

        static final byte BLUETOOTH_DEVICE_TYPE_REFRIGERATOR = 9;
        static final byte BLUETOOTH_DEVICE_TYPE_WASHER      = 10;
        static final byte BLUETOOTH_DEVICE_TYPE_DRYER       = 11;
        static final byte BLUETOOTH_DEVICE_TYPE_FLOOR_AC    = 12;
        static final byte BLUETOOTH_DEVICE_TYPE_ROOM_AC     = 13;
        static final byte BLUETOOTH_DEVICE_TYPE_SYSTEM_AC   = 14;
        static final byte BLUETOOTH_DEVICE_TYPE_AIRPURIFIER = 15;
        static final byte BLUETOOTH_DEVICE_TYPE_OVEN        = 16;

        static final byte BLUETOOTH_DEVICE_TYPE_RANGE            = 17;
        static final byte BLUETOOTH_DEVICE_TYPE_ROBOT_VACUUM     = 18;
        static final byte BLUETOOTH_DEVICE_TYPE_SMART_HOME       = 19;
        static final byte BLUETOOTH_DEVICE_TYPE_PRINTER          = 20;
        static final byte BLUETOOTH_DEVICE_TYPE_HEADPHONE        = 21;
        static final byte BLUETOOTH_DEVICE_TYPE_SPEAKER          = 22;
        static final byte BLUETOOTH_DEVICE_TYPE_MONITOR          = 23;
        static final byte BLUETOOTH_DEVICE_TYPE_EBOARD           = 24;

        static final byte BLUETOOTH_DEVICE_TYPE_IOT           = 25;
        static final byte BLUETOOTH_DEVICE_TYPE_CAMERA        = 26;
        static final byte BLUETOOTH_DEVICE_TYPE_CAMCORDER     = 27;

        /**
         * COMPUTER_TABLET_DEFAULT (0x011C) is the fallback used by the static block below.
         */
        private static final int COMPUTER_TABLET_DEFAULT = 0x011C;
        private static final int PERIPHERAL_KEYBOARD_DEFAULT = 0x0540;
        private static final int PERIPHERAL_POINTING_DEFAULT = 0x0580;
        private static final int PERIPHERAL_KEYBOARD_POINTING_DEFAULT = 0x05C0;
        private static final int IMAGING_CAMERA_DEFAULT = 0x0620;
        private static final int PERIPHERAL_JOYSTICK_DEFAULT            = 0x504;
        private static final int PERIPHERAL_GAMEPAD_DEFAULT             = 0x508;
        private static final int PERIPHERAL_REMOTE_CONTROL_DEFAULT      = 0x50C;

        /**
         * Assigned in the static block: the looked-up value when the field exists, otherwise
         * 0x011C.
         */
        public static int COMPUTER_TABLET;

        static {
            int get_COMPUTER_TABLET = -1;
            Field fieldCOMPUTER_TABLET = null;
            try {
                // The lookup goes through the public getField on BluetoothClass.Device, as in the
                // outer class. A missing field leaves this null and selects the default.
                fieldCOMPUTER_TABLET = BluetoothClass.Device.class.getField("COMPUTER_TABLET");
            } catch (NoSuchFieldException | SecurityException e) {
                Log.d(LOG_TAG, "Failed to getField: " + e.getMessage());
            }
            if (fieldCOMPUTER_TABLET != null) {
                // The field is static, so it is read with a null target and unboxed from Integer.
                get_COMPUTER_TABLET = ((Integer) ReflectUtil.getFieldValue(null, -1, fieldCOMPUTER_TABLET)).intValue();
                Log.d(LOG_TAG, "ReflectUtil.getFieldValue(), COMPUTER_TABLET : " + get_COMPUTER_TABLET);
                COMPUTER_TABLET = get_COMPUTER_TABLET;
            } else {
                COMPUTER_TABLET = COMPUTER_TABLET_DEFAULT;
            }
        }
    }
}

/*
 * Chooses a drawable resource id for a Bluetooth device's icon. getBtClassDrawable tries its
 * sources in a fixed order and returns at the first non-zero match. It starts with vendor
 * manufacturer data, decoded by getDeviceTypeIndex from a service byte at index 5 and type and
 * icon bytes at indexes 10 and 11. It then uses the major class from BluetoothClass, with name,
 * manufacturer-data and service-UUID checks for audio/video devices, then the appearance value,
 * then profile matching on the class. Manufacturer data and appearance come from
 * BluetoothDeviceWrapper, and each helper fetches the manufacturer data again rather than sharing
 * the caller's copy.
 */
package com.android.incallui.wrapper;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.util.Log;

import com.android.incallui.R;

import java.util.Arrays;
import java.util.List;

public class BluetoothDevicePreferenceWrapper {

    /**
     * Appearance codes compared against the value from BluetoothDeviceWrapper.getAppearance; that
     * getter yields 0 when it cannot read one, and no case here matches 0.
     */
    private static final short GENERIC_PHONE = 64;  //0x0040
    private static final short GENERIC_COMPUTER = 128;  //0x0080
    private static final short GENERIC_WATCH = 192;  //0x00C0
    private static final short SPORT_WATCH = 193; //0x00C1
    private static final short GENERIC_TAG = 512;  //0x0200

    /**
     * Byte indexes into the manufacturer data array: index 5 is compared with 0x09 before the type
     * byte is used, indexes 7 and 8 form a two-byte device id, index 10 is the device type and
     * index 11 picks an icon variant within a type.
     */
    protected static final int MANUFACTURER_OFFSET_CONTACT_SERVICE_ID = 5;
    protected static final int MANUFACTURER_OFFSET_DEVICE_ID = 7;
    protected static final int MANUFACTURER_OFFSET_DEVICE_TYPE = 10;
    protected static final int MANUFACTURER_OFFSET_DEVICE_ICON = 11;

    /**
     * The (byte) cast makes this -1, so it can equal a signed array byte; the int 0xFF (255) never
     * would.
     */
    protected static final byte MANUFACTURER_DEVICE_ID_SLD = (byte) 0xFF;
    protected static final byte MANUFACTURER_DEVICE_TYPE_SLD_L = 0x3;
    protected static final byte MANUFACTURER_DEVICE_TYPE_SLD_R = 0x4;

    /**
     * Same index as MANUFACTURER_OFFSET_DEVICE_TYPE; it is read after the service byte at index 5
     * has been checked for 0x09.
     */
    protected static final int MANUFACTURER_OFFSET_CONTACT_DEVICE_TYPE = 10;
    
    /**
     * An audio/video device whose service UUIDs include one entry of this list and one of
     * UUIDS_A2DP_SINK gets the sound accessory icon in getBtClassDrawable.
     */
    private static final List<ParcelUuid> UUIDS_HFP = Arrays.asList(
            ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB"), //HSP
            ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB")  //HFP_HF
    );

    private static final List<ParcelUuid> UUIDS_A2DP_SINK = Arrays.asList(
            ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB"), //AudioSink
            ParcelUuid.fromString("0000110D-0000-1000-8000-00805F9B34FB")  //AdvAudioDist
    );
    
    private static final String LOG_TAG = "BTPreferenceWrapper";

    /**
     * Maps the device appearance value to a drawable resource id, or 0 if there is none.
     */
    private static int getAppearanceDrawable(BluetoothDevice device, int devAppearance) {
        // The initial value is overwritten on every branch; the default case yields 0, which tells
        // getBtClassDrawable to try its next fallback.
        int deviceResDrawable = R.drawable.list_ic_wearable;
        switch (devAppearance) {
            case GENERIC_PHONE:                
                String deviceName = device.getName();
                // A null name skips the prefix test and gives the phone icon; a name with this
                // prefix gets the wearable icon despite the phone appearance.
                if (deviceName != null && deviceName.startsWith("GALAXY Gear (")) {
                    deviceResDrawable = R.drawable.list_ic_wearable;
                    Log.d(LOG_TAG, "getAppearanceDrawable -> list_ic_wearable");
                } else {
                    deviceResDrawable = R.drawable.list_ic_mobile;
                    Log.d(LOG_TAG, "getAppearanceDrawable -> list_ic_mobile");
                }
                break;
            case GENERIC_COMPUTER:
                deviceResDrawable = R.drawable.list_ic_laptop;
                Log.d(LOG_TAG, "getAppearanceDrawable -> list_ic_laptop");
                break;
            case GENERIC_WATCH:
            case SPORT_WATCH:
                deviceResDrawable = R.drawable.list_ic_wearable;
                Log.d(LOG_TAG, "getAppearanceDrawable -> list_ic_wearable");
                break;
            case GENERIC_TAG:
                deviceResDrawable = R.drawable.list_ic_dongle;
                Log.d(LOG_TAG, "getAppearanceDrawable -> list_ic_dongle");
                break;
            default:
                deviceResDrawable = 0;
                Log.d(LOG_TAG, "getAppearanceDrawable -> null resource");
                break;
        }
        return deviceResDrawable;
    }
    
    /**
     * Maps the type byte (index 10) and, for some types, the icon byte (index 11) to a drawable,
     * or returns 0 so the caller moves on; null data also gives 0.
     */
    private static int getDeviceTypeIndex(byte[] manufacturerData) {
        int deviceTypeResDrawable = 0;
        if (manufacturerData != null) {
            // Short arrays are zero-padded to 12 bytes so indexes 10 and 11 can always be read;
            // Arrays.copyOf makes a new array, so the caller's data is untouched. Example:
            // getBtClassDrawable passes at least 11 bytes, so an 11-byte array with type 0x15 gets
            // icon byte 0, reaches the final else and yields list_ic_headset.
            if (manufacturerData.length <= MANUFACTURER_OFFSET_DEVICE_ICON) {
                manufacturerData = Arrays.copyOf(manufacturerData, MANUFACTURER_OFFSET_DEVICE_ICON + 1);
            }
            switch (manufacturerData[MANUFACTURER_OFFSET_DEVICE_TYPE]) {
                case 0x01: // DEVICE_TYPE_MOBILE
                    deviceTypeResDrawable = R.drawable.list_ic_mobile;
                    Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_mobile");
                    break;
                case 0x02: // DEVICE_TYPE_TABLET                  
                    deviceTypeResDrawable = R.drawable.list_ic_tablet;
                    Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_tablet");
                    break;
                case 0x04: // DEVICE_TYPE_PC
                    // Icon 0x01 leaves the result at 0, so the caller continues with its other
                    // checks; every other icon value gets the laptop drawable.
                    if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x01) {
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> No resource available");
                    } else if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x02) {
                        deviceTypeResDrawable = R.drawable.list_ic_laptop;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_laptop");
                    } else {
                        deviceTypeResDrawable = R.drawable.list_ic_laptop;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_laptop");
                    }
                    break;
                case 0x05:
                    // Icons 0x01 to 0x03 leave the result at 0; the inner break leaves the switch
                    // just as the outer one would.
                    if ((manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x01)
                            || (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x02)
                            || (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x03)) {
                        // these icons get no drawable here
                        break;
                    } else {
                        deviceTypeResDrawable = R.drawable.list_ic_accessory_default;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_accessory_default");
                    }
                    break;
                case 0x16: // DEVICE_TYPE_AUDIO_MAIN
                    if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x01) {
                        deviceTypeResDrawable = R.drawable.list_ic_dlna_audio;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_dlna_audio");
                    } else {
                        deviceTypeResDrawable = R.drawable.list_ic_sound_accessory_default;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_sound_accessory_default");
                    }

                    break;
                case 0x07: // DEVICE_TYPE_AV_MAIN
                    if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x01) {
                        // soundbar : 0x01
                        deviceTypeResDrawable = R.drawable.list_ic_soundbar;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_soundbar");
                    } else if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x02) {
                        // av360r7 : 0x02
                        deviceTypeResDrawable = R.drawable.list_ic_av360r7;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_av360r7");
                    } else if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x03) {
                        deviceTypeResDrawable = R.drawable.list_ic_dlna_audio;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_dlna_audio");
                    } else if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x04) {
                        // blueray player : 0x04
                        deviceTypeResDrawable = R.drawable.list_ic_blueray_player;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_blueray_player");
                    } else {
                        //  unknown
                        deviceTypeResDrawable = R.drawable.list_ic_dlna_audio;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_dlna_audio");
                    }
                    break;
                case 0x15: // DEVICE_TYPE_HEADSET_MAIN
                    if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x01) {
                        // 0x01 Ear buds
                        deviceTypeResDrawable = R.drawable.list_ic_headset; 
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_headset");
                    } else if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x02) {
                        // 0x02 Mono Headeset                        
                        deviceTypeResDrawable = R.drawable.list_ic_mono_headset;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_mono_headset");
                    } else if (manufacturerData[MANUFACTURER_OFFSET_DEVICE_ICON] == 0x03) {
                        // 0x03 IconX
                        deviceTypeResDrawable = R.drawable.list_ic_iconx;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_iconx");
                    } else {
                        //  unknown
                        deviceTypeResDrawable = R.drawable.list_ic_headset;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_headset");
                    }
                    break;
                case 0x03:
                    deviceTypeResDrawable = R.drawable.list_ic_wearable;
                    Log.d(LOG_TAG, "getDeviceTypeIndex -> list_ic_wearable");
                    break;
                    // Any other type byte yields 0, leaving getBtClassDrawable to fall back to its
                    // later checks.
                    default :
                        deviceTypeResDrawable = 0;
                        Log.d(LOG_TAG, "getDeviceTypeIndex -> null resource");
                        break;
            }
        } else {
            Log.d(LOG_TAG, "getDeviceTypeIndex -> null resource");
        }
        return deviceTypeResDrawable;
    }

    /**
     * Picks a headset drawable from the device name, or 0 if the name is not recognized.
     */
    private static int getHeadsetDrawableByDeviceName(BluetoothDevice device) {
        int devFamilyIndex = 0;
        // Requires a non-null device name; getBtClassDrawable calls this only after checking the
        // name. Upper-casing makes the prefix and "BOX" tests case-insensitive.
        String pDeviceName = device.getName().toUpperCase();
        Log.d(LOG_TAG, "getHeadsetDrawableByDeviceName - device Name: " + pDeviceName);
        if (pDeviceName.startsWith("SAMSUNG LEVEL")) {
            if (pDeviceName.contains("BOX")) {                
                devFamilyIndex = R.drawable.list_ic_dlna_audio;
                Log.d(LOG_TAG, "getHeadsetDrawableByDeviceName -> list_ic_dlna_audio");
            } else {
                devFamilyIndex = R.drawable.list_ic_headset;
                Log.d(LOG_TAG, "getHeadsetDrawableByDeviceName -> list_ic_headset");
            }
        } else if (pDeviceName.startsWith("GEAR ICONX") && isGearCircle(device)) {
            devFamilyIndex = R.drawable.list_ic_iconx;
            Log.d(LOG_TAG, "getHeadsetDrawableByDeviceName -> list_ic_iconx");
        } else {
            devFamilyIndex = 0;
            Log.d(LOG_TAG, "getHeadsetDrawableByDeviceName -> Cannot recognize BT type");
        }
        return devFamilyIndex;
    }

    /**
     * Returns the drawable for a specific class/type of bluetooth device.
     *
     * @return the drawable resource Id
     */
    public static int getBtClassDrawable(BluetoothDevice device) {
        BluetoothClass btClass = device.getBluetoothClass();
        int wearableDrawable = 0;
        // Appearance is 0 when it cannot be read; with no class, 0 leads to the final default
        // branch.
        int devAppearance = BluetoothDeviceWrapper.getAppearance(device);
        byte[] manufacturerData = BluetoothDeviceWrapper.GetManufacturerData(device);        
        String deviceName = device.getName();
        // Used only to test for a null name before the name-based lookup.
        String pDeviceName = deviceName != null ? deviceName.toUpperCase() : null;

        // First source: manufacturer data with service byte 0x09 and a positive type byte. Bytes
        // are signed, so type values 0x80 to 0xFF are negative and skip this step. A 0 from
        // getDeviceTypeIndex falls through instead of returning.
        if (manufacturerData != null
                && manufacturerData.length > MANUFACTURER_OFFSET_CONTACT_DEVICE_TYPE
                && isContactType(manufacturerData)
                && manufacturerData[MANUFACTURER_OFFSET_CONTACT_DEVICE_TYPE] > 0) {
            wearableDrawable = getDeviceTypeIndex(manufacturerData);
            if (wearableDrawable != 0)
                return wearableDrawable;   
        }
  
        if (manufacturerData != null && manufacturerData.length > MANUFACTURER_OFFSET_DEVICE_TYPE
                && manufacturerData[MANUFACTURER_OFFSET_CONTACT_SERVICE_ID] == 0x09
                && manufacturerData[MANUFACTURER_OFFSET_DEVICE_TYPE] > 0) {
            wearableDrawable = getDeviceTypeIndex(manufacturerData);
            if (wearableDrawable != 0)
                return wearableDrawable;
        }

        // Third source: the class of device. Branches that return end the method; AUDIO_VIDEO
        // without a match, IMAGING, TOY and unlisted major classes leave the switch and go on to
        // the appearance value.
        if (btClass != null) {
            switch (btClass.getMajorDeviceClass()) {
                case BluetoothClass.Device.Major.COMPUTER:
                    // COMPUTER_TABLET comes from BluetoothClassWrapper, not from the platform
                    // BluetoothClass.Device constants.
                    if (btClass.getDeviceClass() == BluetoothClassWrapper.Device.COMPUTER_TABLET) {
                        wearableDrawable = R.drawable.list_ic_tablet;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_tablet");
                    } else {
                        wearableDrawable = R.drawable.list_ic_laptop;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_laptop");
                    }
                    return wearableDrawable;
                case BluetoothClass.Device.Major.PHONE:
                    // A phone-class device is shown as a tablet when its manufacturer data has
                    // service 0x09 and type 0x02.
                    if (isTablet(device)) {
                        wearableDrawable = R.drawable.list_ic_tablet;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_tablet");
                        return wearableDrawable;
                    } else {
                        wearableDrawable = R.drawable.list_ic_mobile;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_mobile");
                    }
                    return wearableDrawable;
                case BluetoothClass.Device.Major.AUDIO_VIDEO:                    
                    // Name first, then manufacturer id bytes, then service UUIDs; the first
                    // non-zero result wins.
                    if (pDeviceName != null) {
                        wearableDrawable = getHeadsetDrawableByDeviceName(device);
                        if (wearableDrawable != 0)
                            return wearableDrawable;
                    }
                    if (isSLDDevice(device)) {
                        wearableDrawable = R.drawable.list_ic_sld;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_earpiece");
                        return wearableDrawable;
                    } else if (isGearCircle(device)) {
                        wearableDrawable = R.drawable.list_ic_gear_circle;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_gear_circle");
                        return wearableDrawable;
                    }
                    // Needs both a headset-type UUID and an A2DP sink UUID; either alone falls out
                    // of the switch. Example: a device that lists only AudioSink goes on to the
                    // appearance and profile checks.
                    if (device.getUuids() != null) {
                        List<ParcelUuid> uuids = Arrays.asList(device.getUuids());
                        for (ParcelUuid hfpUuid : UUIDS_HFP) {
                            if (uuids.contains(hfpUuid)) {
                                for (ParcelUuid a2dpUuid : UUIDS_A2DP_SINK) {
                                    if (uuids.contains(a2dpUuid)) {
                                        wearableDrawable = R.drawable.list_ic_sound_accessory_default;
                                        Log.d(LOG_TAG,"getBtClassDrawable UUIDS_HFP -> list_ic_sound_accessory_default");
                                        return wearableDrawable;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case BluetoothClass.Device.Major.IMAGING:
                    break;
                case BluetoothClass.Device.Major.TOY:
                    break;
                case BluetoothClass.Device.Major.WEARABLE:
                    if (btClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH) {
                        wearableDrawable = R.drawable.list_ic_wearable;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_wearable");
                        return wearableDrawable;
                    }
                    // other wearables get the computer icons
                    if (btClass.getDeviceClass() == BluetoothClassWrapper.Device.COMPUTER_TABLET) {
                        wearableDrawable = R.drawable.list_ic_tablet;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_tablet");
                    } else {
                        wearableDrawable = R.drawable.list_ic_laptop;
                        Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_laptop");
                    }
                    return wearableDrawable;
            }
            // Reached only when btClass is non-null and the switch did not return.
            wearableDrawable = getAppearanceDrawable(device, devAppearance);
            if (wearableDrawable != 0) {
                return wearableDrawable;
            } else {
                // Last resort when the appearance gives nothing: a headset profile match gets the
                // mono headset icon, while an A2DP match or no match gets the sound accessory
                // icon.
                if (BluetoothClassWrapper.doesClassMatch(btClass, BluetoothClassWrapper.PROFILE_A2DP)) {
                    wearableDrawable = R.drawable.list_ic_sound_accessory_default;
                    Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_sound_accessory_default");
                } else if (BluetoothClassWrapper.doesClassMatch(btClass, BluetoothClassWrapper.PROFILE_HEADSET)) {
                    wearableDrawable = R.drawable.list_ic_mono_headset;
                    Log.d(LOG_TAG, "getBtClassDrawable -> list_ic_mono_headset");
                } else {
                    wearableDrawable = R.drawable.list_ic_sound_accessory_default;
                    Log.d(LOG_TAG, "getBtClassDrawable -> Invalid Bluetooth Device type!");
                }
            }
        } else if (devAppearance != 0) {
            wearableDrawable = getAppearanceDrawable(device, devAppearance);
            if (wearableDrawable != 0)
                return wearableDrawable;
            wearableDrawable = R.drawable.list_ic_sound_accessory_default;
            Log.d(LOG_TAG, "getBtClassDrawable -> Invalid Bluetooth Device type!");
        } else {
            // No class and appearance 0: the sound accessory icon is used, so this branch also
            // returns a drawable rather than 0.
            wearableDrawable = R.drawable.list_ic_sound_accessory_default;
            com.android.incallui.Log.w(LOG_TAG, "BtClass is null");
            Log.d(LOG_TAG, "getBtClassDrawable -> Invalid Bluetooth Device type!");
        }

        return wearableDrawable;
    }

    /**
     * True only when byte 5 equals 0x09; a null array or one of 5 bytes or fewer gives false.
     */
    public static boolean isContactType(byte[] manufacturerData) {
        if (manufacturerData != null &&
                     manufacturerData.length > MANUFACTURER_OFFSET_CONTACT_SERVICE_ID &&
                     manufacturerData[MANUFACTURER_OFFSET_CONTACT_SERVICE_ID] == 0x09) {
            return true;
        }
        return false;
    }

    /**
     * Matches a device whose id bytes at indexes 7 and 8 are 0x00 and 0x01 and whose class is
     * AUDIO_VIDEO_WEARABLE_HEADSET; missing data or class gives false.
     */
    public static  boolean isGearCircle(BluetoothDevice device) {
        byte[] getManufacturerData = BluetoothDeviceWrapper.GetManufacturerData(device);
        BluetoothClass getBluetoothClass = device.getBluetoothClass();
        if ((getManufacturerData != null) && (getBluetoothClass != null)) {
            // Nine bytes are the minimum needed to read indexes 7 and 8.
            if (getManufacturerData.length < 9) {
                Log.d(LOG_TAG, "isGearCircle :: false");
                return false;
            }
            final byte byte1 = getManufacturerData[MANUFACTURER_OFFSET_DEVICE_ID];
            final byte byte2 = getManufacturerData[MANUFACTURER_OFFSET_DEVICE_ID + 1];
            int deviceClass = getBluetoothClass.getDeviceClass();

            if ((byte1 == 0x00 && byte2 == 0x01)
                    && deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                Log.d(LOG_TAG, "isGearCircle :: true");
                return true;
            }
        }

        Log.d(LOG_TAG, "isGearCircle :: false");
        return false;
    }
    
    /**
     * True when the id bytes at indexes 7 and 8 are 0x00 and 0xFF and the type byte at index 10 is
     * 0x03 or 0x04; needs at least 11 bytes.
     */
    private static boolean isSLDDevice(BluetoothDevice device) {
        boolean result = false;
        byte[] getManufacturerData = BluetoothDeviceWrapper.GetManufacturerData(device);
        if ((getManufacturerData != null)
                 && getManufacturerData.length > MANUFACTURER_OFFSET_DEVICE_TYPE
                 && getManufacturerData[MANUFACTURER_OFFSET_DEVICE_ID] == 0x00
                 && getManufacturerData[MANUFACTURER_OFFSET_DEVICE_ID + 1] == MANUFACTURER_DEVICE_ID_SLD
                 && (getManufacturerData[MANUFACTURER_OFFSET_DEVICE_TYPE] == MANUFACTURER_DEVICE_TYPE_SLD_L
                 || getManufacturerData[MANUFACTURER_OFFSET_DEVICE_TYPE] == MANUFACTURER_DEVICE_TYPE_SLD_R)) {
            result = true;
            Log.d(LOG_TAG, "fetchIsSLDDevice :: true");
        } else {
            Log.d(LOG_TAG, "fetchIsSLDDevice :: false");
        }
      
        return result;
    }

    /* Use manufacturer field to check if device is Tablet */
    private static boolean isTablet(BluetoothDevice device) {
        boolean result = false;
        Log.d(LOG_TAG , "fetchIsTablet ::");
        byte[] getManufacturerData = BluetoothDeviceWrapper.GetManufacturerData(device);
        // Tests the same bytes that the first step of getBtClassDrawable decodes: service 0x09 and
        // type 0x02, the type that getDeviceTypeIndex maps to the tablet icon.
        if (getManufacturerData != null
                && getManufacturerData.length > MANUFACTURER_OFFSET_CONTACT_DEVICE_TYPE
                && getManufacturerData[MANUFACTURER_OFFSET_CONTACT_SERVICE_ID] == 0x09
                && getManufacturerData[MANUFACTURER_OFFSET_CONTACT_DEVICE_TYPE] == 0x02) {
            result = true;
            Log.d(LOG_TAG , "fetchIsTablet :: true");
        } else {
            Log.d(LOG_TAG , "fetchIsTablet :: false");
        }
        return result;
    }
} //class end

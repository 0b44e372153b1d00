/*
 * Turns a phone number into a place name in two ways. The first gives a country name from its
 * international prefix, using string-array resources for codes, country names and per-MCC IDD
 * prefixes. The second gives a province and city name, read from a binary table file or from a
 * bound locator service when that feature is on. getPhoneNumberLocator normalizes the number for
 * getNumberProvinceAndCity, which reads the file header, the province table and then either the
 * landline table or the mobile table with its per-prefix index blocks. getCountryCodeLocator
 * removes a leading '+' or the current network's IDD prefix and tries country-code lengths in a
 * fixed order. All members are static, and the public lookups return "" rather than null.
 */
package com.android.incallui.operator.chn;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.util.InCallUtilsMultiSIM;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class PNLUtils {
    /**
     * The table is read from the phone app's data directory when that file exists, otherwise from
     * the system copy on the next line.
     */
    static String BIN_DEFAULT_DIR = "/data/data/com.android.phone/HomeLocationDB.bin";
    static String BIN_ORIG_DEFAULT_DIR = "/system/etc/HomeLocationDB.bin";
    /**
     * Language selectors; each one picks a different name column in the province and city records.
     */
    static int LANGUAGE_CHINA = 1;
    static int LANGUAGE_ENGLISH = 3;
    static int LANGUAGE_KOREA = 2;
    private static final String LOG_TAG = "PNLUtils";
    static int headerSize = 2;
    /**
     * Number of 4-byte words skipped after the header counts, 48 bytes in all.
     */
    static long titleSeekCount = 12;
    static String VERSION_DEFAULT_DIR = "/data/data/com.android.phone/HomeLocationVersion.bin";
    static String VERSION_ORIG_DEFAULT_DIR = "/system/etc/HomeLocationVersion.bin";
    /**
     * Record sizes in bytes. A mobile record is a province-id byte plus 32+64+32 name bytes, 129
     * in all. A landline record adds a 2-byte area code at its end, giving 131. A province record
     * holds three 32-byte names.
     */
    static int mobileSize = 129;
    static int provinceSize = 96;
    static int telSize = 131;

    public static void bindTencentPLNServer() {
        bindTencentPLNServer(null);
    }

    /**
     * Gives the application context to the locator service manager singleton before asking it to
     * bind. The listener, if any, is registered only after the bind request.
     */
    public static void bindTencentPLNServer(PhoneNumberLocatorServerMgr.IBindServerListener listener) {
        Context ctx = InCallApp.getInstance().getApplicationContext();
        PhoneNumberLocatorServerMgr.getInstance().setContext(ctx);
        PhoneNumberLocatorServerMgr.getInstance().checkAndBindService();
        if (listener != null) {
            PhoneNumberLocatorServerMgr.getInstance().addBindServiceListener(listener);
        }
    }

    /**
     * Tries each comma-separated IDD prefix in turn and returns the first country name found, or
     * null if none matches. Empty entries are skipped. A match needs at least four characters
     * after the prefix, so every substring below stays in range.
     */
    private static String checkCountryNameFromMultipleIdd(String number, String splitIddvalue) {
        String strName = null;
        if (!(number == null || splitIddvalue == null)) {
            String[] iddValues = splitIddvalue.split(",");
            int length_number = number.length();
            for (int nloop = 0; nloop < iddValues.length; nloop++) {
                Log.d(LOG_TAG, "Check mSplitIddValue = " + iddValues[nloop]);
                if (!(iddValues[nloop] == null || iddValues[nloop].length() == 0)) {
                    int length_idd = iddValues[nloop].length();
                    if (length_idd > 0 && length_number >= length_idd + 4 && number.substring(0, length_idd).equals(iddValues[nloop])) {
                        // Code lengths are tried as 2, 3, 4 and then 1 digits. With IDD "00" and
                        // "0044207...", "44" is tried first and kept if it is a known code.
                        strName = startCheckCountryCodes(number.substring(length_idd, length_idd + 2));
                        if (strName == null) {
                            strName = startCheckCountryCodes(number.substring(length_idd, length_idd + 3));
                        }
                        if (strName == null) {
                            strName = startCheckCountryCodes(number.substring(length_idd, length_idd + 4));
                        }
                        if (strName == null) {
                            strName = startCheckCountryCodes(number.substring(length_idd, length_idd + 1));
                        }
                        if (strName != null) {
                            return strName;
                        }
                    }
                }
            }
        }
        return strName;
    }

    /**
     * Only slots 0 and 1 are queried; any other slot id counts as not roaming.
     */
    public static boolean checkRoamingCondition(int nSlotId) {
        if (nSlotId == 0) {
            return InCallUtilsMultiSIM.isNetworkRoaming(0);
        }
        if (nSlotId == 1) {
            return InCallUtilsMultiSIM.isNetworkRoaming(1);
        }
        return false;
    }

    /**
     * Decodes a UTF-16LE name field of maxLength bytes starting at startpos, cut at the first
     * all-zero character that starts on an even offset. For example, bytes 41 00 42 00 00 00 give
     * len 4 and "AB". maxLength must fit the 128-byte scratch buffer, and startpos+maxLength must
     * lie inside buf. Returns "" if decoding throws.
     */
    static String getBufferUnicodeString(byte[] buf, int startpos, int maxLength) {
        int i;
        byte[] buf2 = new byte[128];
        boolean unciodeEnd = false;
        int len = 0;
        for (i = 0; i < maxLength; i++) {
            buf2[i] = buf[startpos + i];
        }
        // Count bytes up to the first UTF-16 null character
        for (i = 0; i < maxLength; i++) {
            // The i < maxLength - 1 check keeps buf2[i + 1] inside the copied field; a field with
            // no terminator is decoded whole.
            if (i % 2 == 0 && i < maxLength - 1 && buf2[i] == (byte) 0 && buf2[i + 1] == (byte) 0) {
                unciodeEnd = true;
            }
            if (unciodeEnd) {
                break;
            }
            len++;
        }
        byte[] buf3 = new byte[len];
        for (i = 0; i < len; i++) {
            buf3[i] = buf2[i];
        }
        try {
            return new String(buf3, "UTF-16LE");
        } catch (Exception e) {
            Log.e(LOG_TAG, "getBufferUnicodeString: " + e);
            return "";
        }
    }

    /**
     * Returns the country name for an internationally dialed number, or "" when none is found.
     * Numbers starting with '+' are matched directly; other numbers must begin with the IDD prefix
     * set for the MCC of the network on nSlotId.
     */
    public static String getCountryCodeLocator(String number, int nSlotId) {
        String countryNames = null;
        if (number != null) {
            String CheckedNumber = PhoneNumberUtils.stripSeparators(number);
            int length_number = CheckedNumber.length();
            // At least five characters are needed so that substring(0, 5) is safe. After the '+',
            // 2, 3, 4 and then 1 digits are tried, so "+8613800..." checks "+86" first.
            if (CheckedNumber.startsWith("+") && length_number >= 5) {
                countryNames = startCheckCountryCodes(CheckedNumber.substring(0, 3));
                if (countryNames == null) {
                    countryNames = startCheckCountryCodes(CheckedNumber.substring(0, 4));
                }
                if (countryNames == null) {
                    countryNames = startCheckCountryCodes(CheckedNumber.substring(0, 5));
                }
                if (countryNames == null) {
                    countryNames = startCheckCountryCodes(CheckedNumber.substring(0, 2));
                }
            } else {
                String general_idd_value = startCheckCurrentIddValue(nSlotId);
                // An empty IDD value (MCC not listed) gives length_idd 0 and skips the lookup,
                // leaving "". A value with commas lists several prefixes and goes through
                // checkCountryNameFromMultipleIdd instead.
                if (general_idd_value == null || !general_idd_value.contains(",")) {
                    int length_idd;
                    if (general_idd_value != null) {
                        length_idd = general_idd_value.length();
                    } else {
                        length_idd = 0;
                    }
                    if (length_idd > 0 && length_number >= length_idd + 4 && CheckedNumber.substring(0, length_idd).equals(general_idd_value)) {
                        countryNames = startCheckCountryCodes(CheckedNumber.substring(length_idd, length_idd + 2));
                        if (countryNames == null) {
                            countryNames = startCheckCountryCodes(CheckedNumber.substring(length_idd, length_idd + 3));
                        }
                        if (countryNames == null) {
                            countryNames = startCheckCountryCodes(CheckedNumber.substring(length_idd, length_idd + 4));
                        }
                        if (countryNames == null) {
                            countryNames = startCheckCountryCodes(CheckedNumber.substring(length_idd, length_idd + 1));
                        }
                    }
                } else {
                    countryNames = checkCountryNameFromMultipleIdd(CheckedNumber, general_idd_value);
                }
            }
            Log.d(LOG_TAG, "getCountryCodeLocator original number: " + number + "search number:" + CheckedNumber + " country :" + countryNames);
        }
        if (countryNames == null) {
            countryNames = "";
        }
        return countryNames;
    }

    /**
     * Always returns null.
     */
    public static String getIddStr() {
        return null;
    }

    /**
     * Returns province plus city for a number with no country code, or only the city when the
     * record's province id is 0. Returns null when the locator is off, the number is too short or
     * no record matches. When the service feature is on, the answer comes from the locator service
     * and the file is not read. Inside the try, an OutOfMemoryError yields "" and any other
     * exception returns strCity as it stands.
     */
    static String getNumberProvinceAndCity(Context context, String number) throws IOException {
        if (!isPhoneNumberLocatorActivited()) {
            return null;
        }
        if (InCallUIFeature.hasFeature("phone_number_locator_tencent")) {
            return PhoneNumberLocatorServerMgr.getInstance().getPhoneNumberLocator(number);
        }
        byte[] byShort = new byte[2];
        byte[] byInt = new byte[4];
        byte[] byTitle = new byte[32];
        RandomAccessFile raf = null;
        int currLanguage;
        Log.w(LOG_TAG, "context.getResources().getConfiguration().locale: " + context.getResources().getConfiguration().locale);
        Log.w(LOG_TAG, "Locale.CHINA: " + Locale.CHINA);
        Locale locale = context.getResources().getConfiguration().locale;
        // Chinese names are used only when the locale is mainland China, Taiwan or zh_HK and the
        // feature_chn flag is on. A Korean locale picks Korean names, and every other locale uses
        // English.
        if ((locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN) || locale.toString().equals("zh_HK")) && InCallUIFeature.hasFeature("feature_chn")) {
            currLanguage = LANGUAGE_CHINA;
            Log.w(LOG_TAG, "Locale.CHINA currLanguage: " + currLanguage);
        } else if (context.getResources().getConfiguration().locale.equals(Locale.KOREA)) {
            currLanguage = LANGUAGE_KOREA;
            Log.w(LOG_TAG, "Locale.CHINA currLanguage: " + currLanguage);
        } else {
            currLanguage = LANGUAGE_ENGLISH;
            Log.w(LOG_TAG, "Locale.CHINA currLanguage: " + currLanguage);
        }
        int length_number = number.length();
        boolean isMobile;
        String strSearch;
        // Landline numbers start with an area code; everything else is looked up by its 7-digit mobile prefix
        if (number.charAt(0) == '0') {
            // Area codes whose second digit is below '3' take three digits: "010..." searches
            // "010", which parses to 10. Other area codes take four digits: "0755..." gives 755.
            // Mobile numbers use their first 7 digits, so "13812345678" gives 1381234.
            if (number.charAt(1) < '3') {
                if (length_number < 3) {
                    return null;
                }
                strSearch = number.substring(0, 3);
            } else {
                if (length_number < 4) {
                    return null;
                }
                strSearch = number.substring(0, 4);
            }
            isMobile = false;
        } else {
            if (length_number < 7) {
                return null;
            }
            strSearch = number.substring(0, 7);
            isMobile = true;
        }
        String strProvince;
        String strCity = "";
        try {
            if (new File(BIN_DEFAULT_DIR).exists()) {
                raf = new RandomAccessFile(BIN_DEFAULT_DIR, "r");
            } else {
                raf = new RandomAccessFile(BIN_ORIG_DEFAULT_DIR, "r");
            }
            // Header: 4-byte field, two 32-byte titles, then the sizes of the province, landline, mobile and header tables
            raf.read(byInt, 0, 4);
            // Both 32-byte title fields go into the same buffer and are not used.
            raf.read(byTitle, 0, 32);
            raf.read(byTitle, 0, 32);
            // The counts are little-endian unsigned 32-bit values that size the tables read below.
            raf.read(byInt, 0, 4);
            long provinceCount = readUnsignedInt(byInt);
            raf.read(byInt, 0, 4);
            long telCount = readUnsignedInt(byInt);
            raf.read(byInt, 0, 4);
            long mobileCount = readUnsignedInt(byInt);
            raf.read(byInt, 0, 4);
            long headerCount = readUnsignedInt(byInt);
            // Together with the 84 header bytes already read, this puts the province table 132
            // bytes into the file.
            raf.seek(raf.getFilePointer() + 4L * titleSeekCount);
            byte[] provinceTable = new byte[(int) (provinceSize * provinceCount)];
            raf.read(provinceTable, 0, (int) (provinceCount * provinceSize));
            // Parsing drops the area code's leading zero, which matches the form of the 2-byte
            // code stored at the end of each landline record.
            int nSearch = Integer.parseInt(strSearch);
            if (!isMobile) {
                byte[] telTable = new byte[(int) (telSize * telCount)];
                raf.read(telTable, 0, (int) (telSize * telCount));
                int nIndex = teleBinarySearch(telTable, nSearch, (int) telCount);
                if (nIndex == -1) {
                    raf.close();
                    return null;
                }
                // Rows are zero-based, but province ids in records are one-based, hence provinceId
                // - 1. Id 0 means there is no province name.
                byte provinceId = telTable[telSize * nIndex];
                // The byte is signed, so an id above 127 reads as negative and is treated as no
                // match.
                if (provinceId < 0) {
                    raf.close();
                    return null;
                }
                // Name offsets per language: the province name sits at 0, 32 or 64 in the 96-byte
                // record for Chinese, English or Korean. The city name sits at 1, 33 (64 bytes
                // wide) or 97 in the landline record.
                if (currLanguage == LANGUAGE_CHINA) {
                    if (provinceId != 0) {
                        strProvince = getBufferUnicodeString(provinceTable, provinceSize * (provinceId - 1), 32);
                    } else {
                        strProvince = null;
                    }
                    strCity = getBufferUnicodeString(telTable, telSize * nIndex + 1, 32);
                } else if (currLanguage == LANGUAGE_KOREA) {
                    if (provinceId != 0) {
                        strProvince = getBufferUnicodeString(provinceTable, provinceSize * (provinceId - 1) + 32 + 32, 32);
                    } else {
                        strProvince = null;
                    }
                    strCity = getBufferUnicodeString(telTable, telSize * nIndex + 1 + 32 + 64, 32);
                } else {
                    if (provinceId != 0) {
                        strProvince = getBufferUnicodeString(provinceTable, provinceSize * (provinceId - 1) + 32, 32);
                    } else {
                        strProvince = null;
                    }
                    strCity = getBufferUnicodeString(telTable, telSize * nIndex + 1 + 32, 64);
                }
            } else {
                // The landline table lies between the province table and the mobile table, so it
                // must be skipped unread. The header table and the index blocks follow the mobile
                // table in that order.
                raf.seek(raf.getFilePointer() + telCount * telSize);
                byte[] mobileTable = new byte[(int) (mobileSize * mobileCount)];
                raf.read(mobileTable, 0, (int) (mobileSize * mobileCount));
                byte[] headerTable = new byte[(int) (headerSize * headerCount)];
                raf.read(headerTable, 0, (int) (headerSize * headerCount));
                // The header table lists the 3-digit prefixes that have an index block. If
                // "138..." is found at position k, its block starts k*20000 bytes past the end of
                // the header table.
                int nHeaderIndex = mobileHeaderSearch(headerTable, Integer.parseInt(number.substring(0, 3)), (int) headerCount);
                if (nHeaderIndex < 0) {
                    raf.close();
                    return null;
                }
                // Each 3-digit prefix owns a block of 10000 two-byte indices into the mobile table
                byte[] indexBlock = new byte[20000];
                raf.seek(raf.getFilePointer() + nHeaderIndex * 10000L * 2L);
                // A read at end of file only logs; the block then stays zero-filled, which gives
                // index 0 and a null result below.
                if (raf.read(indexBlock, 0, 20000) < 0) {
                    Log.w(LOG_TAG, "count error");
                }
                // The last four digits of the 7-digit prefix pick the entry: 1381234 gives 1234,
                // read from bytes 2468 and 2469 as a little-endian short. The value is a one-based
                // mobile record number, and 0 means the prefix is not in the table.
                int nOffset = nSearch % 10000;
                byShort[0] = indexBlock[nOffset * 2];
                byShort[1] = indexBlock[nOffset * 2 + 1];
                int nMobileIndex = readUnsignedShort(byShort);
                if (nMobileIndex <= 0) {
                    raf.close();
                    return null;
                }
                byte provinceId = mobileTable[mobileSize * (nMobileIndex - 1)];
                if (provinceId < 0) {
                    raf.close();
                    return null;
                }
                // Same language offsets as the landline branch; a mobile record has the same
                // layout apart from the trailing code.
                if (currLanguage == LANGUAGE_CHINA) {
                    if (provinceId != 0) {
                        strProvince = getBufferUnicodeString(provinceTable, provinceSize * (provinceId - 1), 32);
                    } else {
                        strProvince = null;
                    }
                    strCity = getBufferUnicodeString(mobileTable, mobileSize * (nMobileIndex - 1) + 1, 32);
                } else if (currLanguage == LANGUAGE_KOREA) {
                    if (provinceId != 0) {
                        strProvince = getBufferUnicodeString(provinceTable, provinceSize * (provinceId - 1) + 32 + 32, 32);
                    } else {
                        strProvince = null;
                    }
                    strCity = getBufferUnicodeString(mobileTable, mobileSize * (nMobileIndex - 1) + 1 + 32 + 64, 32);
                } else {
                    if (provinceId != 0) {
                        strProvince = getBufferUnicodeString(provinceTable, provinceSize * (provinceId - 1) + 32, 32);
                    } else {
                        strProvince = null;
                    }
                    strCity = getBufferUnicodeString(mobileTable, mobileSize * (nMobileIndex - 1) + 1 + 32, 64);
                }
            }
        } catch (OutOfMemoryError e) {
            strCity = "";
            return strCity;
        } catch (Exception e) {
            return strCity;
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        Log.w(LOG_TAG, "strProvince: " + strProvince + "strCity: " + strCity + "End");
        if (raf != null) {
            raf.close();
        }
        // The two names are joined with no separator: province "A" and city "B" give "AB".
        if (strProvince != null && strCity != null) {
            return strProvince + strCity;
        }
        if (strCity == null) {
            strCity = "";
        }
        return strCity;
    }

    /**
     * Public entry for the province and city lookup. Separators are stripped and a leading "+86"
     * is removed so the table search sees the national number. Any exception is swallowed, and
     * null becomes "".
     */
    public static String getPhoneNumberLocator(String number) {
        String strLoc = null;
        if (number != null) {
            String CheckedNumber = PhoneNumberUtils.stripSeparators(number);
            if (CheckedNumber.startsWith("+86")) {
                CheckedNumber = CheckedNumber.substring(3);
            }
            strLoc = "";
            try {
                strLoc = getNumberProvinceAndCity(InCallApp.getInstance().getApplicationContext(), CheckedNumber);
            } catch (Exception e) {
            }
            Log.d(LOG_TAG, "getPhoneNumberLocator original number: " + number + "search number:" + CheckedNumber + " city :" + strLoc);
        }
        if (strLoc == null) {
            strLoc = "";
        }
        return strLoc;
    }

    /**
     * The system setting number_region_activation_preference counts as on unless it is exactly 0.
     * Its default is 1, but it is 0 when the phone_number_locator_tencent feature is present, so
     * there the locator stays off until the setting holds a nonzero value.
     */
    public static boolean isPhoneNumberLocatorActivited() {
        int iDBValue;
        int defaultValue = 1;
        Context ctx = InCallApp.getInstance().getApplicationContext();
        ContentResolver contentResolver = ctx.getContentResolver();
        if (InCallUIFeature.hasFeature("phone_number_locator_tencent")) {
            defaultValue = 0;
        }
        iDBValue = Settings.System.getInt(contentResolver, "number_region_activation_preference", defaultValue);
        if (iDBValue == 0) {
            Log.w(LOG_TAG, "JaneDoe number_region_activation_preference: " + iDBValue);
            return false;
        }
        return true;
    }

    /**
     * Linear scan of 2-byte little-endian header entries; returns the first position whose value
     * equals nTel_header, or -1.
     */
    static int mobileHeaderSearch(byte[] cmpArray, int nTel_header, int nSize) {
        byte[] byTmp = new byte[2];
        for (int nloop = 0; nloop < nSize; nloop++) {
            byTmp[0] = cmpArray[headerSize * nloop];
            byTmp[1] = cmpArray[(headerSize * nloop) + 1];
            if (readUnsignedShort(byTmp) == nTel_header) {
                return nloop;
            }
        }
        return -1;
    }

    /**
     * Little-endian read: bytes 01 02 00 00 give 0x0201 = 513. Masking with 0xff stops sign
     * extension, and the long result keeps values above Integer.MAX_VALUE positive.
     */
    public static long readUnsignedInt(byte[] buf) {
        return ((long) (buf[0] & 0xff)) | (((long) (buf[1] & 0xff)) << 8) | (((long) (buf[2] & 0xff)) << 16) | (((long) (buf[3] & 0xff)) << 24);
    }

    /**
     * Little-endian 16-bit read with a range of 0 to 65535.
     */
    public static int readUnsignedShort(byte[] buf) {
        return (buf[0] & 0xff) | ((buf[1] & 0xff) << 8);
    }

    /**
     * Looks up a code in the parallel Codes and Countries string arrays and returns null on no
     * match. A leading '+' is added if missing, so "44" and "+44" match alike. "+1" and "+7" are
     * special-cased when Codes has more than 174 entries: each returns two names from fixed
     * positions in Countries joined by '/', and for +1 "United States of America" is shortened to
     * "USA".
     */
    private static String startCheckCountryCodes(String strPhoneOrigin) {
        String strName = null;
        StringBuilder appendTemp = new StringBuilder();
        StringBuilder AppendStr = new StringBuilder();
        if (strPhoneOrigin == null) {
            return null;
        }
        if (!strPhoneOrigin.startsWith("+")) {
            strPhoneOrigin = appendTemp.append("+").append(strPhoneOrigin).toString();
        }
        String[] arrayCountryNames = InCallApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.Countries);
        String[] arrayCodes = InCallApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.Codes);
        if (arrayCountryNames == null || arrayCodes == null) {
            Log.e(LOG_TAG, "No Country names or Codes database exist!!");
            return null;
        }
        int nLength = arrayCodes.length;
        if ("+1".equals(strPhoneOrigin) && arrayCountryNames != null && nLength > 174) {
            AppendStr.append("United States of America".equals(arrayCountryNames[133]) ? "USA" : arrayCountryNames[133]);
            AppendStr.append("/");
            AppendStr.append(arrayCountryNames[134]);
            return AppendStr.toString();
        } else if (!"+7".equals(strPhoneOrigin) || arrayCountryNames == null || nLength <= 174) {
            for (int nloop = 0; nloop < nLength; nloop++) {
                if (strPhoneOrigin != null && strPhoneOrigin.equals(arrayCodes[nloop])) {
                    strName = arrayCountryNames[nloop];
                    break;
                }
            }
            return strName;
        } else {
            AppendStr.append(arrayCountryNames[115]);
            AppendStr.append("/");
            AppendStr.append(arrayCountryNames[26]);
            return AppendStr.toString();
        }
    }

    /**
     * Finds the IDD prefix string for the MCC of the network on nSlotId. The MCC is the first
     * three digits of gsm.operator.numeric when that value is longer than four characters;
     * otherwise "000" is looked up. MobileCountryCodes and IddValue are parallel arrays, and the
     * first matching MCC wins. Returns "" when no MCC matches; the value may list several prefixes
     * separated by commas.
     */
    public static String startCheckCurrentIddValue(int nSlotId) {
        String strRetValue = null;
        String mcc = "000";
        String operatorValue = InCallUtilsMultiSIM.getTelephonyProperty("gsm.operator.numeric", nSlotId, "");
        if (operatorValue != null && operatorValue.length() > 4) {
            mcc = operatorValue.substring(0, 3);
        }
        String[] arrayMobileCountryCodes = InCallApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.MobileCountryCodes);
        String[] arrayIddValue = InCallApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.IddValue);
        if (arrayMobileCountryCodes != null && arrayIddValue != null) {
            int nLength = arrayMobileCountryCodes.length;
            int nloop = 0;
            while (nloop < nLength) {
                if (mcc != null && mcc.equals(arrayMobileCountryCodes[nloop])) {
                    strRetValue = arrayIddValue[nloop];
                    break;
                }
                nloop++;
            }
        }
        if (strRetValue == null) {
            strRetValue = "";
        }
        return strRetValue;
    }

    /**
     * Linear scan that compares nTel_header with the little-endian code in the last two bytes of
     * each 131-byte landline record. Returns the first matching row, or -1.
     */
    static int teleBinarySearch(byte[] cmpArray, int nTel_header, int nSize) {
        byte[] byTmp = new byte[2];
        for (int nloop = 0; nloop < nSize; nloop++) {
            byTmp[0] = cmpArray[(telSize * nloop) + (telSize - 2)];
            byTmp[1] = cmpArray[(telSize * nloop) + (telSize - 1)];
            if (readUnsignedShort(byTmp) == nTel_header) {
                return nloop;
            }
        }
        return -1;
    }

    /**
     * Delegates to the service manager singleton; it is the counterpart of bindTencentPLNServer.
     */
    public static void unbindTencentPLNServer() {
        PhoneNumberLocatorServerMgr.getInstance().unbind();
    }
}

/*
 * Chooses which sticker identifiers to offer for the SIM's country. A lazily created singleton
 * builds tables that map three-digit mobile country codes to preload and stub sticker lists. The
 * create methods read the SIM operator and take its country code to pick a list. Feature and
 * permission checks gate both lookups: without stub-sticker support, the preload list falls back
 * to a fixed list of all six preload ids and the stub list becomes null. hasStubStickerList builds
 * on createStubAppList to test a single package name.
 */
package com.android.incallui.agif.stubapp;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.agif.AgifFeature;
import com.android.incallui.log.InCallUILog;
import com.samsung.android.provider.agifcallprovider.util.PrefHelper;

import java.util.HashMap;

public class StubAppListFactory {
    private static final String TAG = "StubAppListFactory";
    /**
     * Each code in the KOREA, USA and CHINA lists is mapped by initNationProfile to that group's
     * preload and stub arrays.
     */
    private static String[] CHINA_STICKER_LIST = new String[]{"460", "454"};
    private static String[] EUR_STICKER_LIST = new String[]{"232"};
    private static String[] KOREA_STICKER_LIST = new String[]{
            "505", "404", "510",
            "440", "450", "502",
            "530", "515", "525",
            "466", "420", "286",
            "452"};
    private static String[] USA_STICKER_LIST = new String[]{"722", "724", "302", "730", "732", "334", "716", "310", "311"};
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile StubAppListFactory sInstance;
    private Context mContext = InCallApp.getInstance();
    /**
     * Country tables keyed by MCC. The values are the shared array constants, not copies, so
     * writing into a returned array changes it for every later lookup.
     */
    private HashMap<String, String[]> mNationStubStickerProfile = new HashMap();
    private HashMap<String, String[]> mNationPreloadStickerProfile = new HashMap();
    /**
     * Region tables keyed by one-character strings; the create methods read only the "2" entry, as
     * the fallback for codes missing from the country tables.
     */
    private HashMap<String, String[]> mRegionStubStickerProfile = new HashMap();
    private HashMap<String, String[]> mRegionPreloadStickerProfile = new HashMap();

    /**
     * Fills both table pairs. Nothing else in this class writes to them afterwards, so concurrent
     * lookups read a fixed state.
     */
    public StubAppListFactory() {
        this.initNationProfile();
        this.initRegionProfile();
    }

    /**
     * Stub stickers need both the feature checks and, when the feature_chn flag is set, network
     * permission.
     */
    public static boolean canCreateStubStickers() {
        return supportStubStickerFeature() && isNetworkPermissionAllowed();
    }

    /**
     * Checks once without the lock for speed, then again under the class lock so two racing
     * callers build only one instance.
     */
    public static StubAppListFactory getInstance() {
        if (sInstance == null) {
            synchronized (StubAppListFactory.class) {
                if (sInstance == null) {
                    sInstance = new StubAppListFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * The three MCC lists share no code, so the order of these calls does not change the result.
     */
    private void initNationProfile() {
        this.makeHashMapList(KOREA_STICKER_LIST, PreloadSticker.KOREA, StubSticker.KOREA);
        this.makeHashMapList(USA_STICKER_LIST, PreloadSticker.USA, StubSticker.USA);
        this.makeHashMapList(CHINA_STICKER_LIST, PreloadSticker.CHINA, StubSticker.CHINA);
    }

    private void initRegionProfile() {
        this.mRegionPreloadStickerProfile.put("0", PreloadSticker.EUROPE);
        this.mRegionPreloadStickerProfile.put("2", PreloadSticker.EUROPE);
        this.mRegionPreloadStickerProfile.put("3", PreloadSticker.USA);
        this.mRegionPreloadStickerProfile.put("4", PreloadSticker.CHINA);
        this.mRegionPreloadStickerProfile.put("5", PreloadSticker.EUROPE);
        this.mRegionPreloadStickerProfile.put("6", PreloadSticker.EUROPE);
        this.mRegionPreloadStickerProfile.put("7", PreloadSticker.EUROPE);
        this.mRegionPreloadStickerProfile.put("9", PreloadSticker.EUROPE);
        this.mRegionStubStickerProfile.put("0", StubSticker.EUROPE);
        this.mRegionStubStickerProfile.put("2", StubSticker.EUROPE);
        this.mRegionStubStickerProfile.put("3", StubSticker.USA);
        this.mRegionStubStickerProfile.put("4", StubSticker.CHINA);
        this.mRegionStubStickerProfile.put("5", StubSticker.EUROPE);
        this.mRegionStubStickerProfile.put("6", StubSticker.EUROPE);
        this.mRegionStubStickerProfile.put("7", StubSticker.EUROPE);
        this.mRegionStubStickerProfile.put("9", StubSticker.EUROPE);
    }

    /**
     * Without the feature_chn flag, permission is always granted; with it, the system database
     * setting decides.
     */
    public static boolean isNetworkPermissionAllowed() {
        if (!InCallUIFeature.hasFeature("feature_chn")) {
            return true;
        }
        return InCallUISystemDB.isNetworkPermissionAllowed();
    }

    /**
     * Reads a stored preference that defaults to true when it has never been set, and logs the
     * value on every call.
     */
    public static boolean isSupportGalaxyApps() {
        boolean property = PrefHelper.getBoolean(InCallApp.getInstance(), "pref_key_support_galaxy_apps", true);
        Log.i("StubAppListFactory", "isSupportGalaxyApps-" + property);
        return property;
    }

    public static boolean isSupportStubApp() {
        boolean property = PrefHelper.getBoolean(InCallApp.getInstance(), "pref_key_support_stub_app", true);
        Log.i("StubAppListFactory", "isSupportStubApp-" + property);
        return property;
    }

    // Maps every MCC of the list to the given preload and stub sticker lists
    private void makeHashMapList(String[] mccList, String[] preloadList, String[] stubList) {
        for (String mcc : mccList) {
            this.mNationPreloadStickerProfile.put(mcc, preloadList);
            this.mNationStubStickerProfile.put(mcc, stubList);
        }
    }

    /**
     * All three conditions must hold; reject-only AGIF mode alone turns stub stickers off.
     */
    public static boolean supportStubStickerFeature() {
        return !AgifFeature.isSupportedAgifRejectOnly() && StubAppListFactory.isSupportGalaxyApps() && StubAppListFactory.isSupportStubApp();
    }

    /**
     * Example: an operator of "45005" gives the MCC "450", which is in the KOREA list, so
     * PreloadSticker.KOREA is returned. An operator of "23201" gives "232", which is not in the
     * country table, so the region "2" entry (EUROPE) is returned.
     */
    public String[] createPreloadAppList(Context context) {
        if (!StubAppListFactory.supportStubStickerFeature()) {
            return PreloadSticker.SUPPORT_REJECT_ONLY_LIST;
        }
        String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        String[] preloadList;
        // A null operator or one shorter than four characters skips the lookup and makes the
        // method return null.
        if (simOperator != null && simOperator.length() >= 4) {
            // the first three digits of the SIM operator are the MCC
            String mcc = simOperator.substring(0, 3);
            preloadList = this.mNationPreloadStickerProfile.get(mcc);
            if (preloadList == null) {
                preloadList = this.mRegionPreloadStickerProfile.get("2");
            }
        } else {
            preloadList = null;
        }
        return preloadList;
    }

    /**
     * Same MCC lookup as createPreloadAppList, but with the stricter canCreateStubStickers gate,
     * and it returns null rather than a fixed list when that gate fails.
     */
    public String[] createStubAppList(Context context) {
        if (!StubAppListFactory.canCreateStubStickers()) {
            return null;
        }
        String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        String[] stubList;
        if (simOperator != null && simOperator.length() >= 4) {
            String mcc = simOperator.substring(0, 3);
            InCallUILog.d("StubAppListFactory", "createStubAppList: ");
            stubList = this.mNationStubStickerProfile.get(mcc);
            if (stubList == null) {
                stubList = this.mRegionStubStickerProfile.get("2");
            }
        } else {
            stubList = null;
        }
        return stubList;
    }

    /**
     * Rebuilds the list on each call, so the answer follows the current SIM and preferences. The
     * comparison ignores case, and a null list or no match gives false.
     */
    public boolean hasStubStickerList(Context context, String packageName) {
        String[] stubAppList = this.createStubAppList(context);
        if (stubAppList != null) {
            int n = stubAppList.length;
            for (int i = 0; i < n; ++i) {
                if (!stubAppList[i].equalsIgnoreCase(packageName)) continue;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Short sticker ids grouped per market; SUPPORT_REJECT_ONLY_LIST holds all six ids and is the
     * only list that contains CUTEMONSTERS.
     */
    private static class PreloadSticker {
        private static final String BREADY = "artistone_bready";
        private static final String CUTEMONSTERS = "artistfour_cutemonsters-friends";
        private static final String FATCAT = "studioone_fatcat";
        private static final String KIKO = "studioone_kiko";
        private static final String NO_BIG_DEAL = "artisttwo_nobigdeal";
        private static final String POTATO = "artistthree_potato";
        private static final String[] CHINA = new String[]{"artistone_bready", POTATO};
        private static final String[] EUROPE = new String[]{"artisttwo_nobigdeal", "studioone_fatcat"};
        private static final String[] KOREA = new String[]{"studioone_kiko", "artistone_bready"};
        private static final String[] SUPPORT_REJECT_ONLY_LIST = new String[]{"artisttwo_nobigdeal", "studioone_fatcat", "artistone_bready", POTATO, "studioone_kiko", CUTEMONSTERS};
        private static final String[] USA = new String[]{POTATO, "artisttwo_nobigdeal"};

        private PreloadSticker() {
        }
    }

    /**
     * Package-style names that hasStubStickerList compares against the package name it is given.
     */
    private static class StubSticker {
        private static final String BONGDARI_BEAR_001A = "com.ddungsang.bongdaribear001A.stickera";
        private static final String BREADY = "com.artistone.bready.stickera";
        private static final String EBICHU = "com.ebichu.stickera";
        private static final String GASPARD_ET_LISA = "com.ddungsang.GaspardEtLisa001A.stickera";
        private static final String HIOMONKEY = "com.hiomonkey.stickera";
        private static final String ICAT_001A = "com.ddungsang.icat001A.stickera";
        private static final String LOUISSIAM_001A = "com.ddungsang.louissiam001A.stickera";
        private static final String MUNCH_001A = "com.ddungsang.munch001A.stickera";
        private static final String NAUGHTY_NUTS = "com.ddungsang.NaughtyNuts001A.stickera";
        private static final String[] CHINA = new String[]{HIOMONKEY, ICAT_001A, BONGDARI_BEAR_001A, LOUISSIAM_001A, EBICHU};
        private static final String[] EUROPE = new String[]{LOUISSIAM_001A, MUNCH_001A, HIOMONKEY, EBICHU, GASPARD_ET_LISA};
        private static final String[] KOREA = new String[]{LOUISSIAM_001A, HIOMONKEY, MUNCH_001A, GASPARD_ET_LISA, EBICHU};
        private static final String[] USA =
                new String[]{BREADY, BONGDARI_BEAR_001A, ICAT_001A, GASPARD_ET_LISA, MUNCH_001A};

        private StubSticker() {
        }
    }

}

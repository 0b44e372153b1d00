/*
 * Keeps process-wide static state for an IVR menu shown during calls, tying an IVR engine session
 * (api) to the shared LowerMenuAdapter. VCC_init configures the engine with storage and resource
 * folders, and the session-creating method opens a session for a dialed number. VCC_obtainIVR asks
 * that session whether the number has a menu and stores the answer in isHasIVR, and IvrTask then
 * loads menu layers off the UI thread and hands them to the adapter. The remaining static flags
 * track pager display, dialpad, menu-press and IVR mode, and setDisplayIVRPager notifies a single
 * listener when the pager goes away.
 */
package com.android.incallui.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.UserManager;
import android.util.Log;
import android.widget.AdapterView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.widget.LowerMenuAdapter;
import com.velroto.sdk.ivr.ItemNodeType;
import com.velroto.sdk.ivr.offline.IvrEngine;
import com.velroto.sdk.ivr.IvrConfig;
import com.velroto.sdk.ivr.NetworkPolicy;
import com.velroto.sdk.ivr.callback.DefaultResultCallback;
import com.velroto.sdk.ivr.MenuProvider;
import com.velroto.sdk.ivr.model.INode;
import com.velroto.sdk.ivr.model.ItemNode;
import com.velroto.sdk.ivr.model.LayerMenu;
import com.velroto.sdk.ivr.model.ShortcutNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 기능: 1.아웃고잉팝에 보여지는 ivr menu 관리 2.ivr menu packet을 네트워크에서 update하고 관리 3.
 * ivrpager안의 메뉴 ui 관리(dailpad created,update on/off,iet settings,update ivr menu from
 * network).
 */
public class VisualCallCenter {
    private static VisualCallCenter instance;
    static MenuProvider api;
    static IvrTask ivrTask = null;
    static LowerMenuAdapter lowerMenuAdapter;
    static String mCallNum = null;
    static String moArea = "010";
    static String mtArea = "010";
    static String[] oldTelNum = new String[2];
    static String oldTelNum2 = null;
    static boolean useOldState = false;
    static boolean isDispalyIVR = false;
    static boolean isMenuPressed = false;
    static boolean isHasIVR = false;
    static boolean isIVRMode = false;
    static boolean isNoMenuIVR = false;
    static boolean isDisplayDailpad = false;
    static List<INode> mNodeList = new ArrayList<INode>();
    static int oldTelNumIndex = 0;
    static OnIVRScreenRemovedListener onIVRScreenRemovedListener = null;

    public static boolean VCC_addShortcut(String index, String path) {
        return false;
    }

    /**
     * Runs only when a session exists and the last VCC_obtainIVR call found a menu, since isHasIVR
     * holds that result.
     */
    public static void VCC_checkUpdate() {
        if (api != null && isHasIVR) {
            Log.d("VisualCallCenter", "call api.checkUpdate():");
            api.start();
        }
    }

    public static void VCC_createSrinIVRApi(String telNum) {
    }

    public static void VCC_createVelrotoIVRApi(String telNum) {
        // create engine session
        if (telNum != null) {
            // remember the last two numbers to know whether the previous state can be reused
            if (telNum.equals(oldTelNum[oldTelNumIndex % 2])
                    || telNum.equals(oldTelNum[(oldTelNumIndex + 1) % 2])) {
                // Trace with both slots empty and the index at 0: A is stored in slot 0 and B in
                // slot 1. A second A then matches and sets useOldState, and a later C lands in the
                // slot the index now points to, replacing B. The index advances on a match too.
                useOldState = true;
            } else {
                oldTelNum[oldTelNumIndex % 2] = telNum;
                useOldState = false;
            }
            oldTelNumIndex = (oldTelNumIndex + 1) % 2;
            // A new session replaces api for every non-null number, whatever useOldState says; a
            // null number leaves the previous session in place.
            api = IvrEngine.getInstance().createSession(telNum, null, null);
        }
    }

    public static boolean VCC_deleteShortcut(String index) {
        return false;
    }

    /**
     * The adapter is created once with the first Context passed in; later calls return that same
     * adapter and ignore their argument.
     */
    public static synchronized LowerMenuAdapter VCC_getAdapter(Context context) {
        if (lowerMenuAdapter == null) {
            lowerMenuAdapter = new LowerMenuAdapter(context);

        }
        return lowerMenuAdapter;
    }

    /**
     * Returns an empty string instead of looking up the prompt when no session exists.
     */
    public static String VCC_getCallPath(long promptId) {
        return (api != null) ? api.getPromptById(promptId) : "";
    }

    public static ArrayList<String> getDeleteList() {
        return null;
    }

    public static boolean VCC_getDisplayDailpad() {
        return isDisplayDailpad;
    }

    public static boolean getIVRMode() {
        return isIVRMode;
    }

    public static synchronized VisualCallCenter getInstance() {
        if (instance == null) {
            instance = new VisualCallCenter();
        }
        return instance;
    }

    public static boolean getMenuPressed() {
        return isMenuPressed;
    }

    public static int VCC_getUpdateIVRLimit() {
        NetworkPolicy policy = IvrEngine.getInstance().getNetworkStrategy();
        // Maps the engine policy to the numeric limit used by VCC_setUpdateIVRLimit: WIFI is 2,
        // MOBILE_NETWORK is 1, NEVER_UPDATE is 5, and any other policy, such as UNLIMIT, is 3.
        return (policy == NetworkPolicy.WIFI) ? 2
                : (policy == NetworkPolicy.MOBILE_NETWORK) ? 1 : (policy == NetworkPolicy.NEVER_UPDATE) ? 5
                        : 3;
    }

    public static boolean isDisplayIVRPager() {
        return isDispalyIVR;
    }

    public static boolean VCC_isNoMenuIVR() {
        return isNoMenuIVR;
    }

    /**
     * True when the node at this adapter position is a leaf ItemNode or any ShortcutNode. A
     * non-leaf ItemNode, a missing adapter or a missing list gives false, and position must index
     * the adapter's current list.
     */
    public static boolean VCC_menu_getAction(AdapterView<?> parent, int position) {
        boolean result = false;
        if (lowerMenuAdapter != null && lowerMenuAdapter.getList() != null) {
            INode node = lowerMenuAdapter.getList().get(position);

            if (node instanceof ItemNode) {
                ItemNode item = (ItemNode) node;
                result = (item != null && item.getType() == ItemNodeType.LEAF_NODE);
            } else if (node instanceof ShortcutNode) {
                result = true;
            }
        }
        return result;
    }

    public static boolean VCC_menu_isShortcut(AdapterView<?> parent, int position) {
        return lowerMenuAdapter != null && lowerMenuAdapter.getList() != null
                && (lowerMenuAdapter.getList().get(position)) instanceof ShortcutNode ? true : false;
    }

    public static boolean VCC_obtainIVR(String callNum, String menu_name) {
        boolean result = false;
        mCallNum = callNum;
        // Cleared before each request, so it reflects only this call's mismatch callback.
        isNoMenuIVR = false;
        if (api != null) {
            result = api.handleAction(new DefaultResultCallback() {
                @Override
                public void onFailure() {
                    Log.d("RequestIVRCallBackImp", "onFailure");
                }

                @Override
                public void onMismatching(int reason) {
                    switch (reason) {
                        // Mismatch reasons 3 through 8 mark the number as having no menu; any
                        // other reason is only logged.
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            VisualCallCenter.isNoMenuIVR = true;
                            Log.d("VisualCallCenter", "RequestIVRCallBackImp.MF");
                            break;
                        default:
                            Log.d("VisualCallCenter", "default error");
                            break;
                    }
                }

                @Override
                public void onSuccess() {
                    Log.d("RequestIVRCallBackImp", "onSuccess");
                }
            });
        }
        // Records the request result even when no api exists, and api.stop() runs whatever the
        // result.
        isHasIVR = result;
        // Stopped right after the request whatever its result; VCC_checkUpdate calls api.start()
        // on this same session later.
        if (api != null) {
            api.stop();
        }
        return result;
    }

    public static void VCC_obtainIVRHierarchy(String callNum, int index) {
        if (lowerMenuAdapter != null) {
            // The adapter's list must already hold index, and api must be non-null, since both are
            // dereferenced here.
            INode node = lowerMenuAdapter.getList().get(index);
            api.loadMenu(node);
        }
    }

    public static void VCC_registerNetworkReceiver(Context context) {
    }

    /**
     * Nulling mNodeList means a later IvrTask run with -100 returns null, which onPostExecute
     * ignores, so the adapter keeps its last list.
     */
    public static void releaseDisplayIVRPager() {
        isDispalyIVR = false;
        isMenuPressed = false;
        mNodeList = null;
        isIVRMode = false;
    }

    public static void VCC_setDisplayDailpad(boolean enable) {
        isDisplayDailpad = enable;
    }

    public static void setDisplayIVRPager(boolean enable) {
        // The listener fires only on a true-to-false change, and the flag is cleared first so
        // isDisplayIVRPager() already reads false inside the callback. Setting the same value
        // again only stores it.
        if (isDispalyIVR && !enable) {
            isDispalyIVR = enable;
            if (onIVRScreenRemovedListener != null) {
                onIVRScreenRemovedListener.ivrScreenRemoved();
            }
        }
        isDispalyIVR = enable;
    }

    public static void setIVRMode(boolean mode) {
        isIVRMode = mode;
    }

    public static void VCC_setUpdateIVRLimit(int limit) {
        // Accepts only 1, 2, 3 and 5, the values VCC_getUpdateIVRLimit returns; any other limit
        // leaves the engine policy as it was.
        if (limit == 1) {
            IvrEngine.getInstance().setNetworkStrategy(NetworkPolicy.MOBILE_NETWORK);
        } else if (limit == 2) {
            IvrEngine.getInstance().setNetworkStrategy(NetworkPolicy.WIFI);
        } else if (limit == 3) {
            IvrEngine.getInstance().setNetworkStrategy(NetworkPolicy.UNLIMIT);
        } else if (limit == 5) {
            IvrEngine.getInstance().setNetworkStrategy(NetworkPolicy.NEVER_UPDATE);
        }

    }

    public static synchronized void VCC_unregisterNetworkReceiver(Context context) {
    }

    public static interface OnIVRScreenRemovedListener {
        public void ivrScreenRemoved();
    }

    /**
     * params[0] selects the work. -100 returns the cached mNodeList without touching the engine,
     * and -1 or an index at or past the adapter's count loads the top-level menu. Any other index
     * loads the submenu of that adapter item and sets isMenuPressed when it exists. Items come
     * before shortcuts in the resulting list.
     */
    public static class IvrTask extends AsyncTask<Integer, Void, List<INode>> {
        @Override
        protected List<INode> doInBackground(Integer... params) {
            List<INode> list = null;
            if (params[0] == -100) {
                list = mNodeList;
            } else {
                if (api != null) {
                    LayerMenu menu = null;
                    mNodeList = null;
                    List<INode> nodes = new ArrayList<INode>();
                    // mNodeList points at the list being filled, so a later -100 request replays
                    // exactly what this run loaded.
                    mNodeList = nodes;
                    if (params[0] == -1) {
                        menu = api.loadMenu((INode) null);
                    } else {
                        if (lowerMenuAdapter != null && lowerMenuAdapter.getList() != null) {
                            if (lowerMenuAdapter.getCount() <= params[0]) {
                                menu = api.loadMenu((INode) null);
                            } else {
                                INode node = lowerMenuAdapter.getList().get(params[0]);
                                menu = api.loadMenu(node);
                                if (menu != null) {
                                    isMenuPressed = true;
                                }
                            }
                        } else {
                            // Without an adapter list there is nothing to index into, so null is
                            // returned and onPostExecute leaves the adapter alone.
                            return list;
                        }
                    }

                    if (menu != null) {
                        if (menu.getItems() != null) {
                            nodes.addAll(menu.getItems());
                        }
                        if (menu.getShortcuts() != null) {
                            nodes.addAll(menu.getShortcuts());
                        }
                    }

                    list = nodes;

                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<INode> result) {
            super.onPostExecute(result);
            // Runs on the UI thread; a null result, from a missing session, a missing adapter list
            // or a cleared cache, keeps the current menu.
            if (result != null && lowerMenuAdapter != null) {
                lowerMenuAdapter.setList(result);
                lowerMenuAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public void VCC_deleteShortCutsFromInCallUI() {
        return;
    }

    public ArrayList<String> VCC_getShortcutForDialog() {
        return null;
    }

    public void VCC_init(Context appContext) {
        String hmeFolderPath;
        // While the user is still locked only device-protected storage is available, so both the
        // data folder and the Context given to the engine switch to the device-protected one.
        Context apiContext = appContext.createDeviceProtectedStorageContext();
        String folderPath;
        UserManager um = (UserManager) apiContext
                .getSystemService(Context.USER_SERVICE);
        if (!um.isUserUnlocked()) {
            appContext = apiContext;
            Log.d("VisualCallCenter", "Direct Boot mode running");
            folderPath = apiContext.getDataDir().getAbsolutePath() + "/";
        } else {
            folderPath = appContext.getDataDir().getAbsolutePath() + "/";
        }
        File file = new File(folderPath);
        if (!file.exists()) {
            Log.d("VisualCallCenter", "!file.exists():");
            // If the folder cannot be created, the engine is left uninitialized.
            if (!file.mkdirs()) {
                Log.d("VisualCallCenter", "file fail:");
                return;
            }
            Log.d("VisualCallCenter", "file success:");
        }

        if (InCallUIFeature.hasFeature("feature_cmcc")) {
            hmeFolderPath = "odm/omc/CHM/etc";
        } else {
            hmeFolderPath = "odm/omc/CHC/etc";
        }

        // This flag overrides the choice above, and setResourceDir resolves the path under the
        // filesystem root.
        if (InCallUIFeature.hasFeature("ivr_o_osup_csc_location")) {
            hmeFolderPath = "system/csc";
        }

        // The cache lives under the chosen data folder. Updates start on the WIFI policy, reported
        // as limit 2, with an update interval of 168 hours, one week.
        IvrConfig config = new IvrConfig.Builder(appContext)
                .setApiKey("YOUR_API_ID")
                .setSecret("YOUR_API_KEY")
                .setCacheDir(new File(folderPath + "velroto/ivr"))
                .setResourceDir(new File("/", hmeFolderPath))
                .setNetworkPolicy(NetworkPolicy.WIFI)
                .setUpdateIntervalHours(168)
                .build();

        // initialize engine
        IvrEngine.getInstance().init(config, false);
    }

    public boolean VCC_isShortcutPath(String path) {
        return false;
    }

    public void setOnIVRScreenRemovedListener(final OnIVRScreenRemovedListener onIVRScreenRemovedListener) {
        // The listener field is static, so whichever instance sets it last replaces the one
        // setDisplayIVRPager calls.
        this.onIVRScreenRemovedListener = onIVRScreenRemovedListener;
    }
}

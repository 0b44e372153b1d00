/*
 * Provides IVR menus from offline packet files for one phone number. The constructor picks a
 * packet directory from the number's first character and normalizes the number into a local form
 * with area code. loadMenu reads, unpacks and parses the matching packet on its first successful
 * call, then walks the menu tree as nodes are selected, keeping the walk in navPath. getPromptById
 * turns navPath into a dial string with delay separators. handleAction reports by callback whether
 * a packet exists, and stop resets the static match state that handleAction reads.
 */
package com.velroto.sdk.ivr.local;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.velroto.ivr.io.FileReader;
import com.velroto.ivr.util.GzipUtils;
import com.velroto.ivr.util.Logger;
import com.velroto.sdk.ivr.ItemNodeType;
import com.velroto.sdk.ivr.MenuProvider;
import com.velroto.sdk.ivr.callback.DefaultResultCallback;
import com.velroto.sdk.ivr.callback.ResultCallback;
import com.velroto.sdk.ivr.model.INode;
import com.velroto.sdk.ivr.model.IvrEntity;
import com.velroto.sdk.ivr.model.IvrMenu;
import com.velroto.sdk.ivr.model.ItemNode;
import com.velroto.sdk.ivr.model.LayerMenu;
import com.velroto.sdk.ivr.model.ShortcutNode;
import com.velroto.sdk.ivr.parser.IvrDataParser;
import com.velroto.sdk.ivr.parser.SpecialTelParser;
import com.velroto.sdk.ivr.service.IvrCacheService;
import com.velroto.sdk.ivr.util.Base64Util;
import com.velroto.sdk.ivr.util.Config2;
import com.velroto.sdk.ivr.util.DataFileUtil;
import com.velroto.sdk.ivr.util.OperatorUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;

public class LocalIvrManager implements MenuProvider {

    /**
     * Only the read lock is taken in this class, so concurrent readLocalIvrData calls never block
     * one another here; the lock is non-fair.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock(false);

    private final FileReader fileReader = new FileReader();

    private final IvrDataParser ivrStore = new IvrDataParser();

    /**
     * Guards rootMenu, layerMenu and navPath, which loadMenu changes and getPromptById reads.
     */
    private final Object menuLock = new Object();

    /**
     * The menu layer handed back by the latest loadMenu call. It is null until a packet is parsed,
     * and again after a return-up from the top layer.
     */
    private LayerMenu layerMenu;

    /**
     * The first IvrMenu of the parsed packet; while it is null, loadMenu keeps trying to read the
     * packet.
     */
    private IvrMenu rootMenu;

    /**
     * Nodes selected from the root down to the current layer, with at most one leaf, always last,
     * which the leaf and return branches of loadMenu maintain.
     */
    private LinkedList<INode> navPath = new LinkedList<INode>();

    private String telNum;
    private String moArea;
    private String mtArea;
    private int ivrType;
    private File packetDir;
    private Context appContext;

    private File offlineDir;

    public LocalIvrManager(Context context, File packetDir, int ivrType, String number, String moArea, String mtArea) {
        if (context == null) {
            Logger.errorMessage("VelrotoIVR", " the context is null ");
        }
        if (!TextUtils.isEmpty(number)) {
            if (packetDir == null || !packetDir.exists()) {
                // Used only when a number is given but the packet directory is null or missing;
                // the path lies under external storage.
                offlineDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "velroto/ivr");
                Logger.errorMessage("VelrotoIVR", " offline packet directory is null, so set up " +
                        "default directory = " + offlineDir.getPath() + ", please review your code! ");
            }
            // fall back to the default directory when the packet directory is missing
            File baseDir = packetDir != null && packetDir.exists() ? packetDir : offlineDir;
            // Packets are grouped by the first character of the number as passed in, before
            // formatTelNum changes it, so packetDir "/p" and number "01012345678" give "/p/0".
            // With an empty number offlineDir stays null, and formatTelNum then returns before
            // loading the special list.
            offlineDir = new File(baseDir.getPath() + File.separator + number.substring(0, 1));
        }
        this.ivrType = ivrType;
        this.packetDir = packetDir;
        this.appContext = context.getApplicationContext();
        this.telNum = number;
        this.moArea = moArea;
        this.mtArea = mtArea;
        Logger.info("VelrotoIVR", "telNum=" + telNum + ",moArea=" + moArea + ",mtArea=" + mtArea);
        // Runs after the fields are set because it rewrites telNum and mtArea, and it needs
        // offlineDir to locate the special-number list.
        this.formatTelNum();

    }

    /**
     * Returns the packet's JSON text, or null when the number is empty, no file matches, the file
     * reads as null, or an IOException is thrown; the read lock is released in finally on every
     * one of these paths.
     */
    private String readLocalIvrData(String num, String moArea, String mtArea, int ivrType) {

        if (TextUtils.isEmpty(num)) {
            return null;
        }

        String json = null;

        lock.readLock().lock();

        try {
            Logger.info("VelrotoIVR", " read local ivr data of the number : " + num);
            // The match uses the number, both area codes and the IVR type, so a change to any of
            // them during formatting changes which file is found.
            String fileName = DataFileUtil.findMatchingFile(offlineDir, num, moArea, mtArea, ivrType);

            if (TextUtils.isEmpty(fileName)) {
                Logger.info("VelrotoIVR", " not found local ivr file about number " + num);
                return null;
            }

            byte[] zipedFile = fileReader.readBytes(new File(offlineDir, fileName));

            if (zipedFile == null) {
                Logger.info("VelrotoIVR", " the ivr data of number : " + num + " is empty ");
                return null;
            }

            byte[] data = GzipUtils.decompress(zipedFile);
            // A decompressed payload of 100 bytes gives a 84-byte buffer filled from bytes 10
            // through 93.
            byte[] temp = new byte[data.length - 16];
            byte[] base64 = null;

            // strip the 10-byte header and the 6-byte trailer
            for (int i = 10; i < (data.length - 6); i++) {
                temp[i - 10] = data[i];
            }

            base64 = Base64Util.decodeBase64(temp);
            // Decodes with the platform default charset.
            json = new String(base64);
            Logger.info("VelrotoIVR", " the json string of ivr data about number : " + num + " is [ " + json + " ]");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            lock.readLock().unlock();
        }

        return json;
    }

    /**
     * Rewrites telNum into local form and may set mtArea from a country or trunk prefix;
     * handleAction and readLocalIvrData rely on this normalized value.
     */
    private void formatTelNum() {

        Logger.info("VelrotoIVR", " format number as local standard type ");

        if (TextUtils.isEmpty(this.telNum)) {
            return;
        }

        // The special list is a shared static loaded once for every instance, from the first
        // instance that formats a non-empty number.
        if (Config2.specialTelList == null) {
            Config2.specialTelList = loadSpecialTelList();
        }

        // Spaces and dashes are removed before prefix checks, so "+86 21-8765 4321" becomes
        // "+862187654321".
        this.telNum = this.telNum.replaceAll(" ", "");

        this.telNum = this.telNum.replaceAll("-", "");

        if (telNum.startsWith("+86") || telNum.startsWith("086")
                || telNum.startsWith(" 86")) {// 如果号码以+86，086开
            // 头，则去掉+86
            this.telNum = this.telNum.substring(3);

            // Numbers in the special list keep their digits after "+86". For others a two-digit
            // area code is tried before a three-digit one: "2187654321" with "21" listed gives
            // mtArea "021" and telNum "87654321". The length check keeps the substring calls in
            // range.
            if (this.telNum.length() > 2 && !Config2.specialTelList.contains(this.telNum)) {
                if (Config2.areaCodeList.contains(telNum.substring(0, 2))) {
                    this.mtArea = "0" + this.telNum.substring(0, 2);
                    this.telNum = this.telNum.substring(2);
                } else if (Config2.areaCodeList.contains(telNum.substring(0, 3))) {
                    this.mtArea = "0" + this.telNum.substring(0, 3);
                    this.telNum = this.telNum.substring(3);
                }
            }

        } else if (this.telNum.startsWith("0") && this.telNum.length() > 3) {
            if (Config2.areaCodeList.contains(this.telNum.substring(1, 3))) {
                this.mtArea = this.telNum.substring(0, 3);
                this.telNum = this.telNum.substring(3);
            } else if (Config2.areaCodeList.contains(this.telNum.substring(1, 4))) {
                this.mtArea = this.telNum.substring(0, 4);
                this.telNum = this.telNum.substring(4);
            }
        }

        // The areaCodeMap lookup uses mtArea without its leading 0, so mtArea "021" with a number
        // such as "96xxx" checks key "21" and yields "021" followed by that number.
        if (!TextUtils.isEmpty(mtArea) && mtArea.length() > 1
                && telNum.startsWith("96")
                && Config2.areaCodeMap.containsKey(mtArea.substring(1))) { // 对应的地区有对应的96码
            this.telNum = mtArea + this.telNum; // 把区号加在
            // 96码前面

        } else {

            // Other 7- or 8-digit local numbers get the area code too when one is known, so
            // "12345678" with mtArea "010" becomes "01012345678"; numbers starting with 95 or 1
            // are left as they are.
            if (!telNum.startsWith("95") && !telNum.startsWith("1") && !TextUtils.isEmpty(mtArea)
                    && (this.telNum.length() == 7 || this.telNum.length() == 8)) {

                this.telNum = mtArea + this.telNum; // 把区号加在前面
            }

        }

        Logger.debug("VelrotoIVR", "areaCode = " + this.mtArea
                + "_telNum = " + this.telNum);
    }

    /**
     * Only the first line of conf/specialtel.json under the packet directory is parsed; any read or JSON
     * failure yields an empty list.
     */
    private List<String> loadSpecialTelList() {
        List<String> telList = new ArrayList<String>();
        // offlineDir is the per-digit directory, so its parent is the packet base directory and
        // the file is read from that base's conf folder.
        File specialTelFile = new File(offlineDir.getParentFile() + "/conf/specialtel.json");
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(specialTelFile));
            bufferedReader = new BufferedReader(inputStreamReader);
            String StrLines = bufferedReader.readLine();

            if (StrLines != null && !TextUtils.isEmpty(StrLines)) {

                SpecialTelParser telParser = new SpecialTelParser();
                telList = telParser.parse(StrLines);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return telList;
    }

    @Override
    public LayerMenu loadMenu(INode selectedNode) {
        synchronized (menuLock) {

            // Once the root is loaded, calls navigate; otherwise the packet is read and
            // selectedNode is ignored.
            if (rootMenu != null) {
                Logger.debug("VelrotoIVR", " local menu data cache is exist ");
                if (selectedNode == null) {
                    Logger.debug("VelrotoIVR", " parameter <selectedNode> in method getIvrMenu(...) is null ");

                    // A null selection means start over: the path is emptied and the root items
                    // and shortcuts are shown again.
                    navPath.clear();

                    layerMenu = new LayerMenu();
                    layerMenu.setItems(rootMenu.getItems());
                    layerMenu.setShortcuts(rootMenu.getShortcuts());
                } else {
                    Logger.debug("VelrotoIVR", " selected normal menu ");
                    // Any node that is not an ItemNode must be a ShortcutNode. It is appended to
                    // the path and null is returned, leaving layerMenu unchanged for later calls.
                    if (!(selectedNode instanceof ItemNode)) {
                        Logger.debug("VelrotoIVR", " selected shortcut menu ");
                        ShortcutNode shortcutNode = (ShortcutNode) selectedNode;
                        navPath.addLast(shortcutNode);
                        return null;
                    }

                    List<ItemNode> itemNodes = null;
                    ItemNode itemNode = null;
                    itemNode = (ItemNode) selectedNode;
                    switch (itemNode.getType()) {
                        case LEAF_NODE:
                            Logger.info("VelrotoIVR", " selected leaf node ");
                            if (navPath.size() == 0) {
                                navPath.addLast(itemNode);
                            } else {
                                // Selecting the same leaf object again changes nothing; a
                                // different leaf replaces a trailing leaf, so the path never holds
                                // two leaves.
                                if (navPath.getLast() != itemNode) {

                                    INode precedentNode = navPath.getLast();

                                    if (precedentNode instanceof ItemNode
                                            && ((ItemNode) precedentNode).getType() == ItemNodeType.LEAF_NODE) {
                                        navPath.remove(navPath.size() - 1);
                                    }
                                    navPath.addLast(itemNode);
                                }
                            }
                            break;
                        case NONELEAF_NODE:
                            Logger.info("VelrotoIVR", " selected normal menu , and query sub menu ");
                            // With no current layer the selection is ignored and the path is left
                            // unchanged.
                            if (layerMenu != null) {

                                // Children are found by name in the current layer, taking the
                                // first match; with no match the new layer has null items.
                                for (ItemNode tmp : layerMenu.getItems()) {
                                    if (tmp.getName().equals(selectedNode.getName())) {
                                        itemNodes = tmp.getChildren();
                                        break;
                                    }
                                }
                                layerMenu = new LayerMenu();
                                layerMenu.setItems(itemNodes);
                                layerMenu.setShortcuts(null);
                                // A trailing leaf is dropped before the submenu is recorded, so
                                // the path ends with the menu now shown.
                                if (navPath != null && navPath.size() > 0) {
                                    INode precedentNode = navPath.getLast();

                                    if (precedentNode instanceof ItemNode
                                            && ((ItemNode) precedentNode).getType() == ItemNodeType.LEAF_NODE) {
                                        navPath.remove(navPath.size() - 1);
                                    }
                                }
                                navPath.addLast(selectedNode);
                            }
                            break;
                        case REPEAT_NODE:
                            // layerMenu is untouched, so the same layer is returned.
                            Logger.info("VelrotoIVR", " repeat, so return the same menu ");
                            break;
                        case RETURN_UP_NODE:
                            Logger.info("VelrotoIVR", " go back parent menu ");
                            // When a leaf was last, both it and the menu holding it are popped;
                            // otherwise only the last menu is popped.
                            if (!navPath.isEmpty() && navPath.getLast() instanceof ItemNode
                                    && ((ItemNode) navPath.getLast()).getType() == ItemNodeType.LEAF_NODE) {
                                navPath.removeLast();
                                if (!navPath.isEmpty()) {
                                    navPath.removeLast();
                                }
                            } else {
                                navPath.removeLast();
                            }

                            // The return node's parent is the menu now shown, so its grandparent's
                            // children form the layer above. For root, then A, then B, a return
                            // inside B shows A's children; with no grandparent the root layer and
                            // its shortcuts come back.
                            if (itemNode.getParent() != null) {

                                if (itemNode.getParent().getParent() != null) {
                                    layerMenu = new LayerMenu();
                                    layerMenu.setItems(itemNode.getParent().getParent().getChildren());
                                    layerMenu.setShortcuts(null);
                                } else {
                                    layerMenu = new LayerMenu();
                                    layerMenu.setItems(rootMenu.getItems());
                                    layerMenu.setShortcuts(rootMenu.getShortcuts());
                                }
                            } else {
                                Logger.errorMessage("VelrotoIVR", " top menu ");
                                // With no parent, the result is null and the path is emptied.
                                layerMenu = null;
                                navPath.clear();
                            }
                            break;
                        case RETURN_TOP_NODE:
                            Logger.info("VelrotoIVR", " go back main menu ");
                            navPath.clear();

                            layerMenu = new LayerMenu();
                            layerMenu.setItems(rootMenu.getItems());
                            layerMenu.setShortcuts(rootMenu.getShortcuts());
                            break;
                        default:
                            break;
                    }
                }
            } else {// initial

                String jsonString = readLocalIvrData(this.telNum, this.moArea, this.mtArea, this.ivrType);

                Logger.info("VelrotoIVR", " read local ivrMenu data = " + jsonString);
                IvrEntity rawIvr = null;

                try {
                    // Parse errors are only printed; rootMenu stays null, so the next call reads
                    // the file again.
                    rawIvr = ivrStore.parse(jsonString);

                    if (rawIvr != null) {

                        // The packet version is stored in a shared static used beyond this
                        // instance.
                        Config2.version = rawIvr.getVersion();

                        List<IvrMenu> ivrMenuList = rawIvr.getIvrList();

                        if (ivrMenuList != null && ivrMenuList.size() > 0) {
                            // Only the first menu in the packet is used.
                            rootMenu = ivrMenuList.get(0);

                            layerMenu = new LayerMenu();
                            layerMenu.setItems(rootMenu.getItems());
                            layerMenu.setShortcuts(rootMenu.getShortcuts());
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Can be null on the first call when no packet was found or parsed.
        return layerMenu;
    }

    @Override
    public String getPromptById(long playedTime) {

        if (playedTime < 0) {
            return null;
        }

        synchronized (menuLock) {

            StringBuilder promptConstructor = new StringBuilder();

            // The cast applies before the division, so milliseconds become whole seconds by
            // truncation: 3500 gives 3.
            int playedSecond = (int) playedTime / 1000;

            Logger.info("VelrotoIVR", " already call " + playedSecond + " seconds");

            // The prompt starts with a wait for the root delay minus the seconds already played; a
            // delay of 5 after 3 seconds asks OperatorUtil for a separator of 2.
            promptConstructor.append(OperatorUtil.buildCommaSeparator(rootMenu.getDelay() - playedSecond));

            // Shortcuts add their stored path, and items add their name followed by their own
            // delay separator, except the last entry, which gets no trailing wait.
            for (int i = 0; i < navPath.size(); i++) {

                if (navPath.get(i) instanceof ShortcutNode) {
                    promptConstructor.append(((ShortcutNode) navPath.get(i)).getPath());
                } else {

                    promptConstructor.append(navPath.get(i).getName());

                    if (i != navPath.size() - 1) {
                        promptConstructor.append(OperatorUtil.buildCommaSeparator(((ItemNode) navPath.get(i)).getDelay()));
                    }
                }
            }

            return promptConstructor.toString();
        }

    }

    @Override
    public void start() {
        // The cache service is started only for a non-empty number.
        if (!TextUtils.isEmpty(this.telNum)) {
            Intent intent = new Intent(appContext, IvrCacheService.class);
            appContext.startService(intent);
        }
    }

    @Override
    public boolean handleAction(ResultCallback callback) {
        // 读文件
        if (TextUtils.isEmpty(this.telNum)) {
            Logger.errorMessage("VelrotoIVR", " exists callback is onFailure ");
            callback.onFailure();
            return false;
        } else if (DataFileUtil.findMatchingFile(offlineDir, this.telNum, this.moArea, this.mtArea, this.ivrType) != null) {
            Logger.debug("VelrotoIVR", " exists callback is onSuccess ");
            callback.onSuccess();
            return true;
        }

        // Without a local packet the outcome depends on matchState and DIFFENT, both shared
        // statics set outside this class. Only -1 reports failure; state 2 passes the mismatch
        // code on when it is 3 to 8, and every other value returns true with no callback.
        switch (Config2.matchState) {
            case -1:
                Logger.errorMessage("VelrotoIVR", " exists callback is onFailure ");
                callback.onFailure();
                return false;
            case 2:
                Logger.info("VelrotoIVR", " exists callback is onMismatching() ");
                switch (DefaultResultCallback.DIFFENT) {
                    case 3:
                        callback.onMismatching(3);
                        break;
                    case 4:
                        callback.onMismatching(4);
                        break;
                    case 5:
                        callback.onMismatching(5);
                        break;
                    case 6:
                        callback.onMismatching(6);
                        break;
                    case 7:
                        callback.onMismatching(7);
                        break;
                    case 8:
                        callback.onMismatching(8);
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void stop() {
        // Resetting both statics to -1 makes the next handleAction without a local packet report
        // onFailure until they are set again.
        DefaultResultCallback.DIFFENT = -1;
        Config2.matchState = -1;
    }
}

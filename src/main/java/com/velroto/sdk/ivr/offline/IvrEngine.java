/*
 * Sets up one process-wide offline IVR engine. init checks an IvrConfig, stores its context and
 * passes the config to applyConfig. applyConfig fills the static Config2 fields, applies defaults
 * and records the cache and resource directories. It then calls prepareOfflineData, which may copy
 * and unzip an offline packet on a background thread guarded by packetLock, and builds the Config2
 * lookup tables from three parallel arrays. createSession reads the context and directory that
 * init sets, so init must run before any session is created.
 */
package com.velroto.sdk.ivr.offline;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.velroto.ivr.util.FileUtils2;
import com.velroto.ivr.util.Logger;
import com.velroto.ivr.util.PrefsHelper;
import com.velroto.sdk.ivr.IvrConfig;
import com.velroto.sdk.ivr.MenuProvider;
import com.velroto.sdk.ivr.NetworkPolicy;
import com.velroto.sdk.ivr.local.LocalIvrManager;
import com.velroto.sdk.ivr.util.Config2;
import com.velroto.sdk.ivr.util.DataFileUtil;
import com.velroto.sdk.ivr.util.DeviceIdProvider;
import com.velroto.sdk.ivr.util.ZipUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All state lives in the single instance from getInstance, so a later init call overwrites the
 * fields set by an earlier one.
 */
public class IvrEngine {
  private Context context;
  private NetworkPolicy networkStrategy;
  private int updateIntervalHours;
  private File ivrFileDir;
  private File userDataFile;
  private String assetsFileName;
  /**
   * Used only by the packet-preparation thread, so if two of those threads are started they run
   * one after the other and never clean, copy or unzip the directory at the same time.
   */
  private final Object packetLock = new Object();

  /**
   * The JVM creates the instance when this holder class is first loaded, which happens on the
   * first getInstance call; no explicit locking is needed for that.
   */
  private static class SingletonHolder {
    private static IvrEngine instance = new IvrEngine();
  }

  /**
   * Private, so getInstance is the only way to reach the engine.
   */
  private IvrEngine() {
  }

  public static IvrEngine getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Appends two fixed pieces and always returns "firstsecond", which init adds to a startup log
   * line.
   */
  private String buildLogSuffix(){
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("first");
    stringBuilder.append("second");
    return stringBuilder.toString();
  }

  // Builds the lookup tables: city code -> capital code, city code list, city name -> city code
  private void initCityCodes(){
    HashMap<String, String> capitalCodeMap = new HashMap<String, String>();
    HashMap<String, String> cityCodeMap = new HashMap<String, String>();
    // The 364 is only a starting capacity; the list grows if cityCodes has more entries.
    ArrayList<String> areaCodeList = new ArrayList<String>(364);
    // Relies on cityNames, cityCodes and cityAreaCodes being parallel: the same index must
    // describe the same entry in all three. If cityNames or cityAreaCodes were shorter than
    // cityCodes, this loop would throw ArrayIndexOutOfBoundsException.
    for (int index = 0; index < cityCodes.length; index++) {
      String code = cityCodes[index];
      String name = cityNames[index];
      // A code that repeats in cityCodes keeps only its last capital code, because HashMap.put
      // replaces the earlier value. For example, "898" appears many times and ends up mapped to
      // the area code at its last index.
      capitalCodeMap.put(code, cityAreaCodes[index]);
      // Unlike the maps, the list keeps duplicates and keeps array order, so it has exactly
      // cityCodes.length entries.
      areaCodeList.add(cityCodes[index]);
      // A name that appears more than once in cityNames ends up mapped to the code at its last
      // index.
      cityCodeMap.put(name, code);
    }
    // Each table is published only if Config2 does not already hold one. The first successful init
    // therefore fixes all three tables, and later calls build new tables only to drop them.
    if (Config2.capitalCodeMap == null) {
      Config2.capitalCodeMap = capitalCodeMap;
    }
    if (Config2.areaCodeList == null) {
      Config2.areaCodeList = areaCodeList;
    }

    if (Config2.cityCodeMap == null) {
      Config2.cityCodeMap = cityCodeMap;
    }
  }

  /**
   * Decides whether the offline packet in ivrFileDir must be rebuilt. If so, it starts a thread
   * that does the rebuild, and the caller returns at once without waiting for it.
   */
  private void prepareOfflineData() {
    PrefsHelper prefsHelper = new PrefsHelper.Builder(context).setName("velroto_ivr").setMode(Context.MODE_PRIVATE).build();
    boolean packetExits = prefsHelper.getBoolean("exists", false);
    // The stored version defaults to 0 when none was saved, so a first run passes 0 to
    // isNewPacket.
    boolean isNew = FileUtils2.isNewPacket(context, prefsHelper.getInt("version", 0));
    Logger.debugAll("VelrotoIVR", " offline data packet exist = " + packetExits, " assets file is new packet = " + isNew);
    // A rebuild starts if any of three checks holds: the directory has at most one child, the
    // "exists" flag was never set, or the bundled packet is judged newer than the stored version.
    // This check runs outside packetLock, so two quick init calls can each start a thread; the
    // lock then runs the two threads in turn.
    if (FileUtils2.hasAtMostOneChild(ivrFileDir) || !packetExits || isNew) {
      Logger.errorMessage("VelrotoIVR", " the target path does not exist or the offline data packet is not complete");
      new Thread(new Runnable() {
        @Override
        public void run() {
          // fileName starts as the assets packet name and may be replaced by the user packet's
          // name below. The unzip, version and delete steps all use whichever name is current at
          // that point.
          synchronized (packetLock) {
            String fileName = assetsFileName;
            // delete all old data except the zip file
            Logger.debugAll("VelrotoIVR", " prepared to delete all old data except zip file ");
            FileUtils2.cleanSubfolders(ivrFileDir);

            Logger.debugAll("VelrotoIVR", " start copy assets file " + fileName + " to " + ivrFileDir);
            // The assets copy is tried first. The user resource directory is only a fallback, used
            // when this copy fails.
            boolean isSuc = FileUtils2.copyAssetsFile(getContext(), fileName, ivrFileDir);
            if (!isSuc) {
              Logger.info("VelrotoIVR", " copy offline data packet from assets folder, copy offline data packet from user direction ");
              // The fallback runs only when DataFileUtil.isDataDirValid accepts userDataFile. If
              // it does not, isSuc stays false, and nothing is unzipped or recorded.
              if (DataFileUtil.isDataDirValid(userDataFile)) {
                isSuc = FileUtils2.copyOfflinePacket(userDataFile, ivrFileDir);
                // The name is taken from the user packet so that the unzip and delete steps below
                // open the file that was actually copied.
                fileName = FileUtils2.getOfflineFileName(userDataFile);
              }
            }
            if (isSuc) {
              Logger.info("VelrotoIVR", "copy offline data packet successfully, prepared to unzip the file");
              // The zip is unpacked into the same directory it was copied into.
              boolean isUnzipSuc = ZipUtil.unzipFile(new File(ivrFileDir, fileName), ivrFileDir);
              // The preference flags change only after a successful unzip. A failed copy or unzip
              // leaves "exists" and "version" as they were, so the check above starts the rebuild
              // again on the next init.
              if (isUnzipSuc) {
                prefsHelper.putBoolean("exists", true);
                prefsHelper.putLong("last_update_time", System.currentTimeMillis());
                // The stored version comes from the packet file name. The next init passes this
                // value to isNewPacket.
                prefsHelper.putInt("version", FileUtils2.extractVersion(fileName));
                // delete the data file
                FileUtils2.deleteFile(new File(ivrFileDir, fileName));
              }
            }
          }
        }
      }).start();
    }
  }

  /**
   * Passes the context and ivrFileDir set by init, along with -1 and the caller's three values.
   * Before init both of these fields are still null.
   */
  public MenuProvider createSession(String phoneNum, String callId,String ssnKey) {
    return new LocalIvrManager(context, ivrFileDir,-1,phoneNum, callId,ssnKey);
  }

  /**
   * Must run after context is set, because it calls context.getPackageName and DeviceIdProvider.
   * init makes sure of this by assigning context first.
   */
  protected void applyConfig(IvrConfig config) {
    Logger.debugAll("VelrotoIVR", " VelrotoIvrEngine initializes parameters ");
    Config2.apiKey = config.getApiKey();
    Config2.secret = config.getSecret();
    // These static Config2 values are replaced on every call, unlike the city tables, which are
    // set only once.
    Config2.appName = context.getPackageName();
    Config2.deviceId = DeviceIdProvider.getDeviceId2(context);
    ivrFileDir = config.getCacheDir();
    updateIntervalHours = config.getUpdateIntervalHours();
    networkStrategy = config.getNetworkPolicy();
    // With no cache directory in the config, the packet goes under "velroto/ivr" in external
    // storage.
    if (ivrFileDir == null) {
      ivrFileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "velroto/ivr");
    }
    // Any value below 1 becomes 24. For example, 0 or -5 gives 24, while 1 stays 1.
    if (updateIntervalHours < 1) {
      updateIntervalHours = 24;
    }
    // A null policy from the config becomes NetworkPolicy.WIFI, so getNetworkStrategy returns
    // non-null right after init.
    if (networkStrategy == null) {
      networkStrategy = NetworkPolicy.WIFI;
    }

    Logger.debugAll("VelrotoIVR",
        "updateIntervalByHour=" + updateIntervalHours,
        "updateNetworkStrategy=" + networkStrategy.getLabel(),
        "sdk_app_name=" + Config2.appName,
        "ivrFileDir=" + ivrFileDir.getAbsolutePath(),
        "assets file =" + FileUtils2.findAssetsFileName(context));

    // Both values are set before prepareOfflineData starts its thread, because the thread reads
    // them from these fields.
    userDataFile = config.getResourceDir();
    assetsFileName = FileUtils2.findAssetsFileName(context);
    // Returns as soon as any background thread has started, so the packet may still be copying or
    // unzipping after init returns.
    prepareOfflineData();
    // The tables are built on the calling thread. They are therefore ready when init returns, even
    // if the packet is not.
    initCityCodes();
  }

  /**
   * Synchronized on the engine, so two callers cannot run the checks and applyConfig at the same
   * time.
   */
  public synchronized void init(IvrConfig config, boolean isDebug) {
    Logger.debugAll("VelrotoIVR", " VelrotoIvrEngine init ");
    // The log level is set before the config checks, so the error messages from those checks
    // follow the chosen level. Debug mode sets level 5 and normal mode sets level 0.
    if (isDebug) {
      Log.d("VelrotoIVR", " debug ouput is opend ");
      Logger.setLevel(5, "Velroto");
    } else {
      Log.d("VelrotoIVR", " debug ouput is closed ");
      Logger.setLevel(0, "Velroto");
    }

    Logger.errorMessage("logcat", "Velroto lagcat : " + buildLogSuffix());

    // A null config throws NullPointerException; a missing context, or an empty apiKey or secret,
    // throws IllegalArgumentException. Any of these stops init before any engine field or Config2
    // value changes.
    if (config == null) {
      Logger.errorMessage("VelrotoIVR", "config is null");
      throw new NullPointerException("config is null");
    }
    if (config.getContext() == null) {
      Logger.errorMessage("VelrotoIVR", "config context is null");
      throw new IllegalArgumentException("config context is null");
    }
    if (TextUtils.isEmpty(config.getApiKey())) {
      Logger.errorMessage("VelrotoIVR", "config apiKey is empty");
      throw new IllegalArgumentException("config apiKey is empty");
    }
    if (TextUtils.isEmpty(config.getSecret())) {
      Logger.errorMessage("VelrotoIVR", "config secret is empty");
      throw new IllegalArgumentException("config secret is empty");
    }

    // context must be set before applyConfig, because applyConfig reads it.
    this.context = config.getContext();
    applyConfig(config);
  }

  /**
   * Stores the value as given, including null. The WIFI default is applied only inside
   * applyConfig, so a later init replaces this value.
   */
  public void setNetworkStrategy(NetworkPolicy strategy) {
    this.networkStrategy = strategy;
  }

  public Context getContext() {
    return context;
  }

  public File getIvrFileDir() {
    return ivrFileDir;
  }

  public NetworkPolicy getNetworkStrategy() {
    return networkStrategy;
  }

  /**
   * One name per index. Its position must match the same index in cityCodes, and initCityCodes
   * maps each name to that code.
   */
  private String[] cityNames = new String[]{"\u5317\u4eac", "\u5929\u6d25", "\u627f\u5fb7", "\u4fdd\u5b9a", "\u79e6\u7687\u5c9b",
      "\u5f20\u5bb6\u53e3", "\u90a2\u53f0", "\u6ca7\u5dde", "\u77f3\u5bb6\u5e84", "\u5510\u5c71", "\u8861\u6c34",
      "\u90af\u90f8", "\u5eca\u574a", "\u592a\u539f", "\u4e34\u6c7e", "\u5927\u540c", "\u6714\u5dde",
      "\u5415\u6881", "\u664b\u4e2d", "\u664b\u57ce", "\u8fd0\u57ce", "\u957f\u6cbb", "\u5ffb\u5dde",
      "\u9633\u6cc9", "\u5df4\u5f66\u6dd6\u5c14", "\u547c\u4f26\u8d1d\u5c14", "\u547c\u548c\u6d69\u7279",
      "\u8d64\u5cf0", "\u9102\u5c14\u591a\u65af", "\u5305\u5934", "\u963f\u62c9\u5584",
      "\u9521\u6797\u90ed\u52d2", "\u4e4c\u6d77", "\u5174\u5b89\u76df", "\u4e4c\u5170\u5bdf\u5e03",
      "\u901a\u8fbd", "\u672c\u6eaa", "\u94c1\u5cad", "\u8fbd\u9633", "\u9526\u5dde", "\u629a\u987a",
      "\u846b\u82a6\u5c9b", "\u8425\u53e3", "\u4e39\u4e1c", "\u6c88\u9633", "\u978d\u5c71", "\u5927\u8fde",
      "\u961c\u65b0", "\u671d\u9633", "\u76d8\u9526", "\u5409\u6797", "\u677e\u539f", "\u957f\u6625",
      "\u767d\u5c71", "\u5ef6\u8fb9", "\u901a\u5316", "\u8fbd\u6e90", "\u767d\u57ce", "\u56db\u5e73",
      "\u9f50\u9f50\u54c8\u5c14", "\u4f73\u6728\u65af", "\u5927\u5e86", "\u7261\u4e39\u6c5f", "\u9ed1\u6cb3",
      "\u54c8\u5c14\u6ee8", "\u5927\u5174\u5b89\u5cad", "\u4f0a\u6625", "\u7ee5\u5316", "\u9e64\u5c97",
      "\u53cc\u9e2d\u5c71", "\u4e03\u53f0\u6cb3", "\u9e21\u897f", "\u4e0a\u6d77", "\u626c\u5dde", "\u82cf\u5dde",
      "\u5e38\u5dde", "\u5357\u901a", "\u6cf0\u5dde", "\u5bbf\u8fc1", "\u76d0\u57ce", "\u9547\u6c5f",
      "\u5f90\u5dde", "\u65e0\u9521", "\u8fde\u4e91\u6e2f", "\u5357\u4eac", "\u6dee\u5b89", "\u5b81\u6ce2",
      "\u8862\u5dde", "\u676d\u5dde", "\u5609\u5174", "\u4e3d\u6c34", "\u91d1\u534e", "\u6e56\u5dde",
      "\u821f\u5c71", "\u53f0\u5dde", "\u7ecd\u5174", "\u6e29\u5dde", "\u6c60\u5dde", "\u94dc\u9675",
      "\u6ec1\u5dde", "\u868c\u57e0", "\u6dee\u5317", "\u6dee\u5357", "\u4eb3\u5dde", "\u961c\u9633",
      "\u5bbf\u5dde", "\u5b89\u5e86", "\u9a6c\u978d\u5c71", "\u5ba3\u57ce", "\u516d\u5b89", "\u829c\u6e56",
      "\u9ec4\u5c71", "\u5408\u80a5", "\u53a6\u95e8", "\u8386\u7530", "\u4e09\u660e", "\u9f99\u5ca9",
      "\u798f\u5dde", "\u6cc9\u5dde", "\u5357\u5e73", "\u5b81\u5fb7", "\u6f33\u5dde", "\u5b9c\u6625",
      "\u4e5d\u6c5f", "\u9e70\u6f6d", "\u5357\u660c", "\u65b0\u4f59", "\u629a\u5dde", "\u5409\u5b89",
      "\u4e0a\u9976", "\u8d63\u5dde", "\u666f\u5fb7\u9547", "\u840d\u4e61", "\u6dc4\u535a", "\u4e1c\u8425",
      "\u6d4e\u5b81", "\u5fb7\u5dde", "\u83cf\u6cfd", "\u9752\u5c9b", "\u6d4e\u5357", "\u6ee8\u5dde",
      "\u70df\u53f0", "\u804a\u57ce", "\u65e5\u7167", "\u6cf0\u5b89", "\u67a3\u5e84", "\u4e34\u6c82",
      "\u6f4d\u574a", "\u5a01\u6d77", "\u83b1\u829c", "\u5e73\u9876\u5c71", "\u9a7b\u9a6c\u5e97",
      "\u4e09\u95e8\u5ce1", "\u9e64\u58c1", "\u5357\u9633", "\u5468\u53e3", "\u6d1b\u9633", "\u65b0\u4e61",
      "\u90d1\u5dde", "\u6fee\u9633", "\u5546\u4e18", "\u6f2f\u6cb3", "\u6d4e\u6e90", "\u5f00\u5c01",
      "\u4fe1\u9633", "\u8bb8\u660c", "\u5b89\u9633", "\u7126\u4f5c", "\u5b5d\u611f", "\u8346\u5dde",
      "\u6069\u65bd", "\u4ed9\u6843", "\u9ec4\u5188", "\u8944\u9633", "\u8346\u95e8",
      "\u795e\u519c\u67b6\u6797\u533a", "\u5929\u95e8", "\u6f5c\u6c5f", "\u9ec4\u77f3", "\u5b9c\u660c",
      "\u54b8\u5b81", "\u9102\u5dde", "\u6b66\u6c49", "\u5341\u5830", "\u968f\u5dde", "\u682a\u6d32",
      "\u8861\u9633", "\u90b5\u9633", "\u5f20\u5bb6\u754c", "\u957f\u6c99", "\u90f4\u5dde", "\u76ca\u9633",
      "\u5cb3\u9633", "\u6e58\u897f", "\u6c38\u5dde", "\u6000\u5316", "\u5e38\u5fb7", "\u5a04\u5e95",
      "\u6e58\u6f6d", "\u4e91\u6d6e", "\u6c55\u5934", "\u6e5b\u6c5f", "\u6c55\u5c3e", "\u73e0\u6d77",
      "\u6f6e\u5dde", "\u6885\u5dde", "\u6c5f\u95e8", "\u6cb3\u6e90", "\u8302\u540d", "\u6e05\u8fdc",
      "\u6df1\u5733", "\u9633\u6c5f", "\u5e7f\u5dde", "\u63ed\u9633", "\u60e0\u5dde", "\u4e1c\u839e",
      "\u4f5b\u5c71", "\u4e2d\u5c71", "\u8087\u5e86", "\u97f6\u5173", "\u5d07\u5de6", "\u6765\u5bbe",
      "\u8d3a\u5dde", "\u8d35\u6e2f", "\u7389\u6797", "\u67f3\u5dde", "\u94a6\u5dde", "\u5317\u6d77",
      "\u5357\u5b81", "\u68a7\u5dde", "\u6842\u6797", "\u767e\u8272", "\u6cb3\u6c60", "\u9632\u57ce\u6e2f",
      "\u9675\u6c34", "\u510b\u5dde", "\u767d\u6c99", "\u743c\u6d77", "\u4fdd\u4ead", "\u660c\u6c5f",
      "\u4e50\u4e1c", "\u5b9a\u5b89\u53bf", "\u743c\u4e2d", "\u4e34\u9ad8\u53bf", "\u4e94\u6307\u5c71",
      "\u5c6f\u660c\u53bf", "\u4e09\u6c99", "\u4e1c\u65b9", "\u6f84\u8fc8\u53bf", "\u6587\u660c", "\u4e07\u5b81",
      "\u4e09\u4e9a", "\u6d77\u53e3", "\u91cd\u5e86", "\u7518\u5b5c", "\u6cf8\u5dde", "\u5185\u6c5f",
      "\u5df4\u4e2d", "\u6210\u90fd", "\u4e50\u5c71", "\u7709\u5c71", "\u5e7f\u5143", "\u7ef5\u9633",
      "\u6500\u679d\u82b1", "\u5e7f\u5b89", "\u8fbe\u5dde", "\u5357\u5145", "\u5b9c\u5bbe", "\u51c9\u5c71",
      "\u8d44\u9633", "\u5fb7\u9633", "\u81ea\u8d21", "\u963f\u575d", "\u96c5\u5b89", "\u9042\u5b81",
      "\u9075\u4e49", "\u6bd5\u8282", "\u9ed4\u5357", "\u9ed4\u897f\u5357", "\u94dc\u4ec1", "\u516d\u76d8\u6c34",
      "\u8d35\u9633", "\u9ed4\u4e1c\u5357", "\u5b89\u987a", "\u8fea\u5e86", "\u6606\u660e", "\u6012\u6c5f",
      "\u66f2\u9756", "\u7ea2\u6cb3", "\u4e34\u6ca7", "\u5927\u7406", "\u666e\u6d31", "\u5fb7\u5b8f",
      "\u4e3d\u6c5f", "\u7389\u6eaa", "\u662d\u901a", "\u4fdd\u5c71", "\u897f\u53cc\u7248\u7eb3", "\u695a\u96c4",
      "\u6587\u5c71", "\u5c71\u5357", "\u65e5\u5580\u5219", "\u660c\u90fd", "\u6797\u829d", "\u963f\u91cc",
      "\u62c9\u8428", "\u90a3\u66f2", "\u5b9d\u9e21", "\u54b8\u9633", "\u6e2d\u5357", "\u5546\u6d1b",
      "\u897f\u5b89", "\u94dc\u5ddd", "\u6c49\u4e2d", "\u6986\u6797", "\u5ef6\u5b89", "\u5b89\u5eb7",
      "\u9647\u5357", "\u91d1\u660c", "\u7518\u5357", "\u5b9a\u897f", "\u5e86\u9633", "\u5609\u5cea\u5173",
      "\u5170\u5dde", "\u9152\u6cc9", "\u5929\u6c34", "\u767d\u94f6", "\u5e73\u51c9", "\u5f20\u6396",
      "\u6b66\u5a01", "\u4e34\u590f", "\u6d77\u5357", "\u7389\u6811", "\u679c\u6d1b", "\u6d77\u5317",
      "\u9ec4\u5357", "\u6d77\u4e1c", "\u897f\u5b81", "\u6d77\u897f", "\u56fa\u539f", "\u5434\u5fe0",
      "\u77f3\u5634\u5c71", "\u94f6\u5ddd", "\u4e2d\u536b", "\u4f0a\u7281", "\u4e4c\u9c81\u6728\u9f50",
      "\u963f\u62c9\u5c14", "\u5580\u4ec0", "\u514b\u5b5c\u52d2\u82cf", "\u54c8\u5bc6",
      "\u56fe\u6728\u8212\u514b", "\u660c\u5409", "\u5410\u9c81\u756a", "\u4e94\u5bb6\u6e20",
      "\u963f\u514b\u82cf", "\u77f3\u6cb3\u5b50", "\u5854\u57ce", "\u548c\u7530", "\u514b\u62c9\u739b\u4f9d",
      "\u963f\u52d2\u6cf0", "\u535a\u5c14\u5854\u62c9", "\u5df4\u97f3\u90ed\u695e", "\u4f0a\u7281"};
  /**
   * Supplies the keys of Config2.capitalCodeMap and the entries of Config2.areaCodeList. Several
   * codes repeat, and each repeat affects the maps as described in initCityCodes.
   */
  private String[] cityCodes = new String[]{"10", "22", "314", "312", "335", "313", "319", "317", "311", "315", "318", "310", "316",
      "351", "357", "352", "349", "358", "354", "356", "359", "355", "350", "353", "478", "470", "471", "476",
      "477", "472", "483", "479", "473", "482", "474", "475", "414", "24", "419", "416", "413", "429", "417",
      "415", "24", "412", "411", "418", "421", "427", "432", "438", "431", "439", "433", "435", "437", "436",
      "434", "452", "454", "459", "453", "456", "451", "457", "458", "455", "468", "469", "464", "467", "21",
      "514", "512", "519", "513", "523", "527", "515", "511", "516", "510", "518", "25", "517", "574", "570",
      "571", "573", "578", "579", "572", "580", "576", "575", "577", "566", "562", "550", "552", "561", "554",
      "558", "558", "557", "556", "555", "563", "564", "553", "559", "551", "592", "594", "598", "597", "591",
      "595", "599", "593", "596", "795", "792", "701", "791", "790", "794", "796", "793", "797", "798", "799",
      "533", "546", "537", "534", "530", "532", "531", "543", "535", "635", "633", "538", "632", "539", "536",
      "631", "634", "375", "396", "398", "392", "377", "394", "379", "373", "371", "393", "370", "395", "391",
      "378", "376", "374", "372", "391", "712", "716", "718", "728", "713", "710", "724", "719", "728", "728",
      "714", "717", "715", "711", "27", "719", "722", "731", "734", "739", "744", "731", "735", "737", "730",
      "743", "746", "745", "736", "738", "731", "766", "754", "759", "660", "756", "768", "753", "750", "762",
      "668", "763", "755", "662", "20", "663", "752", "769", "757", "760", "758", "751", "771", "772", "774",
      "775", "775", "772", "777", "779", "771", "774", "773", "776", "778", "770", "898", "898", "898", "898",
      "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898",
      "23", "836", "830", "832", "827", "28", "833", "28", "839", "816", "812", "826", "818", "817", "831", "834",
      "28", "838", "813", "837", "835", "825", "852", "857", "854", "859", "856", "858", "851", "855", "853",
      "887", "871", "886", "874", "873", "883", "872", "879", "692", "888", "877", "870", "875", "691", "878",
      "876", "893", "892", "895", "894", "897", "891", "896", "917", "29", "913", "914", "29", "919", "916",
      "912", "911", "915", "939", "935", "941", "932", "934", "937", "931", "937", "938", "943", "933", "936",
      "935", "930", "974", "976", "975", "970", "973", "972", "971", "977", "954", "953", "952", "951", "955",
      "992", "991", "997", "998", "908", "902", "998", "994", "995", "994", "997", "993", "901", "903", "990",
      "906", "909", "996", "999"};
  /**
   * Each entry is the value mapped to the cityCodes entry at the same index. This array must have
   * at least as many entries as cityCodes.
   */
  private String[] cityAreaCodes = new String[]{"10", "22", "311", "311", "311", "311", "311", "311", "311", "311", "311", "311", "311",
      "351", "351", "351", "351", "351", "351", "351", "351", "351", "351", "351", "471", "471", "471", "471",
      "471", "471", "471", "471", "471", "471", "471", "471", "24", "24", "24", "24", "24", "24", "24", "24",
      "24", "24", "24", "24", "24", "24", "431", "431", "431", "431", "431", "431", "431", "431", "431", "451",
      "451", "451", "451", "451", "451", "451", "451", "451", "451", "451", "451", "451", "21", "25", "25", "25",
      "25", "25", "25", "25", "25", "25", "25", "25", "25", "25", "571", "571", "571", "571", "571", "571", "571",
      "571", "571", "571", "571", "551", "551", "551", "551", "551", "551", "551", "551", "551", "551", "551",
      "551", "551", "551", "551", "551", "591", "591", "591", "591", "591", "591", "591", "591", "591", "791",
      "791", "791", "791", "791", "791", "791", "791", "791", "791", "791", "531", "531", "531", "531", "531",
      "531", "531", "531", "531", "531", "531", "531", "531", "531", "531", "531", "531", "371", "371", "371",
      "371", "371", "371", "371", "371", "371", "371", "371", "371", "371", "371", "371", "371", "371", "371",
      "27", "27", "27", "27", "27", "27", "27", "27", "27", "27", "27", "27", "27", "27", "27", "27", "27", "731",
      "731", "731", "731", "731", "731", "731", "731", "731", "731", "731", "731", "731", "731", "20", "20", "20",
      "20", "20", "20", "20", "20", "20", "20", "20", "20", "20", "20", "20", "20", "20", "20", "20", "20", "20",
      "771", "771", "771", "771", "771", "771", "771", "771", "771", "771", "771", "771", "771", "771", "898",
      "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898", "898",
      "898", "898", "898", "23", "28", "28", "28", "28", "28", "28", "28", "28", "28", "28", "28", "28", "28",
      "28", "28", "28", "28", "28", "28", "28", "28", "851", "851", "851", "851", "851", "851", "851", "851",
      "851", "871", "871", "871", "871", "871", "871", "871", "871", "871", "871", "871", "871", "871", "871",
      "871", "871", "891", "891", "891", "891", "891", "891", "891", "29", "29", "29", "29", "29", "29", "29",
      "29", "29", "29", "931", "931", "931", "931", "931", "931", "931", "931", "931", "931", "931", "931", "931",
      "931", "971", "971", "971", "971", "971", "971", "971", "971", "951", "951", "951", "951", "951", "991",
      "991", "991", "991", "991", "991", "991", "991", "991", "991", "991", "991", "991", "991", "991", "991",
      "991", "991", "991"};

}

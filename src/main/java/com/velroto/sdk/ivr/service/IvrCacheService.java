/*
 * Asks a remote server whether a newer offline IVR data package exists and, if so, downloads and
 * installs it into the IvrEngine data directory. For each intent, onHandleIntent may reset the
 * stored version, then starts requestUpdate when DataFileUtil says an update is due. requestUpdate
 * runs on its own thread: it queries the server, parses the reply into IvrPkgInfo and fetches the
 * incremental or full zip through applyUpdate and downloadZip. The outcome is posted as a numeric
 * code to handler, which clears the updating flag and, on success, unpacks ivr.zip and saves the
 * new version.
 */
package com.velroto.sdk.ivr.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.velroto.download.DownloadManager;
import com.velroto.http.HttpRequest;
import com.velroto.http.HttpUtil;
import com.velroto.ivr.util.FileUtils2;
import com.velroto.ivr.util.Logger;
import com.velroto.ivr.util.PrefsHelper;
import com.velroto.sdk.ivr.model.IvrPkgInfo;
import com.velroto.sdk.ivr.offline.IvrEngine;
import com.velroto.sdk.ivr.parser.UpdateInfoParser;
import com.velroto.sdk.ivr.util.Config2;
import com.velroto.sdk.ivr.util.DataFileUtil;
import com.velroto.sdk.ivr.util.DeviceIdReader;
import com.velroto.sdk.ivr.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class IvrCacheService extends IntentService {

	/**
	 * Preferences holding the installed package version under "version", the last update time and
	 * the update server address.
	 */
	private PrefsHelper prefs;

	/**
	 * Engine singleton whose getIvrFileDir is both the download target and the unzip destination.
	 */
	private IvrEngine cacheStore;

	private static enum UpdateMode {
		UPDATE_ALL, UPDATE_INC;
	};

	/** 是否全量更新 */
	private UpdateMode updateMode = UpdateMode.UPDATE_ALL;

	/** 已下载、待安装的数据包版本号 */
	private int pendingVersion;

	public IvrCacheService() {
		super("IVR update service");
		Log.d("IVRSDK", " IVR update service start running ");
	}

	/**标志，是否正在更新*/
	private boolean updating = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Both fields are set before super.onCreate, which starts the worker that calls
		// onHandleIntent, so they are ready when it runs.
		prefs = new PrefsHelper.Builder(getApplicationContext()).setName("velroto_ivr")
				.setMode(Context.MODE_PRIVATE).build();
		cacheStore = IvrEngine.getInstance();
		super.onCreate();
	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("IVRSDK", " IVR update service stop running ");
	}

	/**
	 * @param intent
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.info("IVRSDK", " start update task ");
		// An invalid data directory resets the stored version to 0, so the request reports version
		// 0 and any server package above 0 is downloaded.
		if (!DataFileUtil.isDataDirValid(cacheStore.getIvrFileDir())) {
			prefs.putInt("version", 0);
		}
		if (DataFileUtil.shouldUpdateData(getApplicationContext())) {
			requestUpdate(String.valueOf(prefs.getInt("version", 0)));
		}
	}

	/**
	 * 请求服务器端，是否有 更新的数据包
	 * 
	 * @param localVersion
	 *            本地的数据包的版本号
	 */
	private void requestUpdate(final String localVersion) {
		Logger.info("IVRSDK", " local Version number=" + localVersion);
		// Prevents a second request from starting while one is running; only handleMessage sets
		// the flag back to false.
		if (!updating) {
			updating = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					Logger.info("IVRSDK", " start request data from server ");
					String deviceId = DeviceIdReader.getDeviceId3(getApplicationContext());
					StringBuilder sb = new StringBuilder();
					// The update server is a setting ("update_server" in the velroto_ivr prefs).
					sb.append(prefs.getString("update_server", "https://apis.ivr-update.example"));
					sb.append("/vivr/checkIvrZipVer.php");
					sb.append("?apikey=").append(Config2.apiKey);
					sb.append("&version=").append(localVersion);
					// An empty device id becomes a single space, which Uri.encode turns into %20,
					// so device_num always has a value.
					if(TextUtils.isEmpty(deviceId)){
						deviceId = " ";
					}
					sb.append("&device_num=").append(Uri.encode(deviceId));
					HttpRequest request = new HttpRequest();
					request.url = sb.toString();
					request.connectTimeout = 20000;
					request.soTimeout = 20000;
					request.context = getApplicationContext();
					Logger.info("IVRSDK", " required url = " + request.url);
					String response = null;
					try {
						response = HttpUtil.request(request);
					} catch (IOException ex) {
						ex.printStackTrace();
						Logger.info("IVRSDK", " error msg = " + (ex == null ? " null" : ex.getMessage()));
						handler.sendEmptyMessage(12);
					}
					if (!TextUtils.isEmpty(response)) {
						Logger.info("IVRSDK", " response form server = " + response);
						UpdateInfoParser parser = new UpdateInfoParser();
						IvrPkgInfo info = null;
						try {
							info = parser.parse(response);
						} catch (JSONException ex) {
							ex.printStackTrace();
							Logger.info("IVRSDK", " error msg = " + (ex == null ? " null" : ex.getMessage()));
							handler.sendEmptyMessage(12);
						}
						if (info != null) {
							// Equal versions post 13 and nothing is fetched; only a strictly
							// higher server version downloads. For example, local 3 and server 5
							// goes to applyUpdate.
							if (info.getVersion() == prefs.getInt("version", 0)) {
								handler.sendEmptyMessage(13);
							} else {
								if (info.getVersion() > prefs.getInt("version", 0)) {
									// 10 hands the installation step to handler; 11 reports a
									// failed download.
									boolean success = applyUpdate(info);
									if (success) {
										handler.sendEmptyMessage(10);
									} else {
										handler.sendEmptyMessage(11);
									}
								}
							}
						}
					} else {
						handler.sendEmptyMessage(14);
					}
				}
			}).start();
		}
	}

	/**
	 * 下载数据数据包，（全量包下载，增量包下载）
	 * 
	 * @param downLoadUrl
	 *            （ 全量包下载地址，增量包下载地址）
	 */
	private boolean downloadZip(int version, String downLoadUrl, String sign) {
		if (TextUtils.isEmpty(downLoadUrl)) {
			Logger.errorMessage("IVRSDK", " update url is null");
		} else {
			// The api key is appended with "?", so the URL from the server is expected to carry no
			// query string of its own.
			StringBuffer sb = new StringBuffer(downLoadUrl);
			sb.append("?apikey=").append(Config2.apiKey);
			DownloadManager manager = DownloadManager.getInstance(getApplicationContext());
			DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest();
			request.setUrl(sb.toString());
			request.setTargetDir(cacheStore.getIvrFileDir());
			// The package is always saved as ivr.zip, the name handler later passes to installZip.
			request.setFileName("ivr.zip");
			Logger.info("request packet", "download zip file url =" + sb.toString());
			boolean res = manager.download(request);
			Logger.info("IVRSDK", "download zip file result =" + res);
			// pendingVersion is only set after a successful download, so installZip records the
			// version of the package that was actually fetched.
			if (res) {
				pendingVersion = version;
			}
			return res;
		}
		return false;
	}

	private boolean applyUpdate(IvrPkgInfo info) {
		boolean success = false;
		// A non-empty incremental URL wins over the full one. updateMode records the choice, so
		// handler knows whether to clear old data first or apply delete.json afterwards.
		if (!TextUtils.isEmpty(info.getIncUpdateUrl())) {
			Logger.debug("IVRSDK", " update a part of offline files ");
			updateMode = UpdateMode.UPDATE_INC;
			success = downloadZip(info.getVersion(), info.getIncUpdateUrl(), info.getIncUpdateUrlSign());
		} else {
			Logger.debug("IVRSDK", " update all offline files ");
			updateMode = UpdateMode.UPDATE_ALL;
			success = downloadZip(info.getVersion(), info.getUpdateUrl(), info.getUpdateUrlSign());
		}
		return success;
	}

	/**
	 * 解压,然后安装数据包
	 * 
	 * @param zipFileName
	 *            下载数据压缩包名字,
	 */
	private void installZip(String zipFileName) {
		File zipFile = new File(cacheStore.getIvrFileDir(), zipFileName);
		// The stored version advances only when unzipping succeeds; on failure the zip stays and
		// the old version is kept, so the next check requests the package again.
		boolean unzipResult = ZipUtil.unzipFile(zipFile, cacheStore.getIvrFileDir());
		if (unzipResult) {
			FileUtils2.deleteFile(new File(cacheStore.getIvrFileDir(), zipFileName));
			prefs.putInt("version", pendingVersion);
		}
	}

	/**
	 * Built in a field initializer without a Looper, so it uses the looper of the thread that
	 * constructs the service; codes posted from the request thread are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updating = false;
			switch (msg.what) {
			case 13:
				Logger.info("IVRSDK", " do not need to update ");
				break;
			case 10:
				Logger.info("IVRSDK", " Server response successfully , Start parsing data");
				// The time is recorded once the download succeeds, before unpacking.
				prefs.putLong("last_update_time", (System.currentTimeMillis()));
				// A full package replaces the old data, so the directory is created if missing and
				// its subfolders are cleared before unzipping.
				if (updateMode == UpdateMode.UPDATE_ALL) {
					Logger.info("IVRSDK", " delete all old data except zip file ");
					if (cacheStore.getIvrFileDir() == null || !cacheStore.getIvrFileDir().exists()) {
						cacheStore.getIvrFileDir().mkdirs();
					}
					FileUtils2.cleanSubfolders(cacheStore.getIvrFileDir());
				}

				installZip("ivr.zip");

				// An incremental package unpacks over the existing data; FileUtils2 then removes
				// the files named in delete.json from the data directory.
				if (updateMode == UpdateMode.UPDATE_INC) {
					Logger.info("IVRSDK", " Delete some data file by server discarded ");
					FileUtils2.deleteFilesFromJson(cacheStore.getIvrFileDir(), "delete.json");
				}
				break;
			case 14:
				Logger.info("IVRSDK", " json string is empty, please try again later ");
				break;
			case 12:
				Logger.info("IVRSDK", " analytical exception or server is not response, please try again later ");
				break;
			case 11:
				Logger.info("IVRSDK", " download offline data packet failed , please try again later ");
				break;
			default:
				break;
			}
		};
	};
}

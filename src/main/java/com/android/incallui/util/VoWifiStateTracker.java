package com.android.incallui.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.incallui.InCallApp;
import com.samsung.android.feature.SemCscFeature;

/*
 * Tracker for the VoWifi registration state setting
 */
public class VoWifiStateTracker {
	private static final String LOG_TAG = "VoWifiStateTracker";
	/**
	 * Created once with the application context.
	 */
	private static VoWifiStateTracker sIntance;
	private Context mContext;
	private VoWifiStateListener mWfcListener;
	private boolean mIsKinetoExist;

	public static final String CSC_SPR_FEATURE_KINETO_VOWIFI = "CscFeature_Common_EnableSprintExtension";
	public static final String WFC_APP_PACKAGE_NAME = "com.oem.smartwifisupport";
	public static final String VOWIFI_ROVEIN_STATE_PREF = "com.oem.smartwifisupport.vowifi_pref_registration_state";
	public static final Uri WFC_REGISTRATION_URI = Settings.Global
			.getUriFor(VOWIFI_ROVEIN_STATE_PREF);
	
	public interface VoWifiStateListener {
		public void onVoWifiStateChanged(boolean state);
	}

	/**
	 * The Handler binds to the looper of the thread that constructs the tracker. A change that
	 * arrives with no mWfcListener set is only logged.
	 */
	private ContentObserver mWfcObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			log("Uri = " + uri);
			VoWifiStateListener listener = mWfcListener;
			if (listener != null) {
				listener.onVoWifiStateChanged(isVoWiFiRegistered());
			}
		};
	};

	private VoWifiStateTracker(Context context) {
		mContext = context;
		if (mContext == null) {
			// A null context falls back to the application context.
			mContext = InCallApp.getInstance().getApplicationContext();
		}
		// Checked once, so later installs or removals are not seen.
		mIsKinetoExist = isVowifiPackageExist();
	}

	public static VoWifiStateTracker getInstance() {
		if (sIntance == null) {
			sIntance = new VoWifiStateTracker(InCallApp.getInstance()
					.getApplicationContext());
		}
		return sIntance;
	}

	private boolean isVowifiPackageExist() {
		// Check whether the VoWifi app is installed
		PackageManager pkgMgr = mContext.getPackageManager();
		if (pkgMgr != null) {
			try {
				// Any returned state, even disabled, counts as present. Only an unknown package
				// throws.
				pkgMgr.getApplicationEnabledSetting(WFC_APP_PACKAGE_NAME);
				return true;
			} catch (IllegalArgumentException e) {
				// The name is not installed. so it will come here.
			}
		}
		return false;
	}

	private void log(String msg) {
		Log.d(LOG_TAG, msg);
	}

	/**
	 * Return if Kineto[CoDA] app is present or not.
	 * 
	 * @return true if app is present else false.
	 */
	public boolean isKinetoVowifiExist() {

		// When the feature flag is off, this returns false whether or not the package exists.
		if (SemCscFeature.getInstance().getBoolean(
				CSC_SPR_FEATURE_KINETO_VOWIFI)) {
			return mIsKinetoExist;
		}
		return false;
	}

	/**
	 * return true if wifi calling(wfc) is registered
	 */
	public boolean isVoWiFiRegistered() {
		int voWifiStateVal = android.provider.Settings.Global.getInt(
				mContext.getContentResolver(), VOWIFI_ROVEIN_STATE_PREF, 0);
		// A missing setting reads as 0. Only exactly 1 counts as registered.
		return voWifiStateVal == 1;
	}

	/**
	 * Registers the callers to get notified when the registration state of wi-fi
	 * calling feature changes.
	 * 
	 * @param callback
	 *            Pass VoWifiStateListener to notify when the wi-fi calling
	 *            registration status changes.
	 */
	public void registerForWfcRegistrationStatus(VoWifiStateListener callback) {
		// The listener is set before the observer is registered, so the first change finds it. A
		// later call replaces the listener.
		mWfcListener = callback;
		mContext.getContentResolver().registerContentObserver(
				WFC_REGISTRATION_URI, false, mWfcObserver);
		log("registerForWfcRegistrationStatus() ");
	}

	/**
	 * Unregisters for receiving notifications on VoWiFi registration state.
	 */
	public void unregisterForWfcRegistrationStatus() {
		// The observer is removed before the listener is cleared, so no change can reach a null
		// listener.
		mContext.getContentResolver().unregisterContentObserver(mWfcObserver);
		mWfcListener = null;
		log("unregisterForWfcRegistrationStatus() ");
	}
}

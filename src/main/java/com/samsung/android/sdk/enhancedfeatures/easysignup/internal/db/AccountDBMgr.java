/*
 * Stores and reads one device account's sign-up data in the auth table through
 * EasySignUpDBHandler, using content URIs that carry the imsi as a query parameter. Each setter
 * builds ContentValues for one or a few columns and upserts them: containsKey queries the row for
 * that imsi, then an insert or an update follows. addAccount writes the whole row from a
 * JoinResponse and then deletes every row whose imsi differs, so only that account remains. Each
 * getter queries one column and returns the first row's value, or null (0 for the time) when the
 * handler or the row is missing. The access token, refresh token and duid setters also push the
 * new value into the SsfClient for that imsi.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.ServiceInfo;

import java.util.ArrayList;

import org.json.JSONArray;

public class AccountDBMgr {
	private static final String TAG = "AccountDBMgr";

	/**
	 * Static synchronized, so it runs one at a time with the other synchronized methods on the
	 * class lock. That keeps the containsKey check and the following insert or update together.
	 * service_enabled is set to 1 on every call.
	 */
	public static synchronized void addAccount(String imsi, JoinResponse response, ArrayList<Integer> sids) {
		ELog.d("addAccount - " + "imsi : " + SDKLog.debugStr(imsi), TAG);
		Uri contentUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		values.put("duid", response.getDeviceUniqueId());
		values.put("refresh_token", response.getRefreshToken());
		values.put("access_token", response.getAccessToken());
		values.put("service_enabled", 1);

		// psids collects response ids with status 1; joinSids holds the response ids plus the
		// requested ones. Example: response services 10 (status 1) and 20 (status 0), requested
		// sids [20, 30] gives sids "[10]" and join_sids "[10,20,30]".
		JSONArray psids = new JSONArray();
		JSONArray joinSids = new JSONArray();
		// When getServicesInfo is null neither loop runs, so both columns are stored as "[]" and
		// the requested sids are not written either.
		if (response.getServicesInfo() != null){
			for (ServiceInfo serviceInfo : response.getServicesInfo()){
				int inputSid = serviceInfo.getServiceId();
				if (serviceInfo.getStatus() == 1) {
					psids.put(inputSid);
				}
				
				// Response ids already in the requested list are skipped here, because the loop
				// below appends every requested id, so each appears once.
				if(!sids.contains(inputSid)){
					joinSids.put(inputSid);
				}
			}
			for(Integer sidVal: sids){
				joinSids.put(sidVal.intValue());
			}
		}
		
		ELog.i("addAccount" +	" req sids:" + sids +
				" sids:" +  psids.toString()  + 
				" joinsids:" + joinSids.toString() , "TAG");
		
		values.put("sids", psids.toString());
		values.put("join_sids", joinSids.toString());
		// Upsert: containsKey decides between creating the row for this imsi and overwriting the
		// listed columns of the existing one.
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			if (!containsKey(imsi)) {
				dbHandler.insert(contentUri, values);
			} else {
				dbHandler.update(contentUri, values, null, null);
			}
		}

		try {
			// With LOCAL_DB_ENCRYPTION on, the imsi is encrypted with AESCryptoV02 before it is
			// bound as the selection argument below.
			if (CommonFeature.LOCAL_DB_ENCRYPTION) {
				imsi = AESCryptoV02.encrypt(imsi);	
			}

			// remove every other account row
			Uri deleteUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon().build();
			// The single placeholder binds this imsi, so every row for any other imsi is deleted
			// and only the row just written stays.
			String mSelectionClause = "imsi NOT IN (?)";
			if (dbHandler != null) {
				dbHandler.delete(deleteUri, mSelectionClause, new String[]{imsi});
			}	
		} catch (SQLiteConstraintException e) {
			ELog.e(e, TAG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recorded after every call, even when dbHandler was null and nothing was written.
		EPref.putLong("last_access_token_refresh_time", System.currentTimeMillis());
	}

	/**
	 * True when the query for this imsi returns at least one row; false when the handler or the
	 * cursor is null. It takes no lock itself, but every caller in this class is synchronized, so
	 * the check and the write that follows stay together.
	 */
	private static boolean containsKey(String key) {
		boolean isContainsKey = false;
		Uri queryUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", key).build();
		Cursor cursor = null;
		try {
			EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
			if (dbHandler != null) {
				cursor = dbHandler.query(queryUri, null, null, null, null);
			}
			if (cursor != null) {
				int count = cursor.getCount();
				ELog.i("count = " + count, TAG);
				isContainsKey = count > 0;
				ELog.i("containsKey cursor not null ", TAG);
			}
		} finally {
			// Closing in finally releases the cursor even if getCount throws.
			if (cursor != null) cursor.close();
		}
		ELog.d("containsKey " + key + " = " + isContainsKey, TAG);
		return isContainsKey;
	}

	/**
	 * Reads access_token from the first row matching the imsi. Returns null when there is no
	 * handler, no cursor, no row, or the column holds SQL NULL.
	 */
	public static String getAccessToken(String key) {
		String value = null;
		Uri queryUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", key).build();
		String[] projection = {"access_token"};
		Cursor cursor = null;
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			cursor = dbHandler.query(queryUri, projection, null, null, null);
		}
		// The query runs before the try, so the finally block only guards reading and closing the
		// cursor.
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("access_token");
					value = cursor.getString(columnIndex);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ELog.d("getAccessToken = " + SDKLog.debugStr(value), TAG);	
		return value;
	}

	/**
	 * Same single-column lookup as getAccessToken, for the duid column.
	 */
	public static String getDuid(String key) {
		String value = null;
		Uri queryUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", key).build();
		String[] projection = {"duid"};
		Cursor cursor = null;
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			cursor = dbHandler.query(queryUri, projection, null, null, null);
		}
		try {
			if (cursor != null && cursor.getCount() > 0) {		
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("duid");
					value = cursor.getString(columnIndex);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ELog.i("getDuid = " + value, TAG);	
		return value;
	}

	/**
	 * Unlike the other getters, this queries a separate imsi path under the base URI with no
	 * projection, and takes column 0 of the first row. Null when nothing is returned.
	 */
	public static synchronized String getImsi() {
		String key = null;
		Uri queryUri = EasySignUpDBHelper.BASE_CONTENT_URI.buildUpon()
				.appendPath("imsi").build();
		Cursor cursor = null;
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			cursor = dbHandler.query(queryUri, null, null, null, null);
		}
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					key = cursor.getString(0);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ELog.d("getImsi. imsi : " + key, TAG);		
		return key;
	}

	/**
	 * Returns the JSON array text written by addAccount or setJoinSIDs, for example "[10,20,30]",
	 * or null when the imsi has no row.
	 */
	public static String getJoinSIDs(String imsi) {

		ELog.d("getJoinSIDS(" + SDKLog.debugStr(imsi) + ")", TAG);

		String sids = null;
		Uri queryUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		String[] projection = {"join_sids"};
		Cursor cursor = null;
		try {
			EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
			if (dbHandler != null) {
				cursor = dbHandler.query(queryUri, projection, null, null, null);
			}
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("join_sids");
					sids = cursor.getString(columnIndex);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ELog.i("join sids : " + sids, TAG);
		return sids;
	}

	/**
	 * msisdn is written only by setMsisdn in this class, so this returns null until that has run
	 * for the imsi.
	 */
	public static synchronized String getMsisdn(String key) {
		String value = null;
		Uri queryUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", key).build();
		String[] projection = {"msisdn"};

		Cursor cursor = null;
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			cursor = dbHandler.query(queryUri, projection, null, null, null);
		}
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("msisdn");
					value = cursor.getString(columnIndex);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ELog.d("getMsisdn : " + SDKLog.debugStr(value), TAG);
		return value;
	}

	/**
	 * Same lookup pattern for refresh_token; null when the handler, row or value is missing.
	 */
	public static String getRefreshToken(String key) {
		String value = null;
		Uri queryUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", key).build();
		String[] projection = {"refresh_token"};

		Cursor cursor = null;
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			cursor = dbHandler.query(queryUri, projection, null, null, null);
		}
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("refresh_token");
					value = cursor.getString(columnIndex);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ELog.d("getRefreshToken = " + SDKLog.debugStr(value), TAG);
		return value;
	}

	/**
	 * Returns the JSON array of service ids stored with status 1, for example "[10]", or null when
	 * there is no row.
	 */
	public static String getSIDs(String imsi) {
		ELog.d("getSIDS(" + SDKLog.debugStr(imsi) + ")", TAG);
		String sids = null;
		Uri queryUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		String[] projection = {"sids"};
		Cursor cursor = null;
		try {
			EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
			if (dbHandler != null) {
				cursor = dbHandler.query(queryUri, projection, null, null, null);
			}
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("sids");
					sids = cursor.getString(columnIndex);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ELog.i("sids : " + sids, TAG);
		return sids;
	}

	/**
	 * Returns 0 when there is no handler or no row for the imsi.
	 */
	public static synchronized long getTNCsettingTime(String imsi) {
		long value = 0;
		Uri queryUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		String[] projection = {"tnc_setting_time"};

		Cursor cursor = null;
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			cursor = dbHandler.query(queryUri, projection, null, null, null);
		}
		try {
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("tnc_setting_time");
					value = cursor.getLong(columnIndex);
				}
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		ELog.d("getTNCsettingTime : " + value, TAG);
		return value;
	}

	/**
	 * The imsi argument is only logged: the auth and gld tables are cleared whole, whichever
	 * account they hold.
	 */
	public static synchronized void removeAccount(String imsi) {
		Context context = CommonApplication.getContext();
		ELog.d("removeAccountData(" + SDKLog.debugStr(imsi) + ")", TAG);
		EasySignUpDBHelper.getInstance(context).clearTable("auth");
		EasySignUpDBHelper.getInstance(context).clearTable("gld");
	}

	/**
	 * A null token is stored as SQL NULL through putNull. If the imsi has no row yet, the insert
	 * creates one holding only this column. The SsfClient update and the refresh-time write run
	 * even when dbHandler is null.
	 */
	public static synchronized void setAccessToken(String imsi, String accessToken) {
		ELog.d("setAccessToken(" + imsi + "), accessToken = " + SDKLog.debugStr(accessToken), TAG);
		Uri contentUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		ContentValues values = new ContentValues();
		if (accessToken == null) {
			values.putNull("access_token");	
		} else {
			values.put("access_token", accessToken);
		}	
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			if (!containsKey(imsi)) {
				dbHandler.insert(contentUri, values);
			} else {
				dbHandler.update(contentUri, values, null, null);
			}
		}

		// update cached global info
		CommonApplication.getSsfClient(imsi).setAccessToken(accessToken);
		EPref.putLong("last_access_token_refresh_time", System.currentTimeMillis());
	}

	/**
	 * Same upsert as setAccessToken for duid, and it updates the SsfClient too. It does not touch
	 * the refresh-time preference.
	 */
	public static synchronized void setDuid(String imsi, String duid) {
		ELog.d("setDuid (" + SDKLog.debugStr(imsi) + "), duid = " + duid, TAG);
		Uri contentUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		ContentValues values = new ContentValues();
		if (duid == null) {
			values.putNull("duid");
		} else {
			values.put("duid", duid);	
		}
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			if (!containsKey(imsi)) {
				dbHandler.insert(contentUri, values);
			} else {
				dbHandler.update(contentUri, values, null, null);
			}	
		}
		// update cached global info
		CommonApplication.getSsfClient(imsi).setDuid(duid);
	}
	
	/**
	 * sids keeps only status-1 ids while join_sids keeps every id. Example: services 10 (status 1)
	 * and 20 (status 0) store sids "[10]" and join_sids "[10,20]". Unlike addAccount, no requested
	 * ids are merged in.
	 */
	public static synchronized void setJoinSIDs(String imsi, ServiceInfo[] sids) {
		ELog.d("setJoinSIDS(" + SDKLog.debugStr(imsi) + ")", TAG);

		Uri contentUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();

		JSONArray sidArray = new JSONArray();
		JSONArray allSidArray = new JSONArray();
		for (ServiceInfo service : sids) {
			allSidArray.put(service.getServiceId());
			if (service.getStatus() == 1) {
				sidArray.put(service.getServiceId());
			}
		}
		String jsonArrayString = sidArray.toString();
		String allSID = allSidArray.toString();
		
		ELog.i("join sids : " + jsonArrayString, TAG);
		ContentValues values = new ContentValues();
		if (jsonArrayString == null) {
			values.putNull("sids");
		} else {
			values.put("sids", jsonArrayString);
		}
		
		if (allSID== null) {
			values.putNull("join_sids");
		} else {
			values.put("join_sids", allSID);
		}
			
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			if (!containsKey(imsi)) {
				dbHandler.insert(contentUri, values);
			} else {
				dbHandler.update(contentUri, values, null, null);
			}
		}
	}

	/**
	 * Writes only the database column; no cached client is updated.
	 */
	public static synchronized void setMsisdn(String imsi, String msisdn) {
		ELog.d("setMsisdn(" + SDKLog.debugStr(imsi) + "), msisdn = " + SDKLog.debugStr(msisdn), TAG);
		Uri contentUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		ContentValues values = new ContentValues();
		if (msisdn == null) {
			values.putNull("msisdn");
		} else {
			values.put("msisdn", msisdn);	
		}
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			if (!containsKey(imsi)) {
				dbHandler.insert(contentUri, values);
			} else {
				dbHandler.update(contentUri, values, null, null);
			}
		}
	}

	/**
	 * Updates the SsfClient like setAccessToken, but it does not record a refresh time.
	 */
	public static synchronized void setRefreshToken(String imsi, String refreshToken) {
		ELog.d("setRefreshToken (" + imsi + "), refreshToken = " + SDKLog.debugStr(refreshToken), TAG);
		Uri contentUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		ContentValues values = new ContentValues();
		if (refreshToken == null) {
			values.putNull("refresh_token");
		} else {
			values.put("refresh_token", refreshToken);
		}	
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			if (!containsKey(imsi)) {
				dbHandler.insert(contentUri, values);
			} else {
				dbHandler.update(contentUri, values, null, null);
			}
		}

		// update cached global info
		CommonApplication.getSsfClient(imsi).setRefreshToken(refreshToken);
	}

	/**
	 * Writes only the sids column (status-1 ids), so join_sids keeps its previous value. An empty
	 * array stores "[]".
	 */
	public static synchronized void setSIDs(String imsi, ServiceInfo[] sids) {
		ELog.d("setSIDS(" + SDKLog.debugStr(imsi) + ")", TAG);

		Uri contentUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();

		JSONArray sidArray = new JSONArray();
		for (ServiceInfo service : sids) {
			if (service.getStatus() == 1) {
				sidArray.put(service.getServiceId());
			}
		}
		String jsonArrayString = sidArray.toString();
		ELog.i("sids : " + jsonArrayString, TAG);
		ContentValues values = new ContentValues();
		if (jsonArrayString == null) {
			values.putNull("sids");
		} else {
			values.put("sids", jsonArrayString);
		}
		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			if (!containsKey(imsi)) {
				dbHandler.insert(contentUri, values);
			} else {
				dbHandler.update(contentUri, values, null, null);
			}
		}
	}

	/**
	 * When the imsi has no row, the insert creates one holding only tnc_setting_time.
	 */
	public static synchronized void setTNCsettingTime(String imsi, long value) {
		ELog.d("setTNCsettingTime key = " + imsi, TAG);
		Uri contentUri = EasySignUpDBHelper.AuthTable.CONTENT_URI.buildUpon()
				.appendQueryParameter("imsi", imsi).build();
		ELog.d("setTNCsettingTime : " + value, TAG);	
		ContentValues values = new ContentValues();
		values.put("tnc_setting_time", value);

		EasySignUpDBHandler dbHandler = EasySignUpDBHandler.getInstance(CommonApplication.getContext());
		if (dbHandler != null) {
			if (!containsKey(imsi)) {
				dbHandler.insert(contentUri, values);
			} else {
				dbHandler.update(contentUri, values, null, null);
			}
		}
	}
}

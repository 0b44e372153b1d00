/*
 * Keeps a list of column names whose values are encrypted with AESCryptoV02, and converts data for
 * those columns. encryptValues rewrites the listed columns of a ContentValues in place before a
 * write. decryptValues copies a query result into a MatrixCursor with the listed columns
 * decrypted. Columns must be registered through addColumnListToNeedCipher before either conversion
 * has any effect. All methods that read or change the list lock on the instance.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class DBCipherManager {
	private static final String TAG = DBCipherManager.class.getSimpleName();
	private List<String> mColumnsToNeedCipher = new ArrayList<String>();

	DBCipherManager() {
	}

	/**
	 * The contains check keeps each name in the list once, so removeColumnToNeedCipher clears a
	 * name with one removal.
	 */
	private void addColumnToNeedCipher(String column) {
		if (!mColumnsToNeedCipher.contains(column)) {
			mColumnsToNeedCipher.add(column);
		}
	}

	/**
	 * getColumnIndex returns -1 when the cursor lacks that column; one match is enough to take the
	 * copying path.
	 */
	private boolean doesHaveColumnsToDecrypt(Cursor cursor) {
		boolean hasColumnToDecrypt = false;
		for (String columnToChipher : mColumnsToNeedCipher) {
			if (cursor.getColumnIndex(columnToChipher) != -1) {
				hasColumnToDecrypt = true;
				break;
			}
		}
		return hasColumnToDecrypt;
	}

	synchronized void addColumnListToNeedCipher(List<String> columnList) {
		for (String column : columnList) {
			addColumnToNeedCipher(column);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	synchronized Cursor decryptValues(Cursor cursor) {
		if (cursor == null || cursor.getCount() == 0 || !doesHaveColumnsToDecrypt(cursor)) {
			return cursor;
		}

		String[] columns = cursor.getColumnNames();
		MatrixCursor result = new MatrixCursor(columns);
		cursor.moveToFirst();
		do {
			MatrixCursor.RowBuilder builder = result.newRow();
			for (String column : columns) {
				boolean toNeedCipher = false;
				for (String columnToChipher : mColumnsToNeedCipher) {
					if (column.equals(columnToChipher)) {
						toNeedCipher = true;
						break;
					}
				}
				int columnIndex = cursor.getColumnIndex(column);
				if (toNeedCipher) {
					String value = cursor.getString(columnIndex);
					// Empty values, and values whose decryption throws, are copied into the new
					// row as stored.
					if (!TextUtils.isEmpty(value)) {
						SDKLog.d("####f column : " + column + " / value : " + value, TAG);
						String decryptedValue = null;
						try {
							decryptedValue = AESCryptoV02.decrypt(value);
							builder.add(decryptedValue);
							SDKLog.d("####f column : " + column + " / decryptedValue : " + SDKLog.debugStr(decryptedValue), TAG);
						} catch (Exception e) {
							SDKLog.e(e, TAG);
							builder.add(value);
						}
					} else {
						builder.add(value);
					}		
				} else {
					Object value = null;
					// Other columns are copied by their SQLite type; FIELD_TYPE_NULL matches no
					// case, so null is added for it.
					int type = cursor.getType(columnIndex);
					switch (type) {
					case Cursor.FIELD_TYPE_STRING:
						value = cursor.getString(columnIndex);
						break;
					case Cursor.FIELD_TYPE_BLOB:
						value = cursor.getBlob(columnIndex);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						value = cursor.getDouble(columnIndex);
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						value = cursor.getLong(columnIndex);
						break;
					}
					builder.add(value);
				}
			}
		} while (cursor.moveToNext());
		cursor.close();
		return result;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	synchronized void encryptValues(ContentValues values) {
		if (values == null) {
			SDKLog.d("ContentValues is null", TAG);
			return;
		}

		for (String column : mColumnsToNeedCipher) {
			if (values.containsKey(column)) {
				String msg = values.getAsString(column);
				// Empty values stay as they are. If encryption throws, the column keeps its
				// plaintext value.
				if (TextUtils.isEmpty(msg)) {
					SDKLog.d("Value of " + column + " is null.", TAG);
					continue;
				}
				String encryptedMsg = null;
				try {
					encryptedMsg = AESCryptoV02.encrypt(msg);	
					SDKLog.d("column : " + column + " / msg : " + SDKLog.debugStr(msg) + " , encryptedMsg : " + encryptedMsg, TAG);
					values.put(column, encryptedMsg);
				} catch (Exception e) {
					SDKLog.e(e, TAG);
					values.put(column, msg);
				}
			}
		}
	}

	public synchronized void removeAllColumnToNeedCipher() {
		if (mColumnsToNeedCipher != null) {
			mColumnsToNeedCipher.clear();
			mColumnsToNeedCipher = new ArrayList<String>();
		}
	}

	public synchronized void removeColumnToNeedCipher(String column) {
		if (mColumnsToNeedCipher.contains(column)) {
			mColumnsToNeedCipher.remove(column);
		}
	}
}

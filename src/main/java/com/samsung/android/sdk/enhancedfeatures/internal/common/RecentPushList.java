/*
 * Remembers the timestamp extras of the last 20 new push intents in a static list. isDuplicated
 * reports a match as a duplicate and otherwise records the value, dropping the oldest entry once
 * the list is full. Intents without a positive timestamp are never reported as duplicates and are
 * not recorded.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.util.ArrayList;

/*
 * Keeps the time stamps of recently received push messages
 * to detect duplicated push messages.
 */
public class RecentPushList {
	private static final String TAG = RecentPushList.class.getSimpleName();

	private static final int MAX_LIST_COUNT = 20;

	private static ArrayList<Long> mTimeStampList = new ArrayList<Long>();

	public static boolean isDuplicated(Intent intent) {
		if (intent == null) {
			CommonLog.i("intent is null, isDuplicated returns FALSE", TAG);
			return false;
		}

		long timeStamp = getTimeStampExtra(intent);
		if (timeStamp <= 0) {
			CommonLog.i("timeStamp is not available, isDuplicated returns FALSE", TAG);
			return false;
		}

		if (mTimeStampList.contains(timeStamp)) {
			CommonLog.i("isDuplicated returns TRUE", TAG);
			return true;
		} else {
			CommonLog.i("not duplicated, isDuplicated returns FALSE", TAG);
			put(timeStamp);
			return false;
		}
	}

	/**
	 * Accepts the extra as a Long or as a numeric String; for example, "1700" gives 1700. Null,
	 * other types such as Integer, and text that does not parse all give 0.
	 */
	private static long getTimeStampExtra(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) return 0;

		if (bundle.containsKey("timeStamp")) {
			Object tmp = bundle.get("timeStamp");
			if (tmp == null) {
				return 0;
			} else if (tmp instanceof String) {
				try {
					return Long.valueOf((String) tmp);
				} catch (NumberFormatException e) {
					// not a number, treated as unavailable
				}
				return 0;
			} else if (tmp instanceof Long) {
				return (Long) tmp;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	private static void put(long timeStamp) {
		// remove(get(0)) removes by value, the first equal entry. Only unseen values are added, so
		// that entry is the oldest one at index 0.
		if (mTimeStampList.size() >= MAX_LIST_COUNT) {
			mTimeStampList.remove(mTimeStampList.get(0));
		}
		mTimeStampList.add(timeStamp);
	}
}

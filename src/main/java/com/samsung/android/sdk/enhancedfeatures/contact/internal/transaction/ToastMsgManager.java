/*
 * Creates one instance on first use, which starts a HandlerThread and a ToastHandler on its
 * looper. The handler turns message types into toast text. The network and server error types both
 * show the network_error string as a short toast. The performance type formats a ToastMessage's
 * timestamp as HH:mm:ss.SSS and shows the result as a long toast twice.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class for toast messages
 *  - TOAST_TYPE_NETWORK_ERROR ; network error
 *  - TOAST_TYPE_SERVER_ERROR ; server error
 *  - TOAST_TYPE_PERFORMANCE_TEST ; message with timestamp for performance test
 *
 */
public final class ToastMsgManager{
	public final static int TOAST_TYPE_NETWORK_ERROR = 0;
	public final static int TOAST_TYPE_SERVER_ERROR = 1;
	public final static int TOAST_TYPE_PERFORMANCE_TEST = 2;
	
	public final static String TAG = "ToastMsgManager";

	/**
	 * The handler is static and is assigned during construction. It stays null if the thread's
	 * looper is unavailable.
	 */
	private static Handler mToastHandler;
	private HandlerThread mHandlerThread;
	private Looper looper;
	private static ToastMsgManager instance = null;
	
	public static class ToastHandler extends  Handler  {
		public ToastHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String msgString = null;
			Context appContext = CommonApplication.getContext();
			// Any other message type leaves msgString null, and no toast is shown.
			if (msg.what == TOAST_TYPE_NETWORK_ERROR) {
				msgString = appContext.getResources().getString(R.string.network_error);
			} else if (msg.what == TOAST_TYPE_SERVER_ERROR) {
				msgString = appContext.getResources().getString(R.string.network_error);
			} else if (msg.what == TOAST_TYPE_PERFORMANCE_TEST) {
				// For the performance type, msg.obj must be a ToastMessage. For example, text
				// "complete getting 3 images" with a timestamp at 09:05:03.120 shows "complete
				// getting 3 images  :\n09:05:03.120".
				ToastMessage toastMessage = (ToastMessage)msg.obj;
				String myFormattedDate = new SimpleDateFormat("HH:mm:ss.SSS", java.util.Locale.KOREA).format(new Date(toastMessage.timestamp));
				msgString = toastMessage.message + "  :\n" + myFormattedDate;
			}

			if (msgString != null) {
				if (msg.what == TOAST_TYPE_PERFORMANCE_TEST) {
					// Two identical long toasts are queued one after the other, so the text stays
					// on screen for two long durations.
					Toast.makeText(appContext, msgString, Toast.LENGTH_LONG).show();
					Toast.makeText(appContext, msgString, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(appContext, msgString, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	public static class ToastMessage {
		String message;
		Long timestamp;
		
		public ToastMessage(String message, Long timestamp) {
			this.message = message;
			this.timestamp = timestamp;
		}
	}

	private ToastMsgManager() {
		mHandlerThread = new HandlerThread("ToastMsgManager");
		mHandlerThread.start();
		// getLooper waits until the new thread has prepared its looper, and returns null only if
		// the thread is not alive.
		looper = mHandlerThread.getLooper();
		if (looper != null) {
			mToastHandler = new ToastHandler(looper);
		}
	}

	/**
	 * The method is synchronized, so concurrent first calls create only one instance and one
	 * handler thread.
	 */
	public static synchronized ToastMsgManager getInstance() {
		if (instance == null) {
			instance = new ToastMsgManager();
		}
		return instance;
	}

	public void showToastMsg(int type, String msgStr, Long timestamp) {
	}
}

/*
 * Sends an MMS with an animated GIF to the caller of a rejected call, without opening the
 * messaging UI. The GIF is first copied into a new file in the external cache. An Intent is then
 * built carrying the caller's number, a fixed decline text, the file Uri and an optional SIM slot,
 * and it is handed to a bound message service through its binder. When no binder is held, the
 * Intent waits in a StrategySendMessage until onServiceConnected runs it. The single instance
 * shares the binder, the current ServiceConnection and a bound flag between the callbacks, the
 * send path and unbindMsgBgService.
 */
package com.android.incallui.agif.mms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.android.incallui.Call;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.log.InCallUILog;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.NameNumberUtils;
import com.android.mms.transaction.IMessageBackgroundSender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AgifMMSServiceManager {

    /**
     * APP_ID_PICMSG and SEND_PICFRONT are the first two arguments of every sendMessage call.
     */
    private static final int APP_ID_PICMSG = 3245;
    private static final String BACK_GROUND_MSG_SENDING = "com.samsung.android.messaging.transaction.Send.BACKGROUND_MSG";
    private static final String CLASS_MASSAGE_BACKGROUND_SENDER_SERVICE = "com.android.mms.transaction.MessageBackgroundSenderService";
    private static final String CLASS_MESSAGE_BACKGROUND_SENDER = "com.samsung.mms.transaction.IMessageBackgroundSender";
    public static final String EXTRA_SEND_TO = "SendTo";
    private static final String FORCEMMS = "forcemms";
    private static final String IMAGE_GIF = "image/gif";
    private static final String MESSAGE = "message";
    /**
     * Besides the send mode, the value 1 is used as the recipients array length, the requestApp
     * extra and the bindService flags. As flags, 1 equals Context.BIND_AUTO_CREATE, so binding
     * starts the service if needed. Changing this constant changes all of them.
     */
    public static final int ONE_PHONE_MODE = 1;
    private static final String RECIPIENTS = "recipients";
    private static final String REQUEST_APP = "requestApp";
    private static final int SEND_PICFRONT = 103;
    private static final String SIM_SLOT = "sim_slot";
    private static final String TAG = "AgifMMSServiceManager";
    public static final int TWO_PHONE_MODE = 2;
    private static AgifMMSServiceManager sInstance;
    private Context mContext = InCallApp.getInstance();
    /**
     * Set true only in onServiceConnected and false only in onServiceDisconnected;
     * unbindMsgBgService reads it but does not clear it.
     */
    private boolean mIsMsgBgServiceConnectionBind;
    /**
     * Null until connected and again after a disconnect; sendBackgroundMMS binds anew whenever it
     * is null.
     */
    private IMessageBackgroundSender mMsgBgSender;
    private ServiceConnection mMsgBgServiceConnection;

    private class StrategySendMessage implements IStrategy {
        private Intent mIntent;

        public StrategySendMessage(Intent intent) {
            this.mIntent = intent;
        }

        @Override
        public void execute() {
            // trySendMessage may fail, unbind and rebind, which replaces mMsgBgServiceConnection.
            // Comparing against this snapshot afterwards unbinds only when no rebind happened, so
            // a retry in progress is not torn down.
            ServiceConnection connection = mMsgBgServiceConnection;
            trySendMessage(this.mIntent);
            if (connection == mMsgBgServiceConnection) {
                // getInstance() returns the same singleton that owns this inner object, so this
                // unbinds the connection the send just used.
                getInstance().unbindMsgBgService();
            }
        }
    }

    interface IStrategy {
        void execute();
    }

    /**
     * The connection is stored before bindService so that StrategySendMessage and
     * unbindMsgBgService refer to this bind. The Intent names the service class explicitly inside
     * the messaging package.
     */
    private void bindMsgBgService(IStrategy strategy) {
        Intent intent = new Intent(CLASS_MESSAGE_BACKGROUND_SENDER);
        intent.setComponent(new ComponentName(InCallUIFeature.getMessagePackageName(),
                CLASS_MASSAGE_BACKGROUND_SENDER_SERVICE));
        this.mMsgBgServiceConnection = createServiceConnection(strategy);
        this.mContext.bindService(intent, this.mMsgBgServiceConnection, ONE_PHONE_MODE);
    }

    private ServiceConnection createServiceConnection(final IStrategy strategy) {
        return new ServiceConnection() {
            // The binder and flag are set before the strategy runs because the strategy's
            // trySendMessage calls through mMsgBgSender.
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                mMsgBgSender = IMessageBackgroundSender.Stub.asInterface(service);
                mMsgBgServiceConnection = this;
                mIsMsgBgServiceConnectionBind = true;
                Log.d(TAG, "bind success ");
                if (strategy != null) {
                    strategy.execute();
                }
            }

            public void onServiceDisconnected(ComponentName componentName) {
                mMsgBgSender = null;
                mIsMsgBgServiceConnectionBind = false;
                Log.d(TAG, "bind fail ");
            }
        };
    }

    /**
     * Reads the _data column of the row whose id is the Uri's last path segment; for a Uri ending
     * in /12 the selection becomes "_ID = 12". Returns null when there is no cursor or no row. A
     * non-numeric segment throws NumberFormatException out of this method. The cursor is closed on
     * every path.
     */
    private String getAgifAssetPath(Context context, Uri agifUri) {
        String agifName = null;
        Cursor cursor = null;
        try {
            int agifId = Integer.parseInt(agifUri.getLastPathSegment());
            String[] projection = new String[] { "_data" };

            String selection = "_ID = ".concat(String.valueOf(agifId));

            cursor = context.getContentResolver().query(agifUri, projection, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                agifName = cursor.getString(cursor.getColumnIndex("_data"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return agifName;
    }

    private Uri getAgifTempFileUri(Context context, Uri agifUri) {
        File agifTempFile = null;

        String agifAssetName = null;
        // Sticker provider Uris are streamed through a file descriptor; any other Uri is resolved
        // to a _data value, which is then opened as an asset name.
        if (agifUri.toString().contains("com.samsung.android.stickercenter.provider")) {
            agifTempFile = saveGifToFile(context, agifUri);
        } else {
            agifAssetName = getAgifAssetPath(mContext, agifUri);
            agifTempFile = saveGifToFile(context, agifAssetName);
        }
        Log.d(TAG, "getAgifTempFileUri() tempFile = " + agifTempFile);
        // A null result makes sendBackgroundMMS return without sending.
        return agifTempFile != null ? Uri.fromFile(agifTempFile) : null;
    }

    public static AgifMMSServiceManager getInstance() {
        if (sInstance == null) {
            synchronized (AgifMMSServiceManager.class) {
                if (sInstance == null) {
                    sInstance = new AgifMMSServiceManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns -1 unless the multi-SIM feature is on, and sendBackgroundMMS adds sim_slot only for
     * values 0 or above.
     */
    private int getSimSlotId(Call call) {
        int simSlotId = -1;
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            simSlotId = InCallUtilsMultiSIM.getPhoneId(call);
            Log.d(TAG, "sendBackgraoundMMS() : simSlotId = " + simSlotId, true);
        }
        return simSlotId;
    }

    /**
     * Copies the content behind agifUri into the temp file in 1024-byte chunks. Returns null when
     * agifUri is null or when opening, creating or copying throws an IOException.
     */
    private File saveGifToFile(Context context, Uri agifUri) {
        File agifTempFile = null;

        if (agifUri != null) {
            Log.d(TAG, "saveGifToFile() agifUri = " + agifUri);
            String tempPath = context.getExternalCacheDir().getPath();
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(agifUri, "r");

                inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);

                // Both overloads write a new uniquely named file in the external cache, so a
                // pending send keeps its own GIF. Nothing here deletes it.
                agifTempFile = File.createTempFile("reject_agif", ".gif", new File(tempPath));
                outputStream = new FileOutputStream(agifTempFile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = inputStream.read(buffer);
                    if (len <= -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
                // Clearing the result means the caller never receives a partly written file.
                agifTempFile = null;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                agifTempFile = null;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "saveGifToFile: inputStream ", e);
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "saveGifToFile: inputStream ", e);
                    }
                }
            }
        } else {
            Log.d(TAG, "AgifName is null", true);
        }
        return agifTempFile;
    }

    /**
     * Same copy as the Uri overload, but the source is opened by name from the app's AssetManager,
     * so agifName must be an asset path.
     */
    private File saveGifToFile(Context context, String agifName) {
        File agifTempFile = null;

        if (agifName != null) {
            Log.d(TAG, "saveGifToFile() agifName = " + agifName);
            String tempPath = context.getExternalCacheDir().getPath();
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getAssets().open(agifName);

                agifTempFile = File.createTempFile("reject_agif", ".gif", new File(tempPath));
                fos = new FileOutputStream(agifTempFile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = is.read(buffer);
                    if (len <= -1) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
                agifTempFile = null;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                agifTempFile = null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e(TAG, "saveGifToFile: inputStream ", e);
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "saveGifToFile: inputStream ", e);
                    }
                }
            }
        } else {
            Log.d(TAG, "AgifName is null", true);
        }
        return agifTempFile;
    }

    private void sendBackgroundMMS(Call call, Uri agifUri, int simSlotId) {
        String message = this.mContext.getResources().getString(R.string.agif_decline_message);

        String[] recipients = new String[ONE_PHONE_MODE];
        recipients[0] = call.getNumber();

        int sendTo = ONE_PHONE_MODE;
        // In active two-phone mode the number gets a "*77" prefix and SendTo becomes 2. A call
        // from 5551234 is sent to "*775551234" with SendTo 2; otherwise it goes to "5551234" with
        // SendTo 1.
        if (InCallUIFeature.hasFeature("support_twophone") && InCallUtils.isActiveTwoPhone()) {
            sendTo = TWO_PHONE_MODE;
            recipients[0] = "*77" + recipients[0];
        }

        // Without a GIF file nothing is sent: the method returns before building the Intent or
        // binding.
        if (agifUri == null) {
            return;
        }

        Intent intent = new Intent(BACK_GROUND_MSG_SENDING);
        intent.putExtra(RECIPIENTS, recipients);
        intent.putExtra(REQUEST_APP, ONE_PHONE_MODE);
        intent.putExtra(MESSAGE, message);
        intent.putExtra(FORCEMMS, true);
        intent.putExtra("android.intent.extra.STREAM", agifUri);
        intent.setType(IMAGE_GIF);
        intent.putExtra(EXTRA_SEND_TO, sendTo);
        if (0 <= simSlotId) {
            intent.putExtra(SIM_SLOT, simSlotId);
        }

        // The prepared Intent is sent later from onServiceConnected, so this call returns before
        // anything is sent.
        if (this.mMsgBgSender == null) {
            Log.e(TAG, "sendBackgroundMMS: Service not bound. cannot send message.");
            StrategySendMessage sendMsgStrategy = new StrategySendMessage(intent);
            bindMsgBgService(sendMsgStrategy);
            return;
        }
        StringBuilder append = new StringBuilder("sendBackgroundMMS: recipients-").append(recipients[0]);
        append = append.append(" requestApp-").append(ONE_PHONE_MODE);
        append = append.append(" message-").append(message);
        append = append.append(" forcemms-").append(true);
        append = append.append(" android.intent.extra.STREAM-").append(agifUri);
        append = append.append(" Type-").append(IMAGE_GIF);
        append = append.append(" sim_slot-").append(simSlotId);
        Log.i(TAG, append.toString());
        trySendMessage(intent);
    }

    /**
     * Expects mMsgBgSender to be set: sendBackgroundMMS checks it, and onServiceConnected sets it
     * first. On a RemoteException the binding is dropped and the same Intent is queued for a fresh
     * bind, so it is sent again once the service reconnects.
     */
    private void trySendMessage(Intent intent) {
        try {
            this.mMsgBgSender.sendMessage(APP_ID_PICMSG, SEND_PICFRONT, intent);
        } catch (RemoteException remoteExp) {
            InCallUILog.e(TAG, "exception occurred, try to bind the service again." + remoteExp.getMessage());
            unbindMsgBgService();
            StrategySendMessage sendMsgStrategy = new StrategySendMessage(intent);
            bindMsgBgService(sendMsgStrategy);
        }
    }

    /**
     * Does nothing for a null call. The reminder or toast is shown right after the send is started
     * or deferred, so it appears even while the message waits for the service or when no GIF could
     * be copied.
     */
    public void sendRejectWithAgifMessage(Uri agifUri, Call call) {
        if (call != null) {
            int simSlotId = getSimSlotId(call);
            Uri agifTempUri = getAgifTempFileUri(this.mContext, agifUri);
            sendBackgroundMMS(call, agifTempUri, simSlotId);
            // Only one notice is shown: the reminder activity when that setting is on, otherwise
            // the two-phone toast, otherwise the default toast, each naming the caller.
            if (InCallUISystemDB.getAddReminder()) {
                InCallUtils.startActivitySendToReminder(this.mContext, "rejected_fullscreen");
            } else if (InCallUtils.needToShowTwoPhoneToast()) {
                InCallUtils.displayToast(this.mContext.getResources().getString(R.string.agif_decline_toast_kt,
                        NameNumberUtils.getPrimaryCallerName(call)));
            } else {
                InCallUtils.displayToast(this.mContext.getResources().getString(R.string.agif_decline_toast,
                        NameNumberUtils.getPrimaryCallerName(call)));
            }
        }
    }

    /**
     * Acts only after a connection has succeeded. Because the flag stays true afterwards, a later
     * call reaches unbindService again, and the IllegalArgumentException it can throw is logged
     * and ignored.
     */
    public void unbindMsgBgService() {
        if (this.mIsMsgBgServiceConnectionBind) {
            try {
                this.mContext.unbindService(this.mMsgBgServiceConnection);
                return;
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException occur.");
                return;
            }
        }
    }
}

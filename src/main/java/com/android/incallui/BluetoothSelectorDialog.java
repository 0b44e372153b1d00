/*
 * Shows a chooser dialog that lists the connected Bluetooth headset devices during a call and
 * routes call audio to the one the user picks. showBluetoothDeviceList fetches the connected
 * devices, builds parallel name and icon arrays, and hands them to an inner ArrayAdapter. A click
 * on a row, or a select key released on the focused row, calls activeBTDevice with that row's
 * position. The position indexes the shared mDeviceList, which is cleared after a selection or a
 * cancel. The dialog is then closed, at once on cancel or through a delayed message after a
 * selection, and mBluetoothListPopup tracks the one open dialog.
 */
package com.android.incallui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.SALogging;
import com.android.incallui.wrapper.BluetoothDevicePreferenceWrapper;
import com.android.incallui.wrapper.BluetoothDeviceWrapper;
import com.android.incallui.wrapper.BluetoothHeadsetWrapper;
import com.samsung.android.graphics.spr.SemPathRenderingDrawable;

import java.util.List;

public class BluetoothSelectorDialog {
    private Context mContext;
    /**
     * Non-null only while a dialog is open. It is cleared on cancel, on dismiss, by the delayed
     * close and by dismissDialog, and showBluetoothDeviceList returns early while it is set.
     */
    private Dialog mBluetoothListPopup = null;
    /**
     * Holds the devices in the same order as the dialog rows, so row n selects mDeviceList.get(n);
     * it must not be refetched while the dialog is showing.
     */
    private List<BluetoothDevice> mDeviceList = null;
    /**
     * Row view last reported by the dialog's item-selected callback, used when a select key is
     * released; it stays null until a row gets selection focus.
     */
    private View mSelectedBluetoothItem = null;

    /**
     * Binds each row to a device name and class icon; the name and icon arrays run parallel to
     * mDeviceList, so index i of each describes the same device.
     */
    private class BluetoothArrayAdapter extends ArrayAdapter<String> {
        private static final int DISMISS_BT_POPUP = 1;
        private static final int DISMISS_BT_POPUP_DELAY = 500;
        public static final int NOT_SELECTED = -1;
        private Context mContext;
        private int[] mBTIconList;
        private String[] mStringList;
        private int resId;
        /**
         * Bound to the main looper so the dialog is dismissed on the UI thread. activeBTDevice
         * posts the message 500 ms after a selection; if the dialog was already closed by then,
         * the handler only writes a log line.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DISMISS_BT_POPUP:
                        if (mBluetoothListPopup != null) {
                            mBluetoothListPopup.dismiss();
                            mBluetoothListPopup = null;
                            Log.d(this, "Bluetooth List Popup is now dismissed");
                        } else {
                            Log.d(this, "Bluetooth List Popup is not initiated yet.");
                        }
                        break;
                }
            }
        };

        private class ViewHolder {
            LinearLayout btItemHolder;
            ImageView btImageView;
            TextView btTextView;

            private ViewHolder() {
            }
        }

        private BluetoothArrayAdapter(Context context, int resId, String[] stringList,
                int[] btIconList) {
            super(context, resId, stringList);
            this.mContext = context;
            this.mStringList = stringList;
            this.resId = resId;
            this.mBTIconList = btIconList;
        }

        /**
         * Inflates a row only when no recycled view is given, and caches its three child views in
         * a ViewHolder kept as the row's tag. The position is written into the child tags on every
         * call, so a recycled row always reports the position it currently shows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) this.mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE)).inflate(this.resId, null);
                holder = new ViewHolder();
                holder.btItemHolder = (LinearLayout)
                        convertView.findViewById(R.id.sec_bluetooth_popup_item);
                holder.btImageView = (ImageView)
                        convertView.findViewById(R.id.sec_bluetooth_popup_icon);
                holder.btTextView = (TextView)
                        convertView.findViewById(R.id.sec_bluetooth_popup_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.btItemHolder.setTag(Integer.valueOf(position));
            // A recycled row keeps its old listener; because that listener reads the tag at click
            // time, it picks up the position set just above.
            if (!holder.btItemHolder.hasOnClickListeners()) {
                holder.btItemHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activeBTDevice(view);
                    }
                });
            }

            Bitmap bmp = null;
            // The icon resource must resolve to the path-rendering drawable or to a
            // BitmapDrawable, since both branches cast the drawable to get its Bitmap.
            Drawable itemIcon = mContext.getResources().getDrawable(
                    this.mBTIconList[position], null);
            if (itemIcon instanceof SemPathRenderingDrawable) {
                bmp = ((SemPathRenderingDrawable) itemIcon).getBitmap();
            } else {
                bmp = ((BitmapDrawable) itemIcon).getBitmap();
            }

            holder.btImageView.setImageBitmap(bmp);
            holder.btImageView.setTag(Integer.valueOf(position));

            String deviceName = this.mStringList[position];
            holder.btTextView.setText(deviceName);
            holder.btTextView.setTag(Integer.valueOf(position));
            return convertView;
        }

        /**
         * Resolves a position from a view's tag. A row root view carries the ViewHolder, so the
         * Integer is read from its btItemHolder; btItemHolder itself carries the Integer directly.
         * A null view or a missing tag only logs.
         */
        private void activeBTDevice(View view) {
            Object tag = view != null ? view.getTag() : null;
            if (tag instanceof ViewHolder) {
                tag = ((ViewHolder) tag).btItemHolder.getTag();
            }
            if (tag != null) {
                int selectedBT = ((Integer) tag).intValue();
                activeBTDevice(selectedBT);
                return;
            }
            Log.d(this, "Invalid Bluetooth Item view ID!");
        }

        /**
         * Connects headset audio to the chosen device only when the position is in range and both
         * the headset and the device exist. It then always refreshes the call buttons' audio
         * state, clears mDeviceList and schedules the dismissal. With two devices, position 1
         * connects mDeviceList.get(1) and logs mStringList[1]; position 2 or -1 connects nothing
         * but still closes the dialog.
         */
        public void activeBTDevice(int selectedBT) {
            if (mDeviceList != null && selectedBT != -1 && selectedBT < mDeviceList.size()) {
                Log.d(this, "BT Device - " + selectedBT + " is selected.");
                BluetoothHeadset bluetoothHeadset = InCallPresenter.getInstance()
                        .getBluetoothProfileManager().getBluetoothHeadset();
                BluetoothDevice bluetoothDevice = mDeviceList.get(selectedBT);
                if (!(bluetoothHeadset == null || bluetoothDevice == null)) {
                    // Speakerphone is switched off before connecting only when the current audio
                    // mode equals 8.
                    if (AudioModeProvider.getInstance().getAudioMode() == 8) {
                        AudioManager audioManager = (AudioManager)
                                mContext.getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            audioManager.setSpeakerphoneOn(false);
                        }
                    }
                    BluetoothHeadsetWrapper.connectAudio(bluetoothHeadset, bluetoothDevice);
                    // The event label takes the voice or video variant according to the call type,
                    // and the event carries the selected device's display name.
                    SALogging.sendSAEventLog(
                            CallTypeUtils.isVoiceCall()
                            ? SALogging.getString(R.string.Select_BT_popup_voice_call)
                            : SALogging.getString(R.string.Select_BT_popup_video_call),
                            SALogging.getString(R.string.Select_BT), mStringList[selectedBT]);
                }
            }

            CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
            if (callButtonUi != null) {
                callButtonUi.onAudioChanged(AudioModeProvider.getInstance().getAudioMode());
            }

            // With the list cleared, a further click or select key during the 500 ms before the
            // dialog closes fails the null check and connects nothing.
            resetBluetoothDeviceList();
            mHandler.sendEmptyMessageDelayed(DISMISS_BT_POPUP, 500);
        }
    }

    private void resetBluetoothDeviceList() {
        mDeviceList = null;
    }

    public BluetoothSelectorDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Builds and shows the chooser only when no dialog is open, a headset profile is available and
     * at least two devices are connected; otherwise it logs and returns.
     */
    public void showBluetoothDeviceList() {
        if (mBluetoothListPopup != null) {
            Log.d(this, "Bluetooth List Popup is already inflated");
            return;
        }
        BluetoothHeadset bluetoothHeadset = InCallPresenter.getInstance().getBluetoothProfileManager()
                .getBluetoothHeadset();
        if (bluetoothHeadset == null) {
            Log.e(this, "No Bluetooth Headset is connected");
            return;
        }
        this.mDeviceList = bluetoothHeadset.getConnectedDevices();
        if (this.mDeviceList == null) {
            Log.e(this, "bluetooth list is null");
            return;
        }
        // For example, three connected devices give three rows, while a single device returns here
        // with mDeviceList still holding that one-item list.
        int listNum = this.mDeviceList.size();
        if (listNum <= 1) {
            Log.d(this, "only 1 BT device exists");
            return;
        }
        int i;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(this.mContext, R.style.AlertDialogCustom));
        alertDialogBuilder.setTitle(R.string.bluetooth_popup_title);
        String[] deviceName = new String[listNum];
        int[] btIcon = new int[listNum];
        for (i = 0; i < listNum; i++) {
            BluetoothDevice device = this.mDeviceList.get(i);
            deviceName[i] = BluetoothDeviceWrapper.getAliasName(device);
            // Falls back to the hardware address when the alias is null or empty, so every row has
            // a label.
            if (TextUtils.isEmpty(deviceName[i])) {
                deviceName[i] = device.getAddress();
            }
            btIcon[i] = BluetoothDevicePreferenceWrapper.getBtClassDrawable(device);
        }
        final BluetoothArrayAdapter adapter = new BluetoothArrayAdapter(this.mContext,
                R.layout.sec_bluetooth_popup, deviceName, btIcon);
        // No item click listener is passed; selection comes only from each row's own click
        // listener set in getView.
        alertDialogBuilder.setAdapter(adapter, null);
        // Cancel restores the audio button state, drops the device list and closes the dialog at
        // once, whereas a selection waits 500 ms before closing.
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CallButtonUi callButtonUi = UiAdapter
                                .getInstance().getCallButtonUi();
                        if (callButtonUi != null) {
                            callButtonUi.onAudioChanged(AudioModeProvider
                                    .getInstance().getAudioMode());
                        }
                        resetBluetoothDeviceList();
                        if (mBluetoothListPopup != null) {
                            mBluetoothListPopup.dismiss();
                            mBluetoothListPopup = null;
                        }
                        SALogging.sendSAEventLog(
                                CallTypeUtils.isVoiceCall() ? SALogging.getString(
                                        R.string.Select_BT_popup_voice_call) : SALogging
                                        .getString(R.string.Select_BT_popup_video_call),
                                SALogging.getString(R.string.Cancel));
                        Log.d(this, "Bluetooth List Popup is now dismissed");
                    }
                });
        // Clears the reference whenever the dialog closes, including by paths not handled here, so
        // the next showBluetoothDeviceList call can open a new dialog.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBluetoothListPopup = null;
            }
        });
        alertDialogBuilder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSelectedBluetoothItem = view;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                // 1 is KeyEvent.ACTION_UP. Key-down events and other key-ups return false and fall
                // through, while select key-ups are consumed.
                if (event.getAction() != 1)
                    return handled;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        // Uses the row last reported by onItemSelected; if none was reported it
                        // passes null, which only logs and connects nothing.
                        adapter.activeBTDevice(mSelectedBluetoothItem);
                        return true;
                    default:
                        return handled;
                }
            }
        });
        this.mBluetoothListPopup = alertDialogBuilder.create();
        if (this.mBluetoothListPopup != null) {
            this.mBluetoothListPopup.show();
        }
    }

    /**
     * Closes the chooser from outside this class; does nothing when no chooser is open.
     */
    public void dismissDialog() {
        if (this.mBluetoothListPopup != null) {
            this.mBluetoothListPopup.dismiss();
            this.mBluetoothListPopup = null;
        }
    }
}

/*
 * Finds the other devices registered under the same IMS identity and lets the user hand the
 * current call over to one of them. getDeviceList reads each IMS registration's device entries
 * through reflection and caches them as DeviceInfo objects in mCurrentDeviceList.
 * isExistDeviceList uses that scan to decide whether a transfer menu is offered, and
 * showDeviceList turns the cached list into a radio-button dialog. The chosen device is kept as
 * the tag of the dialog's header text view until TRANSFER passes its number and device id to
 * TelecomAdapter for the active or background call. One shared instance is reached through
 * getInstance.
 */
package com.android.incallui.operator.usa.softphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.wrapper.CountryDetectorWrapper;
import com.android.incallui.wrapper.CountryWrapper;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.android.incallui.wrapper.ReflectUtil;
import com.sec.ims.ImsRegistration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SoftPhoneTransferManager {

    private static final String TAG = "SoftPhoneTransferManager";

    /**
     * Created lazily by getInstance while holding the class lock, so concurrent first calls still
     * share one instance.
     */
    private static SoftPhoneTransferManager sInstance = null;

    /**
     * Devices found by the latest getDeviceList scan of the registrations. That scan sets it to
     * null instead of leaving it empty when nothing is found or there is no registration info, and
     * showDeviceList reads it directly.
     */
    ArrayList<DeviceInfo> mCurrentDeviceList = null;

    /**
     * Gate for getDeviceList: while false, the scan is skipped and null is returned. The
     * constructor starts it false.
     */
    boolean isConnected = false;
    /**
     * Constant false, so isSupportSoftphone depends only on the feature flag.
     */
    final static boolean isTest = false;
    /**
     * Header of the open dialog. Its tag also holds the currently selected DeviceInfo, which the
     * radio listener writes and the TRANSFER button reads.
     */
    TextView tvDeviceInfo;

    SoftPhoneTransferManager() {
        Log.i(TAG, "created", true);
        isConnected = false;

    }
    /**
     * Returns the detected country ISO code used to format the call's number, or null when the
     * context, the detector or the detected country is null.
     */
    public static String getCountryIso(Context context) {
        String countryIso = null;

        if (context != null) {
            CountryDetectorWrapper detector = CountryDetectorWrapper
                    .getSystemService(context);
            if (detector != null) {
                CountryWrapper country = detector.detectCountry();
                if (country != null) {
                    countryIso = country.getCountryIso();
                } else {
                    Log.e(TAG, "CountryDetector.detectCountry() returned null.");
                }
            }
            Log.d(TAG, "getCountryIso countryIso: " + countryIso);
        }
        return countryIso;
    }
    /**
     * Get the SoftPhone the singleton instance.
     * @return A SoftPhone instance
     */
    public static synchronized SoftPhoneTransferManager getInstance() {
        if (SoftPhoneTransferManager.sInstance == null) {
            SoftPhoneTransferManager.sInstance = new SoftPhoneTransferManager();
        }
        return SoftPhoneTransferManager.sInstance;
    }

    private boolean isSupportSoftphone() {
        return InCallUIFeature.hasFeature("support_softphone") || isTest;
    }

    /**
     * True for non-null, non-empty strings; used to spot a device entry that has neither a name
     * nor an id.
     */
    private boolean isValidString(String string) {
        return string != null && !string.equals("");
    }

    /**
     * Builds and shows the transfer dialog with one radio button per device. The list must hold at
     * least one entry because the first button is checked without any check. showDeviceList only
     * passes the cached list when it is non-null, and getDeviceList turns an empty result into
     * null.
     */
    private void makeDialog(Context context, ArrayList<DeviceInfo> deviceList) {
        if (context != null) {
            LayoutInflater lInflater = LayoutInflater.from(context);
            View view = lInflater.inflate(R.layout.sec_softphone_dialog_devicelist, null);

            tvDeviceInfo = (TextView) view.findViewById(R.id.softphone_dialog_tv_top);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.softphone_dialog_radio_group);

            // Each button carries its DeviceInfo as its tag, so the listener can recover the
            // device without indexing into the list.
            for (final DeviceInfo info : deviceList) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(context,
                        R.style.SoftPhoneDialogRadioButton);

                RadioButton rdoBtn = new RadioButton(ctw);
                rdoBtn.setText(info.getName());
                rdoBtn.setTag(info);
                // Only the checked transition copies the device to the header's tag; the unchecked
                // callback for the previously selected button is ignored.
                rdoBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            DeviceInfo selectedInfo;

                            if (tvDeviceInfo != null) {
                                selectedInfo = (DeviceInfo) buttonView.getTag();
                                tvDeviceInfo.setTag(selectedInfo);
                            }
                        }

                    }
                });

                radioGroup.addView(rdoBtn);
            }
            // The first device is preselected, and its info is also written to the header tag
            // directly, so TRANSFER has a device even if the user never touches the list.
            RadioButton firseSetBtn = ((RadioButton) radioGroup.getChildAt(0));
            firseSetBtn.setChecked(true);

            DeviceInfo selectedInfo = (DeviceInfo) ((RadioButton) radioGroup
                    .getChildAt(0)).getTag();
            tvDeviceInfo.setTag(selectedInfo);

            // The header shows the number of the call that would be transferred, formatted for the
            // detected country. With no call or an empty number it falls back to a placeholder
            // text.
            Call call = CallList.getInstance().getActiveOrBackgroundCall();
            String tvText;
            if (call != null && !TextUtils.isEmpty(call.getNumber())) {
                tvText = "Transfer this call "
                        + PhoneNumberUtils.formatNumber(call.getNumber(),
                        getCountryIso(context));
            } else {
                tvText = "no data";
            }
            tvDeviceInfo.setText(tvText);

            int themeResId = R.style.InCallPopupMenuStyle;

            ContextThemeWrapper cw = new ContextThemeWrapper(context,
                    themeResId);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(cw);

            alertDialog.setTitle("Transfer call");
            alertDialog.setView(view);

            // TRANSFER reads the selection from the header tag and looks up the call again at
            // click time, because the call may have changed while the dialog was open. With no
            // call it only logs and closes.
            alertDialog.setPositiveButton("TRANSFER",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DeviceInfo selectedInfo = (DeviceInfo) tvDeviceInfo
                                    .getTag();
                            Log.i(TAG, "Selected DeviceInfo : "
                                    + selectedInfo.toString(), true);

                            Call call = CallList.getInstance().getActiveOrBackgroundCall();
                            if (call != null) {
                                Log.i(TAG, "ownNumber = " + selectedInfo.getMsisdn(), true);
                                TelecomAdapter.getInstance().requestJanskyTransfer(call,
                                        selectedInfo.getMsisdn(), selectedInfo.getDeviceId());
                            } else {
                                Log.i(TAG, "makeDialog() - call = null", true);
                            }

                            dialog.dismiss();
                        }
                    });

            alertDialog.setNegativeButton("CANCEL",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alert = alertDialog.create();
            // The window dims what is behind it and uses the status-bar-panel window type. Touches
            // outside do not cancel the dialog, so the two buttons are the way to close it.
            alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_STATUS_BAR_PANEL);

            alert.setCanceledOnTouchOutside(false);
            alert.show();

        }
    }

    /**
     * Keeps only the third ';'-separated field of a device display name, so "a;b;Tablet" gives
     * "Tablet". Names with fewer fields come back unchanged; because split drops trailing empty
     * fields, "a;b;" also comes back as it is. Null or empty input is returned as given.
     */
    private String parseDeviceName(String deviceName) {

        if (deviceName != null && !deviceName.equals("")) {
            String[] splitedInfo = deviceName.split(";");
            if (splitedInfo.length >= 3) {
                deviceName = splitedInfo[2];

                Log.i(TAG, "parsingDeviceName = " + deviceName, true);
            }

        }
        return deviceName;
    }

    /**
     * True when the displayed call is an emergency call or a multiparty call is in progress. In
     * either case isExistDeviceList reports no devices without scanning.
     */
    private boolean shouldRestrictShowingMenu() {
        boolean isRestrict = false;

        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (CallTypeUtils.checkEmergencyCall(callToDisplay)) {
            isRestrict = true;
            Log.i(TAG, "shouldRestrictShowingMenu() - emergency call", true);
        } else if (CallList.getInstance().isMultipartyCall()) {
            isRestrict = true;
            Log.i(TAG, "shouldRestrictShowingMenu() - multi party call", true);
        }

        return isRestrict;
    }

    public void clear() {
        Log.i(TAG, "clear()", true);
    }

    public void connectService(Context context) {

        if (!isSupportSoftphone()) {
            Log.i(TAG, "not tablet and ATT", true);
            return;
        }

    }

    /**
     * Rebuilds mCurrentDeviceList from the IMS registrations and returns it. Returns null without
     * touching the cache when softphone is unsupported, IMS is not ready or isConnected is false.
     * Returns null and clears the cache when there is no registration info or no device is found.
     */
    public ArrayList<DeviceInfo> getDeviceList() {
        ArrayList<DeviceInfo> deviceList = null;

        if (isSupportSoftphone()
                && ImsManagerWrapper.getImsManager().isIMSReady()) {

            Log.i(TAG, "getDeviceList", true);

            if (!isConnected) {
                Log.i(TAG, "getDeviceList() - isConnected = false", true);
                return null;
            }

            mCurrentDeviceList = new ArrayList<SoftPhoneTransferManager.DeviceInfo>();

            // The IMS helper classes are resolved by name and their getters are looked up through
            // reflection; a class that cannot be resolved leaves its method handles null.
            Class<?> cNameAddr = ReflectUtil.classForName("com.sec.ims.util.NameAddr");
            Class<?> cImUri = ReflectUtil.classForName("com.sec.ims.util.ImsUri");

            Method displayName = null;
            Method uri = null;
            Method param = null;
            Method getDeviceList = null;

            if (cNameAddr != null) {
                displayName = ReflectUtil.getMethod(cNameAddr, "getDisplayName", void.class);
                uri = ReflectUtil.getMethod(cNameAddr, "getUri", void.class);
            }

            if (cImUri != null) {
                param = ReflectUtil.getMethod(cImUri, "getParam", java.lang.String.class);
            }

            getDeviceList = ReflectUtil.getMethod(ImsRegistration.class, "getDeviceList");

            if (ImsManagerWrapper.getImsManager().getRegistrationInfo() == null) {
                Log.i(TAG, "getRegistrationInfo = null", true);
                mCurrentDeviceList = null;
                return null;
            }

            // Every device of every registration is added with that registration's own number as
            // its msisdn, so each device carries the number it was listed under.
            for (ImsRegistration imsRegistration : ImsManagerWrapper.getImsManager().getRegistrationInfo()) {

                String ownNumber = imsRegistration.getOwnNumber();

                try {
                    // A failure while reading one registration is caught and logged below, and the
                    // scan moves on to the next registration. Devices added before the failure
                    // stay in the list.
                    List<?> nameAddrList = (List<?>) ReflectUtil.invoke(imsRegistration, getDeviceList);

                    if (nameAddrList != null) {

                        String deviceName;
                        String deviceId;
                        Iterator<?> iterator = nameAddrList.iterator();

                        while (iterator.hasNext()) {
                            Object nameAddr = iterator.next();
                            deviceName = (String) ReflectUtil.invoke(nameAddr, displayName);
                            deviceName = parseDeviceName(deviceName);

                            // The device id is the "gr" parameter of the device's URI
                            deviceId = (String) ReflectUtil.invoke(ReflectUtil.invoke(nameAddr,
                                uri), param, "gr");

                            Log.i(TAG, "name = " + deviceName + ", deviceId = " + deviceId, true);

                            // An entry with neither a name nor an id still appears, under a
                            // default label. An entry with only one of the two is kept as it is,
                            // possibly with a null or empty name.
                            if (!isValidString(deviceName)
                                    && !isValidString(deviceId)) {
                                deviceName = "My smartphone";
                            }

                            mCurrentDeviceList.add(new DeviceInfo(deviceName, deviceId, ownNumber));
                        }
                    }

                } catch (Exception e) {
                    Log.i(TAG, "getDeviceList - get NameAddr error, " + e, true);
                }
            }
            // An empty result becomes null so that callers test only for null.
            if (mCurrentDeviceList.size() == 0) {
                mCurrentDeviceList = null;
            }
            deviceList = mCurrentDeviceList;
        }
        return deviceList;
    }

    /**
     * Reports whether a transfer menu should be offered. Each call rescans through getDeviceList,
     * which also refreshes the cache that showDeviceList uses.
     */
    public boolean isExistDeviceList() {
        boolean isExist = false;

        if (shouldRestrictShowingMenu()) {
            // Don't show menu if emergency call or multiparty call is going on
            return isExist;
        }

        ArrayList<DeviceInfo> deviceList = getDeviceList();
        if (deviceList != null && deviceList.size() > 0) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * Rescans, then builds the dialog from the cached field rather than the returned list,
     * attached to the in-call activity.
     */
    public void showDeviceList() {
        if (isSupportSoftphone()) {
            Log.i(TAG, "showDeviceList()", true);
            getDeviceList();
            if (mCurrentDeviceList != null) {
                makeDialog(InCallPresenter.getInstance().getActivity(),
                        mCurrentDeviceList);
            }
        }
    }

    /**
     * One transfer target: its display name, the "gr" device id from its URI, and the owning
     * registration's own number, which TRANSFER sends as the msisdn.
     */
    public static class DeviceInfo {
        String name;
        String deviceId;
        String msisdn;

        public DeviceInfo(String name, String deviceId, String msisdn) {
            this.name = name;
            this.deviceId = deviceId;
            this.msisdn = msisdn;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getMsisdn() {
            return msisdn;
        }

        public String getName() {
            return name;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setMsisdn(String msisdn) {
            this.msisdn = msisdn;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "name = " + this.name + ", deviceId = " + this.deviceId
                    + ", msisdn = " + this.msisdn;
        }
    }
}

/*
 * Collects a phone number and country calling code, asks the server through EasySignUpAuthManager
 * to send a verification code by SMS or by voice call ("ACS"), and then authenticates the device
 * with that code. A verify click calls requestAuthCode, whose answer lands on reqAuthCodeHandler;
 * on success it either waits with a progress dialog and a 60 s countdown for an SMS, or launches
 * AcsAuthenticatorActivity. The code comes back either through smsReceiver or through
 * onActivityResult, and both pass it to authenticateMTDevice, whose answer lands on mtAuthHandler.
 * On success the result goes to the caller's Messenger and the activity finishes; onDestroy sends
 * an error to the Messenger unless mSucceedSmsMt was set. Country arrays loaded in onCreate back
 * the calling-code label, the calling-code lookup and whether the OK button is enabled.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TokenValue;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EasySignupLengthFilter;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.ConnectivityUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.AuthResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SmsAuthenticatorActivity extends Activity implements View.OnClickListener {

    protected static final String TAG = SmsAuthenticatorActivity.class.getSimpleName();

    /**
     * 60000 ms, used both as the delay before progressCloser fires and as the length of the SMS
     * countdown.
     */
    private static final long TIME_OUT = 60 * 1000;
    /**
     * Number of characters taken right after the key found in a received SMS body.
     */
    private static final int CODE_LENGTH = 4;
    /**
     * Searched for before FINAL_KEY in smsReceiver; since this prefix itself ends in ": ",
     * checking it first makes its position win over any earlier ": " in the body.
     */
    private static final String AUTH_SMS_PREFIX_CODE = "ChatON : ";
    private static final String FINAL_KEY = ": ";
    private static final int DP_ARROW_BOUND = 22;
    private static final String COUNTRY_CODE_ARGENTINA = "AR";
    private static final String COUNTRY_CODE_MEXICO = "MX";
    private static final String COUNTRY_CODE_BRAZIL = "BR";
    private static final String COUNTRY_CODE_INDIA = "IN";
    private static final String COUNTRY_CODE_MYANMAR = "MM";

    /**
     * Comes from the "extra_cb_handler" intent extra and gets the final result or error message;
     * when null, notifyMTAuthResult sends nothing.
     */
    private Messenger mMessenger = null;

    /**
     * Server error codes compared with SsfResult.serverErrorCode in reqAuthCodeHandler to pick the
     * daily-limit alerts.
     */
    public static final long RCODE_REACHED_SMS = 4000401123L;
    public static final long RCODE_REACHED_ACS = 4000401124L;
    /**
     * Request codes that tell onActivityResult which launched activity is returning.
     */
    public static final int REQUEST_CODE_ACS = 101;
    public static final int REQUEST_CODE_COUNTRY = 100;
    /**
     * Token passed to reqAuth, and the what value on which reqAuthCodeHandler treats the request
     * as successful.
     */
    public static final int TOKEN_REQUEST_AUTH_CODE = 41;
    private AlertDialog mAlertDialog;
    /**
     * Parallel arrays from resources: index i in each describes the same country. The loop in
     * onCreate relies on all three having the same length.
     */
    private CharSequence[] allCountries;
    private CharSequence[] countryCode;
    private CharSequence[] countryISO;
    private TextView mButtonCancel;
    private TextView mButtonOK;
    private RadioButton mRadioSMS;
    private RadioButton mRadioACS;
    private EditText mEditTextPhoneNumber;
    private EditText mEditArea;
    private TextView mTopArea;
    /**
     * Maps a country display name to its calling code; countryMap2 maps an ISO two-letter code to
     * the display name, and onActivityResult chains the two lookups.
     */
    private Map<CharSequence, CharSequence> countryMap = new HashMap<>();
    private Map<CharSequence, CharSequence> countryMap2 = new HashMap<>();
    /**
     * "SMS", "ACS" or null; a null value is treated as "SMS" when the verify button is clicked.
     */
    private String mAuthType;
    private String mImsi;
    private Context mContext;
    private Button mCccText;
    private LinearLayout mRadioSMSLayout;
    private LinearLayout mRadioACSLayout;
    private ProgressDialog mProgressDialog;
    private CountDownTimer mTimer;
    /**
     * Labels of the form "Name (+code)" in resource-array order, so an indexOf result is also a
     * valid index into countryCode.
     */
    private List<String> mCountryNames = new ArrayList<>();
    /**
     * Index into mCountryNames/countryCode of the selected country; -1 means none is selected, and
     * setOkButtonStatus keeps OK disabled then.
     */
    private int mCountryCodeIndex = -1;

    /**
     * ISO two-letter code derived from the SIM's MCC in onCreate; it drives the area-code field,
     * the forced ACS method and the number assembly.
     */
    private String mCountryCodeLetter2;
    /**
     * Set from extra_auth_methods. When exactly one of the two is true, the method selector stays
     * hidden and mAuthType is fixed.
     */
    private boolean mIsACSAvailable;
    private boolean mIsSMSAvailable;
    private String mEntryPoint;
    /**
     * Set only by mtAuthHandler on successful authentication, before finish, so onDestroy does not
     * report an error.
     */
    private boolean mSucceedSmsMt = false;

    private String[] mAuthMethods;
    private LinearLayout mVerificationMethodSelector;

    /**
     * Posted by showProgress with a TIME_OUT delay when a timeout is requested. If no reply
     * arrives first, it closes the dialog and shows a network alert; dismissProgress removes it
     * from both handlers.
     */
    private Runnable progressCloser = new Runnable() {
        @Override
        public void run() {
            dismissProgress();
            showAlert(getString(R.string.information), getString(R.string.check_your_network_status));
        }
    };

    /**
     * Joins the bodies of all PDUs in an incoming SMS, finds the key and takes the 4 characters
     * after it. For example, "Code: 1234" has ": " at index 4, so start is 6 and the code is
     * "1234". It authenticates only while the progress dialog is showing, that is, while the
     * activity is waiting for a code.
     */
    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String body = "";
            Bundle extras = intent.getExtras();

            if (extras == null) {
                return;
            }
            Object[] pdus = (Object[]) extras.get("pdus");

            if (pdus == null) {
                return;
            }
            if (pdus.length == 0) {
                return;
            }

            // A long message arrives as several PDUs whose parts are concatenated in order;
            // parsing stops at the first PDU that cannot be decoded.
            for (Object o : pdus) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) o);
                if (sms == null) {
                    break;
                }
                String part = sms.getDisplayMessageBody();
                if (part != null) {
                    body += part;
                }
                ELog.d("received verification message", TAG);
            }

            if (body == null) {
                return;
            }

            String paseseKey;
            if (body.contains(AUTH_SMS_PREFIX_CODE)) {
                paseseKey = AUTH_SMS_PREFIX_CODE;
            } else if (body.contains(FINAL_KEY)) {
                paseseKey = FINAL_KEY;
            } else {
                return;
            }

            // get index of the key that precedes the code
            int index = body.indexOf(paseseKey);
            int start = index + paseseKey.length();

            if (index == -1) {
                return; // not supported msg
            }

            // Guards substring: for "Code: 12" start is 6, but the length is 8 < 10, so the
            // message is ignored instead of throwing.
            if (body.length() < start + CODE_LENGTH) {
                ELog.i("receviced code's length is less than excepted code", TAG);
                return;
            }

            String code = body.substring(start, start + CODE_LENGTH);
            ELog.d("final received verification Code extracted", TAG);

            // authenticate with the received code while waiting for it
            if (code != null) {
                invalidateOptionsMenu();
                // Codes arriving while no request is pending, or after the dialog has been
                // dismissed, are dropped.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    authenticateMTDevice(mImsi, code, mAuthType);
                }
            }

        }
    };

    /**
     * Sends the IMSI from the mImsi field with the device id, type, code and entry point. The
     * reply arrives on mtAuthHandler as TOKEN_MT_AUTH or TOKEN_ERROR.
     */
    private void authenticateMTDevice(String imsi,String verificationCode,String type) {
        new EasySignUpAuthManager().authenticate(mImsi, CommonPref.getDeviceId(), type, verificationCode,
                mEntryPoint, TokenValue.TOKEN_MT_AUTH, mtAuthHandler);
    }

    /**
     * Handles the country picker's choice and the ACS activity's result: either a code to
     * authenticate or result code 4, which starts a new request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_COUNTRY:
                if (resultCode == RESULT_OK && data != null) {
                    String cname = "";
                    Bundle extras = data.getExtras();
                    // The picker's value is used as a key of countryMap2 (ISO code → name), and
                    // the name is then looked up in countryMap (name → calling code) to build the
                    // label "Name (+code)".
                    cname = extras.getString("PARAMS_COUNTRY_NAME");
                    if (cname != null) {

                        String newCCC = String.valueOf(countryMap.get(countryMap2.get(cname)));

                        mCccText.setText(countryMap2.get(cname) + " " + "(+" + newCCC + ")");

                        // The rebuilt label is matched against mCountryNames to get the new index;
                        // a label that doesn't match leaves -1, which disables OK.
                        mCountryCodeIndex = mCountryNames.indexOf(mCccText.getText().toString());
                        // Stores the calling code, not the name, under the "country_name" key.
                        EPref.putString("country_name", newCCC);
                        ELog.i("[SelectCountry] NewCallingCode : " + newCCC, TAG);

                        cname = String.valueOf(cname);
                    } else {
                        cname = "";
                    }

                    setOkButtonStatus();

                    // The number field allows 20 characters, or 10 for Argentina, Mexico and
                    // Brazil, whose area code is typed separately in mEditArea.
                    int length = 20;
                    if (cname.equals(COUNTRY_CODE_ARGENTINA)
                            || cname.equals(COUNTRY_CODE_MEXICO)
                            || cname.equals(COUNTRY_CODE_BRAZIL)) {
                        length = 10;
                    }

                    mEditTextPhoneNumber.setFilters(new InputFilter[]{new EasySignupLengthFilter(this, length)});
                }
                break;
            case REQUEST_CODE_ACS:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String acs_code = "";
                        Bundle extras = data.getExtras();
                        acs_code = extras.getString("acs_code");
                        // No timeout is posted here; the dialog stays until mtAuthHandler calls
                        // dismissProgress through its alert or success path.
                        showProgress(mtAuthHandler, getResources().getString(
                                R.string.please_wait), false);
                        authenticateMTDevice(mImsi, acs_code, mAuthType);
                    }
                } else if (resultCode == 4) {
                    if (mCountryCodeLetter2.equals(COUNTRY_CODE_ARGENTINA)
                            || mCountryCodeLetter2.equals(COUNTRY_CODE_MEXICO)
                            || mCountryCodeLetter2.equals(COUNTRY_CODE_BRAZIL)) {
                        requestAuthCode(mEditArea.getText().toString()
                                        + mEditTextPhoneNumber.getText().toString(),
                                getCountryCallingCode(mImsi), mAuthType);
                    } else {
                        requestAuthCode(mEditTextPhoneNumber.getText().toString(),
                                getCountryCallingCode(mImsi), mAuthType);
                    }
                }
                break;
        }
    }

    /**
     * Row clicks set the radio pair and mAuthType together; verify builds the number and requests
     * a code; cancel finishes, which makes onDestroy report an error.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.radio_sms_layout) {
            mRadioSMS.setChecked(true);
            mRadioACS.setChecked(false);
            // In Myanmar the method is always ACS, even when the SMS row is tapped.
            if (mCountryCodeLetter2.equals(COUNTRY_CODE_MYANMAR)) {
                mAuthType = "ACS";
            } else {
                mAuthType = "SMS";
            }

            ELog.i("mAuthType == " + mAuthType, TAG);
        }
        if (id == R.id.radio_acs_layout) {
            mRadioSMS.setChecked(false);
            mRadioACS.setChecked(true);
            mAuthType = "ACS";
            ELog.i("mAuthType == " + mAuthType, TAG);
        }
        if (id == R.id.button_right) {
            String number = mEditTextPhoneNumber.getText().toString();
            if (TextUtils.isEmpty(number)) {
                ELog.i("phone number empty", TAG);
                return;
            }
            // When neither onCreate nor a row click chose a method, SMS is used.
            if (mAuthType == null) {
                mAuthType = "SMS";
            }
            // For Argentina, Mexico and Brazil the number sent is area code + local number, e.g.
            // "11" + "23456789" → "1123456789".
            if (mCountryCodeLetter2.equals(COUNTRY_CODE_ARGENTINA)
                    || mCountryCodeLetter2.equals(COUNTRY_CODE_MEXICO)
                    || mCountryCodeLetter2.equals(COUNTRY_CODE_BRAZIL)) {
                requestAuthCode(mEditArea.getText().toString() + number,
                        getCountryCallingCode(mImsi), mAuthType);
            } else {
                requestAuthCode(number, getCountryCallingCode(mImsi), mAuthType);
            }

        } else if (id == R.id.button_left) {
            finish();
        }
    }


    /**
     * Prefers the calling code at the index of the label shown in mCccText. When the text is empty
     * (only the hint is shown) or matches no label, it falls back to the code derived from the
     * SIM's MCC.
     */
    private String getCountryCallingCode(String imsi) {

        String ccc = null;
        ELog.i("[MT]getCountryCallingCode begin", TAG);
        ELog.i("mCccText = " + mCccText.getText().toString(), TAG);

        if (!TextUtils.isEmpty(mCccText.getText().toString())) {
            int index = mCountryNames.indexOf(mCccText.getText().toString());
            ELog.i("index = " + index, TAG);
            if (index >= 0 && countryCode[index] != null) {
                ccc = countryCode[index].toString();
            }
        }

        if (ccc == null) {
            ccc = NumberUtils.convertMCC2CountryCode(SimUtil.getMCC(mContext, imsi));
        }

        ELog.i("ccc = " + ccc, TAG);
        ELog.i("[MT]getCountryCallingCode end", TAG);

        return ccc;
    }

    /**
     * Fullscreen in landscape and normal status bar otherwise; called from onCreate and on each
     * configuration change.
     */
    private void hideStatusbarInLandscape() {
        Window window = getWindow();
        int oritentation = getResources().getConfiguration().orientation;
        if (oritentation == Configuration.ORIENTATION_LANDSCAPE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the action-bar and fullscreen settings after rotation when the activity
        // handles the change itself.
        getActionBar().setDisplayShowHomeEnabled(false);
        hideStatusbarInLandscape();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.i("onCreate", TAG);

        hideStatusbarInLandscape();

        // Registered before the permission check so that onDestroy's unregisterReceiver always
        // finds a registration, even after an early finish.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Highest priority so this receiver gets the ordered SMS broadcast before lower-priority
        // receivers.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);

        // check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CommonFeature.getIsSamsungDevice()) {
                if (!PermissionUtils.checkPermission(this, Constant.SMS_PERMISSIONS_SAMSUNG_DEVICES)) {
                    ELog.e("It doesn't have permissions..." + getPackageName(), TAG);
                    finish();
                    return;
                }
            } else {
                if (!PermissionUtils.checkPermission(this, Constant.SMS_PHONE_STATE_PERMISSIONS_NON_SAMSUNG_DEVICES)) {
                    ELog.e("It doesn't have permissions..." + getPackageName(), TAG);
                    finish();
                    return;
                }
            }
        }


        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setTitle(R.string.verify_your_phone_number);
        }

        mContext = this;

        setContentView(R.layout.layout_sms_authenticator);

        Intent intent = getIntent();
        // The caller's Messenger and IMSI come from extras; without an "imsi" extra, the IMSI is
        // read from the SIM.
        mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
        mImsi = intent.getStringExtra("imsi");
        if (mImsi == null) {
            mImsi = SimUtil.getIMSI();
        }

        mEntryPoint = intent.getStringExtra("AuthRequestFrom");
        // Optional list of allowed methods; without it, both availability flags stay false.
        if (intent.hasExtra("extra_auth_methods")) {
            mAuthMethods = intent.getStringArrayExtra("extra_auth_methods");
        }

        mTopArea = (TextView) findViewById(R.id.topArea);
        mEditArea = (EditText) findViewById(R.id.localNo);
        mEditTextPhoneNumber = (EditText) findViewById(R.id.phoneNo2);
        mCccText = (Button) findViewById(R.id.conutry_calling_code);
        mRadioSMS = (RadioButton) findViewById(R.id.radio_sms);
        mRadioACS = (RadioButton) findViewById(R.id.radio_acs);
        // The radio buttons are not clickable themselves; their row layouts take the click, so
        // onClick can update both radios and mAuthType in one place.
        mRadioSMS.setClickable(false);
        mRadioACS.setClickable(false);

        mRadioSMSLayout = (LinearLayout) findViewById(R.id.radio_sms_layout);
        mRadioACSLayout = (LinearLayout) findViewById(R.id.radio_acs_layout);
        mRadioSMSLayout.setOnClickListener(this);
        mRadioACSLayout.setOnClickListener(this);

        mButtonOK = (TextView) findViewById(R.id.button_right);
        mButtonCancel = (TextView) findViewById(R.id.button_left);
        mButtonOK.setText(getString(R.string.verify).toUpperCase(Locale.getDefault()));

        // mirror those buttons when RTL is applied
        for (Drawable d : mButtonOK.getCompoundDrawablesRelative()) {
            if (d != null) {
                d.setAutoMirrored(true);
            }
        }
        for (Drawable d : mButtonCancel.getCompoundDrawablesRelative()) {
            if (d != null) {
                d.setAutoMirrored(true);
            }
        }

        mButtonOK.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);
        mButtonCancel.setContentDescription(getString(R.string.cancel));
        mVerificationMethodSelector = (LinearLayout) findViewById(R.id.choose_verification_method);

        mEditArea.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);

        mCountryCodeLetter2 = NumberUtils.getCountryCodeLetter2FromMCC(mContext,
                SimUtil.getMCC(mContext, mImsi));


        mTopArea.setText(R.string.sms_authentification_activity_description);
        // Exactly one offered method hides the selector and fixes mAuthType. When both or neither
        // are offered, the selector stays as laid out and mAuthType stays null.
        if (mAuthMethods != null && mAuthMethods.length > 0) {
            for (String authMethod : mAuthMethods) {
                ELog.e("Authmethods : " + authMethod, TAG);
                if ("ACS".equals(authMethod)) {
                    mIsACSAvailable = true;
                }
                if ("SMS".equals(authMethod)) {
                    mIsSMSAvailable = true;
                }
            }

            if (mIsSMSAvailable && !mIsACSAvailable) {
                mVerificationMethodSelector.setVisibility(View.GONE);
                mAuthType = "SMS";
            } else if (!mIsSMSAvailable && mIsACSAvailable) {
                mVerificationMethodSelector.setVisibility(View.GONE);
                mAuthType = "ACS";
            }
        }

        // Country-specific layout: Argentina, Mexico and Brazil show and focus the area-code
        // field; India shows the selector with voice-call guidance even if the branch above hid
        // it; Myanmar hides it and forces ACS.
        if (mCountryCodeLetter2 != null) {
            if (mCountryCodeLetter2.equals(COUNTRY_CODE_ARGENTINA)
                    || mCountryCodeLetter2.equals(COUNTRY_CODE_MEXICO)
                    || mCountryCodeLetter2.equals(COUNTRY_CODE_BRAZIL)) {
                ((LinearLayout) findViewById(R.id.localNoLayout)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.phoneNo2Label)).setVisibility(View.VISIBLE);
                mEditArea.requestFocus();
            } else if (mCountryCodeLetter2.equals(COUNTRY_CODE_INDIA)) {
                mVerificationMethodSelector.setVisibility(View.VISIBLE);
                String desc = getResources().getString(R.string.we_recommend_using_a_voice_call) + " " +
                        getResources().getString(R.string.if_your_registered_for_dnd_service);
                ((TextView) findViewById(R.id.guide_to_acs)).setText(desc);
            } else if (mCountryCodeLetter2.equals(COUNTRY_CODE_MYANMAR)) {
                mVerificationMethodSelector.setVisibility(View.GONE);
                mAuthType = "ACS";
            }

        }

        mCccText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent().setClass(SmsAuthenticatorActivity.this,
                        CountryActivity.class);
                intent.putExtra("needBackKey", true);
                startActivityForResult(intent, REQUEST_CODE_COUNTRY);

            }
        });

        /** load country data name, ccc */
        allCountries = getResources().getTextArray(R.array.ef_country);
        countryCode = getResources().getTextArray(R.array.ef_country_code);
        countryISO = getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);

        for (int i = 0; i < allCountries.length; i++) {
            countryMap.put(allCountries[i], countryCode[i]);
            countryMap2.put(countryISO[i], allCountries[i]);

            StringBuilder sb = new StringBuilder(allCountries[i]);
            sb.append(" (+").append(countryCode[i]).append(")");
            mCountryNames.add(sb.toString());
        }

        // The initial selection comes from the SIM's MCC; without a match, the button shows a hint
        // and OK stays disabled.
        mCountryCodeIndex = NumberUtils.getPositionMCC2CountryCode(SimUtil.getMCC(mContext, mImsi));
        if (mCountryCodeIndex >= 0) {
            mCccText.setText(mCountryNames.get(mCountryCodeIndex));
        } else {
            mCccText.setHint(R.string.select_your_country);
        }

        setOkButtonStatus();

        // Rechecks whether OK can be enabled after every edit of the number, as long as the
        // activity is still valid.
        mEditTextPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (validateActivity()) {
                    setOkButtonStatus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        // Prefills the national form of the SIM's MSISDN with the cursor at its end; if there is
        // none, it focuses the field and asks for the soft keyboard.
        String simNumber = SimUtil.getSimMSISDN(mContext, mImsi);
        String localSimNumber = NumberUtils.getNationalNumber(simNumber,
                getCountryCallingCode(mImsi));
        if (!TextUtils.isEmpty(localSimNumber)) {
            mEditTextPhoneNumber.setText(localSimNumber);
            mEditTextPhoneNumber.setSelection(localSimNumber.length());
        } else {
            mEditTextPhoneNumber.setEnabled(true);
            mEditTextPhoneNumber.requestFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            mgr.showSoftInput(mEditTextPhoneNumber, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Unless authentication succeeded, it sends the caller a TOKEN_ERROR message with arg1 108. It
     * then unregisters the SMS receiver and closes any dialogs.
     */
    @Override
    protected void onDestroy() {
        ELog.i("onDestroy", TAG);

        if (!mSucceedSmsMt) {
            Message errMsg = Message.obtain();
            errMsg.what = TokenValue.TOKEN_ERROR;
            errMsg.arg1 = 108;
            notifyMTAuthResult(errMsg);
        }

        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }

        dismissProgress();

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        super.onDestroy();
    }


    /**
     * The action bar's up arrow simply finishes, so onDestroy reports the error.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends through the caller's Messenger; a RemoteException is printed and otherwise ignored.
     */
    private void notifyMTAuthResult(Message resultMsg) {
        ELog.i("notifyMTAuthResult. message.what=" + resultMsg.what, TAG);
        try {
            if (mMessenger != null) {
                mMessenger.send(resultMsg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard when leaving the screen.
     */
    @Override
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEditTextPhoneNumber.getWindowToken(), 0);

        }
        super.onPause();
    }


    /**
     * Shows a progress dialog with the TIME_OUT fallback on reqAuthCodeHandler, then requests a
     * code. The reply arrives on that handler as TOKEN_REQUEST_AUTH_CODE or TOKEN_ERROR.
     */
    private void requestAuthCode(String phoneNumber, String ccc, String type) {
        ELog.d("requestSmsAuth - phoneNumber = " + phoneNumber + " , ccc = " + ccc, TAG);
        showProgress(reqAuthCodeHandler, getResources().getString(R.string.in_progress), true);
        new EasySignUpAuthManager().reqAuth(mImsi, CommonPref.getDeviceId(), ccc, phoneNumber,
                DeviceUtils.getDefaultLocale(), type, TOKEN_REQUEST_AUTH_CODE, reqAuthCodeHandler);
    }

    /**
     * Stops the SMS countdown if one was started.
     */
    protected void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Removes progressCloser from both handlers, because showProgress may have posted it on
     * either, then closes the dialog if it is showing.
     */
    protected void dismissProgress() {
        ELog.i("dismissProgress", TAG);
        reqAuthCodeHandler.removeCallbacks(progressCloser);
        mtAuthHandler.removeCallbacks(progressCloser);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Restarts the 60 s wait for an SMS, replacing any earlier timer. If it runs out while the
     * activity is valid, it shows a failure alert and reshows the method selector so the user can
     * switch.
     */
    public void runCountDown() {

        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new CountDownTimer(TIME_OUT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (validateActivity()) {
                    ELog.i("CountdownTimer is finished. show AlertDialog", TAG);
                    cancelTimer();
                    dismissProgress();
                    showAlert(getString(R.string.information),
                            getString(R.string.the_verification_has_failed));
                    showVerificationMethodSelector();
                }
            }
        }.start();
    }

    /**
     * Reuses one non-cancellable dialog; if it is already showing, only its message changes. Any
     * earlier progressCloser on the given handler is removed, and a new one is posted only when
     * isTimeOut is true.
     */
    protected void showProgress(Handler handler, CharSequence msg, boolean isTimeOut) {
        ELog.i("showProgress : " + msg, TAG);
        handler.removeCallbacks(progressCloser);
        if (isTimeOut) {
            handler.postDelayed(progressCloser, TIME_OUT);
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(msg);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        } else {
            mProgressDialog.setMessage(msg);
        }
    }

    /**
     * Closes the progress dialog first and shows nothing once the activity is finishing. A single
     * AlertDialog is reused; pressing OK clears the field so that the next alert is built fresh.
     */
    protected void showAlert(CharSequence title, CharSequence msg) {
        dismissProgress();
        if (isFinishing() == false) {
            if (mAlertDialog == null) {
                mAlertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                mAlertDialog = null;
                            }
                        }).create();
            } else {
                mAlertDialog.setTitle(title);
                mAlertDialog.setMessage(msg);
            }
            mAlertDialog.show();
        }
    }

    /**
     * OK is enabled only when the number is non-empty and a country index is set, with the
     * button's color matching that state.
     */
    private void setOkButtonStatus() {
        int length = mEditTextPhoneNumber.length();
        if (length != 0 && mCountryCodeIndex >= 0) {
            mButtonOK.setEnabled(true);
            mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_enable_color));
        } else {
            mButtonOK.setEnabled(false);
            mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_disable_color));
        }
    }

    /**
     * With no network, it tells the user to check the connection; otherwise it reports a server
     * error.
     */
    private void showErrorAlert() {

        if (!ConnectivityUtils.isNetworkAvailable(getApplicationContext())) {
            showAlert(getString(R.string.information), getString(R.string.check_your_connection));
        } else {
            showAlert(getString(R.string.information),
                    getString(R.string.server_error_try_later));
        }
    }

    /**
     * Hides the selector for Myanmar or when only one method is offered; otherwise shows it so the
     * user can try the other method after a failure.
     */
    private void showVerificationMethodSelector() {
        if (!TextUtils.isEmpty(mCountryCodeLetter2) && mCountryCodeLetter2.equals(COUNTRY_CODE_MYANMAR)
                || mIsSMSAvailable && !mIsACSAvailable || !mIsSMSAvailable && mIsACSAvailable) {
            mVerificationMethodSelector.setVisibility(View.GONE);
        } else {
            mVerificationMethodSelector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reply to requestAuthCode. Every path first checks that the activity is still valid, because
     * replies can arrive after it has finished.
     */
    private Handler reqAuthCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (validateActivity() == false) {
                return;
            }
            switch (msg.what) {
                case SmsAuthenticatorActivity.TOKEN_REQUEST_AUTH_CODE:
                    ELog.i("reqAuthCodeHandler : TOKEN_REQUEST_AUTH_CODE", TAG);
                    dismissProgress();
                    ELog.i("succeed", TAG);
                    // For SMS, a second progress dialog without timeout waits for smsReceiver,
                    // with the countdown bounding the wait. For ACS, the voice-call activity is
                    // launched for a result.
                    if ("SMS".equals(mAuthType)) {
                        showProgress(this, getResources().getString(R.string.mt_dialog_progress), false);
                        runCountDown();
                    } else if ("ACS".equals(mAuthType)) {
                        Intent intent = new Intent(SmsAuthenticatorActivity.this, AcsAuthenticatorActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, REQUEST_CODE_ACS);
                    }
                    break;
                case TokenValue.TOKEN_ERROR:
                    SsfResult ssfResult = (SsfResult) msg.obj;
                    ELog.i("reqAuthCodeHandler : TOKEN_ERROR. " + ssfResult, TAG);

                    // The server's error message is parsed as the limit shown to the user; if it
                    // is not a number, 23 is used.
                    if (ssfResult.serverErrorCode == RCODE_REACHED_SMS) {
                        int smsLimit = 23;
                        try {
                            smsLimit = Integer.parseInt(ssfResult.serverErrorMsg);
                        } catch (NumberFormatException e) {
                            ELog.d("Getting number format exception: " + ssfResult.serverErrorMsg, TAG);
                        }
                        showAlert(
                                getString(R.string.information),
                                String.format(getString(R.string.you_have_reached_your_daily_sms_limit),
                                        smsLimit));
                    } else if (ssfResult.serverErrorCode == RCODE_REACHED_ACS) {
                        int voiceLimit = 23;
                        try {
                            voiceLimit = Integer.parseInt(ssfResult.serverErrorMsg);
                        } catch (NumberFormatException e) {
                            ELog.d("Getting number format exception: "
                                    + ssfResult.serverErrorMsg, TAG);
                        }
                        showAlert(getString(R.string.information), String.format(
                                getString(R.string.you_have_reached_your_daliy_voice_limit),
                                voiceLimit));
                    } else {
                        // Other errors break here, so the method selector is left unchanged.
                        showErrorAlert();
                        break;
                    }

                    showVerificationMethodSelector();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reply to authenticateMTDevice. On success, it copies the message, replaces its AuthResponse
     * obj with a data Bundle holding the MSISDN, forwards it to the caller, sets RESULT_OK and
     * finishes.
     */
    private Handler mtAuthHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (validateActivity() == false) {
                return;
            }
            switch (msg.what) {
                case TokenValue.TOKEN_MT_AUTH: {
                    ELog.i("mtAuthHandler : TOKEN_MT_AUTH", TAG);
                    dismissProgress();

                    Message resultMsg = Message.obtain(msg);
                    AuthResponse result = (AuthResponse) resultMsg.obj;
                    resultMsg.obj = null;
                    Bundle b = new Bundle();
                    b.putString("msisdn", result.getMsisdn());
                    resultMsg.setData(b);

                    notifyMTAuthResult(resultMsg);

                    setResult(RESULT_OK);
                    // Set before finish so that onDestroy skips its error report.
                    mSucceedSmsMt = true;
                    finish();
                }

                break;
                case TokenValue.TOKEN_ERROR:
                    ELog.i("mtAuthHandler : TOKEN_ERROR", TAG);
                    SsfResult ssfResult = (SsfResult) Message.obtain(msg).obj;
                    // Server code 20004 gets the incorrect-code alert; any other error gets the
                    // network or server alert.
                    if (ssfResult.serverErrorCode == 20004L) {
                        showAlert(getString(R.string.information),
                                getString(R.string.you_have_entered_incorrect_code));
                    } else {
                        showErrorAlert();
                    }

                    showVerificationMethodSelector();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The activity is usable only when mContext is set and it is neither destroyed nor finishing;
     * handlers, the timer and the text watcher check this before touching the UI.
     */
    public boolean validateActivity() {
        boolean isInvalidActivity = (mContext == null ||
                isDestroyed() ||
                isFinishing());

        if (isInvalidActivity) {
            ELog.e("validateActivity. activity is not available now", TAG);
        }

        return !isInvalidActivity;
    }
}

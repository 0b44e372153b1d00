/*
 * Builds and drives the button panel shown after a call ends, which offers to redial by voice or
 * video, send a message, block or report the number, add a reminder, or open a call-plus entry
 * point. onCreateView picks a layout and onFinishInflate binds only the buttons that the feature
 * flags and device state allow. onViewCreated refreshes the panel at once and again after a short
 * fade. onActivityCreated registers for presenter state changes and may start a cursor loader
 * whose first row feeds the call-plus action and URI. Each refresh, click and timed message reads
 * the call currently chosen for display from the shared CallList. Clicks are routed by view id,
 * and the shared inner block, report and reminder buttons are routed by their view tag.
 */
package com.android.incallui.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BlockedNumberContract;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.contacts.common.util.TelephonyManagerUtils;
import com.android.incallui.AudioModeProvider;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIConfig;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UIEntryPointsContract;
import com.android.incallui.UiAdapter;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.button.widget.SecEndCallButton;
import com.android.incallui.multisim.MultiSimManager;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.EpdgErrorUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecSubNumberDialogActivity;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VoWifiStateTracker;
import com.android.incallui.vt.config.VideoCallFeature;
import com.samsung.android.feature.SemCscFeature;
import com.sec.ims.options.Capabilities;
import com.galvanor.nameid.CallProtectUtils;
import com.galvanor.nameid.NameIdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * End-call panel fragment, which also serves as the loader callback for the call-plus query, the
 * click and long-click listener for its own buttons, and an in-call state listener that refreshes
 * the panel when the displayed call reaches DISCONNECTED.
 */
public class EndCallButtonFragment extends CallButtonFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, View.OnLongClickListener
        , InCallPresenter.InCallStateListener{

    private static final String LOG_TAG = "EndCallButtonFragment";

    /**
     * Bundle keys that queryForCallPlus writes and onCreateLoader reads back. The loader id 1 is
     * the only case handled in each of the three loader callbacks, so a loader with any other id
     * yields null from onCreateLoader and is ignored on finish or reset.
     */
    private static final String ARG_MSISDN = "ARG_MSISDN";
    private static final int UI_ENTRY_POINTS_LOADER = 1;
    private static final String ARG_COLUMNS="ARG_COLUMNS";

    /**
     * The dummy card container and the button container split the screen height through
     * LinearLayout weights in updateCallButtonWeight. The upper and under rows receive side and
     * top margins. The middle row exists only after its stub is inflated under one of the
     * call-plus flags.
     */
    protected View mVoiceCallCardDummyContainer;
    protected View mEndCallButtonsContainer;
    protected ViewGroup mEndCallButtonsUpper;
    protected ViewGroup mEndCallButtonsMiddle;
    protected ViewGroup mEndCallButtonsUnder;

    /**
     * Filled by updateView from the first row of the call-plus loader. mIsUiEntry is true exactly
     * when that row had a non-null action, and the action and URI are handed to the presenter when
     * the call-plus button is tapped outside the crane flow.
     */
    private boolean mIsUiEntry = false;
    private String mAction = null;
    private String mUri = null;
    /**
     * Read once in onFinishInflate from the call-protect block status of the displayed number. A
     * tap on the call-protect block button sends the negation of this value, so the button toggles
     * relative to the state seen when the view was inflated.
     */
    private boolean mAlreadyBlockedByCallProtectOrNative;
    /**
     * Computed once at inflation from checkSubNumberState. It decides whether the sub-number stub
     * is inflated, and updateEndCallButtons passes it on to showSubNumberButtons on each refresh.
     */
    private boolean isNeedToShowSubNumber = false;
    private boolean isSubNumberCall = false;

    /**
     * Every button reference may stay null when the layout variant or the feature flags leave that
     * button out, so each later use of these fields checks for null first.
     */
    protected Button mVoiceCallButton;
    protected Button mVideoCallButton;
    protected Button mMessageButton;
    protected Button mCallPlus;
    protected Button mSmartCallBlockButton;
    protected Button mSmartCallReportButton;
    protected Button mAddReminderButton;
    protected Button mCallProtetBlockButton;
    protected Button mCallProtectReportButton;
    private Button mSubVoiceCallButton;

    /**
     * The whole button strip. updateEndCallButtons and hideDelayedEndCallButtonsLayout switch it
     * between VISIBLE and INVISIBLE, and INVISIBLE keeps its space in the layout so the call card
     * does not jump.
     */
    protected LinearLayout mEndCallButtonsLayout;

    /**
     * Inflated once in onFinishInflate when either call-plus flag is on. ViewStub.inflate may be
     * called only once per stub, which holds here because each new view hierarchy gets its own
     * stub.
     */
    protected ViewStub mEndCallButtonsMiddleStub;
    protected ViewStub mVideoCallButtonStub;

    /**
     * Wrapper views whose inner button always has the id endCallButtonStatic. Because all of these
     * inner buttons share that id, onClick tells them apart by the string tag on the view.
     */
    protected SecEndCallButton mSmartCallBlockContainer;
    protected SecEndCallButton mSmartCallReportContainer;
    protected SecEndCallButton mAddReminderContainer;
    protected SecEndCallButton mCallProtetBlockContainer;
    protected SecEndCallButton mCallProtectReportContainer;

    /**
     * Under multi-SIM, this stub is inflated to show one redial button per SIM slot, and the
     * single voice call button is hidden in their place.
     */
    protected ViewStub mVoiceCallMultiSimCallBtnStub;
    protected Button mVoiceCallSim1Button;
    protected Button mVoiceCallSim2Button;
    private ViewStub mSubVoiceCallButtonStub;
    /**
     * Set by setMultiNumberCall just before it calls multiNumberCall, which uses it as an index
     * into the list of call-capable phone accounts. The phone number list is cleared and rebuilt
     * on every setMultiNumberCall.
     */
    private int mMultiNumberPhoneId = 0;
    private ArrayList<Integer> mSubNumberIdList = new ArrayList();
    private ArrayList<String> mSubNumberPhoneList = new ArrayList();
    /**
     * Sub-number ids passed from the SIM buttons. onClick subtracts one to get the phone id, so
     * SUB_ID_1 maps to phone 0 and SUB_ID_2 maps to phone 1.
     */
    public static final int SUB_ID_1 = 1;
    public static final int SUB_ID_2 = 2;
    public static final int SUB_ID_3 = 3;
    /**
     * Set in onFinishInflate when the smart-call buttons are supported. It chooses the unblock
     * label and icon, and it is passed to the logging call when the block button is tapped.
     */
    private boolean mIsAlreadyBlockedNumber = false;
    /**
     * Boolean extra that asks the placed call to start in RTT mode. It is added only when the
     * previous call was RTT and the RTT feature flag is on.
     */
    private static final String RTT_CALL = "rtt_call";

    /**
     * Message code and 500 ms delay used by hideDelayedEndCallButtonsLayout to bring the strip
     * back. The handler and onDestroyView cancel any pending copy so the strip is not re-shown on
     * a torn-down view.
     */
    private static final int SHOW_DELAYED_ENDCALL_BUTTONS = 100;
    private static final int SHOW_DELAYED_ENDCALL_BUTTONS_DELAY = 500;

    /** Pause, wait and wildcard characters kept by stripSeparators. */
    private static final char PAUSE = ',';
    private static final char WAIT = ';';
    private static final char WILD = 'N';

    /**
     * Returns 0 unless the multi-SIM flag is on and a call is displayed, in which case it returns
     * that call's phone id. The sub-number paths use the result to pick which settings list of sub
     * numbers to read.
     */
    private int getCurrentPhoneId() {
        int phoneId = 0;
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (callToDisplay != null) {
                phoneId = InCallUtilsMultiSIM.getPhoneId(callToDisplay);
            }
        }

        Log.d(LOG_TAG, "getCurrentPhoneId(), phoneId = " + phoneId);
        return phoneId;
    }

    /**
     * Returns "*77" only when the two-phone flag is on, two-phone is registered, the current user
     * id is 0 and two-phone is active. In every other case it returns an empty prefix, and
     * voiceCallLongClicked puts the result in front of the destination number.
     */
    private String getPrefixForMcid() {
        String prefix = "";
        if (InCallUIFeature.hasFeature("support_twophone")) {
            boolean isTwoPhoneRegistered = InCallUISystemDB.isTwoPhoneRegistered();
            boolean isOwner = (InCallUtils.getCurrentUserId(getContext()) == 0);
            boolean isActiveTwoPhone = InCallUtils.isActiveTwoPhone();

            if (isTwoPhoneRegistered && isOwner && isActiveTwoPhone) {
                prefix = "*77";
            } else {
                prefix = "";
            }
            Log.d(LOG_TAG, "getPrefixForMcid prefix : " + prefix);
        }
        return prefix;
    }

    /**
     * Prefers the disconnecting call and falls back to the disconnected one. A non-empty number
     * restarts the loader so that results for this number replace any earlier ones. No call or an
     * empty number destroys the loader, so no stale entry-point row is delivered later.
     */
    private void queryForCallPlus(){
        String number = null;

        Call call = CallList.getInstance().getDisconnectingCall();
        if (call == null) {
            call = CallList.getInstance().getDisconnectedCall();
        }
        Log.d(LOG_TAG,"QueryForCallPlus :call : "+call, true);
        if(call != null) {
            number = call.getNumber();
        }
        if(number != null && number.length() > 0){
            Bundle bundle = new Bundle();
            bundle.putString(ARG_MSISDN, number);
            bundle.putStringArray(ARG_COLUMNS, UIEntryPointsContract.UI_ENTRY_POINTS_UNANSWERED_COLUMNS);
            getLoaderManager().restartLoader(UI_ENTRY_POINTS_LOADER, bundle, this);
        } else {
            getLoaderManager().destroyLoader(UI_ENTRY_POINTS_LOADER);
        }

    }

    /**
     * Reads only the first row. Column 0 becomes the action and column 2 becomes the URI, and
     * column 1 is not used. A null or empty cursor leaves the previous action, URI and mIsUiEntry
     * unchanged and skips the refresh.
     */
    public void updateView(Cursor data) {
        Log.d(LOG_TAG,"updateView data :"+data, true);
        if (data != null && data.moveToFirst()) {
            mAction = data.getString(0);
            mUri = data.getString(2);
            Log.d(LOG_TAG,"updateView mAction :"+mAction+"mUri: "+mUri, true);
            mIsUiEntry = (mAction == null) ? false : true;
            updateEndCallButtons();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String number = args.getString(ARG_MSISDN);
        String[] columns = args.getStringArray(ARG_COLUMNS);

        switch (id) {
            case UI_ENTRY_POINTS_LOADER:
                Log.d(LOG_TAG,"onCreateLoader UI_ENTRY_POINTS_LOADER :", true);
                Uri people = Uri.withAppendedPath(UIEntryPointsContract.UI_ENTRY_POINTS_CONTENT_URI,
                        Uri.encode(number));
                loader = new CursorLoader(getActivity().getApplicationContext(),
                        people, columns, null, null, null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case UI_ENTRY_POINTS_LOADER:
                updateView(null);
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case UI_ENTRY_POINTS_LOADER:
                updateView(data);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        InCallPresenter.getInstance().removeListener(this);
        if (mHandler.hasMessages(SHOW_DELAYED_ENDCALL_BUTTONS)) {
            mHandler.removeMessages(SHOW_DELAYED_ENDCALL_BUTTONS);
        }
        CallList.getInstance().setOutgoingCallPlusFlag(false);
        VideoCallAppLogging.resetRotationValue();
        super.onDestroyView();

        // Drops the click listeners from the SIM, sub-number, smart-call and message buttons so
        // the views no longer point back at this fragment.
        if (mSubVoiceCallButton != null) {
            mSubVoiceCallButton.setOnClickListener(null);
        }
        if (mVoiceCallSim1Button != null) {
            mVoiceCallSim1Button.setOnClickListener(null);
        }
        if (mVoiceCallSim2Button != null) {
            mVoiceCallSim2Button.setOnClickListener(null);
        }
        if (mSmartCallBlockButton != null) {
            mSmartCallBlockButton.setOnClickListener(null);
        }
        if (mSmartCallReportButton != null) {
            mSmartCallReportButton.setOnClickListener(null);
        }
        if (mMessageButton != null) {
            mMessageButton.setOnClickListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG,"onResume", true);
        updateCallButtonWeight(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(LOG_TAG,"onConfigurationChanged", true);
        updateCallButtonWeight(newConfig);
    }

    @Override
    public void onContentViewChanged(Point size) {
        if(!UiAdapter.getInstance().isShowMultiWindowMode()) {
            updateVerticalMargin(mEndCallButtonsContainer, mEndCallButtonsUpper, mEndCallButtonsUnder, null);
            updateHorizontalMargin(mEndCallButtonsUpper);
        }
        updateHorizontalMargin(mEndCallButtonsUnder);
    }

    private void updateCallButtonWeight() {
        updateCallButtonWeight(getResources().getConfiguration());
    }

    /**
     * Uses the normal card and button weights from resources, or the expanded pair in multi-window
     * mode or landscape. Both containers must sit in a LinearLayout, because their layout params
     * are cast to that type. A null configuration changes nothing.
     */
    private void updateCallButtonWeight(Configuration newConfig) {
        if (newConfig != null) {
            int cardAreaWeight = getResources().getInteger(R.integer.call_card_area_height_weight);
            int buttonAreaWeight =  getResources().getInteger(R.integer.call_button_area_height_weight);

            if (UiAdapter.getInstance().isShowMultiWindowMode()
                    || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                cardAreaWeight = getResources().getInteger(R.integer.call_card_area_height_weight_expand);
                buttonAreaWeight = getResources().getInteger(R.integer.call_button_area_height_weight_expand);
            }

            Log.d(LOG_TAG, "updateCallButtonWeight : " + "cardWeight :" + cardAreaWeight + " buttonWeight:" + buttonAreaWeight, true);

            if (mVoiceCallCardDummyContainer != null && mEndCallButtonsContainer != null) {
                LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) mVoiceCallCardDummyContainer.getLayoutParams();
                cardParams.weight = cardAreaWeight;
                mVoiceCallCardDummyContainer.setLayoutParams(cardParams);

                LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) mEndCallButtonsContainer.getLayoutParams();
                buttonParams.weight = buttonAreaWeight;
                mEndCallButtonsContainer.setLayoutParams(buttonParams);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parent;
        if (InCallUtils.isMobileKeyboardCovered() || UiAdapter.getInstance().isShowMultiWindowMode()) {
            parent = inflater.inflate(R.layout.sec_end_call_button_mw_fragment, container, false);
        } else {
            parent = inflater.inflate(R.layout.sec_end_call_button_fragment, container, false);
        }
        onFinishInflate(parent);
        return parent;
    }

    /**
     * Binds buttons in a fixed order. The sub-number state must be known before the sub-number
     * stub is inflated, and the single voice button must be bound before the multi-SIM step hides
     * it. Feature and device checks decide which optional buttons exist at all.
     */
    protected void onFinishInflate(View parent) {
        mNavigationBarArea = parent.findViewById(R.id.navigation_bar_area);
        updateNavigationBar();

        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            // Must run before the sub-number stub is inflated further down, because that inflation
            // depends on this value.
            isNeedToShowSubNumber = checkSubNumberState();
            Log.d(LOG_TAG, "isNeedToShowSubNumber=" + isNeedToShowSubNumber);
        }

        mEndCallButtonsLayout = (LinearLayout) parent.findViewById(R.id.endCallButtons);

        mVoiceCallCardDummyContainer = parent.findViewById(R.id.voiceCallCardDummyContainer);
        mEndCallButtonsContainer = parent.findViewById(R.id.endCallButtonContainer);
        mEndCallButtonsUpper = (ViewGroup) parent.findViewById(R.id.endCallButtonsUpper);
        mEndCallButtonsUnder = (ViewGroup) parent.findViewById(R.id.endCallButtonsUnder);
        mVoiceCallButton = (Button) parent.findViewById(R.id.voiceCallButton);
        if (mVoiceCallButton != null) {
            mVoiceCallButton.setOnClickListener(this);
            mVoiceCallButton.setOnLongClickListener(this);
        }

        mVideoCallButton = (Button) parent.findViewById(R.id.videoCallButton);
        if (mVideoCallButton != null) {
            mVideoCallButton.setOnClickListener(this);
            // On tablets the video button's visibility is decided right away from the displayed
            // call, without waiting for the first updateEndCallButtons pass.
            if (UiAdapter.getInstance().isTabletUX()) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                showVideoCall(needToShowVideoCallButton(call));
            }
        }

        mMessageButton = (Button) parent.findViewById(R.id.messageButton);
        if (mMessageButton != null) {
            mMessageButton.setOnClickListener(this);
            // The message button is shown only on SMS-capable devices. updateEndCallButtons
            // applies the same rule again on every refresh.
            mMessageButton.setVisibility(SystemServiceUtils.isSmsCapable(getContext()) ? View.VISIBLE : View.GONE);
            if (InCallUIFeature.hasFeature("show_blue_message_icon")) {
                mMessageButton.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.sec_endcall_button_message_icon_blue), null, null);
            }
        }

        if (InCallUIFeature.hasFeature("ims_crane") || InCallUIFeature.hasFeature("ims_callplus")) {
            mEndCallButtonsMiddleStub = (ViewStub) parent.findViewById(R.id.endCallButtonsMiddle_layout);
            if (mEndCallButtonsMiddleStub != null) {
                // mCallPlus is used without a null check, so the inflated middle layout must
                // contain the rcsCallPlus view.
                mEndCallButtonsMiddleStub.inflate();
                mEndCallButtonsMiddle = (ViewGroup) parent.findViewById(R.id.endCallButtonsMiddle);

                mCallPlus = (Button) parent.findViewById(R.id.rcsCallPlus);
                mCallPlus.setOnClickListener(this);
            }
        }
        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            mSubVoiceCallButtonStub = (ViewStub) parent
                    .findViewById(R.id.sub_Call_Button_stub);
            // The stub is inflated only when a sub number is available for the configured slot.
            // Otherwise mSubVoiceCallButton stays null, and setEnabled and onDestroyView skip it.
            if (mSubVoiceCallButtonStub != null && isNeedToShowSubNumber) {
                mSubVoiceCallButtonStub.inflate();
                mSubVoiceCallButtonStub.setVisibility(View.VISIBLE);
                mSubVoiceCallButton = (Button) parent.findViewById(R.id.subCallButton);
                if (mSubVoiceCallButton != null) {
                    mSubVoiceCallButton.setOnClickListener(this);
                    mSubVoiceCallButton.setVisibility(View.VISIBLE);
                }
            }
        }
        if (supportSmartCallButton()) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            // A number is treated as already blocked only when a call is displayed and the
            // smart-call lookup finds it. A null call counts as not blocked.
            mIsAlreadyBlockedNumber = call != null &&
                    SmartCallUtil.checkAlreadyCallBlocked(getContext(), call.getNumber());

            mSmartCallBlockContainer = (SecEndCallButton) parent.findViewById(R.id.smartCallBlockButton);
            if (mSmartCallBlockContainer != null) {
                mSmartCallBlockButton = (Button) mSmartCallBlockContainer.findViewById(R.id.endCallButtonStatic);
                if (mSmartCallBlockButton != null) {
                    mSmartCallBlockButton.setOnClickListener(this);
                    // Label precedence: the spam-report flag wins. Only without that flag does an
                    // already-blocked number get the unblock icon and label.
                    if (InCallUIFeature.hasFeature("support_spam_call_report")) {
                        mSmartCallBlockButton.setText(getResources().getString(R.string.incall_spam_call_reject));
                    } else if (mIsAlreadyBlockedNumber){
                        updateBlockButtonDrawable();
                        mSmartCallBlockButton.setText(getResources().getString(R.string.smart_call_unblock_button));
                    }
                }
            }
            mSmartCallReportContainer = (SecEndCallButton) parent.findViewById(R.id.smartCallReportButton);
            if (mSmartCallReportContainer != null) {
                mSmartCallReportButton = (Button) mSmartCallReportContainer.findViewById(R.id.endCallButtonStatic);
                if (mSmartCallReportButton != null) {
                    mSmartCallReportButton.setOnClickListener(this);
                    // The report label comes from the first report flag that is set. With neither
                    // flag set, the layout's default text stays.
                    if (InCallUIFeature.hasFeature("support_smart_call_whowho")) {
                        mSmartCallReportButton.setText(getResources().getString(R.string.smart_call_report_msg_whowho));
                    } else if (InCallUIFeature.hasFeature("support_spam_call_report")) {
                        mSmartCallReportButton.setText(getResources().getString(R.string.incall_spam_call_report));
                    }
                }
            }
        }

        // The reminder button is offered only when its feature flag is on, the reminder
        // application is enabled, and no mirror-link connection is active. Its container is made
        // visible here because updateEndCallButtons never changes it.
        if (InCallUIFeature.hasFeature("show_reminder_button")
                && InCallUIFeature.isApplicationEnabled("com.samsung.android.app.reminder")
                && !InCallUISystemDB.isConnectedMirrorLink()) {
            mAddReminderContainer = (SecEndCallButton) parent.findViewById(R.id.addReminderButton);
            if (mAddReminderContainer != null) {
                mAddReminderButton = (Button) mAddReminderContainer.findViewById(R.id.endCallButtonStatic);
                if (mAddReminderButton != null) {
                    mAddReminderContainer.setVisibility(View.VISIBLE);
                    mAddReminderButton.setOnClickListener(this);
                }
            }
        }

        if (InCallUIFeature.hasFeature("feature_multisim")) {
            updateMultiSimEndCallButton(parent);
        }

        //Renew images
        if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
            // Passes true so the video icon is chosen as if PS video were available. Each later
            // refresh passes the real result of needToShowVideoCallButton.
            changeVideoCallIcon(true);
        }

        if (InCallUIFeature.hasFeature("ims_capability_check_on_call_end")) {
            changeMessageIcon();
        }

        // The name-id helper is initialized when either pairing holds: the CSC feature with its
        // helper installed, or the call-protect flag with its app installed. This happens before
        // the call-protect buttons below read any block status.
        if ((SemCscFeature.getInstance().getBoolean("CscFeature_Contact_SupportGalvaNor")
                && NameIdHelper.isGalvanorInstalled())
                || (InCallUIFeature.hasFeature(
                "callprotect_enable") && NameIdHelper.isAttCallProtectInstalled())) {
            NameIdHelper.initialize();
        }

        // The call-protect buttons reuse the smart-call conditions. Their label and icon come from
        // the block status read once here, and later taps toggle relative to that state.
        if (InCallUIFeature.hasFeature("callprotect_enable_phaseii")
                && supportCallProtectCallButton()) {
            mCallProtetBlockContainer = (SecEndCallButton)
                    parent.findViewById(R.id.callProtectBlockButton);
            if (mCallProtetBlockContainer != null) {
                mCallProtetBlockButton = (Button)
                        mCallProtetBlockContainer.findViewById(R.id.endCallButtonStatic);
                if (mCallProtetBlockButton != null) {
                    mCallProtetBlockButton.setOnClickListener(this);
                    Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                    mAlreadyBlockedByCallProtectOrNative =
                            (call != null) && CallProtectUtils.getNumberBlockStatus2(call.getNumber());
                    if (mAlreadyBlockedByCallProtectOrNative) {
                        mCallProtetBlockButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.voicecall_endcall_ic_callprotect_unblock, null),
                                null, null);
                        mCallProtetBlockButton.setText(R.string.call_protect_unblock_button);
                    } else {
                        mCallProtetBlockButton.setText(R.string.call_protect_block_button);
                    }
                }
            }
            mCallProtectReportContainer = (SecEndCallButton)
                    parent.findViewById(R.id.callProtectReportButton);
            if (mCallProtectReportContainer != null) {
                mCallProtectReportButton = (Button)
                        mCallProtectReportContainer.findViewById(R.id.endCallButtonStatic);
                if (mCallProtectReportButton != null) {
                    mCallProtectReportButton.setOnClickListener(this);
                    mCallProtectReportButton.setText(
                            getResources().getString(R.string.call_protect_report_button));
                }
            }
        }
    }

    /**
     * Returns false when any one of these holds: emergency or ultra power saving mode, a primary
     * emergency call, a primary conference call, or a displayed contact marked as voicemail or as
     * a yellow-page entry. Otherwise it returns true. For example, a voicemail contact sets
     * isVmail and the method returns false.
     */
    protected boolean supportSmartCallButton() {
        boolean supportSmartCall = true;
        boolean isUltraPowerSavingMode = PhoneModeUtils.isEmergencyMode() || PhoneModeUtils.isUltraPowerSavingMode();
        boolean isEmergency = CallTypeUtils.checkPrimaryEmergencyCall();
        boolean isMultiCall = CallTypeUtils.isPrimaryConferenceCall();
        boolean isVmail = false;
        boolean isYellowpage = false;

        Call primaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (primaryCall != null) {
            ContactInfoCache.ContactCacheEntry primaryContactInfo = ContactInfoCache.getInstance(getContext()).getInfo(primaryCall.getId());
            if(primaryContactInfo != null) {
                isVmail = primaryContactInfo.isVoiceMail;
                isYellowpage = primaryContactInfo.isYellowPage;
            }
        }

        boolean displaySmarCall =
                isUltraPowerSavingMode || isEmergency || isMultiCall || isVmail || isYellowpage;

        if (displaySmarCall) {
            supportSmartCall = !displaySmarCall;
        }
        return supportSmartCall;
    }

    /**
     * Applies exactly the same conditions as the smart-call buttons, so any change made there also
     * changes when the call-protect buttons are bound.
     */
    protected boolean supportCallProtectCallButton() {
        return supportSmartCallButton();
    }

    protected void showCallProtectButtons(boolean show) {
        // The block container always follows show directly. Only the report container is subject
        // to the install check below.
        if (mCallProtetBlockContainer != null) {
            mCallProtetBlockContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mCallProtectReportContainer != null) {
            // The report container's visibility changes only when isAttCallProtectInstalled() returns true; otherwise it
            // keeps its current visibility.
            if (NameIdHelper.isAttCallProtectInstalled()) {
                mCallProtectReportContainer.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the creating thread's looper, so messages run on
     * the UI thread. Duplicate pending messages are dropped before showing, so a burst of hide
     * requests leads to a single show.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SHOW_DELAYED_ENDCALL_BUTTONS:
                    if(mHandler.hasMessages(SHOW_DELAYED_ENDCALL_BUTTONS)) {
                        mHandler.removeMessages(SHOW_DELAYED_ENDCALL_BUTTONS);
                    }
                    showDelayedEndCallButtonsLayout();
                    break;
                default:
                    Log.d(LOG_TAG, "mHandler: unexpected message: " + msg);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d(LOG_TAG, "onClick(View " + view + ", id " + id + ")...");
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        switch (id) {
            case R.id.voiceCallSim1Button:
                CommonAppLogging.endCall_voiceCallSim1Button(call);
                if (InCallUIFeature.hasFeature("multi_number_cmcc")
                        && checkSubNumberState()) {
                    // With a sub number available, SIM 1 asks for phone 0 including the main
                    // number (SUB_ID_1 - 1 = 0). Otherwise the call is placed on call-capable
                    // account index 0.
                    setMultiNumberCall(SUB_ID_1 - 1, true);
                } else {
                    voiceCallClicked(0);
                }
                break;
            case R.id.voiceCallSim2Button:
                CommonAppLogging.endCall_voiceCallSim2Button(call);
                if (InCallUIFeature.hasFeature("multi_number_cmcc")
                        && checkSubNumberState()) {
                    // Same as SIM 1, but for phone 1 and account index 1.
                    setMultiNumberCall(SUB_ID_2 - 1, true);
                } else {
                    voiceCallClicked(1);
                }
                break;
            case R.id.subCallButton:
                AppLogging.insertLog(getContext(), "com.android.incallui", "EVCB", "EVOC");
                // isMain is false, so only sub numbers are offered and the main number is left out
                // of the list.
                setMultiNumberCall(getCurrentPhoneId(), false);
                break;
            case R.id.voiceCallButton:
                CommonAppLogging.endCall_voiceCallButton(call);
                if (InCallUIFeature.hasFeature("multi_number_cmcc")
                        && checkSubNumberState()) {
                    // With a sub number available, the main voice button goes through the
                    // sub-number path on the current phone id, with the main number included.
                    setMultiNumberCall(getCurrentPhoneId(), true);
                } else {
                    voiceCallClicked();
                }
                break;
            case R.id.videoCallButtonExtra:
            case R.id.videoCallButton:
                CommonAppLogging.endCall_videoCallButton(call);
                // With the data-usage-limited flag, the call is placed only when
                // checkAndNotifyDataUsageLimit returns true. Otherwise that method's own notice is
                // the only result.
                if (VideoCallFeature.Flow.DATA_USAGE_LIMITED_GSM) {
                    if (InCallUtils.checkAndNotifyDataUsageLimit()) {
                        videoCallClicked();
                    }
                } else {
                    videoCallClicked();
                }
                break;
            case R.id.messageButton:
                CommonAppLogging.endCall_messageButton(call);
                messageClicked();
                break;
            case R.id.endCallButtonStatic:
                // The inner block, report, reminder and call-protect buttons share one id, so the
                // string tag assigned in the layout selects the action.
                String tag = (String) view.getTag();
                switch (tag) {
                    case "CallBlock":
                        Log.d(this, "onClick spam_reject");
                        CommonAppLogging.endCall_blockNumber(call, mIsAlreadyBlockedNumber);
                        PackageHelpers.spamBlockClicked(getContext(), call);
                        break;
                    case "CallReport":
                        Log.d(this, "onClick spam_report");
                        CommonAppLogging.endCall_reportNumber(call);
                        // After the report is handed off, the in-call activity is force-finished
                        // so the end screen closes.
                        PackageHelpers.spamReportClicked(getContext(), call);
                        InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
                        if (inCallActivity != null) {
                            inCallActivity.forceFinish();
                        }
                        break;
                    case "CallProtectBlock":
                        Log.d(LOG_TAG, "onClick call protect toggle block button");
                        if (call != null && InCallUIFeature.hasFeature("callprotect_enable_phaseii")) {
                            // The response receiver is registered before the request is sent, so
                            // the reply can be received. The request asks for the opposite of the
                            // block state captured at inflation.
                            InCallPresenter.getInstance().registerCallProtectResponseReceiver();
                            NameIdHelper.updateBlockStatus2(
                                    call.getNumber(), !mAlreadyBlockedByCallProtectOrNative, -1L);
                        }
                        break;
                    case "CallProtectReport":
                        Log.d(LOG_TAG, "onClick call protect report button");
                        if (call != null && InCallUIFeature.hasFeature("callprotect_enable_phaseii")) {
                            NameIdHelper.sendReport2(call.getNumber(), -1L);
                        }
                        break;
                    case "AddReminder":
                        Log.d(this, "onClick add reminder");
                        CommonAppLogging.endCall_addReminder(call);
                        // A null call counts as outgoing, so the reminder opens with the
                        // "end_outgoing" source.
                        boolean isIncoming = (call != null) && call.isIncomingDirection();
                        if (isIncoming) {
                            InCallUtils.startActivitySendToReminder(getContext(), "end_incoming");
                        } else {
                            InCallUtils.startActivitySendToReminder(getContext(), "end_outgoing");
                        }
                        break;
                    default:
                        Log.w(LOG_TAG, "onClick: unexpected - upper buttons");
                        break;
                }
                break;
            case R.id.rcsCallPlus:
                // The crane flow launches its own activity with the stripped number as the sip
                // extra and the pending subject when there is one. The other call-plus flow hands
                // the loader's action and URI to the presenter.
                if (InCallUIFeature.hasFeature("ims_crane")) {
                    final Context context = InCallApp.getInstance().getApplicationContext();
                    final String phoneNumber = getPhoneNumber(context, call);
                    Log.d(this, "Dana number=" + phoneNumber);

                    final Intent intent = new Intent();
                    intent.setAction("com.samsung.crane.addreason.LAUNCH");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    if (phoneNumber != null) {
                        intent.putExtra("sip", phoneNumber);
                    }

                    if (RcsShareUI.mCallPlusSubject != null && (!RcsShareUI.mCallPlusSubject.isEmpty())
                            && (!RcsShareUI.mCallPlusSubject.equals(""))) {
                        Log.d(this, "sending CallPlusSubject through intent put Extra");
                        intent.putExtra(
                                "callcomposer_subject",
                                RcsShareUI.mCallPlusSubject);
                    }

                    // A missing target activity is only logged. No buttons were disabled on this
                    // path, so nothing needs to be restored.
                    try {
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Log.d(this, "Did not find AddReason activity..." + ex);
                    }
                } else {
                    if (getPresenter() != null) {
                        getPresenter().callPlusClicked(mAction, mUri);
                    }
                }
                break;
            default:
                Log.w(LOG_TAG, "onClick: unexpected");
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        Log.d(LOG_TAG, "onLongClick(View " + view + ", id " + id + ")...");

        switch (id) {
            case R.id.voiceCallButton:
                voiceCallLongClicked();
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Disables all buttons first. With a number it starts a privileged CALL intent carrying the
     * sub-number flags, and under multi-SIM it adds the account at mMultiNumberPhoneId, so that
     * field must be set first. A null number leaves the buttons disabled and does nothing else.
     */
    public void multiNumberCall(int subid) {
        setEnabled(false);

        String number = getNumber();
        if (number != null) {
            final Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED",
                    Uri.fromParts("tel", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("MultiSubCall", true);
            intent.putExtra("subNumberId", subid);

            if (InCallUIFeature.hasFeature("feature_multisim")) {
                TelecomManager telecomManager =
                        (TelecomManager) getContext().getSystemService(Context.TELECOM_SERVICE);
                List<PhoneAccountHandle> phoneAccountsList =
                        telecomManager.getCallCapablePhoneAccounts();
                PhoneAccountHandle phoneAccountHandle = phoneAccountsList.get(mMultiNumberPhoneId);
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
            }
            startActivity(intent);
        }
    }

    /**
     * Checks the audio route before placing the call, then dials the number chosen by getNumber
     * without a fixed SIM slot.
     */
    protected void voiceCallClicked() {
        turnOffSpeaker();
        voiceCallClicked(getNumber());
    }

    /**
     * Checks the audio route, then places the call on the call-capable account at index slotId.
     */
    private void voiceCallClicked(int slotId) {
        turnOffSpeaker();
        voiceCallClicked(slotId, getNumber());
    }

    /**
     * When the presenter reports audio mode 8, it switches to mode 5 before redialing. Any other
     * mode is left alone.
     */
    private void turnOffSpeaker() {
        if (getPresenter().getAudioMode() == 8) {
            setAudioMode(5);
        }
    }

    /**
     * Each later check replaces the icon ids chosen before it, in this order: base icons (20),
     * one-hand mode (22), VoWiFi per slot (24), and the sub-number icon (25). Only one slot gets
     * the sub-number icon, and slot 0 wins when both flags are set.
     */
    private void updateMultiSimEndCallButtonDrawable() {
        Log.d(LOG_TAG, "updateMultiSimEndCallButtonDrawable...", true);
        int voiceCallSim1Image = InCallUtilsMultiSIM.getSimImage(0, 20);
        int voiceCallSim2Image = InCallUtilsMultiSIM.getSimImage(1, 20);

        if (InCallUISystemDB.isOnehandModeOn()) {
            Log.d(LOG_TAG, "updateMultiSimEndCallButtonDrawable: onehand mode", true);
            voiceCallSim1Image = InCallUtilsMultiSIM.getSimImage(0, 22);
            voiceCallSim2Image = InCallUtilsMultiSIM.getSimImage(1, 22);

        }

        if (InCallUIFeature.hasFeature("show_vowifi_voicecall_button")) {
            if (ImsCommonUtils.isAvailableVoWiFi(0)) {
                Log.d(LOG_TAG, "updateMultiSimEndCallButtonDrawable: VoWiFi is available(SLOT_0)", true);
                voiceCallSim1Image = InCallUtilsMultiSIM.getSimImage(0, 24);
            }
            if (ImsCommonUtils.isAvailableVoWiFi(1)) {
                Log.d(LOG_TAG, "updateMultiSimEndCallButtonDrawable: VoWiFi is available(SLOT_1)", true);
                voiceCallSim2Image = InCallUtilsMultiSIM.getSimImage(1, 24);
            }
        }

        if (InCallUIFeature.hasFeature("multi_number_cmcc") && checkSubNumberState()) {
            if (InCallUISystemDB.getSettingDB("osmn_exist_available_number_0", 0) == 1) {
                voiceCallSim1Image = InCallUtilsMultiSIM.getSimImage(0, 25);
            } else if (InCallUISystemDB.getSettingDB("osmn_exist_available_number_1", 0) == 1) {
                voiceCallSim2Image = InCallUtilsMultiSIM.getSimImage(1, 25);
            }
        }

        if (mVoiceCallSim1Button != null) {
            mVoiceCallSim1Button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(voiceCallSim1Image, null), null, null);
        }
        if (mVoiceCallSim2Button != null) {
            mVoiceCallSim2Button.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(voiceCallSim2Image, null), null, null);
        }
    }

    /**
     * Buttons stay disabled after a null number, so the panel stays inert until the next refresh.
     * slotId must be below the number of call-capable accounts, because only a SecurityException
     * is caught around the lookup and the dial.
     */
    private void voiceCallClicked(int slotId, String number) {
        // Disable the buttons once clicked.
        setEnabled(false);
        if (number == null) {
            Log.d(LOG_TAG, "voiceCallClicked: number is null", true);
            return;
        }
        unMute();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        CallList.getInstance().setRedialCall(call);

        try {
            TelecomManager telecomManager =
                    (TelecomManager) getContext().getSystemService(Context.TELECOM_SERVICE);
            List<PhoneAccountHandle> phoneAccountsList =
                    telecomManager.getCallCapablePhoneAccounts();
            PhoneAccountHandle phoneAccountHandle = phoneAccountsList.get(slotId);

            Bundle extras = new Bundle();
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);

            if (InCallUIFeature.hasFeature("disable_call")) {
                extras.putInt("simSlot", slotId);
            }

            // A sticker is attached only when the redial goes out on the same phone as the call
            // that sent it.
            updateStickerUri(call, extras, slotId);

            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null);
            telecomManager.placeCall(uri, extras);
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "voiceCallClicked: " + e, true);
        }

        // Runs even when placing the call threw a SecurityException. It clears the
        // disconnected-call timeout and delays list notifications after the redial attempt.
        CallList.getInstance().clearDisconnectedTimeoutEvent();
        CallList.getInstance().delayToNotify();
    }

    /**
     * Builds the placeCall extras step by step from the feature flags. It records the displayed
     * call as the redial call and unmutes first, so the new call does not start muted.
     */
    private void voiceCallClicked(String number) {
        // Disable the buttons once clicked.
        setEnabled(false);
        if (number == null) {
            Log.d(LOG_TAG, "voiceCallClicked: number is null", true);
            return;
        }

        unMute();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        CallList.getInstance().setRedialCall(call);
        TelecomManager telecomManager =
                (TelecomManager) getContext().getSystemService(Context.TELECOM_SERVICE);

        Bundle intentExtras = new Bundle();
        if (InCallUIFeature.hasFeature("roaming_auto_dial") && InCallUtils.isRoamingArea()
                && InCallUIFeature.hasFeature("feature_lgt")) {
            // Tells the dialer whether the converted number should be dialed as a domestic or an
            // abroad number while roaming.
            intentExtras.putString("RADDialOption", InCallUtils.isCallNumberConverted()?"korea":"abroad");
        }
        if (InCallUIFeature.hasFeature("support_twophone") && InCallUISystemDB.isTwoPhoneRegistered()) {
            intentExtras.putString("TwoPhoneDialOption", InCallUtils.isActiveTwoPhone()?"twophone":"onephone");
        }
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            // Later extras are added to the bundle this helper returns, so it is the bundle
            // finally passed to placeCall.
            intentExtras = InCallUtilsMultiSIM.setAvailablePhoneAccountHandle(getContext(),
                    intentExtras);
        }
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            intentExtras.putString(
                    "jansky_msisdn", CallTypeUtils.getLineMSISDN());
        }
        if (InCallUIFeature.hasFeature("ims_support_rtt")
                && call != null && call.isWasPreviousRttCall()) {
            Log.d(LOG_TAG, "voiceCallClicked: RTT call", true);
            intentExtras.putBoolean(RTT_CALL, true);
        }

        updateStickerUri(call, intentExtras);

        try {
            telecomManager.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null),
                    intentExtras);
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "voiceCallClicked: " + e, true);
        }
    }

    /**
     * Forwards to the two-argument version only when the call's phone id equals the chosen slot.
     * For example, a call made on phone 0 and redialed on slot 1 carries no sticker.
     */
    private void updateStickerUri(Call call, Bundle extras, int phoneId) {
        if (call == null) {
            Log.d(LOG_TAG, "updateStickerUri call object is null", true);
        } else {
            int CallMadePhoneId = call.getPhoneId();
            Log.d(LOG_TAG, "updateStickerUri phoneId : " + CallMadePhoneId
                    + " simId : " + phoneId, true);
            if (CallMadePhoneId != phoneId) {
                Log.d(LOG_TAG, "updateStickerUri simIds are not same", true);
            }else {
                updateStickerUri(call, extras);
            }
        }
    }

    /**
     * Under the sticker feature, a non-null last sent URI is wrapped, together with its package
     * name, in a nested bundle under EXTRA_OUTGOING_CALL_EXTRAS. This replaces any bundle already
     * stored under that key, and the redial is marked as a sticker call.
     */
    private void updateStickerUri(Call call, Bundle extras) {
        if (InCallUIFeature.hasFeature("agif_call_service")) {
            if (call == null || extras == null) {
                Log.d(LOG_TAG, "updateStickerUri some parameter are null", true);
            } else if (call.getLastSentAgifUri() != null) {
                Log.d(LOG_TAG, "updateStickerUri: "
                        + call.getLastSentAgifUri(), true);
                Bundle stickerBundle = new Bundle();
                stickerBundle.putString("stickerUri",
                        call.getLastSentAgifUri().toString());
                stickerBundle.putString("stickerPackageName",
                        call.getLastSentAgifPackageName());
                extras.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS,
                        stickerBundle);
                CallList.getInstance().setRedialAgifCall(true);
            }
        }
    }

    /**
     * Disables the buttons, then opens an SMS compose screen for the number when some app handles
     * SENDTO with the smsto scheme. Otherwise it starts a system popup that offers to enable the
     * message app. Start failures show a toast.
     */
    protected void messageClicked() {
        // Disable the buttons once clicked.
        setEnabled(false);

        String number = getNumber();
        if (number == null) {
            Log.d(LOG_TAG, "messageClicked: number is null", true);
            return;
        }
        if (InCallUIFeature.hasFeature("support_twophone") && InCallUtils.isActiveTwoPhone()) {
            // With two-phone active, the prefix is put in front of the number. For example,
            // "5551234" becomes "*775551234".
            number = "*77" + number;
        }
        String voiceMailNumberForTMO = null;
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            voiceMailNumberForTMO = CallTypeUtils.getLineMSISDN();
        }

        Intent checkIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("smsto", "" ,null));
        if(InCallUtils.isIntentRegistered(getContext(), checkIntent)) {
            final Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("sms", number, null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (InCallUIFeature.hasFeature("jansky_info_for_tmo")
                    && !TextUtils.isEmpty(voiceMailNumberForTMO)) {
                Log.d(LOG_TAG, "messageClicked: " + voiceMailNumberForTMO);
                intent.putExtra("jansky_msisdn", voiceMailNumberForTMO);
            }

            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
                InCallUtils.displayToastLong(R.string.device_info_not_available);
            }
        } else {
            final Intent disableAppIntent = new Intent();
            disableAppIntent.setClassName("com.sec.android.app.popupuireceiver",
                    "com.sec.android.app.popupuireceiver.DisableApp");
            disableAppIntent.putExtra("app_package_name", InCallUIFeature.getMessagePackageName());
            disableAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                getContext().startActivity(disableAppIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "startActivity() failed: " + e);
                InCallUtils.displayToastLong(R.string.device_info_not_available);
            }
        }
    }

    /**
     * Runs only under the multimedia caller-id flag, on LTE with VoLTE available, and when the
     * emergency_mode setting is not 1. It then opens the phone app's photo-ring screen for the
     * number, with the two-phone prefix added when that flag is on.
     */
    public void voiceCallLongClicked(){
        if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")) {
            if (SystemServiceUtils.isDeviceOnLTE() && ImsCommonUtils.isAvailableVoLTE()
                    && Settings.System.getInt(getContext().getContentResolver(),
                    "emergency_mode", 0) != 1) {
                final String number = getNumber();

                if (number != null) {
                    Intent mmiIntent = new Intent();
                    String dest_number = InCallUIFeature.hasFeature("support_twophone")?(getPrefixForMcid() + number):number;
                    mmiIntent.setClassName("com.android.phone",
                            "com.android.phone.photoring.PhotoRingScreen");
                    mmiIntent.putExtra("dest_number", dest_number);
                    mmiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(mmiIntent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Log.e(LOG_TAG, "startActivity() failed: " + e);
                    }
                }
            }
        }
    }

    /**
     * Accepts digits, '*', '#', '+', and the wildcard, wait and pause characters. Every other
     * character is treated as a separator.
     */
    private boolean isNonSeparator(char c) {
        return (('0' <= c && c <= '9') || c == '*' || c == '#' || c == '+'
                || c == WILD
                || c == WAIT
                || c == PAUSE);
    }

    /**
     * Keeps only the characters that isNonSeparator accepts. For example, "(555) 123-4567" becomes
     * "5551234567" and "+1 555,9" becomes "+1555,9". Null returns null, and input made only of
     * separators returns an empty string.
     */
    private String stripSeparators(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }

        final int len = phoneNumber.length();
        StringBuilder ret = new StringBuilder(len);

        for (int i = 0; i < len; i++) {
            char c = phoneNumber.charAt(i);
            if (isNonSeparator(c)) {
                ret.append(c);
            }
        }
        Log.d("InCall", "EndCallButtonFragment striping done....");
        return ret.toString();
    }

    /**
     * Clears the mute only when the audio provider reports it is muted, so the redialed call
     * starts unmuted.
     */
    private void unMute(){
        AudioModeProvider audioModeProvider = AudioModeProvider.getInstance();
        if(audioModeProvider.getMute()){
            TelecomAdapter.getInstance().mute(false);
        }
    }

    /**
     * Covers the smart-call block, report and reminder buttons only. The call-protect buttons are
     * not affected.
     */
    protected void enableEndCallUpperButtons(Boolean enable) {
        if (mSmartCallBlockButton != null) {
            mSmartCallBlockButton.setEnabled(enable);
        }
        if (mSmartCallReportButton != null) {
            mSmartCallReportButton.setEnabled(enable);
        }
        if (mAddReminderButton != null) {
            mAddReminderButton.setEnabled(enable);
        }
    }


    /**
     * Picks the settings key by phone id: 0 reads list_0 and any other value reads list_1. For the
     * main number on a single-SIM device outside multi-window mode, it dials the main number at
     * once. Otherwise it builds the candidate list and then dials, starts a sub-number call, or
     * shows a chooser.
     */
    public void setMultiNumberCall(int phoneId, boolean isMain) {
        Log.d(LOG_TAG, " setMultiNumberCall isMain = " + isMain + "; phoneId = " + phoneId);
        mSubNumberPhoneList.clear();

        String strSubn = "";
        if (phoneId == 0) {
            strSubn = Settings.System.getString(getContext().getContentResolver(),
                    "osmn_sub_number_list_0");
        } else {
            strSubn = Settings.System.getString(getContext().getContentResolver(),
                    "osmn_sub_number_list_1");
        }
        String strMmain = Settings.System.getString(getContext().getContentResolver(),
                "osmn_main_number");

        String number = getNumber();
        Log.d(LOG_TAG, " setMultiNumberCall getnumber " + number);

        if (isMain && !InCallUtilsMultiSIM.checkMultiSim()
                && !UiAdapter.getInstance().isShowMultiWindowMode()) {
            voiceCallClicked(phoneId,number);
        } else {
            if (isMain) {
                // The main number always takes index 0 when it is included.
                mSubNumberPhoneList.add(0,strMmain);
            }

            if (!TextUtils.isEmpty(strSubn)) {
                String[] subNumbers = strSubn.split(";");
                int size = subNumbers.length;
                for (int i = 0; i < size; i++) {
                    // The insert index always equals the current list size, so entries are
                    // appended in settings order. For example, main "A" with subs "1x;2y" gives
                    // ["A","1x","2y"].
                    int insertPoint = isMain? (i + 1) : i;
                    mSubNumberPhoneList.add(insertPoint,subNumbers[i]);
                }
            }

            String[] subNumberList = new String[mSubNumberPhoneList.size()];

            Log.d(LOG_TAG, " setMultiNumberCall listsize " + mSubNumberPhoneList.size());
            // A single sub number on a single-SIM device is dialed directly. Its first character
            // must be a digit, and it becomes the sub-number id (for example "2y" gives 2). With
            // no entries, or one sub entry under multi-SIM, nothing happens.
            if ((!isMain && mSubNumberPhoneList.size() == 1) && !InCallUtilsMultiSIM.checkMultiSim()) {
                mMultiNumberPhoneId = phoneId;
                int sub = Integer.parseInt(mSubNumberPhoneList.get(0).substring(0, 1));
                multiNumberCall(sub);
            } else if (isMain && mSubNumberPhoneList.size() == 1) {
                // Only the main number is present, so it is dialed on phoneId without asking.
                voiceCallClicked(phoneId,number);
            } else if (mSubNumberPhoneList.size() > 1){
                for (int i = 0; i < mSubNumberPhoneList.size(); i++) {
                    subNumberList[i] = mSubNumberPhoneList.get(i);
                }
                showSubNumberDialog(getContext(), phoneId, number, subNumberList, isMain);
            }
        }
    }

    /**
     * The extras are added only when the number is non-null, yet the dialog activity is started
     * either way, in a new task because the caller may pass a non-activity context.
     */
    public void showSubNumberDialog(Context context, int phoneId, String number,
            String[] subNumberList, boolean isMain) {
        Intent intent = new Intent(context, SecSubNumberDialogActivity.class);
        if (number != null) {
            intent.putExtra("sim_id", phoneId);
            intent.putExtra("number", number);
            intent.putExtra("items", subNumberList);
            intent.putExtra("has_main", isMain);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True only when osmn_is_login is 1 and the availability flag for the slot stored in
     * osmn_simslot is 1. For example, slot 1 with only number_0 available returns false, and any
     * slot other than 0 or 1 returns false.
     */
    public boolean checkSubNumberState() {
        boolean available_SubNumber0 = InCallUISystemDB.getSettingDB("osmn_exist_available_number_0", 0) == 1;
        boolean available_SubNumber1 = InCallUISystemDB.getSettingDB("osmn_exist_available_number_1", 0) == 1;
        boolean available_login = InCallUISystemDB.getSettingDB("osmn_is_login", 0) == 1;
        int simslot = InCallUISystemDB.getSettingDB("osmn_simslot", 0);

        return available_login
                && (simslot == 0 && available_SubNumber0
                || simslot == 1 && available_SubNumber1);
    }

    /**
     * Hidden when needToDisableForKnox(DISABLE_ENDCALL_BUTTONS_FOR_KNOX) holds or the device is in a multi-SIM state. The icon
     * prefers slot 0 when both availability flags are set, and falls back to the default slot 0
     * icon when neither is.
     */
    public void showSubNumberButtons(boolean isNeedToShow) {
        boolean show = isNeedToShow;

        if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ENDCALL_BUTTONS_FOR_KNOX)
                || MultiSimManager.getInstance().isMultiSimState()) {
            show = false;
        }

        int id = InCallUtilsMultiSIM.getSimImage(0, 20);
        boolean is_available_SubNumber0 = InCallUISystemDB.getSettingDB("osmn_exist_available_number_0", 0) == 1;
        if (is_available_SubNumber0) {
            id = InCallUtilsMultiSIM.getSimImage(0, 25);
        } else {
            boolean is_available_SubNumber1 = InCallUISystemDB.getSettingDB("osmn_exist_available_number_1", 0) == 1;
            if (is_available_SubNumber1) {
                id = InCallUtilsMultiSIM.getSimImage(1, 25);
            }
        }

        // Both the stub and the inflated button follow show, so the result is the same whether or
        // not the stub has been inflated yet.
        if (mSubVoiceCallButtonStub != null) {
            mSubVoiceCallButtonStub.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        if (mSubVoiceCallButton != null) {
            mSubVoiceCallButton.setVisibility(show ? View.VISIBLE : View.GONE);
            mSubVoiceCallButton.setCompoundDrawablesWithIntrinsicBounds(
                    null, getResources().getDrawable(id, null), null, null);
        }
    }

    /**
     * Disables the buttons first, so every early return leaves them disabled until the next
     * refresh. Emergency mode (without ultra power saving) and reserve battery stop the call with
     * a toast. A handled handover notification for the ending call also stops it. The data charge
     * alert is shown without stopping the flow.
     */
    protected void videoCallClicked() {
        // Disable the buttons once clicked.
        setEnabled(false);

        if (PhoneModeUtils.isEmergencyMode() && !PhoneModeUtils.isUltraPowerSavingMode()) {
            Toast.makeText(getContext(), R.string.not_enable_to_video_emergencymode, Toast.LENGTH_SHORT).show();
            return;
        } else if (InCallUIFeature.hasFeature("support_power_planning")
                && PhoneModeUtils.isReserveBatteryOn()) {
            Toast.makeText(getContext(), R.string.video_call_not_allowed, Toast.LENGTH_SHORT).show();
            return;
        }

        if (VideoCallFeature.CONCEPT_CAN_BMC() || VideoCallFeature.CONCEPT_CAN_VMC()
                || VideoCallFeature.CONCEPT_CAN_VTR()) {
            // The presenter's activity is used without a null check, so this branch expects the
            // in-call activity to be present.
            InCallPresenter.getInstance().getActivity().showDataChargeAlertDialog();
        }

        if (VideoCallFeature.Config.HANDOVER_NOTIFICATION) {
            Call disconnecting = CallList.getInstance().getDisconnectingOrDisconnectedCall();
            if (disconnecting != null) {
                if (EpdgErrorUtils.handleEpdgNotification(disconnecting)) {
                    // don't dial
                    return;
                }
            }
        }

        String number = getNumber();
        if (number == null) {
            Log.d(LOG_TAG, "videoCallClicked: number is null", true);
            return;
        }

        unMute();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        CallList.getInstance().setRedialCall(call);
        TelecomManager telecomManager =
                (TelecomManager) getContext().getSystemService(Context.TELECOM_SERVICE);

        Bundle intentExtras = new Bundle();
        // Marks the request as a video call. Unlike the voice path, no phone account handle is
        // added here.
        intentExtras.putBoolean("videocall", true);

        if (InCallUIFeature.hasFeature("support_twophone") && InCallUISystemDB.isTwoPhoneRegistered()) {
            intentExtras.putString("TwoPhoneDialOption", InCallUtils.isActiveTwoPhone()?"twophone":"onephone");
        }
        if (InCallUIFeature.hasFeature("jansky_info_for_tmo")) {
            intentExtras.putString(
                    "jansky_msisdn", CallTypeUtils.getLineMSISDN());
        }
        try {
            telecomManager.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null),
                    intentExtras);
        } catch (SecurityException e) {
            Log.d(LOG_TAG, "videoCallClicked: " + e, true);
        }
    }

    protected void updateEndCallButtons(){
        // Refreshes can come from the fade end, the handler, the loader or a state change after
        // the fragment is detached. getResources would then throw, so the method returns early.
        if(!isAdded()) {
            Log.d(LOG_TAG, "fragment is detached from activity, return");
            return;
        }
        Log.d(LOG_TAG, "updateEndCallButtons()...");

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call == null) {
            return;
        }

        ContactInfoCache.ContactCacheEntry contactInfo = ContactInfoCache.getInstance(getContext()).getInfo(call.getId());
        boolean isUltraPowerSavingMode = PhoneModeUtils.isUltraPowerSavingMode();
        boolean isSetupWizardComplete = InCallUISystemDB.isSetupWizardComplete();

        // Without contact info the number counts as present and the call counts as non-emergency,
        // so the buttons are not hidden for that reason alone.
        boolean isEmergency = false;
        boolean isContactExists = false;
        boolean isNumberExists = true;

        if (contactInfo != null) {
            isEmergency = contactInfo.isEmergency;
            isContactExists = contactInfo.contactExists;
            // A restricted or unknown presentation, or an empty contact number, hides the strip
            // and later disables the buttons.
            if(contactInfo.presentation == TelecomManager.PRESENTATION_RESTRICTED
                    || contactInfo.presentation == TelecomManager.PRESENTATION_UNKNOWN
                    || TextUtils.isEmpty(contactInfo.number)) {
                isNumberExists = false;
            }
        }

        if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
            Log.d(LOG_TAG, "updateEndCallButtons - hide buttons because " +
                    "conference call is under disconnecting");
            isNumberExists = false;
        }

        String number = call.getNumber();
        // A number with no dialable characters counts as missing. For example, "--" strips to an
        // empty string.
        if (TextUtils.isEmpty(stripSeparators(number))) {
            Log.d(LOG_TAG, "updateEndCallButtons - hide buttons because number is invalid", true);
            isNumberExists = false;
        }

        // INVISIBLE rather than GONE keeps the strip's space while a missing number or an
        // unfinished setup wizard hides it.
        if (mEndCallButtonsLayout != null) {
            mEndCallButtonsLayout.setVisibility(isNumberExists
                    && isSetupWizardComplete ? View.VISIBLE : View.INVISIBLE);
        }

        // Unless the end-call-button disable policy applies, the base redial buttons are made
        // visible again here. The policy branch further down hides them when it does apply.
        if (!InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ENDCALL_BUTTONS_FOR_KNOX)) {
            if (mVoiceCallSim1Button != null && mVoiceCallSim2Button != null) {
                mVoiceCallSim1Button.setVisibility(View.VISIBLE);
                mVoiceCallSim2Button.setVisibility(View.VISIBLE);
            } else if (mVoiceCallButton != null){
                mVoiceCallButton.setVisibility(View.VISIBLE);
            }
            if(mVideoCallButton != null)
                mVideoCallButton.setVisibility(View.VISIBLE);
            if(mMessageButton != null)
                mMessageButton.setVisibility(SystemServiceUtils.isSmsCapable(getContext())? View.VISIBLE : View.GONE);
        }
        if (InCallUIFeature.hasFeature("ims_crane")) {

            Context context = InCallApp.getInstance().getApplicationContext();
            getPhoneNumber(context,call);
            boolean crane = RcsShareUI.getInstance().isCrane;
            boolean isDataAndVoiceSim = RcsShareUI.getInstance().isDataAndVoiceSim;
            boolean isSelfCapable = RcsShareUI.getInstance().mIsSelfCapable;
            boolean isPostCallSelf = RcsShareUI.getInstance().isPostCallSelf;
            boolean isPostCallRemote = RcsShareUI.getInstance().isPostCallRemote;


            Log.d(LOG_TAG, "isDataAndVoiceSim: " + isDataAndVoiceSim, true);
            Log.d(LOG_TAG, "is crane available : " + crane, true);
            Log.d(LOG_TAG, "mIsSelfCapable : " + isSelfCapable, true);
            Log.d(LOG_TAG, "isPostCallSelf : " + isPostCallSelf, true);
            Log.d(LOG_TAG, "isPostCallRemote : " + isPostCallRemote, true);
            Log.d(LOG_TAG, "call.getDisconnectCause().getCode() : " + call.getDisconnectCause().getCode(), true);
            boolean isEmergencyMode = PhoneModeUtils.isEmergencyMode() || PhoneModeUtils.isUltraPowerSavingMode();

            Log.d(LOG_TAG, "updateEndCallButtons emergencyMode: " + isEmergencyMode, true);

            // The crane entry point needs every RcsShareUI capability flag, no emergency or ultra
            // power saving mode, and a disconnect code of 0, 1, 5 or 7, or code 2 when the
            // outgoing call-plus flag is set. When it shows, it takes the video button's place.
            if (RcsShareUI.getInstance().isDataAndVoiceSim && !isEmergencyMode && RcsShareUI.getInstance().isPostCallSelf &&
                    RcsShareUI.getInstance().isPostCallRemote && RcsShareUI.getInstance().mIsSelfCapable
                    && RcsShareUI.getInstance().isCrane && ((CallList.getInstance().
                    getOutgoingCallPlusFlag() && call.getDisconnectCause().getCode() == 2)
                    || (call.getDisconnectCause().getCode() == 1)
                    || (call.getDisconnectCause().getCode() == 0)
                    || (call.getDisconnectCause().getCode() == 5)
                    || (call.getDisconnectCause().getCode() == 7))) {
                Log.d(LOG_TAG, "show entry point crane: ", true);
                if (mVideoCallButton != null) mVideoCallButton.setVisibility(View.GONE);
                if (mCallPlus != null) {
                    mCallPlus.setVisibility(View.VISIBLE);
                    mCallPlus.setEnabled(RcsShareUI.getInstance().mIsSelfCapable);
                }
                if(mEndCallButtonsMiddle != null) {
                    mEndCallButtonsMiddle.setVisibility(View.VISIBLE);
                }
            } else {
                Log.d(LOG_TAG, "hide crane entry point : Disconnect Cause " + call.getDisconnectCause().getCode(), true);
                if (mVideoCallButton != null)
                    mVideoCallButton.setVisibility(View.VISIBLE);
                if (mCallPlus != null)
                    mCallPlus.setVisibility(View.GONE);
                if (mEndCallButtonsMiddle != null)
                    mEndCallButtonsMiddle.setVisibility(View.GONE);
            }
        }

        if(!InCallUIFeature.hasFeature("ims_crane")){
            if (InCallUIFeature.hasFeature("ims_callplus")) {
                // Without crane, the call-plus entry replaces the video button only when the
                // loader found an entry point and the call went unanswered.
                if (mIsUiEntry && CallList.getInstance().isUnansweredCall()) {
                    Log.d(LOG_TAG, "show callplus entry pointin callplus :", true);
                    Log.d(LOG_TAG, "show callplus entry point :", true);
                    if(mVideoCallButton != null) mVideoCallButton.setVisibility(View.GONE);
                    if(mCallPlus != null)
                        mCallPlus.setVisibility(View.VISIBLE);
                    if(mEndCallButtonsMiddle != null) mEndCallButtonsMiddle.setVisibility(View.VISIBLE);
                } else {
                    Log.d(LOG_TAG, "hide callplus entry point :", true);
                    if(mVideoCallButton != null) mVideoCallButton.setVisibility(View.VISIBLE);
                    if(mCallPlus != null) mCallPlus.setVisibility(View.GONE);

                    if(mEndCallButtonsMiddle != null) mEndCallButtonsMiddle.setVisibility(View.GONE);
                }
            }
        }

        Log.v(LOG_TAG, "isEmergency : " + isEmergency);
        Log.v(LOG_TAG, "isNumberExists : " + isNumberExists);
        Log.v(LOG_TAG, "isUltraPowerSavingMode : " + isUltraPowerSavingMode);

        boolean isUnknownNumber = NameNumberUtils.isUnknownNumber(call.getNumber());
        Log.v(LOG_TAG, "contactExists : " + isContactExists);
        Log.v(LOG_TAG, "isUnknownNumber : " + isUnknownNumber);

        if (mSmartCallBlockContainer != null) {
            boolean canCurrentUserBlockNumbers = false;
            // canCurrentUserBlockNumbers can throw IllegalArgumentException. That case is logged
            // and treated as not allowed, which hides the block button.
            try {
                canCurrentUserBlockNumbers = BlockedNumberContract.canCurrentUserBlockNumbers(getContext());
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "canCurrentUserBlockNumbers: " + e);
            }
            Log.v(LOG_TAG, "canCurrentUserBlockNumbers : " + canCurrentUserBlockNumbers, true);

            // The block button is shown for a number that is neither unknown nor a saved contact,
            // when the user may block numbers. The phase-two call-protect flag always hides it,
            // because the call-protect buttons take its place.
            boolean showSmartCallButton = !isUnknownNumber && !isContactExists && canCurrentUserBlockNumbers;
            if (InCallUIFeature.hasFeature("callprotect_enable_phaseii")) {
                showSmartCallButton = false;
            }
            mSmartCallBlockContainer.setVisibility(showSmartCallButton ? View.VISIBLE : View.GONE);
            updateSmartCallBlockButton();
        }

        if (InCallUIFeature.hasFeature("support_smart_call")
                || InCallUIFeature.hasFeature("support_spam_call_report")) {
            if(mSmartCallReportContainer != null) {
                boolean isSpamEnable = SmartCallUtil.isSpamEnable();
                Log.v(LOG_TAG, "isSpamEnable : " + isSpamEnable, true);

                // The same number rules apply to the report button, which also needs spam
                // reporting enabled. Under plain smart-call, a number whose smart-call state is 1
                // hides the report button as well.
                boolean showReportButton = !isUnknownNumber && !isContactExists && isSpamEnable;
                if (InCallUIFeature.hasFeature("support_smart_call_whowho")) {
                    Log.v(LOG_TAG, "showReportButton : SUPPORT_SMART_CALL_WHOWHO", true);
                } else if (InCallUIFeature.hasFeature("support_smart_call")) {
                    if (SmartCallUtil.getSmartCallState(call) == 1) {
                        Log.v(LOG_TAG, "showReportButton : SMART_CALL_SAFE_REGISTER", true);
                        showReportButton = false;
                    }
                }

                Log.v(LOG_TAG, "showReportButton : " + showReportButton, true);
                mSmartCallReportContainer.setVisibility(showReportButton ? View.VISIBLE : View.GONE);
            }
        }

        if (InCallUIFeature.hasFeature("callprotect_enable_phaseii")) {
            // The call-protect buttons are shown for any number that is not unknown, whether or
            // not it is a saved contact.
            boolean show =  !NameNumberUtils.isUnknownNumber(call.getNumber());
            Log.d(LOG_TAG, " show call protect end call buttons, show = " + show);
            showCallProtectButtons(show);
        }

        // handle enable/disable buttons due to number missing or emergency
        boolean enable = !isEmergency && isNumberExists;
        if (BikeModeUtils.isBikeMode()) {
            Log.d(this, "updateEndCallButtons - disable buttons when bike call is present");
            enable = false;
        }
        if (call.getState() == Call.State.DISCONNECTING) {
            Log.d(this, "updateEndCallButtons - disable buttons on disconnecting");
            enable = false;
        }
        // setEnabled runs before the video icon update because changeVideoCallIcon may enable the
        // video button again by capability. The operator roaming checks below then turn it off
        // again where video is not allowed.
        setEnabled(enable);
        boolean needToShowVideoCallButton = needToShowVideoCallButton(call);
        showVideoCall(needToShowVideoCallButton);
        changeVideoCallIcon(needToShowVideoCallButton);
        if (InCallUIFeature.hasFeature("ims_capability_check_on_call_end")) {
            changeMessageIcon();
        }
        if (InCallUIFeature.hasFeature("support_twophone")) {
            if (InCallUISystemDB.isTwoPhoneRegistered()){
                // With two-phone registered, the upper buttons stay enabled only when the owner or
                // two-phone state allows it.
                enableEndCallUpperButtons(enable && isEnabledTwoPhoneEndButtons());
            }
        }

        // Runs after the VISIBLE settings above so the disable policy has the final say. INVISIBLE
        // keeps the layout spacing.
        if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ENDCALL_BUTTONS_FOR_KNOX)) {
            if (mVoiceCallButton != null) {
                mVoiceCallButton.setVisibility(View.INVISIBLE);
            }
            if (mVideoCallButton != null) {
                mVideoCallButton.setVisibility(View.INVISIBLE);
            }
            if (mMessageButton != null) {
                mMessageButton.setVisibility(View.INVISIBLE);
            }
            if (mVoiceCallSim1Button != null) {
                mVoiceCallSim1Button.setVisibility(View.INVISIBLE);
            }
            if (mVoiceCallSim2Button != null) {
                mVoiceCallSim2Button.setVisibility(View.INVISIBLE);
            }
        }
        if (InCallUIFeature.hasFeature("feature_lgt")) {
            if (InCallUtils.isRoamingArea()
                    && (!InCallUIFeature.hasFeature("support_volte_roaming")
                    || !ImsCommonUtils.isAvailablePSVT())) {
                Log.v(LOG_TAG, "The LGU+ does not support VT on the roaming area.", true);
                if (mVideoCallButton != null) {
                    mVideoCallButton.setEnabled(false);
                }
            }
        } else if (InCallUIFeature.hasFeature("att_volte_ui")) {
            if (!ImsCommonUtils.isATTVideoCallEnabled())
                mVideoCallButton.setEnabled(false);
        }

        updateVolteEndCallButtonIcon();

        // A find-lost-phone number or service disables everything and hides block and report, even
        // when the earlier checks enabled them.
        if (InCallUIFeature.hasFeature("emergency_find_lost_phone")) {
            if (NameNumberUtils.isFindServiceNumber(getNumber()) || InCallUtils.isFindService()) {
                setEnabled(false);
                if (mSmartCallBlockContainer != null) {
                    mSmartCallBlockContainer.setVisibility(View.GONE);
                }
                if (mSmartCallReportContainer != null) {
                    mSmartCallReportContainer.setVisibility(View.GONE);
                }
            }
        }

        // Only the first matching source sets the voice icon: the VoWiFi tracker, then the VoLTE
        // or WiFi-calling state, then plain VoWiFi.
        if (VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
            boolean kineto_registration_state = VoWifiStateTracker.getInstance().isVoWiFiRegistered();
            updateVoiceCallButton(mVoiceCallButton, kineto_registration_state);
        } else if (InCallUIFeature.hasFeature("support_spr_svd")) {
            boolean isVolteorVowifi = (ImsCommonUtils.isVoLTEFeatureEnabled() && ImsCommonUtils.isAvailableVoLTE()) || (InCallUISystemDB.isWiFiCallEnable() && ImsCommonUtils.isAvailableVoWiFi());
            updateVoiceCallButton(mVoiceCallButton, isVolteorVowifi);
        } else if (InCallUIFeature.hasFeature("spr_vowifi_ui") || InCallUIFeature.hasFeature("show_vowifi_voicecall_button")) {
            boolean isVowifi = ImsCommonUtils.isAvailableVoWiFi();
            updateVoiceCallButton(mVoiceCallButton, isVowifi);
        }

        // Applied after the other voice icon updates, so the RTT icon overrides them when it
        // applies.
        updateVoiceCallButtonRtt(mVoiceCallButton);

        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            showSubNumberButtons(isNeedToShowSubNumber);
        }
    }

    /**
     * Under the common VoLTE flag, when a VoLTE icon is possible or 3G HD voice is checked, it
     * sets the HD voice icon (chosen per operator flag) and the matching label. It runs on each
     * refresh after the voice icon set in onFinishInflate.
     */
    protected void updateVolteEndCallButtonIcon() {
        if (InCallUIFeature.hasFeature("common_volte_kor")) {
            if (ImsCommonUtils.isVolteIconPossible() || InCallUtils.isChecked3GHDVoiceForKT()) {
                // for Korea operators
                int drawableId = R.drawable.sec_call_hd_voice_call_icon;
                if (InCallUIFeature.hasFeature("feature_skt")) {
                    drawableId = R.drawable.sec_call_hd_voice_call_icon_sk;
                } else if (InCallUIFeature.hasFeature("feature_ktt")) {
                    drawableId = R.drawable.sec_call_hd_voice_call_icon_kt;
                } else if (InCallUIFeature.hasFeature("feature_lgt")) {
                    drawableId = R.drawable.sec_call_hd_voice_call_icon_lg;
                }

                if (mVoiceCallButton != null) {
                    mVoiceCallButton.setCompoundDrawablesWithIntrinsicBounds(null,
                            getResources().getDrawable(drawableId), null, null);
                    mVoiceCallButton.setText(StringManager.getInstance().getString(getContext(), "secVolteCall"));
                    if (InCallUIFeature.hasFeature("feature_lgt")) {
                        mVoiceCallButton.setAllCaps(false);
                    }
                }
            }
        }
    }

    /**
     * Uses the plain voice icon when the flag is false. When it is true, the icon variant follows
     * the feature precedence below.
     */
    protected void updateVoiceCallButton(Button voiceCallButton, boolean bMobileOrWifi) {
        if (voiceCallButton != null) {
            int drawable = R.drawable.sec_endcall_button_voicecall_icon;
            if (bMobileOrWifi) {
                if (InCallUIFeature.hasFeature("support_spr_svd")) {
                    drawable = R.drawable.sec_endcall_button_voicecall_icon_calling_plus_spr;
                } else if (InCallUIFeature.hasFeature("spr_vowifi_ui") ||
                           VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
                    drawable = R.drawable.sec_endcall_button_voicecall_icon_wifi_spr;
                } else {
                    drawable = R.drawable.sec_endcall_button_voicecall_icon_wifi_prt;
                }
            }
            voiceCallButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(drawable, null), null, null);
        }
    }

    /**
     * Sets the RTT icon only when the RTT flag is on, RTT and its automatic mode are both on in
     * settings, and the displayed call was an RTT call. Otherwise it leaves the current icon
     * alone.
     */
    private void updateVoiceCallButtonRtt(Button voiceCallButton) {
        if (InCallUIFeature.hasFeature("ims_support_rtt") && voiceCallButton != null) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call == null) {
                Log.d(LOG_TAG, " updateVoiceCallButtonRtt call null");
            } else {
                Log.d(LOG_TAG, "updateVoiceCallButtonRtt  call.isWasPreviousRttCall()" + call.isWasPreviousRttCall());
                if (InCallUISystemDB.isRTTOn() && InCallUISystemDB.isRTTAutomaticModeOn() && call.isWasPreviousRttCall()) {
                    int rttIcon = R.drawable.sec_endcall_button_voicecall_rtt_icon;
                    voiceCallButton.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(rttIcon, null), null, null);
                }
            }
        }
    }

    /**
     * Uses the rich message icon only when IMS is registered, the chat capability is present
     * (session-mode messaging under the common VoLTE flag), crane is available and this device is
     * capable. Nothing here restores the plain icon, and the post-call flags are only logged.
     */
    protected void changeMessageIcon() {
        boolean isIMSReg = true;
        boolean isIMSCapa = true;
        isIMSReg = SystemServiceUtils.isImsRegistered();
        isIMSCapa = InCallUtils.checkIMSCapability(getContext(), Capabilities.FEATURE_CHAT);
        if (InCallUIFeature.hasFeature("common_volte_kor")) {
            isIMSCapa = InCallUtils.checkIMSCapability(getContext(), Capabilities.FEATURE_SESSION_MODE_MSG);
        }
        boolean crane = RcsShareUI.getInstance().isCrane;
        boolean mIsSelfCapable = RcsShareUI.getInstance().mIsSelfCapable;
        boolean isPostCallSelf = RcsShareUI.getInstance().isPostCallSelf;
        boolean isPostCallRemote = RcsShareUI.getInstance().isPostCallRemote;

        Log.d(LOG_TAG, "is crane available : " + crane, true);
        Log.d(LOG_TAG, "mIsSelfCapable : " + mIsSelfCapable, true);
        Log.d(LOG_TAG, "isPostCallSelf : " + isPostCallSelf, true);
        Log.d(LOG_TAG, "isPostCallRemote : " + isPostCallRemote, true);
        Log.v(LOG_TAG, "isIMSReg: " + isIMSReg + ", isIMSCapa: " +isIMSCapa, true);
        if (isIMSReg && isIMSCapa && crane && mIsSelfCapable) {
            Log.v(this, "changeMessageIcon()", true);
            Drawable message_icon = null;
            if (InCallUIFeature.hasFeature("show_blue_message_icon")){
                message_icon = getResources().getDrawable(R.drawable.sec_endcall_button_message_icon_rcs_blue, null);
            } else {
                message_icon = getResources().getDrawable(R.drawable.sec_endcall_button_message_icon_rcs, null);
            }
            if(mMessageButton != null) {
                mMessageButton.setCompoundDrawablesWithIntrinsicBounds(null, message_icon, null, null);
            }
        }
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null && call.getState() == Call.State.DISCONNECTED) {
            updateEndCallButtons();
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Returns the contact number with separators stripped, or null when there is no call, no
     * cached contact info, or no contact number.
     */
    public String getPhoneNumber(Context context, Call call) {
        String number = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry contactInfo = ContactInfoCache.getInstance(context)
                    .getInfo(call.getId());
            if (contactInfo != null) {
                number = stripSeparators(contactInfo.number);
            }
        }
        return number;
    }

    /**
     * Picks the number to redial, and the first matching branch wins. The original number is used
     * with the find-lost-phone feature, or for an emergency or voicemail entry. With roaming auto
     * dial on, a converted number, and the matching flag, the number comes from getOriginalNumber.
     * The original number is also used when formatting it for the country reproduces the displayed
     * number and it is a national number under the Korean check. The voicemail number is used when
     * the displayed number equals the voicemail label. Otherwise the displayed
     * number is returned. Once a non-empty original number fails the Korean check, the voicemail
     * branch is never reached.
     */
    protected String getNumber(){
        String number = null;

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry contactInfo = ContactInfoCache.getInstance(getContext())
                    .getInfo(call.getId());
            if (contactInfo != null) {
                number = contactInfo.number;
                // Voicemail alpha tag, compared with the displayed number in the final branch.
                String mdnNumber = TelephonyManagerUtils.getVoiceMailAlphaTag(getContext());
                if (InCallUIFeature.hasFeature("emergency_find_lost_phone")
                        && !TextUtils.isEmpty(contactInfo.originalNumber)) {
                    number = contactInfo.originalNumber;
                } else if (!TextUtils.isEmpty(contactInfo.originalNumber)
                        && (contactInfo.isEmergency || contactInfo.isVoiceMail)) {
                    Log.d(LOG_TAG, "getNumber(), set original number", true);
                    number = contactInfo.originalNumber;
                } else if ((InCallUIFeature.hasFeature("roaming_auto_dial") && InCallUtils.isRoamingArea()
                        && InCallUIFeature.hasFeature("feature_lgt") && InCallUtils.isCallNumberConverted() )) {
                    number =NameNumberUtils.getOriginalNumber();
                } else if (!TextUtils.isEmpty(contactInfo.originalNumber)) {
                    // The country comes from getCurrentCountryIso. When that is empty, the
                    // configuration locale's country is used.
                    String country = TelephonyManagerUtils.getCurrentCountryIso(
                            getContext(), Locale.getDefault());
                    if (TextUtils.isEmpty(country)) {
                        country = getContext().getResources().getConfiguration().locale.getCountry();
                    }
                    String formatNumberLegacy = PhoneNumberUtils.formatNumber(
                            contactInfo.originalNumber, country);
                    // formatNumber returns null when it cannot format the number, and the
                    // displayed number is then kept.
                    if ((formatNumberLegacy != null) &&
                            formatNumberLegacy.equals(contactInfo.number) &&
                            NameNumberUtils.isKorIsoWithNationalNumber(contactInfo.originalNumber, getContext())) {
                        Log.d(LOG_TAG, "getNumber(), set original number for kor iso"
                                +contactInfo.originalNumber);
                        number = contactInfo.originalNumber;
                    }
                } else if (!TextUtils.isEmpty(number) && number.equals(mdnNumber)) {
                    number = InCallUtils.getVoiceMailNumber(getContext());
                }
            }
        }
        return number;
    }

    /**
     * False unless two-phone is supported and registered. Otherwise it is true when exactly one of
     * owner and active holds. For example, the owner with two-phone active gets false.
     */
    public boolean isEnabledTwoPhoneEndButtons() {
        if(!InCallUIFeature.hasFeature("support_twophone") || !InCallUISystemDB.isTwoPhoneRegistered()) {
            return false;
        }
        boolean isOwner = (InCallUtils.getCurrentUserId(getContext()) == 0);
        boolean isActiveTwoPhone = InCallUtils.isActiveTwoPhone();
        return (  (isOwner && !isActiveTwoPhone) || (!isOwner && isActiveTwoPhone) );
    }

    /**
     * Also dims the SIM and sub-number buttons to 0.4 alpha while disabled. The two-phone rule and
     * the operator video restrictions are applied last, so a blanket enable cannot turn those
     * buttons on where they are not allowed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mVoiceCallButton != null)
            mVoiceCallButton.setEnabled(enabled);
        if (mVideoCallButton != null)
            mVideoCallButton.setEnabled(enabled);
        if(mMessageButton != null)
            mMessageButton.setEnabled(enabled);
        if (mSmartCallBlockButton != null)
            mSmartCallBlockButton.setEnabled(enabled);
        if (mSmartCallReportButton != null)
            mSmartCallReportButton.setEnabled(enabled);
        if (mAddReminderButton != null)
            mAddReminderButton.setEnabled(enabled);
        if (mCallProtetBlockButton != null)
            mCallProtetBlockButton.setEnabled(enabled);
        if (mCallProtectReportButton != null)
            mCallProtectReportButton.setEnabled(enabled);
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            if (mVoiceCallSim1Button != null) {
                mVoiceCallSim1Button.setEnabled(enabled);
                if (!enabled) {
                    mVoiceCallSim1Button.setAlpha(0.4f);
                } else {
                    mVoiceCallSim1Button.setAlpha(1.0f);
                }
            }
            if (mVoiceCallSim2Button != null) {
                mVoiceCallSim2Button.setEnabled(enabled);
                if (!enabled) {
                    mVoiceCallSim2Button.setAlpha(0.4f);
                } else {
                    mVoiceCallSim2Button.setAlpha(1.0f);
                }
            }
        }
        if (InCallUIFeature.hasFeature("multi_number_cmcc")
                && mSubVoiceCallButton != null) {
            mSubVoiceCallButton.setEnabled(enabled);
            if (!enabled) {
                mSubVoiceCallButton.setAlpha(0.4f);
            } else {
                mSubVoiceCallButton.setAlpha(1.0f);
            }
        }

        if (InCallUIFeature.hasFeature("support_twophone")
                && InCallUISystemDB.isTwoPhoneRegistered() && !isEnabledTwoPhoneEndButtons()) {
            enableEndCallUpperButtons(false);
        }
        if (InCallUIFeature.hasFeature("feature_lgt")) {
            if (InCallUtils.isRoamingArea()
                    && (!InCallUIFeature.hasFeature("support_volte_roaming")
                    || !ImsCommonUtils.isAvailablePSVT())) {
                Log.v(LOG_TAG, "The LGU+ does not support VT on the roaming area.", true);
                if (mVideoCallButton != null) {
                    mVideoCallButton.setEnabled(false);
                }
            }
        } else if (InCallUIFeature.hasFeature("att_volte_ui")) {
            if (!ImsCommonUtils.isATTVideoCallEnabled())
                mVideoCallButton.setEnabled(false);
        }
    }

    @Override
    public void updateHorizontalMargin(ViewGroup layout) {

        if (!isAdded() || layout == null) {
            return;
        }

        Log.i(LOG_TAG, "updateHorizontalMargin");

        boolean isTabletUX = UiAdapter.getInstance().isTabletUX();
        boolean isShowMultiWindowMode = UiAdapter.getInstance().isShowMultiWindowMode();
        boolean isLandscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int parentViewWidth = UiAdapter.getInstance().getContentViewSize() != null
                ? UiAdapter.getInstance().getContentViewSize().x : 0;

        if (parentViewWidth <= 0 && getActivity().getWindowManager() != null &&
                getActivity().getWindowManager().getDefaultDisplay() != null) {
            parentViewWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        }

        int marginWidth = 0;
        // Phones outside landscape, or in multi-window mode, use the phone side-margin ratio.
        // Tablets and landscape phones use the tablet ratio.
        if (!isTabletUX && (isShowMultiWindowMode || !isLandscapeMode)) {
            marginWidth = (int) (parentViewWidth * ENDCALL_HORIZONTAL_SIDE_MARGIN);
        } else {
            marginWidth = (int) (parentViewWidth * ENDCALL_HORIZONTAL_TABLET_SIDE_MARGIN);
        }

        int visibleInLayout = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE)
                visibleInLayout++;
        }
        if (visibleInLayout == 1){
            marginWidth += (parentViewWidth-(2 * marginWidth))/3;
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        mlp.rightMargin = marginWidth;
        mlp.leftMargin = marginWidth;
        layout.setLayoutParams(mlp);
        Log.d(LOG_TAG, "updateHorizontalMargin parentViewWidth = " + parentViewWidth
                        + ", marginWidth = " + marginWidth);
    }

    @Override
    public void updateVerticalMargin(View contentView, ViewGroup layoutUpper, ViewGroup layoutUnder, View topLayout){
        if (!isAdded() || contentView == null || layoutUpper == null || layoutUnder == null) {
            return;
        }
        boolean isShowMultiWindowMode = UiAdapter.getInstance().isShowMultiWindowMode();
        boolean isLandscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (!isShowMultiWindowMode && isLandscapeMode
                && !(CallTypeUtils.isPSVideoCall() && !UiAdapter.getInstance().isTabletUX())) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutUpper.getLayoutParams();
            mlp.topMargin = 0;
            layoutUpper.setLayoutParams(mlp);

            mlp = (ViewGroup.MarginLayoutParams) layoutUnder.getLayoutParams();
            mlp.topMargin = 0;
            layoutUnder.setLayoutParams(mlp);
        } else if (CallTypeUtils.isPSVideoCall() && isLandscapeMode &&
            !UiAdapter.getInstance().isShowMultiWindowMode() && !UiAdapter.getInstance().isTabletUX()) {
            int newMarginTop = 0;
            if (needToShowEndCallButtonsUpper()) {
                int buttonHeight = (int) getContext().getResources().getDimension(R.dimen.sec_incall_button_height);
                int screenHeight = 0;

                if (getActivity().getWindowManager() != null &&
                    getActivity().getWindowManager().getDefaultDisplay() != null) {
                    screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
                    // The button-area weight is applied as a percentage of the display height. For
                    // example, 1920 px at weight 40 gives 768 px, and with 200 px buttons the
                    // margin is (768-400)/5 = 73 px.
                    screenHeight = screenHeight * getContext().getResources().getInteger(R.integer.call_button_area_height_weight) / 100;
                }
                newMarginTop = (screenHeight - buttonHeight * 2) / 5;

                Log.i(LOG_TAG, "updateVerticalMargin " + newMarginTop);

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutUpper.getLayoutParams();
                mlp.topMargin = 0;
                mlp.bottomMargin = newMarginTop;
                layoutUpper.setLayoutParams(mlp);
            } else {
                Log.i(LOG_TAG, "updateVerticalMargin : Upper buttons are gone.");
                layoutUpper.setVisibility(View.GONE);
            }

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutUnder.getLayoutParams();
            mlp.topMargin = 0;
            layoutUnder.setLayoutParams(mlp);
        } else {
            super.updateVerticalMargin(contentView, layoutUpper, layoutUnder, topLayout);
        }
    }

    /**
     * Counts only the smart-call block, report and reminder containers. The call-protect
     * containers do not affect this result.
     */
    protected boolean needToShowEndCallButtonsUpper() {
        boolean isSmartCallBlockButtonShown = (mSmartCallBlockContainer != null)
                && (mSmartCallBlockContainer.getVisibility() == View.VISIBLE);
        boolean isSmartCallReportButtonShown = (mSmartCallReportContainer != null)
                && (mSmartCallReportContainer.getVisibility() == View.VISIBLE);
        boolean isAddReminderButtonShown = (mAddReminderContainer != null)
                && (mAddReminderContainer.getVisibility() == View.VISIBLE);

        return isSmartCallBlockButtonShown ||
                isSmartCallReportButtonShown || isAddReminderButtonShown;
    }

    protected boolean needToShowVideoCallButton(Call call) {
        boolean res = true;
        boolean isAvailablePSVT = true;
        int preferredSim = 1;
        // Preference 1 checks PS video on slot 0 and preference 2 checks slot 1. Any other stored
        // value accepts either slot.
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            preferredSim = Settings.System.getInt(getContext().getContentResolver(),
                    "prefered_voice_call", 1);
            boolean bSIM1_isAvaiable = ImsCommonUtils.isAvailablePSVT(0);
            boolean bSIM2_isAvaiable = ImsCommonUtils.isAvailablePSVT(1);
            switch (preferredSim) {
                case 1:
                    isAvailablePSVT = bSIM1_isAvaiable;
                    break;
                case 2:
                    isAvailablePSVT = bSIM2_isAvaiable;
                    break;
                default:
                    boolean bAnyAvaiable = (bSIM1_isAvaiable || bSIM2_isAvaiable);
                    isAvailablePSVT = bAnyAvaiable;
                    break;
            }
            Log.i(LOG_TAG, "needToShowVideoCallButton : preferredSim[" + preferredSim + "] isAvailablePSVT[" + isAvailablePSVT + "]", true);
        } else {
            int subId = InCallUtilsMultiSIM.getDefaultVoiceSlotId();
            isAvailablePSVT = ImsCommonUtils.isAvailablePSVT(subId);
            Log.i(LOG_TAG, "needToShowVideoCallButton : isAvailablePSVT[" + isAvailablePSVT + "]", true);
        }
        String operator = InCallUIConfig.getSimOperatorNumeric(call);

        // Each branch is tried in order and the first match decides. Only the final branch applies
        // the PS-domain operator exclusions and the sub-number rule.
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            boolean isCalling = (call != null && call.can(268435456));
            boolean isTtyOff = true;
            if(InCallUISystemDB.getTtySetting() == 0) {
                isTtyOff = true;
            } else {
                isTtyOff = false;
            }

            Log.i(LOG_TAG, "needToShowVideoCallButton : modifyCall[" + isCalling + "], isTtyOff[" + isTtyOff + "]", true);

            // This branch needs PS video available, capability 268435456 on the call, and the TTY
            // setting at 0.
            if (!isAvailablePSVT || !isCalling || !isTtyOff) {
                res = false;
            } else {
                res = true;
            }
        } else if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
            res = isAvailablePSVT;
            Log.i(LOG_TAG, "needToShowVideoCallButton : " + res + "(usa)", true);
        } else if (InCallUIFeature.hasFeature("hide_vt_button_during_unsupported") &&
                (!InCallUIFeature.hasFeature("csvt_supprt") || InCallUIFeature.hasFeature("csvt_rcv_only")) &&
                InCallUIFeature.hasFeature("enabled") && !isAvailablePSVT) {
            Log.i(LOG_TAG, "needToShowVideoCallButton : false(1)", true);
            res = false;
        } else if (InCallUIFeature.hasFeature("block_vt_outgoing")) {
            Log.i(LOG_TAG, "needToShowVideoCallButton : false(2)", true);
            res = false;
        } else if (InCallUIConfig.SIM.SEATEL(operator)) {
            Log.i(LOG_TAG, "needToShowVideoCallButton : false(3)", true);
            res = false;
        } else if (PhoneModeUtils.isSafetyAssistanceMode()) {
            Log.i(LOG_TAG, "needToShowVideoCallButton : false(4)", true);
            res = false;
        } else {
            if (CallTypeUtils.isPSDomain()) {
                if (InCallUIFeature.hasFeature("BLOCK_VT_DURING_PS_CALL")) {
                    Log.i(LOG_TAG, "needToShowVideoCallButton : false(6)", true);
                    res = false;
                } else if (InCallUIConfig.SIM.EVR(operator)) {
                    Log.i(LOG_TAG, "needToShowVideoCallButton : false(7)", true);
                    res = false;
                } else if (InCallUIConfig.SIM.CellC(operator)) {
                    Log.i(LOG_TAG, "needToShowVideoCallButton : false(8)", true);
                    res = false;
                } else if (InCallUIConfig.SIM.O2U(operator)) {
                    Log.i(LOG_TAG, "needToShowVideoCallButton : false(9)", true);
                    res = false;
                } else if (InCallUIConfig.SIM.ThreeUK(operator)) {
                    Log.i(LOG_TAG, "needToShowVideoCallButton : false(10)", true);
                    res = false;
                } else if (InCallUIConfig.SIM.TelkomSA(operator)) {
                    Log.i(LOG_TAG, "needToShowVideoCallButton : false(11)", true);
                    res = false;
                }
            }
            // A sub-number call hides the video button even after all earlier checks passed.
            if (res) {
                if (InCallUIFeature.hasFeature("multi_number_cmcc")
                        && InCallUtils.isSubNumberCall()) {
                    Log.i(LOG_TAG, "needToShowVideoCallButton : false(20)", true);
                    res = false;
                } else {
                    Log.i(LOG_TAG, "needToShowVideoCallButton : true");
                }
            }
        }
        return res;
    }

    /**
     * Acts only when the argument is true and the USA GSM VoLTE flag is on. The two operator flags
     * swap in a dimmed icon when video is not possible. Otherwise the button's enabled state
     * follows video capability.
     */
    protected void changeVideoCallIcon(boolean isAvailablePSVT) {
        // change Vt icon when volte is enabled.
        if (mVideoCallButton != null) {
            if (isAvailablePSVT) {
                if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
                    if (InCallUIFeature.hasFeature("att_volte_ui") || InCallUIFeature.hasFeature("tmo_volte_ui")) {
                        Drawable videocall_icon = getResources().getDrawable(InCallUtils.isCapableVideoCall(getContext()) ? R.drawable.sec_endcall_button_videocall_icon : R.drawable.sec_endcall_button_videocall_icon_att_dim, null);
                        mVideoCallButton.setCompoundDrawablesWithIntrinsicBounds(null, videocall_icon, null, null);
                    } else {
                        mVideoCallButton.setEnabled(InCallUtils.isCapableVideoCall(getContext()));
                    }
                }
            }
        }
    }

    /**
     * The disable policy and reserve battery mode hide the button even when PS video is available.
     */
    protected void showVideoCall(boolean isAvailablePSVT) {
        Log.d(LOG_TAG, "showVideoCall : " + isAvailablePSVT, true);
        boolean show = isAvailablePSVT;

        if (InCallUtils.needToDisableForKnox(InCallUtils.DISABLE_ENDCALL_BUTTONS_FOR_KNOX)) {
            show = false;
        }

        if (InCallUIFeature.hasFeature("support_power_planning") && PhoneModeUtils.isReserveBatteryOn()) {
            show = false;
        }

        if (mVideoCallButtonStub != null) {
            mVideoCallButtonStub.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if(mVideoCallButton != null)
            mVideoCallButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void updateMultiSimEndCallButton(View parent) {
        // Only on a multi-SIM device are the per-SIM redial buttons inflated and given icons, and
        // the single voice button is then hidden.
        if (InCallUtilsMultiSIM.checkMultiSim()) {
            Log.d(LOG_TAG, "updateMultiSimEndCallButton...", true);
            mVoiceCallMultiSimCallBtnStub = (ViewStub) parent.findViewById(R.id.endcall_multisim_call_button_stub);
            if (mVoiceCallMultiSimCallBtnStub != null) {
                mVoiceCallMultiSimCallBtnStub.inflate();
                mVoiceCallSim1Button = (Button) parent.findViewById(R.id.voiceCallSim1Button);
                mVoiceCallSim2Button = (Button) parent.findViewById(R.id.voiceCallSim2Button);
                if(mVoiceCallSim1Button != null)
                    mVoiceCallSim1Button.setOnClickListener(this);
                if(mVoiceCallSim2Button != null)
                    mVoiceCallSim2Button.setOnClickListener(this);
                updateMultiSimEndCallButtonDrawable();

                if (mVoiceCallButton != null) {
                    mVoiceCallButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Added after the presenter that super readies, which disables the buttons on each state
        // change of an ended call, so this fragment's refresh in onStateChange comes last.
        InCallPresenter.getInstance().addListener(this);
        // The entry-point loader runs only for call-plus without crane, because crane decides from
        // RcsShareUI state instead.
        if (InCallUIFeature.hasFeature("ims_callplus") && !InCallUIFeature.hasFeature("ims_crane")) {
            queryForCallPlus();
        }
        // Same margin rules as onContentViewChanged, applied once the activity exists and isAdded
        // is true.
        if (!UiAdapter.getInstance().isShowMultiWindowMode()) {
            updateVerticalMargin(mEndCallButtonsContainer, mEndCallButtonsUpper, mEndCallButtonsUnder, null);
            updateHorizontalMargin(mEndCallButtonsUpper);
        }
        updateHorizontalMargin(mEndCallButtonsUnder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The panel is refreshed at once. After the first layout, a fade from 0.9 to full alpha
        // runs with the buttons disabled, and its end refreshes again so the buttons are enabled
        // according to the call state. Removing the listener makes the fade run once.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getView() != null) {
                    ViewTreeObserver obs = getView().getViewTreeObserver();
                    // Check to make sure view is alive.
                    if (!obs.isAlive()) {
                        return;
                    }
                    obs.removeOnGlobalLayoutListener(this);
                    final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(getView(), View.ALPHA, new float[]{0.9F, 1.0F});
                    alphaAnimator.setDuration(getResources().getInteger(R.integer.end_call_alpha_duration));
                    setEnabled(false);
                    alphaAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            updateEndCallButtons();
                        }
                    });
                    alphaAnimator.start();
                }
            }
        });
        updateEndCallButtons();
    }

    /**
     * Applies only while the block container is visible. With 100 or more auto-reject numbers, the
     * block button is disabled, unclickable and unfocusable. The cursor is closed in finally even
     * when a call throws.
     */
    private void updateSmartCallBlockButton() {
        if (mSmartCallBlockButton != null && mSmartCallBlockContainer != null &&
            mSmartCallBlockContainer.getVisibility() == View.VISIBLE) {
            Cursor cursor = null;
            try {
                cursor = SmartCallUtil.getAutoRejectNumber();
                if (cursor != null && cursor.getCount() >= 100) {
                    mSmartCallBlockButton.setEnabled(false);
                    mSmartCallBlockButton.setClickable(false);
                    mSmartCallBlockButton.setFocusable(false);
                } else {
                    mSmartCallBlockButton.setEnabled(true);
                    mSmartCallBlockButton.setClickable(true);
                    mSmartCallBlockButton.setFocusable(true);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Does nothing while a live call is shown that is neither disconnected nor disconnecting, so
     * the strip stays hidden. The displayed call must be non-null whenever a live call exists,
     * because its state is read directly.
     */
    public void showDelayedEndCallButtonsLayout() {
        Log.d(LOG_TAG, "showDelayedEndCallButtonsLayout");
        boolean isLiveCall = CallList.getInstance().hasLiveCallToDisplay();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (isLiveCall && call.getState() != Call.State.DISCONNECTED
                && call.getState() != Call.State.DISCONNECTING) {
            Log.d(LOG_TAG, "hasLiveCall(), mEndCallButtonsLayout is GONE");
            return;
        }
        if (mEndCallButtonsLayout != null) {
            if (mHandler.hasMessages(SHOW_DELAYED_ENDCALL_BUTTONS)) {
                Log.d(LOG_TAG, "showDelayedEndCallButtonsLayout remove SHOW_DELAYED_ENDCALL_BUTTONS");
                mHandler.removeMessages(SHOW_DELAYED_ENDCALL_BUTTONS);
            }
            updateEndCallButtons();
        }
    }

    /**
     * Hides the strip and schedules one delayed show 500 ms later unless one is already pending.
     * Without a strip view, it refreshes at once.
     */
    protected void hideDelayedEndCallButtonsLayout () {
        boolean sent = false;
        if (mEndCallButtonsLayout != null) {
            mEndCallButtonsLayout.setVisibility(View.INVISIBLE);
            sent = true;
        }
        if (sent && mHandler != null) {
            if (!mHandler.hasMessages(SHOW_DELAYED_ENDCALL_BUTTONS)) {
                Log.d(LOG_TAG, "hideDelayedEndCallButtonsLayout send SHOW_DELAYED_ENDCALL_BUTTONS");
                mHandler.sendEmptyMessageDelayed(SHOW_DELAYED_ENDCALL_BUTTONS, SHOW_DELAYED_ENDCALL_BUTTONS_DELAY);
            }
        } else {
            updateEndCallButtons();
        }
    }

    /**
     * Replaces only the icon with the unblock icon. The label is set separately by the caller.
     */
    protected void updateBlockButtonDrawable() {
        if (mSmartCallBlockButton != null) {
            mSmartCallBlockButton.setCompoundDrawablesWithIntrinsicBounds(null,
                    getResources().getDrawable(R.drawable.sec_endcall_button_smartcall_unblock, null), null, null);
        }
    }
}

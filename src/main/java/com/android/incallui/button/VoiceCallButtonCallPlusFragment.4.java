package com.android.incallui.button;

import android.app.LoaderManager;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;
import com.android.incallui.Call;
import com.android.incallui.CallButtonPresenter;
import com.android.incallui.CallContentContract;
import com.android.incallui.CallContentContractCrane;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UIEntryPointsContract;
import com.android.incallui.UiAdapter;
import com.android.incallui.button.widget.SecVoiceButton;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;

public class VoiceCallButtonCallPlusFragment extends CallButtonFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener {

    private int CRANE_BTN_CONSTANT = 1;

    /**
     * PAGE_CALLPLUS is compared with mPager.getCurrentItem(); PAGE_INCALL and PAGE_EXTRA are real
     * page indices 0 and 1.
     */
    private int PAGE_CALLPLUS = -1;
    private int PAGE_INCALL = 0;
    private int PAGE_EXTRA = 1;

    private Button mAddCallButton;
    private Button mShareButton;
    private Button mPromotedButton;
    private Button mCallPlus;
    private Button mCameraButton;
    private Button mOneWayCameraButton;
    private Button mDialpadButton;
    private ToggleButton mExtraVolumeButton;
    private ToggleButton mMuteButton;
    private ToggleButton mSpeakerButton;
    private SecVoiceButton mSwitchCallButton;
    private View mCenterOfButtons;
    private View mInCallButtons;
    protected View mVoiceCallButtonContainer;

    private boolean ultraPowerMode;
    private boolean is2G = false;
    private boolean isBB = false;
    private boolean isUiEntery = false;
    private String msisdn = null;
    /**
     * This page is restored when the pager is found on PAGE_CALLPLUS outside the INCALL state.
     */
    private int mLastestPagePosition = PAGE_INCALL;

    public Uri INCALL_SERVICE_PRVIDER_URI = Uri.withAppendedPath(Uri.parse("content://"
            .concat("com.samsung.rcs.serviceprovider")), INCALL_PATH);
    public String[] INCALL_SERVICE_PROJECTION = {"_id", "feature_tag", "is_enabled", "icon_id", "package_name",
            "int_name", "int_category", "service_name"};

    /**
     * This lock is static, so it is shared by every instance of the fragment. The synchronized
     * method only locks one instance, so this lock is what serializes the RcsShareUI availability
     * updates across fragments.
     */
    private static Object lockForInflateInCallButtons = new Object();

    private ViewStub mShareButtonStub;
    private ViewStub mPromotedButtonStub;
    private ViewStub mCallPlusStub;
    private ViewStub mOneWayCameraButtonStub;
    private ViewStub mSwitchCallButtonStub;

    private InCallViewPager mPager;

    /**
     * Finds and wires the panel's buttons inside the given view and inflates optional buttons from
     * their ViewStubs. A stub removes itself from the hierarchy once inflated, so on a second call
     * with the same view its id no longer resolves. The null checks then skip that block rather
     * than inflating twice.
     */
    private synchronized void inflateInCallButtons(View in) {
        // Controls Access to inCall Buttons
        Log.d(this, "inflateInCallButtons present", true);

        mInCallButtons = in.findViewById(R.id.pagerCallButtons);
        mInCallButtonsUpper = (ViewGroup) in.findViewById(R.id.inCallButtonsUpper);
        mInCallButtonsUnder = (ViewGroup) in.findViewById(R.id.inCallButtonsUnder);
        mCenterOfButtons = in.findViewById(R.id.center_of_buttons);

        mAddCallButton = (Button) in.findViewById(R.id.addCallButton);
        if (mAddCallButton != null) {
            mAddCallButton.setVisibility(View.GONE);
            mAddCallButton.setOnClickListener(mClickListener);
        }

        // Call-plus and extra volume are kept mutually exclusive. When call-plus is shown, extra
        // volume is flagged unavailable. When it is not shown, applyNonCallPlus runs and the
        // branches below bring extra volume back.
        mCallPlusStub = (ViewStub) in.findViewById(R.id.rcsCallPlus_stub);
        if (mCallPlusStub != null) {
            mCallPlusStub.inflate();
            mCallPlus = (Button) in.findViewById(R.id.rcsCallPlus);
            if (mCallPlus != null && !RcsShareUI.mIsConference && RcsShareUI.isRcsServiceRegistered
                    && !PhoneModeUtils.isEmergencyMode()) {
                RcsShareUI.mIsExtraVolumeAvailable = false;
                RcsShareUI.mIsCallPlusAvailable = true;
                RcsShareUI.getInstance().applyCallPlus();
                mCallPlus.setVisibility(View.VISIBLE);
                mCallPlus.setOnClickListener(mClickListener);
            } else {
                if (mCallPlus != null) {
                    mCallPlus.setVisibility(View.GONE);
                }
                if (mCallPlusStub != null) {
                    mCallPlusStub.setVisibility(View.GONE);
                }
                RcsShareUI.applyNonCallPlus();
            }
        }

        // Extra volume starts hidden and unavailable. The crane and entry-point branches below
        // decide whether it returns.
        mExtraVolumeButton = (ToggleButton) in.findViewById(R.id.extraVolumeButton);
        if (mExtraVolumeButton != null) {
            synchronized (lockForInflateInCallButtons) {
                RcsShareUI.getInstance().setExtraVolumeAvailable(false);
            }
            mExtraVolumeButton.setVisibility(View.GONE);
            mExtraVolumeButton.setOnClickListener(mClickListener);
            mExtraVolumeButton.setSoundEffectsEnabled(false);
        }
        mBluetoothButton = (ToggleButton) in.findViewById(R.id.bluetoothButton);
        if (mBluetoothButton != null) {
            mBluetoothButton.setOnClickListener(mClickListener);
            mBluetoothButton.setSoundEffectsEnabled(false);
        }
        // Where availablePSVT comes from depends on the feature: usa_gsm_volte_ui asks IMS for the
        // mmtel-video service, and common_volte_in forces false. Every other configuration uses
        // the general PSVT check.
        boolean availablePSVT;
        if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
            availablePSVT = ImsCommonUtils.isServiceAvailable("mmtel-video");
        } else if (InCallUIFeature.hasFeature("common_volte_in")) {
            availablePSVT = false;
        } else {
            availablePSVT = ImsCommonUtils.isAvailablePSVT();
        }
        Log.d(this, "inflateInCallButtons availablePSVT = " + availablePSVT, true);

        // The switch-to-video button needs the feature flag, PSVT availability and the
        // self-capable flag off. showSwitchCallButton(true) still runs when the stub is not found.
        if (InCallUIFeature.hasFeature("show_switch_icon_in_button")
                && availablePSVT && !RcsShareUI.getInstance().mIsSelfCapable) {
            mSwitchCallButtonStub = (ViewStub) in.findViewById(R.id.switchToVideoButtonStub);
            if (mSwitchCallButtonStub != null) {
                mSwitchCallButtonStub.inflate();
                mSwitchCallButton = (SecVoiceButton) in.findViewById(R.id.switchToVTButton);
                mSwitchCallButton.setOnClickListener(mClickListener);
            }
            showSwitchCallButton(true);
        }
        // Under vzw_volte_ui the camera and one-way camera buttons take the slots of the bluetooth
        // and extra volume buttons.
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            mCameraButton = (Button) in.findViewById(R.id.cameraButton);
            mCameraButton.setOnClickListener(mClickListener);
            mCameraButton.setVisibility(View.VISIBLE);
            mOneWayCameraButtonStub = (ViewStub) in.findViewById(R.id.oneWayCameraButtonStub);
            if (mBluetoothButton != null) {
                mBluetoothButton.setVisibility(View.GONE);
            }
            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.setVisibility(View.GONE);
            }
            if (mOneWayCameraButtonStub != null) {
                mOneWayCameraButtonStub.inflate();
                mOneWayCameraButtonStub.setVisibility(View.VISIBLE);
                mOneWayCameraButton = (Button) in.findViewById(R.id.oneWayCameraButton);
                mOneWayCameraButton.setOnClickListener(mClickListener);
                mOneWayCameraButton.setVisibility(View.VISIBLE);
            }
        }
        // Under common_volte_in, the promoted button switches the call to ViLTE; otherwise it goes
        // to the presenter. The share button is inflated hidden.
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "RCS present", true);

            mPromotedButtonStub = (ViewStub) in.findViewById(R.id.rcsVideoButton_stub);
            if (mPromotedButtonStub != null) {
                mPromotedButtonStub.inflate();
                mPromotedButton = (Button) in.findViewById(R.id.rcsVideoButton);
                if (mPromotedButton != null) {
                    mPromotedButton.setVisibility(View.VISIBLE);
                    mPromotedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(this, "mPromotedButton onClick", true);
                            if (InCallUIFeature
                                    .hasFeature("common_volte_in")) {
                                Log.d(this,
                                        "hasFeature(InCallUIFeature.VOLTE.COMMON_VOLTE_IN): true",
                                        true);
                                switchToViLTECallClicked();
                            } else {
                                getPresenter().promotedClicked();
                            }
                        }
                    });
                }
            }

            mShareButtonStub = (ViewStub) in.findViewById(R.id.rcsShareButton_stub);
            if (mShareButtonStub != null) {
                mShareButtonStub.inflate();
                mShareButtonStub.setVisibility(View.GONE);
                mShareButton = (Button) in.findViewById(R.id.rcsShareButton);
                if (mShareButton != null) {
                    mShareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPresenter().shareClicked();
                        }
                    });
                }
            }
        }
        // This runs after the RCS buttons exist, so the presenter's RCS state update can act on
        // them.
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            Log.d(this, "onUiResume called", true);
            CallButtonPresenter presenter = UiAdapter.getInstance().getCallButtonPresenter();
            if (presenter != null) {
                presenter.updateRcsState();
            }
        }

        mSpeakerButton = (ToggleButton) in.findViewById(R.id.speakerButton);
        if (mSpeakerButton != null) {
            mSpeakerButton.setOnClickListener(mClickListener);
            // With a desktop dock connected, a speaker toggle refreshes the audio buttons from the
            // presenter's supported audio set.
            mSpeakerButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton speakerCheckBox, boolean isChecked) {
                    if (DesktopModeManager.isDesktopDockConnected()) {
                        updateAudioButtons(getPresenter().getSupportedAudio());
                    }
                }
            });
            mSpeakerButton.setSoundEffectsEnabled(false);
        }

        // The dialpad and mute buttons are not null-checked, so the layout must contain both ids.
        mDialpadButton = (Button) in.findViewById(R.id.dialpadButton);
        mDialpadButton.setOnClickListener(mClickListener);

        mMuteButton = (ToggleButton) in.findViewById(R.id.muteButton);
        mMuteButton.setOnClickListener(mClickListener);

        // Dialpad visibility is applied only after every button reference has been set.
        returnButtonsForDialpad(isDialpadVisible());
        Log.d(this, "enableVoiceCallButtons isUiEntery " + isUiEntery, true);
        final InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();
        Cursor c = null;
        int btnUseMode = 0;

        // The provider cursor here only decides btnUseMode, which becomes CRANE_BTN_CONSTANT when
        // there is at least one row. The cursor is closed right after, so nothing keeps it.
        if (InCallUIFeature.hasFeature("ims_crane")) {
            if (!RcsShareUI.isBB && RcsShareUI.isRcsSwtich && !RcsShareUI.mIsConference && !is2G
                    && RcsShareUI.isCrane) {
                Log.d(this, "enableVoiceCallButtons isUiEntery my " + isUiEntery, true);
                c = queryInCallServiceProvider();
                if (c != null) {
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        int pos = c.getColumnIndex("feature_tag");
                        btnUseMode = CRANE_BTN_CONSTANT;
                    }
                }
                if (c != null) {
                    c.close();
                }
                // The call-plus button is enabled only during an active call whose remote side has
                // the crane capability.
                if (RcsShareUI.mIsActiveCall && RcsShareUI.isCraneRemote && mCallPlus != null) {
                    mCallPlus.setEnabled(true);
                } else {
                    mCallPlus.setEnabled(false);
                }
                synchronized (lockForInflateInCallButtons) {
                    RcsShareUI.getInstance().setExtraVolumeAvailable(false);
                    RcsShareUI.getInstance().setCallPlusAvailable(true);
                }
                // Call-plus is shown only outside a conference, with RCS registered and not in
                // emergency mode. Otherwise extra volume takes its place.
                if (!RcsShareUI.mIsConference && RcsShareUI.isRcsServiceRegistered
                        && !PhoneModeUtils.isEmergencyMode()) {
                    RcsShareUI.mIsExtraVolumeAvailable = false;
                    RcsShareUI.mIsCallPlusAvailable = true;

                    if (mExtraVolumeButton != null) {
                        mExtraVolumeButton.setVisibility(View.GONE);
                    }
                    if (mCallPlusStub != null) {
                        mCallPlusStub.setVisibility(View.VISIBLE);
                        if (mCallPlus != null) {
                            RcsShareUI.applyCallPlus();
                            mCallPlus.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (mExtraVolumeButton != null) {
                        mExtraVolumeButton.setVisibility(View.VISIBLE);
                    }
                    if (mCallPlusStub != null) {
                        if (mCallPlus != null) {
                            mCallPlus.setVisibility(View.GONE);
                        }
                        mCallPlusStub.setVisibility(View.GONE);
                        RcsShareUI.applyNonCallPlus();
                    }
                }
            } else {
                Log.d(this, "enableVoiceCallButtons isUiEntery false " + isUiEntery, true);

                Log.d(this, "callplus button disable 7", true);
                if (mCallPlus != null) {
                    mCallPlus.setEnabled(false);
                }
                RcsShareUI.getInstance().setExtraVolumeAvailable(true);
                RcsShareUI.getInstance().setCallPlusAvailable(false);
                if (mCallPlusStub != null) {
                    if (mCallPlus != null) {
                        mCallPlus.setVisibility(View.GONE);
                    }
                    mCallPlusStub.setVisibility(View.GONE);
                    RcsShareUI.applyNonCallPlus();
                }
                if (mExtraVolumeButton != null) {
                    mExtraVolumeButton.setVisibility(View.VISIBLE);
                }
            }

        } else if (!InCallUIFeature.hasFeature("ims_crane") && isUiEntery
                && !RcsShareUI.getInstance().mIsConference
                && RcsShareUI.getInstance().mIsSelfCapable) {
            // Enabling needs dialing to be over (neither PENDING_OUTGOING nor OUTGOING), ultra
            // power mode off, a non-2G non-conference active call, and both local and remote crane
            // flags. In this branch extra volume is hidden even when call-plus ends up not shown.
            Log.d(this, "enableVoiceCallButtons isUiEntery true " + isUiEntery, true);
            if (state != InCallPresenter.InCallState.PENDING_OUTGOING
                    && state != InCallPresenter.InCallState.OUTGOING
                    && !ultraPowerMode && !RcsShareUI.mIsConference && !is2G
                    && RcsShareUI.mIsActiveCall && RcsShareUI.isCrane
                    && RcsShareUI.isCraneRemote && RcsShareUI.mIsActiveCall) {
                if (mCallPlus != null) {
                    mCallPlus.setEnabled(true);
                }
            } else {
                Log.d(this, "callplus button disable 6", true);
                if (mCallPlus != null) {
                    mCallPlus.setEnabled(false);
                }
            }
            synchronized (lockForInflateInCallButtons) {
                RcsShareUI.getInstance().setExtraVolumeAvailable(false);
                RcsShareUI.getInstance().setCallPlusAvailable(true);
            }

            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.setVisibility(View.GONE);
            }
            if (mCallPlusStub != null && !RcsShareUI.mIsConference && RcsShareUI.isRcsServiceRegistered
                    && !PhoneModeUtils.isEmergencyMode()) {
                RcsShareUI.mIsExtraVolumeAvailable = false;
                RcsShareUI.mIsCallPlusAvailable = true;

                mCallPlusStub.setVisibility(View.VISIBLE);
                if (mCallPlus != null) {
                    RcsShareUI.getInstance().applyCallPlus();
                    mCallPlus.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // This is the same fallback as the crane-ineligible path: call-plus is disabled and
            // hidden, and extra volume is visible and available.
            Log.d(this, "enableVoiceCallButtons isUiEntery false " + isUiEntery, true);
            Log.d(this, "callplus button disable 7", true);
            if (mCallPlus != null) {
                mCallPlus.setEnabled(false);
            }
            RcsShareUI.getInstance().setExtraVolumeAvailable(true);
            RcsShareUI.getInstance().setCallPlusAvailable(false);
            if (mCallPlusStub != null) {
                if (mCallPlus != null) {
                    mCallPlus.setVisibility(View.GONE);
                }
                mCallPlusStub.setVisibility(View.GONE);
                RcsShareUI.applyNonCallPlus();
            }
            if (mExtraVolumeButton != null) {
                mExtraVolumeButton.setVisibility(View.VISIBLE);
            }
        }

        // In the INCALL state the current page is left alone. Otherwise, a pager sitting on
        // PAGE_CALLPLUS jumps back, without animation, to the last remembered page. A jump to
        // PAGE_EXTRA is also followed by changePageExtraToInCall.
        if (state == InCallPresenter.InCallState.INCALL && mPager != null) {
            Log.d(this, "State Incall; show Page Incall", true);
        } else if (mPager != null && mPager.getCurrentItem() == PAGE_CALLPLUS) {

            Log.d(this, "State dialing; show latest page", true);
            if (mLastestPagePosition == PAGE_INCALL) {
                mPager.setCurrentItem(PAGE_INCALL, false);
            } else if (mLastestPagePosition == PAGE_EXTRA) {
                mPager.setCurrentItem(PAGE_EXTRA, false);
                changePageExtraToInCall();
            }
        }
        // In multi-window mode or with the keyboard cover, the vertical margin ignores both button
        // rows, and only the upper row gets a horizontal margin.
        if (UiAdapter.getInstance().isShowMultiWindowMode()
                || InCallUtils.isMobileKeyboardCovered()) {
            updateVerticalMargin(mVoiceCallButtonContainer, null, null, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
        } else {
            updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper,
                    mInCallButtonsUnder, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
            updateHorizontalMargin(mInCallButtonsUnder);
        }
    }

    /**
     * The setting defaults to 0 when unset. The result is true for any value other than 1,
     * including unset.
     */
    private boolean isEasyMode() {
        return Settings.System.getInt(getContext()
                .getContentResolver(), "easy_mode_switch", 0) != 1;

    }

    /**
     * Whether the character is kept in a dialable number (digits, *, #, +, N, ; and the pause ,).
     *
     * @param c {char}
     * @return {boolean}
     */
    private static final boolean isNonSeparator(char c) {
        // For example, '5', '*', '+', 'N' and ',' return true, while '-', ' ', '(' and lowercase
        // 'n' return false.
        return (c >= '0' && c <= '9') || c == '*' || c == '#' || c == '+' || c == 'N'
                || c == ';' || c == ',';
    }

    /**
     * This is true only for PENDING_OUTGOING and OUTGOING.
     */
    private boolean isOutgoingCall() {
        boolean isOutgoing = false;
        InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();

        if (state == InCallPresenter.InCallState.PENDING_OUTGOING
                || state == InCallPresenter.InCallState.OUTGOING) {
            Log.d(this, "isoutgoing true", true);
            isOutgoing = true;
        } else {
            Log.d(this, "isoutgoing false", true);
        }
        return isOutgoing;
    }

    /**
     * The call is chosen in this priority: incoming, then active, then outgoing, then pending
     * outgoing. If no call is found, msisdn keeps its previous value. A non-empty msisdn restarts
     * loader 1 with crane or non-crane composer columns. An empty msisdn destroys loader 1.
     */
    private void queryForCallPlusContent() {
        final Call activeCall = CallList.getInstance().getActiveCall();
        final boolean hasActiveCall = activeCall != null;
        Call call;
        if (CallList.getInstance().hasIncomingCall()) {
            call = CallList.getInstance().getIncomingCall();
        } else if (hasActiveCall) {
            call = CallList.getInstance().getActiveCall();
        } else {
            call = CallList.getInstance().getOutgoingCall();
            if (call == null) {
                call = CallList.getInstance().getPendingOutgoingCall();
            }
        }

        String number = null;
        if (call != null) {
            number = call.getNumber();
            msisdn = stripSeparators(number);
            Log.d(this, "queryForCallPlusContent number : " + msisdn, true);
        }

        if (msisdn != null && msisdn.length() > 0) {
            final Bundle bundle = new Bundle();
            bundle.putString("ARG_MSISDN", msisdn);

            if (InCallUIFeature.hasFeature("ims_crane")) {
                bundle.putStringArray("ARG_COLUMNS",
                        CallContentContractCrane.COMPOSER_DATA);
            } else {
                bundle.putStringArray("ARG_COLUMNS",
                        CallContentContract.COMPOSER_DATA);
            }

            getLoaderManager().restartLoader(1, bundle, this);
        } else {
            getLoaderManager().destroyLoader(1);
        }
    }

    /**
     * The call choice and the msisdn handling match queryForCallPlusContent. This method drives
     * loader 2 with the entry-point sharing columns.
     */
    private void queryForCallPlusEntrypoint() {
        final Call activeCall = CallList.getInstance().getActiveCall();
        final boolean hasActiveCall = activeCall != null;
        Call call;
        if (CallList.getInstance().hasIncomingCall()) {
            call = CallList.getInstance().getIncomingCall();
        } else if (hasActiveCall) {
            call = CallList.getInstance().getActiveCall();
        } else {
            call = CallList.getInstance().getOutgoingCall();
            if (call == null) {
                call = CallList.getInstance().getPendingOutgoingCall();
            }
        }

        String number = null;
        if (call != null) {
            number = call.getNumber();
            msisdn = stripSeparators(number);
            // Capability requests are sent only while no call is active, that is for incoming or
            // outgoing calls.
            if (!hasActiveCall) {
                RcsShareUI.getInstance().getCraneCap(103, 100, msisdn);
                RcsShareUI.getInstance().getCraneCap(104, 100, msisdn);
            }
            Log.d(this, "queryForCallPlusEntrypoint number : " + msisdn, true);
        }

        if (msisdn != null && msisdn.length() > 0) {
            final Bundle bundle = new Bundle();
            bundle.putString("ARG_MSISDN", msisdn);

            bundle.putStringArray("ARG_COLUMNS",
                    UIEntryPointsContract.UI_ENTRY_POINTS_SHARING_COLUMNS);
            getLoaderManager().restartLoader(2, bundle, this);
            Log.d(this, "restartLoader UI_ENTRY_POINTS_LOADER : ", true);
        } else {
            getLoaderManager().destroyLoader(2);
            Log.d(this, "destroyLoader UI_ENTRY_POINTS_LOADER : ", true);
        }
    }

    /**
     * The active call's number is appended as a path segment. The result is null when there is no
     * number, and also when the query throws before returning. A cursor with rows is returned
     * early. A non-null empty cursor is also returned, so the caller closes whatever it gets back.
     */
    private Cursor queryInCallServiceProvider() {
        Cursor cursor = null;
        Call call = CallList.getInstance().getActiveCall();
        String number = getPhoneNumber(getContext(), call);
        if (number != null) {
            Uri uri = Uri.withAppendedPath(INCALL_SERVICE_PRVIDER_URI, number);
            Log.d(this, "uri is " + uri.toString());
            try {
                cursor = getContext().getContentResolver().query(uri,
                        INCALL_SERVICE_PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        return cursor;
                    }
                }
                Log.d(this, "No go for RCS");
            } catch (Exception e) {
                Log.d(this, "Bad RCS query, No go for RCS");
            }
        }
        // The caller closes the returned cursor.
        return cursor;
    }

    /**
     * Starting a recording always goes through. Stopping is ignored while getRecordTime() is still
     * below 1000, so a quick second tap does not end the recording.
     */
    private void recordClicked() {
        PhoneVoiceRecorderManager mRecorderMgr;
        mRecorderMgr = InCallPresenter.getInstance().getRecorderMgr();
        if (mRecorderMgr != null) {
            if (mRecorderMgr.isRecording()) {
                if (mRecorderMgr.getRecordTime() < 1000) {
                    Log.d(this, "record Duration < 1000, toggleRecord Ignored.");
                } else {
                    mRecorderMgr.toggleRecord();
                }
            } else {
                mRecorderMgr.toggleRecord();
            }
        }
    }

    /**
     * The adapter and page listener are cleared before the reference is dropped, so the pager
     * keeps no callbacks into this fragment.
     */
    private void removePagerInstance() {
        if (mPager != null) {
            Log.d(this, "removePagerInstance");
            mPager.setAdapter(null);
            mPager.setOnPageChangeListener(null);
            mPager = null;
        }
    }

    private InCallViewPager mPager_out;

    /**
     * This clears mPager_out in the same way.
     */
    private void removePagerInstance_out() {
        if (mPager_out != null) {
            Log.d(this, "removePagerInstance_out");
            mPager_out.setAdapter(null);
            mPager_out.setOnPageChangeListener(null);
            mPager_out = null;
        }
    }

}

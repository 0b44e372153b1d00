package com.android.incallui.button;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.support.v7.widget.CardView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.UiAdapter;
import com.android.incallui.button.widget.SecVoiceButton;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.AudioUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;

public class VoiceCallButtonCallPlusFragment extends CallButtonFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener {
    private LinearLayout imageLayout;
    private RelativeLayout importanceLayout;
    private Button mAddCallButton;
    private Button mCallPlus;
    private TextView mCallPlusAddress;
    private ImageView mCallPlusImageMap;
    private CardView mCallPlusImageMapCard;
    private ImageView mCallPlusImportance;
    private TextView mCallPlusImportanceText;
    private Switch mCallPlusImportanceToggleButton;
    private ImageView mCallPlusMap;
    private CardView mCallPlusMapCard;
    private TextView mCallPlusSubject;
    private ImageView mCallPlusSubjectIcon;
    private Button mContactButton;
    private Button mDialpadButton;
    private Button mEmailButton;
    private ToggleButton mExtraVolumeButton;
    private Button mInternetButton;
    private Button mMemoButton;
    private Button mMessageButton;
    private ToggleButton mMuteButton;
    private InCallViewPager mPager;
    private Button mPlannerButton;
    private ToggleButton mSpeakerButton;
    private SecVoiceButton mSwitchCallButton;
    private LinearLayout mapLayout;
    private LinearLayout mapimageLayout;
    /**
     * These page indices are compared with mPager.getCurrentItem() and mLastestPagePosition.
     */
    private int PAGE_INCALL = 0;
    private int PAGE_EXTRA = 1;
    private boolean is2G = false;
    /**
     * Both stay 0.0 until getLatLongfromLocation parses a location.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private boolean isoutgoing = false;
    private boolean isCallPlus = false;
    private boolean isUiEntery = false;
    private int mImportance = 0;
    private String mSubject = null;
    private String mLocation = null;
    private String mLocation_map = null;
    private String mBackground = null;
    private String msisdn = null;
    private int mLastestPagePosition = PAGE_INCALL;
    private boolean mIsSprWFCRegistered = false;

    private void enableVoiceCallButtons(Call call) {
        Log.d((Object) this, "enableVoiceCallButtons :", true);
        // A null call returns without touching any button, so the previous enabled states stay as
        // they were.
        if (call != null) {
            // Every button below is gated on isEnabled, so call state 9 or 10, or a conference
            // call whose ids are still listed, disables the whole set at once.
            boolean isEnabled = call.getState() != 9 && call.getState() != 10;
            if (call != null && CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                Log.d((Object) this,
                        "enableVoiceCallButtons - disable buttons becauase conference call is under disconnecting",
                        true);
                isEnabled = false;
            }
            // Disconnecting (state 13 or 6) turns off add call, Call Plus, mute and extra volume,
            // but leaves speaker, Bluetooth, dialpad, end call and switch call to isEnabled alone.
            boolean isDisconnecting = call.getState() == 13 || call.getState() == 6;
            boolean isHolding = call.getState() == 8;
            boolean notVideoCall = !CallTypeUtils.getHasBeenVideoCall();
            boolean canAdd = TelecomAdapter.getInstance().canAddCall() && !isDisconnecting && notVideoCall;
            boolean canShare = !isDisconnecting;
            // Each Knox check runs after the state-based value is set, so a Knox restriction wins
            // whatever the call state is.
            if (InCallUtils.needToDisableForKnox(4)) {
                canAdd = false;
            }
            boolean mute = call.can(64) && !isDisconnecting && !isHolding;
            if (InCallUtils.needToDisableForKnox(16)) {
                mute = false;
            }
            boolean extraVolEnabled = !isDisconnecting;
            if (InCallUtils.needToDisableForKnox(2)) {
                extraVolEnabled = false;
            }
            boolean speakerEnabled;
            if (InCallUtils.needToDisableForKnox(8)) {
                speakerEnabled = false;
            } else {
                speakerEnabled = true;
            }
            boolean bluetoothEnabled;
            if (InCallUtils.needToDisableForKnox(32)) {
                bluetoothEnabled = false;
            } else {
                bluetoothEnabled = true;
            }
            // Call forwarding overrides both the state and Knox results for the three audio
            // routes; mute and dialpad are not affected by it.
            if (AudioUtils.isCallForwardingState()) {
                bluetoothEnabled = false;
                speakerEnabled = false;
                extraVolEnabled = false;
            }
            boolean dialpadEnabled = !isHolding;
            Log.d((Object) this,
                    "isEnabled: " + isEnabled + " canShare: " + canShare + " isUiEntery: " + this.isUiEntery
                            + " isHolding: " + isHolding + " canAdd: " + canAdd,
                    true);
            Log.d((Object) this,
                    "speakerEnabled: " + speakerEnabled + " dialpadEnabled: " + dialpadEnabled + " canMute: " + mute
                            + " bluetoothEnabled: " + bluetoothEnabled + " canExtraVol: " + extraVolEnabled
                            + " mIsSprWFCRegistered: " + this.mIsSprWFCRegistered,
                    true);
            if (this.mCallPlus != null) {
                // Call Plus needs every condition at once: UI entry, not a conference, not 2G, not
                // holding, and the local, remote and active-call flags in RcsShareUI.
                this.mCallPlus.setEnabled(isEnabled && canShare && this.isUiEntery && !RcsShareUI.mIsConference
                        && !this.is2G && !isHolding && RcsShareUI.isCrane && RcsShareUI.isCraneRemote
                        && RcsShareUI.mIsActiveCall);
            }
            if (this.mAddCallButton != null) {
                this.mAddCallButton.setEnabled(isEnabled && canAdd);
            }
            if (this.mExtraVolumeButton != null) {
                // Extra volume is also disabled while mIsSprWFCRegistered is set, even when
                // nothing else blocks it.
                this.mExtraVolumeButton.setEnabled(isEnabled && extraVolEnabled && !this.mIsSprWFCRegistered);
            }
            if (this.mBluetoothButton != null) {
                this.mBluetoothButton.setEnabled(isEnabled && bluetoothEnabled);
            }
            if (this.mSpeakerButton != null) {
                this.mSpeakerButton.setEnabled(isEnabled && speakerEnabled);
            }
            if (this.mDialpadButton != null) {
                this.mDialpadButton.setEnabled(isEnabled && dialpadEnabled);
            }
            if (this.mMuteButton != null) {
                this.mMuteButton.setEnabled(isEnabled && mute);
            }
            if (this.mEndCallButton != null) {
                this.mEndCallButton.setEnabled(isEnabled);
            }
            if (this.mSwitchCallButton != null) {
                this.mSwitchCallButton.setEnabled(isEnabled);
            }
        }
    }

    /**
     * Expects "label:latitude,longitude". For example "x:37.5,127.0" gives latitude 37.5 and
     * longitude 127.0, and text after a second comma is ignored. A missing colon or comma throws
     * ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, and null
     * throws NullPointerException. The parameter shadows the field of the same name.
     */
    private void getLatLongfromLocation(String mLocation) {
        String[] tokens = mLocation.split(",");
        this.latitude = Double.valueOf(Double.parseDouble(tokens[0].split(":")[1]));
        this.longitude = Double.valueOf(Double.parseDouble(tokens[1]));
        Log.d((Object) this, "latitude :" + this.latitude + "longitude :" + this.longitude, true);
    }

    // Maps the network type to a class: 0 = 2G, 1 = 3G, 2 = 4G, 3 = unknown.
    private int getNetworkClass(Context context) {
        // Any network type code not listed in either group, including 0, falls through to 3.
        switch (((TelephonyManager) context.getSystemService("phone")).getNetworkType()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return 0;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 1;
            case 13:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * isoutgoing is worked out first because the toggle visibility and every layout branch below
     * read it.
     */
    private synchronized void inflateCallPlus(View view) {
        Log.d((Object) this, "inflateCallPlus isCallPlus " + this.isCallPlus, true);
        InCallPresenter.InCallState mInCallState = InCallPresenter.getInstance().getInCallState();
        if (mInCallState == InCallPresenter.InCallState.PENDING_OUTGOING
                || mInCallState == InCallPresenter.InCallState.OUTGOING) {
            Log.d((Object) this, "isoutgoing true", true);
            this.isoutgoing = true;
        } else {
            Log.d((Object) this, "isoutgoing false", true);
            this.isoutgoing = false;
        }
        this.mapLayout = (LinearLayout) view.findViewById(R.id.map_layout);
        this.imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);
        this.importanceLayout = (RelativeLayout) view.findViewById(R.id.callPlusImportance_layout_incall);
        this.mapimageLayout = (LinearLayout) view.findViewById(R.id.callPlusMap_layout_incall);
        if (isEasyMode() && this.mapimageLayout != null) {
            RelativeLayout.LayoutParams mapimageLayoutParams = (RelativeLayout.LayoutParams) this.mapimageLayout.getLayoutParams();
            mapimageLayoutParams.height = (int) getResources().getDimension(R.dimen.enriched_call_map_image_layout_height_easy_mode);
            Log.d((Object) this, "Tomas Easy Mode params.height:" + mapimageLayoutParams.height, true);
            this.mapimageLayout.setLayoutParams(mapimageLayoutParams);
        }
        this.mCallPlusImportance = (ImageView) view.findViewById(R.id.callPlusImportance_incall);
        this.mCallPlusSubject = (TextView) view.findViewById(R.id.callPlusSubject_incall);
        this.mCallPlusImportanceText = (TextView) view.findViewById(R.id.callPlusImportanceText);
        if (this.mCallPlusImportanceText != null) {
            // The margin is 1% of the application height, truncated. For example, 2000 px gives 20
            // px.
            int importanceTextMargin = (int) (UiAdapter.getInstance().getApplicationHeight() * 0.01f);
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) this.mCallPlusImportanceText.getLayoutParams();
            mParams.bottomMargin = importanceTextMargin;
            this.mCallPlusImportanceText.setLayoutParams(mParams);
        }
        LinearLayout mSubject_layout = (LinearLayout) view.findViewById(R.id.subject_layout_incall);
        if (mSubject_layout != null) {
            // The margin is 1.5% of the height, truncated. For example, 2000 px gives 30 px and
            // 1999 px gives 29 px.
            int subjectLayoutMargin = (int) (UiAdapter.getInstance().getApplicationHeight() * 0.015f);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mSubject_layout.getLayoutParams();
            marginParams.bottomMargin = subjectLayoutMargin;
            mSubject_layout.setLayoutParams(marginParams);
        }
        this.mCallPlusSubjectIcon = (ImageView) view.findViewById(R.id.callPlusSubjectIcon);
        this.mCallPlusAddress = (TextView) view.findViewById(R.id.call_plus_address_incall);
        this.mCallPlusImageMap = (ImageView) view.findViewById(R.id.callPlusImageMap_incall);
        this.mCallPlusMap = (ImageView) view.findViewById(R.id.callPlusMap_incall);
        this.mCallPlusImportanceToggleButton = (Switch) view.findViewById(R.id.importance_call_toggle);
        this.mCallPlusMapCard = (CardView) view.findViewById(R.id.callPlusMapCard_incall);
        this.mCallPlusImageMapCard = (CardView) view.findViewById(R.id.callPlusImageMapCard_incall);
        // The layout must contain importance_call_toggle, since the listener and visibility calls
        // use it with no null check.
        this.mCallPlusImportanceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d((Object) this, "onClick: toggle :" + isChecked);
                int importance = isChecked ? 1 : 0;
                // The broadcast goes out only when the value actually changes. Setting the switch
                // to the value already stored sends nothing.
                if (VoiceCallButtonCallPlusFragment.this.mImportance != importance) {
                    VoiceCallButtonCallPlusFragment.this.mImportance = importance;
                    Intent intent = new Intent();
                    intent.putExtra("STATE", isChecked);
                    // The value sent is whatever msisdn holds when the switch flips, which can
                    // still be the initial null.
                    intent.putExtra("callerNumber", VoiceCallButtonCallPlusFragment.this.msisdn);
                    intent.setAction("com.samsung.crane.callcomposer.IMPORTANCETOGGLE");
                    VoiceCallButtonCallPlusFragment.this.getContext().sendBroadcast(intent);
                    Log.d((Object) this, "onClick: toggle :" + isChecked);
                }
            }
        });
        // The toggle is VISIBLE only for an outgoing call with the ims_crane feature. In every
        // other case it is GONE.
        if (InCallUIFeature.hasFeature("ims_crane")) {
            if (this.isoutgoing) {
                this.mCallPlusImportanceToggleButton.setVisibility(0);
            } else {
                this.mCallPlusImportanceToggleButton.setVisibility(8);
            }
        } else {
            this.mCallPlusImportanceToggleButton.setVisibility(8);
        }
        if (this.isCallPlus) {
            Log.d((Object) this, "mCallPlusImportanceToggleButtonmImportance :" + this.mImportance);
            // These run before the checks below, which read the visibility of the importance and
            // subject views.
            setCallPlusImportance(true, this.mImportance);
            setCallPlusSubject(true, this.mSubject);
            if (this.isoutgoing) {
                updatePagerIndicatorHeightForImportantCall();
            } else if (this.mCallPlusImportance == null || this.mCallPlusImportance.getVisibility() != 8
                    || this.mCallPlusSubject == null
                    || this.mCallPlusSubject.getVisibility() != 8) {
                RelativeLayout.LayoutParams mImportanceLayoutParams = (RelativeLayout.LayoutParams) this.importanceLayout.getLayoutParams();
                mImportanceLayoutParams.topMargin = (int) getResources().getDimension(R.dimen.enriched_call_layout_top_margin);
                this.importanceLayout.setLayoutParams(mImportanceLayoutParams);
            } else {
                this.importanceLayout.setVisibility(8);
                if (this.mapimageLayout != null) {
                    RelativeLayout.LayoutParams mapimageLayoutParams1 = (RelativeLayout.LayoutParams) this.mapimageLayout.getLayoutParams();
                    mapimageLayoutParams1.topMargin = (int) getResources().getDimension(R.dimen.enriched_call_map_image_layout_topmargin);
                    this.mapimageLayout.setLayoutParams(mapimageLayoutParams1);
                }
            }
            // The importance text is hidden only for a call that is not outgoing and whose subject
            // is shown.
            if (this.mCallPlusSubject == null || this.mCallPlusSubject.getVisibility() != 0 || this.isoutgoing) {
                if (this.mCallPlusImportanceText != null) {
                    this.mCallPlusImportanceText.setVisibility(0);
                }
            } else {
                this.mCallPlusImportanceText.setVisibility(8);
            }
            if (this.mCallPlusImportance != null && this.mCallPlusImportance.getVisibility() == 0 && !this.isoutgoing) {
                this.mCallPlusSubjectIcon.setVisibility(8);
            }
            // The four branches cover each null combination of mLocation and mBackground. The last
            // argument is true only when exactly one of the two is present.
            if (this.mLocation == null && this.mBackground == null) {
                setCallPlusAddress(false, this.mLocation);
                setCallPlusMap(false, this.mLocation_map, false);
                setCallPlusMapImage(false, this.mBackground, false);
            } else if (this.mLocation == null) {
                setCallPlusAddress(false, this.mLocation);
                setCallPlusMap(false, this.mLocation_map, false);
                setCallPlusMapImage(true, this.mBackground, true);
            } else if (this.mBackground == null) {
                setCallPlusAddress(this.isCallPlus, this.mLocation);
                setCallPlusMapImage(false, this.mBackground, false);
                setCallPlusMap(this.isCallPlus, this.mLocation_map, true);
            } else {
                setCallPlusAddress(this.isCallPlus, this.mLocation);
                setCallPlusMapImage(this.isCallPlus, this.mBackground, false);
                setCallPlusMap(this.isCallPlus, this.mLocation_map, false);
            }
        } else {
            // Without Call Plus, every enriched view is hidden, but setCallPlusImportance is still
            // called with true and the stored importance.
            if (this.mCallPlusImportance != null) {
                this.mCallPlusImportance.setVisibility(8);
            }
            if (InCallUIFeature.hasFeature("ims_crane") && isOutgoingCall()) {
                if (this.mCallPlusImportanceText != null) {
                    this.mCallPlusImportanceText.setVisibility(0);
                } else if (this.mCallPlusImportanceText != null) {
                    this.mCallPlusImportanceText.setVisibility(8);
                }
            }
            setCallPlusImportance(true, this.mImportance);
            if (this.mCallPlusSubjectIcon != null) {
                this.mCallPlusSubjectIcon.setVisibility(8);
            }
            if (this.mCallPlusSubject != null) {
                this.mCallPlusSubject.setVisibility(8);
            }
            if (this.mCallPlusAddress != null) {
                this.mCallPlusAddress.setVisibility(8);
            }
            if (this.mCallPlusMap != null) {
                this.mCallPlusMap.setVisibility(8);
            }
            if (this.mCallPlusImageMap != null) {
                this.mCallPlusImageMap.setVisibility(8);
            }
        }
    }

    /**
     * Every extra button id must be in the parent layout, since each one gets a listener with no
     * null check.
     */
    private void inflateExtraButtons(View parent) {
        this.mEmailButton = (Button) parent.findViewById(R.id.extraEmailButton);
        this.mEmailButton.setOnClickListener(this.mClickListener);
        this.mMessageButton = (Button) parent.findViewById(R.id.extraMessageButton);
        this.mMessageButton.setOnClickListener(this.mClickListener);
        this.mInternetButton = (Button) parent.findViewById(R.id.extraInternetButton);
        this.mInternetButton.setOnClickListener(this.mClickListener);
        this.mInternetButton.setText(StringManager.getInstance().getString(getContext(), "secOnscreenInternetText"));
        this.mInternetButton.setContentDescription(StringManager.getInstance().getString(getContext(), "secOnscreenInternetText"));
        this.mContactButton = (Button) parent.findViewById(R.id.extraContactButton);
        this.mContactButton.setOnClickListener(this.mClickListener);
        this.mPlannerButton = (Button) parent.findViewById(R.id.extraPlannerButton);
        // For the USA feature, the planner button is relabelled with the calendar text. Elsewhere
        // the layout's own label stays.
        if (InCallUIFeature.hasFeature("feature_usa")) {
            this.mPlannerButton.setText(R.string.secOnscreenCalendarText);
        }
        this.mPlannerButton.setOnClickListener(this.mClickListener);
        this.mMemoButton = (Button) parent.findViewById(R.id.extraMemoButton);
        this.mMemoButton.setOnClickListener(this.mClickListener);
        // If the pager shows the in-call page but the extra page was the last one recorded, the
        // pager jumps back to it without animation and then calls changePageExtraToInCall.
        if (this.mPager != null && this.mPager.getCurrentItem() == this.PAGE_INCALL && this.mLastestPagePosition == this.PAGE_EXTRA) {
            this.mPager.setCurrentItem(this.PAGE_EXTRA, false);
            this.changePageExtraToInCall();
        }
    }
}

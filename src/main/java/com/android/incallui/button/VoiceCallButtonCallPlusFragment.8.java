package com.android.incallui.button;

import android.animation.AnimatorSet;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.android.incallui.Call;
import com.android.incallui.CallContentContract;
import com.android.incallui.CallContentContractCrane;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UIEntryPointsContract;
import com.android.incallui.UiAdapter;
import com.android.incallui.button.widget.SecVoiceButton;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VoWifiStateTracker;

  /**
   * Voice call button panel with the call plus entry point. It is also the loader callback for the
   * entry point and composer queries, and it listens to the proximity sensor so a pause caused by
   * covering the sensor can be told apart from a real pause.
   */
  public class VoiceCallButtonCallPlusFragment extends CallButtonFragment implements
       LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener

{
    private View mInCallButtons;
    private View mPagerIndicator;

    private SecVoiceButton mSwitchCallButton;

    /* Sensor*/
    private SensorManager mSensorManager;

    /* Pager*/
    private InCallViewPager mPager;
    private InCallViewPager mPager_out;

    protected View mVoiceCallButtonContainer;

    private ViewStub mPromotedButtonStub;
    private ViewStub mShareButtonStub;
    private Button mAddCallButton;
    private Button mPromotedButton;
    private Button mShareButton;
    private Button mCameraButton;
    private Button mOneWayCameraButton;
    private ToggleButton mMuteButton;
    private ToggleButton mExtraVolumeButton;
    private ToggleButton mSpeakerButton;
    private Button mCallPlus;
    private ViewStub mCallPlusStub;
    private Button mDialpadButton;
    private boolean is2G = false;	
    
    private AnimatorSet mMoveButtonsAnimatorSet;

    private ViewStub mSwitchCallButtonStub;

    private boolean isUiEntery = false;

    private Sensor mProximitySensor;
    private String mAction = null;
    private String msisdn = null;
    private boolean mIsProximityCloseDistance = false;
    private boolean mWasProximityCovered = false;
    private boolean ultraPowerMode;

    private int mLastestPagePosition = PAGE_INCALL;

    private int CRANE_BTN_CONSTANT = 1;

    // Re-queries the call plus entry point when a "QUERYCALLPLUS" broadcast arrives
    private BroadcastReceiver mCallPlusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(this, "onReceive mCallPlusReceiver", true);
            queryForCallPlusEntrypoint();
        }
    };

@Override
     public void onResume() {
        super.onResume();
	    // The listener is registered on every resume and removed in onPause, so proximity readings
	    // are only tracked while the fragment is resumed.
	    mSensorManager.registerListener(this, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // If the last pause happened while the sensor was covered, the call plus queries are
        // skipped once and the flag is cleared, so the next resume queries again.
        if (mWasProximityCovered){
            mWasProximityCovered = false;
        } else {
            queryForCallPlusContent();
            queryForCallPlusEntrypoint();
        }
        Log.d(this, "callplus onResume::", true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("QUERYCALLPLUS");
        // This registration is paired with the unregisterReceiver call in onPause. Both must stay
        // in matching lifecycle callbacks, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().registerReceiver(mCallPlusReceiver, filter);
        getPresenter().refreshMuteState();

        inflatePagerContainer();

        // Wi-Fi calling registration is tracked only when the Kineto tracker exists. onPause
        // unregisters under the same condition, so both checks must stay in sync.
        if (VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
            VoWifiStateTracker.getInstance().registerForWfcRegistrationStatus(mVoWifiStateListener);
            mIsSprWFCRegistered = VoWifiStateTracker.getInstance().isVoWiFiRegistered();
            updateEndCallButton(mIsSprWFCRegistered);
        }

        // In multi-window mode, or when the mobile keyboard covers the screen, only the outer
        // container and the end call container get vertical margins. The lower button row keeps
        // its current margins.
        if (UiAdapter.getInstance().isShowMultiWindowMode() || InCallUtils.isMobileKeyboardCovered()) {
            updateVerticalMargin(mVoiceCallButtonContainer, null, null, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
        } else {
            updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper, mInCallButtonsUnder, mEndCallButtonContainer);
        updatePagerIndicatorHeight();
            updateHorizontalMargin(mInCallButtonsUpper);
            updateHorizontalMargin(mInCallButtonsUnder);
            }
    }

    private boolean mIsSprWFCRegistered = false;

    @Override
     public void onPause() {
        super.onPause();
        // The proximity state is captured before the listener is removed, because the next
        // onResume reads it to decide whether to skip the re-query.
        mWasProximityCovered = mIsProximityCloseDistance;
        mSensorManager.unregisterListener(this);
    	getActivity().unregisterReceiver(mCallPlusReceiver);
        if (VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
            VoWifiStateTracker.getInstance().unregisterForWfcRegistrationStatus();
        }
        // The current page is saved for the next layout. mPager takes precedence over mPager_out
        // when both exist.
        if (mPager != null) {
            mLastestPagePosition = mPager.getCurrentItem();
        } else if (mPager_out != null) {
            mLastestPagePosition = mPager_out.getCurrentItem();
        }
    }

    @Override
     public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float distance = event.values[0];
            // The reading counts as close only if it lies in [0, 5) and below the sensor's maximum
            // range. For example, with a maximum range of 5.0, a reading of 0 is close and a
            // reading of 5.0 is not.
            mIsProximityCloseDistance = distance >=0 
                && distance < 5.0f 
                && (distance < mProximitySensor.getMaximumRange());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
     public void onSupportedAudioChanged(int mode) {
        updateAudioButtons(mode);
    }

    @Override
    public void queryForSwappedCall() {
        Log.d(this, "queryForSwappedCall", true);
        if (!isAdded()) {
            Log.w(this, "queryForSwappedCall - fragment is detached from activity, return");
            return;
        }
        // msisdn keeps its previous value when there is no background call, so the loaders below
        // may be restarted with the old number.
        Call bgCall = CallList.getInstance().getBackgroundCall();
        if (bgCall != null) {
            msisdn = bgCall.getNumber();
            msisdn = stripSeparators(msisdn);
            Log.d(this, "queryForSwappedCall getBackgroundCall number : " + msisdn, true);
        }
        Context context = InCallApp.getInstance().getApplicationContext();
        if(InCallUIFeature.hasFeature("ims_crane")) {
            Log.d(this, "send nuber to crane", true);
            RcsShareUI.sendPhoneNumberBroadcast(context, bgCall, "ACTIVE");
        }
        // A null or empty number destroys both loaders instead of restarting them. Loader 2
        // carries the sharing entry point columns and loader 1 carries the composer data.
        if(msisdn!=null && msisdn.length() > 0){
        Bundle data = new Bundle();
        Bundle composereData = new Bundle();
        data.putString("ARG_MSISDN", msisdn);
        data.putStringArray("ARG_COLUMNS", UIEntryPointsContract.UI_ENTRY_POINTS_SHARING_COLUMNS);
        composereData.putString("ARG_MSISDN", msisdn);
        getLoaderManager().restartLoader(2, data, this);
            if (InCallUIFeature.hasFeature("ims_crane")) {
                composereData.putStringArray("ARG_COLUMNS",
                        CallContentContractCrane.COMPOSER_DATA);
                } else {
                composereData.putStringArray("ARG_COLUMNS", CallContentContract.COMPOSER_DATA);
        }
        getLoaderManager().restartLoader(1, composereData, this);

        } else {
            getLoaderManager().destroyLoader(2);
            getLoaderManager().destroyLoader(1);

        }
    }

    @Override
    public void returnButtonsForDialpad(boolean show_for_dialpad) {
        if (mInCallButtons == null || mEndCallButtonContainer == null) {
            return;
        }

        // A running move animation is ended first. Otherwise its end values would overwrite the
        // translations set below.
        if (mMoveButtonsAnimatorSet != null && mMoveButtonsAnimatorSet.isRunning()) {
            mMoveButtonsAnimatorSet.end();
        }

        getResources().getDimension(R.dimen.sec_incall_buttons_delta_by_dialpad);
        mInCallButtons.setTranslationY(show_for_dialpad ? 1.0f : 0);
        mEndCallButtonContainer.setTranslationY(show_for_dialpad ? 1.0f : 0);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Only disabling is handled here. Passing true changes nothing, so buttons are re-enabled
        // by the other update paths.
        if (!isEnabled) {
	    Log.d(this, "callplus button disable 1", true);
	    if(mCallPlus!=null)
            mCallPlus.setEnabled(false);
	    if(mAddCallButton!=null)
            mAddCallButton.setEnabled(false);
	    if(mExtraVolumeButton!=null)
            mExtraVolumeButton.setEnabled(false);
	    if(mBluetoothButton!=null)
            mBluetoothButton.setEnabled(false);
	    if(mSpeakerButton!=null)
            mSpeakerButton.setEnabled(false);
	    if(mDialpadButton!=null)
            mDialpadButton.setEnabled(false);
	    if(mMuteButton!=null)
            mMuteButton.setEnabled(false);
	    if(mEndCallButton!=null)
	        mEndCallButton.setEnabled(false);
	    if (mCameraButton != null) {
                    mCameraButton.setEnabled(false);
                }
                if (mOneWayCameraButton != null) {
                    mOneWayCameraButton.setEnabled(false);
                }
	    // INVISIBLE rather than GONE, so the indicator still takes up its space in the layout.
	    if (mPagerIndicator != null) {
                    mPagerIndicator.setVisibility(View.INVISIBLE);
                }
		if (mSwitchCallButton != null) {
            mSwitchCallButton.setEnabled(false);
			}
         }
     }

    /**
     * Picks the end call icon, choosing the Wi-Fi variant by feature flag, then reapplies the
     * background and tint. mEndCallButton must be non-null; both callers check this first.
     */
    public void setEndCallButtonIcon(boolean isVowifi) {
        int id;
        if(isVowifi){
            if(InCallUIFeature.hasFeature("spr_vowifi_ui")){
                id = R.drawable.spr_end_btn_wifi;
            } else {
                id = R.drawable.att_end_btn_wifi;
            }
        } else {
                id = R.drawable.sec_voicecall_button_endcall_icon;
            }
            mEndCallButton.setImageResource(id);
            updateEndCallButtonColor();
        }

    @Override
    public void setupRcsCallButtons() {
        showSwitchCallButtonForRCS();
        RcsShareUI.getInstance().setupLegacyInCallButtons(mAddCallButton, mExtraVolumeButton,
                mPromotedButtonStub, mPromotedButton,
                mShareButtonStub, mShareButton);
    }

    public void showSwitchCallButton(boolean show) {
        Log.d(this, "showSwitchCallButton show = " + show, true);
        boolean availablePSVT;
        if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
            availablePSVT = true;
        } else if (InCallUIFeature.hasFeature("common_volte_in")) {
            availablePSVT = false;
        } else {
            availablePSVT = ImsCommonUtils.isAvailablePSVT();
        }

        Log.d(this, "showSwitchCallButton availablePSVT = " + availablePSVT, true);

        // The method only acts when this feature and PSVT are both available, so the availablePSVT
        // checks inside are always true. The no-show-volume flag is set before the RCS check can
        // return early.
        if(InCallUIFeature.hasFeature("show_switch_icon_in_button")
                &&  availablePSVT) {
            RcsShareUI.getInstance().setNoShowVolumeAvailable(
              !show);
            final Call call =  InCallUtils.getCallToDisplay();
            // A display call in state 6 counts as a transition for the RCS test below.
            final boolean mTransition = call.getState() == 6 ? true : false;

            // For an RCS call, only the extra volume button is hidden and the switch button is
            // left as it was.
            boolean isRcsCall = RcsShareUI.getInstance().mIsSelfCapable
                    && (RcsShareUI.getInstance().mIsActiveCall || mTransition);
            if(isRcsCall){
                Log.d(this, "extraVolume removed because RCS CALL", true);
                if (mExtraVolumeButton != null) {
                    mExtraVolumeButton.setVisibility(View.GONE);
                }
                return ;
            }

	    if (availablePSVT && !RcsShareUI.getInstance().mIsSelfCapable) {
                Log.d(this, "showSwitchCallButton mIsSelfCapable false", true);
                if (mSwitchCallButtonStub != null) {
                    // The switch button and the extra volume button are kept mutually exclusive.
                    // Making the stub visible inflates it.
                    mSwitchCallButtonStub.setVisibility(show  ? View.VISIBLE : View.GONE);
                }
                if (mSwitchCallButton != null) {
                    mSwitchCallButton.setVisibility(show  ? View.VISIBLE : View.GONE);
                }
                if (mExtraVolumeButton != null) {
                    mExtraVolumeButton.setVisibility(!show  ? View.VISIBLE : View.GONE);
                }
            }else if (availablePSVT){
                Log.d(this, "showSwitchCallButton mIsSelfCapable true No show Vilte button", true);
                if (mSwitchCallButtonStub != null) {
                    mSwitchCallButtonStub.setVisibility(View.GONE);
                }
                if (mSwitchCallButton != null) {
                    mSwitchCallButton.setVisibility(View.GONE);
                }
                if (mExtraVolumeButton != null) {
                    mExtraVolumeButton.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    public void showSwitchCallButtonForRCS(){

        Log.d(this, "showSwitchCallButtonForRCS mIsSelfCapable "
                + RcsShareUI.getInstance().mIsSelfCapable, true);
        // && binds tighter than ||. So a visible share button alone hides the switch button,
        // whatever the value of mIsSelfCapable.
        if (RcsShareUI.getInstance().mIsSelfCapable
                && mPromotedButton != null && mPromotedButton.getVisibility() != View.GONE ||
                mShareButton != null && mShareButton.getVisibility() != View.GONE) 
	    {
            showSwitchCallButton(false);
        } else {
            showSwitchCallButton(true);
        }
    }

    @Override
     public void updateCallButtons(Call call) {
        Log.d(this, "updateCallButtons()  :", true);
        // The pager container is inflated first so that the button fields exist before the updates
        // below.
        inflatePagerContainer();
        updateEndCallButton();
        updateVoiceCallButtons(call);
 }  
 protected void updateEndCallButton() {
   if (InCallUIFeature.hasFeature("show_vowifi_endcall_button")) {
            boolean isVoWiFiCall = false;
            Call call = CallList.getInstance().getFirstCall();
            if (call != null) {
                int state = call.getState();
                // For a first call in state 13 or 6, general VoWiFi availability is used. In any
                // other state, the call's own ePDG flag is used.
                if (state == 13 || state == 6) {
                    isVoWiFiCall = ImsCommonUtils.isAvailableVoWiFi();
                } else {
                    isVoWiFiCall = CallTypeUtils.isEpdgCall(call);
                }
            }
            if (mExtraVolumeButton != null) {
                // Extra volume is disabled while the call is treated as VoWiFi.
                mExtraVolumeButton.setEnabled(!isVoWiFiCall);
            }
            if (mEndCallButton != null) {
                setEndCallButtonIcon(isVoWiFiCall);
            } else {
                updateEndCallButtonColor();
            }
        } else {
            updateEndCallButtonColor();
        }
    }

    /**
     * Called from onResume with the Wi-Fi calling registration state. That state decides the extra
     * volume enablement and the end call icon.
     */
    public void updateEndCallButton(boolean isVolteCall) {
        if (mExtraVolumeButton != null) {
            mExtraVolumeButton.setEnabled(!isVolteCall);
        }
        if (mEndCallButton != null) {
            setEndCallButtonIcon(isVolteCall);
        }
    }

    protected void updateEndCallButtonColor() {
        if (mEndCallButton != null) {
            mEndCallButton.setBackgroundResource(R.drawable.sec_endcall_button_background);
            mEndCallButton.setImageTintList(getResources().getColorStateList(R.color.sec_end_call_icon_tint));
        }
    }

    /**
    * Sets the top margin of the upper button row and the bottom margin
    * of the end call button container for multi window mode.
    */
    void updateLayoutParamsMW(View VCFragment,
            int inCallButtonsUpperTopMargin, int endCallButtonContainerBottomMarginPortrait){

            if (InCallUIFeature.hasFeature("ims_rcs")
                && InCallUIFeature.hasFeature("ims_crane")
                && !RcsShareUI.isBB) {

                // The upper row's layout params must be RelativeLayout.LayoutParams and the end
                // call container's must be MarginLayoutParams, otherwise the casts throw
                // ClassCastException. This local view shadows the field of the same name.
                LinearLayout mInCallButtonsUpper = (LinearLayout) VCFragment.findViewById(R.id.inCallButtonsUpper);
                RelativeLayout.LayoutParams inCallButtonsUpperParams = (RelativeLayout.LayoutParams)
                        mInCallButtonsUpper.getLayoutParams();
                inCallButtonsUpperParams.topMargin = inCallButtonsUpperTopMargin;
                mInCallButtonsUpper.setLayoutParams(inCallButtonsUpperParams);

                ViewGroup.MarginLayoutParams endCallButtonContainerParams = (ViewGroup.MarginLayoutParams)
                        mEndCallButtonContainer.getLayoutParams();
                endCallButtonContainerParams.bottomMargin = endCallButtonContainerBottomMarginPortrait;
                Log.d(this, "updateLayoutParamsMW EndCallBtnBottomMargin "+endCallButtonContainerParams.bottomMargin, true);
                mEndCallButtonContainer.setLayoutParams(endCallButtonContainerParams);
            }
    }

    public void updateUiEntryPoint(Cursor data) {

        Log.d(this, "updateUiEntryPoint data :" + data, true);
        // Capability requests go out only while no call is active, and they use the msisdn last
        // set by queryForSwappedCall.
        if (CallList.getInstance().getActiveCall() == null) {
            RcsShareUI.getInstance().getCraneCap(103, 100, msisdn);
            RcsShareUI.getInstance().getCraneCap(104, 100, msisdn);
        }

        // The first branch handles a call where both the local and the remote side report the
        // crane capability. Everything else falls to the second branch.
        if (InCallUIFeature.hasFeature("ims_crane")
                && RcsShareUI.isCrane && RcsShareUI.isCraneRemote) {
            Log.d(this, "updateUiEntryPoint mAction " + mAction, true);
            int crane_btn = CRANE_BTN_CONSTANT;
            InCallPresenter.InCallState callState =
                InCallPresenter.getInstance().getInCallState();
        // ims_crane was already checked above, so only isRcsSwtich decides this branch.
        if (InCallUIFeature.hasFeature("ims_crane") && RcsShareUI.isRcsSwtich) {
        	Log.d(this, "updateUiEntryPoint mAction good enabled " + crane_btn, true);
        	isUiEntery = true;
        	// Call plus is disabled while dialing, in ultra power mode, during a conference, on
        	// 2G, or unless crane, remote crane and an active call all hold. This sets only
        	// enablement; visibility is decided below.
        	if(callState == InCallPresenter.InCallState.PENDING_OUTGOING  ||
                callState == InCallPresenter.InCallState.OUTGOING || ultraPowerMode ||
                RcsShareUI.mIsConference || is2G || (!(RcsShareUI.isCrane && RcsShareUI.isCraneRemote 
                && RcsShareUI.mIsActiveCall))){
        		Log.d(this, "callplus button disable 2", true);
        		if(mCallPlus!=null)
        		mCallPlus.setEnabled(false);
        	}else {
        		Log.d(this, "callplus button enable" + mCallPlus, true);
        		if(mCallPlus!=null)
        		mCallPlus.setEnabled(true);     			
        	}
                // The shared availability flags and the matching visibility change together under
                // the fragment lock, so other blocks that lock this fragment see them as a pair.
                synchronized (this) {
        	if(RcsShareUI.isRcsServiceRegistered
                        && !RcsShareUI.mIsConference && !PhoneModeUtils.isEmergencyMode()){
        		RcsShareUI.mIsExtraVolumeAvailable = false;
        		RcsShareUI.mIsCallPlusAvailable = true;
        		
        		if (mExtraVolumeButton != null)
        		mExtraVolumeButton.setVisibility(View.GONE);
        		// Making the stub visible inflates the call plus layout. applyCallPlus runs before
        		// the button is shown.
        		if (mCallPlusStub != null){
        			mCallPlusStub.setVisibility(View.VISIBLE);
        			if(mCallPlus!=null){
        				RcsShareUI.applyCallPlus();
        				mCallPlus.setVisibility(View.VISIBLE);
        			}
        			
        			}
        	}else{
        		RcsShareUI.mIsExtraVolumeAvailable = true;
        		if (mExtraVolumeButton != null)
        		mExtraVolumeButton.setVisibility(View.VISIBLE);
        		// Hiding call plus always brings back extra volume and applies the non call plus
        		// layout.
        		if (mCallPlusStub != null){
                                if(mCallPlus!=null){
        			    mCallPlus.setVisibility(View.GONE);
        			}
        				mCallPlusStub.setVisibility(View.GONE);
					RcsShareUI.applyNonCallPlus();
        				
        		}
		}
                }
        }else{
        		Log.d(this, "updateUiEntryPoint", true);
        		isUiEntery = false;
        		Log.d(this, "callplus button disable 3", true);
        		if(mCallPlus!=null)
        		mCallPlus.setEnabled(false);
        		RcsShareUI.mIsExtraVolumeAvailable = true;
        		RcsShareUI.mIsCallPlusAvailable = false;
                // With RCS switched off, call plus is both disabled and hidden, and extra volume
                // is shown.
                synchronized (this) {
        		if (mCallPlusStub != null) {
        			mCallPlusStub.setVisibility(View.GONE);
                                    if (mCallPlus != null) {
        			mCallPlus.setVisibility(View.GONE);
        				RcsShareUI.applyNonCallPlus();
        				
        		}
        		}
                    if (mExtraVolumeButton != null)
        		mExtraVolumeButton.setVisibility(View.VISIBLE);
                }	
        	}
      }else{
            Log.d(this, "updateUiEntryPoint else part ", true);
            InCallPresenter.InCallState callState =
                InCallPresenter.getInstance().getInCallState();
        if(!RcsShareUI.mIsConference && RcsShareUI.isRcsSwtich){
            Log.d(this, "updateUiEntryPoint  RcsSwitch true", true);
          isUiEntery = true;
          // Same enablement rule as the crane branch, checked term by term.
          if(callState == InCallPresenter.InCallState.PENDING_OUTGOING  ||
                callState == InCallPresenter.InCallState.OUTGOING || ultraPowerMode ||
                !RcsShareUI.mIsActiveCall || RcsShareUI.mIsConference || is2G ||
                !RcsShareUI.isCrane || !RcsShareUI.isCraneRemote ||
                !RcsShareUI.mIsActiveCall){
                    Log.d(this, "callplus button disable 4", true);
                    if(mCallPlus!=null)
        	    mCallPlus.setEnabled(false);
                }else {
                    if(mCallPlus!=null)
        	    mCallPlus.setEnabled(true);
                }
                // The availability flags are set for call plus before the registration check. The
                // else branch below only restores the extra volume flag.
                RcsShareUI.mIsExtraVolumeAvailable = false;
                RcsShareUI.mIsCallPlusAvailable = true;
                if (mExtraVolumeButton != null)
                mExtraVolumeButton.setVisibility(View.GONE);

                synchronized (this) {
                if(RcsShareUI.isRcsServiceRegistered
                        && !RcsShareUI.mIsConference && !PhoneModeUtils.isEmergencyMode()){
                    RcsShareUI.mIsExtraVolumeAvailable = false;
                    RcsShareUI.mIsCallPlusAvailable = true;

                    if (mExtraVolumeButton != null)
                    mExtraVolumeButton.setVisibility(View.GONE);
                    if (mCallPlusStub != null){
                        mCallPlusStub.setVisibility(View.VISIBLE);
                        if(mCallPlus!=null){
                            RcsShareUI.applyCallPlus();
                            mCallPlus.setVisibility(View.VISIBLE);
                        }

                        }
                }else{
                    RcsShareUI.mIsExtraVolumeAvailable = true;
                    if (mExtraVolumeButton != null)
                    mExtraVolumeButton.setVisibility(View.VISIBLE);

                    if (mCallPlusStub != null){
                        if(mCallPlus!=null){
                            mCallPlus.setVisibility(View.GONE);
                        }

                            mCallPlusStub.setVisibility(View.GONE);
                        RcsShareUI.applyNonCallPlus();
    
                    }
            }
                }
          }else{
                    Log.d(this, "updateUiEntryPoint RcsSwitch false", true);
                    isUiEntery = false;
                    Log.d(this, "callplus button disable 5", true);
                    if(mCallPlus!=null)
                    mCallPlus.setEnabled(false);
                    RcsShareUI.mIsExtraVolumeAvailable = true;
                    RcsShareUI.mIsCallPlusAvailable = false;
                // Same hide path as the crane branch: the stub and the button go, the non call
                // plus layout is applied, and extra volume is shown.
                synchronized (this) {
                    if (mCallPlusStub != null) {
                        mCallPlusStub.setVisibility(View.GONE);
                        if (mCallPlus != null) {
                        mCallPlus.setVisibility(View.GONE);
                            RcsShareUI.applyNonCallPlus();
                        }
                }
                    if (mExtraVolumeButton != null)
                    mExtraVolumeButton.setVisibility(View.VISIBLE);
                }
        }
        }
    }
 }

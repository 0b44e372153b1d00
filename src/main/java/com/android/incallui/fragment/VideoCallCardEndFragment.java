/*
 * Builds the video-call card shown when a call ends: it inflates its own layout, binds the card's
 * views into fields inherited from the base fragment, sizes the primary card as a fraction of the
 * screen height, and decides which rows still fit. Control mostly enters through setCallState,
 * which runs the base update, then updatePrimaryBanner, then updatePrimaryContainerLayout. That
 * last step sets layout params and registers a one-shot layout listener that measures the card and
 * hides or restores the number row, city id and contact button. The chosen layout case is kept in
 * mCallCardCase between passes, and setPrimaryVisible ties the info container's visibility to the
 * primary call's state.
 */
package com.android.incallui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telecom.DisconnectCause;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.config.VideoCallFeature;

/**
 * Relies on the base fragment for the view fields and the hook methods it overrides; the overrides
 * here mostly change layout and visibility for the end-of-call screen.
 */
public class VideoCallCardEndFragment extends VideoCallCardBaseFragment {

    private static final String TAG = "VideoCallCardEndFragment";

    /**
     * Layout case last chosen by updateVisibilityByPriority(); logged when it changes.
     */
    protected int mCallCardCase = 0;

    /**
     * The base method still runs for its side effects, but its returned view is discarded; this
     * fragment's view is always the end-call layout, inflated without attaching so the framework
     * adds it to container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.sec_video_call_card_vga_end_fragment, container, false);
    }

    @Override
    protected void initializeCallCardView(View view) {
        // The base binding runs first and these lookups then reassign the fields; a lookup that
        // misses leaves its field null, which is why later methods null-check before use.
        super.initializeCallCardView(view);
        mIndicatorArea = (ViewGroup) view.findViewById(R.id.indicator_area);
        mPhoneNumber = (TextView) view.findViewById(R.id.phoneNumber);
        mPrimaryName = (TextView) view.findViewById(R.id.name);
        if (mPrimaryName != null) {
            // Turning elegant text height off keeps the compact line height, so tall-script glyphs
            // don't enlarge the name row.
            mPrimaryName.setElegantTextHeight(false);
        }
        mPrimaryUpperName = (TextView) view.findViewById(R.id.uppername);
        if (mPrimaryUpperName != null) {
            mPrimaryUpperName.setElegantTextHeight(false);
        }
        mNumberLabel = (TextView) view.findViewById(R.id.label);
        mPhotoContainer = view.findViewById(R.id.photoContainer);
        mPhoto = (ImageView) view.findViewById(R.id.photo);
        mCallStateIcon = (ImageView)view.findViewById(R.id.callStateIcon);
        mCallStateLabel = (TextView) view.findViewById(R.id.callStateLabel);
        if (mCallStateLabel != null) {
            mCallStateLabel.setElegantTextHeight(false);
        }
        mCallNumberAndLabel = view.findViewById(R.id.labelAndNumber);
        mElapsedTime = (TextView) view.findViewById(R.id.elapsedTime);
        mPrimaryCallCardContainer = view.findViewById(R.id.primary_call_info_container);
        mPrimaryCallInfo = (ViewGroup)view.findViewById(R.id.primary_call_banner);
        mCallStateContainer = view.findViewById(R.id.callStateContainer);
        mMoreButtonContainer = view.findViewById(R.id.moreButtonContainer);
        mCallInfoContainer = view.findViewById(R.id.callInfoContainer);
        mNameContainer = view.findViewById(R.id.nameContainer);

        // mCityId is only bound when both features are on; elsewhere in this class a null mCityId
        // is treated as "no city id row".
        if (InCallUIFeature.hasFeature("ecid_enable")
                && InCallUIFeature.hasFeature("feature_vzw")) {
            mCityId = (TextView) view.findViewById(R.id.cityid);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The dimension is already in pixels, so COMPLEX_UNIT_PX stops the size from being
                // scaled a second time by density.
                mPrimaryName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.sec_call_photo_contact_name_vzw_text_size));
            }
        }
    }

    @Override
    protected void updateTextColor(int callState) {
        // The base colors are applied first, and these three views are then overridden with the
        // end-call video text color.
        super.updateTextColor(callState);

        if (mEndCallContactBtn != null) {
            mEndCallContactBtn.setTextColor(getResources().getColor(R.color.sec_endcall_video_text_color));
        }
        if (mNumberLabel != null) {
            mNumberLabel.setTextColor(getResources().getColor(R.color.sec_endcall_video_text_color));
        }
        if (mCityId != null) {
            mCityId.setTextColor(getResources().getColor(R.color.sec_endcall_video_text_color));
        }
    }

    @Override
    protected void updatePrimaryContainerLayout() {
        // With any of these containers missing, the method leaves the layout untouched rather than
        // dereferencing a null.
        if(mCallStateContainer == null
                || mCallInfoContainer == null
                || mNameContainer == null
                || mPrimaryCallCardContainer == null)
            return;

        boolean isMultiWindowLandscape = needToUpdateMultiWindowLayout();
        boolean isDesktopMode = DesktopModeManager.isDesktopMode();
        RelativeLayout.LayoutParams state_params = (RelativeLayout.LayoutParams) mCallStateContainer.getLayoutParams();
        RelativeLayout.LayoutParams primarycard_params = (RelativeLayout.LayoutParams) mPrimaryCallCardContainer.getLayoutParams();
        RelativeLayout.LayoutParams call_time_params = (RelativeLayout.LayoutParams)mCallStateLabel.getLayoutParams();
        RelativeLayout.LayoutParams call_info_params = (RelativeLayout.LayoutParams)mCallInfoContainer.getLayoutParams();

        //call time
        call_time_params.addRule(RelativeLayout.END_OF, R.id.elapsedTime);
        // END_OF puts the call-state label after the elapsed time, and the spacing reuses the
        // photo bottom-margin dimension.
        call_time_params.leftMargin = (int) getResources().getDimension(
                R.dimen.sec_primary_call_photo_margin_bottom);

        //call icon
        state_params.height = (int) getResources().getDimension(
                R.dimen.sec_video_call_state_area_height);
        state_params.leftMargin = (int) getResources().getDimension(
                R.dimen.sec_video_call_type_icon_left_margin);

        // RelativeLayout rules accumulate on the reused params object, so repeated calls keep the
        // same vertical centering.
        call_info_params.addRule(RelativeLayout.CENTER_VERTICAL);

        //primary card height
        if (mIsLandscape && !isMultiWindowLandscape && !isDesktopMode) {
            // Truncated to int; for heightPixels 1080, full-screen landscape gives 810 px and
            // every other case gives 486 px.
            primarycard_params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.75f);
        } else {
            primarycard_params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.45f);
        }

        mCallInfoContainer.setLayoutParams(call_info_params);
        mCallStateLabel.setLayoutParams(call_time_params);
        mCallStateContainer.setLayoutParams(state_params);
        // This only registers a listener; the fit check runs on the next layout pass, after the
        // height set on the following line has taken effect.
        updateVisibilityByPriority();
        mPrimaryCallCardContainer.setLayoutParams(primarycard_params);

    }

    /**
     * Picks a layout case: 0 outside multi-window landscape and desktop mode, and 1, 2 or 3 inside
     * them according to which rows fit in the card's height.
     */
    protected void updateVisibilityByPriority() {
        if(mCallStateContainer == null
                || mEndCallContactBtn == null
                || mNameContainer == null
                || mPrimaryCallCardContainer == null){
            VideoCallLog.callcard("updateVisibilityByPriority - return");
            return;
        }
        final ViewTreeObserver observer = mPrimaryCallCardContainer.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // A ViewTreeObserver that is no longer alive throws on use, so the pass is skipped
                // entirely.
                if (!observer.isAlive()) {
                    return;
                }

                //in case of removed from Activity.
                if (!isAdded()) {
                    // The listener is removed before returning, so it does not run again on a
                    // later layout pass.
                    observer.removeOnGlobalLayoutListener(this);
                    return;
                }

                // Removing before doing the work makes each registration run once; each call to
                // updatePrimaryContainerLayout adds a fresh listener.
                observer.removeOnGlobalLayoutListener(this);

                int callCardCase = 0;
                boolean isMultiWindowLandscape = needToUpdateMultiWindowLayout();
                boolean isDesktopMode = DesktopModeManager.isDesktopMode();

                if (isMultiWindowLandscape || isDesktopMode) {
                    // A measure spec of 0 is UNSPECIFIED, so the container reports its wanted
                    // height however it is laid out now; the other heights are the current
                    // laid-out sizes.
                    mCallStateContainer.measure(0, 0);
                    int topbarHeight = mCallStateContainer.getMeasuredHeight();
                    int nameHeight = mNameContainer.getHeight();
                    int numberHeight = mCallNumberAndLabel.getHeight();
                    int contactBtnHeight = mEndCallContactBtn.getHeight();
                    int primaryCardHeight = mPrimaryCallCardContainer.getHeight();

                    // Example: topbar 60, name 80, button 100 and card 200 give 240 > 200, so even
                    // without the number the card overflows, and number, city id and button are
                    // all hidden.
                    if (isDesktopMode && (topbarHeight + nameHeight + contactBtnHeight > primaryCardHeight) ) {
                        // This keeps 0 when the previous case was 0 and otherwise records 1.
                        callCardCase = (mCallCardCase == 0) ? 0 : 1;

                        if (mCallNumberAndLabel != null && mCallNumberAndLabel.getVisibility() == View.VISIBLE) {
                            mCallNumberAndLabel.setVisibility(View.GONE);
                        }
                        if (mCityId != null && mCityId.getVisibility() == View.VISIBLE) {
                            mCityId.setVisibility(View.GONE);
                        }
                        showEndcallContactBtn(false);

                    } else if (topbarHeight + nameHeight + numberHeight + contactBtnHeight > primaryCardHeight) {

                        // Example: 60 + 80 + 50 + 100 = 290 against a 240 card means only the
                        // number row and city id are dropped, and the contact button stays.
                        callCardCase = 2;
                        if (mCallNumberAndLabel != null && mCallNumberAndLabel.getVisibility() == View.VISIBLE) {
                            mCallNumberAndLabel.setVisibility(View.GONE);
                        }
                        if (mCityId != null && mCityId.getVisibility() == View.VISIBLE) {
                            mCityId.setVisibility(View.GONE);
                        }
                        showEndcallContactBtn(true);

                    } else {

                        // Everything fits, so hidden rows come back, but only when they have text,
                        // and the number row also stays hidden when JPN UX requires caller info to
                        // be hidden.
                        callCardCase = 3;
                        if (mCallNumberAndLabel != null && mCallNumberAndLabel.getVisibility() == View.GONE
                                && (!TextUtils.isEmpty(mPhoneNumber.getText()) || !TextUtils.isEmpty(mNumberLabel.getText()))
                                && (!VideoCallFeature.isJpnUX() || !InCallUtils.isHideCallerInfo())) {
                            mCallNumberAndLabel.setVisibility(View.VISIBLE);
                        }
                        if (mCityId != null && mCityId.getVisibility() == View.GONE && !TextUtils.isEmpty(mCityId.getText())) {
                            mCityId.setVisibility(View.VISIBLE);
                        }
                        showEndcallContactBtn(true);
                    }
                } else {
                    // Outside split or desktop layouts there is no measuring; rows are restored
                    // under the same text and JPN rules, and the button is always shown.
                    if (mCallNumberAndLabel != null && mCallNumberAndLabel.getVisibility() == View.GONE
                            && (!TextUtils.isEmpty(mPhoneNumber.getText()) || !TextUtils.isEmpty(mNumberLabel.getText()))
                            && (!VideoCallFeature.isJpnUX() || !InCallUtils.isHideCallerInfo())) {
                        mCallNumberAndLabel.setVisibility(View.VISIBLE);
                    }
                    if (mCityId != null && mCityId.getVisibility() == View.GONE && !TextUtils.isEmpty(mCityId.getText())) {
                        mCityId.setVisibility(View.VISIBLE);
                    }
                    showEndcallContactBtn(true);
                }
                // Logs only when the case changes, which avoids a log line on every layout pass.
                if (mCallCardCase != callCardCase) {
                    VideoCallLog.callcard("updateVisibilityByPriority - case " + callCardCase);
                }
                mCallCardCase = callCardCase;
            }
        });
    }

    /**
     * Under JPN UX, hiding caller info hides the number row in every state; otherwise the row is
     * shown unless the call is incoming. Fullscreen mode and text colors are then reapplied from
     * the presenter and the call state.
     */
    private void updatePrimaryBanner(Call call) {
        final int callState = call.getState();
        updateVideoTypeIcon(call);

        if (VideoCallFeature.isJpnUX()) {
            if (InCallUtils.isHideCallerInfo()) {
                mCallNumberAndLabel.setVisibility(View.GONE);
            } else if (callState != Call.State.INCOMING) {
                mCallNumberAndLabel.setVisibility(View.VISIBLE);
            }
        }
        updateFullscreenMode(InCallPresenter.getInstance().isFullscreen());
        updateTextColor(callState);
    }

    @Override
    public void setCallState(int state, int videoState, int sessionModificationState,
            DisconnectCause disconnectCause,
            String connectionLabel, Drawable callStateIcon, String gatewayNumber,
            boolean isConference, boolean shouldShowLocation, boolean isWifi) {

        super.setCallState(state, videoState, sessionModificationState, disconnectCause,
                connectionLabel, callStateIcon, gatewayNumber, isConference, shouldShowLocation, isWifi);

        // Without a primary call, the banner and container layout keep their previous settings.
        Call primaryCall = getPresenter().getPrimaryCall();
        if (primaryCall != null) {
            updatePrimaryBanner(primaryCall);
            updatePrimaryContainerLayout();
        }
    }

    @Override
    public void setPrimaryVisible(boolean isVisible) {
        Call call = getPresenter().getPrimaryCall();

        // The check comes before the call is used, so a missing info container causes a logged
        // early return in every case.
        if (mCallInfoContainer == null) {
            VideoCallLog.callcard("setPrimaryVisible : banner is null");
            return;
        }

        if (isVisible) {
            // An ACTIVE or ONHOLD call hides the info container even when visibility is requested;
            // a null call or any other state shows it.
            if (call != null
                    && (call.getState() == Call.State.ACTIVE || call.getState() == Call.State.ONHOLD)) {
                showCallInfoContainer(false);
            } else {
                showCallInfoContainer(true);
            }
        } else {
            showCallInfoContainer(false);
        }
    }

    @Override
    protected void showCallInfoContainer(boolean isVisible) {
        if (mCallInfoContainer != null) {
            if (isVisible) {
                mCallInfoContainer.setVisibility(View.VISIBLE);
            } else {
                mCallInfoContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateMultiWindowLayout() {

        if(mCallStateContainer == null || mCallInfoContainer == null)
            return;

        VideoCallLog.callcard("updateMultiWindowLayout endcall");
        RelativeLayout.LayoutParams state_params = (RelativeLayout.LayoutParams) mCallStateContainer.getLayoutParams();
        RelativeLayout.LayoutParams call_info_params = (RelativeLayout.LayoutParams) mCallInfoContainer.getLayoutParams();
        // The display's real metrics give the full-screen density, which is compared below with
        // the density this fragment's resources report.
        Display display = ((WindowManager) getView().getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics fullMetrics = new DisplayMetrics();

        display.getRealMetrics(fullMetrics);

        float fullDensity = fullMetrics.density;
        float currentDensity = getResources().getDisplayMetrics().density;

        // When the two densities match, the info container is stacked below the state container;
        // otherwise no BELOW rule is added here.
        if (currentDensity == fullDensity) {
            VideoCallLog.callcard("updateMultiWindowLayout split endcall");
            call_info_params.addRule(RelativeLayout.BELOW, R.id.callStateContainer);
        }
        // The state area always gets the multi-window disconnect height, whichever branch ran
        // above.
        state_params.height = (int) getResources().getDimension(
                R.dimen.sec_video_call_state_area_height_multiwindow_disconnect);

        mCallInfoContainer.setLayoutParams(call_info_params);
        mCallStateContainer.setLayoutParams(state_params);
    }

    @Override
    protected void updatePrimaryContainerVisibilityForCallState(int callState) {
        // The base visibility runs first, and the state values below can then override it through
        // setPrimaryVisible.
        super.updatePrimaryContainerVisibilityForCallState(callState);

        if (VideoCallFeature.isUsaUX()) {
            if (callState == 4) {
                // With CONCEPT_USA_ATT() true, alpha is reset to 1 and the container is made
                // visible before setPrimaryVisible runs, which can still hide it for an active or
                // held call.
                if (VideoCallFeature.CONCEPT_USA_ATT()) {
                    if (mCallInfoContainer != null) {
                        mCallInfoContainer.setAlpha(1.0f);
                        mCallInfoContainer.setVisibility(View.VISIBLE);
                    }
                }
                setPrimaryVisible(true);
            } else if (callState == 3 || callState == 8) {
                setPrimaryVisible(false);
            }
        } else {
            // Without USA UX the same mapping applies with no alpha reset; any state other than 3,
            // 4 or 8 keeps the visibility set by the base method.
            if (callState == 4) {
                setPrimaryVisible(true);
            } else if (callState == 3 || callState == 8) {
                setPrimaryVisible(false);
            }
        }
    }
}

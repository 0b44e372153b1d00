package com.android.incallui.button;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;
import com.android.incallui.Call;
import com.android.incallui.CallContentContract;
import com.android.incallui.CallContentContractCrane;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UIEntryPointsContract;
import com.android.incallui.UiAdapter;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;

public class VoiceCallButtonCallPlusFragment extends CallButtonFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SensorEventListener {

    /**
     * Page layout: -1 means there is no call-plus page. When there is one, it is page 0 and the
     * in-call buttons move to page 1. PAGE_COUNT sizes the in-call pager and PAGE_COUNT_OUT sizes
     * the outgoing pager.
     */
    private int PAGE_CALLPLUS = -1;
    private int PAGE_INCALL = 0;
    private int PAGE_COUNT = 2;
    private int PAGE_COUNT_OUT = 1;
    protected View mPagerIndicatorLeftWrapper;
    protected View mPagerIndicatorRightWrapper;
    protected View mVoiceCallButtonContainer;
    private View mParentView;
    private View mPagerIndicator;
    private View mPagerIndicatorLeft;
    private View mPagerIndicatorRight;

    private static Object lockForInflatePagerContainer = new Object();
    private static int mCurrentPageScrollState = 0;
    private InCallPagerAdapter mPagerAdapter;
    private OutgoingPagerAdapter mPagerAdapter_out;
    private InCallViewPager mPager;
    private InCallViewPager mPager_out;
    private ToggleButton mExtraVolumeButton;
    private Button mShareButton;
    private Button mPromotedButton;
    private ViewStub mShareButtonStub;
    private ViewStub mPromotedButtonStub;

    private boolean is2G = false;

    Dialog popupWindow = null;
    PopupWindow popupWindow_map = null;

    private Double latitude = 0.0;
    private Double longitude = 0.0;

    private boolean isoutgoing = false;

    private int mImportance = 0;
    private String mSubject = null;
    private String mLocation = null;
    private String mLocation_map = null;
    private String mBackground = null;
    private String msisdn = null;
    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    private int mPrevAudioMode = 0;
    private ViewGroup mInCallButtonLayout;
    private View mCenterOfButtons;
    private boolean ultraPowerMode;
    private int mLastestPagePosition = PAGE_INCALL;

    public static class InCallViewPager extends ViewPager {
        /**
         * Static, so setScrollable on either pager (mPager or mPager_out) changes scrolling for
         * every InCallViewPager instance at once.
         */
        private static boolean mScrollable = true;

        public InCallViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When scrolling is on, the event is fed to onTouchEvent directly so the pager keeps
            // tracking the gesture even while a child view handles it.
            if (mScrollable) {
                onTouchEvent(ev);
            }
            // The pager takes over child touches only while the shared mCurrentPageScrollState is
            // non-zero, which ViewPager uses for a drag or settle in progress.
            return mCurrentPageScrollState != 0;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Any exception from ViewPager's own touch handling is swallowed, and the event is
            // then reported as unhandled.
            try {
                if (mScrollable) {
                    return super.onTouchEvent(ev);
                }
            } catch (Exception ignored) {
            }
            return false;
        }

        public void setScrollable(boolean scrollable) {
            InCallViewPager.mScrollable = scrollable;
        }
    }

    /**
     * Returns null when there is no call or no cached contact entry for its id.
     */
    public String getCallerName(Context context, Call call) {
        String name = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry info =
                    ContactInfoCache.getInstance(context).getInfo(call.getId());
            if (info != null) {
                name = info.namePrimary;
            }
        }
        return name;
    }

    @Override
    public int getCenterOfButtonsY() {
        // Returns 0 until the views exist. Otherwise it returns the top of mCenterOfButtons in
        // window coordinates.
        if (mCenterOfButtons == null) {
            return 0;
        }
        int[] location = new int[2];
        mCenterOfButtons.getLocationInWindow(location);
        return location[1];
    }

    @Override
    public ToggleButton getExtraVolumeButton() {
        return mExtraVolumeButton;
    }

    /**
     * The number comes back without separators, or null when there is no call or no cached contact
     * entry.
     */
    public String getPhoneNumber(Context context, Call call) {
        String number = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry info =
                    ContactInfoCache.getInstance(context).getInfo(call.getId());
            if (info != null) {
                number = stripSeparators(info.number);
            }
        }
        return number;
    }

    @Override
    public Button getPromotedButton() {
        return mPromotedButton;
    }

    @Override
    public ViewStub getPromotedButtonStub() {
        return mPromotedButtonStub;
    }

    @Override
    public Button getShareButton() {
        return mShareButton;
    }

    @Override
    public ViewStub getShareButtonStub() {
        return mShareButtonStub;
    }

    /**
     * Decides whether the in-call and outgoing pagers show one page or two, then binds the pager
     * that fits the current call state. Nothing happens before onCreateView has inflated
     * mParentView.
     */
    protected synchronized void inflatePagerContainer() {
        Log.d(this, "inflatePagerContainer()", true);

        if (mParentView == null) {
            return;
        }

        Log.d(this, "inflatePagerContainer: mParentView :" + mParentView, true);
        Log.d(this, "inflatePagerContainer: mInCallButtonLayout :" + mInCallButtonLayout, true);

        // With this feature, the plain button layout is shown once and no pager is used at all.
        if (InCallUIFeature.hasFeature("not_support_extra_view_page")) {
            if (mInCallButtonLayout == null) {
                mInCallButtonLayout =
                        (ViewGroup) mParentView.findViewById(R.id.inCallButtonLayout);
                if (mInCallButtonLayout != null) {
                    mInCallButtonLayout.setVisibility(View.VISIBLE);
                    inflateInCallButtons(mInCallButtonLayout);
                }
            }
            return;
        }

        InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();
        if (state == InCallPresenter.InCallState.PENDING_OUTGOING
                || state == InCallPresenter.InCallState.OUTGOING) {
            Log.d(this, "isoutgoing true", true);
            isoutgoing = true;
        } else {
            Log.d(this, "isoutgoing false", true);
            isoutgoing=false;
        }
        // A setting value of 1 turns ultra power mode on. Any other value, or a missing setting
        // (default 0), turns it off.
        int UltraPowerSaving =Settings.System.getInt(getContext().getContentResolver(),
               "ultra_powersaving_mode",0);
        if (UltraPowerSaving == 1) {
           ultraPowerMode = true;
        }else{
           ultraPowerMode = false;
        }

        int calls = 0;
        CallList callList = CallList.getInstance();
        Call call = callList.getActiveOrBackgroundCall();
        if (call != null) {
             calls = 1;
        }
        Log.d(this, "callplus ultraPowerMode::"+ultraPowerMode, true);
        // Ultra power saving mode counts as "no stored call content", so only the single in-call
        // page is shown for an active call.
        if (((mImportance == 0) && (mSubject == null) &&
            (mLocation == null) && (mLocation_map == null) &&
                (mBackground == null)) || ultraPowerMode) {
            Log.d(this, "inflatePagerContainer values null in DB", true);
            // For an outgoing call the stored content does not matter. It gets two pages only when
            // the call is not 2G, both sides report pre-call capability and emergency mode is off.
            // This branch matches the outgoing branch below.
            if (isoutgoing) {
                if (!is2G && RcsShareUI.isPreCallSelf && RcsShareUI.isPreCallRemote
                        && !PhoneModeUtils.isEmergencyMode()) {
                    Log.d(this, "inflatePagerContainer capable outgoing", true);
                    // If the outgoing page count is about to change between 1 and 2, the existing
                    // outgoing pager is dropped so it is rebuilt with the new count.
                    if (PAGE_COUNT_OUT == 1) {
                        removePagerInstance_out();
                    }
                    // The three page values are written together under the static lock.
                    synchronized (lockForInflatePagerContainer) {
                        PAGE_CALLPLUS = 0;
                        PAGE_INCALL = 1;
                        PAGE_COUNT_OUT = 2;
                    }
                } else {
                    Log.d(this, "inflatePagerContainer not capable outgoing", true);
                    if (PAGE_COUNT_OUT == 2) {
                        removePagerInstance_out();
                    }
                    synchronized (lockForInflatePagerContainer) {
                        PAGE_CALLPLUS = -1;
                        PAGE_INCALL = 0;
                        PAGE_COUNT_OUT = 1;
                    }
                }
            }else if(calls==1){
                Log.d(this, "inflatePagerContainer null not outgoing ", true);
                synchronized (lockForInflatePagerContainer) {
                    PAGE_CALLPLUS = -1;
                    PAGE_INCALL = 0;
                    PAGE_COUNT = 1;
                }
            }
        } else {
            Log.d(this, "inflatePagerContainer values NOT null in DB ", true);
            if (isoutgoing) {
                if (!is2G && RcsShareUI.isPreCallSelf && RcsShareUI.isPreCallRemote
                        && !PhoneModeUtils.isEmergencyMode()) {
                    Log.d(this, "inflatePagerContainer capable outgoing", true);
                    if (PAGE_COUNT_OUT == 1) {
                        removePagerInstance_out();
                    }
                    synchronized (lockForInflatePagerContainer) {
                        PAGE_CALLPLUS = 0;
                        PAGE_INCALL = 1;
                        PAGE_COUNT_OUT = 2;
                    }
                } else {
                    Log.d(this, "inflatePagerContainer not capable outgoing", true);
                    if (PAGE_COUNT_OUT == 2) {
                        removePagerInstance_out();
                    }
                    synchronized (lockForInflatePagerContainer) {
                        PAGE_CALLPLUS = -1;
                        PAGE_INCALL = 0;
                        PAGE_COUNT_OUT = 1;
                    }
                }
            }else if(calls==1){
                Log.d(this, "inflatePagerContainer not null not outgoing ", true);
                synchronized (lockForInflatePagerContainer) {
                    PAGE_CALLPLUS = 0;
                    PAGE_INCALL = 1;
                    PAGE_COUNT = 2;
                }
            }
        }
        Log.d(this, "reset adapter ", true);

        // Existing adapters are told about the changes so they pick up the new page counts.
        if (this.mPagerAdapter_out != null) {
            this.mPagerAdapter_out.notifyDataSetChanged();
        }
        if (this.mPagerAdapter != null) {
            this.mPagerAdapter.notifyDataSetChanged();
        }

        if (state == InCallPresenter.InCallState.PENDING_OUTGOING
                || state == InCallPresenter.InCallState.OUTGOING) {
            Log.d(this, "outgoing is there", true);
            // Both pagers bind the same view id, inCallButtonsPagerCallPlus. Only the outgoing
            // reference is kept while dialing, and the in-call one is rebuilt once the call
            // connects.
            mPager = null;
            // The pager is set up only once. Later calls only update page values and notify the
            // adapter.
            if (mPager_out == null) {
                this.mPager_out = (InCallViewPager)mParentView
                        .findViewById(R.id.inCallButtonsPagerCallPlus);
                if (mPager_out != null) {
                    mPager_out.setVisibility(View.VISIBLE);
                    mPager_out.setOnPageChangeListener(mPageChangeListener);
                    mPagerAdapter_out = new OutgoingPagerAdapter(getContext());
                    mPager_out.setAdapter(mPagerAdapter_out);
                    mPager_out.setCurrentItem(mLastestPagePosition);
                    Log.d(this, "inflatePagerContainer: outgoingButtonsPager Call Plus");
                }
            }
        } else if(calls == 1) {
            Log.d(this, "else part outgoing ", true);
            removePagerInstance_out();
            if (mPager == null) {
                this.mPager = (InCallViewPager)mParentView
                        .findViewById(R.id.inCallButtonsPagerCallPlus);
                if (mPager != null) {
                    Log.d(this, "setting new pager", true);
                    mPager.setVisibility(View.VISIBLE);
                    mPager.setOnPageChangeListener(mPageChangeListener);
                    mPagerAdapter = new InCallPagerAdapter(getContext());
                    mPager.setAdapter(mPagerAdapter);
                    Log.d(this, "inflatePagerContainer: inCallButtonsPagerCallPlus");
                    mPager.setCurrentItem(mLastestPagePosition);
                }
            }
        }
    }

    @Override
    public void onAudioChanged(int state) {
        // Repeated reports of the same route are ignored. mPrevAudioMode starts at 0, so the first
        // non-zero route always updates the buttons.
        if (mPrevAudioMode != state) {
            updateAudioButtons(getPresenter().getSupportedAudio());

            // A switch between audio routes 1 and 8 leaves the extra volume button as it is
            boolean isFirstToSecond = (mPrevAudioMode == 1) && (state == 8);
            boolean isSecondToFirst = (mPrevAudioMode == 8) && (state == 1);

            if (!isFirstToSecond && !isSecondToFirst) {
                updateExtraVolumeButton();
            }

            mPrevAudioMode = state;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(this, "onAccuracyChanged");
    }

    @Override
    public void onBackPress() {
        // The dialog reference is cleared after dismissal, but the map popup's reference is kept.
        // One back press can close both, and either one re-enables pager scrolling.
        if ((this.popupWindow != null) && (this.popupWindow.isShowing())) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
            if (mPager != null) {
                mPager.setScrollable(true);
            }
            if (mPager_out != null) {
                mPager_out.setScrollable(true);
            }
        }
        if ((this.popupWindow_map != null) && (this.popupWindow_map.isShowing())) {
            this.popupWindow_map.dismiss();

            if (mPager != null) {
                mPager.setScrollable(true);
            }
            if (mPager_out != null) {
                mPager_out.setScrollable(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(this, "VoiceCallButtonCallPlusFragment onConfigurationChanged()");

        if(InCallUIFeature.hasFeature("ims_rcs") && InCallUIFeature.hasFeature("ims_crane")
                && !RcsShareUI.isBB) {
            InCallPresenter.InCallState state = InCallPresenter.getInstance().getInCallState();
            if (state == InCallPresenter.InCallState.OUTGOING
                    || state == InCallPresenter.InCallState.INCALL) {
                // Relayout runs only for OUTGOING or INCALL, and only in multi-window mode or when
                // the mobile keyboard covers the screen.
                if (UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered()) {
                    Log.d(this, "onConfigurationChanged updatePagerState() called");
                    Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                    updatePagerState(call);
                    updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper,
                            mInCallButtonsUnder, mEndCallButtonContainer);
                    float defaultHeight = UiAdapter.getInstance().getDeviceDefaultHeight();
                    // Float division. For example, an application height of 800 on a default
                    // height of 2000 gives 0.40, which still counts as a small window.
                    if (UiAdapter.getInstance().getApplicationHeight() / defaultHeight <= 0.40) {
                        Log.d(this, "onConfigurationChanged() ratio <= 0.40", true);
                        View v = getActivity().getLayoutInflater().inflate(
                                        R.layout.sec_voice_call_button_mw_view_page, null);
                        int top = (int) getResources().getDimension(
                                        R.dimen.enriched_call_important_layout_top_margin_small_window_mw);
                        int bottom = (int) getResources().getDimension(
                                        R.dimen.end_call_button_margin_bottom_small_window_mw);
                        updateLayoutParamsMW(v, top, bottom);
                    }
                }
            }
        }
    }

    @Override
    public void onContentViewChanged(Point point) {
        Log.v(this, "onContentViewChanged = " + point);
        // In multi-window or keyboard-covered mode, the lower button row is left out of the
        // vertical margins and only the upper row gets horizontal margins. onActivityCreated
        // applies the same rule.
        if (!UiAdapter.getInstance().isShowMultiWindowMode()
                && !InCallUtils.isMobileKeyboardCovered()) {
            updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper, mInCallButtonsUnder,
                    mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
            updateHorizontalMargin(mInCallButtonsUnder);
        } else {
            updateVerticalMargin(mVoiceCallButtonContainer, null, null, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This field is static and outlives earlier instances of this fragment, so it is reset on
        // every create.
        RcsShareUI.mCallPlusSubject = null;
        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        mProximitySensor = mSensorManager.getDefaultSensor(8);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        // args must not be null. The MSISDN is URI-encoded and appended as the last path segment
        // of the content URI.
        msisdn = args.getString("ARG_MSISDN");
        String[] columns = args.getStringArray("ARG_COLUMNS");
        switch (id) {
            case 1:
                Log.d(this, "onCreateLoader CALLCONTENT_LOADER :", true);
                Uri uri = null;
                // Loader id 1 reads call content from the crane contract when that feature is
                // present, and from the default contract otherwise.
                if (InCallUIFeature.hasFeature("ims_crane")) {
                    uri = Uri.withAppendedPath(CallContentContractCrane.CALLCONTENT_CONTENT_URI,
                            Uri.encode(msisdn));
                } else {
                    uri = Uri.withAppendedPath(CallContentContract.CALLCONTENT_CONTENT_URI,
                            Uri.encode(msisdn));
                }
                Log.d(this, "onCreateLoader uri :"+uri, true);
                loader = new CursorLoader(getActivity().getApplicationContext(), uri,
                        columns, null, null, null);
                break;
            case 2:
                Log.d(this, "onCreateLoader UI_ENTRY_POINTS_LOADER :", true);
                Uri uriEntry = Uri.withAppendedPath(
                        UIEntryPointsContract.UI_ENTRY_POINTS_CONTENT_URI,
                        Uri.encode(msisdn));
                loader = new CursorLoader(getActivity().getApplicationContext(), uriEntry,
                        columns, null, null, null);
                break;
        }
        // An unknown loader id returns null.
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(this, "onCreateView", true);
        Log.d(this, "mLastestPagePosition 0: " + mLastestPagePosition, true);
        // This takes PAGE_INCALL as it stands before inflatePagerContainer below recomputes the
        // page layout, and it is the page both pagers open on.
        mLastestPagePosition = PAGE_INCALL;
        Log.d(this, "mLastestPagePosition 00: " + mLastestPagePosition, true);
        mParentView = inflater.inflate(R.layout.sec_voice_call_button_callplus_fragment,
                container, false);
        mInCallButtonContainer = mParentView.findViewById(R.id.inCallButtonContainer);
        mEndCallButtonContainer = mParentView.findViewById(R.id.endCallButtonContainer);
        mEndCallButton = (ImageButton) mParentView.findViewById(R.id.endCallButton);
        mEndCallButton.setOnClickListener(this.mClickListener);
        mVoiceCallButtonContainer = mParentView.findViewById(R.id.voiceCallButtonContainer);

        if (DesktopModeManager.isDesktopMode()) {
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) mVoiceCallButtonContainer.getLayoutParams();
            // In desktop mode the button container takes a weight of 50 inside its LinearLayout
            // parent.
            params.weight = 50.0f;
            mVoiceCallButtonContainer.setLayoutParams(params);
        }

        inflatePagerContainer();

        mNavigationBarArea = mParentView.findViewById(R.id.navigation_bar_area);
        if (mNavigationBarArea != null) {
            updateNavigationBar();
        }

        this.mPagerIndicator = mParentView.findViewById(R.id.pagerIndicatorContainer);
        // Raised so the indicator draws above the pager that shares its parent.
        this.mPagerIndicator.bringToFront();

        updateEndCallButtonColor();

        this.mPagerIndicatorLeft = mParentView.findViewById(R.id.pagerIndicatorLeft);
        this.mPagerIndicatorLeftWrapper = mParentView.findViewById(R.id.pagerIndicatorLeft_wrapper);
        if (this.mPagerIndicatorLeftWrapper != null) {
            this.mPagerIndicatorLeftWrapper.setOnClickListener(mClickListener);
        }

        this.mPagerIndicatorRight = mParentView.findViewById(R.id.pagerIndicatorRight);
        this.mPagerIndicatorRightWrapper = mParentView
                .findViewById(R.id.pagerIndicatorRight_wrapper);
        if (this.mPagerIndicatorRightWrapper != null) {
            this.mPagerIndicatorRightWrapper.setOnClickListener(mClickListener);
        }
        return mParentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (popupWindow_map != null) {
            popupWindow_map.dismiss();
        }
        // Pending handler messages are removed so none run after the fragment is destroyed.
        if (mHandler.hasMessages(101)) {
            mHandler.removeMessages(101);
        }
        if (mHandler.hasMessages(102)) {
            mHandler.removeMessages(102);
        }

        // The scroll state is static and outlives this fragment. It is reset here so a pager in
        // the next instance does not start out intercepting touches.
        mCurrentPageScrollState = 0;

        removePagerInstance();
        removePagerInstance_out();
        dismissUSAVoLTEDialogs();
        latitude = 0.0;
        longitude = 0.0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
       switch (loader.getId()) {
            case 1:
                Log.d(this, "onLoadFinished CALLCONTENT_LOADER :"+cursor, true);
                updateView(cursor);
                break;
            case 2:
                updateUiEntryPoint(cursor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only loader 1 clears its view on reset. A reset of loader 2 leaves the entry points as
        // they were.
        switch (loader.getId()) {
            case 1:
                Log.d(this, "onLoaderReset CALLCONTENT_LOADER :", true);
                updateView(null);
                break;
        }
    }

    @Override
    public void onMuteChanged(boolean on) {
        updateMuteButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(this, "onActivityCreated", true);
        super.onActivityCreated(savedInstanceState);

        if (UiAdapter.getInstance().isShowMultiWindowMode()
                || InCallUtils.isMobileKeyboardCovered()) {
            updateVerticalMargin(mVoiceCallButtonContainer,
                    null, null, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
        } else {
            Log.d(this,  "onActivityCreated !UiAdapter.getInstance().isShowMultiWindowMode()", true);
            updateVerticalMargin(mVoiceCallButtonContainer, mInCallButtonsUpper,
                    mInCallButtonsUnder, mEndCallButtonContainer);
            updateHorizontalMargin(mInCallButtonsUpper);
            updateHorizontalMargin(mInCallButtonsUnder);
        }
    }

    @Override
    public void onEmergencyModeChange(int emergencyMode) {
        updateVoiceCallButtons();
    }
}

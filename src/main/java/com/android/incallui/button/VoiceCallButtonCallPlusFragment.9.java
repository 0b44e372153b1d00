package com.android.incallui.button;
import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.hardware.SensorEventListener;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;

public class VoiceCallButtonCallPlusFragment extends CallButtonFragment
    implements LoaderManager.LoaderCallbacks<Cursor>
    , SensorEventListener

{

    /**
     * These page positions are mutable instance fields, not constants. ViewPager positions start
     * at 0, so no position matches PAGE_CALLPLUS while it stays -1.
     */
    private int PAGE_CALLPLUS = -1;
    private int PAGE_INCALL = 0;
    private int PAGE_EXTRA = 1;

    /**
     * The in-call adapter serves positions 0 and 1 (PAGE_INCALL, PAGE_EXTRA). The outgoing adapter
     * serves only position 0.
     */
    private int PAGE_COUNT = 2;
    private int PAGE_COUNT_OUT = 1;
    /**
     * Both coordinates at 0.0 mean the coordinates have not been fetched yet. These must stay
     * non-null, because the comparisons in updateView unbox them.
     */
    private Double latitude = 0.0;
    private Double longitude = 0.0;

    private boolean isBB = false;
    private boolean isoutgoing = false;
    private boolean isCallPlus = false;
    private int mImportance = 0;
    private String mSubject = null;
    private String mLocation = null;
    private String mLocationLatLong = null;
    private String mLocation_map = null;
    private String mBackground = null;
    private ImageView mCallPlusImportance;
    private TextView mCallPlusImportanceText;
    private ImageView mCallPlusSubjectIcon;
    private TextView mCallPlusSubject;
    private TextView mCallPlusAddress;
    private ImageView mCallPlusMap;
    private ImageView mCallPlusImageMap;
    /**
     * This is static, so every instance of this fragment and every InCallViewPager shares it. Both
     * adapters reset it to idle whenever they instantiate a page.
     */
    private static int mCurrentPageScrollState = 0;

    /**
     * This initializer reads PAGE_INCALL, so it depends on PAGE_INCALL being declared above it.
     * Moving these field declarations would change the starting value.
     */
    private int mLastestPagePosition = PAGE_INCALL;
    private LinearLayout mapimageLayout;
    private RelativeLayout importanceLayout;
    private static Object lockForInflatePagerContainer = new Object();

    public void updateView(Cursor data) {
        Log.d(this, "updateView data :" + data, true);
        InCallPresenter.InCallState inCallState = InCallPresenter.getInstance().getInCallState();
        if (inCallState == InCallPresenter.InCallState.PENDING_OUTGOING ||
                inCallState == InCallPresenter.InCallState.OUTGOING) {
            Log.d(this, "isoutgoing true", true);
            isoutgoing = true;
        } else {
            Log.d(this, "isoutgoing false", true);
            isoutgoing = false;
        }
        if(data != null)
            Log.d(this, "updateView data.moveToFirst() :" + data.moveToFirst(), true);
        // A null cursor or a cursor with no rows takes the reset branch below. A second
        // moveToFirst after the logging call leaves the cursor on the same first row.
        if (data != null && data.moveToFirst()) {
            isCallPlus = true;
            if (InCallUIFeature.hasFeature("ims_crane")) {
                // With ims_crane, the column order is 0 importance, 1 subject, 2 location, 3 map,
                // 4 background, 5 lat/long string.
                mImportance = data.getInt(0);
                mSubject = data.getString(1);
                Log.d(this, "updateView mImportance :" + mImportance + "mSubject " + mSubject, true);
                mLocation = data.getString(2);
                mLocationLatLong = data.getString(5);
                // Coordinates are parsed only while both are still 0.0, so the first non-null
                // lat/long string is kept across later updates.
                if (latitude == 0.0 && longitude == 0.0) {
                    Log.d(this, "fetching lat. and long.:", true);
                    if(mLocationLatLong != null) {
                      getLatLongfromLocation(mLocationLatLong);
                    }
                }
                mLocation_map = data.getString(3);
                mBackground = data.getString(4);
            } else {
                // Without ims_crane, the columns are 3 importance, 7 subject, 4 location, 5 map, 6
                // background. No lat/long column is read, so latitude and longitude are not
                // updated on this path.
                mImportance = data.getInt(3);
                mSubject = data.getString(7);
                Log.d(this, "updateView mImportance :" + mImportance + "mSubject " + mSubject, true);
                mLocation = data.getString(4);
                // On this path the block only logs.
                if (latitude == 0.0 && longitude == 0.0) {
                    Log.d(this, "fetching lat. and long.:", true);
                }
                mLocation_map = data.getString(5);
                mBackground = data.getString(6);
            }
            Log.d(this, "updateView mLocation :" + mLocation + "mLocation_map " +
                    mLocation_map + "mBackground " + mBackground, true);
            // The visibility checks below read the state these two calls leave, so they must run
            // first.
            setCallPlusImportance(isCallPlus, mImportance);
            setCallPlusSubject(isCallPlus, mSubject);
            // When both importance and subject are hidden on a call that is not outgoing, the
            // importance row is dropped and the map image moves up. importanceLayout and
            // mapimageLayout are used here without null checks, so they must already be bound.
            if (mCallPlusImportance != null && mCallPlusImportance.getVisibility() == View.GONE
                && mCallPlusSubject != null && mCallPlusSubject.getVisibility() == View.GONE) {
                synchronized (this) {
                    if (!isoutgoing) {
                        importanceLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams mapimageLayout_params = (RelativeLayout.LayoutParams) mapimageLayout
                            .getLayoutParams();
                        mapimageLayout_params.topMargin = (int) getResources() .getDimension( R.dimen.enriched_call_map_image_layout_topmargin);
                        mapimageLayout.setLayoutParams(mapimageLayout_params);
                    }
                }
            }
            // The importance caption is hidden only when the subject is visible on a call that is
            // not outgoing.
            if (mCallPlusSubject != null && mCallPlusSubject.getVisibility() == View.VISIBLE) {
                if (!isoutgoing) {
                    if (mCallPlusImportanceText != null) {
                        mCallPlusImportanceText.setVisibility(View.GONE);
                    }
                } else {
                    if (mCallPlusImportanceText != null) {
                        mCallPlusImportanceText.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (mCallPlusImportanceText != null) {
                    mCallPlusImportanceText.setVisibility(View.VISIBLE);
                }
            }
            // mCallPlusSubjectIcon is not null-checked here, so it must be bound whenever
            // mCallPlusImportance is.
            if (mCallPlusImportance != null) {
                if (mCallPlusImportance.getVisibility() == View.VISIBLE && !isoutgoing) {
                    mCallPlusSubjectIcon.setVisibility(View.GONE);
                }
            }

            // A missing location hides both the address and the map, whatever mLocation_map holds.
            // The third argument is true only when just one of the map or the background image is
            // shown.
            if (mLocation == null && mBackground == null) {
                setCallPlusAddress(false, mLocation);
                setCallPlusMap(false, mLocation_map, false);
                setCallPlusMapImage(false, mBackground, false);
            } else if (mLocation == null) {
                setCallPlusAddress(false, mLocation);
                setCallPlusMap(false, mLocation_map, false);
                setCallPlusMapImage(true, mBackground, true);
            } else if (mBackground == null) {
                setCallPlusAddress(isCallPlus, mLocation);
                setCallPlusMapImage(false, mBackground, false);
                setCallPlusMap(isCallPlus, mLocation_map, true);
            } else {
                setCallPlusAddress(isCallPlus, mLocation);
                setCallPlusMapImage(isCallPlus, mBackground, false);
                setCallPlusMap(isCallPlus, mLocation_map, false);
            }

        } else { // call plus is not active
            resetComposerValues();
            if (mCallPlusImportance != null) {
                mCallPlusImportance.setVisibility(View.GONE);
            }

            // This uses isOutgoingCall(), not the isoutgoing field set above. The caption stays
            // visible only for outgoing ims_crane calls.
            if (InCallUIFeature.hasFeature("ims_crane") && isOutgoingCall()) {
                if (mCallPlusImportanceText != null) {
                    mCallPlusImportanceText.setVisibility(View.VISIBLE);
                }
            } else {
                if (mCallPlusImportanceText != null) {
                    mCallPlusImportanceText.setVisibility(View.GONE);
                }
            }
            if (mCallPlusSubjectIcon != null) {
                mCallPlusSubjectIcon.setVisibility(View.GONE);
            }
            if (mCallPlusSubject != null) {
                mCallPlusSubject.setVisibility(View.GONE);
            }
            if (mCallPlusAddress != null) {
                mCallPlusAddress.setVisibility(View.GONE);
            }
            if (mCallPlusMap != null) {
                mCallPlusMap.setVisibility(View.GONE);
            }

            if (mCallPlusImageMap != null) {
                mCallPlusImageMap.setVisibility(View.GONE);
            }
        }
        // Rebuild the pager for the call to display
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        // This runs on both the composer and reset paths. The pager is torn down and inflated
        // again each time, so the pages pick up the values just stored.
        removePagerInstance_out();
        removePagerInstance();
        inflatePagerContainer();
        updatePagerState(call);
    }

    /**
     * The space left after two button rows, the end-call button, the 3% gap and the extra bottom
     * margin is split into four parts. For example, 1000 - 2*150 - 180 - 60 - 40 = 420, which
     * gives 105 per part. The top margins are scaled from that part.
     */
    @Override
    /**
     * Updates the vertical margins of the upper and lower button rows and the end call container.
     */
    public void updateVerticalMargin(View topLayout, ViewGroup upperParent, ViewGroup downParent, View endCallContainer) {
        Log.d(this, "updateVerticalMargin",true);
        if (!isAdded() || topLayout == null){
            return;
        }

        int buttonSize = 0;
        buttonSize = (int)getContext().getResources().getDimension(
                R.dimen.sec_incall_button_height);

        int endCallSize = 0;
        endCallSize = (int)getContext().getResources().getDimension(
                R.dimen.sec_endcall_button_diameter);

        int remainingViewHeight = 0;

        int captionViewHeight = 0;

        // Without a window manager or display, remainingViewHeight stays 0 and the computed space
        // is negative.
        if(getActivity().getWindowManager() != null
                && getActivity().getWindowManager().getDefaultDisplay() != null) {
            if(DesktopModeManager.isDesktopMode()) {
                Log.d(this, "isDesktopMode true",true);
                captionViewHeight = (int)getContext().getResources().getDimension(
                        R.dimen.dex_mode_decor_caption_view_height);
            }

            // This is checked after desktop mode, so when both apply, the multi-window caption
            // height is used.
            if(UiAdapter.getInstance().isShowMultiWindowMode()) {
                Log.d(this, "isShowMultiWindowMode true",true);
                captionViewHeight = (int)getContext().getResources().getDimension(
                        R.dimen.multi_window_decor_caption_view_height);
            }

            remainingViewHeight = (int)((getActivity()
                    .getWindowManager().getDefaultDisplay().getHeight()
                    - captionViewHeight) * INCALL_BUTTON_SCALE);
        }
        float appsHeight = UiAdapter.getInstance().getApplicationHeight();
        // This gap is 3% of the application height, for example 60 for 2000. It is also used as
        // the end-call bottom margin in full-screen mode.
        int onehole = (int)(0.03F * appsHeight);

        int extraBottomMargin = 0;

        extraBottomMargin = (int)getContext().getResources().getDimension(
                R.dimen.callplus_new_bottom_margin);
        float remainingViewHeightSpace = (remainingViewHeight
                    - (2 * buttonSize) - endCallSize - onehole - extraBottomMargin)/4f;

        if(upperParent != null) {
            Log.d(this, "upperView != null",true);
            ViewGroup.MarginLayoutParams upperParentMargin =
                    (ViewGroup.MarginLayoutParams)upperParent.getLayoutParams();
            // Easy mode uses one sixth of the regular margin.
            if(isEasyMode()) {
                upperParentMargin.topMargin =
                        (int)(INCALL_MARGIN_UPPER_TOP * remainingViewHeightSpace / 6);
            } else {
                upperParentMargin.topMargin =
                        (int)(INCALL_MARGIN_UPPER_TOP * remainingViewHeightSpace);
            }
            upperParent.setLayoutParams(upperParentMargin);
        }

        if(downParent != null) {
            Log.d(this, "underView != null",true);
            ViewGroup.MarginLayoutParams upperParentMargin =
                    (ViewGroup.MarginLayoutParams)downParent.getLayoutParams();
            if(isEasyMode()) {
                upperParentMargin.topMargin =
                              (int)(INCALL_MARGIN_UNDER_TOP * remainingViewHeightSpace / 6);
            } else {
                upperParentMargin.topMargin =
                              (int)(INCALL_MARGIN_UNDER_TOP * remainingViewHeightSpace);
            }
            downParent.setLayoutParams(upperParentMargin);

        }

        if(endCallContainer != null) {
            Log.d(this, "endCallView != null",true);
            ViewGroup.MarginLayoutParams endCallViewMargin =
                    (ViewGroup.MarginLayoutParams)endCallContainer.getLayoutParams();
            // In full screen, the end-call margin is the 3% gap. Otherwise it depends on the
            // application height as a fraction of the device height, and the top layout's bottom
            // margin is cleared. A zero device height makes the ratio infinite or NaN, and both
            // fall through to the regular dimension.
            if(!UiAdapter.getInstance().isShowMultiWindowMode() && !DesktopModeManager.isDesktopMode()) {
                endCallViewMargin.bottomMargin= onehole;
            } else {
                float div = UiAdapter.getInstance().getDeviceDefaultHeight();
                float ratio =(float)(appsHeight)/(float)div;
                Log.d(this, "updateVerticalMargin applicationHeight "+appsHeight+" ratio "+ratio,true);
                if(ratio <= 0.5) {
                    endCallViewMargin.bottomMargin =
                    (int)getResources().getDimension(
                            R.dimen.end_call_button_margin_bottom_small_window_mw);
                } else {
                    endCallViewMargin.bottomMargin =
                    (int)getResources().getDimension(
                            R.dimen.sec_endcall_button_margin_bottom);
                }
                ViewGroup.MarginLayoutParams topViewParams =
                        (ViewGroup.MarginLayoutParams)topLayout.getLayoutParams();
                topViewParams.bottomMargin = 0;
                topLayout.setLayoutParams(topViewParams);
            }
            Log.d(this, "updateVerticalMargin endCallViewMargin.bottomMargin "
                    +endCallViewMargin.bottomMargin,true);
            endCallContainer.setLayoutParams(endCallViewMargin);
        }
    }

    /**
     * Serves PAGE_COUNT pages, matching each position against the PAGE_* fields. A position that
     * matches no field yields a null page, which is not added to the pager.
     */
    private class InCallPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        public InCallPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            Log.d(this, "PAGE_COUNT : " + PAGE_COUNT, true);
            return PAGE_COUNT;
        }

        /**
         * The page view is its own key object (see isViewFromObject), so removing the object
         * removes the page.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.d(this, "InCallPagerAdapterCallPlus instantiateItem position : " + position, true);
            View page = null;
            ViewPager pager = (ViewPager) container;
            // The shared scroll state is reset here so a rebuilt pager does not keep intercepting
            // touches.
            mCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;
            if (position == PAGE_CALLPLUS) {
                Log.d(this, "InCallPagerAdapter instantiateItem position : PAGE_CALLPLUS", true);
                // This compact-layout condition is repeated in each page branch of both adapters,
                // so all copies must change together.
                if ((UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered())
                        && (InCallUIFeature.hasFeature("ims_rcs")
                                && InCallUIFeature.hasFeature("ims_crane"))
                        && !RcsShareUI.isBB) {
                    Log.d(this, "InCallPagerAdapter instantiateItem isShowMultiWindowMode()" +
                            " position : PAGE_CALLPLUS", true);
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_callplus_mw,
                            null);

                    RelativeLayout importanceLayout =
                            (RelativeLayout) page.findViewById(R.id.callPlusImportance_layout_incall);
                    RelativeLayout.LayoutParams importanceLayoutParams =
                            (android.widget.RelativeLayout.LayoutParams) importanceLayout
                                    .getLayoutParams();
                    importanceLayoutParams.topMargin = (int)getResources().getDimension(
                            R.dimen.enriched_call_important_layout_top_margin_mw);
                    importanceLayout.setLayoutParams(importanceLayoutParams);
                } else {
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_callplus,
                            null);
                }
                inflateCallPlus(page);
            } else if (position == PAGE_INCALL) {
                Log.d(this, "InCallPagerAdapter instantiateItem position : PAGE_INCALL", true);
                if ((UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered())
                        && (InCallUIFeature.hasFeature("ims_rcs")
                        && InCallUIFeature.hasFeature("ims_crane")) && !RcsShareUI.isBB) {
                    Log.d(this, "InCallPagerAdapter isInMultiWindowMode() position : PAGE_INCALL", true);
                    page = mInflater.inflate(R.layout.sec_voice_call_button_mw_view_page, null);
                    LinearLayout inCallButtonsUpper = (LinearLayout) page.findViewById(R.id.inCallButtonsUpper);
                    RelativeLayout.LayoutParams inCallButtonsUpperParams = (android.widget.RelativeLayout.LayoutParams)inCallButtonsUpper.getLayoutParams();
                    inCallButtonsUpperParams.topMargin = (int)getResources().getDimension(
                            R.dimen.enriched_call_important_layout_top_margin_mw);
                    inCallButtonsUpper.setLayoutParams(inCallButtonsUpperParams);

                } else {
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page, null);
                }

                inflateInCallButtons(page);
            } else if (position == PAGE_EXTRA) {
                Log.d(this, "InCallPagerAdapter instantiateItem position : PAGE_EXTRA", true);
                page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_extra, null);
                inflateExtraButtons(page);
            }

            Log.d(this, "instantiateItem: " + position);
            if (page != null) {
                pager.addView(page, 0);
            }

            // Buttons are refreshed after every page is built, so views bound by the inflate
            // methods get their current state.
            updateVoiceCallButtons();
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Serves PAGE_COUNT_OUT pages and has no PAGE_EXTRA branch, so outgoing calls never get the
     * extra page.
     */
    private class OutgoingPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        public OutgoingPagerAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // This holds the static lock shared by all instances, so it waits while any other
            // holder of lockForInflatePagerContainer runs.
            synchronized (lockForInflatePagerContainer) {
            Log.d(this, "PAGE_COUNT_OUT : " + PAGE_COUNT_OUT, true);
            Log.d(this, "mLastestPagePosition : " + mLastestPagePosition, true);
            return PAGE_COUNT_OUT;
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.d(this, "OutgoingPagerAdapter instantiateItem  position : " + position, true);
            View page = null;
            ViewPager pager = (ViewPager) container;
            mCurrentPageScrollState = ViewPager.SCROLL_STATE_IDLE;
            if (position == PAGE_CALLPLUS) {
                Log.d(this, "OutgoingPagerAdapter instantiateItem position : PAGE_CALLPLUS", true);
                if ((UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered())
                        && (InCallUIFeature.hasFeature("ims_rcs")
                        && InCallUIFeature.hasFeature("ims_crane")) && !RcsShareUI.isBB) {
                    // This replaces the adapter's inflater with the activity's, and the
                    // replacement stays in place. Every later page from this adapter is inflated
                    // with it, including non-compact pages.
                    mInflater = getActivity().getLayoutInflater();
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_callplus_outgoing_mw, null);

                } else {
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page_callplus_outgoing, null);
                }
                inflateCallPlus(page);
            } else if (position == PAGE_INCALL) {
                Log.d(this, "OutgoingPagerAdapter instantiateItem position : PAGE_INCALL", true);
                if ((UiAdapter.getInstance().isShowMultiWindowMode()
                        || InCallUtils.isMobileKeyboardCovered())
                        && (InCallUIFeature.hasFeature("ims_rcs")
                        && InCallUIFeature.hasFeature("ims_crane")) && !RcsShareUI.isBB) {
                    Log.d(this, "OutgoingPagerAdapter isInMultiWindowMode() position : PAGE_INCALL", true);
                    mInflater = getActivity().getLayoutInflater();
                    page = mInflater.inflate(R.layout.sec_voice_call_button_mw_view_page, null);
                    // A second updateLayoutParamsMW call below overwrites these margins with the
                    // height-ratio values.
                    updateLayoutParamsMW(page, (int)getResources().getDimension(
                            R.dimen.enriched_call_important_layout_top_margin_mw),
                            (int)getResources().getDimension(
                            R.dimen.end_call_button_margin_bottom_mw));
                    float div = UiAdapter.getInstance().getDeviceDefaultHeight();
                    int topmarginValue;
                    int bottomMarginValue;
                    // For example, an application height of 800 against a device height of 2200
                    // gives a ratio of about 0.36, which selects the small-window dimensions. The
                    // cutoff here is 0.4, not the 0.5 used in updateVerticalMargin.
                    float ratio = UiAdapter.getInstance().getApplicationHeight()/div;
                    if (ratio <= 0.4) {
                        topmarginValue = (int)getResources().getDimension(
                                        R.dimen.enriched_call_important_layout_top_margin_small_window_mw);
                        bottomMarginValue = (int)getResources().getDimension(
                                R.dimen.end_call_button_margin_bottom_small_window_mw);
                    } else {
                        topmarginValue = (int)getResources().getDimension(
                                R.dimen.enriched_call_important_layout_top_margin_mw);
                        bottomMarginValue = (int)getResources().getDimension(
                                R.dimen.end_call_button_margin_bottom_mw);
                    }
                    updateLayoutParamsMW(page, topmarginValue, bottomMarginValue);
                } else {
                    page = mInflater.inflate(R.layout.sec_voice_call_button_view_page, null);
                }
                inflateInCallButtons(page);
            }

            Log.d(this, "instantiateItem: " + position);
            if (page != null) {
                pager.addView(page, 0);
            }

            updateVoiceCallButtons();
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    public static class InCallViewPager extends ViewPager {
        /**
         * This is static, so setScrollable on any one pager changes scrolling for all of them.
         */
        private static boolean mScrollable = true;

        public InCallViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            boolean intercepted;
            if (mScrollable) {
                // Events are passed to onTouchEvent during interception so the pager follows drags
                // that start on child buttons. The event is claimed only while the shared scroll
                // state is not idle.
                onTouchEvent(motionEvent);
            }
            intercepted = (mCurrentPageScrollState != ViewPager.SCROLL_STATE_IDLE) ? true : false;
            return intercepted;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (mScrollable) {
                // Any exception from the base handler is swallowed, and the event is then reported
                // as unhandled.
                try {
                    return super.onTouchEvent(ev);
                } catch (Exception e) {
                }
            }
            return false;
        }

        /**
         * This writes the shared static flag, not a per-instance value.
         */
        public void setScrollable(boolean mScrollable) {
            InCallViewPager.mScrollable = mScrollable;
        }

    }


}

/*
 * Drives the in-call sticker panel. A tray of sticker-package icons can be opened into an animated
 * popup list that holds a paged sticker grid, a tab strip, title texts and an optional
 * recommendation grid behind an add button. A presenter created in onCreate controls it through
 * the AgifUi callbacks. In-call presenter events (dialpad, multi-window, content size, mobile
 * keyboard, smart info) decide whether the container shows and where it sits. Order matters:
 * onCreate registers listeners, onViewCreated finds views and builds the animators that later show
 * and hide calls use, and onDestroy unregisters and frees the pager and image caches.
 */
package com.android.incallui.agif.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Property;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.android.incallui.AgifPresenter;
import com.android.incallui.BaseFragment;
import com.android.incallui.Call;
import com.android.incallui.CallButtonUi;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.agif.AgifFeature;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.agif.induceservice.AgifInduceServiceManager;
import com.android.incallui.agif.recentsticker.RecentStickerManager;
import com.android.incallui.agif.recommendsticker.RecommendStickerManager;
import com.android.incallui.agif.recommendsticker.view.AgifRecommendImageAdapter;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.android.incallui.agif.stubapp.AgifStubAppManager;
import com.android.incallui.agif.stubapp.StubAppListFactory;
import com.android.incallui.agif.view.page.AgifPagerAdapter;
import com.android.incallui.agif.view.page.AgifViewPager;
import com.android.incallui.agif.view.tab.AgifTabIndicator;
import com.android.incallui.agif.view.tray.AgifSlidingTabLayout;
import com.android.incallui.agif.view.tray.AgifSlidingTrayIcons;
import com.android.incallui.agif.view.widget.AgifNewBadgeDrawable;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.widget.SecMoreButton;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.view.interpolator.CubicEaseIn;
import com.samsung.android.view.interpolator.ElasticInterpolator;

import java.util.List;

public class AgifFragment extends BaseFragment<AgifPresenter, AgifPresenter.AgifUi> implements View.OnClickListener,
        AgifPresenter.AgifUi, InCallPresenter.ContentViewChangeListener, InCallPresenter.MobileKeyboardListener{
    private static final String TAG = "AgifFragment";
    /**
     * Alpha targets for fading in and out. The popup list grows from 0.9 scale to full size when
     * opened and shrinks back to 0.9 when closed.
     */
    private static final float ANIM_ALPHA_SHOW = 1.0f;
    private static final float ANIM_ALPHA_HIDE = 0.0f;
    private static final float ANIM_POPUP_SCALE = 1.0f;
    private static final float ANIM_POPUP_SCALE_DOWN = 0.9f;

    /**
     * Fraction of content height at which the tray button row is placed. arrangeAgifLayout sets
     * the row's top margin to height times 0.55 minus a dimension offset.
     */
    public static final float CALLER_INFO_SCALE = 0.55f;
    protected static final float CALL_BUTTON_SCALE = 0.45f;

    /**
     * Delay in ms between a sticker selection and the sent toast. A newer selection restarts it.
     */
    private static final int AGIF_SENT_TOAST_DELAY = 1500; // 1.5sec

    protected static final int AGIF_PICKERS_ROW_NUM = 2;
    protected static final int AGIF_PICKERS_COLUMN_NUM = 3;

    /**
     * What codes for mHandler. Each value is distinct, so each message type can be queried and
     * removed on its own.
     */
    private static final int AGIF_SENT_TOAST = 200;
    private static final int SMART_INFO_CHANGE = 201;
    private static final int SHOW_BUBBLE_TIP = 202;
    /**
     * Delay in ms before the outgoing-call bubble tip appears.
     */
    private static final int SHOW_BUBBLE_TIP_DELAY = 550; // 0.55sec

    protected AgifViewPager mAgifViewPager;
    protected AgifPagerAdapter mAgifPagerAdapter;
    protected AgifSlidingTabLayout mAgifSlidingTabLayout;

    protected View mAgifTabContainer;
    protected AgifTabIndicator mAgifTabIndicator;

    /**
     * Number of sticker packages from the order manager. It is read when the view is created and
     * again in refreshAgifPage; zero means no tray icons are built.
     */
    protected int mAgifPackageSize;

    protected String mSelectedAgifUri;
    /**
     * Last positive pager width recorded by the pre-draw listener. It stays 0 until the pager has
     * been laid out.
     */
    protected int mAgifViewPagerWidth;

    /**
     * Presenter stored in onCreate. onViewCreated and onResume call into it, so they depend on
     * onCreate having run first.
     */
    private AgifPresenter mPresenter;

    protected View mAgifContainer;
    protected HorizontalScrollView mButtonContainer;
    protected AgifSlidingTrayIcons mAgifSlidingTrayIcons;
    protected View mAgifListContainer;
    protected View mAgifListTextContainer;
    protected TextView mAgifListText;
    protected TextView mAgifListSubTextTopSticker;
    protected TextView mAgifListSubText;
    protected View mAgifBottomDivider;
    protected View mAgifBottomBg;
    protected View mAgifRecommendContainer;
    protected GridView mAgifRecommendView;

    /**
     * Bound only when the enhanced service feature exists. Its selected state doubles as the flag
     * that the recommendation page is showing.
     */
    protected ImageView mAgifAddButton;

    /**
     * Last non-null content size. Layout and toast placement fall back to it when no newer size is
     * available.
     */
    private Point mContentViewSize;

    /**
     * The popup is dismissed and cleared in hideBubbleTip. The inflated views stay referenced, so
     * setVisible can still toggle the tip view.
     */
    private PopupWindow mBubbleTip;
    private View mBubbleTipView;
    private TextView mBubbleTipTextView;

    /**
     * True while the list popup is requested open. showAgifList sets it at once, before any
     * opening animation finishes.
     */
    protected boolean mIsShowAgifList = false;

    /**
     * Animator sets built once in createAnimatorSet. They stay null when the list or button
     * container is missing, and the animate methods return early in exactly that case.
     */
    private AnimatorSet mPopupOnAnimator;
    private AnimatorSet mPopupOffAnimator;
    private AnimatorSet mPopupOnButtonAnimator;
    private AnimatorSet mPopupOffButtonAnimator;

    /**
     * State captured on entering multi-window, so the list and tray enable state can be restored
     * on leaving it.
     */
    private boolean mIsShownAgifListBeforeMultiWindow;
    private boolean mIsHoldBeforeMultiWindow;

    /**
     * Inflater kept from onCreateView for the custom toast layout; cleared in onDestroy.
     */
    private LayoutInflater mInflater;

    /**
     * Creates a fresh presenter on every call; onCreate keeps the one it gets in mPresenter.
     */
    @Override
    public AgifPresenter createPresenter() {
        return new AgifPresenter();
    }

    /**
     * Handler bound to the looper of the thread that constructs the fragment. It defers the sent
     * toast and the bubble tip, and turns smart info callbacks into UI updates on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case AGIF_SENT_TOAST:
                    displayStickerSentToast();
                    break;
                case SHOW_BUBBLE_TIP:
                    showBubbleTip();
                    break;
                case SMART_INFO_CHANGE:
                    // Re-checks whether the panel may show at all. When it may not, an open list
                    // is also closed so it does not stay over the call screen.
                    boolean show = AgifCallServiceUtils.needToShowAgifFragment(getContext());
                    setVisible(show);
                    if (!show && mIsShowAgifList) {
                        showAgifList(false);
                    }
                    break;
            }
        }
    };

    /**
     * Required by the UI interface; takes no action here.
     */
    @Override
    public void onAgifViewStateChanged(boolean isVisible) {
        /* empty */
    }

    @Override
    public void onDialpadVisibilityChange(boolean isShown) {
        // A null activity, as when the fragment is detached, skips all work.
        InCallActivity inCallActivity = (InCallActivity) getActivity();

        if (mAgifContainer != null && inCallActivity != null) {
            boolean isDialPadVisible = inCallActivity.isDialpadVisible();

            // Either the event or the activity's own dialpad state is enough to close the list and
            // hide the container. The container comes back only when both report hidden, and
            // setVisible may still refuse it.
            if (isShown || isDialPadVisible) {
                if (mIsShowAgifList) {
                    showAgifList(false);
                }

                if (isAgifContainerVisible()) {
                    setVisible(false);
                }
            } else {
                if (!isAgifContainerVisible()) {
                    setVisible(true);
                }
            }
        }
    }

    @Override
    public void onSelectAgifContents(Uri selectedAgifUri) {
        Log.d(TAG, "onSelectAgifContents = " + selectedAgifUri);
        // Closes the list before sending, so the popup-off animation runs while the message goes
        // out.
        showAgifList(false);

        // Stores the chosen URI as the most recent sent sticker on the displayed call's contact
        // cache entry. Nothing is stored when there is no call or no entry.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry contactCache =
                    ContactInfoCache.getInstance(getContext()).getInfo(call.getId());
            if (contactCache != null) {
                contactCache.recentSendingUrl = selectedAgifUri;
            }
        }

        CoreAppsManager.getInstance().sendUriMessage(selectedAgifUri);
        AgifCallServiceUtils.insertStickerSentLog(getContext());
        // Any pending toast is removed first, so the check below always finds the queue empty and
        // the toast appears 1.5 s after the latest selection. Example: three picks 0.5 s apart
        // give one toast, 1.5 s after the third.
        cancelSentStickerToast();

        if (!mHandler.hasMessages(AGIF_SENT_TOAST)) {
            mHandler.sendEmptyMessageDelayed(AGIF_SENT_TOAST, AGIF_SENT_TOAST_DELAY);
        }
    }

    @Override
    public void onSmartInfoChanged() {
        // Posted rather than handled directly, so the visibility update runs on the handler's
        // thread.
        mHandler.sendEmptyMessage(SMART_INFO_CHANGE);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            // Agif change to Gone view to not show the Agif container on Multiwindow
            mIsHoldBeforeMultiWindow = CallList.getInstance().hasHoldCall();

            // Saved so that leaving multi-window can reopen the list if it was open.
            setIsShownAgifListBeforeMultiWindow(isShowAgifList());

            setVisible(false);
            showAgifList(false);
        } else {
            // On leaving multi-window, the container returns only if the panel may still show, and
            // the list reopens in its saved state. The tray is disabled only if a call went on
            // hold during multi-window, because the hold state was recorded on entry.
            if (AgifCallServiceUtils.needToShowAgifFragment(getContext())) {
                setVisible(true);
                showAgifList(isShownAgifListBeforeMultiWindow());

                if (!mIsHoldBeforeMultiWindow && CallList.getInstance().hasHoldCall()) {
                    setEnableSlidingTrayIcon(false);
                }
            }
        }

        // Keeps the previous size when the adapter has none, so arrangeAgifLayout still gets the
        // last known bounds.
        if (UiAdapter.getInstance().getContentViewSize() != null) {
            mContentViewSize = UiAdapter.getInstance().getContentViewSize();
        }

        arrangeAgifLayout(mContentViewSize);
    }

    @Override
    public void onContentViewChanged(Point newContentViewSize) {
        Log.d(TAG, "onContentViewChanged = " + newContentViewSize);

        // A null size is ignored and the previous size is kept.
        if (newContentViewSize != null) {
            mContentViewSize = newContentViewSize;

            arrangeAgifLayout(newContentViewSize);
        }
    }

    @Override
    public void onMobileKeyboardChanged() {
        // A covering mobile keyboard hides the container and closes the list. Otherwise the
        // container returns if the panel is allowed, and the tray is disabled while any call is on
        // hold.
        if (InCallUtils.isMobileKeyboardCovered()) {
            setVisible(false);
            showAgifList(false);
        } else if (AgifCallServiceUtils.needToShowAgifFragment(getContext()) &&
                !InCallUtils.isMobileKeyboardCovered()) {
            setVisible(true);

            if (CallList.getInstance().hasHoldCall()) {
                setEnableSlidingTrayIcon(false);
            }
        }

        if (UiAdapter.getInstance().getContentViewSize() != null) {
            mContentViewSize = UiAdapter.getInstance().getContentViewSize();
        }

        arrangeAgifLayout(mContentViewSize);
    }

    /**
     * Places the tray button row and sets the list's bottom margin from the content size. Null
     * bounds do nothing. A height of 0 or less hides the button row with INVISIBLE, which keeps
     * its space, and leaves all margins unchanged.
     */
    protected void arrangeAgifLayout(Point drawerBounds) {
        Log.d(TAG, "arrangeAgifLayout = " + drawerBounds);
        if (drawerBounds == null) {
            return;
        }
        int bottomMargin = 0;
        if (drawerBounds.y <= 0) {
            if (mButtonContainer != null &&
                    mButtonContainer.getVisibility() == View.VISIBLE) {
                mButtonContainer.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mButtonContainer != null &&
                    mButtonContainer.getVisibility() == View.INVISIBLE) {
                mButtonContainer.setVisibility(View.VISIBLE);
            }

            // Example: height 2000 px gives 1100. With a 40 px offset dimension the row's top
            // margin becomes 1060 px.
            int horizontalPos = (int) (drawerBounds.y * CALLER_INFO_SCALE);
            if (mButtonContainer != null) {
                Context context = getContext();
                int offset = (int) context.getResources().getDimension(R.dimen.agif_tray_icon_button_margin_top);
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) mButtonContainer.getLayoutParams();
                marginLayoutParams.topMargin = horizontalPos - offset;
                mButtonContainer.setLayoutParams(marginLayoutParams);
            }

            if (mAgifListContainer != null) {
                // The list clears the navigation bar only when one exists, the app is not in
                // multi-window and no mobile keyboard covers the screen. Otherwise the margin is
                // 0.
                bottomMargin =
                        (ScreenControlUtils.hasNavigationBar(getContext())
                        && !UiAdapter.getInstance().isInMultiWindowMode()
                        && !InCallUtils.isMobileKeyboardCovered()) ?
                                ScreenControlUtils.getNavigationBarHeight(getContext()) : 0;
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) mAgifListContainer.getLayoutParams();
                marginLayoutParams.bottomMargin = bottomMargin;
                mAgifListContainer.setLayoutParams(marginLayoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick = " + v.getId());
        // Only the add button is handled. Without network permission, a dialog asks for it.
        // Otherwise the recommendation page opens unless the button is already selected, so a
        // repeated tap does not rebuild the page.
        switch (v.getId()) {
            case R.id.agif_list_add_button:
                VoiceCallAppLogging.agifScreen_addAgif();
                if (!StubAppListFactory.isNetworkPermissionAllowed()) {
                    AgifCallServiceUtils.showNetworkConnectionAllowDialog(getContext());
                } else {
                    if (mAgifAddButton != null && !mAgifAddButton.isSelected()) {
                        showRecommendPage(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG,"onCreate");
        // Registration here is mirrored in onDestroy under the same feature check, so the two must
        // change together.
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().addMobileKeyboardListener(this);
        }
        InCallPresenter.getInstance().addContentViewChangeListener(this);
        mPresenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agif_fragment, container, false);
        Log.d(TAG,"onCreateView");
        // Kept for inflating the toast layout later in displayStickerSentToast.
        mInflater = inflater;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG,"onActivityCreated");
        // The first layout uses whatever size the adapter knows now. If that is null,
        // arrangeAgifLayout does nothing until a content change arrives.
        mContentViewSize = UiAdapter.getInstance().getContentViewSize();
        arrangeAgifLayout(mContentViewSize);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
    }

    @Override
    public void onResume () {
        super.onResume();
        Log.d(TAG,"onResume");
        // Lets the presenter refresh on every resume, then reapplies the layout with the last
        // known size.
        mPresenter.onUiResume();
        arrangeAgifLayout(mContentViewSize);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy");
        // Unregisters the listeners onCreate added and dismisses the bubble tip. It also detaches
        // the pager's adapter and pre-draw listener, so they no longer reference this fragment.
        mInflater = null;
        hideBubbleTip();
        if (InCallUIFeature.hasFeature("support_mobile_keyboard")) {
            InCallPresenter.getInstance().removeMobileKeyboardListener(this);
        }
        InCallPresenter.getInstance().removeContentViewChangeListener(this);
        if (mAgifViewPager != null) {
            mAgifViewPager.getViewTreeObserver().removeOnPreDrawListener(mAgifPagerAdapterPreDrawListener);
            mAgifViewPager.setAdapter(null);
            mAgifViewPager = null;
        }

        // Frees Glide's in-memory cache and bitmap pool, which hold the decoded sticker images.
        Glide.get(getContext()).clearMemory();
        Glide.get(getContext()).getBitmapPool().clearMemory();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG,"onViewCreated");
        // Looks up every view, sizes the title text, and fills the pager and tray from the package
        // count. Under the enhanced service feature it also binds the add button and the
        // recommendation grid. Animators are built last, and the popup show and hide paths depend
        // on them.
        mAgifContainer = view.findViewById(R.id.agif_container);
        mButtonContainer = (HorizontalScrollView) view.findViewById(R.id.button_container);
        mAgifSlidingTrayIcons = (AgifSlidingTrayIcons) view.findViewById(R.id.agif_open_button);
        mAgifListContainer = view.findViewById(R.id.agif_list_container);
        mAgifListTextContainer = view.findViewById(R.id.agif_list_text_container);

        mAgifListText = (TextView) view.findViewById(R.id.agif_list_text);
        if (mAgifListText != null) {
            Context context = getContext();
            Resources resources = context.getResources();
            // getDimension returns pixels, so dividing by density gives dp before the scaling
            // factor is applied. Example: 48 px at density 3 is 16 dp, then multiplied by that
            // factor.
            float textSize = resources.getDimension(R.dimen.agif_list_text_size);
            float scale = GraphicResourceUtils.getDensity(context);
            mAgifListText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (textSize / scale) *
                    GraphicResourceUtils.setTextSizeUntilLargeSize(context));
        }

        mAgifListSubText = (TextView) view.findViewById(R.id.agif_list_sub_text);
        if (mAgifListSubText != null) {
            String callerName = NameNumberUtils.getPrimaryCallerName();
            // An empty caller name is replaced by a single space, so the formatted subtitle is
            // still built.
            updateAgifListSubText(TextUtils.isEmpty(callerName) ? " " : callerName);
        }

        mAgifListSubTextTopSticker = (TextView) view.findViewById(R.id.agif_list_sub_text_top_sticker);
        if(mAgifListSubTextTopSticker != null) {
            // The top-stickers subtitle starts hidden; updatePickerTitle shows it only on the
            // top-stickers tab.
            mAgifListSubTextTopSticker.setVisibility(View.INVISIBLE);
        }

        mAgifPackageSize = StickerOrderManager.getInstance().getAgifOrderSize();

        mAgifViewPager = (AgifViewPager) view.findViewById(R.id.agif_list_page);
        mAgifBottomDivider = view.findViewById(R.id.agif_indicator_bottom_divider);
        mAgifBottomBg = view.findViewById(R.id.agif_indicator_bottom_bg);
        mAgifPagerAdapter = new AgifPagerAdapter(getContext(), "calling");
        mAgifSlidingTabLayout = (AgifSlidingTabLayout) view.findViewById(R.id.agif_list_bottom);
        mAgifTabContainer = view.findViewById(R.id.agif_tab_container);

        mAgifTabIndicator = (AgifTabIndicator) view.findViewById(R.id.agif_list_page_indicator);
        if (mAgifViewPager != null) {
            mAgifViewPager.setAdapter(mAgifPagerAdapter);
            mAgifViewPager.setAgifTabIndicator(mAgifTabIndicator);
            mAgifViewPager.setFocusable(true);
            // The pre-draw listener records the pager width once layout gives it a size; onDestroy
            // removes it.
            mAgifViewPager.getViewTreeObserver().addOnPreDrawListener(mAgifPagerAdapterPreDrawListener);

            if (mAgifPagerAdapter != null) {
                // The adapter builds its tab indicator from the pager before the data change is
                // announced.
                mAgifPagerAdapter.createTabIndicator(mAgifViewPager);
                mAgifPagerAdapter.notifyDataSetChanged();
            }

            // Tray icons are built only when the pager exists, and createAgifSlidingTrayIcons
            // skips a count of 0.
            createAgifSlidingTrayIcons(mAgifPackageSize);

            if (mAgifSlidingTabLayout != null) {
                mAgifSlidingTabLayout.setViewPager(mAgifViewPager);
            }
        }

        if (InCallUIFeature.hasFeature("agif_enhanced_service")) {
            mAgifAddButton = (ImageView) view.findViewById(R.id.agif_list_add_button);

            if (mAgifAddButton != null) {
                mAgifAddButton.setOnClickListener(this);
                mAgifAddButton.setVisibility(View.VISIBLE);
                // Calls a hidden View method by reflection to set the button's hover popup type.
                ReflectUtil.invoke(mAgifAddButton, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 1);
                mAgifAddButton.setContentDescription(getString(R.string.agif_pickers_add_tab_description));
            }

            View addBtnDivider = view.findViewById(R.id.agif_list_add_button_divider);

            if (addBtnDivider != null) {
                addBtnDivider.setVisibility(View.VISIBLE);
            }

            mAgifRecommendContainer = view.findViewById(R.id.agif_recommend_list);
            mAgifRecommendView = (GridView) view.findViewById(R.id.agif_recommend_view);

            SecMoreButton findMoreBtn = (SecMoreButton) view.findViewById(R.id.find_more);

            if (findMoreBtn != null) {
                findMoreBtn.setOnClickListener(getMoreButtonClickListener());
            }

            // Builds the recommendation grid once at start, so the badge and the support message
            // are in place before the page is opened.
            updateRecommendPage();
        }

        mPresenter.getAgifUriAtCurrentCall();
        // The animators must exist before any show or hide call runs an animation.
        createAnimatorSet();
    }

    /**
    * Calculate View pager's adapter page width in arrange layout
    */
    private ViewTreeObserver.OnPreDrawListener mAgifPagerAdapterPreDrawListener =
            new ViewTreeObserver.OnPreDrawListener () {
        // Updates the cached width only when it changed and is positive, which ignores the zero
        // width before layout. Returning true lets the draw continue.
        public boolean onPreDraw() {
            if (mAgifViewPager != null &&
                     mAgifViewPager.getViewTreeObserver().isAlive() &&
                     mAgifViewPagerWidth != mAgifViewPager.getWidth() &&
                     mAgifViewPager.getWidth() > 0) {
                mAgifViewPagerWidth = mAgifViewPager.getWidth();
            }
            return true;
        }
    };

    @Override
    public void showAgifList(boolean show) {
        Log.d(TAG, "showAgifList = " + show);
        Call call;
        Context context;
        CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
        CallList callList = CallList.getInstance();

        if (show) {
            if (!mIsShowAgifList) {
                animateForPopupOn();
            } else {
                // Call buttons are left untouched during an incoming call.
                if (callButtonUi != null && !callList.hasIncomingCall()) {
                    callButtonUi.setVisible(false);
                }
            }
        } else {
            if (mIsShowAgifList && !callList.hasHoldCall()) {
                animateForPopupOff();
            } else {
                if (mButtonContainer != null) {
                    mButtonContainer.setAlpha(ANIM_ALPHA_SHOW);
                    mButtonContainer.setVisibility(View.VISIBLE);
                }

                if (mAgifSlidingTrayIcons != null) {
                    mAgifSlidingTrayIcons.setVisibility(View.VISIBLE);
                }

                if (mAgifListContainer != null) {
                    mAgifListContainer.setVisibility(View.GONE);
                }

                if (callButtonUi != null && !callList.hasIncomingCall()) {
                    callButtonUi.setVisible(true);
                }
            }
        }
        // Set immediately, so isShowAgifList reports the target state even while the animation is
        // still running.
        mIsShowAgifList = show;

        CallCardUi callCardUi = UiAdapter.getInstance().getCallCardUi();
        ContactInfoCache cache;
        ContactInfoCache.ContactCacheEntry contactCache;

        if (callCardUi != null) {
            call = InCallUtils.getCallToDisplay(callList, null, false);

            if (call != null) {
                context = getView().getContext();
                cache = ContactInfoCache.getInstance(context);
                contactCache = cache.getInfo(call.getId());

                if (contactCache != null) {
                    // A GIF photo takes priority. The still photo is set only when a personal
                    // photo is available; otherwise the card image is left as it is.
                    if (contactCache.gifPhoto != null) {
                        callCardUi.setPrimaryGifImage(contactCache.gifPhoto);
                    } else {
                        if (contactCache.isPersonalPhotoAvailable) {
                            callCardUi.setPrimaryImage(call, contactCache, contactCache.photo, contactCache.isPersonalPhotoAvailable);
                        }
                    }
                }

                callCardUi.setCallCardPriority();
            }
        }

        // The navigation bar colours follow the displayed call's state once the list state has
        // changed.
        if (getActivity() != null) {
            call = InCallUtils.getCallToDisplay(callList, null, true);

            if (call != null) {
                ((InCallActivity) getActivity()).updateNavigationBarIconColor(call.getState());
                ((InCallActivity) getActivity()).updateNavigationBarBgColor();
            }
        }
    }

    /**
     * Builds size tray icons and asks the presenter to start the outgoing-call animation if
     * needed. A size of 0 does neither. A non-zero size needs mAgifSlidingTrayIcons to be bound.
     */
    private void createAgifSlidingTrayIcons(int size) {
        Log.d(TAG, "updateAgifIconSlidingLayout = " + size);
        if (size != 0) {
            mAgifSlidingTrayIcons.createAgifSlidingTrayIcons(size);
            getPresenter().startOutgoingCallAnimationIfNeeded();
        }
    }

    @Override
    public void startOutgoingCallAnimation() {
        if (mAgifSlidingTrayIcons != null) {
            if (isShownAgifSlidingTrayIcon()) {
                Log.d(TAG, "startOutgoingCallAnimation isShownAgifSlidingTrayIcon()-" +
                        isShownAgifSlidingTrayIcon());

                if (mButtonContainer != null) {
                    // Scrolls after 100 ms to the start edge of the row: the right end in RTL, the
                    // left otherwise.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (InCallPresenter.isRtl()) {
                                mButtonContainer.fullScroll(View.FOCUS_RIGHT);
                            } else {
                                mButtonContainer.fullScroll(View.FOCUS_LEFT);
                            }
                        }
                    }, 100);
                }

                mAgifSlidingTrayIcons.startOutgoingCallAnimation();

                // The tip is queued only when the induce service asks for it, the container shows
                // outside multi-window, the RTT view is hidden and no tip is already pending.
                // Repeated calls therefore queue a single tip.
                if (AgifInduceServiceManager.needToShowOutgoingAgifCallBubbleTip()
                 && isShowAgifContainer() && !InCallPresenter.getInstance().getActivity().isRttFragmentVisible()
                 && !mHandler.hasMessages(SHOW_BUBBLE_TIP)) {
                    mHandler.sendEmptyMessageDelayed(SHOW_BUBBLE_TIP, SHOW_BUBBLE_TIP_DELAY);
                }
            }
        }
    }

    @Override
    public boolean isShownAgifSlidingTrayIcon() {
        // True only when the tray view exists and is VISIBLE; INVISIBLE and GONE both count as
        // hidden.
        return mAgifSlidingTrayIcons != null && mAgifSlidingTrayIcons.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isShowRecommendPage() {
        // Reads the add button's selected state. It is false when the feature left the button
        // unbound.
        return mAgifAddButton != null ? mAgifAddButton.isSelected() : false;
    }

    @Override
    public boolean isShowAgifList() {
        Log.d(TAG, "isShowAgifList = " + mIsShowAgifList);
        return mIsShowAgifList;
    }

    @Override
    public void selectAgifPage(int position) {
        Log.d(TAG, "selectAgifPage() : " + position);

        // Leaving the recommendation page first makes the pager visible again before it is moved.
        if (isShowRecommendPage()) {
            showRecommendPage(false);
        }

        if (mAgifViewPager != null) {
            mAgifViewPager.setCurrentItem(position, true);
            // Keeps the pager's own tab indicator in step; the title then follows the new
            // position.
            mAgifViewPager.getAgifTabIndicator().updateAgifTabIndicator(position);
        }

        updatePickerTitle(position);
    }

    @Override
    public boolean isShowAgifContainer() {
        // Unlike isAgifContainerVisible, this also returns false in multi-window mode, even when
        // the view is visible.
        return mAgifContainer != null && isAgifContainerVisible() &&
                !UiAdapter.getInstance().isShowMultiWindowMode();
    }

    private boolean isAgifContainerVisible() {
        return mAgifContainer != null && mAgifContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setVisible(boolean isVisible) {
        Log.d(TAG, "setVisible = " + isVisible);

        // Hiding is always allowed; showing only when the agif fragment needs to be shown
        if (!AgifCallServiceUtils.needToShowAgifFragment(getContext()) && isVisible) {
            return;
        }

        InCallActivity inCallActivity = (InCallActivity) getActivity();

        if (mAgifContainer != null && inCallActivity != null) {
            boolean isDialPadVisible =  inCallActivity.isDialpadVisible();

            if (isVisible && isDialPadVisible) {
                return;
            }

            mAgifContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);

            CallCardUi callCardUi = UiAdapter.getInstance().getCallCardUi();

            if (callCardUi != null) {
                callCardUi.setCallCardPriority();
                callCardUi.updateCrbtLayout();

                // The bubble tip view follows the container only when a call card UI exists.
                if (mBubbleTipView != null) {
                    mBubbleTipView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void notifyAgifSetChanged() {
        // Works only under the enhanced service feature. It refreshes pager data and then the
        // title for the current page, and it requires mAgifViewPager to be non-null.
        Log.d(TAG, "notifyAgifSetChanged()");

        if (InCallUIFeature.hasFeature("agif_enhanced_service")) {
            if (mAgifPagerAdapter != null) {
                mAgifPagerAdapter.notifyDataSetChanged();
            }

            updatePickerTitle(mAgifViewPager.getSelectedPage());
        }
    }

    @Override
    public void refreshAgifPage() {
        Log.d(TAG, "refreshAgifPage()");

        // Re-reads the package count. With zero packages nothing is rebuilt, and the current tray
        // and pager stay as they are.
        mAgifPackageSize = StickerOrderManager.getInstance().getAgifOrderSize();
        if (mAgifPackageSize > 0) {
            createAgifSlidingTrayIcons(mAgifPackageSize);

            if (mAgifPagerAdapter != null) {
                mAgifPagerAdapter.notifyDataSetChanged();
                mAgifPagerAdapter.createTabIndicator(mAgifViewPager);
            }

            // Reapplies the recommendation page so it stays shown over the rebuilt pager.
            if (isShowRecommendPage()) {
                showRecommendPage(true);
            }
        }
    }

    @Override
    public void showRecommendPage(boolean isShow) {
        if (InCallUIFeature.hasFeature("agif_enhanced_service")) {
            if (mAgifAddButton != null) {
                mAgifAddButton.setSelected(isShow);
            }

            Log.d(TAG, "toggleRecommendPage = " + isShow);

            if (mAgifRecommendContainer != null) {
                mAgifRecommendContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }

            if (mAgifRecommendView != null) {
                mAgifRecommendView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }

            if (mAgifViewPager != null) {
                mAgifViewPager.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
            }

            boolean hasNewRecommendedApps = RecommendStickerManager.getInstance().hasNewRecommendedContents();

            // Opening the page while new content exists clears the badge and tells the loader the
            // content was seen.
            if (isShow && hasNewRecommendedApps) {
                updateNewBadge(false);
                AgifLoader.getInstance().checkedRecommededApps();
            }

            if (mAgifTabIndicator != null && isShow) {
                if (isShow) {
                    mAgifTabIndicator.setEnabled(true);
                    // Position -1 marks the top-stickers tab for both the indicator and
                    // updatePickerTitle.
                    mAgifTabIndicator.updateAgifTabIndicator(-1);
                    updatePickerTitle(-1);
                } else {
                    updatePickerTitle(mAgifViewPager.getSelectedPage());
                }
            }

            // Rebuilding the grid also resets its visibility from isSupportGalaxyApps, and that
            // decides what is finally shown.
            updateRecommendPage();
        }
    }

    @Override
    public void updateRecommendPage() {
        // Does nothing when the grid is unbound, which is the case without the enhanced service
        // feature. Each call installs a new adapter.
        if (mAgifRecommendView != null) {
            boolean isSupportGalaxyApps = StubAppListFactory.isSupportGalaxyApps();
            AgifRecommendImageAdapter adapter = new AgifRecommendImageAdapter(getContext());

            mAgifRecommendView.setAdapter(adapter);
            mAgifRecommendView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "onItemClick " + view + " : " + position);
                    // Forwards the grid tap to the cell view, so the cell's own click handling
                    // runs.
                    view.performClick();
                }
            });

            mAgifRecommendView.setFocusable(false);
            // The grid shows only when isSupportGalaxyApps is true. Otherwise the not-supported
            // container shows in its place, with tablet or phone wording.
            mAgifRecommendView.setVisibility(isSupportGalaxyApps ? View.VISIBLE : View.INVISIBLE);

            updateNewBadge(RecommendStickerManager.getInstance().hasNewRecommendedContents());

            int notSupportId = R.string.agif_recommend_not_support_phone;

            if (InCallUIFeature.hasFeature("tablet_device")) {
                notSupportId = R.string.agif_recommend_not_support_tablet;
            }

            TextView notSupportTextView =
                    (TextView) getView().findViewById(R.id.agif_recommend_not_support_text_view);
            notSupportTextView.setText(notSupportId);
            getView().findViewById(R.id.agif_recommend_not_support_container)
                    .setVisibility(isSupportGalaxyApps ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Uses the add button's foreground as a new-content badge; null removes it.
     */
    private void updateNewBadge(boolean hasNewRecommendedApps) {
        if (mAgifAddButton != null) {
            AgifNewBadgeDrawable badgeDrawable = new AgifNewBadgeDrawable(getContext());

            Log.d(TAG, "updateNewBadge = " + hasNewRecommendedApps +
                    ", badgeDrawable = " + badgeDrawable);
            mAgifAddButton.setForeground(hasNewRecommendedApps ? badgeDrawable : null);
        }
    }

    @Override
    public void setEnableSlidingTrayIcon(boolean isEnable) {
        Log.d(TAG, "setEnableSlidingTrayIcon = " + isEnable);

        // The enable state changes only when at least one package exists.
        int agifPackageCount = StickerOrderManager.getInstance().getAgifOrderSize();

        if (mAgifSlidingTrayIcons != null && agifPackageCount > 0) {
            mAgifSlidingTrayIcons.setEnabled(isEnable);
        }
    }

    @Override
    public void updatePickerTitle(int position) {
        if (InCallUIFeature.hasFeature("agif_enhanced_service")) {
            Log.d(TAG, "updatePickerTitle() : " + position);
            TextView subTextDownload =
                    (TextView) getView().findViewById(R.id.agif_list_sub_text_download);
            TextView subTextDownloadAppsInformation =
                    (TextView) getView().findViewById(R.id.agif_list_sub_text_download_apps_information);
            SecMoreButton findMoreButton = (SecMoreButton) getView().findViewById(R.id.find_more);

            boolean isKorea = InCallUIFeature.hasFeature("feature_kor");
            boolean isTopStickerTab = position < 0 ? true : false;
            boolean isDownloadPage = false;
            boolean isOwnerStickers = false;
            boolean isTabState = false;

            AgifOrderInfo orderInfo = null;

            if (position == 0) {
                // Page 0 shows its title and caller subtitle only when recent stickers exist for
                // calling.
                isOwnerStickers = RecentStickerManager.getInstance().getAgifStickerRecentInfoSize(
                        "calling") > 0 ? true : false;

                if (findMoreButton != null) {
                    findMoreButton.setVisibility(View.INVISIBLE);
                }

                if (mAgifListText != null) {
                    mAgifListText.setVisibility(isOwnerStickers ? View.VISIBLE : View.INVISIBLE);
                    mAgifListText.setText(R.string.agif_pickers_title);
                }

                if (mAgifListSubText != null) {
                    mAgifListSubText.setVisibility(isOwnerStickers ? View.VISIBLE : View.INVISIBLE);
                }

                if (mAgifListSubTextTopSticker != null) {
                    mAgifListSubTextTopSticker.setVisibility(View.INVISIBLE);
                }

                if (subTextDownload != null) {
                    subTextDownload.setVisibility(View.INVISIBLE);
                }

                if (subTextDownloadAppsInformation != null) {
                    subTextDownloadAppsInformation.setVisibility(View.INVISIBLE);

                    // Without the feature_kor feature, the apps information text is GONE rather
                    // than INVISIBLE, which frees its space.
                    if (!isKorea) {
                        subTextDownloadAppsInformation.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!isTopStickerTab) {
                    // Example: position 3 reads order entry 2. If that package is not installed,
                    // the page is treated as a download page.
                    orderInfo = getAgifOrderByPosition(position - 1);
                    isDownloadPage = !AgifStubAppManager.getInstance().isInstalledPackage(orderInfo);
                }

                if (mAgifListText != null) {
                    mAgifListText.setVisibility(View.VISIBLE);
                    int titleId = R.string.agif_pickers_title;

                    // The title prefers top stickers, then download, and otherwise uses the
                    // default picker title.
                    if (isTopStickerTab) {
                        titleId = R.string.agif_pickers_title_top_stickers;
                    } else if (isDownloadPage) {
                        titleId = R.string.agif_pickers_title_download_stickers;
                    }

                    mAgifListText.setText(titleId);
                }

                if (subTextDownload != null) {
                    subTextDownload.setVisibility(isDownloadPage ? View.VISIBLE : View.INVISIBLE);

                    if (orderInfo != null) {
                        String appId = orderInfo.getPackageName();
                        String appTitle = AgifStubAppManager.getInstance().getAppTitleByAppID(appId);
                        subTextDownload.setText(
                                getResources().getString(R.string.agif_pickers_sub_title_download_stickers, appTitle));
                    }
                }

                if (subTextDownloadAppsInformation != null) {
                    subTextDownloadAppsInformation.setVisibility(
                            isDownloadPage ? View.VISIBLE : View.INVISIBLE);

                    if (!isKorea) {
                        subTextDownloadAppsInformation.setVisibility(View.GONE);
                    }
                }

                if (mAgifListSubTextTopSticker != null) {
                    mAgifListSubTextTopSticker.setVisibility(
                            isTopStickerTab ? View.VISIBLE : View.INVISIBLE);
                    String subtitle = getResources().getString(R.string.agif_pickers_sub_title_top_stickers);
                    mAgifListSubTextTopSticker.setText(subtitle);
                }

                if (findMoreButton != null) {
                    boolean isSimBasedSSKU =
                            InCallUIFeature.hasFeature("autoconfig_simbased_ssku");
                    boolean isSupportGalaxyApps = StubAppListFactory.isSupportGalaxyApps();
                    // Find-more shows only on the top-stickers tab, when isSupportGalaxyApps and
                    // CAN_SHOW_GALAXY_APPS both hold and the SIM-based SSKU feature is absent.
                    isTabState =
                        isTopStickerTab && isSupportGalaxyApps && !isSimBasedSSKU && AgifFeature.Function.CAN_SHOW_GALAXY_APPS;

                    findMoreButton.setVisibility(isTabState ? View.VISIBLE : View.INVISIBLE);
                }

                if (mAgifListSubText != null) {
                    // The caller subtitle shows only on pages of installed packages, and its text
                    // is refreshed from the current caller name every time.
                    mAgifListSubText.setVisibility(
                            (!isTopStickerTab && !isDownloadPage) ? View.VISIBLE : View.INVISIBLE);

                    String subtitle = NameNumberUtils.getPrimaryCallerName();
                    updateAgifListSubText(TextUtils.isEmpty(subtitle) ? " " : subtitle);
                }
            }
        }
    }

    @Override
    public void updateAgifListSubText(String primaryCallerName) {
        if (mAgifListSubText != null) {
            // Formats the caller name into the picker subtitle string.
            mAgifListSubText.setText(
                    getContext().getString(R.string.agif_pickers_sub_title, primaryCallerName));
        }
    }

    @Override
    public void updateButtonColor(boolean isShow) {
        Log.d(TAG, "updateButtonColor = " + isShow);

        if (mAgifBottomDivider != null) {
            mAgifBottomDivider.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }

        if (mAgifBottomBg != null) {
            mAgifBottomBg.setVisibility(isShow ? View.GONE : View.VISIBLE);
        }

        if (mAgifTabContainer != null) {
            int margin = (int) getResources().getDimension(R.dimen.agif_list_bottom_margin_side);

            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) mAgifTabContainer.getLayoutParams();
            marginLayoutParams.rightMargin = isShow ? margin : 0;
            marginLayoutParams.leftMargin = isShow ? margin : 0;
            mAgifTabContainer.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public void showBubbleTip() {
        // Any earlier tip is dismissed first, so only one popup exists at a time.
        hideBubbleTip();

        Context context = getContext();

        if (context != null) {
            mBubbleTipView = LayoutInflater.from(context).inflate(R.layout.agif_bubble_tip, null);

            mBubbleTipTextView = (TextView) mBubbleTipView.findViewById(R.id.sem_tip_popup_message);
            ViewTreeObserver treeObserver = mBubbleTipTextView.getViewTreeObserver();

            // Anchors to the first tray icon, so tray icons must already exist.
            final View buttonChildImage = mAgifSlidingTrayIcons.getChildImageView(0);

            if (buttonChildImage != null) {
                final int[] location = { 0, 0 };
                buttonChildImage.getLocationOnScreen(location);

                // A location of (0,0) is taken as not yet placed, and no tip is shown.
                if (location[0] != 0 || location[1] != 0) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    final int screenWidth = displayMetrics.widthPixels;

                    // After the text is measured, moves the popup so its bottom sits at the icon's
                    // top: y is the icon's y minus the text height, and the size becomes the
                    // measured text size. The listener removes itself so it runs once, and it
                    // skips when the fragment is detached.
                    treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            ViewTreeObserver tempViewTreeObserver =
                                    mBubbleTipTextView.getViewTreeObserver();

                            if (tempViewTreeObserver.isAlive() && isAdded()) {
                                tempViewTreeObserver.removeOnGlobalLayoutListener(this);

                                int textHeight = mBubbleTipTextView.getMeasuredHeight();
                                int xAxisLocation =
                                        getXlocationOfBubbletip(mBubbleTipView, buttonChildImage, location[0]);
                                mBubbleTip.update(xAxisLocation, location[1] - textHeight,
                                        mBubbleTipTextView.getMeasuredWidth(), mBubbleTipTextView.getMeasuredHeight());
                            }
                        }
                     });

                    // The popup's width is set to the span from the tip's x to the screen edge.
                    // Example: a 1080 px screen and x of 100 give 980.
                    mBubbleTip = new PopupWindow(mBubbleTipView, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    mBubbleTip.setTouchable(true);

                    mBubbleTip.setOutsideTouchable(true);

                    int xLocationOfBubbletip =
                            getXlocationOfBubbletip(mBubbleTipView, buttonChildImage, location[0]);
                    mBubbleTip.setWidth(screenWidth - xLocationOfBubbletip);

                    int gravityFlag = Gravity.LEFT | Gravity.TOP;

                    // In RTL the x offset counts from the right edge, matching
                    // getXlocationOfBubbletip.
                    if (PhoneModeUtils.isRTLMode()) {
                        gravityFlag = Gravity.RIGHT | Gravity.TOP;
                    }

                    mBubbleTip.showAtLocation(mAgifSlidingTabLayout, gravityFlag,
                            xLocationOfBubbletip, location[1]);

                    if (PhoneModeUtils.isRTLMode()) {
                        // Both views are mirrored, so the bubble shape flips while the text,
                        // mirrored twice, reads normally.
                        mBubbleTipView.setRotationY(180.0f);
                        mBubbleTipTextView.setRotationY(180.0f);
                    }
                }
            }
        }
    }

    @Override
    public void cancelSentStickerToast() {
        // Removes a queued sent toast; a toast already on screen is not affected.
        if (mHandler.hasMessages(AGIF_SENT_TOAST)) {
            mHandler.removeMessages(AGIF_SENT_TOAST);
        }
    }

    public void hideBubbleTip() {
        // Dismisses and clears the popup, so later calls do nothing until showBubbleTip runs
        // again.
        if (mBubbleTip != null) {
            mBubbleTip.dismiss();
            mBubbleTip = null;
        }
    }

    @Override
    public AgifPresenter.AgifUi getUi() {
        return this;
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while detached; callers check for null or rely
        // on being attached.
        return getActivity();
    }

    private View.OnClickListener getMoreButtonClickListener() {
        // Logs the tap and opens the store's call category.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick : GALAXY APPS");
                VoiceCallAppLogging.agifScreen_findMore();
                PackageHelpers.launchGalaxyAppsSotreToCallCategory();
            }
        };
    }

    private ObjectAnimator getPopupScaleUpAnimator(View view, Property<View, Float> property) {
        // Grows to full scale with an elastic curve, starting from whatever scale the view holds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, ANIM_POPUP_SCALE);
        animator.setInterpolator(new ElasticInterpolator());
        animator.setDuration(getResources().getInteger(R.integer.agif_popup_on_scale_anim_duration));
        return animator;
    }

    private ObjectAnimator getPopupAlphaAnimator(View view, boolean isPopupOn) {
        // The fade target and the duration resource both depend on the direction.
        int id = isPopupOn ? R.integer.agif_popup_on_alpha_anim_duration : R.integer.agif_popup_off_alpha_anim_duration;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, isPopupOn ? ANIM_ALPHA_SHOW : ANIM_ALPHA_HIDE);
        animator.setDuration(getResources().getInteger(id));
        return animator;
    }

    private ObjectAnimator getPopupScaleDownAnimator(View view, Property<View, Float> property) {
        // Shrinks to 0.9 with a cubic ease-in curve over the popup-off scale duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, ANIM_POPUP_SCALE_DOWN);
        animator.setInterpolator(new CubicEaseIn());
        animator.setDuration(getResources().getInteger(R.integer.agif_popup_off_scale_anim_duration));
        return animator;
    }

    private ObjectAnimator getButtonAlphaAnimator(View view, boolean isPopupOn) {
        int buttonId = isPopupOn ? R.integer.agif_popup_on_button_alpha_anim_duration : R.integer.agif_popup_off_button_alpha_anim_duration;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, isPopupOn ? ANIM_ALPHA_SHOW : ANIM_ALPHA_HIDE);
        animator.setDuration(getResources().getInteger(buttonId));
        return animator;
    }

    /**
     * Builds the list popup sets, with scale X, scale Y and alpha together, and a single-alpha set
     * for the button row. The popup-on button set fades the row out and the popup-off button set
     * fades it back in, in the order the popup animations chain them.
     */
    private void createAnimatorSet() {
        ObjectAnimator scaleX;
        ObjectAnimator scaleY;
        ObjectAnimator alpha;

        if (mAgifListContainer != null) {
            scaleX = getPopupScaleUpAnimator(mAgifListContainer, View.SCALE_X);
            scaleY = getPopupScaleUpAnimator(mAgifListContainer, View.SCALE_Y);
            alpha = getPopupAlphaAnimator(mAgifListContainer, true);

            mPopupOnAnimator = new AnimatorSet();
            mPopupOnAnimator.play(scaleX).with(scaleY).with(alpha);

            scaleX = getPopupScaleDownAnimator(mAgifListContainer, View.SCALE_X);
            scaleY = getPopupScaleDownAnimator(mAgifListContainer, View.SCALE_Y);
            alpha = getPopupAlphaAnimator(mAgifListContainer, false);

            mPopupOffAnimator = new AnimatorSet();
            mPopupOffAnimator.play(scaleX).with(scaleY).with(alpha);
        }

        ObjectAnimator buttonAlpha;

        if (mButtonContainer != null) {
            buttonAlpha = getButtonAlphaAnimator(mButtonContainer, false);
            mPopupOnButtonAnimator = new AnimatorSet();
            mPopupOnButtonAnimator.play(buttonAlpha);

            buttonAlpha = getButtonAlphaAnimator(mButtonContainer, true);
            mPopupOffButtonAnimator = new AnimatorSet();
            mPopupOffButtonAnimator.play(buttonAlpha);
        }
    }

    /**
     * Chains two steps. First the button row fades out. At its end the row and tray go GONE, the
     * list becomes visible at 0.9 scale and zero alpha, the call buttons hide, and then the list
     * grows and fades in. A running close animation is ended first, so its end callback runs
     * before this one starts.
     */
    private void animateForPopupOn() {
        if (mAgifListContainer == null || mButtonContainer == null) {
            return;
        }

        if (mPopupOffAnimator.isRunning()) {
            mPopupOffAnimator.end();
        }

        mButtonContainer.setAlpha(ANIM_ALPHA_SHOW);
        // Old listeners are dropped so repeated opens do not stack end callbacks. The listener
        // added just after start still receives the end event.
        mPopupOnButtonAnimator.removeAllListeners();
        mPopupOnButtonAnimator.start();
        mPopupOnButtonAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (mButtonContainer != null) {
                    mButtonContainer.setVisibility(View.GONE);
                }

                if (mAgifSlidingTrayIcons != null) {
                    mAgifSlidingTrayIcons.setVisibility(View.GONE);
                }

                if (mAgifListContainer != null) {
                    mAgifListContainer.setVisibility(View.VISIBLE);
                    mAgifListContainer.setScaleX(ANIM_POPUP_SCALE_DOWN);
                    mAgifListContainer.setScaleY(ANIM_POPUP_SCALE_DOWN);
                    mAgifListContainer.setAlpha(ANIM_ALPHA_HIDE);
                }

                CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
                CallList callList = CallList.getInstance();

                if (callButtonUi != null && !callList.hasIncomingCall()) {
                    callButtonUi.setVisible(false);
                }

                mPopupOnAnimator.start();
            }
        });
    }

    /**
     * Mirrors animateForPopupOn. The list shrinks and fades out. At its end the row and tray
     * return, with the row at zero alpha, the list goes GONE, the call buttons reappear, and the
     * row fades back in.
     */
    private void animateForPopupOff() {
        if (mAgifListContainer == null || mButtonContainer == null) {
            return;
        }

        if (mPopupOnAnimator.isRunning()) {
            mPopupOnAnimator.end();
        }

        // Resets the list to full scale and alpha so the close always starts from the open look,
        // even right after the open animation was ended.
        mAgifListContainer.setScaleX(ANIM_POPUP_SCALE);
        mAgifListContainer.setScaleY(ANIM_POPUP_SCALE);
        mAgifListContainer.setAlpha(ANIM_ALPHA_SHOW);

        mPopupOffAnimator.removeAllListeners();
        mPopupOffAnimator.start();
        mPopupOffAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                if (mButtonContainer != null) {
                    mButtonContainer.setVisibility(View.VISIBLE);
                    mButtonContainer.setAlpha(ANIM_ALPHA_HIDE);
                }

                if (mAgifSlidingTrayIcons != null) {
                    mAgifSlidingTrayIcons.setVisibility(View.VISIBLE);
                }

                if (mAgifListContainer != null) {
                    mAgifListContainer.setVisibility(View.GONE);
                }

                CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
                CallList callList = CallList.getInstance();

                if (callButtonUi != null && !callList.hasIncomingCall()) {
                    callButtonUi.setVisible(true);
                }

                mPopupOffButtonAnimator.start();
            }
        });
    }

    /**
     * Returns the tip's x offset: the icon's left edge in LTR, or the gap between the icon and the
     * right screen edge in RTL. Example: width 1080 and an icon at 100 that is 120 wide give 100
     * in LTR and 860 in RTL.
     */
    private int getXlocationOfBubbletip(View inflateView, View childImage, int childImageLocation) {
        int widthData = childImage.getMeasuredWidth();
        UiAdapter adapter = UiAdapter.getInstance();
        int deviceWidth = adapter.getDeviceDefaultWidth();

        int rightSidePos = deviceWidth - childImageLocation - widthData;
        int leftSidePos = childImageLocation;

        int xAxisLocation = leftSidePos;

        if (PhoneModeUtils.isRTLMode()) {
            xAxisLocation = rightSidePos;
        }

        return xAxisLocation;
    }

    /**
     * Places the sent toast near the top, at 26% of the content height when that is known.
     * Example: height 2000 gives a 520 px offset. Without a positive height, a standard toast is
     * used.
     */
    private void displayStickerSentToast() {
        Context context = getContext();

        if (context == null) {
            Log.d(TAG, "The context is null.");
        } else {
            Toast toast = new Toast(context);

            String agifSentToast = getContext().getResources().getString(R.string.agif_sent_toast);

            if (mContentViewSize != null && mContentViewSize.y > 0) {
                int screenHeight = mContentViewSize.y;
                int yOffset = (int) (screenHeight * 0.26);

                Log.d(TAG, "displayStickerSentToast yOffset = " + yOffset);

                toast.setGravity(Gravity.TOP, 0, yOffset);
                // Uses the inflater kept from onCreateView for the custom toast layout.
                View v = mInflater.inflate(R.layout.agif_sent_toast, null);
                TextView tv = (TextView) v.findViewById(R.id.toast_message);

                tv.setText(agifSentToast);
                toast.setView(v);
            } else {
                toast = Toast.makeText(context, agifSentToast, Toast.LENGTH_LONG);
            }

            // Both branches end up with the long duration.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Returns the order entry at position, or null when the list is missing or position is not
     * below its size.
     */
    private AgifOrderInfo getAgifOrderByPosition(int position) {
        List<AgifOrderInfo> agifOrders = StickerOrderManager.getInstance().getOrderList();
        if (agifOrders != null && agifOrders.size() > position) {
            return agifOrders.get(position);
        }
            return null;
    }

    /**
     * Accessors for the list state saved on entering multi-window.
     */
    public boolean isShownAgifListBeforeMultiWindow() {
        return mIsShownAgifListBeforeMultiWindow;
    }

    public void setIsShownAgifListBeforeMultiWindow(boolean isShowAgifList) {
        mIsShownAgifListBeforeMultiWindow = isShowAgifList;
    }
}

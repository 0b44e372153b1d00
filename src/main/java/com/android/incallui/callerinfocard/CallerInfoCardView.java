/*
 * Shows one caller-information line for an incoming or ongoing call, plus an optional CallPlus
 * panel with importance, subject, address, a map preview and an attached image. update() starts an
 * asynchronous query whose results arrive through onQueryCompleted(); each result is sorted into a
 * personal, profile or generic slot by its app type, and its type bit is OR-ed into a completion
 * mask. applyItemToView() runs once that mask matches the requested mask, or when the 5-second
 * handler timeout fires, and shows the single highest-priority item in the top view. The
 * setCallPlus* methods are called from outside to fill the CallPlus views, and the multi-window
 * and DeX hooks adjust their margins and map visibility.
 */
package com.android.incallui.callerinfocard;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.callerinfocard.item.CallerInfoCardItem;
import com.android.incallui.callerinfocard.item.ProfileItem;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.PackageHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

public class CallerInfoCardView extends RelativeLayout {

    /**
     * Tag used for every log line written by this view.
     */
    private static final String LOG_TAG = "CallerInfoCardView";

    private static final int LARGE_SCREEN_WIDTH_MIN = 600;

    private ViewGroup mTopView;

    private ImageView mTopIcon;

    private TextView mTopContent;

    private TextView mTopSubContent;

    private TextView mTopDate;

    private ImageView mTopThumbnail;

    private ImageView mCallPlusImportance;

    private TextView mCallPlusSubject;

    private ImageView mCallPlusSubjectIcon;

    private ImageView mCallPlusImageMap;

    private ImageView mCallPlusMap;

    private CardView mCallPlusMapCard;

    private CardView mCallPlusImageMapCard;

    private TextView mCallPlusAddress;

    private TextView mCallPlusImportanceText;

    private LinearLayout mMapImagelayout;

    private ViewStub mCallPlusMapViewStub;
    private RelativeLayout mCallPlusImportanceLayout;

    private Context mContext;

    /**
     * Bitmask of app types that have come back from the current query, built up in
     * onQueryCompleted(); 0 means nothing has arrived yet.
     */
    private int mQueryState;

    /**
     * Bitmask of app types the current query asked for, as returned by
     * CallerInfoCardUtils.startQuery(); compared against mQueryState to detect completion.
     */
    private int mQueryRequest;

    /**
     * Handler message code for the query timeout; while this message is pending, update() ignores
     * new requests.
     */
    private final static int CALLER_INFO_QUERY_COMPELETE = 100;

    /**
     * Timeout in milliseconds after which applyItemToView() runs even if not every requested type
     * has answered.
     */
    private final static int CALLER_INFO_QUERY_COMPELETE_DELAYED = 5000;

    /**
     * Entry the last query was started for; compared by reference in update() to avoid re-querying
     * the same contact.
     */
    private ContactInfoCache.ContactCacheEntry mContactCacheEntry;

    /**
     * Holds results of app types other than 1, 2 and 4; applyItemToView() trims it down to at most
     * one element.
     */
    private ArrayList<CallerInfoCardItem> mCallerInfoCardItemList;

    /**
     * Best personal item so far (app types 2 and 4), chosen by compareTo in addPersonalItem().
     */
    private CallerInfoCardItem mPersonalItem = null;

    /**
     * Profile item (app type 1, or set directly by the profile setters); the most recent
     * non-deleted one wins.
     */
    private CallerInfoCardItem mProfileItem = null;

    /**
     * Smart call item; when set it takes precedence over every other item in applyItemToView().
     */
    private CallerInfoCardItem mSmartCallItem = null;

    /**
     * Set by removeInfo(); when true, setTopItem() hides the top view again right after filling
     * it.
     */
    boolean isCallplus = false;

    /**
     * True once setTopItem() has finished; isShowing() reports it and applyItemToView() resets it
     * first.
     */
    private boolean mMarkUpTop = false;

    /**
     * Image popup dialog; kept so a repeated click reuses it, set back to null when the user taps
     * the popup to dismiss it.
     */
    private Dialog popupWindowImage = null;

    /**
     * Last image URI passed to setCallPlusMapImage(), loaded again into the popup's image view
     * when the image is clicked.
     */
    private String mImageUri = null;

    private boolean isImageOnly = false;

    private final Double MAX_SCREEN_ZOOM_DENSITY = 3.0;

    /**
     * Coordinates for the map click; both stay 0.0 until setCallPlusAddress() parses location
     * info, and that zero pair is what allows parsing.
     */
    private Double latitude = 0.0;

    private Double longitude = 0.0;

    /**
     * Base densities multiplied by 160 and a resolution factor in getProperDensities(); the last
     * entry marks the largest zoom.
     */
    private static float[] DENSITY_BASE_PIXEL = { 3.5f, 4.0f, 4.5f };

    private boolean isInMultiWindow = false;
    /**
     * HD, FHD and WQHD are indexes into the multiples array of getProperDensities(), as returned
     * by getCurrentResolution().
     */
    private final int HD = 0;

    private final int FHD = 1;

    private final int WQHD = 2;

    /**
     * Returns true only when the current densityDpi equals the last converted density. Example at
     * WQHD (factor 1.0): converted values are 560, 640 and 720, so only 720 counts as max zoom; at
     * FHD (0.75) they are 420, 480 and 540. A null array, from a failed resolution lookup, yields
     * false.
     */
    private boolean IsMaxZoomLevel() {
        int i;
        boolean iscurrentMaxZoom = false;
        int[] converted = getProperDensities(mContext, DENSITY_BASE_PIXEL);
        Configuration configuration = getResources().getConfiguration();
        int current_density = configuration.densityDpi;

        if (converted != null) {
            Log.d(LOG_TAG, "density length : " + converted.length);
            for (i = 0; i < converted.length; i++) {
                if ((current_density == converted[i]) && (i == (converted.length - 1))) {
                    Log.d(LOG_TAG, "MAX ZOOM LEVEL ");
                    iscurrentMaxZoom = true;
                }
            }
        }
        return iscurrentMaxZoom;
    }

    /**
     * Drops every collected item and hides the top view; nulling mContactCacheEntry makes the next
     * update() start a fresh query even for the same entry.
     */
    public void clear() {
        mProfileItem = null;
        mPersonalItem = null;
        mSmartCallItem = null;
        if (mCallerInfoCardItemList != null) {
            mCallerInfoCardItemList.clear();
        }
        mTopView.setVisibility(View.GONE);
        mContactCacheEntry = null;
    }

    public boolean isShowing() {
        return mMarkUpTop;
    }

    /**
     * Starts with an empty item list and both query masks at 0, so no completion can be detected
     * before update() is called.
     */
    public CallerInfoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCallerInfoCardItemList = new ArrayList<CallerInfoCardItem>();
        mContext = context;
        mQueryState = 0;
        mQueryRequest = 0;
    }

    /**
     * Finds the top-item views; when either CallPlus feature is on, also inflates the map stub and
     * then looks up the CallPlus views, which come from the stub's layout and are not found before
     * inflate() runs.
     */
    @Override
    protected void onFinishInflate() {
        Log.d(LOG_TAG, "onFinishInflate : ", true);
        super.onFinishInflate();

        mTopView = (ViewGroup) findViewById(R.id.caller_info_card_view_item_top);
        mTopIcon = (ImageView) findViewById(R.id.top_item_icon);
        mTopContent = (TextView) findViewById(R.id.top_item_content);
        mTopSubContent = (TextView) findViewById(R.id.top_item_sub_content);
        mTopDate = (TextView) findViewById(R.id.top_item_date);
        mTopThumbnail = (ImageView) findViewById(R.id.top_item_thumbnail);
        if (InCallUIFeature.hasFeature("ims_callplus") ||
                InCallUIFeature.hasFeature("ims_crane")) {
            mCallPlusMapViewStub = (ViewStub) findViewById(R.id.callplus_mapview_layout);
            mCallPlusMapViewStub.inflate();
            mCallPlusImportanceLayout = (RelativeLayout) findViewById(R.id.callPlusImportance_layout);
            if (mCallPlusImportanceLayout != null) {
                // Sets the importance row's bottom margin to a share of the application height
                // before the rest of the CallPlus views are wired.
                updateCallPlusImportanceBottomMargin();
            }

            mCallPlusImportance = (ImageView) findViewById(R.id.callPlusImportance);
            mCallPlusSubject = (TextView) findViewById(R.id.callPlusSubject);
            mCallPlusImportanceText = (TextView) findViewById(R.id.callPlusImportanceText);
            mCallPlusSubjectIcon = (ImageView) findViewById(R.id.callPlusSubjectIcon);
            mCallPlusAddress = (TextView) findViewById(R.id.call_plus_address);
            mCallPlusImageMap = (ImageView) findViewById(R.id.callPlusImageMap);
            mCallPlusMapCard = (CardView) findViewById(R.id.callPlusMapCard);
            mCallPlusImageMapCard = (CardView) findViewById(R.id.callPlusImageMapCard);
            mMapImagelayout = (LinearLayout) findViewById(R.id.callPlusMap_layout);

            // Hides the map layout at the largest display zoom and shows it otherwise.
            if (mMapImagelayout != null) {
                setVisibilityMapLayout();
            }
            // isEasyMode() is true whenever the setting is not 1, including when it is absent
            // (default 0); in that case the map layout height is replaced with the easy-mode
            // dimension.
            if (isEasyMode()) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMapImagelayout
                        .getLayoutParams();
                params.height = (int) (getResources()
                        .getDimension(R.dimen.enriched_call_map_image_layout_height_easy_mode));
                Log.d(this, "Easy Mode params.height:" + params.height, true);
                mMapImagelayout.setLayoutParams(params);
            }

            mCallPlusMap = (ImageView) findViewById(R.id.callPlusMap);
        }
    }

    /**
     * Reads the system setting with a default of 0 and returns true for any value other than 1.
     */
    private boolean isEasyMode() {
        return Settings.System.getInt(getContext().getContentResolver(),
                "easy_mode_switch", 0) != 1;
    }

    /**
     * Reads the framework's boolean resource for the navigation bar by name; returns false when a
     * mirror link connection is active, the context or resources are null, or the resource id is
     * not found.
     */
    private boolean hasNavigationBar(Context context) {
        boolean hasNavBar = false;
        if (!InCallUISystemDB.isConnectedMirrorLink() && context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                if (id > 0) {
                    hasNavBar = resources.getBoolean(id);
                }
            }
        }
        return hasNavBar;
    }

    /**
     * Replaces the profile item with a forwarding entry (app type 256, icon, content and date) and
     * shows it immediately, without waiting for the query to complete.
     */
    public synchronized void setProfileForwardingContent(int resId, String content, String date) {

        Log.d(LOG_TAG, "setProfileForwardingContent: " + content + " " + date, true);

        mProfileItem = new ProfileItem();
        mProfileItem.setAppType(256);
        mProfileItem.setIconRes(resId);
        mProfileItem.setContent(content);
        mProfileItem.setDate(date);
        applyItemToView();
    }

    /**
     * Empty or null content is ignored, so the current profile item and top view stay as they are.
     */
    public synchronized void setProfileContent(String content) {
        Log.d(LOG_TAG, "setProfileContent: " + content);

        if (!TextUtils.isEmpty(content)) {
            mProfileItem = new ProfileItem();
            mProfileItem.setContent(content);
            applyItemToView();
        }
    }

    /**
     * Builds the smart call item from the business text; since applyItemToView() checks this item
     * first, a non-empty text always takes the top line.
     */
    public synchronized void setSmartCallContent() {
        Log.d(LOG_TAG, "setSmartCallContent ");
        String bizText = SmartCallUtil.getSmartCallBizText();

        if (!TextUtils.isEmpty(bizText)) {
            mSmartCallItem = new ProfileItem();
            mSmartCallItem.setContent(bizText);
            mSmartCallItem.setIconRes(R.drawable.voicecall_info_ic_memo);
            applyItemToView();
        }
    }

    /**
     * Deleted items are ignored; a new item replaces the current one only when compareTo rates it
     * higher, so the best personal item survives regardless of arrival order.
     */
    private synchronized void addPersonalItem(CallerInfoCardItem item) {
        if (!item.getDeleted()) {
            Log.d(LOG_TAG, "addPersonalItem: " + item);
            if ((mPersonalItem == null) || (item.compareTo(mPersonalItem) > 0)) {
                mPersonalItem = item;
            }
        }
    }

    /**
     * Unlike personal items, the last non-deleted profile result overwrites any earlier one.
     */
    private synchronized void addProfileItem(CallerInfoCardItem item) {
        if (!item.getDeleted()) {
            Log.d(LOG_TAG, "addProfileItem: " + item);
            mProfileItem = item;
        }
    }

    /**
     * Deleted items are skipped; duplicates are allowed here and removed later by sort().
     */
    private synchronized void addItemToList(CallerInfoCardItem item) {
        if (!item.getDeleted()) {
            mCallerInfoCardItemList.add(item);
        }
    }

    /**
     * Removing the pending timeout message keeps the handler from applying the same items a second
     * time after this call.
     */
    private synchronized void applyItemToView() {
        if (mHandler.hasMessages(CALLER_INFO_QUERY_COMPELETE)) {
            mHandler.removeMessages(CALLER_INFO_QUERY_COMPELETE);
            Log.d(LOG_TAG, "applyItemToView() - remove query complete handler");
        }

        // Priority order: smart call, then a profile item with content, then the personal item,
        // then the best generic item; only the first match is shown.
        mMarkUpTop = false;
        if (mSmartCallItem != null) {
                setTopItem(mSmartCallItem);
        } else if ((mProfileItem != null) && !TextUtils.isEmpty(mProfileItem.getContent())) {
            setTopItem(mProfileItem);
        } else if (mPersonalItem != null) {
            setTopItem(mPersonalItem);
        } else {
            if (mCallerInfoCardItemList == null) {
                return;
            }

            // Size taken before empty items are removed, so it decides whether sort() runs even if
            // removals later leave one or zero items.
            int size = mCallerInfoCardItemList.size();

            if (size == 0) {
                return;
            }

            for (int i = 0; i < mCallerInfoCardItemList.size(); i++) {
                String content = mCallerInfoCardItemList.get(i).getContent();
                if (content == null || TextUtils.isEmpty(content)) {
                    mCallerInfoCardItemList.remove(i);
                    // stay on this index, the next item has moved into it
                    i--;
                }
            }

            // After deduplication and ascending sort, every element except the first is removed,
            // leaving only the one to display.
            if (size > 1) {
                sort();
            }

            if (mCallerInfoCardItemList.size() > 1) {
                for (int i = mCallerInfoCardItemList.size() - 1; i > 0; i--) {
                    mCallerInfoCardItemList.remove(i);
                }
            }

            if (mCallerInfoCardItemList.size() > 0) {
                setTopItem(mCallerInfoCardItemList.get(0));
            }
        }
    }

    /**
     * Fills the top icon and text, picks the date or thumbnail by app type, then builds the
     * accessibility description from whatever parts end up visible.
     */
    private void setTopItem(CallerInfoCardItem item) {
        Log.d(LOG_TAG, "setTopItem: " + item);
        mTopIcon.setImageResource(item.getIconRes());
        mTopContent.setText(item.getContent());

        // App type 16 shows a thumbnail instead of the date when action memo is supported; type 1
        // shows neither; every other type shows the date.
        if (PackageHelpers.supportActionMemo()
                && (item.getAppType() == 16)) {
            mTopDate.setVisibility(View.GONE);
            mTopThumbnail.setImageDrawable(item.getActionMemoThumbnail());
            mTopThumbnail.setVisibility(View.VISIBLE);
        } else if (item.getAppType() == 1) {
            mTopDate.setVisibility(View.GONE);
            mTopThumbnail.setVisibility(View.GONE);
        } else {
            mTopDate.setText(item.getDate());
            mTopDate.setVisibility(View.VISIBLE);
            mTopThumbnail.setVisibility(View.GONE);
        }
        mTopView.setVisibility(View.VISIBLE);

        // With a CallPlus feature on, the stored isCallplus flag is re-applied, so a CallPlus call
        // hides the top view that was just made visible.
        if (InCallUIFeature.hasFeature("ims_callplus") ||
                InCallUIFeature.hasFeature("ims_crane")) {
            removeInfo(isCallplus);
        }
        // One-shot listener: it unregisters itself on the first layout pass and then calls
        // arrangeContent(), since line counts and line ends are only known after layout.
        mTopContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final ViewTreeObserver observer = mTopContent.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.removeOnGlobalLayoutListener(this);
                            Log.d(this, "onGlobalLayout...");
                            arrangeContent(mTopContent, mTopSubContent, mTopDate);
                        }
                    }
                });

        // Text is joined with single spaces from the content, plus the sub content and date when
        // visible; a result of a lone space is not set as the description.
        String contentDes = mTopContent.getText().toString();
        if (mTopSubContent.getVisibility() == View.VISIBLE) {
            contentDes += " ";
            contentDes += mTopSubContent.getText().toString();
        }

        if (mTopDate.getVisibility() == View.VISIBLE) {
            contentDes += " ";
            contentDes += mTopDate.getText().toString();
        }

        if (!contentDes.equals(" ")) {
            mTopView.setContentDescription(contentDes);
        }
        mMarkUpTop = true;
    }

    /**
     * Passing the list through a HashSet removes items that are equal by equals/hashCode but loses
     * the order, so Collections.sort then re-orders by the items' compareTo.
     */
    private void sort() {
        HashSet<CallerInfoCardItem> hs = new HashSet<CallerInfoCardItem>(mCallerInfoCardItemList);
        mCallerInfoCardItemList.clear();
        mCallerInfoCardItemList.addAll(hs);
        Collections.sort(mCallerInfoCardItemList);
    }

    /**
     * Splits or trims the content to fit the layout and moves the date below it when needed;
     * returns false when the text fits on one line, on a null view, or when an index goes out of
     * range.
     */
    private synchronized boolean arrangeContent(TextView contentView, TextView subContentView,
            TextView dateView) {
        boolean wrapped = true;
        if ((contentView == null) || (subContentView == null) || (dateView == null)) {
            return false;
        }

        Log.d(LOG_TAG, "arrangeContent...");
        String contentStr = contentView.getText().toString();
        try {
            int firstLineEnd;
            // Content over one line with a visible date: the first rendered line stays in the
            // content view, the rest moves to the sub-content view, and the date is pushed down by
            // the date height.
            if (contentView.getLineCount() > 1) {
                firstLineEnd = contentView.getLayout().getLineEnd(0);
                Log.d(LOG_TAG, "- firstLineEnd: " + firstLineEnd);
                if (dateView.getVisibility() == View.VISIBLE) {
                    contentView.setText(contentStr.substring(0, firstLineEnd).trim());
                    subContentView.setText(contentStr.substring(firstLineEnd).trim());
                    subContentView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dateView
                            .getLayoutParams();
                    params.topMargin = (int) mContext.getResources().getDimension(
                            R.dimen.caller_info_card_item_date_height);
                    dateView.setLayoutParams(params);
                } else {
                    // Without a date, content over two lines is cut 3 characters before the end of
                    // the second line and "..." is appended; if that line ends before index 3,
                    // substring throws and the catch returns false.
                    if (contentView.getLineCount() > 2) {
                        int secondLineEnd = contentView.getLayout().getLineEnd(1);
                        Log.d(LOG_TAG, "- secondLineEnd: " + secondLineEnd);
                        contentView.setText(contentStr.substring(0, secondLineEnd - 3).trim()
                                + "...");
                    } else {
                        contentView.setText(contentStr);
                    }
                }
            } else {
                // Single-line content: the date text is appended only to check whether content and
                // date together wrap, which decides the date's top margin, and then the original
                // content is put back.
                subContentView.setVisibility(View.GONE);
                contentView.setText(contentStr + dateView.getText().toString());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dateView
                        .getLayoutParams();
                if (contentView.getLineCount() > 1) {
                    params.topMargin = (int) mContext.getResources().getDimension(
                            R.dimen.caller_info_card_item_date_height);
                } else {
                    params.topMargin = 0;
                    wrapped = false;
                }
                dateView.setLayoutParams(params);
                contentView.setText(contentStr);
            }
        } catch (StringIndexOutOfBoundsException exception) {
            Log.d(LOG_TAG, "arrangeContent..." + exception);
            wrapped = false;
        }
        return wrapped;
    }

    /**
     * Works out the display class from the forced display size setting, or otherwise from the
     * window manager's initial display size read by reflection. Widths of 1440 or more give WQHD,
     * widths above 720 up to 1080 give FHD, and all others give HD. For example, a setting of
     * "1080,1920" gives 1080 and FHD, while 1200 or 720 give HD.
     */
    private int getCurrentResolution(Context context) {
        Point point = new Point();

        int currentResolution = HD;
        int windowWidth;
        final String RESOLUTION_SPLIT = ",";
        String overrideScreenResolution = Settings.Global.getString(context.getContentResolver(),
                "display_size_forced");
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = Point.class;

        if (overrideScreenResolution != null &&
                !"".equals(overrideScreenResolution)) {
            String[] sizeValues = overrideScreenResolution
                    .split(RESOLUTION_SPLIT);
            // A forced size with only one comma-separated part falls back to a width of 1440,
            // which means WQHD.
            if (sizeValues != null && sizeValues.length > 1) {
                windowWidth = Integer.parseInt(sizeValues[0]);
            } else {
                windowWidth = 1440;
            }
        } else {
            // If the reflection lookups fail, the null class or method is dereferenced; the outer
            // catch then logs and returns -1, which getProperDensities() turns into null.
            try {
                Class<?> klass;
                try {
                    klass = Class.forName("android.view.WindowManagerGlobal");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    klass = null;
                }

                Method method = null;
                try {
                    method = klass.getMethod("getWindowManagerService");
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

                try {
                    Object windowManagerService = method.invoke(null);
                    Class<?> cls = windowManagerService.getClass();
                    Log.d(LOG_TAG, "class name " + cls);

                    try {
                        method = cls.getMethod("getInitialDisplaySize", parameterTypes);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    method.invoke(windowManagerService, 0, point);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                Log.d(LOG_TAG, "getScreenSizeinformation() size : " + point);
            } catch (Exception e) {
                Log.d(LOG_TAG, "getInitialDisplaySize() exception!!!");
                return -1;
            }
            windowWidth = point.x;
        }

        if (windowWidth >= 1440) {
            currentResolution = WQHD;
        } else if (windowWidth > 720 && windowWidth <= 1080) {
            currentResolution = FHD;
        }
        Log.d(LOG_TAG, "getCurrentResolution: width = " + windowWidth +
                "currentResolution = " + currentResolution);
        return currentResolution;
    }

    /**
     * Converts each base density to dpi as base × 160 × factor, where the factor is 0.5, 0.75 or
     * 1.0 for HD, FHD or WQHD; for example, 4.0 at FHD gives 480. Returns null when the resolution
     * could not be determined.
     */
    private int[] getProperDensities(Context context, float[] density) {
        int currentResolution = getCurrentResolution(context);
        if (currentResolution < 0) {
            return null;
        }
        float[] multiples = { 0.5f, 0.75f, 1.0f };
        int[] converted = new int[density.length];

        for (int i = 0; i < density.length; i++) {
            converted[i] = (int) (density[i] * 160.0f * multiples[currentResolution]);
            Log.d(LOG_TAG, "converted_density[" + i + "] : " + converted[i]);
        }
        return converted;
    }

    /**
     * The importance icon and its text are shown only when visibility is true and type is 1;
     * otherwise both are hidden.
     */
    public void setCallPlusImportance(boolean visibility, int type) {
        if (mCallPlusImportance != null) {
            boolean visibilityflag = (visibility && type == 1) ? true : false;
            mCallPlusImportance.setVisibility(visibilityflag ? View.VISIBLE : View.GONE);
        }
        if (mCallPlusImportance != null) {
            mCallPlusImportanceText.setText(R.string.TS_IMPORTANT_CALL_BODY_VODA);
            mCallPlusImportanceText.setVisibility((visibility && type == 1) ? View.VISIBLE
                    : View.GONE);
        }
    }

    /**
     * A null or empty subject leaves everything unchanged. Otherwise the importance text is hidden
     * so the subject takes its place, and the subject icon appears only when the importance icon
     * is not visible.
     */
    public void setCallPlusSubject(boolean visibility, String subject) {
        if (subject != null && !subject.isEmpty()) {
            if (mCallPlusImportanceText.getVisibility() == View.VISIBLE) {
                mCallPlusImportanceText.setVisibility(View.GONE);
            }
            if (mCallPlusSubject != null) {
                mCallPlusSubject.setText(subject);
                mCallPlusSubject.setVisibility(visibility ? View.VISIBLE : View.GONE);
            }

            if (mCallPlusSubjectIcon != null) {
                mCallPlusSubjectIcon.setVisibility((visibility
                        && (mCallPlusImportance.getVisibility() != View.VISIBLE)) ? View.VISIBLE
                        : View.GONE);
            }
        }
    }

    /**
     * Map only: the text column's weight is set to 2 and the image column is hidden. Otherwise
     * both columns have weight 1 and the image column is shown. A null URI keeps the previously
     * loaded map image.
     */
    public void setCallPlusMap(boolean visibility, String imageUri, boolean isMapOnly) {
        if (isMapOnly) {
            LinearLayout txtLinearLayout = (LinearLayout) findViewById(R.id.map_layout);
            LinearLayout imageLinearLayout = (LinearLayout) findViewById(R.id.image_layout);
            if (txtLinearLayout != null) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) txtLinearLayout
                        .getLayoutParams();
                param.weight = 2;
                txtLinearLayout.setLayoutParams(param);
            }

            if (imageLinearLayout != null) {
                imageLinearLayout.setVisibility(View.GONE);
            }
        } else {
            LinearLayout txtLinearLayout = (LinearLayout) findViewById(R.id.map_layout);
            LinearLayout imageLinearLayout = (LinearLayout) findViewById(R.id.image_layout);
            if (txtLinearLayout != null) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) txtLinearLayout
                        .getLayoutParams();
                param.weight = 1;
                txtLinearLayout.setLayoutParams(param);
            }

            if (imageLinearLayout != null) {
                imageLinearLayout.setVisibility(View.VISIBLE);
            }
        }

        if (mCallPlusMap != null) {
            mCallPlusMap.setOnClickListener(mClickListener);
            if (imageUri != null) {
                mCallPlusMap.setImageURI(Uri.parse(imageUri));
            }
            mCallPlusMapCard.setVisibility(visibility ? View.VISIBLE : View.GONE);
            mCallPlusMap.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mirror of setCallPlusMap(): image only gives the image column weight 2 and hides the text
     * column. The URI is stored in mImageUri only when non-null, so the popup keeps showing the
     * last image that was set.
     */
    public void setCallPlusMapImage(boolean visibility, String imageUri, boolean isImageOnly) {
        this.isImageOnly = isImageOnly;
        if (isImageOnly) {
            LinearLayout txtLinearLayout = (LinearLayout) findViewById(R.id.map_layout);
            LinearLayout imageLinearLayout = (LinearLayout) findViewById(R.id.image_layout);
            if (imageLinearLayout != null) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageLinearLayout
                        .getLayoutParams();
                param.weight = 2;
                imageLinearLayout.setLayoutParams(param);
            }

            if (txtLinearLayout != null) {
                txtLinearLayout.setVisibility(View.GONE);
            }
        } else {
            LinearLayout txtLinearLayout = (LinearLayout) findViewById(R.id.map_layout);
            LinearLayout imageLinearLayout = (LinearLayout) findViewById(R.id.image_layout);
            if (imageLinearLayout != null) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) imageLinearLayout
                        .getLayoutParams();
                param.weight = 1;
                imageLinearLayout.setLayoutParams(param);
            }

            if (txtLinearLayout != null) {
                txtLinearLayout.setVisibility(View.VISIBLE);
            }
        }
        if (mCallPlusImageMap != null) {
            mCallPlusImageMap.setOnClickListener(mClickListener);
            if (imageUri != null) {
                mImageUri = imageUri;
                mCallPlusImageMap.setImageURI(Uri.parse(imageUri));
            }
            mCallPlusImageMapCard.setVisibility(visibility ? View.VISIBLE : View.GONE);
            mCallPlusImageMap.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shared click handler for the map preview and the attached image, told apart by view id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int id = view.getId();
            Log.d(this, "onClick(View " + view + ", id " + id + ")...");

            switch (id) {
                case R.id.callPlusMap: {
                    boolean isChinaFeature = false;
                    Log.d(this, "Maps with co-ordinates : " + latitude + " : " + longitude);
                    Log.d(this, "IsChinaFeature: " + InCallUIFeature.hasFeature("feature_chn"));
                    isChinaFeature = InCallUIFeature.hasFeature("feature_chn");
                    // With the China feature, an app-specific map URI carrying the stored
                    // coordinates is opened, or a toast is shown when no app resolves it.
                    // Otherwise a geo: URI is restricted to the named maps package and opened only
                    // if it resolves; if not, nothing happens.
                    if (isChinaFeature) {
                        String mapUri = "androidamap://myLocation?sourceApplication=samsung&lat=" +
                                latitude + "&lon=" + longitude + "&dev=1&style=2";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri emcuri = Uri.parse(mapUri);
                        intent.setData(emcuri);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        Log.d(this, "Map URI..." + mapUri);
                        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(intent);
                        } else {
                            Log.d(this, "Can't resolve given pkg name...");
                            Toast.makeText(mContext,
                                    "\u8bf7\u5b89\u88c5\u9ad8\u5fb7\u5730\u56fe\u67e5\u770b",
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Locale.ENGLISH keeps a dot as the decimal separator, so the coordinates
                        // parse correctly in the geo URI on any device locale.
                        String mapUri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f", latitude,
                                longitude, latitude, longitude);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUri));
                        intent.setPackage("com.google.android.apps.maps");
                        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(intent);
                        }
                    }
                }
                    break;
                case R.id.callPlusImageMap: {
                    LayoutInflater inflater =
                            (LayoutInflater) getContext().getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.sec_voice_call_callplus_image_popup,
                            null);
                    ImageView imageView = (ImageView) layout
                            .findViewById(R.id.callPlusImageMap_incall_popup);
                    // Tapping the popup content dismisses the dialog and clears the field, so the
                    // next image click builds a new dialog.
                    layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View vw) {
                            if (popupWindowImage != null) {
                                if (popupWindowImage.isShowing()) {
                                    popupWindowImage.dismiss();
                                }
                                popupWindowImage = null;
                            }

                        }
                    });
                    Log.d(this, "ARK mImageUri :" + mImageUri);
                    if (imageView != null && mImageUri != null) {
                        imageView.setImageURI(Uri.parse(mImageUri));
                    }
                    // A new dimmed, untitled dialog is created only when none exists; otherwise
                    // the existing dialog is shown again with the layout it was built with.
                    if (popupWindowImage == null) {
                        popupWindowImage = new Dialog(getContext());
                        popupWindowImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        popupWindowImage.setContentView(layout);
                        popupWindowImage.setCanceledOnTouchOutside(false);
                        popupWindowImage.getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        popupWindowImage.getWindow().setDimAmount(0.3f);
                        popupWindowImage.show();
                    } else {
                        popupWindowImage.show();
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores the flag for later setTopItem() calls and hides the top view for true, shows it for
     * false.
     */
    public void removeInfo(boolean visibility) {
        isCallplus = visibility;
        if (visibility) {
            mTopView.setVisibility(View.GONE);
        } else {
            mTopView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Coordinates are parsed only while both are still 0.0, so the first non-null location info
     * fixes the map target and later calls only change the address text.
     */
    public void setCallPlusAddress(boolean visibility, String address, String locationInfo) {
        if (mCallPlusAddress != null) {
            if (latitude == 0.0 && longitude == 0.0) {
                Log.d(this, "fetching lat. and long.:", true);
                if (locationInfo != null) {
                    getLatLongfromLocation(locationInfo);
                }
            }
            mCallPlusAddress.setText(address);
            mCallPlusAddress.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Expects "<label>:<lat>,<lon>". For example, "loc:37.5,127.0" gives latitude 37.5 and
     * longitude 127.0; input without a comma or colon throws ArrayIndexOutOfBoundsException.
     */
    private void getLatLongfromLocation(String locationInfo) {
        String[] location = locationInfo.split(",");
        String[] lat = location[0].split(":");
        latitude = Double.parseDouble(lat[1]);
        longitude = Double.parseDouble(location[1]);
        Log.d(this, "latitude :" + latitude + "longitude :" + longitude, true);
    }

    /**
     * Forwards each asynchronous query result to onQueryCompleted().
     */
    private class CallerInfoCardCallback
            implements CallerInfoCardAsyncQuery.OnQueryCompleteListener {

        @Override
        public void onQueryComplete(int token, Object cookie, CallerInfoCardItem item) {

            onQueryCompleted(item);
        }

    }

    /**
     * Types 2 and 4 go to the personal slot, type 1 to the profile slot, and any other type to the
     * generic list. Each type is OR-ed into mQueryState. For example, with a request of 3 (1|2), a
     * type 1 result gives a state of 1, and a later type 2 result gives 3, which matches and shows
     * the card. A null item is ignored and does not change the state.
     */
    private void onQueryCompleted(CallerInfoCardItem item) {
        if (item != null) {
            Log.d(LOG_TAG, "onQueryCompleted : " + item.getAppType(), true);

            int itemType = item.getAppType();
            switch (itemType) {
                case 2:
                case 4:
                    addPersonalItem(item);
                    break;
                case 1:
                    addProfileItem(item);
                    break;
                default:
                    addItemToList(item);
                    break;
            }
            // caculate the state
            mQueryState |= itemType;
            if (mQueryRequest != 0) {
                if (mQueryRequest == mQueryState) {
                    Log.d(LOG_TAG, "all of query request is completed....", true);
                    applyItemToView();
                }
            }
        }
    }

    /**
     * Returns early while a query's timeout is pending. For the same entry, once at least one
     * result has arrived, no new query is started; the items are only re-applied when nothing is
     * showing. Otherwise it clears the state, starts a new query with a fresh callback, and arms
     * the 5-second timeout.
     */
    public void update(Context context, int info, ContactInfoCache.ContactCacheEntry entry,
            boolean isNewQuery) {
        if (mHandler.hasMessages(CALLER_INFO_QUERY_COMPELETE)) {
            Log.d(LOG_TAG, "all of query request is already required....", true);
            return;
        }

        if (mContactCacheEntry != null) {
            if ((mContactCacheEntry == entry) && (mQueryState != 0)) {
                Log.d(LOG_TAG, "all of query request is already completed....", true);
                if(!isShowing()){
                        applyItemToView();
                    }
                return;
            }
        }

        clear();

        mQueryState = 0;
        mQueryRequest = CallerInfoCardUtils.startQuery(context, info, new CallerInfoCardCallback(),
                entry, isNewQuery);

        mContactCacheEntry = entry;

        mHandler.sendEmptyMessageDelayed(CALLER_INFO_QUERY_COMPELETE,
                CALLER_INFO_QUERY_COMPELETE_DELAYED);
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread constructing the
     * view; the timeout message shows whatever items have arrived by then.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CALLER_INFO_QUERY_COMPELETE:
                    applyItemToView();
                    break;
            }
        }
    };

    private void hideMapLayout() {
        Log.d(LOG_TAG, "hideMapLayout() ");
        if (mMapImagelayout != null) {
            mMapImagelayout.setVisibility(View.INVISIBLE);
        }
    }

    private void showMapLayout() {
        Log.d(LOG_TAG, "showMapLayout() ");
        if (mMapImagelayout != null) {
            mMapImagelayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onFinishInflate(); hides the map layout with INVISIBLE, which keeps its space,
     * at the largest zoom level.
     */
    private void setVisibilityMapLayout() {
        Log.d(LOG_TAG, "setVisibilityMapLayout");
        if (IsMaxZoomLevel()) {
            hideMapLayout();
        } else {
            showMapLayout();
        }
    }

    /**
     * Acts only when both the RCS and crane features are on; it looks up the importance layout if
     * it is missing and changes margins only when the map stub reference exists.
     */
    public void setDexModeChange(boolean onDexChange) {
        boolean isDexModeChange = onDexChange;
        Log.d(LOG_TAG, "CallerInfoCardView setDexModeChange() onDexChange: " + isDexModeChange);

        if (InCallUIFeature.hasFeature("ims_rcs") && InCallUIFeature
                .hasFeature("ims_crane")) {
            if (mCallPlusImportanceLayout == null) {
                mCallPlusImportanceLayout = (RelativeLayout)
                        findViewById(R.id.callPlusImportance_layout);
            }
            if ((mCallPlusImportanceLayout != null) && (mCallPlusMapViewStub != null)) {
                updateMarginForDexMode(onDexChange);
            }
        }
    }

    /**
     * Changes margins only when DeX mode is on. When the application height differs from the
     * device default height, the top margins are set to 0; at full height, fixed pixel values are
     * used and the map stub is centred horizontally.
     */
    private void updateMarginForDexMode(boolean onDexChange) {
        Log.d(LOG_TAG, "updateMarginForDexMode " + onDexChange);
        RelativeLayout.LayoutParams importanceLayoutParams =
                (RelativeLayout.LayoutParams) mCallPlusImportanceLayout.getLayoutParams();
        RelativeLayout.LayoutParams mapStubParams =
                (RelativeLayout.LayoutParams) mCallPlusMapViewStub.getLayoutParams();
        RelativeLayout.LayoutParams mapImageParams =
                (RelativeLayout.LayoutParams) mMapImagelayout.getLayoutParams();
        float deviceDefaultHeightTmp = UiAdapter.getInstance().getDeviceDefaultHeight();
        float applicationHeightTmp = UiAdapter.getInstance().getApplicationHeight();
        Log.d(LOG_TAG, "applicationHeight setDexModeChange() DexMode ON  " + applicationHeightTmp);
        Log.d(LOG_TAG, "deviceDefaultHeight setDexModeChange() DexMode ON  " +
                deviceDefaultHeightTmp);

        if ((importanceLayoutParams != null) && (mapStubParams != null) && (mapImageParams !=
                null) && onDexChange) {
            Log.d(LOG_TAG, "CallerInfoCardView setDexModeChange() DexMode ON ");
            if (deviceDefaultHeightTmp != applicationHeightTmp) {
                importanceLayoutParams.topMargin = 0;
                mapStubParams.topMargin = 0;
            } else {

                Log.d(LOG_TAG, "CallerInfoCardView setDexModeChange() DexMode ON FULLSCREEN");
                importanceLayoutParams.bottomMargin = 10;
                mapImageParams.height = 250;
                mapStubParams.width = 1024;
                mapStubParams.topMargin = 30;
                mapStubParams.addRule(CENTER_HORIZONTAL);
            }
            mCallPlusMapViewStub.setLayoutParams(mapStubParams);
            mCallPlusImportanceLayout.setLayoutParams(importanceLayoutParams);
        }

    }

    /**
     * The bottom margin is 1.5% of the application height, truncated to an int; for example, 2000
     * gives 30.
     */
    private void updateCallPlusImportanceBottomMargin() {
        Log.d(LOG_TAG, "updateCallPlusImportanceBottomMargin()");
        RelativeLayout.LayoutParams importanceLayoutParams =
                (RelativeLayout.LayoutParams) mCallPlusImportanceLayout.getLayoutParams();
        float applicationHeightTmp = UiAdapter.getInstance().getApplicationHeight();
        Log.d(LOG_TAG, "Application height " + applicationHeightTmp);
        importanceLayoutParams.bottomMargin = (int) (applicationHeightTmp * 0.015f);
        mCallPlusImportanceLayout.setLayoutParams(importanceLayoutParams);
    }

    /**
     * When entering multi-window with both features on, it zeroes the map stub and importance top
     * margins and shows or hides the map by width ratio. When leaving, only the flag is stored and
     * no layout is changed here.
     */
    public void setonMultiWindowChange(boolean Inmultiwindow) {
        boolean isInMultiWindow = Inmultiwindow;
        Log.d(LOG_TAG, "CallerInfoCardView setonMultiWindowChange() onMWChange: " +
                isInMultiWindow, true);
        if (InCallUIFeature.hasFeature("ims_rcs") && InCallUIFeature
                .hasFeature("ims_crane")) {
            this.isInMultiWindow = isInMultiWindow;
            Log.d(LOG_TAG, "CallerInfoCardView setonMultiWindowChange() isInMultiWindow: " +
                    this.isInMultiWindow);
            mCallPlusImportanceLayout =
                    (RelativeLayout) findViewById(R.id.callPlusImportance_layout);
            if ((mCallPlusImportanceLayout != null) && (mCallPlusMapViewStub != null) &&
                    (mTopView != null)) {
                RelativeLayout.LayoutParams importanceLayoutParams =
                        (RelativeLayout.LayoutParams) mCallPlusImportanceLayout.getLayoutParams();
                RelativeLayout.LayoutParams mapStubParams =
                        (RelativeLayout.LayoutParams) mCallPlusMapViewStub.getLayoutParams();
                RelativeLayout.LayoutParams topViewParams =
                        (RelativeLayout.LayoutParams) mTopView.getLayoutParams();
                if ((importanceLayoutParams != null) && (mapStubParams != null) && (topViewParams !=
                        null) && this.isInMultiWindow) {
                    Log.d(LOG_TAG, "CallerInfoCardView setonMultiWindowChange() isInMultiWindow",
                            true);
                    float deviceDefaultWidthTmp = UiAdapter.getInstance().getDeviceDefaultWidth();
                    float deviceDefaultHeightTmp = UiAdapter.getInstance().getDeviceDefaultHeight();
                    float applicationWidthTmp = UiAdapter.getInstance().getApplicationWidth();
                    float applicationHeightTmp = UiAdapter.getInstance().getApplicationHeight();
                    float ratioTmpWidth = applicationWidthTmp / deviceDefaultWidthTmp;
                    Log.d(LOG_TAG, "CallerInfoCardView deviceDefaultWidth " +
                            deviceDefaultWidthTmp, true);
                    Log.d(LOG_TAG, "CallerInfoCardView deviceDefaultHeight " +
                            deviceDefaultHeightTmp, true);
                    Log.d(LOG_TAG, "CallerInfoCardView applicationWidth " + applicationWidthTmp,
                            true);
                    Log.d(LOG_TAG, "CallerInfoCardView applicationHeight " +
                            applicationHeightTmp, true);
                    Log.d(LOG_TAG, "CallerInfoCardView ratio " + applicationHeightTmp /
                            deviceDefaultHeightTmp, true);
                    Log.d(LOG_TAG, "CallerInfoCardView ratioWidth " + ratioTmpWidth, true);
                    // At 35% of the device width or less, the map layout is made invisible. For
                    // example, an application width of 500 on a 1440-wide device gives 0.347, so
                    // the map is hidden.
                    if (ratioTmpWidth <= 0.35) {
                        Log.d(LOG_TAG, "CallerInfoCardView setonMultiWindowChange() isInMultiWindow " +
                                "ratio <= 0.35", true);
                        if (mMapImagelayout != null) {
                            mMapImagelayout.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        if (mMapImagelayout != null) {
                            mMapImagelayout.setVisibility(View.VISIBLE);
                        }
                    }
                    mapStubParams.topMargin = 0;
                    importanceLayoutParams.topMargin = 0;
                    mCallPlusMapViewStub.setLayoutParams(mapStubParams);
                    mCallPlusImportanceLayout.setLayoutParams(importanceLayoutParams);

                }
            }
        }
    }
}

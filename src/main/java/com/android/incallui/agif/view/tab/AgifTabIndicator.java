/*
 * A row of tab icons for a sticker picker pager. createAgifTabIndicator builds one
 * AgifTabImageView per order-info entry, plus a leading recent tab and, except for the reject
 * entry point, a trailing setting tab when the enhanced-service feature is present. Tab index and
 * page index share one numbering, and the list index is the tab index minus one when a recent tab
 * leads. Clicks log the choice and then either open the settings screen or switch the page, while
 * updateAgifTabIndicator marks the selected tab and swaps on/off tray bitmaps. Detaching or
 * clearing views drops the tab array, list and pager, so the row must be rebuilt afterwards.
 */
package com.android.incallui.agif.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.android.incallui.agif.view.page.AgifViewPager;
import com.android.incallui.util.PackageHelpers;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.wrapper.ReflectUtil;

import java.util.List;

public class AgifTabIndicator extends LinearLayout implements android.view.View.OnClickListener {
    private static final String TAG = "AgifTabIndicator";

    // Page types of the tabs
    private static final int RECENT_PAGE = 0;
    private static final int AGIF_PAGE = 1;
    private static final int SETTING_PAGE = 3;

    private AgifTabImageView[] mTabIndicator;
    /**
     * Last index passed to updateAgifTabIndicator, counted in tab numbering, so the recent tab is
     * included.
     */
    protected int mSelectPage;
    private Context mContext;
    /**
     * Held by reference, not copied, so clearing it in removeAgifResources empties the caller's
     * list too.
     */
    List<AgifOrderInfo> mAgifOrderInfoList;

    private AgifViewPager mAgifViewPager;

    /**
     * Set only in createAgifTabIndicator; when the feature is absent the flags keep their earlier
     * values, which are false on a fresh view.
     */
    protected boolean mHasRecent;
    protected boolean mHasSetting;

    public AgifTabIndicator(Context context) {
        super(context);
        mContext = context;
    }

    public AgifTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AgifTabIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    private void cloneAgifOrderInfo(List<AgifOrderInfo> agifOrderInfo) {
        mAgifOrderInfoList = agifOrderInfo;
        if (mAgifOrderInfoList != null) {
            Log.i(TAG, "cloneAgifOrderInfo: size-" + mAgifOrderInfoList.size());
        }
    }

    /**
     * Worked example: with recent and setting tabs and 3 entries, tabCount is 5, so index 0 is
     * RECENT_PAGE, index 4 is SETTING_PAGE and indices 1 to 3 are AGIF_PAGE.
     */
    private int getPageType(int tabCount, int pageIndex) {
        int pageType;

        if (mHasRecent && pageIndex == 0) {
            pageType = RECENT_PAGE;
        } else if (mHasSetting && pageIndex == tabCount - 1) {
            pageType = SETTING_PAGE;
        } else {
            pageType = AGIF_PAGE;
        }

        return pageType;
    }

    /**
     * Bitmaps, resources, foreground and background are all cleared so the tab views stop holding
     * image memory after this indicator is torn down.
     */
    private void removeAgifResources() {
        if (mTabIndicator != null) {
            int length = mTabIndicator.length;
            for (int i = 0; i < length; i++) {
                AgifTabImageView tabIndicator = mTabIndicator[i];
                if (tabIndicator != null) {
                    tabIndicator.setImageBitmap(null);
                    tabIndicator.setImageResource(0);
                    tabIndicator.setForeground(null);
                    tabIndicator.setBackground(null);
                }
            }
            mTabIndicator = null;
        }

        if (mAgifOrderInfoList != null) {
            mAgifOrderInfoList.clear();
            mAgifOrderInfoList = null;
        }

        if (mAgifViewPager != null) {
            mAgifViewPager = null;
        }
    }

    public void createAgifTabIndicator(String where, AgifViewPager agifViewPager,
            List<AgifOrderInfo> agifOrderInfo) {
        Log.d(TAG, "createAgifTabIndicator");

        boolean isReject = "reject".equals(where);
        boolean hasRecentSetting = InCallUIFeature.hasFeature("agif_enhanced_service");

        if (hasRecentSetting) {
            mHasRecent = true;
            mHasSetting = !isReject;
        }

        // Must run before the new pager and list are stored, because the overridden
        // removeAllViewsInLayout also nulls those fields.
        removeAllViewsInLayout();

        mAgifViewPager = agifViewPager;
        cloneAgifOrderInfo(agifOrderInfo);

        // An empty or null list leaves the row without tabs and mTabIndicator null, so updates and
        // clicks on tabs have nothing to act on.
        if (mAgifOrderInfoList == null || mAgifOrderInfoList.size() <= 0) {
            Log.d(TAG, "The package info is null.");
            return;
        }

        int numOfPackage = mAgifOrderInfoList.size();
        Log.d(TAG, "createAgifTabIndicator package info size = " + numOfPackage);

        // Tab count is list size plus one for each extra tab; for example, 3 entries with both
        // extras give 5 tabs.
        if (mHasSetting) {
            numOfPackage++;
        }
        if (mHasRecent) {
            numOfPackage++;
        }

        mTabIndicator = new AgifTabImageView[numOfPackage];
        int widthPixels = (int) mContext.getResources().getDimension(R.dimen.agif_indicator_width);
        int heightPixels = (int) mContext.getResources().getDimension(R.dimen.agif_indicator_height);
        int paddingStart = (int) mContext.getResources().getDimension(R.dimen.agif_indicator_padding_side);
        int paddingTop = (int) mContext.getResources().getDimension(R.dimen.agif_indicator_padding_top);
        int paddingBottom = (int) mContext.getResources().getDimension(R.dimen.agif_indicator_padding_bottom);

        for (int i = 0; i < numOfPackage; i++) {
            int position = mHasRecent ? i - 1 : i;
            mTabIndicator[i] = new AgifTabImageView(mContext);
            LayoutParams lp = new LayoutParams(widthPixels, heightPixels);
            lp.gravity = Gravity.START;
            mTabIndicator[i].setFocusable(true);
            mTabIndicator[i].setLayoutParams(lp);
            mTabIndicator[i].setPadding(paddingStart, paddingTop, paddingStart, paddingBottom);
            mTabIndicator[i].setBackground(
                    mContext.getResources().getDrawable(R.drawable.agif_tab_indicator_ripple));

            int pageType = getPageType(numOfPackage, i);

            if (pageType == RECENT_PAGE) {
                mTabIndicator[i].setImageResource(R.drawable.agif_tab_indicator_recent);
                mTabIndicator[i].setContentDescription(getResources().getString(
                        R.string.agif_pickers_recent_tab_description));

            } else if (pageType == SETTING_PAGE) {
                mTabIndicator[i].setImageResource(R.drawable.agif_tab_indicator_setting);
                mTabIndicator[i].setContentDescription(getResources().getString(
                        R.string.agif_pickers_setting_tab_description));

            } else {
                // For the example of 3 entries with both extras, tabs 1 to 3 give positions 0 to 2
                // in the list.
                if (numOfPackage > position) {
                    String contentDescription = mAgifOrderInfoList.get(position).getContentName();
                    mTabIndicator[i].setContentDescription(contentDescription);

                    // Draws this tab's icon through the shared update path; later array slots are
                    // still null at this point and are skipped there, and the call after the loop
                    // sets the real selection.
                    updateAgifTabIndicator(i);
                }
            }

            // onClick reads this tab index back to pick the page type and the target page.
            mTabIndicator[i].setTag(R.id.tag_agif_data, i);
            mTabIndicator[i].setOnClickListener(this);
            // The hover popup type is set by looking the View method up by name through
            // ReflectUtil instead of calling it directly.
            ReflectUtil.invoke(mTabIndicator[i], ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 1);

            addView(mTabIndicator[i]);
        }

        // Taking the index from the pager makes the highlight match the page it shows and
        // overrides the temporary selections made inside the loop.
        int currentPageIndex = mAgifViewPager.getSelectedPage();
        updateAgifTabIndicator(currentPageIndex);
    }

    public int getSelectPage() {
        return mSelectPage;
    }

    @Override
    public void onClick(View view) {
        if (view == null || view.getTag(R.id.tag_agif_data) == null) {
            return;
        }

        int position = (Integer) view.getTag(R.id.tag_agif_data);

        // Uses the same tab count as creation, so recent and setting tabs are recognised by their
        // index.
        int pageType = getPageType(mTabIndicator.length, position);
        Log.d(TAG, "onClick = " + position);

        if (position < 0) {
            return;
        }

        if (pageType == SETTING_PAGE) {
            VoiceCallAppLogging.agifScreen_settings();
            PackageHelpers.showStickerSettingActivity();

        } else {
            // Converts the tab index to the list index, which is one less when a recent tab leads.
            int agifOrderPos = mHasRecent ? position - 1 : position;

            if (mHasRecent && position == 0) {
                VoiceCallAppLogging.agifScreen_recent();

            } else {
                AgifOrderInfo agifOrderInfo = mAgifOrderInfoList.get(agifOrderPos);
                if (agifOrderInfo != null) {
                    String packageName = agifOrderInfo.getPackageName();

                    VoiceCallAppLogging.agifScreen_selectAgifSet(packageName);
                }
            }

            // Without a setting tab the pager is moved directly with smooth scrolling; otherwise
            // the page change is routed through AgifManager's singleton.
            if (!mHasSetting && mAgifViewPager != null) {
                mAgifViewPager.setCurrentItem(position, true);
            } else {
                AgifManager.getInstance().selectAgifPage(position);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detaching, the views stay in the layout but have lost their images and the field
        // links, so createAgifTabIndicator has to run again.
        removeAgifResources();
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        // Because of this override, each rebuild through createAgifTabIndicator also runs the
        // cleanup.
        removeAgifResources();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Log.d(TAG, "setEnabled = " + enabled);

        int count;
        // Tabs exist only after a successful create; before that, only the container's own state
        // changes.
        if (mTabIndicator != null && mTabIndicator.length > 0) {
            count = mTabIndicator.length;

            for (int i = 0; i < count; i++) {
                mTabIndicator[i].setEnabled(enabled);
            }
        }
    }

    public void updateAgifTabIndicator(int selectedPosition) {
        Log.d(TAG, "updateAgifTabIndicator: selectedPosition-" + selectedPosition);

        int tabIndicatorSize;
        int numOfPackage;

        if (mTabIndicator == null || mTabIndicator.length <= 0) {
            return;
        }

        this.mSelectPage = selectedPosition;
        tabIndicatorSize = mTabIndicator.length;
        // The list is non-null whenever mTabIndicator is, since both are set in
        // createAgifTabIndicator and cleared together in removeAgifResources.
        numOfPackage = mAgifOrderInfoList.size();
        Log.d(TAG, "updateAgifTabIndicator: tabIndicatorSize-" + tabIndicatorSize
                + " numOfPackage-" + numOfPackage);

        for (int index = 0; index < tabIndicatorSize; index++) {
            AgifTabImageView tabIndicator = mTabIndicator[index];
            if (tabIndicator == null) {
                continue;
            }

            // Selection is applied to every tab, including recent and setting, before the skip
            // below.
            boolean isTabSelected = (index == selectedPosition) ? true : false;
            tabIndicator.setSelected(isTabSelected);

            int position = mHasRecent ? index - 1 : index;
            // Recent and setting tabs keep their fixed drawables; with a recent tab and 3 entries,
            // index 0 gives position -1 and index 4 gives position 3, and both are skipped.
            if (position < 0 || numOfPackage <= position) {
                continue;
            }

            AgifOrderInfo agifOrderInfo = mAgifOrderInfoList.get(position);
            int pageType = getPageType(tabIndicatorSize, index);
            // The selected AGIF tab shows the "on" tray bitmap and all other AGIF tabs show the
            // "off" bitmap.
            if (index == selectedPosition) {
                if (pageType == AGIF_PAGE) {
                    tabIndicator.setImageBitmap(agifOrderInfo.getTrayIconOnAsBitmap());
                }

            } else {
                if (pageType == AGIF_PAGE) {
                    tabIndicator.setImageBitmap(agifOrderInfo.getTrayIconOffAsBitmap());
                }
            }
        }
    }
}

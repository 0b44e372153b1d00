/*
 * Supplies the pages of a swipeable sticker picker for one category. cloneViewData takes the
 * sticker content map and the sticker order list from their managers; for the "reject" category it
 * also drops "STUB" entries whose package is not installed. When the "agif_enhanced_service"
 * feature is on, position 0 is a recent page (a grid, or an empty placeholder) and every order
 * entry moves one position right. Each other page is a sticker grid, or a download view for an
 * uninstalled "STUB" app. notifyDataSetChanged reloads the data, rebuilds the tab indicator and
 * restores the pager's recorded page. getItemPosition makes the pager recreate every page on each
 * data change.
 */
package com.android.incallui.agif.view.page;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.agif.AgifLoader;
import com.android.incallui.agif.AgifUtils;
import com.android.incallui.agif.model.AgifContentInfo;
import com.android.incallui.agif.recentsticker.RecentStickerManager;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.android.incallui.agif.stubapp.AgifStubAppManager;
import com.android.incallui.agif.view.gifimage.AgifImageAdapter;
import com.android.incallui.util.InCallUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AgifPagerAdapter extends PagerAdapter {
    private static final String TAG = "AgifPagerAdapter";
    /**
     * When true, the recent page takes position 0 and getCount adds one to the order list size.
     */
    protected boolean mHasRecent;
    /**
     * Set only by createTabIndicator with a non-null pager; while it is null, notifyDataSetChanged
     * neither restores the selection nor mirrors the pager.
     */
    private AgifViewPager mViewPager;
    private AgifStubAppManager mStubAppManager;
    protected LayoutInflater mInflater;
    protected Context mContext;
    protected String mCategory;
    protected boolean mIsRejectPage;
    /**
     * Null until cloneViewData first runs; getCount uses that null to trigger the first load.
     */
    protected List<AgifOrderInfo> mOrderInfoList;
    /**
     * Sticker entries keyed by app ID, which is the package name of an order entry.
     */
    protected ConcurrentHashMap<String, List<AgifContentInfo>> mContentsMap;

    public AgifPagerAdapter(Context context, String category) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCategory = category;
        mStubAppManager = AgifStubAppManager.getInstance();

        // Calling equals on the literal gives false for a null category instead of throwing.
        mIsRejectPage = ("reject").equals(category);

        mHasRecent = InCallUIFeature.hasFeature("agif_enhanced_service");
    }

    /**
     * Maps a position to a page type, for example with mHasRecent true position 0 gives 0 and
     * position 3 gives 1; with it false every position gives 1.
     */
    private int getPageType(int position) {
        int pageType;
        if (mHasRecent && position == 0) {
            pageType = 0; // Recent Page
        } else {
            pageType = 1; // Content Page
        }
        return pageType;
    }

    /**
     * The grid shows the entries stored under appID in the content map taken by the last
     * cloneViewData.
     */
    private View instantiateImageView(String appID) {
        View imageViewParent = mInflater.inflate(
                R.layout.agif_set_view, null);
        Log.i(TAG, "instantiateContentPageParent: appID-" + appID);

        GridView gv = (GridView) imageViewParent.findViewById(R.id.agif_list);
        gv.setAdapter(
                new AgifImageAdapter(mContext, mContentsMap.get(appID), mIsRejectPage));

        // Passes a grid item click on to the item view, so any click listener set on that view
        // runs.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d(TAG, "onItemClick " + v + " : " + position);
                v.performClick();
            }
        });

        return imageViewParent;
    }

    private View instantiateRecentEmptyPage() {
        View emptyRecentViewParent = mInflater.inflate(R.layout.agif_no_recent_view, null);
        // During an incoming call the placeholder content is centred vertically.
        if (CallList.getInstance().hasIncomingCall()) {
            LinearLayout recent_view = (LinearLayout) emptyRecentViewParent
                    .findViewById(R.id.agif_recent_view);
            recent_view.setGravity(Gravity.CENTER_VERTICAL);
        }

        TextView empty_recent_title = (TextView) emptyRecentViewParent
                .findViewById(R.id.agif_no_recent_title);
        float defaultEmptyRecentsViewTitleTextSize = mContext.getResources().getDimension(
                R.dimen.agif_no_recent_title_text_size);
        // The dimension is in pixels; dividing by the density factor from AgifUtils and applying
        // the result as dip, for example 48 / 3.0 gives 16dip.
        float radio = defaultEmptyRecentsViewTitleTextSize
                / AgifUtils.getDensityByTextSizeUntilLarge(mContext);
        empty_recent_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, radio);

        TextView empty_recent_message = (TextView) emptyRecentViewParent
                .findViewById(R.id.agif_no_recent_message);
        float defaultEmptyRecentsViewMessageTextSize = mContext.getResources().getDimension(
                R.dimen.agif_no_recent_message_text_size);
        radio = defaultEmptyRecentsViewMessageTextSize
                / AgifUtils.getDensityByTextSizeUntilLarge(mContext);
        empty_recent_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, radio);

        return emptyRecentViewParent;
    }

    private View instantiateRecentPage() {
        View recentViewParent = mInflater.inflate(R.layout.agif_set_view, null);
        GridView gv = (GridView) recentViewParent.findViewById(R.id.agif_list);
        // Unlike the size check in instantiateItem, this list is read by mCategory itself.
        List<AgifContentInfo> recentList = RecentStickerManager.getInstance()
                .getAgifStickerRecentInfo(mCategory);
        gv.setAdapter(new AgifImageAdapter(mContext, recentList, mIsRejectPage));

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.d(TAG, "onItemClick " + v + " : " + position);
                v.performClick();
            }
        });

        return recentViewParent;
    }

    /**
     * The click listener gets the progress bar, stop button and progress text, so the stub manager
     * can update them during the download.
     */
    private View instantiateStubDownloadView(final String appID) {
        View stubDownloadViewParent = mInflater.inflate(R.layout.agif_stub_app_download,
                null);

        String appTitle = mStubAppManager.getAppTitleByAppID(appID);

        ImageView stubImageView = (ImageView) stubDownloadViewParent
                .findViewById(R.id.stub_app_download_image);
        mStubAppManager.loadPreviewImageByAppID(appID, stubImageView);

        TextView stubDownloadText = ((TextView) stubDownloadViewParent
                .findViewById(R.id.stub_app_download_text));
        stubDownloadText.setText(appTitle);

        final ProgressBar stubDownloadProgressBar = (ProgressBar) stubDownloadViewParent
                .findViewById(R.id.stub_app_download_progress_bar);

        final Button stubDownloadButton = (Button) stubDownloadViewParent
                .findViewById(R.id.stub_app_download_button);

        final ImageButton stubStopDownloadButton = (ImageButton) stubDownloadViewParent
                .findViewById(R.id.stub_app_stop_download_button);

        final TextView stubDownloadProgressText = (TextView) stubDownloadViewParent
                .findViewById(R.id.stub_app_download_progress_text_view_progress);

        stubDownloadButton.setTag(appID);
        stubDownloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mStubAppManager.startStubAppDownload(appID, stubDownloadButton,
                        stubDownloadProgressBar, stubStopDownloadButton,
                        stubDownloadProgressText);
            }
        });

        // A download may already be running when this page is rebuilt, so the button is hidden and
        // an indeterminate progress bar is shown.
        if (mStubAppManager.isDownloadingStubApp(appID)) {
            stubDownloadButton.setVisibility(View.GONE);
            stubDownloadProgressBar.setVisibility(View.VISIBLE);
            stubDownloadProgressBar.setIndeterminate(true);
        }

        return stubDownloadViewParent;
    }

    /**
     * Drops entries whose install type equals stickerType and whose package is not installed. For
     * example, of two "STUB" entries where only one is installed, the installed one stays.
     */
    private void removeTypeStickerFromList(String stickerType, List<AgifOrderInfo> orderList) {
        // Collect first so the list is not modified while being iterated.
        List<AgifOrderInfo> toRemove = new ArrayList<>();
        for (AgifOrderInfo item : orderList) {
            boolean isStubContents = stickerType.equals(item.getInstallType());
            boolean isInstalled =
                    AgifStubAppManager.getInstance().isInstalledPackage(item);
            if (isStubContents) {
                if (!isInstalled) {
                    toRemove.add(item);
                }
            }
        }
        orderList.removeAll(toRemove);
    }

    /**
     * The reject filtering runs on the list object the order manager returns.
     */
    protected void cloneViewData() {
        mContentsMap = AgifLoader.getInstance().getAgifContentsInfoMap();
        mOrderInfoList = StickerOrderManager.getInstance().getOrderList();

        if (mIsRejectPage) {
            // remove STUB sticker from list for setting Decline Page
            removeTypeStickerFromList("STUB", mOrderInfoList);
        }
    }

    /**
     * A null pager is ignored, so no data is reloaded and the stored pager is kept.
     */
    public void createTabIndicator(AgifViewPager viewPager) {
        if (viewPager != null) {
            mViewPager = viewPager;
            cloneViewData();
            viewPager.getAgifTabIndicator().createAgifTabIndicator(mCategory, viewPager,
                    mOrderInfoList);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem position = " + position);
        // Only a page object that is itself a GridView has its adapter cleared before removal.
        if (object != null) {
            if (object instanceof android.widget.GridView) {
                GridView gv = (GridView) object;
                gv.setAdapter(null);
            }
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Loads the data the first time the count is asked for. For example, 5 order entries with
        // mHasRecent true give 6 pages.
        if (mOrderInfoList == null) {
            cloneViewData();
        }

        int listSize = mOrderInfoList.size();
        if (mHasRecent) {
            listSize = listSize + 1;
        }
        return listSize;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: always recreate pages on data change
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int pageType = getPageType(position);
        // Calling getCount here can trigger the first data load before the order list is read
        // below.
        Log.d(TAG, "instantiateItem position = " + position + ", mPageCount = "
                + getCount());

        View viewPage;
        ViewPager pager = (ViewPager) container;

        if (pageType == 0) { // Recent Page
            // The recent size is checked under "reject" or "calling", depending on mIsRejectPage.
            String categoreyRecent = mIsRejectPage ? "reject" : "calling";

            // Any positive count gives the grid; zero gives the placeholder page.
            boolean isRecentPage = 0 < RecentStickerManager.getInstance()
                    .getAgifStickerRecentInfoSize(categoreyRecent);
            if (isRecentPage) {
                viewPage = instantiateRecentPage();
            } else {
                viewPage = instantiateRecentEmptyPage();
            }
        } else {
            // Removes the recent page offset, for example position 2 with mHasRecent true reads
            // order entry 1.
            int idx = position;
            if (mHasRecent) {
                idx = idx - 1;
            }
            AgifOrderInfo item = mOrderInfoList.get(idx);

            String appID = item.getPackageName();

            boolean isStubContents =
                    "STUB".equals(item.getInstallType());
            boolean isInstalled =
                    mStubAppManager.isInstalledPackage(item);

            // Only an uninstalled "STUB" entry gets the download view; all other entries get the
            // sticker grid.
            if (isStubContents && !isInstalled) {
                viewPage = instantiateStubDownloadView(appID);
            } else {
                viewPage = instantiateImageView(appID);
            }
        }

        pager.addView(viewPage, 0);
        // In right-to-left layouts the page is turned 180 degrees about Y. notifyDataSetChanged
        // turns the pager the same way, so page content stays readable while the page order is
        // mirrored.
        viewPage.setRotationY(InCallUtils.isRtl() ? 180 : 0);
        return viewPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated view itself, so identity is enough.
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads the data and tabs before super runs, so pages rebuilt through getItemPosition
        // use the new list. The recorded page is then restored.
        createTabIndicator(mViewPager);
        super.notifyDataSetChanged();
        if (mViewPager != null) {
            int selectedItem = mViewPager.getSelectedPage();
            mViewPager.setCurrentItem(selectedItem);
        }
        if (mViewPager != null) {
            mViewPager.setRotationY(InCallUtils.isRtl() ? 180 : 0);
        }
    }
}

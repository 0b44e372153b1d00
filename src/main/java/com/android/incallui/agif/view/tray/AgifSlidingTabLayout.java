/*
 * A horizontally scrolling container that keeps the tab row in step with the pager. setViewPager
 * registers a page-change listener, and every page selection scrolls only as far as needed to
 * bring the matching tab into view. Tab index equals page index, and tabs are found through the
 * pager's own indicator. fillViewport is on so that a short row stretches to the container width.
 */
package com.android.incallui.agif.view.tray;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.android.incallui.Log;
import com.android.incallui.agif.view.page.AgifViewPager;
import com.android.incallui.agif.view.tab.AgifTabIndicator;

public class AgifSlidingTabLayout extends HorizontalScrollView {
    private static final String TAG = "AgifSlidingTabLayout";

    private AgifViewPager mViewPager;

    public AgifSlidingTabLayout(Context context) {
        this(context, null);
    }

    public AgifSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgifSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setFillViewport(true);
    }

    /**
     * Returns a new listener on every call; the recorded scroll state is used only in the log
     * line.
     */
    private ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            private int mScrollState;

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected(), mScrollState = " + mScrollState);

                scrollToTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                this.mScrollState = state;
            }
        };
    }

    private void scrollToTab(int position) {
        Log.d(TAG, "scrollToTab(), tabIndex = " + position);

        AgifTabIndicator agifTabIndicator = mViewPager.getAgifTabIndicator();
        int tabCount = mViewPager.getAgifTabIndicator().getChildCount();
        // Protects against an empty row and out-of-range pages, for example a page selected before
        // the tabs are built.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }

        View tabView = agifTabIndicator.getChildAt(position);
        if (tabView == null) {
            return;
        }

        int clipWidth = getMeasuredWidth();
        int viewWidth = tabView.getMeasuredWidth();
        int scrollX = getScrollX();
        int tagetScrollX = tabView.getLeft();

        // Worked example: clip 300, tab left 400 and width 60, scrollX 0 gives 460 > 300, so the
        // target is 400 - 300 + 60 = 160 and the tab's right edge meets the view's right edge.
        // With left 100 and scrollX 200 neither branch matches, so the target stays 100 and the
        // row scrolls back to align the tab's left edge.
        if (clipWidth < (tagetScrollX + viewWidth - scrollX)) {
            tagetScrollX = (tagetScrollX - clipWidth) + viewWidth;
        } else if ((tagetScrollX - scrollX) >= 0) {
            tagetScrollX = -1;
        }

        Log.d(TAG, "scrollToTab(), tagetScrollX = " + tagetScrollX);

        // -1 marks a tab that is already visible, so no scroll happens.
        if (tagetScrollX >= 0) {
            scrollTo(tagetScrollX, 0);
        }
    }

    public void setViewPager(AgifViewPager viewPager) {
        // A null pager is ignored and the previous one is kept; each non-null call adds one more
        // listener to the given pager.
        if (viewPager != null) {
            mViewPager = viewPager;
            mViewPager.addOnPageChangeListener(getOnPageChangeListener());
        }
    }
}

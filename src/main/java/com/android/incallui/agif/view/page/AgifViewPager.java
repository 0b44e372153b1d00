/*
 * A ViewPager that keeps a tab indicator in step with the current page and makes its height match
 * its tallest child. Each setCurrentItem call and each page selection updates the indicator and
 * records mSelectedPage, which the adapter reads back after a data change. A swipe selection is
 * also logged and reported to AgifManager. The indicator is disabled while a scroll settles and
 * enabled again when the pager is idle.
 */
package com.android.incallui.agif.view.page;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.view.tab.AgifTabIndicator;
import com.android.incallui.util.VoiceCallAppLogging;

public class AgifViewPager extends ViewPager {

    private static final String TAG = "AgifViewPager";

    protected AgifTabIndicator mAgifTabIndicator;
    private int mSelectedPage;
    /**
     * The largest child height measured so far. It only grows and goes back to 0 after a
     * configuration change.
     */
    int height;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            VoiceCallAppLogging.agifScreen_swipeToNextTab();
            // Setting Tab position in Manager.
            AgifManager.getInstance().selectAgifPage(position);

            // Goes through the override below, so the indicator and mSelectedPage update.
            setCurrentItem(position, true);
            AgifViewPager.this.getAgifTabIndicator().updateAgifTabIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is idle and state 2 is settling; dragging (1) leaves the indicator as it is.
            if (state == 0) {
                if (mAgifTabIndicator != null) {
                    mAgifTabIndicator.setEnabled(true);
                }
            } else if (state == 2) {
                if (mAgifTabIndicator != null) {
                    mAgifTabIndicator.setEnabled(false);
                }
            }
        }
    };

    public AgifViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        addOnPageChangeListener(mOnPageChangeListener);
    }

    private void setSelectedPage(int selectedPage) {
        mSelectedPage = selectedPage;
    }

    public AgifTabIndicator getAgifTabIndicator() {
        return this.mAgifTabIndicator;
    }

    public int getSelectedPage() {
        return this.mSelectedPage;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        height = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified height lets each child report its natural height. For example,
            // children of 300 and 420 fix the pager at exactly 420.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAgifTabIndicator(AgifTabIndicator agifTabIndicator) {
        this.mAgifTabIndicator = agifTabIndicator;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);

        if (mAgifTabIndicator != null) {
            mAgifTabIndicator.updateAgifTabIndicator(item);
        }
        // Recorded after the indicator update, and read by the adapter's notifyDataSetChanged.
        setSelectedPage(item);
    }
}

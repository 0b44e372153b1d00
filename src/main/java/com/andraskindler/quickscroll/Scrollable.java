package com.andraskindler.quickscroll;

/**
 * An adapter that the quick-scroll index can follow: the indicator letter of a position, and the
 * list position to scroll to.
 */
public interface Scrollable {
    String getIndicatorForPosition(int childposition, int groupposition);

    int getScrollPosition(int childposition, int groupposition);
}

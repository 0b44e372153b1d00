package com.andraskindler.quickscroll;

/**
 * An adapter that the quick-scroll index can follow: the indicator letter of a position, the list
 * position to scroll to, and the letter the user picked, with its row highlighted or not.
 */
public interface Scrollable {
    String getIndicatorForPosition(int childposition, int groupposition);

    int getScrollPosition(int childposition, int groupposition);

    void selectedAlphabet(String alphabet);

    void setHighlight(int position);

    void disableHighlight(int position);
}

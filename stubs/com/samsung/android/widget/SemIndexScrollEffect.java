/*
 * Stand-in for the device maker's index-scroll touch effect (the glow drawn under a fluid index
 * scroll). The host draws no effect: it keeps only its bounds.
 */
package com.samsung.android.widget;

public class SemIndexScrollEffect {
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public void clear() {
    }

    public void setLayout(int l, int t, int r, int b) {
        mLeft = l;
        mTop = t;
        mRight = r;
        mBottom = b;
    }
}

/*
 * Length-limiting input filter that also tells an optional listener whenever the limit forces an
 * edit to be cut. It keeps its own copy of the maximum so it can pass it to the listener and
 * expose it.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.text.InputFilter;
import android.text.Spanned;

public class ObservableLengthFilter extends InputFilter.LengthFilter {
    private int mMaxLength;
    private OnMaxLengthReachListener mListener;

    public ObservableLengthFilter(int max) {
        this(max, null);
    }

    public ObservableLengthFilter(int max, OnMaxLengthReachListener listener) {
        super(max);
        mMaxLength = max;
        mListener = listener;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // LengthFilter returns null when the edit fits unchanged and a shortened or empty sequence
        // when it must cut, so the listener fires on each cut edit. Example: max 5, dest "abcd",
        // typing "xy" keeps 5-4=1 char, returns "x" and reports 5.
        CharSequence charSequence = super.filter(source, start, end, dest, dstart, dend);
        if (!(charSequence == null || mListener == null)) {
            mListener.onMaxLengthReachListener(mMaxLength);
        }
        return charSequence;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public void setOnMaxLengthReachListener(OnMaxLengthReachListener listener) {
        mListener = listener;
    }

    public interface OnMaxLengthReachListener {
        void onMaxLengthReachListener(int i);
    }
}

/*
 * Forwards each focus change, with the view and hasFocus, plus the captured fragment, to
 * RTTFragment.onViewCreatedFocusChange. create returns a new listener per fragment.
 */
package com.android.incallui.fragment;

import android.view.View;

final class RTTFragmentFocusChangeListener implements View.OnFocusChangeListener {
    private final RTTFragment fragment;

    private RTTFragmentFocusChangeListener(RTTFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnFocusChangeListener create(RTTFragment fragment) {
        return new RTTFragmentFocusChangeListener(fragment);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        RTTFragment.onViewCreatedFocusChange(fragment, view, hasFocus);
    }
}

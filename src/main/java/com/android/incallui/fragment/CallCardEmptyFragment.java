/*
 * Call card variant whose view is just the call_card_empty layout, with no further setup beyond
 * inflating it.
 */
package com.android.incallui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.incallui.R;

public class CallCardEmptyFragment extends CallCardFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_card_empty, container, false);
    }
}

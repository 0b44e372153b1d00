package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

/**
 * The country search field: a SearchView that gives access to its text field.
 */
public class TwSearchView extends SearchView {
    public TwSearchView(Context context) {
        super(context);
    }

    public TwSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text field inside the search view. */
    public AutoCompleteTextView getAutoCompleteView() {
        return (AutoCompleteTextView) findViewById(
                getContext().getResources().getIdentifier("search_src_text", "id", "android"));
    }
}

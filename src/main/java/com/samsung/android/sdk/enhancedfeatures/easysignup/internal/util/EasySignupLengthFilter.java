package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.Context;
import android.widget.Toast;

import com.samsung.android.sdk.enhancedfeatures.R;

/**
 * Limits an input to max characters and tells the user, with a toast, when typing reaches it.
 */
public class EasySignupLengthFilter extends ObservableLengthFilter {
    public EasySignupLengthFilter(final Context context, int max) {
        super(max, new OnMaxLengthReachListener() {
            @Override
            public void onMaxLengthReachListener(int maxLength) {
                Toast.makeText(context, context.getString(R.string.toast_text_max_Length, maxLength),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}

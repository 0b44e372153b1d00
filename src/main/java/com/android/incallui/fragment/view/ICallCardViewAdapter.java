/*
 * Contract a call card uses to drive a view helper through view creation, layout, primary contact
 * info, resume, teardown, swap animation and call state changes.
 */
package com.android.incallui.fragment.view;

import android.view.View;

import com.android.incallui.ContactInfoCache;

public interface ICallCardViewAdapter {
    void onViewCreated(View view);

    void arrangePrimaryLayout();

    /**
     * Set primary content info.
     */
    void setPrimary(ContactInfoCache.ContactCacheEntry mContactCache);

    void onResume();

    void onDestroyView();

    void animateForSwap();

    void setCallState(int callState);
}

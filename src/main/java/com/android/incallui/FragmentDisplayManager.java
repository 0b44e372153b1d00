package com.android.incallui;

import android.app.Fragment;

/**
 * Told by each fragment of the call screen when it attaches to its activity.
 */
public interface FragmentDisplayManager {
    void onFragmentAttached(Fragment fragment);
}

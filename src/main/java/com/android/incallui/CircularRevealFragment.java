package com.android.incallui;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * The reveal shown while an outgoing call starts; it is removed when the call card takes over.
 */
public class CircularRevealFragment extends Fragment {
    static final String TAG = "CircularRevealFragment";

    public interface OnCircularRevealCompleteListener {
        void onCircularRevealComplete(FragmentManager fm);
    }

    public static void endCircularReveal(FragmentManager fm) {
        final Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}

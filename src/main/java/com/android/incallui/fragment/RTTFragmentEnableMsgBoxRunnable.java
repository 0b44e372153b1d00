/*
 * When run, calls RTTFragment.enableRttMsgBoxTask with the fragment captured at creation. create
 * returns a new instance each time.
 */
package com.android.incallui.fragment;

final class RTTFragmentEnableMsgBoxRunnable implements Runnable {
    private final RTTFragment fragment;

    private RTTFragmentEnableMsgBoxRunnable(RTTFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(RTTFragment fragment) {
        return new RTTFragmentEnableMsgBoxRunnable(fragment);
    }

    @Override
    public void run() {
        RTTFragment.enableRttMsgBoxTask(fragment);
    }
}

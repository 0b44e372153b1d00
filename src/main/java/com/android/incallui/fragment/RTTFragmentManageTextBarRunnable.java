/*
 * When run, calls RTTFragment.manageTextBarForCallStateTask with the fragment captured at
 * creation. create returns a new instance each time.
 */
package com.android.incallui.fragment;

final class RTTFragmentManageTextBarRunnable implements Runnable {
    private final RTTFragment fragment;

    private RTTFragmentManageTextBarRunnable(RTTFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(RTTFragment fragment) {
        return new RTTFragmentManageTextBarRunnable(fragment);
    }

    @Override
    public void run() {
        RTTFragment.manageTextBarForCallStateTask(fragment);
    }
}

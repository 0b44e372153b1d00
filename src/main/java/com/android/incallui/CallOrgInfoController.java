/*
 * Fans out the completion of call-organization-info lookups to registered listeners through one
 * shared instance. A listener added after the info for the displayed call is already in
 * ContactInfoCache is called back at once instead of waiting for the next notification. Listeners
 * stay registered until removed or until tearDown clears them.
 */
package com.android.incallui;

import com.android.incallui.util.InCallUtils;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallOrgInfoController {
    private static final String LOG_TAG = "CallOrgInfoController";

    public interface SecCallOrgInfoListener {
        public void onSecCallOrgInfoQueryComplete(String callId);
    }

    private static CallOrgInfoController sMe = new CallOrgInfoController();

    public static CallOrgInfoController getInstance() {
        return sMe;
    }

    /**
     * A copy-on-write list lets notifyListenersOfOrgInfoQueryComplete iterate while a callback
     * adds or removes listeners, without a ConcurrentModificationException.
     */
    private final List<SecCallOrgInfoListener> mListeners =
            new CopyOnWriteArrayList<SecCallOrgInfoListener>();

    public void addListener(SecCallOrgInfoListener listener) {
        Preconditions.checkNotNull(listener);

        // A listener that is already registered is ignored, so it gets no second immediate
        // callback and no duplicate notifications.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);

            // If call organization information was already loaded, perform callback immediately
            final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
            if (call != null) {
                ContactInfoCache.ContactCacheEntry info = ContactInfoCache.getInstance(InCallApp.getInstance().getApplicationContext())
                        .getInfo(call.getId());

                if (info != null && info.callOrgInfo != null) {
                    listener.onSecCallOrgInfoQueryComplete(call.getId());
                }
            }
        }
    }

    public void notifyListenersOfOrgInfoQueryComplete(String callId) {
        Log.d(LOG_TAG, "notifyListenersOfOrgInfoQueryComplete", true);

        for (SecCallOrgInfoListener listener: mListeners) {
            listener.onSecCallOrgInfoQueryComplete(callId);
        }
    }

    public void removeListener(SecCallOrgInfoListener listener) {
        Preconditions.checkNotNull(listener);

        mListeners.remove(listener);
    }

    /**
     * Clears all listeners and drops the shared instance.
     */
    public void tearDown() {
        mListeners.clear();
        // After this, getInstance returns null, and nothing in this class recreates the instance.
        sMe = null;
    }
}

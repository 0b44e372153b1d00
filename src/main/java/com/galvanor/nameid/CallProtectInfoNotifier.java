/*
 * Tells registered listeners that information for a number or call has been loaded. A single
 * eagerly created instance holds the listener list. The query handler calls notifyListeners after
 * it updates the contact cache. addListener replays the event at once for the call now on display
 * if that call's cache entry already has the information.
 */
package com.galvanor.nameid;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.util.InCallUtils;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallProtectInfoNotifier {

    private static final String TAG = CallProtectInfoNotifier.class.getSimpleName();

    public interface Listener {

        public void onCallProtectInfoQueryComplete(String number);
    }

    /**
     * A copy-on-write list lets listeners add or remove themselves inside a callback without
     * disturbing the loop in notifyListeners.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private static CallProtectInfoNotifier instance = new CallProtectInfoNotifier();

    private CallProtectInfoNotifier() {
    }

    public static CallProtectInfoNotifier getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        Preconditions.checkNotNull(listener);
        // Adding the same listener a second time is ignored and triggers no replay.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            // The replay passes the call's id, the same key used for the cache lookup. A listener
            // that registers after a query has finished still gets the event.
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                    true);
            if (call != null) {
                ContactInfoCache cache = ContactInfoCache.getInstance(InCallApp.getInstance()
                        .getApplicationContext());
                ContactCacheEntry entry = cache.getInfo(call.getId());
                if (entry != null && entry.callProtectInfo != null) {
                    listener.onCallProtectInfoQueryComplete(call.getId());
                }
            }
        }
    }

    public void removeListener(Listener listener) {
        // A null listener throws NullPointerException; removing a listener that is not present
        // does nothing.
        Preconditions.checkNotNull(listener);
        listeners.remove(listener);
    }

    public void notifyListeners(String number) {
        Log.d(TAG, "notifyListenersOfCallProtectInfoQueryComplete", true);
        for (Listener l : listeners) {
            l.onCallProtectInfoQueryComplete(number);
        }
    }
}

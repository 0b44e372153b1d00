/*
 * Process-wide holder of the SmartCallManager and of listeners that follow smart-call lookups for
 * the call on screen. Screens register through addListener, which replays the current query state
 * to the newcomer; the notify methods then pass each query start, info result and image result to
 * every listener. startQuery either fills the contact cache from fake smart-call data carried on
 * the call and announces completion at once, or hands the lookup to SmartCallUtil. tearDown clears
 * the listeners and drops the singleton.
 */
package com.android.incallui.smartcall;

import android.os.Build;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.util.InCallUtils;
import com.samsung.android.util.SemLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartCallController {
    /**
     * Debug logging happens only on builds whose type is "eng".
     */
    private static final boolean DBG = (Build.TYPE.equals("eng")) ? true : false;
    /**
     * Created eagerly at class load, so the SmartCallManager exists before any caller reaches
     * getInstance.
     */
    private static SmartCallController sMe = new SmartCallController();
    private final static String TAG = SmartCallController.class.getSimpleName();

    public interface SmartCallEventListener {
        public void onSmartInfoQueryStart();

        public void onSmartInfoQueryComplete();

        public void onSmartImageQueryComplete();
    }

    /**
     * Copy-on-write so a listener can add or remove itself during a notify loop; each loop
     * iterates over a snapshot.
     */
    private final List<SmartCallEventListener> mListeners =
            new CopyOnWriteArrayList<SmartCallEventListener>();

    private SmartCallManager mSmartCallManager;

    private SmartCallController() {
        mSmartCallManager = new SmartCallManager(InCallApp.getInstance());
    }

    private static void log(String msg) {
        if (DBG) {
            SemLog.d(TAG, msg);
        }
    }

    public static SmartCallController getInstance() {
        return sMe;
    }

    /**
     * Duplicates are ignored. A new listener is brought up to date with the call being displayed:
     * a query in progress notifies only the new listener of the start, and cached smart info
     * notifies only the new listener of completion.
     */
    public void addListener(SmartCallEventListener listener) {
        // A null listener throws NullPointerException.
        com.google.common.base.Preconditions.checkNotNull(listener);
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
            final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

            if (call != null) {
                if (call.getSmartCallSearching()) {
                    listener.onSmartInfoQueryStart();
                }
                ContactInfoCache.ContactCacheEntry cacheEntry = ContactInfoCache.getInstance(InCallApp.getInstance().
                        getApplicationContext()).getInfo(call.getId());
                if (cacheEntry != null && cacheEntry.smartCallInfo != null) {
                    listener.onSmartInfoQueryComplete();
                }
            }
        }
    }

    public SmartCallManager getSmartCallManager() {
        return mSmartCallManager;
    }

    /**
     * Each notify method calls every registered listener in registration order on the caller's
     * thread.
     */
    public void notifyListenersOfSmartImageQueryComplete() {
        for (SmartCallEventListener listener : mListeners) {
            listener.onSmartImageQueryComplete();
        }
    }

    public void notifyListenersOfSmartInfoQueryComplete() {
        for (SmartCallEventListener listener : mListeners) {
            listener.onSmartInfoQueryComplete();
        }
    }

    public void notifyListenersOfSmartQueryStart() {
        for (SmartCallEventListener listener : mListeners) {
            listener.onSmartInfoQueryStart();
        }
    }

    public void removeListener(SmartCallEventListener listener) {
        com.google.common.base.Preconditions.checkNotNull(listener);
        mListeners.remove(listener);
    }

    /**
     * When the call's SecCall flags a fake smart call, SmartCallInfo is built locally from its
     * fake fields; otherwise the lookup goes through SmartCallUtil.queryCallerInfo.
     */
    public void startQuery(String phoneNumber, String callId) {
        Call call = CallList.getInstance().getCallById(callId);

        if (call != null && call.getSecCall() != null && call.getSecCall().getFakeSmartCall()) {
            SmartCallInfo smartinfo = new SmartCallInfo();
            smartinfo.name = call.getSecCall().getFakeSmartCallSpamName();
            smartinfo.phoneNumber = call.getNumber();
            // The one spam level fills both the type code and the category code.
            smartinfo.reputationTypeCode = call.getSecCall().getFakeSmartCallSpamLevel();
            smartinfo.reputationCategoryCode = call.getSecCall().getFakeSmartCallSpamLevel();
            smartinfo.reputationCategoryName = call.getSecCall().getFakeSmartCalllSpamDescription();
            smartinfo.imageUrl = call.getSecCall().getFakeSmartCallSpamPhotoUrl();
            smartinfo.addressCity = call.getSecCall().getFakeSmartCallSpamAddress();
            smartinfo.addressState = call.getSecCall().getFakeSmartCallSpamAddressState();
            smartinfo.contentProviderUrl = "http://www.galvanor.com/oemredirect";

            ContactInfoCache.ContactCacheEntry cacheEntry = ContactInfoCache.
                getInstance(InCallApp.getInstance()).getInfo(callId);
            // Without a cache entry the built info is not stored, yet listeners still receive the
            // completion callback.
            if (cacheEntry != null) {
                cacheEntry.smartCallInfo = smartinfo;
            }
            if (smartinfo != null && call.getNumber() != null && !TextUtils.isEmpty(smartinfo.imageUrl)) {
                SmartCallUtil.queryCallerImageInfo(smartinfo.imageUrl, call.getNumber(), callId);
            }
            notifyListenersOfSmartInfoQueryComplete();
        } else {
            SmartCallUtil.queryCallerInfo(phoneNumber, callId);
        }
    }

    /**
     * After this, getInstance returns null and no listener receives further notifications.
     */
    public void tearDown() {
        mListeners.clear();
        sMe = null;
    }
}

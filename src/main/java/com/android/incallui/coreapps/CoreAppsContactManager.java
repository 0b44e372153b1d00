/*
 * Keeps a process-wide cache of contact details keyed by normalized phone number and tells
 * registered listeners whenever an entry is added. Entries arrive through onReceiveBuddyInfo,
 * which turns a BuddyInfo into a CoreAppsContact, decodes its image bytes into a drawable, stores
 * the contact through addCoreAppsContact and then refreshes the in-call notification. Lookups and
 * removals normalize numbers the same way, so "+1 555-123-4567" and "+15551234567" reach the same
 * entry. Removing or clearing entries does not notify listeners.
 */
package com.android.incallui.coreapps;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.incallui.InCallPresenter;
import com.android.incallui.Log;
import com.samsung.android.sdk.mobileservice.social.buddy.BuddyInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CoreAppsContactManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static CoreAppsContactManager sInstance = new CoreAppsContactManager();
    private final String LOG_TAG = "CoreAppsContactManager";
    /**
     * The key is the normalized number; a later add for the same number replaces the earlier
     * entry.
     */
    private final HashMap<String, CoreAppsContact> mCoreAppsContactByNumber;
    /**
     * Backed by a ConcurrentHashMap, so addCoreAppsContact can iterate it while listeners are
     * added or removed without a ConcurrentModificationException.
     */
    private final Set<UpdateCoreAppsContactListener> mUpdateListeners;

    /**
     * Gets the single instance of the CoreAppsContactManager.
     *
     * @return The singleton CoreAppsContactManager instance.
     */
    public static CoreAppsContactManager getInstance() {
        return sInstance;
    }

    /**
     * Defines an interface for classes that are to be informed when a CoreApps contact is added.
     */
    public interface UpdateCoreAppsContactListener {
        void onUpdateCoreAppsContact();
    }

    /**
     * Initializes a new instance of the CoreAppsContactManager.
     */
    private CoreAppsContactManager() {
        // The arguments are an initial capacity of 8, a load factor of 0.9 and a concurrency level
        // of 1.
        mUpdateListeners = Collections.newSetFromMap(
                new ConcurrentHashMap<UpdateCoreAppsContactListener, Boolean>(8, 0.9f, 1));
        mCoreAppsContactByNumber = new HashMap<String, CoreAppsContact>();
    }

    /**
     * Adds a contact and notifies the listeners.
     */
    public void addCoreAppsContact(CoreAppsContact coreAppsContact) {
        if (coreAppsContact != null) {
            // The entry is keyed by the normalized form, while the stored contact keeps its own
            // number field as given.
            String number = PhoneNumberUtils.normalizeNumber(coreAppsContact.number);
            if (TextUtils.isEmpty(number)) {
                Log.w(this, "add: number is empty");
            } else {
                mCoreAppsContactByNumber.put(number, coreAppsContact);
                // Listeners are called on the caller's thread after every successful put, even
                // when the number was already cached.
                for (UpdateCoreAppsContactListener listener : mUpdateListeners) {
                    listener.onUpdateCoreAppsContact();
                }
            }
        }
    }

    /**
     * Adds a listener.
     */
    public void addListener(UpdateCoreAppsContactListener listener) {
        Log.w(this, "addListener: " + listener);
        // The set would drop a duplicate anyway; the contains check only skips the call.
        if (listener != null && !mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
    }

    /**
     * Clear CoreAppsContact cache
     */
    public void clearCoreAppsContact() {
        Log.i(this, "clearCoreAppsContact()", true);
        mCoreAppsContactByNumber.clear();
    }

    /**
     * Get CoreAppsContact
     */
    public CoreAppsContact getCoreAppsContact(String number) {
        CoreAppsContact contact = null;
        // Returns null both for an empty normalized number and for a number never added.
        number = PhoneNumberUtils.normalizeNumber(number);
        if (TextUtils.isEmpty(number)) {
            Log.i(this, "number is empty", true);
        } else if (mCoreAppsContactByNumber.containsKey(number)) {
            contact = mCoreAppsContactByNumber.get(number);
        }
        return contact;
    }

    /**
     * Receive BuddyInfo from core apps
     */
    public void onReceiveBuddyInfo(BuddyInfo buddyInfo) {
        if (buddyInfo == null) {
            Log.d(LOG_TAG, "onReceiveBuddyInfo buddyInfo is null", true);
            return;
        }

        String number = buddyInfo.getPhoneNumber();
        Log.d(LOG_TAG, "onReceiveBuddyInfo number " + number);

        // The number is normalized only after this check, so a number made only of formatting
        // characters passes here and is then dropped in addCoreAppsContact with a warning.
        if (TextUtils.isEmpty(buddyInfo.getPhoneNumber())) {
            Log.d(LOG_TAG, "onReceiveBuddyInfo number is empty ");
        } else {
            number = PhoneNumberUtils.normalizeNumber(number);
            CoreAppsContact coreAppsContact = new CoreAppsContact(number);
            coreAppsContact.name = buddyInfo.getName();
            coreAppsContact.status = buddyInfo.getStatus();
            coreAppsContact.presenceMode = -1;
            // If decoding throws, the exception is logged and the contact is still added without a
            // picture.
            if (buddyInfo.getImage() != null) {
                Log.d(LOG_TAG, "onReceiveBuddyInfo image is exist " + number);
                try {
                    coreAppsContact.drawable = new BitmapDrawable(BitmapFactory
                            .decodeByteArray(buddyInfo.getImage(), 0,
                                    buddyInfo.getImage().length));
                } catch (Exception e) {
                    Log.i(LOG_TAG, "onReceiveBuddyInfo bitmap byte exception occured", true);
                }
            }

            addCoreAppsContact(coreAppsContact);

            // Runs after the cache update, so the notification refresh happens with the new entry
            // already stored.
            InCallPresenter.getInstance().updateNotification();
        }
    }

    /**
     * Remove CoreAppsContact
     */
    public void removeCoreAppsContact(String number) {
        number = PhoneNumberUtils.normalizeNumber(number);
        // A number that isn't cached is ignored, and listeners are not told about removals.
        if (mCoreAppsContactByNumber.containsKey(number)) {
            Log.i(this, "removeCoreAppsContact number", true);
            mCoreAppsContactByNumber.remove(number);
        }
    }

    /**
     * Removes an existing listener.
     */
    public void removeListener(UpdateCoreAppsContactListener listener) {
        if (listener != null) {
            mUpdateListeners.remove(listener);
        }
    }

    /**
     * Debug aid that logs every cached number.
     */
    @SuppressWarnings("unused")
    public void showAll() {
        for (CoreAppsContact contact : mCoreAppsContactByNumber.values()) {
            Log.d(this, "contact number: " + contact.number);
        }
    }
}

/*
 * Fills the call card. onUiReady registers for state and incoming-call events and works out the
 * cards at once from the current state. Each change picks a primary and a secondary call, starts
 * contact lookups for the calls that changed, and refreshes the call state and both displays.
 * Lookup results arrive through callbacks and are used only while the same call still holds the
 * same slot. A CallTimer ticks every second while the primary call is active to update the elapsed
 * time. onUiUnready drops the listeners, the timer and all call and contact state, so the next
 * onUiReady starts from nothing.
 */
package com.android.incallui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.sns.SecLinkedInHelper;

/**
 * Presenter of the call card: it picks the primary and the secondary call from the call list,
 * looks up their contacts and shows their names, numbers, photos, states and call times.
 */
public class CallCardPresenter extends Presenter<CallCardUi>
        implements InCallPresenter.InCallStateListener, InCallPresenter.IncomingCallListener {

    private static final String TAG = "CallCardPresenter";
    private static final long CALL_TIME_UPDATE_INTERVAL_MS = 1000;

    private Context mContext;
    private Call mPrimary;
    private Call mSecondary;
    private ContactInfoCache.ContactCacheEntry mPrimaryContactInfo;
    private ContactInfoCache.ContactCacheEntry mSecondaryContactInfo;
    /**
     * Each tick refreshes the elapsed time; updateCallTime stops the timer once the primary call
     * is no longer active.
     */
    private final CallTimer mCallTimer = new CallTimer(new Runnable() {
        @Override
        public void run() {
            updateCallTime();
        }
    });

    /**
     * Sets the primary call and starts its lookup before the Ui is ready; onStateChange later
     * replaces it with what the call list holds.
     */
    public void init(Context context, Call call) {
        mContext = context;
        if (call != null) {
            mPrimary = call;
            startContactInfoSearch(call, true, call.getState() == Call.State.INCOMING);
        }
    }

    @Override
    public void onUiReady(CallCardUi ui) {
        super.onUiReady(ui);
        InCallPresenter inCallPresenter = InCallPresenter.getInstance();
        inCallPresenter.addListener(this);
        inCallPresenter.addIncomingCallListener(this);
        // Passes no old state; onStateChange does not read it.
        onStateChange(null, inCallPresenter.getInCallState(), CallList.getInstance());
    }

    @Override
    public void onUiUnready(CallCardUi ui) {
        super.onUiUnready(ui);
        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        mCallTimer.cancel();
        mPrimary = null;
        mSecondary = null;
        mPrimaryContactInfo = null;
        mSecondaryContactInfo = null;
    }

    @Override
    public void onIncomingCall(InCallState oldState, InCallState newState, Call call) {
        // An incoming call is handled as a full state change; the call list is read again rather
        // than taken from the argument.
        onStateChange(oldState, newState, CallList.getInstance());
    }

    /**
     * The incoming, outgoing or active call is the primary one; a call on hold beside it is the
     * secondary one. With no live call, the call that is ending stays on the card. The state goes
     * first: the card clears its caller info card on it, and setPrimary fills that again.
     */
    @Override
    public void onStateChange(InCallState oldState, InCallState newState, CallList callList) {
        Call primary;
        Call secondary = null;
        // INCOMING: the ringing call is primary and any active or held call is secondary. OUTGOING
        // and PENDING_OUTGOING: the dialing call, or the pending one, is primary. INCALL: the
        // active call is primary and the held call secondary; with only a held call, that call
        // becomes primary with no secondary. Any other state shows the call that is ending.
        if (newState == InCallState.INCOMING) {
            primary = callList.getIncomingCall();
            secondary = callList.getActiveOrBackgroundCall();
        } else if (newState == InCallState.OUTGOING || newState == InCallState.PENDING_OUTGOING) {
            primary = callList.getOutgoingCall();
            if (primary == null) {
                primary = callList.getPendingOutgoingCall();
            }
            secondary = callList.getActiveOrBackgroundCall();
        } else if (newState == InCallState.INCALL) {
            primary = callList.getActiveCall();
            secondary = callList.getBackgroundCall();
            if (primary == null) {
                primary = secondary;
                secondary = null;
            }
        } else {
            primary = callList.getDisconnectingOrDisconnectedCall();
        }
        // For example, INCALL with neither an active nor a held call falls back to the call that
        // is ending.
        if (primary == null) {
            primary = callList.getDisconnectingOrDisconnectedCall();
        }
        Log.d(TAG, "onStateChange " + newState + ", primary=" + primary
                + ", secondary=" + secondary);

        // Compared by id, so a new Call object for the same call starts no new lookup.
        boolean primaryChanged = !sameCall(mPrimary, primary);
        boolean secondaryChanged = !sameCall(mSecondary, secondary);
        mPrimary = primary;
        mSecondary = secondary;
        // The lookup also runs again when no info is held, for example when an earlier lookup has
        // not come back yet. The incoming flag is set only in the INCOMING state.
        if (primaryChanged || mPrimaryContactInfo == null) {
            mPrimaryContactInfo = null;
            if (primary != null) {
                startContactInfoSearch(primary, true, newState == InCallState.INCOMING);
            }
        }
        // The secondary call is looked up only when it changes; missing info is filled from the
        // cache in updateSecondaryDisplayInfo.
        if (secondaryChanged) {
            mSecondaryContactInfo = null;
            if (secondary != null) {
                startContactInfoSearch(secondary, false, false);
            }
        }
        updatePrimaryCallState();
        updatePrimaryDisplayInfo();
        updateSecondaryDisplayInfo();
    }

    private static boolean sameCall(Call a, Call b) {
        // Two nulls count as the same call and one null as different; TextUtils.equals also
        // accepts null ids.
        return a == null ? b == null : b != null && TextUtils.equals(a.getId(), b.getId());
    }

    private void startContactInfoSearch(final Call call, final boolean isPrimary,
            boolean isIncoming) {
        ContactInfoCache cache = ContactInfoCache.getInstance(InCallApp.getInstance());
        ContactInfoCache.ContactCacheEntry entry = cache.getInfo(call.getId());
        // A cached entry is shown at once; findInfo still runs and may call back with fuller data
        // or a photo.
        if (entry != null) {
            onContactInfoComplete(call.getId(), entry, isPrimary);
        }
        cache.findInfo(call, isIncoming, new ContactInfoCache.ContactInfoCacheCallback() {
            @Override
            public void onContactInfoComplete(String callId,
                    ContactInfoCache.ContactCacheEntry entry) {
                // Contact and image results both take the same path, so the card is drawn again
                // with the newer entry; the interaction and GIF callbacks change nothing here.
                CallCardPresenter.this.onContactInfoComplete(callId, entry, isPrimary);
            }

            @Override
            public void onImageLoadComplete(String callId,
                    ContactInfoCache.ContactCacheEntry entry) {
                CallCardPresenter.this.onContactInfoComplete(callId, entry, isPrimary);
            }

            @Override
            public void onContactInteractionsInfoComplete(String callId,
                    ContactInfoCache.ContactCacheEntry entry) {
            }

            @Override
            public void onGifImageLoadComplete(String callId,
                    ContactInfoCache.ContactCacheEntry entry) {
            }
        });
    }

    private void onContactInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry,
            boolean isPrimary) {
        // A result is dropped unless its call still holds the slot it was asked for. For example,
        // if the primary call became secondary before its result came back, the result is dropped,
        // and the secondary change has started a new lookup.
        if (isPrimary && mPrimary != null && TextUtils.equals(callId, mPrimary.getId())) {
            mPrimaryContactInfo = entry;
            updatePrimaryDisplayInfo();
        } else if (!isPrimary && mSecondary != null
                && TextUtils.equals(callId, mSecondary.getId())) {
            mSecondaryContactInfo = entry;
            updateSecondaryDisplayInfo();
        }
    }

    public void updatePrimaryDisplayInfo() {
        final CallCardUi ui = getUi();
        if (ui == null || mPrimary == null) {
            return;
        }
        // Reads the cache when no callback has filled the info yet.
        if (mPrimaryContactInfo == null) {
            mPrimaryContactInfo = ContactInfoCache.getInstance(InCallApp.getInstance())
                    .getInfo(mPrimary.getId());
        }
        if (mPrimaryContactInfo == null) {
            // With no contact info, the call's number goes in the name position and is flagged as
            // a number, with no number line.
            ui.setPrimary(null, mPrimary.getNumber(), true, mPrimary.isConferenceCall(), false,
                    null, false);
            return;
        }
        String name = getNameForCall(mPrimaryContactInfo);
        String number = getNumberForCall(mPrimaryContactInfo);
        // Without a contact name, getNameForCall gives the number and getNumberForCall gives null,
        // so the number shows once, as the name.
        boolean nameIsNumber = TextUtils.isEmpty(mPrimaryContactInfo.namePrimary);
        ui.setPrimary(number, name, nameIsNumber, mPrimary.isConferenceCall(), false,
                mPrimaryContactInfo, mPrimaryContactInfo.isSipCall);
    }

    public void updateSecondaryDisplayInfo() {
        final CallCardUi ui = getUi();
        if (ui == null) {
            return;
        }
        if (mSecondary == null) {
            // false hides the secondary card.
            ui.setSecondary(false, null, false, null, (Drawable) null, false, false, null);
            return;
        }
        if (mSecondaryContactInfo == null) {
            mSecondaryContactInfo = ContactInfoCache.getInstance(InCallApp.getInstance())
                    .getInfo(mSecondary.getId());
        }
        // Without contact info the raw number is shown and flagged as a number, with no label or
        // photo.
        String name = mSecondaryContactInfo != null ? getNameForCall(mSecondaryContactInfo)
                : mSecondary.getNumber();
        boolean nameIsNumber = mSecondaryContactInfo == null
                || TextUtils.isEmpty(mSecondaryContactInfo.namePrimary);
        ui.setSecondary(true, name, nameIsNumber,
                mSecondaryContactInfo != null ? mSecondaryContactInfo.label : null,
                mSecondaryContactInfo != null ? mSecondaryContactInfo.photo : null,
                mSecondary.isConferenceCall(), VideoUtils.isVideoCall(mSecondary),
                mSecondaryContactInfo);
    }

    private void updatePrimaryCallState() {
        final CallCardUi ui = getUi();
        if (ui == null || mPrimary == null) {
            mCallTimer.cancel();
            return;
        }
        ui.setCallState(mPrimary.getState(), mPrimary.getVideoState(),
                mPrimary.getSessionModificationState(), mPrimary.getDisconnectCause(), null, null,
                null, false, false, false);
        // The timer starts only if it is not already running, so a later state change during the
        // call does not restart it. In any other state it stops, and updateCallTime clears the
        // shown time.
        if (mPrimary.getState() == Call.State.ACTIVE) {
            if (!mCallTimer.isRunning()) {
                mCallTimer.start(CALL_TIME_UPDATE_INTERVAL_MS);
            }
        } else {
            mCallTimer.cancel();
            updateCallTime();
        }
    }

    private void updateCallTime() {
        final CallCardUi ui = getUi();
        // Clears the elapsed time and stops the timer whenever the Ui, the primary call or the
        // active state is missing.
        if (ui == null || mPrimary == null || mPrimary.getState() != Call.State.ACTIVE) {
            if (ui != null) {
                ui.setPrimaryCallElapsedTime(false, 0);
            }
            mCallTimer.cancel();
        } else {
            ui.setPrimaryCallElapsedTime(true, getCallTime());
        }
    }

    /**
     * The name to show: the contact's name, else the number.
     */
    public String getNameForCall(ContactInfoCache.ContactCacheEntry contactInfo) {
        if (contactInfo == null) {
            return null;
        }
        return TextUtils.isEmpty(contactInfo.namePrimary) ? contactInfo.number
                : contactInfo.namePrimary;
    }

    /**
     * The number to show under a contact's name; none when the name is the number.
     */
    public String getNumberForCall(ContactInfoCache.ContactCacheEntry contactInfo) {
        if (contactInfo == null || TextUtils.isEmpty(contactInfo.namePrimary)) {
            return null;
        }
        return contactInfo.number;
    }

    public String getSecondaryNameForCall() {
        // Uses the contact name or number, then the call's raw number, then null when there is no
        // secondary call.
        return mSecondaryContactInfo != null ? getNameForCall(mSecondaryContactInfo)
                : mSecondary != null ? mSecondary.getNumber() : null;
    }

    public void updateEri() {
        if (getUi() != null) {
            getUi().updateEri();
        }
    }

    /**
     * A LinkedIn photo came for the caller: the card shows it.
     */
    public void updatePhotoForLinkedin(SecLinkedInHelper.LinkedinCookieWrapper cookie) {
        // The entry is compared by identity, so only the object held as the primary's info
        // triggers a redraw; the secondary's entry or a copy does not.
        if (cookie != null && cookie.entry != null && mPrimaryContactInfo == cookie.entry) {
            updatePrimaryDisplayInfo();
        }
    }

    public Call getPrimaryCall() {
        return mPrimary;
    }

    public Call getSecondaryCall() {
        return mSecondary;
    }

    /**
     * How long the primary call has been up, in ms.
     */
    public long getCallTime() {
        return elapsed(mPrimary);
    }

    public long getSecondaryCallTime() {
        return elapsed(mSecondary);
    }

    private static long elapsed(Call call) {
        // A connect time of zero or less means not yet connected and gives 0. Otherwise the result
        // is now minus the connect time: connected at 10,000 ms and read at 75,000 ms gives 65,000
        // ms.
        if (call == null || call.getConnectTimeMillis() <= 0) {
            return 0;
        }
        return System.currentTimeMillis() - call.getConnectTimeMillis();
    }
}

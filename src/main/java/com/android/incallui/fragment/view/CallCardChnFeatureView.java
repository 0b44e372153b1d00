/*
 * Adds optional views to a voice call card: a call-time display with a title, the name of the SIM
 * card in use, a phone number locator line, and a CDMA multiparty swap/merge button. onViewCreated
 * finds or inflates these from ViewStubs, gated by InCallUIFeature flags and InCallUtils checks.
 * Later, setCallState, setPrimary, arrangePrimaryLayout and setPrimaryPhoneNumberLocator show,
 * hide or restyle them. The call each step acts on is fetched again from CallList through
 * InCallUtils.getCallToDisplay rather than kept in a field. mOldCallState carries the previous
 * state from one setCallState call to the next, so a state transition can be detected.
 */
package com.android.incallui.fragment.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.VoiceCallCardFragment;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;

/**
 * Acts as a helper for a CallCardFragment. The ICallCardViewAdapter callbacks that do any work
 * only act when the fragment is a VoiceCallCardFragment. The class is also the click listener for
 * the multiparty button.
 */
public class CallCardChnFeatureView implements View.OnClickListener, ICallCardViewAdapter {
    private static final String LOG_TAG = "CallCardChnFeatureView";
    /**
     * Owning fragment, used for the context, resources, the call state label and the on-screen
     * menu icon.
     */
    private final CallCardFragment mFragment;
    private ViewStub mCardSubscriberStub;
    private TextView mCardSubscriber;
    private TextView mElapsedTimeTitle;
    private ViewStub mElapsedTimeTitleStub;
    private TextView mElapsedTimeCTC;
    /**
     * Guards inflateElapsedTimeTitleViewForCtcCallTime so the title stub is inflated at most once
     * per view hierarchy. onViewCreated resets it to false.
     */
    private boolean mInflateElapsedTimeTitle = false;
    private ViewStub mPhoneNumberLocatorStub;
    private TextView mPhoneNumberLocator;
    private TextView mPhoneNumberLocatorName;
    private ViewStub mPhoneNumberLocatorStubName;
    private TextView mPhoneNumberLocatorNumber;
    private ViewStub mPhoneNumberLocatorStubNumber;

    // CDMA Multiparty call button
    private ViewStub mCdmaMultipartyStub;
    private Button mCdmaMultipartyBtn;

    /**
     * State passed to the previous setCallState call. It is read before being overwritten so the
     * 3-to-10 transition can be caught.
     */
    private int mOldCallState = 2;

    public CallCardChnFeatureView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onViewCreated(View view) {
        // Other fragment types get none of these views, so every field stays null and the null
        // checks below make later updates do nothing.
        if (mFragment instanceof VoiceCallCardFragment) {
            onViewCreated((VoiceCallCardFragment) mFragment, view);
        }
    }

    @Override
    public void onResume() {
        // nothing
    }

    private void onViewCreated(VoiceCallCardFragment fragment, View view) {
        fragment.getPhoneNumber();
        fragment.getNumberLabel();
        // Found directly rather than through a stub, so it stays null if the layout lacks the id.
        // setPrimaryCallElapsedTime dereferences it when show is true.
        mElapsedTimeCTC = (TextView)view.findViewById(R.id.elapsedTimeCTC);
        if (InCallUIFeature.hasFeature("phone_number_locator")) {
            mPhoneNumberLocatorStub = (ViewStub)view.findViewById(R.id.phoneNumberLocator_stub);
            if (mPhoneNumberLocatorStub != null) {
                // After inflate() the stub keeps a reference to the inflated layout, and
                // setVisibility on the stub is applied to that layout. managePhoneNumberLocator
                // relies on this to toggle the locator through the stub.
                mPhoneNumberLocatorStub.inflate();
                mPhoneNumberLocatorStub.setVisibility(View.VISIBLE);
                mPhoneNumberLocator = (TextView) view.findViewById(R.id.phoneNumberLocator);
            }
        }

        // Cleared on each new view so the elapsed time title stub of this hierarchy can be
        // inflated. Otherwise the flag left by an earlier view would block it.
        mInflateElapsedTimeTitle = false;

        // The card subscriber is only inflated when the CTC call time is shown.
        if (InCallUtils.displayCtcCallTimeDuration(InCallUtils.getCallToDisplay(CallList.getInstance(),
                null, false))) {
            // Inflate Elapsed Title Stub
            inflateElapsedTimeTitleViewForCtcCallTime(view);
            // The subscriber view is only created here when both the call-time display and the
            // subscriber-name setting apply. If it is not created, manageCardName does nothing.
            if (InCallUtils.displayCtcSubscriberName()) {
                // Get the subscriber stub
                if (mCardSubscriberStub == null) {
                    mCardSubscriberStub = (ViewStub)view.findViewById(R.id.card_subscriber_stub);
                }
                if (mCardSubscriberStub != null) {
                    mCardSubscriberStub.inflate();
                    mCardSubscriber = (TextView)view.findViewById(R.id.cardSubscriber);
                }
            }
        }
        if (InCallUIFeature.hasFeature("china_cdma_call")) {
            // The stub is looked up only while the field is null, so later calls do not search for
            // or inflate it again.
            if (mCdmaMultipartyStub == null) {
                // for cdma multiparty call feature
                mCdmaMultipartyStub = (ViewStub) view
                        .findViewById(R.id.cdma_multiparty_button_stub);
                if (mCdmaMultipartyStub != null) {
                    mCdmaMultipartyStub.inflate();
                    mCdmaMultipartyBtn = (Button) view
                            .findViewById(R.id.cdma_multiparty_button);
                    // Clicks reach onClick, which dispatches on the button id.
                    mCdmaMultipartyBtn.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * CTC: Set call elapsed time for primary call.
     */
    public boolean setPrimaryCallElapsedTime(VoiceCallCardFragment fragment,
            boolean show, String callTimeElapsed) {
        // Returns true only when the call-time display applies and show is true. Every other path
        // returns false after hiding views.
        boolean changed = false;
        if (InCallUtils.displayCtcCallTimeDuration(InCallUtils.getCallToDisplay(CallList.getInstance(),
                null, false))) {
            if (show) {
                fragment.setLastestCallTime(callTimeElapsed);
                // The state label is hidden only when the time first becomes visible. Later ticks
                // just update the text and the spoken description.
                if (mElapsedTimeCTC.getVisibility() != View.VISIBLE) {
                    mElapsedTimeCTC.setVisibility(View.VISIBLE);

                    TextView callStateLabel = fragment.getCallStateLabel();
                    if (callStateLabel != null
                            && callStateLabel.getVisibility() == View.VISIBLE) {
                        callStateLabel.setVisibility(View.GONE);
                    }
                }
                mElapsedTimeCTC.setText(callTimeElapsed);
                fragment.setTTS(callTimeElapsed, mElapsedTimeCTC);
                changed = true;
            } else if (mElapsedTimeCTC != null) {
                mElapsedTimeCTC.setVisibility(View.GONE);
            }
        } else {
            // When the call-time display does not apply, the time, the title stub and the title
            // are all hidden, whatever show says.
            if (mElapsedTimeCTC != null) {
                mElapsedTimeCTC.setVisibility(View.GONE);
            }

            if (mElapsedTimeTitleStub != null) {
                mElapsedTimeTitleStub.setVisibility(View.GONE);
            }

            if (mElapsedTimeTitle != null) {
                mElapsedTimeTitle.setVisibility(View.GONE);
            }
        }
        return changed;
    }

    private void inflateElapsedTimeTitleViewForCtcCallTime(View rootView) {
        // A null root can come from fragment.getView() before the view exists. Returning early
        // here leaves the flag unset, so a later call can still inflate.
        if (rootView == null) {
            return;
        }
        // Make sure that view has not inflate
        if (!mInflateElapsedTimeTitle) {
            // The flag is set before the stub is looked up. If the stub is missing, no retry
            // happens until onViewCreated clears the flag.
            if (!mInflateElapsedTimeTitle) {
                mInflateElapsedTimeTitle = true;
            }
        } else {
            return;
        }
        if (mElapsedTimeTitleStub == null) {
            mElapsedTimeTitleStub = (ViewStub)rootView.findViewById(
                    R.id.elapsed_time_title_stub);
        }

        if (mElapsedTimeTitleStub != null) {
            // inflate() swaps the stub for its layout, and the TextView is then found by its own
            // id in the root.
            mElapsedTimeTitleStub.inflate();
            mElapsedTimeTitle = (TextView)rootView.findViewById(R.id.elapsedTimeTitle);
        }
    }

    /**
     * CTC: Shows or hides the elapsed time title for the given call state.
     */
    private void manageElapsedTimeTitle(int callState) {
        Log.d(LOG_TAG, "manageElapsedTimeTitle: " + callState);
        boolean displayCallState = false;
        TextView mCallStateLabel = mFragment.getCallStateLabel();
        // States 10 and 9 hide the title, but only when a state label exists. With no label, they
        // fall through to the list below and show the title.
        if ((10 == callState || 9 == callState)
                && mCallStateLabel != null) {
            setPrimaryCallElapsedTimeTitle(false);
        } else {
            // A visible or invisible (not GONE) state label hides the title, except in state 8.
            // For example, state 3 with a VISIBLE label hides it, while state 3 with a GONE label
            // shows it.
            if (mCallStateLabel != null
                    && mCallStateLabel.getVisibility() != View.GONE
                    && 8 != callState) {
                displayCallState = false;
            } else {
                // Reached when the label is null or GONE, or when the state is 8. For example,
                // state 8 with a visible label gives true here.
                if (3 == callState
                        || 8 == callState
                        || 9 == callState
                        || 10 == callState) {
                    displayCallState = true;
                }
            }
            setPrimaryCallElapsedTimeTitle(displayCallState);
        }
    }

    /**
     * Despite the parameter name, isOutgoing only decides visibility. The text is chosen from the
     * line control event of the displayed call.
     */
    private void setPrimaryCallElapsedTimeTitle(boolean isOutgoing) {

        Context context = mFragment.getContext();
        int resId = R.string.conversation_duration;

        String content = context.getString(resId);
        String call_out = context.getString(R.string.call_out_duration);

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        // Stays 0 when no call is displayed, which selects the call-out text below.
        byte lineCtrlEvent = 0;
        if (call != null) {
            lineCtrlEvent = InCallUtils.getLineCtrlEvent(call);
        }

        // The conversation duration text is kept only when the event equals 1. Any other value,
        // including the default 0, switches to the call-out text.
        if (lineCtrlEvent != 1) {
            content = call_out;
        }

        if (mElapsedTimeTitle != null) {
            mElapsedTimeTitle.setText(content);
            mElapsedTimeTitle.setVisibility(isOutgoing ? View.VISIBLE : View.GONE);
            // Toggled together with the title so the inflated layout follows the same visibility.
            mElapsedTimeTitleStub.setVisibility(isOutgoing ? View.VISIBLE : View.GONE);

            // The dimension is a float in pixels, and the cast truncates it to an int before
            // setHeight.
            int linesHeight = (int) mFragment.getResources().getDimension(
                    com.android.incallui.R.dimen.sec_call_elapsed_time_title_text_height);
            mElapsedTimeTitle.setHeight(linesHeight);
        }
    }

    @Override
    public void setCallState(int callState) {
        if (mFragment instanceof VoiceCallCardFragment) {
            setCallState((VoiceCallCardFragment) mFragment, callState);
        }
        // Updated after the private handler runs, so the handler sees the previous state in
        // mOldCallState.
        mOldCallState = callState;
    }

    private void setCallState(VoiceCallCardFragment fragment, int callState) {

        if (InCallUIFeature.hasFeature("phone_number_locator")) {
            managePhoneNumberLocator(fragment, callState);
        }
        // Hide the CTC time and title while dialing.
        if (Call.State.isDialing(callState)) {
            if (mElapsedTimeCTC != null) {
                mElapsedTimeCTC.setVisibility(View.GONE);
            }

            if (mElapsedTimeTitleStub != null) {
                mElapsedTimeTitleStub.setVisibility(View.GONE);
            }
            if (mElapsedTimeTitle != null) {
                mElapsedTimeTitle.setVisibility(View.GONE);
            }
        }
        if (InCallUtils.displayCtcCallTimeDuration(InCallUtils.getCallToDisplay(
                CallList.getInstance(), null, false))) {
            // Inflates the title lazily when the call-time display applies, for example when it
            // did not apply at onViewCreated. The flag keeps this from inflating twice.
            inflateElapsedTimeTitleViewForCtcCallTime(fragment.getView());
            manageElapsedTimeTitle(callState);
        }
        if (InCallUtils.displayCtcSubscriberName()) {
            // Sets card name
            manageCardName(callState);
        }
        if (InCallUIFeature.hasFeature("china_cdma_call")) {
            manageCdmaMultipartyCallBtn();
        }

        // Hide the CTC call time when the state changes from 3 to 10.
        if (mOldCallState == 3
                && callState == 10
                && InCallUtils.displayCtcCallTimeDuration(InCallUtils.getCallToDisplay(
                        CallList.getInstance(), null, false))) {
            if (isElapsedTimeCTCVisible()) {
                mElapsedTimeCTC.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry entry) {
        if (mFragment instanceof VoiceCallCardFragment) {
            setPrimary((VoiceCallCardFragment) mFragment, entry);
        }
    }

    /**
     * Re-evaluates locator visibility from the state of the displayed call, so a new contact entry
     * does not leave stale visibility. With no displayed call, nothing changes.
     */
    private void setPrimary(VoiceCallCardFragment fragment, ContactInfoCache.ContactCacheEntry entry) {
        if (InCallUIFeature.hasFeature("phone_number_locator")) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                managePhoneNumberLocator(fragment, call.getState());
            }
        }
    }

    private void managePhoneNumberLocator(VoiceCallCardFragment fragment, int callState) {
        // Phone number locator feature.
        boolean needToShow = false;
        boolean isPnlOn = InCallUISystemDB.isPhoneNumberLocatorOn();

        // States 4 and 5, dialing states, and bike-mode calls are candidates for showing the
        // locator. Every other state hides it.
        if (4 == callState
                || 5 == callState
                || Call.State.isDialing(callState)
                || BikeModeUtils.isBikeCall()) {
            needToShow = true;
        }

        // A candidate state is not enough: the locator view must exist and hold non-empty text. So
        // setPrimaryPhoneNumberLocator with an empty string hides it on the next evaluation.
        if (needToShow && mPhoneNumberLocator != null
                && !TextUtils.isEmpty(mPhoneNumberLocator.getText())) {
            needToShow = true;
        } else {
            needToShow = false;
        }
        Log.v(LOG_TAG, "managePhoneNumberLocator, needToShow=" + needToShow + ", isPnlOn="
                + isPnlOn);

        fragment.getCallNumberAndLabel();
        fragment.getPhoneNumber();
        fragment.getPrimaryName();

        // Toggles through the stub, whose visibility is applied to the inflated layout. The system
        // setting must also be on for the locator to show.
        if (mPhoneNumberLocatorStub != null) { // ViewStub
            if (isPnlOn && needToShow) {
                mPhoneNumberLocatorStub.setVisibility(View.VISIBLE);
            } else {
                mPhoneNumberLocatorStub.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void animateForSwap() {
        // nothing
    }

    /**
     * Shows or hides the card name for the given call state.
     */
    public void manageCardName(int callState) {
        boolean isVisible = false;
        // Does nothing when the subscriber view was never inflated, so no error occurs when the
        // subscriber-name setting is off at view creation.
        if (mCardSubscriber != null) {
            if (4 == callState
                    || 5 == callState
                    || Call.State.isDialing(callState)
                    || BikeModeUtils.isBikeCall()) {
                isVisible = true;
            }
            if (isVisible) {
                // The name is read again each time the view is shown, so it follows the SIM of
                // whichever call is displayed now.
                setCardName();
                mCardSubscriber.setVisibility(View.VISIBLE);
            } else {
                mCardSubscriber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update the cardSubscriber based on the SIM slot of the displayed call.
     */
    private void setCardName() {
        // Stays empty when no call is displayed, so the view then shows blank text.
        String cardName = "";

        Call call  = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            int slotId = InCallUtilsMultiSIM.getPhoneId(call);
            // Get card name by slot id
            cardName = InCallUtilsMultiSIM.getSimName(slotId);
        }

        if (mCardSubscriber != null) {
            mCardSubscriber.setText(cardName);
        }
    }

    /**
     * Manages CDMA multi-party call button layout.
     */
    private void manageCdmaMultipartyCallBtn() {
        // This lookup passes true as the third argument, while the other lookups here pass false.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                true);

        // Checked after the lookup, so without the button the lookup result is ignored.
        if (mCdmaMultipartyBtn == null) {
            return;
        }
        if (call == null) {
            // No call present.
            mCdmaMultipartyBtn.setVisibility(View.GONE);
            return;
        }

        switch (call.getState()) {
            case Call.State.ACTIVE:
                // Only CDMA phones support multi-party call feature currently.
                if (call.getPhoneType() != 2) {
                    mCdmaMultipartyBtn.setVisibility(View.GONE);
                    break;
                }
                boolean canSwap = call.can(
                        android.telecom.Call.Details.CAPABILITY_SWAP_CONFERENCE);
                boolean canMerge = call.can(
                        android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE);
                // Swap takes priority: a call able to both swap and merge shows only the swap
                // label. The label is later read back by cdmaMultipartyButtonClicked to pick the
                // action.
                if (canSwap) {
                    mCdmaMultipartyBtn.setText(mFragment.getResources().getString(
                            R.string.secOnscreenSwapText));
                    mCdmaMultipartyBtn.setVisibility(View.VISIBLE);
                } else if (canMerge) {
                    mCdmaMultipartyBtn.setText(mFragment.getResources().getString(
                            R.string.secOnscreenMergeText));
                    mCdmaMultipartyBtn.setVisibility(View.VISIBLE);
                } else {
                    mCdmaMultipartyBtn.setVisibility(View.GONE);
                }

                // The menu icon is hidden to make room when the button shows. Nothing here makes
                // it visible again.
                ImageButton onScreenMenuIcon = mFragment.getOnScreenMenuIcon();
                if (mCdmaMultipartyBtn.getVisibility() == View.VISIBLE
                        && onScreenMenuIcon != null
                        && onScreenMenuIcon.getVisibility() == View.VISIBLE) {
                    onScreenMenuIcon.setVisibility(View.GONE);
                }
                break;
            // Any state other than ACTIVE hides the button.
            default:
                mCdmaMultipartyBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * On click listener for views.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d(LOG_TAG, "onClick(View " + view + ", id " + id + ")...");

        // Only the multiparty button is handled. Clicks from any other view with this listener are
        // ignored.
        switch (id) {
            case R.id.cdma_multiparty_button:
                cdmaMultipartyButtonClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // nothing
    }

    /**
     * CDMA Multi-party call button clicked.
     */
    private void cdmaMultipartyButtonClicked() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (mCdmaMultipartyBtn == null) {
            return;
        }
        // State is checked again at click time, because the displayed call may have changed since
        // the button was last updated.
        if (call == null) {
            mCdmaMultipartyBtn.setVisibility(View.GONE);
        } else if (call.getPhoneType() != 2) {
            // Only CDMA phones support multi-party call feature currently.
            mCdmaMultipartyBtn.setVisibility(View.GONE);
        } else {
            String title = mCdmaMultipartyBtn.getText().toString();
            // The action is picked by comparing the current button text with the two resource
            // strings. A label matching neither does nothing.
            if (title.equals(mFragment.getResources().getString(R.string.secOnscreenSwapText))) {
                Log.d(LOG_TAG, "Swap Clicked, callId =  " + call.getId());
                // Swap is carried out by putting the displayed call on hold through
                // TelecomAdapter.
                TelecomAdapter.getInstance().holdCall(call.getId());
            } else if (title.equals(mFragment.getResources().getString(R.string.secOnscreenMergeText))) {
                Log.d(LOG_TAG, "Merge Clicked, callId =  " + call.getId());
                TelecomAdapter.getInstance().merge(call.getId());

                // disable cdma multiparty button after setting "Merge".
                if (mCdmaMultipartyBtn != null) {
                    // After a merge request the button is hidden until manageCdmaMultipartyCallBtn
                    // shows it again for a new capability.
                    mCdmaMultipartyBtn.setVisibility(View.GONE);
                }

                if (InCallUIFeature.hasFeature("voice_call_recording")) {
                    // Recording is stopped on merge when the voice recording feature is present.
                    InCallPresenter.getInstance().stopRecord();
                }
            }
        }
    }

    @Override
    public void arrangePrimaryLayout() {
        if (mFragment instanceof VoiceCallCardFragment) {
            arrangePrimaryLayout((VoiceCallCardFragment) mFragment);
        }
    }

    private void arrangePrimaryLayout(VoiceCallCardFragment fragment) {

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        View callInfoContainer = fragment.getCallInfoContainer();
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) callInfoContainer.getLayoutParams();
        // The margins are saved and written back unchanged. setLayoutParams then triggers a new
        // layout pass of the container with its existing margins.
        int marginBottom = lp.bottomMargin;
        int marginTop = lp.topMargin;

        fragment.getPhotoContainer();

        // Restyles the locator for the displayed call, and only when both the locator and a
        // displayed call exist.
        if (mPhoneNumberLocator != null && call != null) {
            // The locator text color is updated only when a call is displayed.
            updatePhoneNumberLocatorTextColor(fragment, call.getState());
        }

        lp.topMargin = marginTop;
        lp.bottomMargin = marginBottom;
        callInfoContainer.setLayoutParams(lp);

    }

    private void updatePhoneNumberLocatorTextColor(VoiceCallCardFragment fragment, int state) {

        Resources res = fragment.getResources();
        mPhoneNumberLocator.setTextColor(
                res.getColor(R.color.sec_incall_call_banner_text_color));
        // State 8 dims the locator to 40% opacity. Every other state restores full opacity.
        if (state == 8) {
            mPhoneNumberLocator.setAlpha(0.4f);
        } else {
            mPhoneNumberLocator.setAlpha(1.0f);
        }
    }

    /**
     * Sets the phone number locator text and updates its visibility.
     */
    public void setPrimaryPhoneNumberLocator(VoiceCallCardFragment fragment, String PnlInfo) {
        if (mPhoneNumberLocator == null) {
            return;
        }
        // Null and empty input both clear the text. managePhoneNumberLocator then treats the
        // locator as having nothing to show and hides it.
        if (TextUtils.isEmpty(PnlInfo)) {
            mPhoneNumberLocator.setText("");
        } else {
            if (mPhoneNumberLocator != null) {
                mPhoneNumberLocator.setText(PnlInfo);
            }
        }

        CallList callList = CallList.getInstance();
        if (callList == null) {
            return;
        }

        // Uses the first call in the list rather than getCallToDisplay to pick the state for the
        // visibility check.
        Call call = callList.getFirstCall();
        if (call != null) {
            managePhoneNumberLocator(fragment, call.getState());
        }

        // With an incoming call present, the fragment layout is redone on a later pass of the UI
        // thread, after this text change, rather than inside this call.
        if (callList.getIncomingCall() != null) {
            mPhoneNumberLocator.post(new Runnable() {
                @Override
                public void run() {
                    if (mFragment instanceof VoiceCallCardFragment) {
                        ((VoiceCallCardFragment) mFragment).arrangePrimaryLayout();
                    }
                }
            });
        }
    }

    public boolean isCdmaMultipartyBtnVisible() {
        // Any visibility other than GONE counts, so an INVISIBLE button reports true. This also
        // requires the CDMA feature flag.
        if (InCallUIFeature.hasFeature("china_cdma_call")
                && mCdmaMultipartyBtn != null
                && mCdmaMultipartyBtn.getVisibility() != View.GONE) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isElapsedTimeCTCVisible() {
        // Only VISIBLE counts here, unlike isCdmaMultipartyBtnVisible. The 3-to-10 check in
        // setCallState uses this.
        if (mElapsedTimeCTC != null && mElapsedTimeCTC.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public int getPhoneNumberLocatorHeight() {
        if (mPhoneNumberLocator != null
                && mPhoneNumberLocator.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(mPhoneNumberLocator.getText())) {
            // Returns the height from the last measure pass, so it can be stale right after the
            // text changes. It returns 0 when the locator is missing, not VISIBLE, or empty.
            return mPhoneNumberLocator.getMeasuredHeight();
        }
        return 0;
    }
}

/*
 * Shows a two-phone indicator, an icon plus a label, on the call card when the "support_twophone"
 * feature is present. onViewCreated inflates a ViewStub from the fragment's view and keeps the
 * icon and text found inside it. setPrimary then runs updateTwoPhoneLayout, which picks
 * visibility, drawable and string from the line registration, the current user id, whether
 * two-phone is active, and the displayed call. arrangePrimaryLayout only recolors for the call
 * state. Both read the displayed call from the CallList singleton each time they run, and the
 * views stay null until onViewCreated finds the stub, so each later update checks every view and
 * skips the missing ones.
 */
package com.android.incallui.fragment.view;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;

/**
 * The public adapter methods forward to private overloads that take the fragment; onResume,
 * onDestroyView, animateForSwap and setCallState do nothing here.
 */
public class CallCardTwoPhoneView implements ICallCardViewAdapter {

    private static final String LOG_TAG = "CallCardTwoPhoneView";

    private final CallCardFragment mFragment;

    /**
     * Null unless the feature is on and the layout holds the stub. After inflate(), setVisibility
     * on a ViewStub is applied to the layout it inflated, which is how the later calls show the
     * indicator.
     */
    private ViewStub mKtTwoPhoneStub;
    /**
     * Both views live inside the inflated stub layout, so they are looked up only after inflate()
     * and stay null otherwise.
     */
    private ImageView mTwoPhoneIcon;
    private TextView mTwoPhoneText;

    public CallCardTwoPhoneView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onViewCreated(View view) {
        // The test fails only when mFragment is null, which turns this call into a no-op.
        if (mFragment instanceof CallCardFragment) {
            onViewCreated(mFragment, view);
        }
    }

    @Override
    public void arrangePrimaryLayout() {
        if (mFragment instanceof CallCardFragment) {
            arrangePrimaryLayout(mFragment);
        }
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry mContactCache) {
        if (mFragment instanceof CallCardFragment) {
            setPrimary(mFragment, mContactCache);
        }
    }

    private void setPrimary(CallCardFragment fragment, ContactInfoCache.ContactCacheEntry mContactCache) {
        updateTwoPhoneLayout(fragment);
    }

    private void arrangePrimaryLayout(CallCardFragment fragment) {
        // The call the card shows, taken from the CallList singleton; when there is none, the
        // colors are left as they are.
        Call primary =
                InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (InCallUIFeature.hasFeature("support_twophone") && primary != null) {
            int state = primary.getState();
            updateTwoPhoneColor(fragment, state);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void animateForSwap() {
    }

    @Override
    public void setCallState(int callState) {
    }

    private void onViewCreated(CallCardFragment fragment, View view) {
        if (InCallUIFeature.hasFeature("support_twophone")) {
            // The stub is searched for in the view passed in, so this must run on the fragment's
            // root view before setPrimary or arrangePrimaryLayout can show anything.
            mKtTwoPhoneStub = (ViewStub) view.findViewById(R.id.kttwophone_stub);
            if (mKtTwoPhoneStub != null) {
                mKtTwoPhoneStub.inflate();
                mTwoPhoneIcon = (ImageView)view.findViewById(R.id.twophone_icon);
                mTwoPhoneText = (TextView)view.findViewById(R.id.twophone_text);
            }
        }
    }

    private void updateTwoPhoneColor(CallCardFragment fragment, int state) {
        // Both views are required; if either is missing, neither is recolored.
        if (mTwoPhoneIcon != null && mTwoPhoneText != null) {
            // State 9 is treated like a connecting or connected call
            if (Call.State.isConnectingOrConnected(state) ||
                    state == 9) {
                mTwoPhoneIcon.setColorFilter(fragment.getResources()
                        .getColor(R.color.sec_incall_call_banner_text_color, null));
                mTwoPhoneText.setTextColor(fragment.getResources()
                        .getColor(R.color.sec_incall_call_banner_text_color, null));
            } else {
                mTwoPhoneIcon.setColorFilter(fragment.getResources()
                        .getColor(R.color.sec_incall_call_banner_default_subtext_color, null));
                mTwoPhoneText.setTextColor(fragment.getResources()
                        .getColor(R.color.sec_incall_call_banner_default_subtext_color, null));
            }
        }
    }

    /**
     * Decides the indicator through a fixed order of checks. For example, a registered line on a
     * voice call with user id 0 and two-phone not active hides the icon and text. The same case
     * with a non-zero user id shows the stub with the voicecall_kt_twophone_1 icon and the
     * one-phone string.
     */
    private void updateTwoPhoneLayout(CallCardFragment fragment) {
        if (InCallUIFeature.hasFeature("support_twophone")) {
            // Multiparty comes from the whole call list and conference from the displayed call;
            // either one hides only the text label, never the icon.
            boolean isMultiparty = CallList.getInstance().isMultipartyCall();
            boolean isConference = false;
            boolean isVideoCall = false;
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            // With no call both flags stay false, so the indicator can still show, but the
            // coloring step below is skipped.
            if (call != null) {
                isConference = call.isConferenceCall();
                isVideoCall = CallTypeUtils.isVideoCall(call);
            }

            // Video calls and an unregistered line take the final else branch, which hides the
            // icon and text.
            if (InCallUISystemDB.isTwoPhoneRegisteredForCall() && !isVideoCall) {
                // For user id 0 the indicator appears only while two-phone is active. Any other
                // user always sees it, with the icon and string chosen by the active state.
                if (InCallUtils.getCurrentUserId(fragment.getContext()) == 0) {
                    if (InCallUtils.isActiveTwoPhone()) {
                        if (mKtTwoPhoneStub != null) {
                            mKtTwoPhoneStub.setVisibility(View.VISIBLE);
                        }
                        if (mTwoPhoneIcon != null) {
                            mTwoPhoneIcon.setVisibility(View.VISIBLE);
                            mTwoPhoneIcon.setImageDrawable(fragment.getResources()
                                    .getDrawable(R.drawable.voicecall_kt_twophone_2, null));
                        }
                        if (mTwoPhoneText != null) {
                            mTwoPhoneText.setVisibility((isMultiparty || isConference) ?
                                    View.GONE : View.VISIBLE);
                            mTwoPhoneText.setText(fragment.getResources()
                                    .getString(R.string.call_twophone_two_phone));
                        }
                        Log.v(LOG_TAG, "one phone mode, Call is two phone line");
                    } else {
                        // Only the icon and text are hidden here; the stub's own visibility is
                        // left as it was.
                        if (mTwoPhoneIcon != null) {
                            mTwoPhoneIcon.setVisibility(View.GONE);
                        }
                        if (mTwoPhoneText != null) {
                            mTwoPhoneText.setVisibility(View.GONE);
                        }
                        Log.v(LOG_TAG, "mKtTwoPhoneStub GONE");
                    }
                } else {
                    if (mKtTwoPhoneStub != null) {
                        mKtTwoPhoneStub.setVisibility(View.VISIBLE);
                    }
                    if (mTwoPhoneIcon != null) {
                        mTwoPhoneIcon.setVisibility(View.VISIBLE);
                    }
                    if (mTwoPhoneText != null) {
                        mTwoPhoneText.setVisibility((isMultiparty || isConference) ?
                                View.GONE : View.VISIBLE);
                    }
                    if (InCallUtils.isActiveTwoPhone()) {
                        if (mTwoPhoneIcon != null) {
                            mTwoPhoneIcon.setImageDrawable(fragment.getResources()
                                    .getDrawable(R.drawable.voicecall_kt_twophone_2, null));
                        }
                        if (mTwoPhoneText != null) {
                            mTwoPhoneText.setText(fragment.getResources()
                                    .getString(R.string.call_twophone_two_phone));
                        }
                        Log.v(LOG_TAG, "two phone mode, Call is two phone line");
                    } else {
                        if (mTwoPhoneIcon != null) {
                            mTwoPhoneIcon.setImageDrawable(fragment.getResources()
                                    .getDrawable(R.drawable.voicecall_kt_twophone_1, null));
                        }
                        if (mTwoPhoneText != null) {
                            mTwoPhoneText.setText(fragment.getResources()
                                    .getString(R.string.call_twophone_one_phone));
                        }
                        Log.v(LOG_TAG, "two phone mode, Call is one phone line");
                    }
                }
                // Recolors after the layout is chosen, using the same call, so the colors match
                // its current state.
                if (call != null) {
                    int state = call.getState();
                    updateTwoPhoneColor(fragment, state);
                }
            } else {
                if (mTwoPhoneIcon != null) {
                    mTwoPhoneIcon.setVisibility(View.GONE);
                }
                if (mTwoPhoneText != null) {
                    mTwoPhoneText.setVisibility(View.GONE);
                }
            }
        }
    }
}

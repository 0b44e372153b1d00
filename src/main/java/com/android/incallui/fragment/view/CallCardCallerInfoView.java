/*
 * Keeps the caller-info rows under a call card in step with the call being shown: city or
 * caller-name id, ERI label, organisation info, call message, CDNIP number, forwarding number,
 * NSRI secure-call text and the international-call notice. The public adapter methods check the
 * fragment and forward to private overloads that take it as a parameter. Each update fetches the
 * call again through InCallUtils.getCallToDisplay instead of storing it. Most rows sit in
 * ViewStubs that are inflated the first time they are needed, and the stub field then marks that
 * inflation as done. onViewCreated must run first, because setPrimaryCityId and
 * updateCallerInfoOrgView return early while mCityId or mCallOrgInfoStub is still null.
 */
package com.android.incallui.fragment.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.anim.CallCardCommonViewElement;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;

/**
 * Every view field starts null. A field stays null when its feature flag is off or the layout has
 * no matching id, so every method checks a view for null before using it.
 */
public class CallCardCallerInfoView implements ICallCardViewAdapter {

    private static final String LOG_TAG = "CallCardCallerInfoView";

    /**
     * The public entry points test this with instanceof. Because the declared type is already
     * CallCardFragment, that test only fails when the field is null, so a null fragment turns
     * those methods into no-ops.
     */
    private final CallCardFragment mFragment;

    private TextView mSlash;
    private TextView mCityId;
    private TextView mMkCityId;
    private ViewStub mEriInfoStub;
    private TextView mEriInfoText;
    private ViewStub mCallOrgInfoStub;
    private TextView mCallOrgInfoText;
    private ViewStub mCallMessageStub;
    private ViewStub mCdnipNumberStub;
    private TextView mMessageView;
    private TextView mCdnipView;
    private TextView mCallForwardingPanel;

    private ViewStub mNsriSecureCallViewStub;
    private TextView mNsriSecureCallView;

    /**
     * Holds the forwarding number shown last, or null when none is shown.
     * setCallerInfoForwardingView compares against it to skip redrawing the same text.
     */
    private String mCallForwardingNumber;

    private ViewStub mIntCallNotiStub;
    private TextView mIntCallNotiText;

    private ViewStub mCallForwardingPanelStub;
    /**
     * The one animation element built in addAnimationElement. removeAnimationElement clears it.
     */
    private CallCardCommonViewElement mAnimationElement;

    public CallCardCallerInfoView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    /**
     * The fields are read at the moment of this call. A view assigned later, such as mMessageView
     * in setPrimaryMessage or mCallForwardingPanel in setCallerInfoForwardingView, is only
     * included if it was already set when this runs.
     */
    private void addAnimationElement() {
        // 8 is the caller info animation label
        mAnimationElement = new CallCardCommonViewElement(8);
        mAnimationElement.putTextView(mEriInfoText);
        mAnimationElement.putTextView(mCityId);
        mAnimationElement.putTextView(mMkCityId);
        mAnimationElement.putTextView(mSlash);
        mAnimationElement.putTextView(mCallOrgInfoText);
        mAnimationElement.putTextView(mMessageView);
        mAnimationElement.putTextView(mCallForwardingPanel);
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        // With no activity or no animation center, the element is built but not registered, and
        // nothing retries the registration.
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().add(mAnimationElement);
        }
    }

    /**
     * This method only hides rows. When the keyboard cover is attached and the shown call is
     * ONHOLD, DISCONNECTING or DISCONNECTED, the ERI, org and city rows go GONE. In other states
     * their visibility is left to the update methods that set it.
     */
    private void arrangePrimaryLayout(CallCardFragment fragment) {
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (InCallUtils.isMobileKeyboardCovered() && callToDisplay != null) {
            if (callToDisplay.getState() == Call.State.ONHOLD
                    || callToDisplay.getState() == Call.State.DISCONNECTING
                    || callToDisplay.getState() == Call.State.DISCONNECTED) {
                if (mEriInfoText != null) {
                    mEriInfoText.setVisibility(View.GONE);
                }
                if (mCallOrgInfoText != null) {
                    mCallOrgInfoText.setVisibility(View.GONE);
                }
                if (mCityId != null) {
                    mCityId.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideCallForwardingPanel() {
        // Clearing the cached number is what lets the panel return. setCallerInfoForwardingView
        // redraws only when the number differs from this cache, so without the reset the same
        // number would never be shown again after a hide.
        mCallForwardingNumber = null;
        if (mCallForwardingPanel != null) {
            mCallForwardingPanel.setVisibility(View.GONE);
        }
    }

    private boolean isCityIdVisible() {
        if (mCityId != null && mCityId.getVisibility() == View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Returns true only when three things hold: the show_forwarding_number feature is on, no
     * answer is in progress, and InCallUtils reports a forwarding presentation for the call.
     */
    private boolean needToShowCallerInfoForwardingView(CallCardFragment fragment, Call call) {
        boolean result = false;

        if (InCallUIFeature.hasFeature("show_forwarding_number")) {
            boolean answeringFlag = fragment.isAnswerProcessing();

            if (!answeringFlag && InCallUtils.isForwardingPresentation(call)) {
                result = true;
            }
        }

        Log.d(LOG_TAG, "needToShowCallerInfoForwardingView : " + result, true);

        return result;
    }

    private void onViewCreated(CallCardFragment fragment, View view) {
        // In Java && binds tighter than ||, so this reads: (ecid_enable and (vzw or spr)), or
        // callprotect_enable, or (spr without geo_description_disable). For example, an spr build
        // without ecid_enable still finds mCityId, which setPrimary needs for the geo description.
        if (InCallUIFeature.hasFeature("ecid_enable") && (
                    InCallUIFeature.hasFeature("feature_vzw")
                    || InCallUIFeature.hasFeature("feature_spr")) ||
                InCallUIFeature.hasFeature("callprotect_enable") ||
                (!InCallUIFeature.hasFeature("geo_description_disable") &&
                    InCallUIFeature.hasFeature("feature_spr"))) {

            // find the views
            mCityId = (TextView) view.findViewById(R.id.cityid);

            if (InCallUIFeature.hasFeature("eri_info_label_enable") &&
                    InCallUtils.isMobileKeyboardCovered()) {
                // The slash and the second city id are only found for the keyboard-covered ERI
                // layout, which is the only case in which setPrimaryCityId uses them.
                mSlash = (TextView) view.findViewById(R.id.slash);
                mMkCityId = (TextView) view.findViewById(R.id.mk_cityid);
            }
        }

        if (InCallUIFeature.hasFeature("cnap_supplementary_service")
                || InCallUIFeature.hasFeature("ims_call_message")) {

            // Only the stub is inflated here. The message TextView itself is looked up later, in
            // setPrimaryMessage.
            if (mCallMessageStub == null) {
                mCallMessageStub = (ViewStub) view.findViewById(R.id.messageView_stub);

                if (mCallMessageStub != null) {
                    mCallMessageStub.inflate();
                }
            }
        }

        if (InCallUIFeature.hasFeature("cdnip_supplementary_service")) {
            if (mCdnipNumberStub == null) {
                mCdnipNumberStub = (ViewStub) view.findViewById(R.id.cdnipView_stub);

                if (mCdnipNumberStub != null) {
                    mCdnipNumberStub.inflate();
                }
            }
        }

        if (InCallUIFeature.hasFeature("eri_info_label_enable")) {
            if (mEriInfoStub == null) {
                mEriInfoStub = (ViewStub) view.findViewById(R.id.eriInfoText_stub);
            }

            if (mEriInfoStub != null) {
                mEriInfoStub.inflate();
                // The text view is resolved right after inflation, so updateEriInfoText can use it
                // without a lookup of its own.
                mEriInfoText = (TextView) view.findViewById(R.id.eriInfoText);
            }
        }

        //Org Info
        if (mCallOrgInfoStub == null) {
            // The org row is inflated whatever the features are. A non-null mCallOrgInfoStub is
            // the gate that updateCallerInfoOrgView checks before doing any work.
            mCallOrgInfoStub = (ViewStub) view
                    .findViewById(R.id.call_orgView_stub);

            if (mCallOrgInfoStub != null) {
                mCallOrgInfoStub.inflate();
                mCallOrgInfoText = (TextView) view
                        .findViewById(R.id.callOrgInfoPanel);
            }
        }
        // This runs last, so the views found above are part of the animation element.
        addAnimationElement();
    }

    private void removeAnimationElement() {
        // The element is cleared even when the activity is gone. The animation center only drops
        // label 8 when it can still be reached.
        if (mAnimationElement != null) {
            mAnimationElement.clear();
        }

        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter()
                    .remove(8);
        }
    }

    /**
     * Refreshes each row behind its own feature flag. The org row comes last because
     * updateCallerInfoOrgView hides itself while the message view is visible, and the message row
     * is set earlier in this method.
     */
    private void setCallState(CallCardFragment fragment, int callState) {
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null, false);

        if (InCallUIFeature.hasFeature("eri_info_label_enable")) {
            updateEriInfoText(fragment);
        }

        if (InCallUIFeature.hasFeature("cdnip_supplementary_service")
               && callToDisplay != null) {
            // This uses fragment.getView(), so the fragment must still have its view when a state
            // change arrives.
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache
                    .getInstance(fragment.getView().getContext())
                    .getInfo(callToDisplay.getId());
            if (entry != null) {
                setPrimaryCdnip(fragment, entry.cdnipNumber);
            }

            // Fall back to the CDNIP number carried by the call extras
            if (entry != null && TextUtils.isEmpty(entry.cdnipNumber)
                    && !TextUtils.isEmpty(callToDisplay.getSecCall().getCdnipNumber())) {
                Log.d(LOG_TAG, "entry cdnipNumber is null. use SecCallExtra");
                setPrimaryCdnip(fragment, callToDisplay.getSecCall().getCdnipNumber());
                // Writing the extras number back into the cache entry means the next refresh finds
                // a non-empty cdnipNumber and uses it directly.
                entry.cdnipNumber = callToDisplay.getSecCall().getCdnipNumber();
            }
        }

        if (InCallUIFeature.hasFeature("ims_call_message")
                || InCallUIFeature.hasFeature("cnap_supplementary_service")) {

            if (callToDisplay != null) {
                ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(
                        fragment.getContext()).getInfo(callToDisplay.getId());
                if (entry != null && !TextUtils.isEmpty(entry.callMessage)) {
                    // When a callMessage exists, it wins only while dialing or connecting. In any
                    // other state the row is cleared only when entry.message is null. For example,
                    // with callMessage "A", message "B" and an ACTIVE call, neither branch runs
                    // and the row keeps whatever it showed before.
                    if (Call.State.isDialing(callToDisplay.getState())
                            || callToDisplay.getState() == Call.State.CONNECTING) {
                        setPrimaryMessage(fragment, entry.callMessage);
                    } else if (entry.message == null) {
                        setPrimaryMessage(fragment, null);
                    }
                } else if (entry != null && !TextUtils.isEmpty(entry.message)) {
                    setPrimaryMessage(fragment, entry.message);
                }
            }
        }

        if (InCallUIFeature.hasFeature("support_nsri_secure")) {
            //NSRI Secure Call
            showNsriSecureCallText(fragment);
        }

        //Call forwarding
        if (InCallUIFeature.hasFeature("show_forwarding_number")) {
            setCallerInfoForwardingView(fragment);
        }

        //International incoming call notification
        if (InCallUIFeature.hasFeature("feature_ktt")
                || InCallUIFeature.hasFeature("feature_kor_open")) {
            if (callToDisplay != null && InCallUtils.isIntIncomingCall(callToDisplay.getNumber())) {
                // Only a callState equal to 4 shows the notice. Any other value hides it, and only
                // for numbers that isIntIncomingCall accepts.
                updateIntCalNoti(fragment, callState == 4);
            }
        }

        //Org info
        if (callToDisplay != null) {
            updateCallerInfoOrgView(fragment, callToDisplay.getId());
        }
    }

     private void setCallerInfoForwardingView(CallCardFragment fragment) {
        Log.d(LOG_TAG, "setCallerInfoForwardingView", true);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            hideCallForwardingPanel();
            return ;
        }

        if (needToShowCallerInfoForwardingView(fragment, call) == false) {
            hideCallForwardingPanel();
            return ;
        }

        // For example, the first call with number "123" finds a null cache, so it differs: the
        // stub is inflated, the text becomes the from/to label, a space and "123", and the panel
        // is shown. A second call with "123" changes nothing until hideCallForwardingPanel resets
        // the cache.
        String forwardingNumber = NameNumberUtils.getForwardingNumber(call, fragment.getContext());
        // The text and visibility are rebuilt only when the number differs from the last one
        // shown. Hiding the panel resets mCallForwardingNumber.
        if (TextUtils.equals(forwardingNumber, mCallForwardingNumber) == false) {
            mCallForwardingNumber = forwardingNumber;

            if (mCallForwardingPanelStub == null) {
                mCallForwardingPanelStub = (ViewStub) fragment.getView()
                        .findViewById(R.id.call_forwarding_stub);
                if (mCallForwardingPanelStub != null) {
                    mCallForwardingPanelStub.inflate();
                }
            }

            if (mCallForwardingPanel == null) {
                mCallForwardingPanel = (TextView) fragment.getView()
                        .findViewById(R.id.callForwardingPanel);
                if (mCallForwardingPanel == null) {
                    return ;
                }
            }

            // call forwarding number
            StringBuilder builder = new StringBuilder();
            // Incoming calls show the forwarded-from label. All other calls show the forwarded-to
            // label.
            if (call.isIncomingDirection()) {
                builder.append(fragment.getResources().getString(R.string.call_forwarding_from));
            } else {
                builder.append(fragment.getResources().getString(R.string.call_forwarded_to));
            }
            builder.append(" ").append(forwardingNumber);
            mCallForwardingPanel.setText(builder);

            if (mCallForwardingPanel.getVisibility() != View.VISIBLE) {
                mCallForwardingPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The presenter's primary call drives the message choice, while the call-to-display drives the
     * CDNIP and org rows, and these can be different calls. A null primary call skips every
     * update, including the geo description.
     */
    private void setPrimary(CallCardFragment fragment, ContactInfoCache.ContactCacheEntry entry) {
        Call primaryCall = fragment.getPresenter().getPrimaryCall();
        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (primaryCall == null) {
            Log.w(LOG_TAG, "primaryCall is null");
            return;
        }

        if (!InCallUIFeature.hasFeature("geo_description_disable")
                && InCallUIFeature.hasFeature("feature_spr")) {
            // This writes into mCityId, which onViewCreated finds under the same spr and geo
            // condition.
            InCallUIExtension.setPrimaryGeoDescription(mCityId, entry);
        }

        if (entry != null
                && InCallUtils.CheckDisplayPLettrering()
                && (Call.State.isDialing(primaryCall.getState())
                        || primaryCall.getState() == Call.State.CONNECTING)) {
            // The P-lettering check takes precedence over the CNAP path, but only while the
            // primary call is dialing or connecting. Otherwise CNAP shows entry.message, which may
            // clear the row when that message is empty.
            setPrimaryMessage(fragment, entry.callMessage);
        } else if (entry != null
                && InCallUIFeature.hasFeature("cnap_supplementary_service")) {
            setPrimaryMessage(fragment, entry.message);
        }

        if (InCallUIFeature.hasFeature("cdnip_supplementary_service")
                && callToDisplay != null) {

            if (entry != null) {
                setPrimaryCdnip(fragment, entry.cdnipNumber);
            }

            // Fall back to the CDNIP number carried by the call extras
            if (entry != null && TextUtils.isEmpty(entry.cdnipNumber)
                    && !TextUtils.isEmpty(callToDisplay.getSecCall().getCdnipNumber())) {
                Log.d(LOG_TAG, "entry cdnipNumber is null. use SecCallExtra");
                setPrimaryCdnip(fragment, callToDisplay.getSecCall().getCdnipNumber());
                entry.cdnipNumber = callToDisplay.getSecCall().getCdnipNumber();
            }
        }

        if (callToDisplay != null) {
            updateCallerInfoOrgView(fragment, callToDisplay.getId());
        }
    }

    /**
     * The number is shown only when it is non-empty and the call is INCOMING or CALL_WAITING. Any
     * other case hides the stub. With no call, or no stub, the row is left unchanged.
     */
    private void setPrimaryCdnip(CallCardFragment fragment, String cdnipNumber) {
        // cdnip number
        if (mCdnipNumberStub == null) {
            mCdnipNumberStub = (ViewStub) fragment.getView().findViewById(R.id.cdnipView_stub);

            if (mCdnipNumberStub != null) {
                mCdnipNumberStub.inflate();
            }
        }

        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null, false);

        boolean isActiveState = false;

        if (callToDisplay != null && mCdnipNumberStub != null) {
            if (callToDisplay.getState() == Call.State.INCOMING ||
                    callToDisplay.getState() == Call.State.CALL_WAITING) {
                isActiveState = true;
            }
            if (!TextUtils.isEmpty(cdnipNumber) && isActiveState) {
                mCdnipView = (TextView) fragment.getView().findViewById(R.id.cdnipNumber);

                if (mCdnipView != null) {
                    mCdnipView.setText(cdnipNumber);
                    mCdnipView.setVisibility(View.VISIBLE);
                    // After inflation, setVisibility on a ViewStub is passed on to the inflated
                    // view, so this line and the one that hides the stub act on the row itself.
                    mCdnipNumberStub.setVisibility(View.VISIBLE);
                }
            } else {
                mCdnipNumberStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The message is shown only when all of these hold: it is non-empty; the keyboard cover is not
     * attached while the photo is visible; a call exists; and that call is not ONHOLD,
     * DISCONNECTING or DISCONNECTED. Every other case hides both the stub and the text.
     */
    private void setPrimaryMessage(CallCardFragment fragment, String message) {
        if (mCallMessageStub == null) {
            mCallMessageStub = (ViewStub) fragment.getView().findViewById(R.id.messageView_stub);

            if (mCallMessageStub != null) {
                mCallMessageStub.inflate();
            }
        }

        View photoContainer = fragment.getPhotoContainer();

        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(),
                null, false);

        if (mCallMessageStub != null) {
            if (!TextUtils.isEmpty(message)
                    && !(InCallUtils.isMobileKeyboardCovered()
                            && photoContainer != null
                            && (photoContainer.getVisibility() == View.VISIBLE))
                    && callToDisplay != null
                    && callToDisplay.getState() != Call.State.ONHOLD
                    && callToDisplay.getState() != Call.State.DISCONNECTING
                    && callToDisplay.getState() != Call.State.DISCONNECTED) {

                mMessageView = (TextView) fragment.getView().findViewById(R.id.message);

                if (mMessageView != null) {
                    mMessageView.setText(message);
                    // Putting the TextView in the selected state is what allows a marquee to
                    // scroll a long message, if the layout asks for one.
                    mMessageView.setSelected(true);
                    mMessageView.setVisibility(View.VISIBLE);
                    mCallMessageStub.setVisibility(View.VISIBLE);
                    Log.d(LOG_TAG, "setPrimaryMessage", true);
                }
            } else {
                mCallMessageStub.setVisibility(View.GONE);
                if (mMessageView != null) {
                    mMessageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The stub and title are looked up only once. After that, each call sets both visibilities
     * from InCallUISystemDB.isNsriSecureCallMode().
     */
    private void showNsriSecureCallText(CallCardFragment fragment) {
        if (mNsriSecureCallViewStub == null) {
            mNsriSecureCallViewStub = (ViewStub) fragment.getView()
                    .findViewById(R.id.nsriSecureCallView_stub);

            if (mNsriSecureCallViewStub != null) {
                mNsriSecureCallViewStub.inflate();
                mNsriSecureCallView = (TextView) fragment.getView()
                        .findViewById(R.id.nsriSecureCallTitle);
            }
        }

        if (mNsriSecureCallViewStub != null && mNsriSecureCallView != null ) {
            if (InCallUISystemDB.isNsriSecureCallMode()) {
                Log.d(LOG_TAG, "- show secure call noti", true);
                mNsriSecureCallView.setVisibility(View.VISIBLE);
                mNsriSecureCallViewStub.setVisibility(View.VISIBLE);
            } else {
                mNsriSecureCallView.setVisibility(View.GONE);
                mNsriSecureCallViewStub.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label is visible only for a call that is not ePDG, outside multi-window, and when
     * isShowERI4Vowifi is true. It shows a fixed string resource when enable_operator_name is on,
     * and the operator's long alpha name otherwise. Resources come from mFragment, not from the
     * parameter.
     */
    private void updateEriInfoText(CallCardFragment fragment) {
        if (mEriInfoText != null) {
            Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(),
                    null, false);

            if (callToDisplay == null) {
                return;
            }

            boolean isMultiWindow = UiAdapter.getInstance().isShowMultiWindowMode();
            boolean isEpdgCall = CallTypeUtils.isEpdgCall(callToDisplay);
            boolean isShowERI4Vowifi = InCallUIExtension.isShowERI4Vowifi();
            String operatorAlphaLong = InCallUIExtension.getOperatorAlphaLong();

            if (!isEpdgCall
                    && !isMultiWindow
                    && isShowERI4Vowifi) {
                mEriInfoText.setVisibility(View.VISIBLE);
                if (InCallUIFeature.hasFeature("enable_operator_name")) {
                    mEriInfoText.setText(
                        mFragment.getResources().getString(R.string.ufn_movistar_voice_call_eri_call_info));
                } else {
                    mEriInfoText.setText(operatorAlphaLong);
                }
            } else {
                mEriInfoText.setVisibility(View.GONE);
            }
            Log.d(LOG_TAG, "mEriInfoText visibility : " + mEriInfoText.getVisibility()
                    + " isMultiWindow :" +  isMultiWindow + " isEpdgCall : " + isEpdgCall
                    + " isShowERI4Vowifi : " + isShowERI4Vowifi
                    + " operatorAlphaLong : " + operatorAlphaLong, true);
        }
    }

    private void updateIntCalNoti(CallCardFragment fragment, boolean isVisible) {
        // The notice stub is inflated on first use. Its TextView is fetched again each time the
        // notice is made visible.
        if (mIntCallNotiStub == null) {
            mIntCallNotiStub = (ViewStub) fragment.getView()
                    .findViewById(R.id.intcallnoti_stub);

            if (mIntCallNotiStub != null) {
                mIntCallNotiStub.inflate();
            }
        }

        if (mIntCallNotiStub != null) {
            if (isVisible) {
                mIntCallNotiText = (TextView) fragment.getView()
                        .findViewById(R.id.intcallnoti);
                if (mIntCallNotiText != null) {
                    mIntCallNotiText.setVisibility(View.VISIBLE);
                    mIntCallNotiStub.setVisibility(View.VISIBLE);
                }
            } else {
                mIntCallNotiStub.setVisibility(View.GONE);
            }
        }
    }

    // implement ICallCardViewAdapter
    @Override
    public void onViewCreated(View view) {
        // The private overload does the work. This adapter method only checks that the fragment is
        // set.
        if (mFragment instanceof CallCardFragment) {
            onViewCreated(mFragment, view);
        }
    }

    @Override
    public void onDestroyView() {
        // Only the animation registration is undone here. The view fields still point at the old
        // views.
        removeAnimationElement();
    }

    @Override
    public void onResume() {
        // On resume only the org row is refreshed. The other rows wait for the next setPrimary or
        // setCallState.
        if (mFragment instanceof CallCardFragment) {
            Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(),
                    null, false);
            if (callToDisplay != null) {
                updateCallerInfoOrgView(mFragment, callToDisplay.getId());
            }
        }
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry entry) {
        if (mFragment instanceof CallCardFragment) {
            setPrimary(mFragment, entry);
        }
    }

    @Override
    public void setCallState(int callState) {
        if (mFragment instanceof CallCardFragment) {
            setCallState(mFragment, callState);
        }
    }

    /**
     * Swapping calls needs no work from these rows.
     */
    @Override
    public void animateForSwap() {
    }

    @Override
    public void arrangePrimaryLayout() {
        if (mFragment instanceof CallCardFragment) {
            arrangePrimaryLayout(mFragment);
        }
    }

    /**
     * Re-reads the ERI label outside a state change. It does nothing unless eri_info_label_enable
     * is on and the fragment is set.
     */
    public void updateEri() {
        if (InCallUIFeature.hasFeature("eri_info_label_enable")) {
            Log.d(LOG_TAG, "updateEri");
            if (mFragment instanceof CallCardFragment) {
                updateEriInfoText(mFragment);
            }
        }
    }

    public void setPrimaryCityId(CallCardFragment fragment, String cityid) {
        // This condition lacks the spr-and-geo clause of onViewCreated. For example, with
        // ecid_enable on, neither vzw nor spr, and no callprotect, a non-empty id goes to the
        // fragment's phone-number line instead of mCityId.
        if (InCallUIFeature.hasFeature("ecid_enable") && (
                    InCallUIFeature.hasFeature("feature_vzw")
                    || InCallUIFeature.hasFeature("feature_spr"))
                    || InCallUIFeature.hasFeature("callprotect_enable")) {

            Log.w(LOG_TAG, "SVL_VUX Caller Name ID" + cityid);

            if (mCityId == null) {
                Log.e(LOG_TAG, "mCityId is null");
                return ;
            }

            if (!TextUtils.isEmpty(cityid)) {
                mCityId.setText(cityid);
                mCityId.setVisibility(View.VISIBLE);

                // With the keyboard cover attached, the id moves to mMkCityId behind a slash and
                // mCityId is hidden again. If either of those views is missing, mCityId stays
                // visible.
                if (InCallUIFeature.hasFeature("eri_info_label_enable")
                        && InCallUtils.isMobileKeyboardCovered()) {
                    if (mMkCityId == null || mSlash == null) {
                        Log.e(LOG_TAG, "mCityId is null");
                    } else {
                        mMkCityId.setText(cityid);
                        mSlash.setVisibility(View.VISIBLE);
                        mMkCityId.setVisibility(View.VISIBLE);
                        mCityId.setVisibility(View.GONE);
                    }
                }
            } else {
                // An empty id clears and hides both city-id rows, so updateCallerInfoOrgView can
                // show the org row in their place.
                mCityId.setText("");
                mCityId.setVisibility(View.GONE);
                if (mMkCityId != null && mSlash != null) {
                    mMkCityId.setText("");
                    mSlash.setVisibility(View.GONE);
                    mMkCityId.setVisibility(View.GONE);
                }
            }
        } else if (!TextUtils.isEmpty(cityid) &&
            InCallUIFeature.hasFeature("ecid_enable")) {
            fragment.setPrimaryPhoneNumber(cityid);
        }
    }

    public boolean isEriInfoTextVisible() {
        if (mEriInfoText != null
                && (mEriInfoText.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    public boolean isMkCityIdVisible() {
        if (mMkCityId != null
                && (mMkCityId.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * updateCallerInfoOrgView reads this to keep the org row from showing beside a visible
     * message.
     */
    public boolean isMessageViewVisible() {
        if (mMessageView != null
                && (mMessageView.getVisibility() == View.VISIBLE)) {
            return true;
        }

        return false;
    }

    public void updateCallerInfoOrgView(CallCardFragment fragment, String callId) {
        // The whole update is skipped for a null call id or an IMS conference call, so the org row
        // keeps its last state.
        if (callId != null && !ImsCommonUtils.isIMSConferenceCall()) {
            if (mCallOrgInfoStub == null) {
                return;
            }

            ContactInfoCache cache = ContactInfoCache.getInstance(fragment.getContext());
            ContactInfoCache.ContactCacheEntry entry = cache.getInfo(callId);

            String callOrgInfo = null;
            boolean isMessageViewVisible = false;

            if (entry != null) {
                callOrgInfo = entry.callOrgInfo;
                // This local shadows the method of the same name. It is true when entry.message is
                // non-empty or the message view is currently visible. For example, an empty
                // message with the view GONE gives !(true && true), which is false, so the org row
                // may show.
                isMessageViewVisible = !(TextUtils.isEmpty(entry.message)
                        && !isMessageViewVisible());
            }

            // A missing org string or a message on screen hides the stub and ends here.
            if (TextUtils.isEmpty(callOrgInfo) || isMessageViewVisible) {
                mCallOrgInfoStub.setVisibility(View.GONE);
                return;
            }

            // The row is shown only when no city id row is visible and caller info is not hidden.
            // If any of these checks fails, the stub keeps its previous visibility rather than
            // being hidden.
            if (mCallOrgInfoText != null && !isCityIdVisible() &&
                    !isMkCityIdVisible() && !InCallUtils.isHideCallerInfo()) {
                Log.d(LOG_TAG, "updateCallerInfoOrgView", true);
                mCallOrgInfoText.setText(callOrgInfo);
                mCallOrgInfoStub.setVisibility(View.VISIBLE);
                mCallOrgInfoText.setVisibility(View.VISIBLE);
            }
        }
    }
}

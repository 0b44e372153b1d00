/*
 * Shows the SIM label, sub-number badge and carrier image on the call card, active only when the
 * device is in multi-SIM state or the "multi_number_cmcc" feature is on for a sub-number call.
 * onViewCreated looks up the views that the enabled features need, inflating the SIM label stubs,
 * and registers an animation element in some feature combinations. setPrimary picks the call to
 * display and updates the SIM label, sub badge and carrier image in that order. animateForSwap
 * hides the badges, and onDestroyView clears their drawables and removes the animation element
 * under key 32.
 */
package com.android.incallui.fragment.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.CarrierMatchUtils;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.anim.AnimationListenerAdapter;
import com.android.incallui.anim.CallCardMultiSimViewElement;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.multisim.MultiSimManager;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.NameNumberUtils;

public class CallCardMultiSimView implements ICallCardViewAdapter {

    private static final String LOG_TAG = "CallCardMultiSimView";
    private final CallCardFragment mFragment;

    /**
     * Sub-number badge views; looked up only with the "multi_number_cmcc" feature, otherwise null.
     */
    private ImageView mSubIconLabel;
    private ImageView mSubIconLabelStub;
    private ViewStub mSimIconLabelStub;
    private ViewStub mSimIconLabelLargeStub;
    private ImageView mCarrierImage;
    /**
     * Small and large SIM labels from the inflated stubs; at most one is left visible by
     * setPrimarySimIconLabel.
     */
    private ImageView mSimIconLabel;
    private ImageView mSimIconLabelLarge;

    public CallCardMultiSimView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry contactCache) {
        // The gate reads: neither multi-SIM state nor a sub-number call under the cmcc feature; in
        // that case only the sub badges are hidden.
        if (!MultiSimManager.getInstance().isMultiSimState() &&
                (!InCallUIFeature.hasFeature("multi_number_cmcc")
                || !InCallUtils.isSubNumberCall())) {
            removeSubImage();
            return;
        }
        // The check fails only when mFragment is null.
        if (mFragment instanceof CallCardFragment) {
            setPrimary(mFragment, contactCache);
        }
    }

    @Override
    public void setCallState(int state) {
    }

    @Override
    public void animateForSwap() {
        if (!MultiSimManager.getInstance().isMultiSimState()
                && !(InCallUIFeature.hasFeature("multi_number_cmcc") && InCallUtils
                        .isSubNumberCall())) {
            return;
        }
        // With the cmcc feature both sub badges hide, and in multi-SIM state both SIM labels hide;
        // the carrier image is left as is.
        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            removeSubImage();
        }
        if (MultiSimManager.getInstance().isMultiSimState()) {
            if (mSimIconLabelLarge != null) {
                mSimIconLabelLarge.setVisibility(View.GONE);
            }
            if (mSimIconLabel != null) {
                mSimIconLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void arrangePrimaryLayout() {
    }

    @Override
    public void onViewCreated(View view) {
        onViewCreated(mFragment, view);
    }

    @Override
    public void onDestroyView() {
        // Since && binds tighter than ||, this is the same gate as elsewhere: multi-SIM state, or
        // the cmcc feature with a sub-number call.
        if (MultiSimManager.getInstance().isMultiSimState()
                || InCallUIFeature.hasFeature("multi_number_cmcc")
                && InCallUtils.isSubNumberCall()) {
            if (mSimIconLabel != null) {
                mSimIconLabel.setImageDrawable(null);
            }
            if (mSimIconLabelLarge != null) {
                mSimIconLabelLarge.setImageDrawable(null);
            }
            if (mSubIconLabel != null) {
                mSubIconLabel.setImageDrawable(null);
            }
            if (mSubIconLabelStub != null) {
                mSubIconLabelStub.setImageDrawable(null);
            }
            // The animation element is removed only inside this gate.
            removeAnimationElement();
        }
    }

    @Override
    public void onResume() {
        if (mFragment instanceof CallCardFragment) {
            onResume(mFragment);
        }
    }

    private void onViewCreated(CallCardFragment fragment, View view) {
        if (!MultiSimManager.getInstance().isMultiSimState()
                && !(InCallUIFeature.hasFeature("multi_number_cmcc")
                && InCallUtils.isSubNumberCall())) {
            return;
        }
        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            mSubIconLabel = (ImageView) view.findViewById(R.id.subiconlabel);
            mSubIconLabelStub = (ImageView) view.findViewById(R.id.subiconlabel_stub);
        }
        if (InCallUIFeature.hasFeature("feature_multisim_display_sim_icon")) {
            inflateSimIconLabel(view);
        }
        if (InCallUIFeature.hasFeature("feature_multisim_carrier_match")) {
            mCarrierImage = (ImageView) view.findViewById(R.id.carrierImage);
        }
        // The element is added only when the cmcc feature is off and at least one of the SIM icon
        // and carrier match features is on; for example, cmcc off with only the SIM icon feature
        // on adds it, while cmcc on never does.
        if (InCallUIFeature.hasFeature("multi_number_cmcc")
                || (!InCallUIFeature.hasFeature("feature_multisim_display_sim_icon")
                && !InCallUIFeature.hasFeature("feature_multisim_carrier_match"))) {
            return;
        }
        addAnimationElement();
    }

    private void onResume(CallCardFragment fragment) {
    }

    private void setPrimary(CallCardFragment fragment, ContactInfoCache.ContactCacheEntry contactCache) {
        boolean showNameAndNumberBlock = false;
        final CallList calllist = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(calllist, null, false);
        // A null call is only logged; the steps below still run with it.
        if (call == null) {
            Log.w(LOG_TAG, "call is null");
        }
        // Stays 0 when the SIM icon feature is off, and that 0 is then passed on for the sub
        // badge.
        int phoneId = 0;
        if (InCallUIFeature.hasFeature("feature_multisim_display_sim_icon")) {
            phoneId = InCallUtilsMultiSIM.getPhoneId(call);
            setPrimarySimIconLabel(fragment, InCallUtilsMultiSIM.getPhoneId(call), contactCache);
        }

        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            // Only the name is used; the result of getNumberForCall is not kept.
            String name = fragment.getPresenter().getNameForCall(contactCache);
            fragment.getPresenter().getNumberForCall(contactCache);

            // A missing cache counts as sub-number 0, and any value of 0 or below hides the
            // badges.
            int subnumber = (contactCache == null) ? 0 : contactCache.subNumberNo;
            // True when the shown name equals the raw number; for example, name "12345" with
            // number "12345" selects the stub-side badge.
            showNameAndNumberBlock = (name != null && contactCache != null
                    && name.equals(contactCache.number)) ? true : false;

            if (subnumber <= 0) {
                removeSubImage();
            } else {
                setPrimarySubImage(showNameAndNumberBlock, phoneId, subnumber);
            }
        }
        if (InCallUIFeature.hasFeature("feature_multisim_carrier_match")) {
            // No cache passes a null number, and a conference call hides the carrier image.
            setPrimaryCarrierImage(contactCache == null ? null : contactCache.number,
                    call != null && call.isConferenceCall());
        }
    }

    private void setPrimaryCarrierImage(String number, boolean iConferenceCall) {
        // Conference calls, empty numbers and numbers the validity check rejects all hide the
        // image.
        if (iConferenceCall || TextUtils.isEmpty(number)
                || !NameNumberUtils.isValidPhoneNumber(number)) {
            if (mCarrierImage != null) {
                mCarrierImage.setVisibility(View.GONE);
            }
            return;
        }

        // The stored code for the number is split into a carrier code and a type, which together
        // pick a drawable; only an id above 0 is shown.
        int carrierCodeFromDb = CarrierMatchUtils.queryCarrierCodeFromDb(
                mFragment.getContext(), number);
        int carrierCode = CarrierMatchUtils.getCarrierCode(carrierCodeFromDb);
        int carrierType = CarrierMatchUtils.getCarrierType(carrierCodeFromDb);
        int imageId = CarrierMatchUtils.getCarrierImage(carrierCode, carrierType);

        if (imageId > 0 && mCarrierImage != null) {
            mCarrierImage.setImageResource(imageId);
            mCarrierImage.setVisibility(View.VISIBLE);
        } else if (mCarrierImage != null) {
            mCarrierImage.setVisibility(View.GONE);
        }
    }

    /**
     * Exactly one of the two badge views is shown, chosen by whether the name block is shown, and
     * both SIM labels are hidden because the badge takes their place.
     */
    private void setPrimarySubImage(boolean showNamebelock, int phoneId, int subnumber) {
        Log.d(LOG_TAG, "setPrimarySubImage");
        if (showNamebelock) {
            if (mSubIconLabelStub != null) {
                mSubIconLabelStub.setImageResource(InCallUtilsMultiSIM.getSubIdIcon(
                        showNamebelock, subnumber, phoneId, false));
                mSubIconLabelStub.setVisibility(View.VISIBLE);
            }
            if (mSubIconLabel != null) {
                mSubIconLabel.setVisibility(View.GONE);
            }
        } else {
            if (mSubIconLabel != null) {
                mSubIconLabel.setImageResource(InCallUtilsMultiSIM.getSubIdIcon(
                        showNamebelock, subnumber, phoneId, false));
                mSubIconLabel.setVisibility(View.VISIBLE);
            }
            if (mSubIconLabelStub != null) {
                mSubIconLabelStub.setVisibility(View.GONE);
            }
        }
        if (mSimIconLabelLarge != null) {
            mSimIconLabelLarge.setVisibility(View.GONE);
        }
        if (mSimIconLabel != null) {
            mSimIconLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The stubs are looked up only while the fields are null, and the label views are read after
     * inflation because they live in the inflated layouts.
     */
    private void inflateSimIconLabel(View view) {
        if (mSimIconLabelStub == null) {
            mSimIconLabelStub = (ViewStub) view.findViewById(R.id.simiconlabel_stub);
        }
        if (mSimIconLabelLargeStub == null) {
            mSimIconLabelLargeStub = (ViewStub) view.findViewById(R.id.simiconlabellarge_stub);
        }
        if (mSimIconLabelStub != null) {
            mSimIconLabelStub.inflate();
        }
        if (mSimIconLabelLargeStub != null) {
            mSimIconLabelLargeStub.inflate();
        }
        mSimIconLabel = (ImageView) view.findViewById(R.id.simIconLabel);
        mSimIconLabelLarge = (ImageView) view.findViewById(R.id.simIconLabelLarge);
    }

    public void setPrimarySimIconLabel(CallCardFragment fragment, int phoneId,
            ContactInfoCache.ContactCacheEntry contactCache) {
        // Nothing changes outside multi-SIM state, for a negative phone id, or while a video state
        // is present.
        if (!MultiSimManager.getInstance().isMultiSimState() || phoneId < 0
                || CallTypeUtils.hasVideoState()) {
            return;
        }
        View labelView = fragment.getCallNumberAndLabel();
        TextView numberLabelView = fragment.getNumberLabel();
        TextView hiddenLabelView = fragment.getPhoneNumber();
        // The label counts as visible only when its block is shown and either the number label or
        // the phone number text is non-empty.
        boolean isVisiableLabel = labelView.getVisibility() == View.VISIBLE &&
                (numberLabelView.length() > 0 || hiddenLabelView.length() > 0);
        // Small image when the sub icon or the number/label block is shown, or no large view exists
        boolean isSmallImage = (mSubIconLabelStub != null
                && mSubIconLabelStub.getVisibility() == View.VISIBLE) || isVisiableLabel
                || mSimIconLabelLarge == null;
        // A call time on the entry forces the large image
        if (isSmallImage && (contactCache == null || TextUtils.isEmpty(contactCache.time))) {
            // The small label is set only when the label is visible, both label views exist and
            // the sub badge is not showing; otherwise neither view changes. For example,
            // isSmallImage true only because the large view is null fails this check and does
            // nothing.
            if (isVisiableLabel && mSimIconLabel != null && mSimIconLabelLarge != null
                    && !(mSubIconLabel != null && mSubIconLabel.getVisibility() == View.VISIBLE)) {
                mSimIconLabel.setImageResource(InCallUtilsMultiSIM.getSimImage(phoneId, 1));
                mSimIconLabelLarge.setVisibility(View.GONE);
                mSimIconLabel.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached when the image is not small or the cache holds a time; the large label shows
            // and the small one hides.
            if (mSimIconLabelLarge != null) {
                mSimIconLabelLarge.setImageResource(InCallUtilsMultiSIM.getSimImage(phoneId, 4));
                mSimIconLabelLarge.setVisibility(View.VISIBLE);
            }
            if (mSimIconLabel != null) {
                mSimIconLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps sub-numbers 1 to 3 to their badges; any other value gets the generic badge.
     */
    private int getSubIdIcon(int subId) {
        Log.d(LOG_TAG, "getSubIdIcon subId =" + subId);
        switch (subId) {
        case 1:
            return R.drawable.sub_number_icon_1;
        case 2:
            return R.drawable.sub_number_icon_2;
        case 3:
            return R.drawable.sub_number_icon_3;
        default:
            return R.drawable.sub_number_icon;
        }
    }

    /**
     * Hides both badges; views never looked up are skipped.
     */
    private void removeSubImage() {
        Log.d(LOG_TAG, "removeSubImage");
        if (mSubIconLabel != null) {
            mSubIconLabel.setVisibility(View.GONE);
        }
        if (mSubIconLabelStub != null) {
            mSubIconLabelStub.setVisibility(View.GONE);
        }
    }

    private void removeAnimationElement() {
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            // Removes the element under key 32, whether or not addAnimationElement ran.
            inCallActivity.getAnimationCenter().remove(32);
        }
    }

    private void addAnimationElement() {
        CallCardMultiSimViewElement element = new CallCardMultiSimViewElement();
        element.putViews(mSubIconLabel, mSubIconLabelStub);
        // Both callbacks are empty, so the element only carries the two badge views.
        element.putListener(new AnimationListenerAdapter() {
            @Override
            public void onRevert(int style) {
            }

            @Override
            public void onAnimationStart(int style) {
            }
        });
        InCallActivity inCallActivity = UiAdapter.getInstance().getInCallActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().add(element);
        }
    }
}

/*
 * Runs a second caller-info panel with an early-media video surface inside a voice call card
 * fragment while the displayed call is in early-media state. The public adapter methods pass work
 * to private overloads only when the fragment is a VoiceCallCardFragment, and most paths check a
 * feature flag and look up the displayed call again from CallList before acting. The public
 * onViewCreated must run first because it stores the root view and inflates the stub that fills
 * the view fields later methods read. The flag mIsDisplayReady, set by a video session event and
 * cleared on other call states or on pause, decides whether the panel stays transparent or fades
 * in after the container from putCallCardContainer fades out.
 */
package com.android.incallui.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.fragment.CallCardFragment;
import com.android.incallui.fragment.VoiceCallCardFragment;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.multisim.MultiSimManager;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;

public class CallCardCrbtView implements ICallCardViewAdapter {
    private static final String LOG_TAG = "CallCardCrbtView";
    private final CallCardFragment mFragment;
    private ViewStub mCrbtStub;
    private View mCrbtStubView;
    private View mCrbtCallInfoContainer;
    private View mCrbtPhotoContainer;
    private ImageView mCrbtPhoto;
    private TextView mCrbtName;
    private TextView mCrbtLabel;
    private TextView mCrbtPhoneNumberLocator;
    private TextView mCrbtPhoneNumber;
    private TextView mCrbtSlash;

    private EarlyMediaSurface mEarlyMediaSurface;
    private View mView;
    private TextureView mCrbtVideoView;
    /**
     * True only between video session event 200 and the next non-early-media call state or pause;
     * while false the panel is kept visible but at alpha 0, and the card fade does not start the
     * panel fade.
     */
    private boolean mIsDisplayReady = false;
    private TextView mCrbtCallStateLabel;
    private ViewStub mSimIconLabelStub;
    private ViewStub mSimIconLabelLargeStub;
    private ImageView mSimIconLabel;
    private ImageView mSimIconLabelLarge;
    protected View mPreparingAnimation;
    private View mCallCardContainer;
    /**
     * Fades the call card container out; kept so setCallState can end it early and onDestroyView
     * can cancel it.
     */
    private ValueAnimator mCallCardAnimator;
    /**
     * Fades the panel in after the card fade; kept so setCallState can end it early.
     */
    private ValueAnimator mCrbtStubAnimator;

    public CallCardCrbtView(CallCardFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Gets the cached contact for the displayed call and repaints the panel through setInfo; does
     * nothing when no call is displayed or the feature is off.
     */
    private void arrangePrimaryLayout(VoiceCallCardFragment fragment) {
        if (InCallUIFeature.hasFeature("crbt_video_cmcc")) {
            Call call = InCallUtils.getCallToDisplay(
                    CallList.getInstance(), null,
                    false);

            if (call != null) {
                ContactInfoCache.ContactCacheEntry entry =
                        ContactInfoCache.getInstance(fragment.getContext()).getInfo(call.getId());

                setInfo(fragment, entry);
            }
        }
    }

    /**
     * Inflates the SIM icon stubs only in multi-SIM state. A ViewStub can be inflated only once,
     * so this should run once for each created view. The stub references are looked up only if not
     * already cached.
     */
    private void inflateSimIconLabel(View view) {
        if (MultiSimManager.getInstance().isMultiSimState()) {
            if (mSimIconLabelStub == null) {
                mSimIconLabelStub = (ViewStub) view.findViewById(R.id.crbt_simiconlabel_stub);
            }
            if (mSimIconLabelLargeStub == null) {
                mSimIconLabelLargeStub = (ViewStub) view
                        .findViewById(R.id.crbt_simiconlabellarge_stub);
            }
            if (mSimIconLabelStub != null) {
                mSimIconLabelStub.inflate();
            }
            if (mSimIconLabelLargeStub != null) {
                mSimIconLabelLargeStub.inflate();
            }
            // The image views exist only after their stubs are inflated, so they are looked up
            // here rather than with the other panel fields.
            mSimIconLabel = (ImageView) view.findViewById(R.id.crbt_simIconLabel);
            mSimIconLabelLarge = (ImageView) view.findViewById(R.id.crbt_simIconLabelLarge);
        }
    }

    /**
     * Inflates the panel stub and caches every panel view. If the stub is absent from the layout,
     * all panel fields stay null and later methods skip through their null checks.
     */
    private void onViewCreated(VoiceCallCardFragment fragment, View view) {
        if (InCallUIFeature.hasFeature("crbt_video_cmcc")) {
            mCrbtStub = (ViewStub) view.findViewById(R.id.cmcc_video_crbt_stub);
            if (mCrbtStub != null) {
                mCrbtStub.inflate();
                // After inflation the stub is replaced by its layout, which carries a different
                // id, so the panel root is found by that post-inflate id.
                mCrbtStubView = view.findViewById(R.id.cmcc_video_crbt_stub_id_after_inflate);
                mCrbtCallStateLabel = (TextView) view.findViewById(R.id.crbt_callStateLabel);
                mCrbtCallInfoContainer = view.findViewById(R.id.crbt_caller_info_view);
                mCrbtPhotoContainer = view.findViewById(R.id.crbtPhotoContainer);
                mCrbtPhoto = (ImageView) view.findViewById(R.id.crbt_photo);
                mCrbtName = (TextView) view.findViewById(R.id.crbt_name);
                mCrbtLabel = (TextView) view.findViewById(R.id.crbt_label);
                if (InCallUIFeature.hasFeature("feature_multisim_display_sim_icon")) {
                    inflateSimIconLabel(view);
                }
                mCrbtPhoneNumber = (TextView) view.findViewById(R.id.crbt_phoneNumber);
                mCrbtSlash = (TextView) view.findViewById(R.id.crbt_slash);
                // Reads from mView, which the public onViewCreated sets to this same root before
                // calling here.
                mCrbtVideoView = (TextureView) mView.findViewById(R.id.crbt_video);
                mCrbtPhoneNumberLocator = (TextView) view.findViewById(R.id.crbt_phoneNumberLocator);
                mPreparingAnimation = view.findViewById(R.id.far_end_preparing_animation);
                // Runs last because setCrbtStubViewLayout reads mCrbtStubView, which is assigned
                // above.
                setCrbtStubViewLayout();
            }
        }
    }

    /**
     * State 6 with an early-media call shows and fills the panel. Any other state, or a call
     * without early media, resets readiness, stops both fades, hides the panel and clears the
     * surface.
     */
    private void setCallState(VoiceCallCardFragment fragment, int state) {
        boolean isEarlyMedia = false;
        if (InCallUIFeature.hasFeature("crbt_video_cmcc")) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                    false);
            if (call != null) {
                isEarlyMedia = call.getCallDetails().isEarlyMedia();
            }
            Log.d(LOG_TAG, "setCallState");
            if (state == 6 && isEarlyMedia) {
                // The surface is created once, on the first matching state; later updates rebind
                // the existing surface to the current call.
                if (mEarlyMediaSurface == null) {
                    mEarlyMediaSurface = new EarlyMediaSurface(call, mCrbtVideoView);
                } else {
                    // Until video session event 200 arrives, the video view stays hidden so no
                    // content shows before the session is ready.
                    if (!mIsDisplayReady) {
                        mCrbtVideoView.setVisibility(View.GONE);
                    }
                    mEarlyMediaSurface.updateCall(call);
                }
                ContactInfoCache.ContactCacheEntry
                        contactCache = ContactInfoCache.getInstance(fragment.getContext())
                        .getInfo(call.getId());
                setInfo(fragment, contactCache);
                mCrbtStubView.setVisibility(View.VISIBLE);
                // The panel is made visible but transparent so it can be faded in later; if the
                // display is already ready, its current alpha is kept.
                if (!mIsDisplayReady) {
                    mCrbtStubView.setAlpha(0);
                }
            } else {
                // The flag is cleared before the animators are ended. end() fires onAnimationEnd,
                // and with the flag already false the card fade's listener will not start the
                // panel fade.
                mIsDisplayReady = false;
                if (mCallCardAnimator != null && mCallCardAnimator.isRunning()) {
                    mCallCardAnimator.end();
                }
                if (mCrbtStubAnimator != null && mCrbtStubAnimator.isRunning()) {
                    mCrbtStubAnimator.end();
                }
                mCrbtStubView.setVisibility(View.GONE);
                // The card fade may have left the container at alpha 0, so full opacity is
                // restored here.
                if (mCallCardContainer != null) {
                    mCallCardContainer.setAlpha(1f);
                }
                if (mEarlyMediaSurface != null) {
                    mEarlyMediaSurface.clear();
                }
            }
        }
    }

    /**
     * Starts from the shared dialing string; with assisted dialing enabled, the extension may
     * replace it with its own label.
     */
    private void setCallStatelabel(VoiceCallCardFragment fragment) {
        CharSequence callStateLabel = InCallUtils.getCallCardDialingString();
        if (InCallUIFeature.hasFeature("assisted_dialing_enable")) {
            callStateLabel = InCallUIExtension.getDialingLabelFromAssistedDialing(
                    fragment.getContext(),
                    callStateLabel);
        }
        if (mCrbtCallStateLabel != null) {
            mCrbtCallStateLabel.setText(callStateLabel);
        }
    }

    /**
     * Paints the panel only when the displayed call has early media. With a null entry, only the
     * state label and the locator are set.
     */
    private void setInfo(VoiceCallCardFragment fragment,
            ContactInfoCache.ContactCacheEntry entry) {
        boolean isEarlyMedia = false;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                false);
        if (call != null) {
            isEarlyMedia = call.getCallDetails().isEarlyMedia();
        }
        if (call != null && isEarlyMedia) {
            setCallStatelabel(fragment);
            if (entry != null) {
                setPhoto(fragment, entry);
                setName(fragment, entry);
                setLabel(entry);
                setPhoneNumber(fragment, entry);
                // The SIM icon step comes after setPhoneNumber because it reads the number view's
                // visibility to pick the large or the small icon.
                if (InCallUIFeature.hasFeature(
                        "feature_multisim_display_sim_icon")) {
                    setPrimarySimIconLabel(fragment,
                            InCallUtilsMultiSIM.getPhoneId(call), entry);
                }
            }
            // Runs after setPhoneNumber because the slash is shown only when the number view is
            // visible.
            setPhoneNumberLocator(fragment);
        } else {
            Log.w(LOG_TAG, "setInfo - call is null or not Video CRBT mode");
        }
    }

    /**
     * A null or empty label hides the label view instead of showing blank text.
     */
    private void setLabel(ContactInfoCache.ContactCacheEntry entry) {
        String label = entry.label;
        if (mCrbtLabel != null) {
            if (label == null || TextUtils.isEmpty(label)) {
                mCrbtLabel.setVisibility(View.GONE);
            } else {
                mCrbtLabel.setText(label);
                mCrbtLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setName(VoiceCallCardFragment fragment,
            ContactInfoCache.ContactCacheEntry entry) {
        // The name comes from the fragment's presenter, so the panel shows the same name the
        // presenter returns for the main card.
        String callerName = fragment.getPresenter().getNameForCall(entry);
        if (mCrbtName != null) {
            mCrbtName.setText(callerName);
        }
    }

    /**
     * Shows the number if there is one. Otherwise, when the memo feature is on and the entry has a
     * memo, the memo is shown in the number view; in every other case the view is hidden.
     */
    private void setPhoneNumber(VoiceCallCardFragment fragment,
            ContactInfoCache.ContactCacheEntry entry) {
        String number = fragment.getPresenter().getNumberForCall(entry);
        if (mCrbtPhoneNumber != null) {
            if (number != null && !TextUtils.isEmpty(number)) {
                mCrbtPhoneNumber.setText(number);
                mCrbtPhoneNumber.setVisibility(View.VISIBLE);
            } else {
                if (InCallUIFeature.hasFeature("show_calllog_memo")) {
                    if (!TextUtils.isEmpty(entry.callLogMemo)) {
                        mCrbtPhoneNumber.setText(entry.callLogMemo);
                        mCrbtPhoneNumber.setVisibility(View.VISIBLE);
                    } else {
                        mCrbtPhoneNumber.setVisibility(View.GONE);
                    }
                } else {
                    mCrbtPhoneNumber.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the locator text and shows the slash separator only when the number view is also
     * visible. For example, locator present and number hidden gives the locator with no slash; an
     * empty locator hides both.
     */
    private void setPhoneNumberLocator(VoiceCallCardFragment fragment) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                false);
        if (call != null) {
            String locator = call.getPhoneNumberLocator();
            if (mCrbtPhoneNumberLocator != null && mCrbtSlash != null) {
                if (locator != null && !TextUtils.isEmpty(locator)) {
                    mCrbtPhoneNumberLocator.setText(locator);
                    if (mCrbtPhoneNumber.getVisibility() == View.VISIBLE) {
                        mCrbtSlash.setVisibility(View.VISIBLE);
                    } else {
                        mCrbtSlash.setVisibility(View.GONE);
                    }
                    mCrbtPhoneNumberLocator.setVisibility(View.VISIBLE);
                } else {
                    mCrbtSlash.setVisibility(View.GONE);
                    mCrbtPhoneNumberLocator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The photo container is shown only when the entry has a personal photo. If there is one, an
     * animated GIF is preferred and started; otherwise a circled copy of the static photo, sized
     * to the panel diameter, is used.
     */
    private void setPhoto(VoiceCallCardFragment fragment,
            ContactInfoCache.ContactCacheEntry entry) {

        Drawable photo = entry.photo;
        if (mCrbtPhotoContainer != null) {
            mCrbtPhotoContainer.setVisibility(
                    entry.isPersonalPhotoAvailable ? View.VISIBLE : View.GONE);
        }

        if (entry.isPersonalPhotoAvailable) {
            GifDrawable gifDrawable = entry.gifPhoto;
            // The dimension is cast to int, so a fractional pixel size is truncated.
            final int photoSize = (int) fragment.getResources()
                    .getDimension(R.dimen.crbt_caller_photo_diameter);
            Drawable diskDrawable = GraphicResourceUtils.getCircledDrawable(photo, photoSize);
            if (mCrbtPhotoContainer != null && mCrbtPhoto != null) {
                if (null != gifDrawable) {
                    mCrbtPhoto.setImageDrawable(gifDrawable);
                    // The GIF gets an outline here because it is not passed through the circle
                    // cropping that the static photo gets.
                    GifUtil.setOutline(mCrbtPhoto, 0);
                    GifUtil.playGif(gifDrawable);
                } else {
                    mCrbtPhoto.setImageDrawable(diskDrawable);
                }
            }
        }
    }

    /**
     * Repaints the panel on new contact info only when the video feature is enabled.
     */
    private void setPrimary(VoiceCallCardFragment fragment,
            ContactInfoCache.ContactCacheEntry contactInfo) {
        if (InCallUIFeature.hasFeature("crbt_video_cmcc")) {
            setInfo(fragment, contactInfo);
        }
    }

    /**
     * Fades the call card container from 1 to 0. When the fade ends, the panel fade starts only if
     * the display is still ready. The flag is checked at the end because setCallState or onPause
     * may clear it while the fade is running. Each call creates a new animator and replaces the
     * stored one.
     */
    private void showAnimation() {
        VoiceCallCardFragment fragment = (VoiceCallCardFragment) this.mFragment;
        mCallCardAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        mCallCardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();

                if (mCallCardContainer != null) {
                    mCallCardContainer.setAlpha(alpha);
                }
            }
        });

        mCallCardAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mIsDisplayReady) {
                    startAnimationForCrbtStub();
                }
            }
        });
        mCallCardAnimator.setDuration(
                fragment.getResources().getInteger(R.integer.callinfo_hide_duration));
        // Cubic control points (0.33, 0) and (0.67, 1) give a symmetric ease-in-out curve, the
        // same one the panel fade uses.
        mCallCardAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
        mCallCardAnimator.start();
    }

    /**
     * Fades the panel from 0 to 1 over its own duration. When it ends, the card container's alpha
     * is set back to 1.
     */
    private void startAnimationForCrbtStub() {
        VoiceCallCardFragment fragment = (VoiceCallCardFragment) this.mFragment;
        mCrbtStubAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mCrbtStubAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();
                if (mCrbtStubView != null) {
                    mCrbtStubView.setAlpha(alpha);
                }
            }
        });

        mCrbtStubAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mCallCardContainer != null) {
                    mCallCardContainer.setAlpha(1f);
                }
            }
        });
        mCrbtStubAnimator.setDuration(
                fragment.getResources().getInteger(R.integer.CRBT_view_show_duration));
        mCrbtStubAnimator.setInterpolator(new PathInterpolator(0.33f, 0, 0.67f, 1));
        mCrbtStubAnimator.start();
    }

    /**
     * Releases the photo and SIM drawables. Listeners are removed from the card animator before
     * cancel(), because cancel() fires onAnimationEnd, which could otherwise start the panel fade
     * on a destroyed view.
     */
    @Override
    public void onDestroyView() {
        Log.d(LOG_TAG, "onDestroyView");
        if (mCrbtPhoto != null) {
            mCrbtPhoto.setImageDrawable(null);
        }
        if (mSimIconLabel != null) {
            mSimIconLabel.setImageDrawable(null);
        }
        if (mSimIconLabelLarge != null) {
            mSimIconLabelLarge.setImageDrawable(null);
        }

        if (mCallCardAnimator != null) {
            mCallCardAnimator.removeAllListeners();
            mCallCardAnimator.cancel();
            mCallCardAnimator = null;
        }
        if (mCrbtStubAnimator != null) {
            mCrbtStubAnimator = null;
        }
    }

    @Override
    public void animateForSwap() {
        // do nothing
    }

    /**
     * Forwards only for a VoiceCallCardFragment, since the private overload needs its context and
     * presenter.
     */
    @Override
    public void arrangePrimaryLayout() {
        if (mFragment instanceof VoiceCallCardFragment) {
            arrangePrimaryLayout((VoiceCallCardFragment) mFragment);
        }
    }

    /**
     * Only for a dialing early-media call, and not in multi-window mode: it resets readiness,
     * makes the card fully opaque, hides the panel and clears the surface. In multi-window mode
     * the panel state is left unchanged.
     */
    public void onPause() {
        if (InCallUIFeature.hasFeature("crbt_video_cmcc")) {
            boolean isEarlyMedia = false;
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                    null, false);
            if (call != null) {
                isEarlyMedia = call.getCallDetails().isEarlyMedia();
            }

            if (call != null && call.getState() == Call.State.DIALING && isEarlyMedia) {
                if (mCrbtStubView != null) {
                    Log.i(LOG_TAG, "onPause");
                    if (!UiAdapter.getInstance().isInMultiWindowMode()) {
                        if (mIsDisplayReady) {
                            mIsDisplayReady = false;
                        }
                        mCallCardContainer.setAlpha(1f);
                        mCrbtStubView.setVisibility(View.GONE);
                        if (mEarlyMediaSurface != null) {
                            mEarlyMediaSurface.clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * A peer frame wider than tall makes the video fill the parent width. Otherwise the width is
     * three quarters of the call card area height, so the video keeps a 3:4 frame. Only the width
     * changes.
     */
    public void onPeerDimensionChanged(int width, int height) {
        if (mCrbtVideoView != null && InCallUIFeature
                .hasFeature("crbt_video_cmcc")) {
            if (mFragment instanceof VoiceCallCardFragment) {
                VoiceCallCardFragment fragment = (VoiceCallCardFragment) this.mFragment;
                RelativeLayout.LayoutParams large_params = (RelativeLayout.LayoutParams)
                        mCrbtVideoView.getLayoutParams();
                int displayHeight = fragment.getActivity().
                        getWindowManager().getDefaultDisplay().getHeight();
                int indicatorAreaHeight = (int) fragment.getContext().
                        getResources().getDimension(R.dimen.indicator_area_height);
                int callCardAreaHeight = fragment.getContext().
                        getResources().getInteger(R.integer.call_card_area_height_weight);
                // With an animated call service screen shown, a different height weight from
                // resources is used for the card area.
                if (InCallUIFeature.hasFeature("agif_calling_service")) {
                    if (AgifCallServiceUtils.needToShowAgifFragment(fragment.getContext())) {
                        callCardAreaHeight = fragment.getContext().getResources().
                                getInteger(R.integer.call_card_area_height_weight_crbt_agif);
                    }
                }
                if (width > height) {
                    large_params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                } else {
                    // The area height is the weight as a percentage of display height, minus the
                    // indicator strip. For example, display 2000, weight 60 and indicator 100 give
                    // (1200 - 100) / 4 * 3 = 825. The division by 4 truncates before the multiply.
                    large_params.width =
                            ((displayHeight * callCardAreaHeight) / 100
                                    - indicatorAreaHeight) / 4 * 3;
                }
                mCrbtVideoView.setLayoutParams(large_params);
            }
        }
    }

    /**
     * Pairs with onPause: for a dialing early-media call that is not yet display-ready, the panel
     * is shown again at alpha 0 and the existing surface is rebound to the call, so it waits for
     * the next ready event.
     */
    @Override
    public void onResume() {
        if (InCallUIFeature.hasFeature("crbt_video_cmcc")) {
            boolean isEarlyMedia = false;
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(),
                    null, false);
            if (call != null) {
                isEarlyMedia = call.getCallDetails().isEarlyMedia();
            }
            if (call != null && call.getState() == Call.State.DIALING && isEarlyMedia) {
                Log.i(LOG_TAG, "onResume ");
                if (!mIsDisplayReady) {
                    if (mCrbtStubView != null) {
                        mCrbtStubView.setAlpha(0);
                        mCrbtStubView.setVisibility(View.VISIBLE);
                    }
                    if (mEarlyMediaSurface != null) {
                        mEarlyMediaSurface.updateCall(call);
                    }
                }
            }
        }
    }

    /**
     * Stores the root before calling the overload, because that overload looks up the video view
     * through mView.
     */
    @Override
    public void onViewCreated(View view) {
        mView = view;
        if (mFragment instanceof VoiceCallCardFragment) {
            onViewCreated((VoiceCallCardFragment) mFragment, view);
        }
    }

    /**
     * Sets the view that the card fade animates; every use checks it for null except onPause.
     */
    public void putCallCardContainer(View view) {
        mCallCardContainer = view;
    }

    /**
     * Hides the caller info inside the panel with alpha 0 once the video session is ready, and
     * restores it to alpha 1 otherwise.
     */
    public void setAlphaToCallerInfoStub(boolean isVideoSessionReady) {
        if (InCallUIFeature.hasFeature("crbt_video_cmcc")) {
            if (mCrbtCallInfoContainer != null) {
                mCrbtCallInfoContainer.setAlpha(isVideoSessionReady ? 0 : 1);
            }
        }
    }

    @Override
    public void setCallState(int state) {
        if (mFragment instanceof VoiceCallCardFragment) {
            setCallState((VoiceCallCardFragment) mFragment, state);
        }
    }

    /**
     * Applies only when both feature flags are on and the displayed call has early media. With the
     * animated call service screen shown, the panel height is a percentage of display height minus
     * the indicator strip; otherwise it matches the parent.
     */
    public void setCrbtStubViewLayout() {
        if (InCallUIFeature.hasFeature("agif_calling_service")
                && InCallUIFeature.hasFeature("crbt_video_cmcc")) {

            if (mCrbtStubView != null) {
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                        false);
                boolean isEarlyMedia = false;
                if (call != null) {
                    isEarlyMedia = call.getCallDetails().isEarlyMedia();
                }
                if (call != null && isEarlyMedia) {
                    VoiceCallCardFragment fragment = (VoiceCallCardFragment) this.mFragment;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            mCrbtStubView.getLayoutParams();

                    if (AgifCallServiceUtils.needToShowAgifFragment(fragment.getContext())) {

                        int displayHeight = fragment.getActivity().
                                getWindowManager().getDefaultDisplay().getHeight();
                        int indicatorAreaHeight = (int) fragment.getContext().getResources()
                                .getDimension(R.dimen.indicator_area_height);
                        int agifSurfaceHeight = fragment.getContext().getResources().
                                getInteger(R.integer.call_card_area_height_weight_crbt_agif);
                        // The multiply comes before the division by 100 so integer math keeps
                        // precision. For example, 2000 * 50 / 100 - 100 = 900, whereas 50 / 100
                        // alone would be 0.
                        layoutParams.height = (displayHeight * agifSurfaceHeight)
                                / 100 - indicatorAreaHeight;
                    } else {
                        layoutParams.height =
                                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT;
                    }
                    mCrbtStubView.setLayoutParams(layoutParams);
                } else {
                    Log.w(LOG_TAG, "setCrbtStubViewLayout - call is null or not Video CRBT mode");
                }
            }
        }
    }

    @Override
    public void setPrimary(ContactInfoCache.ContactCacheEntry contactInfo) {
        if (mFragment instanceof VoiceCallCardFragment) {
            setPrimary((VoiceCallCardFragment) mFragment, contactInfo);
        }
    }

    /**
     * Returns early outside multi-SIM state, for a negative phone id, or when there is no number
     * view. A hidden number or an entry with a time value shows the large icon and hides the small
     * icon, label and number. A visible number shows the small icon together with the label and
     * number.
     */
    public void setPrimarySimIconLabel(VoiceCallCardFragment fragment, int phoneId,
            ContactInfoCache.ContactCacheEntry entry) {
        if (!MultiSimManager.getInstance().isMultiSimState() || (phoneId < 0)
                || mCrbtPhoneNumber == null) {
            return;
        }
        if ((mCrbtPhoneNumber.getVisibility() == View.GONE
                && mSimIconLabelLarge != null)
                || (entry != null && !TextUtils.isEmpty(entry.time))) {
            mSimIconLabelLarge.setImageResource(
                    InCallUtilsMultiSIM.getSimImage(phoneId,
                            4));
            mSimIconLabelLarge.setVisibility(View.VISIBLE);
            mSimIconLabel.setVisibility(View.GONE);
            mCrbtLabel.setVisibility(View.GONE);
            mCrbtPhoneNumber.setVisibility(View.GONE);
            return;
        }
        if (mCrbtPhoneNumber.getVisibility() == View.VISIBLE
                && mSimIconLabel != null
                && mSimIconLabelLarge != null) {
            mSimIconLabel.setImageResource(
                    InCallUtilsMultiSIM.getSimImage(phoneId,
                            1));
            mSimIconLabelLarge.setVisibility(View.GONE);
            mSimIconLabel.setVisibility(View.VISIBLE);
            mCrbtLabel.setVisibility(View.VISIBLE);
            mCrbtPhoneNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies only when both feature flags are on: for an early-media call, the panel's visibility
     * follows whether the video session is ready.
     */
    public void setViewVisibility(boolean isVideoSessionReady) {
        if (InCallUIFeature.hasFeature("agif_calling_service")
                && InCallUIFeature.hasFeature("crbt_video_cmcc")) {
            boolean isEarlyMedia = false;
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null,
                    false);
            if (call != null) {
                isEarlyMedia = call.getCallDetails().isEarlyMedia();
            }
            if (call != null && isEarlyMedia) {
                if (mCrbtStubView != null) {
                    mCrbtStubView.setVisibility(isVideoSessionReady
                            ? View.VISIBLE : View.GONE);
                }
            } else {
                Log.w(LOG_TAG,
                        "setViewVisibility - call is null or not Video CRBT mode");
            }
        }
    }

    /**
     * Only event 200 is handled. It marks the display ready, shows the video view if hidden, and
     * starts the card fade that leads into the panel fade. Other events are ignored.
     */
    public void updateVideoSessionEvent(int event, Call call) {
        switch (event) {
            // RX_RESUME
            case 200:
                Log.i(LOG_TAG, "RX_RESUME ");
                mIsDisplayReady = true;
                if (mCrbtVideoView != null && mCrbtVideoView.getVisibility() != View.VISIBLE) {
                    mCrbtVideoView.setVisibility(View.VISIBLE);
                }
                showAnimation();
                break;
            default:
                break;
        }
    }
}

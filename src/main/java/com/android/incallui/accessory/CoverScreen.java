/*
 * Builds and refreshes the call card shown on a cover accessory: caller name, number, photo,
 * call-state label, elapsed time, guide text and the slide widgets that answer, reject, end or
 * redial a call. onFinishInflate binds the views, and setUp registers this view with
 * InCallPresenter, CoreAppsContactManager and SmartCallController. After that, onStateChange is
 * the main path: it picks the call to display, refreshes its contact entry, then runs the label,
 * button, drawer, guide, recording and color updates in a fixed order. Slides on the widgets
 * arrive in onTrigger, which acts through CallList, TelecomAdapter and TelecomManager. Contact
 * lookups, smart-call queries, core-apps contact updates and popup timeouts come back through the
 * cache callbacks or CoverHandler into the same update methods. mPrimaryCall, mContactInfo and
 * mPreviousCallState carry state between these calls, and attemptFinish undoes the registrations.
 */
package com.android.incallui.accessory;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.contacts.common.util.ContactDisplayUtils;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.CallerInfo;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContentCover;
import com.android.incallui.StringManager;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.coreapps.CoreAppsContact;
import com.android.incallui.coreapps.CoreAppsContactManager;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.operator.chn.SpamCallInfo;
import com.android.incallui.operator.dcm.AnswerMemoController;
import com.android.incallui.operator.dcm.AnswerMemoRecorderManager;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.smartcall.SmartCallController;
import com.android.incallui.smartcall.SmartCallInfo;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecCallerInfoUtils;
import com.android.incallui.util.SecOpenThemeUtils;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.widget.GradientAnimationView;
import com.android.incallui.widget.incomingwidget.IncomingCallImageWidget;
import com.android.incallui.widget.incomingwidget.IncomingCallSlidingDrawer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the listener for every interface it implements. The presenter, contact-manager and
 * smart-call registrations are made in setUp and removed in attemptFinish. Per-call
 * CallUpdateListener registrations are added in onIncomingCall and dropped in onCallChanged once
 * the call stops ringing.
 */
public class CoverScreen extends RelativeLayout
        implements View.OnClickListener, Chronometer.OnChronometerTickListener, BaseRejectMsgContent.OnItemClickListener,
                CallList.CallUpdateListener, InCallPresenter.EmergencyModeListener,
                InCallPresenter.InCallDetailsListener, InCallPresenter.InCallStateListener,
                InCallPresenter.IncomingCallListener,
                RejectMsgContentCover.OnAnswerMemoClickListener, CoreAppsContactManager.UpdateCoreAppsContactListener,
                SmartCallController.SmartCallEventListener, SecCallerInfoUtils.NumberChangedListener,
                IncomingCallImageWidget.OnTriggerListener {
    /**
     * Compared case-insensitively with namePrimary in getNameForCall, and only while the
     * ecid_enable feature is on.
     */
    private static final String ECID_UNKNOWN_NAME = "UNKNOWN NAME";
    /**
     * Delay in milliseconds before the held-call popup posted by updateGuideText is dismissed. It
     * is twice the flight-mode popup delay.
     */
    private static final long EVENT_DISMISS_HOLD_POPUP_DELAY = 3000;
    /**
     * Message code that showPopupWindow posts delayed; CoverHandler handles it by rerunning
     * updateGuideText. updateGuideText also checks for a pending one before hiding the guide text.
     */
    private static final int EVENT_DISMISS_POPUP = 110;
    /**
     * Delay in milliseconds for the flight-mode guide popup shown by updateGuideText.
     */
    private static final long EVENT_DISMISS_POPUP_DELAY = 1500;
    /**
     * Posted by onSmartImageQueryComplete and onSmartInfoQueryComplete so that the smart-call
     * layout refresh runs on mHandler instead of in the query callback.
     */
    private static final int EVENT_UPDATE_SMART_CALL_LAYOUT = 120;
    /**
     * Posted by onSmartInfoQueryComplete only when support_smart_call is off and support_spam_call
     * is on.
     */
    private static final int EVENT_UPDATE_SPAM_CALL_LAYOUT = 121;
    /**
     * Posted by onUpdateCoreAppsContact; CoverHandler answers it with updateUnKnownCall.
     */
    private static final int EVENT_UPDATE_UNKNOWN_CALL_LAYOUT = 122;
    private static final String LOG_TAG = "CoverScreen";
    /**
     * Status text that setAMView picks from the guidance state. AMTimerTask alternates it with a
     * fixed toggle string every two seconds.
     */
    private String mAmCurrentStatusText;
    private ImageView mAmStatusImage;
    private TextView mAmStatusText;
    /**
     * Created with mAmTimerTask in setAMView. clearAMView cancels both and resets both to null,
     * and only does so when both are non-null.
     */
    private Timer mAmTextTimer;
    /**
     * Non-null while a task is scheduled, which stops setAMView from scheduling a second one.
     */
    private TimerTask mAmTimerTask;
    private ViewStub mAmViewStub;
    /**
     * Fade-out animator for the mask panel. Each of the two mask animators ends the other before
     * starting, so only one changes the panel alpha at a time.
     */
    private ObjectAnimator mAnimatorForHideMaskPanel;
    private ObjectAnimator mAnimatorForShowMaskPanel;
    private View mAnswerButtons;
    private TextView mCallStateLabel;
    /**
     * Latest contact cache entry for the displayed call. onStateChange and the lookup callback
     * replace it; onImageLoadComplete copies the photo fields into it; updateUnKnownCall and
     * onDetailsChanged read it.
     */
    private ContactInfoCache.ContactCacheEntry mContactInfo;
    private LinearLayout mCoverCallCardContainer;
    private TextView mDivider;
    private Chronometer mElapsedTime;
    private View mEndCallButtons;
    private IncomingCallImageWidget mEndCallImageWidget;
    private GradientAnimationView mGradientAnimationView;
    private GradientAnimationView mGradientAnimationViewDummy;
    private TextView mGuideText;
    private TextView mHoldCallText;
    private ViewStub mHoldTextStub;
    private View mInCallButtons;
    private IncomingCallImageWidget mInCallImageWidget;
    private IncomingCallImageWidget mIncomingCallImageWidget;
    private ViewStub mKtTwophoneStub;
    private LinearLayout mLabelAndNumber;
    /**
     * Last label computed by updateCallStateLabel, handed to mBlinkEffect as both the state label
     * and the sub-state label.
     */
    private CharSequence mLatestCallStateLabel;
    /**
     * Set when the "previous call is held" warning is shown for an incoming call over an active
     * one. updateGuideText uses it once to show the held-caller popup after that call is accepted,
     * then clears it.
     */
    private boolean mNeedToShowGuideText = false;
    private View mMaskPanelForSlidingDrawer;
    private LinearLayout mNameLayout;
    private TextView mNumberLabel;
    private TextView mPhoneNumber;
    private TextView mPhoneNumberLocator;
    private TextView mPhoneNumberLocatorName;
    private TextView mPhoneNumberLocatorNumber;
    private ViewStub mPhoneNumberLocatorStub;
    private ImageView mPhoto;
    private View mPhotoContainer;
    private TextView mPrimaryName;
    /**
     * Call state seen at the end of the previous onStateChange, starting at 2 until the first one
     * completes. animateForEndCall, updateTextColor and updateGradientBackground compare it with
     * the new state so that end-of-call animations run only on the transition into DISCONNECTED.
     */
    private int mPreviousCallState = 2;
    private ImageView mRecordIcon;
    private ViewStub mRecordInfoStub;
    private TextView mRecordText;
    private Chronometer mRecordTime;
    private RejectMsgContentCover mRejectCallWithMsgContent;
    private IncomingCallSlidingDrawer mRejectCallWithMsgDrawer;
    private View mRejectCallWithMsgHandle;
    private LinearLayout mRejectCallWithMsgHandler;
    private ImageView mRejectCallWithMsgOpenIcon;
    private TextView mRejectCallWithMsgTextView;
    private View mRejectCallWithMsgView;
    private Button mResumeButton;
    private TextView mSmartCallName;
    private TextView mSmartCallNumber;
    private ImageView mSmartCallPhoto;
    private ImageView mSmartCallSmallIcon;
    private ViewStub mSpamCallInfoViewStub;
    private TextView mSpamReportScore;
    /**
     * Number of the displayed call, stored by updateSmartCallInfo and shown as the smart-call
     * number line.
     */
    private String mSpamNumber = null;
    private ImageView mTwophoneIcon;
    private TextView mVideoCallGuideText;
    private View mVideoCallViews;
    /**
     * Set in onFinishInflate when the cover type is 8. Many methods then skip the photo, gradient
     * colors and popups or use the clear-cover colors.
     */
    private boolean mIsClearFlipCover = false;
    /**
     * Set by rejectCallClicked. While it is set and no active call exists, onStateChange ignores
     * updates; it is cleared when the displayed call reaches DISCONNECTED and again in
     * onFinishInflate.
     */
    private boolean isCallRejected = false;
    private Window mParentWindow;
    /**
     * Call shown by the last completed update. The constructor sets it, and onStateChange compares
     * it with Call.areSame to decide whether a new contact lookup is needed.
     */
    private Call mPrimaryCall;

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * view.
     */
    protected final Handler mHandler = new CoverHandler();
    /**
     * Keeps the last call time and decides, through hasMessageForBlinkTime, when
     * updateCallStateLabel must leave the state label untouched.
     */
    private CallTimeBlinkEffect mBlinkEffect = new CallTimeBlinkEffect();


    /**
     * Starts the contact lookup for the call to display before any view is bound. The result
     * reaches updatePrimaryDisplayInfo, whose setters check their views for null, so a result that
     * arrives before onFinishInflate only updates mContactInfo.
     */
    public CoverScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPrimaryCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        startContactInfoSearch(mPrimaryCall);
    }

    /**
     * Answers the incoming-or-active call as audio only through the answer presenter's
     * waiting-call control and logs the slide. It does nothing when CallList has no such call.
     */
    private void acceptCallClicked() {
        CallList calllist = CallList.getInstance();
        if (calllist != null) {
            Call call = calllist.getIncomingOrActive();
            if (call != null) {
                InCallPresenter.getInstance().getAnswerPresenter().controlWaitingCall(call.getId(),
                        VideoProfile.STATE_AUDIO_ONLY);
                VoiceCallAppLogging.coverCall_answerVoiceCallBySlide();
            }
        }
    }

    /**
     * Fades out the gradient only when the displayed call has just become DISCONNECTED and no live
     * call remains. onStateChange stores mPreviousCallState after this runs, so the check sees the
     * prior state, and a repeated DISCONNECTED update does not restart the fade.
     */
    private void animateForEndCall(int state) {
        if (mGradientAnimationView != null && !CallList.getInstance().hasLiveCallToDisplay() && mPreviousCallState !=
                Call.State.DISCONNECTED && state == Call.State.DISCONNECTED) {
            Log.i(this, "animateForEndCall", true);
            mGradientAnimationView.animateForHide(getResources().getInteger(R.integer.background_hide_duration));
        }
    }

    /**
     * Fades the mask panel behind the reject-with-message drawer back to transparent. A running
     * show animation is ended first so both animators never drive the alpha at once; a running
     * hide animation is left alone instead of being restarted.
     */
    private void animateHideForMaskPanel() {
        Log.d(this, "animateHideForMaskPanel");
        if (mMaskPanelForSlidingDrawer != null) {
            if (mAnimatorForShowMaskPanel != null && mAnimatorForShowMaskPanel.isRunning()) {
                mAnimatorForShowMaskPanel.end();
            }
            if (mAnimatorForHideMaskPanel != null && mAnimatorForHideMaskPanel.isRunning()) {
                return;
            }
            mAnimatorForHideMaskPanel = ObjectAnimator.ofFloat(mMaskPanelForSlidingDrawer, View.ALPHA,
                    new float[]{0.0F});
            int duration = getResources().getInteger(R.integer.incoming_call_drawer_mask_animation_duration);
            // The listener forces the final alpha in case the animator stopped short, then gives
            // the handle view back to the incoming widget, which animateShowForMaskPanel took
            // away.
            mAnimatorForHideMaskPanel.setDuration(duration).addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (mMaskPanelForSlidingDrawer != null) {
                        mMaskPanelForSlidingDrawer.setAlpha(0.0F);
                    }
                    if (mIncomingCallImageWidget != null) {
                        mIncomingCallImageWidget.setRejectMsgHandleView(mRejectCallWithMsgHandle);
                    }
                }
            });
            mAnimatorForHideMaskPanel.start();
        }
    }

    /**
     * Mirror of animateHideForMaskPanel that fades the mask up to 0.3 alpha while the drawer opens
     * or is being dragged open.
     */
    private void animateShowForMaskPanel() {
        Log.d(this, "animateShowForMaskPanel");
        if (mMaskPanelForSlidingDrawer != null) {
            if (mAnimatorForHideMaskPanel != null && mAnimatorForHideMaskPanel.isRunning()) {
                mAnimatorForHideMaskPanel.end();
            }
            if (mAnimatorForShowMaskPanel != null && mAnimatorForShowMaskPanel.isRunning()) {
                return;
            }
            // The handle view is detached from the incoming widget while the mask is shown, and
            // reattached in the hide listener.
            if (mIncomingCallImageWidget != null) {
                mIncomingCallImageWidget.setRejectMsgHandleView(null);
            }
            mAnimatorForShowMaskPanel = ObjectAnimator.ofFloat(mMaskPanelForSlidingDrawer, View.ALPHA,
                    new float[]{0.3F});
            int duration = getResources().getInteger(R.integer.incoming_call_drawer_mask_animation_duration);
            mAnimatorForShowMaskPanel.setDuration(duration).addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (mMaskPanelForSlidingDrawer != null) {
                        mMaskPanelForSlidingDrawer.setAlpha(0.3F);
                    }
                }
            });
            mAnimatorForShowMaskPanel.start();
        }
    }

    /**
     * Auto-answers the ringing call for the answer-memo flow. It acts only when there is an
     * incoming call, no active call and the auto-answered flag is not yet set, so calling it twice
     * answers once.
     */
    private void answeringMode() {
        Log.d(this, "answeringMode - sView!", true);
        if ((CallList.getInstance().hasActiveCall()) || (null == CallList.getInstance().getIncomingCall()) || (AnswerMemoUtils.isAutoAnswered())) {

            // If ringing call does not exist do nothing and Check whether auto answered or not.
        } else {
            acceptCallClicked();
            // The flag is set right after answering; updateCallButtons, getCallStateLabel and
            // onTrigger read it to keep the answer widget shown and to show the memo labels.
            AnswerMemoUtils.setAutoAnswered(true);
            AnswerMemoUtils.playGuidance();
            if (mRejectCallWithMsgDrawer != null) {
                mRejectCallWithMsgDrawer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the pixel size of the name text from what is shown under or around it. A visible photo
     * container wins, then a visible number or label, else the default size. For example, with the
     * photo gone and only the number line shown, the contact-name dimension is used.
     */
    private void arrangePrimaryLayout() {
        int layoutMode;
        if ((this.mPhotoContainer != null) && (this.mPhotoContainer.getVisibility() != View.GONE)) {
            layoutMode = (int) getResources().getDimension(R.dimen.sec_cover_photo_contact_name_text_size);
        } else if (((this.mPhoneNumber != null) && (this.mPhoneNumber.getVisibility() != View.GONE)) || ((this.mNumberLabel != null)
                && (this.mNumberLabel.getVisibility() != View.GONE))) {
            layoutMode = (int) getResources().getDimension(R.dimen.sec_cover_contact_name_text_size);
        } else {
            layoutMode = (int) getResources().getDimension(R.dimen.sec_cover_default_name_text_size);
        }
        if (this.mPrimaryName != null) {
            this.mPrimaryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutMode);
        }
    }

    /**
     * Returns false for a null call; otherwise the call's can check and the bike-call state decide
     * whether the drawer may be shown.
     */
    private boolean canShowRejectCallWithMessage(Call call) {
        boolean canShow = (call == null ? false : (call.can(32))) && (!BikeModeUtils.isBikeCall());
        return canShow;
    }

    /**
     * Hides the answer-memo stub and stops the status-text timer. Cancelling both the task and the
     * Timer and purging it lets setAMView create fresh ones the next time.
     */
    private void clearAMView() {
        Log.d(this, "answeringMode - sView! clearAMView ", true);
        if (mAmViewStub != null) {
            mAmViewStub.setVisibility(View.GONE);
        }
        if (mAmTextTimer != null && mAmTimerTask != null) {
            mAmTimerTask.cancel();
            mAmTextTimer.cancel();
            mAmTextTimer.purge();

            mAmTimerTask = null;
            mAmTextTimer = null;
        }
    }

    /**
     * Dismissing does not just hide the text: it recomputes the guide for the current calls, so a
     * guide that still applies stays on screen.
     */
    private void dismissPopupWindow() {
        updateGuideText();
    }

    /**
     * Ends the call returned by getCallToDisplay with its third argument true. The conference-call
     * ids are refreshed and CallList is notified before telecom is asked to disconnect the call.
     */
    private void endCallClicked() {
        final CallList calllist = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(calllist, null, true);
        if (call != null) {
            calllist.getConfCallList().updateConfCallIds(call);
            calllist.onUpdate(call);
            TelecomAdapter.getInstance().disconnectCall(call.getId());
            VoiceCallAppLogging.coverCall_endCallBySlide();
        }
    }

    /**
     * Chooses the voice-call label from the presenter state and the call state, and as a side
     * effect shows, hides or restarts mElapsedTime. The caller checks that mElapsedTime and the
     * call are non-null. An active call that is not on hold gets a null label, so only the timer
     * is shown.
     */
    private CharSequence getCallStateLabel(InCallState state, Call call) {
        CharSequence callStateLabel = null;
        if ((state == InCallState.PENDING_OUTGOING) || (state == InCallState.OUTGOING)) {
            callStateLabel = InCallUtils.getCallCardDialingString();

            mElapsedTime.setText(null);
            mElapsedTime.setVisibility(View.GONE);
        } else if (state == InCallState.INCOMING) {
            callStateLabel = getResources().getString(R.string.card_title_incoming_call);
            mElapsedTime.setVisibility(View.GONE);
        } else if (call.getState() == Call.State.DISCONNECTED) {
            setCallTime();
            callStateLabel = call.getDisconnectCause() != null ? call.getDisconnectCause().getLabel() : null;
            if (TextUtils.isEmpty(callStateLabel)) {
                callStateLabel = getResources().getString(R.string.card_title_call_ended);
            }
        } else if (state == InCallState.INCALL) {
            setCallTime();
            if (call.getState() == Call.State.ONHOLD) {
                callStateLabel = getResources().getString(R.string.card_title_on_hold);

                // Clearing the stored call time makes the blink effect treat a held call as having
                // no final time to flash.
                mBlinkEffect.setLastCallTime(null);
            }
        }
        // On a clear cover during an auto-answered call, the memo status overrides every label
        // above and the timer is hidden.
        if ((InCallUIFeature.hasFeature("automatic_answering_machine"))
                && (AnswerMemoUtils.isAutoAnswered()) && (state == InCallPresenter.InCallState.INCALL) &&
                (mIsClearFlipCover)) {
            if (AnswerMemoUtils.isGuidancePlaying()) {
                callStateLabel = getResources().getString(R.string.answering_memo_Playing_text);
            } else {
                callStateLabel = getResources().getString(R.string.answering_memo_Recording_text);
            }
            mElapsedTime.setVisibility(View.GONE);
        }

        return callStateLabel;
    }

    /**
     * Returns the cached primary name for the call, or its number when the name is empty, or null
     * when the cache has no entry. updateGuideText uses it for the held caller.
     */
    private String getCallerName(String callId) {
        String callerName = null;
        String callerNumber = null;
        ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(getContext()).getInfo(callId);
        if (entry != null) {
            callerName = entry.namePrimary;
            callerNumber = entry.number;
            if (TextUtils.isEmpty(callerName)) {
                callerName = callerNumber;
                Log.d(this, "getCallerName: " + callerName);
            } else {
                Log.d(this, "getCallerName: " + callerName);
            }
        }
        return callerName;
    }

    /**
     * Returns null when there is no entry.
     */
    private String getNameForCall(ContactInfoCache.ContactCacheEntry contactInfo) {
        String nameForCall = null;

        if (contactInfo != null) {
            // getPreferredDisplayName picks from the two name forms. If that is empty the number
            // is used. Otherwise namePrimary replaces it, except under ecid_enable when
            // namePrimary is "UNKNOWN NAME" in any case, where the picked name is kept.
            nameForCall = ContactDisplayUtils.getPreferredDisplayName(contactInfo.namePrimary,
                    contactInfo.nameAlternative, null);
            if (TextUtils.isEmpty(nameForCall)) {
                nameForCall = contactInfo.number;
            } else {
                if (!InCallUIFeature.hasFeature("ecid_enable") || contactInfo.namePrimary == null
                        || !contactInfo.namePrimary.equalsIgnoreCase(ECID_UNKNOWN_NAME)) {
                    nameForCall = contactInfo.namePrimary;
                }
            }
        }
        return nameForCall;
    }

    /**
     * Returns the cached number of the call to display, or null when there is no call or no cache
     * entry. voiceCallClicked uses it to redial.
     */
    private String getNumber() {
        String number = null;
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache
                    .getInstance(getContext()).getInfo(call.getId());
            if (contactCacheEntry != null) {
                number = contactCacheEntry.number;
            }
        }
        return number;
    }

    /**
     * Chooses the second line under the name. Without a primary name it shows a location instead
     * of the number: the stored location when geo_description_disable is on, otherwise the geo
     * description, falling back to the stored location when that is null. A named contact shows
     * its number. contactInfo must be non-null.
     */
    private String getNumberForCall(ContactInfoCache.ContactCacheEntry contactInfo) {
        String numberForCall = null;

        if (TextUtils.isEmpty(contactInfo.namePrimary)) {
            if (InCallUIFeature.hasFeature("geo_description_disable")) {
                numberForCall = contactInfo.location;
            } else {
                numberForCall = CallerInfo.getGeoDescription(this.getContext(), contactInfo.number);
                if (numberForCall == null) {
                    numberForCall = contactInfo.location;
                }
            }

        } else {
            numberForCall = contactInfo.number;
        }
        return numberForCall;
    }

    /**
     * Same state mapping and timer handling as getCallStateLabel, with video strings chosen by the
     * CALL_STATE_LABEL config. It has no answer-memo override.
     */
    private CharSequence getVideoCallStateLabel(InCallState state, Call call) {
        CharSequence callStateLabel = null;
        if ((state == InCallState.PENDING_OUTGOING) || (state == InCallState.OUTGOING)) {
            if (VideoCallFeature.Config.CALL_STATE_LABEL) {
                callStateLabel = getResources().getString(R.string.dialling_video_call);
            } else {
                callStateLabel = InCallUtils.getCallCardDialingString();
            }

            mElapsedTime.setText(null);
            mElapsedTime.setVisibility(View.GONE);
        } else if (state == InCallState.INCOMING) {
            if (VideoCallFeature.Config.CALL_STATE_LABEL) {
                if (ImsCommonUtils.isIMSConferenceCall()) {
                    callStateLabel = getResources().getString(R.string.incoming_group_video_call);
                } else {
                    callStateLabel = getResources().getString(R.string.incoming_video_call);
                }
            } else {
                callStateLabel = getResources().getString(R.string.incoming_video_call_no_dot);
            }

            mElapsedTime.setVisibility(View.GONE);
        } else if (call.getState() == Call.State.DISCONNECTED) {
            setCallTime();
            callStateLabel = call.getDisconnectCause() != null ? call.getDisconnectCause().getLabel() : null;
            if (TextUtils.isEmpty(callStateLabel)) {
                callStateLabel = getResources().getString(R.string.card_title_call_ended);
            }
        } else if (state == InCallState.INCALL) {
            setCallTime();
            if (call.getState() == Call.State.ONHOLD) {
                callStateLabel = getResources().getString(R.string.card_title_on_hold);

                mBlinkEffect.setLastCallTime(null);
            }
        }
        return callStateLabel;
    }

    /**
     * Hides both parts of the incoming screen. The arrow message is removed before the widget is
     * hidden.
     */
    private void hideIncomingScreen() {
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.removeArrowMsg();
            mIncomingCallImageWidget.setVisibility(View.GONE);
        }
        if (mRejectCallWithMsgDrawer != null) {
            mRejectCallWithMsgDrawer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the incoming-call widget and the reject-with-message drawer from the answer layout and
     * connects them. Opening the drawer silences the ringer. Closing or animating the drawer
     * drives the mask panel, and the handle view is handed to the widget last, once the drawer and
     * content are wired.
     */
    private void onFinishInflateForAnswer(View answerRoot) {
        Log.d(this, "onFinishInflateForAnswer", true);
        mIncomingCallImageWidget = ((IncomingCallImageWidget) answerRoot.findViewById(R.id.incomingCallImageWidget));
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.setOnTriggerListener(this);
        }
        mRejectCallWithMsgDrawer = ((IncomingCallSlidingDrawer) answerRoot.findViewById(R.id.reject_call_with_message_sliding_drawer));
        mRejectCallWithMsgHandler = ((LinearLayout) answerRoot.findViewById(R.id.reject_call_with_message_handler));
        mRejectCallWithMsgTextView = ((TextView) answerRoot.findViewById(R.id.reject_call_with_message_handle_text));
        if (mRejectCallWithMsgDrawer != null) {
            // Only the non-clear cover gives the drawer its handler layout and text view and sets
            // the handler background alpha to 33 out of 255.
            if (!this.mIsClearFlipCover) {
                mRejectCallWithMsgDrawer.setLinearLayout(mRejectCallWithMsgHandler);
                mRejectCallWithMsgDrawer.setTextView(mRejectCallWithMsgTextView);
                mRejectCallWithMsgHandler.getBackground().setAlpha(33);
            }
            mRejectCallWithMsgDrawer.registerDetector(getContext());
            setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), true);
            mRejectCallWithMsgDrawer.setOnDrawerOpenListener(new IncomingCallSlidingDrawer.OnDrawerOpenListener() {
                public void onDrawerOpened() {
                    Log.d(this, "onDrawerOpened", true);
                    updateRejectHandleDrawer(true);
                    InCallPresenter.getInstance().getTelecomManager().silenceRinger();
                }
            });
            // Both the close callback and the close animation fade the mask, so a close without
            // animation still hides it.
            mRejectCallWithMsgDrawer.setOnDrawerCloseListener(new IncomingCallSlidingDrawer.OnDrawerCloseListener() {
                public void onDrawerClosed() {
                    Log.d(this, "onDrawerClosed", true);
                    CoverScreen.this.animateHideForMaskPanel();
                    updateRejectHandleDrawer(false);
                }
            });
            mRejectCallWithMsgDrawer.setOnDrawerAnimateListener(new IncomingCallSlidingDrawer.OnDrawerAnimateListener() {
                public void onAnimateClose() {
                    Log.d(this, "onAnimateClose", true);
                    CoverScreen.this.animateHideForMaskPanel();
                }

                public void onAnimateOpen() {
                    Log.d(this, "onAnimateOpen", true);
                    CoverScreen.this.animateShowForMaskPanel();
                }
            });
        }
        // The mask starts fully transparent but visible, so its alpha animations show without a
        // visibility change.
        mMaskPanelForSlidingDrawer = answerRoot.findViewById(R.id.maskPanelForSlidingDrawer);
        if (mMaskPanelForSlidingDrawer != null) {
            mMaskPanelForSlidingDrawer.setAlpha(0.0F);
            mMaskPanelForSlidingDrawer.setVisibility(View.VISIBLE);
            if (mRejectCallWithMsgDrawer != null) {
                mRejectCallWithMsgDrawer.setBackgroundPanel(mMaskPanelForSlidingDrawer);
            }
        }
        if (InCallUIFeature.hasFeature("support_cover_extra_size")) {
            mRejectCallWithMsgView = answerRoot.findViewById(R.id.reject_call_with_message_handle_extra_view);
            if (mRejectCallWithMsgView != null) {
                mRejectCallWithMsgView.setVisibility(View.VISIBLE);
                mRejectCallWithMsgView.getBackground().setAlpha(33);
                if (mRejectCallWithMsgDrawer != null) {
                    mRejectCallWithMsgDrawer.setView(mRejectCallWithMsgView);
                }
            }
        }
        mRejectCallWithMsgHandle = answerRoot.findViewById(R.id.reject_call_with_message_handle);
        mRejectCallWithMsgOpenIcon = ((ImageView) answerRoot.findViewById(R.id.reject_call_with_message_open_icon));
        mRejectCallWithMsgContent = ((RejectMsgContentCover) answerRoot.findViewById(R.id.reject_call_with_message_content));
        if (mRejectCallWithMsgContent != null) {
            // Item clicks arrive in rejectCallWithMessage; the answer-memo click listener is set
            // only when the automatic_answering_machine feature is on.
            mRejectCallWithMsgContent.setOnItemClickListener(this);
            if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                mRejectCallWithMsgContent.setOnAnswerMemoClickListener(this);
            }
        }
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.setRejectMsgHandleView(mRejectCallWithMsgHandle);
        }
    }

    /**
     * Binds the widget shown after a call ends. Its right handle is made invisible, so only the
     * left slide, which onTrigger turns into a redial, is offered, and touch vibration is turned
     * off.
     */
    private void onFinishInflateForEndCall(View endCallRoot) {
        this.mEndCallImageWidget = ((IncomingCallImageWidget) endCallRoot.findViewById(R.id.endCallImageWidget));
        if (this.mEndCallImageWidget != null) {
            this.mEndCallImageWidget.setOnTriggerListener(this);
            this.mEndCallImageWidget.setTouchVibationMode(false);
            this.mEndCallImageWidget.setVisibility(IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE, View.INVISIBLE);
        }
    }

    /**
     * Binds the in-call widget with its left handle invisible, so only the right slide, which
     * onTrigger turns into ending the call, is offered.
     */
    private void onFinishInflateForInCall(View incallRoot) {
        this.mInCallImageWidget = ((IncomingCallImageWidget) incallRoot.findViewById(R.id.inCallImageWidget));
        if (this.mInCallImageWidget != null) {
            this.mInCallImageWidget.setOnTriggerListener(this);
            this.mInCallImageWidget.setTouchVibationMode(false);
            this.mInCallImageWidget.setVisibility(IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE, View.INVISIBLE);
        }
    }

    /**
     * Binds the locator views and inflates the locator stub when it is present.
     */
    private void onFinishInflateForPhoneNumberLocator() {
        this.mPhoneNumberLocatorName = ((TextView) findViewById(R.id.phoneNumberLocator_name));
        this.mPhoneNumberLocatorNumber = ((TextView) findViewById(R.id.phoneNumberLocator_number));

        this.mPhoneNumberLocatorStub = ((ViewStub) findViewById(R.id.phoneNumberLocator_stub));
        if (this.mPhoneNumberLocatorStub != null) {
            this.mPhoneNumberLocatorStub.inflate();
            this.mPhoneNumberLocator = ((TextView) findViewById(R.id.phoneNumberLocator));
        }
        if (this.mPhoneNumberLocatorNumber != null) {
            // The size dimension is in pixels; dividing by the density gives dp, which is then
            // scaled. For example, 30 px at density 2.0 gives 15 dp times the factor from
            // setTextSizeUntilLargeSize.
            float textSize = getResources().getDimension(R.dimen.sec_cover_label_text_size);
            this.mPhoneNumberLocatorNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize / GraphicResourceUtils
                    .getDensity() * GraphicResourceUtils.setTextSizeUntilLargeSize());
        }
    }

    /**
     * Binds the smart-call name, number, photo and small icon, sizing the number like the other
     * label lines. The spam stub is inflated only when support_spam_call is on.
     */
    private void onFinishInflateForSmartCall() {
        mSmartCallName = ((TextView) findViewById(R.id.smart_call_name));
        mSmartCallNumber = ((TextView) findViewById(R.id.smart_call_number));
        if (mSmartCallNumber != null) {
            mSmartCallNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
                    .getDimension(R.dimen.sec_cover_label_text_size) / GraphicResourceUtils.getDensity()
                    * GraphicResourceUtils.setTextSizeUntilLargeSize());
        }

        mSmartCallPhoto = ((ImageView) findViewById(R.id.smart_call_photo));
        mSmartCallSmallIcon = ((ImageView) findViewById(R.id.smart_call_small_icon));
        if (InCallUIFeature.hasFeature("support_spam_call")) {
            mSpamCallInfoViewStub = ((ViewStub) findViewById(R.id.spam_call_info_stub));
            if (this.mSpamCallInfoViewStub != null) {
                mSpamCallInfoViewStub.inflate();
                mSpamReportScore = ((TextView) findViewById(R.id.spam_report_times));
            }
        }
    }

    private void onFinishInflateForVideoCall(View videoCallRoot) {
        this.mVideoCallGuideText = ((TextView) videoCallRoot.findViewById(R.id.cover_videoGuideText));
    }

    /**
     * Rejects the incoming call without a message. isCallRejected then makes onStateChange skip
     * updates until there is an active call or the displayed call disconnects.
     */
    private void rejectCallClicked() {
        CallList calllist = CallList.getInstance();
        if (calllist != null) {
            Call call = calllist.getIncomingCall();
            if (call != null) {
                TelecomAdapter.getInstance().rejectCall(call.getId(), false, null);
                VoiceCallAppLogging.coverCall_declineVoiceCallBySlide();
                isCallRejected = true;
            }
        }
    }

    /**
     * Shows the answer-memo cover view and starts the blinking status text. The stub is inflated
     * on first use and only made visible afterwards. The incoming widget and mask panel are
     * hidden, the status text and icon follow whether guidance is playing, and a two-second
     * fixed-rate timer is scheduled only if none is running.
     */
    private void setAMView() {
        Log.d(this, "answeringMode - sView! mAmViewStub " + mAmViewStub, true);
        if (mAmViewStub == null) {

            // No null check follows; this path relies on the layout containing the
            // am_cover_view_stub id.
            mAmViewStub = (ViewStub) findViewById(R.id.am_cover_view_stub);
            mAmViewStub.inflate();
        } else {
            mAmViewStub.setVisibility(View.VISIBLE);
        }
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.setVisibility(View.GONE);
        }
        if (mMaskPanelForSlidingDrawer != null) {
            mMaskPanelForSlidingDrawer.setVisibility(View.GONE);
        }

        mAmStatusImage = (ImageView) findViewById(R.id.am_status_image);
        mAmStatusText = (TextView) findViewById(R.id.am_status_text);

        Log.d(this, "answeringMode - sView! mAmStatusImage " + mAmStatusImage, true);

        if (AnswerMemoUtils.isGuidancePlaying()) {
            mAmCurrentStatusText = getResources().getString(R.string.answering_memo_Playing_text);

            if (mAmStatusImage != null) {
                mAmStatusImage.setImageResource(R.drawable.am_voicecall_cover_ic_playing);
            }
        } else {
            mAmCurrentStatusText = getResources().getString(R.string.answering_memo_Recording_text);

            if (mAmStatusImage != null) {
                mAmStatusImage.setImageResource(R.drawable.am_voicecall_cover_ic_rec);
            }
        }
        if (mAmStatusText != null) {
            mAmStatusText.setText(mAmCurrentStatusText);

        }
        if (mAmTextTimer == null) {
            mAmTextTimer = new Timer();
        }

        // The first run has no delay and then repeats every 2000 ms, so the text alternates every
        // two seconds.
        if (mAmTimerTask == null) {
            mAmTimerTask = new AMTimerTask();
            mAmTextTimer.scheduleAtFixedRate(mAmTimerTask, 0, 2000);

        }
    }

    /**
     * Sets the chronometer base from the displayed call's connect time. A null call is treated as
     * IDLE, so no connect time is read. For an active or held call connected 65 000 ms ago, the
     * base becomes elapsedRealtime minus 65 000, and the chronometer reads one minute five seconds
     * and keeps counting.
     */
    private void setCallTime() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        int state = call != null ? call.getState() : Call.State.IDLE;
        boolean endCallState = (state == Call.State.DISCONNECTED) || (state == Call.State.DISCONNECTING);
        boolean stopCallTimer;
        long chronometerBaseTime = -1L;
        if ((state == Call.State.ACTIVE) || (endCallState) || (state == Call.State.ONHOLD)) {
            stopCallTimer = true;
        } else {
            stopCallTimer = false;
        }

        if (stopCallTimer) {
            chronometerBaseTime = call.getConnectTimeMillis();
            // With ctc_call_time_duration on and a phone type of 2, the PhoneType.CDMA_PHONE
            // value, the earliest CDMA call's connect time is used instead.
            if (InCallUIFeature.hasFeature("ctc_call_time_duration")) {
                Call earliestCall = CallList.getInstance().getCdmaEarliestCallForTime();
                if ((earliestCall != null) && (call.getPhoneType() == 2)) {
                    chronometerBaseTime = earliestCall.getConnectTimeMillis();
                }
            }
        }
        long elapsedTime = System.currentTimeMillis() - chronometerBaseTime;
        long elapsedRealTime = SystemClock.elapsedRealtime() - elapsedTime;
        // A base of -1 means the call is not yet connected. A disconnected or disconnecting call
        // also falls through, to freeze the timer.
        if ((chronometerBaseTime > -1L) && (!(endCallState))) {
            if (mElapsedTime != null) {
                mElapsedTime.setBase(elapsedRealTime);
                mElapsedTime.start();
                mElapsedTime.setVisibility(View.VISIBLE);
                mElapsedTime.setOnChronometerTickListener(this);
            }
        } else if (mElapsedTime != null) {
            mElapsedTime.stop();
            if (endCallState) {
                // For an ended call with a real connect time, setBase refreshes the text to the
                // final duration before it is handed to the blink effect; without a connect time
                // there is nothing to flash.
                if (chronometerBaseTime > 0L) {
                    mElapsedTime.setBase(elapsedRealTime);
                    mBlinkEffect.setLastCallTime("" + mElapsedTime.getText());
                } else {
                    mBlinkEffect.setLastCallTime(null);
                }
            } else {
                mBlinkEffect.setLastCallTime("" + mElapsedTime.getText());
            }
            mElapsedTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the spoken description of the reject-message handle from the send-message text plus
     * an open or close phrase, and applies it to the drawer's handle. isOpen true appends the open
     * phrase.
     */
    private void setDescriptionToHandle(View handleView, boolean isOpen) {
        StringBuilder sb = new StringBuilder();
        sb.append(InCallApp.getInstance().getText(R.string.send_msg));
        if (isOpen) {
            sb.append(InCallApp.getInstance().getText(R.string.reject_call_with_msg_content_description_open));
        } else {
            sb.append(InCallApp.getInstance().getText(R.string.reject_call_with_msg_content_description_close));
        }
        String description = sb.toString();
        mRejectCallWithMsgDrawer.getHandle().setContentDescription(description);
    }

    /**
     * Sets the drawable only when it differs from the current one. The hold tint or a transparent
     * filter is applied first, based on the displayed call's state at that moment.
     */
    private void setDrawableToImageView(ImageView imageView, Drawable drawable) {
        if ((imageView != null) && (imageView.getDrawable() != drawable)) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                if (call.getState() == Call.State.ONHOLD) {
                    imageView.setColorFilter(getResources().getColor(R.color.incall_call_onhold_photo_bg, null));
                } else {
                    imageView.setColorFilter(Color.TRANSPARENT);
                }
            }
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Applies and starts a GIF photo. When the same GIF is already set it is cleared first so the
     * set takes effect again. Returns false only when the view is null.
     */
    private boolean setGifDrawableToImageView(ImageView imageView, GifDrawable gifDrawable) {
        boolean isFinished = true;
        if (imageView != null) {
            if ((imageView.getDrawable() != null) && (imageView.getDrawable().equals(gifDrawable))) {
                imageView.setImageDrawable(null);
            }
            imageView.setImageDrawable(gifDrawable);

            GifUtil.setOutline(imageView, 0);
            GifUtil.playGif(gifDrawable);
            Log.d(this, "setGifDrawableToImageView " + gifDrawable, true);
        } else {
            isFinished = false;
        }
        return isFinished;
    }

    /**
     * Chooses the photo for the displayed call in priority order: an emergency call with a photo,
     * a personal photo, a core-apps contact drawable, a yellow-page entry, else none. It then
     * decides whether the photo container stays visible. Nothing happens before inflation or on a
     * clear cover.
     */
    private void setPrimaryImage(ContactInfoCache.ContactCacheEntry contactCacheEntry) {
        if ((this.mPhoto == null) || (this.mPhotoContainer == null)) {
            Log.w("CoverScreen", "setPrimaryImage: views are not inflated yet", true);
            return;
        }
        if (mIsClearFlipCover) {
            Log.i("CoverScreen", "setPrimaryImage: clear flip cover", true);
            return;
        }
        CallList calllist = CallList.getInstance();
        if (calllist != null) {
            Call call = InCallUtils.getCallToDisplay(calllist, null, true);
            if ((call != null) && (contactCacheEntry != null)) {
                Log.i("CoverScreen", "setPrimaryImage: " + contactCacheEntry, true);
                Drawable drawablePrimary = contactCacheEntry.photo;
                GifDrawable gifDrawable = contactCacheEntry.gifPhoto;
                boolean isPersonalPhotoAvailable = contactCacheEntry.isPersonalPhotoAvailable;
                CoreAppsContact contact = CoreAppsContactManager.getInstance().getCoreAppsContact(contactCacheEntry.number);

                int size = (int) getResources().getDimension(R.dimen.sec_cover_photo_size);
                // The emergency case keeps the cached drawable but resets the gradient color and
                // uses the emergency background.
                if ((CallTypeUtils.checkEmergencyCall(call)) && (drawablePrimary != null)) {
                    mPhotoContainer.setBackgroundResource(SecOpenThemeUtils.setCoverEmergencyBackgroundResource
                            (InCallApp.getInstance()));
                    updateGradientColor(null);
                } else if ((isPersonalPhotoAvailable) && (drawablePrimary != null)) {
                    updateGradientColor(drawablePrimary);
                    drawablePrimary = SecOpenThemeUtils
                            .setFullScreenPhotoView(InCallApp.getInstance(), drawablePrimary, size);
                    mPhotoContainer.setBackgroundResource(SecOpenThemeUtils.setCoverBackgroundResource
                            (InCallApp.getInstance()));

                } else if ((contact != null) && (contact.drawable != null)) {
                    Log.d(this, "CallerImage From ContactAgent", true);
                    size = (int) getResources().getDimension(R.dimen.sec_cover_photo_size);
                    drawablePrimary = contact.drawable;
                    updateGradientColor(drawablePrimary);
                    drawablePrimary = SecOpenThemeUtils.setFullScreenPhotoView(InCallApp.getInstance(), contact.drawable,
                            size);
                } else if ((contactCacheEntry.isYellowPage) && (!mIsClearFlipCover)) {
                    drawablePrimary = getResources().getDrawable(R.drawable.voicecall_sview_ic_unsaved_yellow, null);
                    updateGradientColor(drawablePrimary);
                    // The yellow-page icon counts as a shown photo, so the container stays visible
                    // for it.
                    isPersonalPhotoAvailable = true;
                    mPhotoContainer.setBackgroundResource(SecOpenThemeUtils.setCoverYpBackgroundResource(InCallApp
                            .getInstance()));
                } else {
                    updateGradientColor(null);
                }

                if (gifDrawable != null) {
                    setGifDrawableToImageView(mPhoto, gifDrawable);
                } else {
                    setDrawableToImageView(mPhoto, drawablePrimary);
                }

                Call activeCall = calllist.getActiveCall();
                Call incomingCall = calllist.getIncomingCall();
                // An active smart-call state with spam enabled forces the container visible even
                // without a personal photo.
                if ((InCallUIFeature.hasFeature("support_smart_call")) && (contactCacheEntry.smartCallInfo != null)) {
                    int smartCallState = SmartCallUtil.getSmartCallState(call);

                    if ((smartCallState != 0) && (SmartCallUtil.isSpamEnable())) {
                        isPersonalPhotoAvailable = true;
                    }

                }

                // When a call rings over an active one the container is hidden even if a photo
                // exists.
                if ((isPersonalPhotoAvailable) && (incomingCall != null) && (activeCall != null)) {
                    isPersonalPhotoAvailable = false;
                }

                if ((AccessoryEventHandler.getInstance().getCoverType() == 1) && (InCallUtils.isEasyMode())) {
                    isPersonalPhotoAvailable = false;
                }

                if (mPhotoContainer != null) {
                    mPhotoContainer.setVisibility(isPersonalPhotoAvailable ? View.VISIBLE : View.GONE);
                }

                // Run last because the name size depends on the container visibility set just
                // above.
                arrangePrimaryLayout();
            }
        }
    }

    /**
     * Shows the number label when it has text and hides it otherwise; nothing happens before
     * inflation.
     */
    private void setPrimaryLabel(String label) {
        if (mNumberLabel != null) {
            if (!TextUtils.isEmpty(label)) {
                mNumberLabel.setText(label);
                mNumberLabel.setVisibility(View.VISIBLE);
            } else {
                mNumberLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A name that is really a number is forced left-to-right so its digits keep their order in
     * right-to-left locales. An empty name only clears the text and leaves the direction and
     * gravity as they were.
     */
    private void setPrimaryName(String name, boolean nameIsNumber) {
        if (mPrimaryName != null) {
            if (TextUtils.isEmpty(name)) {
                this.mPrimaryName.setText(null);
            } else {
                this.mPrimaryName.setText(name);
                this.mPrimaryName.setTextDirection(nameIsNumber ? View.TEXT_DIRECTION_LTR : View.TEXT_DIRECTION_INHERIT);

                if (mNameLayout != null) {
                    mNameLayout.setGravity(Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Hides the number line when it is empty; a shown number is always laid out left-to-right.
     */
    private void setPrimaryPhoneNumber(String phoneNumber) {
        if (mPhoneNumber != null) {
            if (TextUtils.isEmpty(phoneNumber)) {
                this.mPhoneNumber.setText(null);
                this.mPhoneNumber.setVisibility(View.GONE);
            } else {
                this.mPhoneNumber.setText(phoneNumber);
                this.mPhoneNumber.setVisibility(View.VISIBLE);
                this.mPhoneNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
        }
    }

    /**
     * Dims the smart-call photo to 0.4 alpha on hold and fades it back to full on ACTIVE. For an
     * ended call showing a default image, it animates the color filter from 0, which is fully
     * transparent, to the end-call color; every other state clears the filter.
     */
    private void setSmartCallPhotoFilter(int state, boolean isDefaultImage) {
        Log.d(this, "setSmartCallPhotoFilter = " + Call.State.toString(state) + ", isDefaultPhoto = "
                + isDefaultImage);
        if (state == Call.State.ONHOLD) {
            mSmartCallPhoto.setAlpha(0.4F);
        } else if (state == Call.State.ACTIVE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mSmartCallPhoto, View.ALPHA, new float[]{1.0F});
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    mSmartCallPhoto.setAlpha(1.0F);
                }
            });
            animator.setDuration(mSmartCallPhoto.getResources().getInteger(R.integer.enable_alpha_duration));
            animator.start();
        } else if ((state == Call.State.DISCONNECTED) && (isDefaultImage)) {
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), Integer.valueOf(0),
                    Integer.valueOf(getResources()
                            .getColor(R.color.smart_call_photo_background_color_endcall, null)));
            animator.setDuration(getResources().getInteger(R.integer.enable_alpha_duration));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mSmartCallPhoto != null) {
                        mSmartCallPhoto.setColorFilter(((Integer) animation.getAnimatedValue()).intValue());
                    }
                }
            });
            animator.start();
        } else {
            mSmartCallPhoto.setColorFilter(null);
        }
    }

    /**
     * Shows the divider and a blinking state label while on hold, and removes the animation before
     * hiding both otherwise. It needs both views bound.
     */
    private void showOnHoldText(boolean isOnHold) {
        if ((mDivider != null) && (mCallStateLabel != null)) {
            if (isOnHold) {
                mDivider.setVisibility(View.VISIBLE);
                mCallStateLabel.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.sec_text_blinking);
                mCallStateLabel.setAnimation(animation);
            } else {
                mCallStateLabel.setAnimation(null);
                mDivider.setVisibility(View.GONE);
                mCallStateLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the guide text and posts EVENT_DISMISS_POPUP after the given delay. The text stays
     * until CoverHandler handles that message and reruns updateGuideText.
     */
    private void showPopupWindow(String text, long timer) {
        if (mGuideText != null) {
            mGuideText.setText(text);
            mGuideText.setVisibility(View.VISIBLE);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_DISMISS_POPUP), timer);
        }
    }

    /**
     * Asks the contact cache for the call's entry, flagging it as incoming for INCOMING and
     * CALL_WAITING states. A null call starts nothing.
     */
    private void startContactInfoSearch(final Call call) {
        if (call != null) {
            Context context = getContext();
            ContactInfoCache.getInstance(context).findInfo(call, (call.getState() == Call.State.INCOMING
                            || call.getState() == Call.State.CALL_WAITING),
                    new ContactInfoCache.ContactInfoCacheCallback() {

                        // A full entry replaces mContactInfo and redraws name, number, label,
                        // photo and spam info for the call captured here.
                        public void onContactInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
                            Log.d("CoverScreen", "onContactInfoComplete - " + entry, true);
                            if (entry != null) {
                                mContactInfo = entry;
                                updatePrimaryDisplayInfo(call, entry);
                            }
                        }

                        public void onContactInteractionsInfoComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {

                        }

                        public void onGifImageLoadComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {

                        }

                        // A later photo load is merged into the current entry and only the photo
                        // is redrawn. It is dropped when no entry has been stored yet or the photo
                        // is null.
                        public void onImageLoadComplete(String callId, ContactInfoCache.ContactCacheEntry entry) {
                            Log.d("CoverScreen", "onImageLoadComplete", true);
                            if ((entry != null) && (entry.photo != null) && (mContactInfo != null)) {
                                mContactInfo.photo = entry.photo;
                                mContactInfo.isPersonalPhotoAvailable = entry.isPersonalPhotoAvailable;
                                setPrimaryImage(mContactInfo);
                            }
                        }
                    });
        }
    }

    /**
     * Releases the slide widgets, stopping their animations and arrows and clearing their
     * drawables, drops the photo and reject-message references, and tears down both gradient
     * views. Later calls see these fields as null and skip the work.
     */
    private void tearDown() {
        if (this.mPhoto != null) {
            this.mPhoto = null;
        }
        if (this.mIncomingCallImageWidget != null) {
            this.mIncomingCallImageWidget.clearAnimation();
            this.mIncomingCallImageWidget.removeArrowMsg();
            this.mIncomingCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE, false);
            this.mIncomingCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE, false);
            this.mIncomingCallImageWidget.setVisibility(View.GONE);
            this.mIncomingCallImageWidget.clearDrawable();
            this.mIncomingCallImageWidget = null;
        }

        if (this.mInCallImageWidget != null) {
            this.mInCallImageWidget.clearAnimation();
            this.mInCallImageWidget.removeArrowMsg();
            this.mInCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE, false);
            this.mInCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE, false);
            this.mInCallImageWidget.setVisibility(View.GONE);
            this.mInCallImageWidget.clearDrawable();
            this.mInCallImageWidget = null;
        }

        if (this.mEndCallImageWidget != null) {
            this.mEndCallImageWidget.clearAnimation();
            this.mEndCallImageWidget.removeArrowMsg();
            this.mEndCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE, false);
            this.mEndCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE, false);
            this.mEndCallImageWidget.setVisibility(View.GONE);
            this.mEndCallImageWidget.clearDrawable();
            this.mEndCallImageWidget = null;
        }

        if (this.mRejectCallWithMsgContent != null) {
            this.mRejectCallWithMsgContent = null;
        }

        if (mRejectCallWithMsgDrawer != null) {
            mRejectCallWithMsgDrawer = null;
        }

        if (mGradientAnimationView != null) {
            mGradientAnimationView.tearDown();
            mGradientAnimationView = null;
        }

        if (mGradientAnimationViewDummy != null) {
            mGradientAnimationViewDummy.tearDown();
            mGradientAnimationViewDummy = null;
        }
    }

    /**
     * Layout for a ringing voice call: the incoming widget is reset and shown, and the in-call and
     * end-call widgets are hidden with their arrow messages removed.
     */
    private void updateAnswerButtons() {
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.reset();
            mIncomingCallImageWidget.setVisibility(View.VISIBLE);
        }
        if (mInCallImageWidget != null) {
            mInCallImageWidget.removeArrowMsg();
            mInCallImageWidget.setVisibility(View.GONE);
        }
        if (mEndCallImageWidget != null) {
            mEndCallImageWidget.removeArrowMsg();
            mEndCallImageWidget.setVisibility(View.GONE);
        }

    }

    /**
     * Chooses which of the answer, in-call and end-call containers is visible and refreshes the
     * chosen widget. It does nothing until all three containers are bound. A missed or rejected
     * incoming call only hides the incoming screen.
     */
    private void updateCallButtons(InCallState state, Call call, boolean endCallState, boolean incomingMissed) {
        if ((this.mAnswerButtons == null) || (this.mInCallButtons == null) || (this.mEndCallButtons == null)) {
        } else {
            boolean isRejectCall = CallList.getInstance().isIncomingRejectedCall();
            if ((CallList.getInstance().isIncomingMissedCall()) || (isRejectCall)) {
                Log.d("CoverScreen", "isIncomingMissed = " + incomingMissed + ", isIncomingRejectedCall "
                        + "= " + isRejectCall);

                hideIncomingScreen();
            } else {
                Log.d("CoverScreen", "updateCallButtons..." + state, true);
                // This is to check the incoming call mutually exclusive with active call.
                boolean showAnswer = state == InCallState.INCOMING;
                // Example: an INCOMING voice call gives answer shown and in-call hidden; an INCALL
                // video call gives both hidden, since video calls never show the in-call widget; a
                // DISCONNECTED call shows only the end-call container.
                boolean showInCall = (!endCallState) && (state != InCallState.INCOMING);
                boolean isVideoCall = CallTypeUtils.isVideoCall(call);
                if (isVideoCall) {
                    showInCall = false;
                }
                // Auto answering mode keeps only the answer widget shown
                if ((InCallUIFeature.hasFeature("automatic_answering_machine"))) {
                    Log.d("CoverScreen", "updateCallButtons :  isAutoAnswered - " + AnswerMemoUtils.isAutoAnswered(),
                            true);
                    if (AnswerMemoUtils.isAutoAnswered()) {
                        showInCall = false;
                        showAnswer = true;
                    }
                }

                // In a bike call the answer widget is kept and in-call is hidden, whatever the
                // state.
                if (BikeModeUtils.isBikeCall()) {
                    showInCall = false;
                    showAnswer = true;
                }

                mAnswerButtons.setVisibility(showAnswer ? View.VISIBLE : View.GONE);
                if (showAnswer) {
                    if (isVideoCall) {
                        updateVideoCallAnswerButtons();
                    } else {
                        updateAnswerButtons();
                    }
                }

                mInCallButtons.setVisibility(showInCall ? View.VISIBLE : View.GONE);
                if (showInCall) {
                    updateInCallButtons();
                }

                mEndCallButtons.setVisibility(endCallState ? View.VISIBLE : View.GONE);
                if (endCallState) {
                    updateEndCallButtons();
                }

                // When auto-answered, both arrows of the incoming widget are animated so either
                // slide can take over or end the call.
                if ((InCallUIFeature.hasFeature("automatic_answering_machine")) && (AnswerMemoUtils.isAutoAnswered())
                        && (mIncomingCallImageWidget != null)) {
                    mIncomingCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE, true);
                    mIncomingCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE, true);
                }
                if (BikeModeUtils.isBikeCall()) {
                    mIncomingCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE, true);
                    mIncomingCallImageWidget.enableArrowAnimation(IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE, true);
                }

            }
        }
    }

    /**
     * Updates the state label and timer for the call. Nothing is done before inflation, for a null
     * call, or for a missed or rejected incoming call. Once the label is computed, the blink
     * effect is updated first so it can hold the label while the final call time is flashing.
     */
    private void updateCallStateLabel(InCallState state, Call call) {
        if ((this.mCallStateLabel == null) || (this.mElapsedTime == null) || (call == null)) {
        } else {
            boolean isIncomingMissed = CallList.getInstance().isIncomingMissedCall();
            boolean isRejectCall = CallList.getInstance().isIncomingRejectedCall();
            if ((isIncomingMissed) || (isRejectCall)) {
            } else {
                CharSequence callStateLabel;
                if (CallTypeUtils.isVideoCall(call)) {
                    callStateLabel = getVideoCallStateLabel(state, call);
                } else {
                    callStateLabel = getCallStateLabel(state, call);
                }
                updateCallTimeBlinkInfo(callStateLabel, call);

                boolean onHold = call.getState() == Call.State.ONHOLD;
                showOnHoldText(onHold);
                // Only a disconnected call keeps a pending blink; for any other state the pending
                // blink message is removed.
                if (call.getState() != Call.State.DISCONNECTED) {
                    mBlinkEffect.removeMessageForBlinkTime();
                }

                if (!TextUtils.isEmpty(callStateLabel)) {
                    if (mBlinkEffect.hasMessageForBlinkTime()) {
                        Log.d(this, "not update stateLabel for blink call time");
                    } else {
                        mCallStateLabel.setText(callStateLabel);
                        mCallStateLabel.setContentDescription(callStateLabel);
                        mCallStateLabel.setVisibility(View.VISIBLE);
                    }
                } else if (mBlinkEffect.hasMessageForBlinkTime()) {
                    Log.d(this, "not update stateLabel for blink call time");
                } else {
                    mCallStateLabel.setText(null);
                    mCallStateLabel.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Passes the new label to the blink effect twice, as both sub-state and state label, together
     * with the label view and the chronometer, then lets it start or stop the end-call blink for
     * the call's state.
     */
    private void updateCallTimeBlinkInfo(CharSequence callStateLabel, Call call) {
        mLatestCallStateLabel = callStateLabel;
        mBlinkEffect.setCallSubStateLabel(mLatestCallStateLabel);
        mBlinkEffect.setCallSubStateView(mCallStateLabel);
        mBlinkEffect.setCallStateLabel(mLatestCallStateLabel);
        mBlinkEffect.setCallStateView(mElapsedTime);
        mBlinkEffect.manageCallEndTimeBlink(call.getState());
    }

    /**
     * Shows the twophone icon when support_twophone is on and the call is registered for twophone.
     * User 0 shows the icon only for an active twophone line; other users always show it, with the
     * second drawable for an active twophone line and the first otherwise.
     */
    private void updateCarrierInfo(int state) {
        if (InCallUIFeature.hasFeature("support_twophone")) {
            if (InCallUISystemDB.isTwoPhoneRegisteredForCall()) {
                updateTwoPhoneColor(state);
                if (InCallUtils.getCurrentUserId(getContext()) == 0) {
                    if (InCallUtils.isActiveTwoPhone()) {
                        if (this.mKtTwophoneStub != null) {
                            mKtTwophoneStub.setVisibility(View.VISIBLE);
                        }
                        mTwophoneIcon.setVisibility(View.VISIBLE);
                        mTwophoneIcon.setImageDrawable(getResources().getDrawable(R.drawable
                                .voicecall_kt_twophone_2, null));
                        Log.v(this, "one phone mode, Call is two phone line");
                    } else {
                        mTwophoneIcon.setVisibility(View.GONE);
                        Log.v(this, "one phone mode, Call is one phone line - mKtTwophoneStub GONE");
                    }

                } else {
                    if (mKtTwophoneStub != null) {
                        mKtTwophoneStub.setVisibility(View.VISIBLE);
                    }
                    mTwophoneIcon.setVisibility(View.VISIBLE);
                    if (InCallUtils.isActiveTwoPhone()) {
                        mTwophoneIcon.setImageDrawable(getResources().getDrawable(R.drawable
                                .voicecall_kt_twophone_2, null));
                        Log.v(this, "two phone mode, Call is two phone line");
                    } else {
                        mTwophoneIcon.setImageDrawable(getResources().getDrawable(R.drawable
                                .voicecall_kt_twophone_1, null));
                        Log.v(this, "two phone mode, Call is one phone line");
                    }
                }

            } else {
                mTwophoneIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decides whether the end-call redial widget can be offered. A missing call or a missed or
     * rejected incoming call that is not active returns early. Redial is enabled only when the
     * call is not an emergency, has a number, is not a group call and has no conference ids.
     */
    private void updateEndCallButtons() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean isIncomingMissed = CallList.getInstance().isIncomingMissedCall();
        boolean isRejectCall = CallList.getInstance().isIncomingRejectedCall();
        if ((call == null) || (call.getState() != Call.State.ACTIVE && (isIncomingMissed || isRejectCall))) {
            return;
        } else {
            boolean isEmergency = false;
            boolean isNumberExists = true;
            ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(getContext())
                    .getInfo(call.getId());
            if (contactCacheEntry != null) {
                isEmergency = contactCacheEntry.isEmergency;
                int presentation = contactCacheEntry.presentation;
                // Presentation values 2 and 3 count as having no number, as does an empty or null
                // number. For example, an entry with presentation 1 and number 5551234 keeps the
                // widget enabled.
                if ((presentation == 2) || (presentation == 3)) {
                    isNumberExists = false;
                } else if ((contactCacheEntry.number == null) || (contactCacheEntry.number.length() == 0)) {
                    isNumberExists = false;
                }
            }

            boolean isGroupCall =  (InCallUIFeature.hasFeature("ims_voice_conference") && (InCallUIFeature.hasFeature
                    ("feature_lgt")) && (ImsCommonUtils.isIMSConferenceCall()));
            boolean enable = true;
            Log.v(this, "isEmergency : " + isEmergency);
            Log.v(this, "isNumberExists : " + isNumberExists);
            Log.v(this, "isGroupCall : " + isGroupCall);
            if ((isEmergency) || (!(isNumberExists)) || (isGroupCall)) {
                enable = false;
            }
            if (CallList.getInstance().getConfCallList().isConfCallIdsExists(call)) {
                enable = false;
                Log.v(this, "updateEndCallButtons : come here");
            }
            if (mIncomingCallImageWidget != null) {
                mIncomingCallImageWidget.removeArrowMsg();
                mIncomingCallImageWidget.setVisibility(View.GONE);
            }
            if (mInCallImageWidget != null) {
                mInCallImageWidget.removeArrowMsg();
                mInCallImageWidget.setVisibility(View.GONE);
            }

            if (mEndCallImageWidget != null) {
                if (enable) {
                    mEndCallImageWidget.reset();
                    mEndCallImageWidget.setVisibility(View.VISIBLE);
                } else {
                    mEndCallImageWidget.removeArrowMsg();
                    mEndCallImageWidget.setVisibility(View.GONE);
                }
            }

            return;
        }
    }

    /**
     * Starts the stream animation if it is not running and resets the vertical scale to 1 when no
     * scale animation is running. It assumes mGradientAnimationView is non-null, as
     * updateGradientBackground checks.
     */
    private void updateGradient() {
        if (!(mGradientAnimationView.isStreamAnimationRunning())) {
            Log.i("CoverScreen", "updateGradientBackground: animateForStream", true);
            mGradientAnimationView.animateForStream();
        }
        if (!(mGradientAnimationView.isScaleAnimationRunning())) {
            mGradientAnimationView.setScaleY(1.0F);
        }
    }

    /**
     * Shows the "one call on hold" line when a background call exists alongside an active call and
     * the displayed call is not ringing; it is skipped on a clear cover. The stub is inflated
     * once, and afterwards the kept ViewStub reference forwards setVisibility to the inflated
     * view.
     */
    private void updateHoldCallText() {
        CallList calllist = CallList.getInstance();

        if ((calllist == null) || this.mIsClearFlipCover) {
            return;
        } else {
            if (mHoldTextStub == null) {
                mHoldTextStub = ((ViewStub) findViewById(R.id.holdCallText_Stub));
                mHoldTextStub.inflate();
                mHoldCallText = ((TextView) findViewById(R.id.holdCallText));
            }
            if (mHoldTextStub != null) {
                Call activeCall = calllist.getActiveCall();
                Call backgroundCall = calllist.getBgCallToDisplay(null);
                Boolean isActive = false;

                if (backgroundCall != null) {
                    // The count is always formatted as 1.
                    String holdCallString = String.format(getContext().getResources()
                                    .getString(R.string.second_screen_hold_text),
                            Integer.valueOf(1));
                    mHoldCallText.setText(holdCallString);
                    if (activeCall != null) {
                        Call displayCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                        if ((displayCall != null) && (displayCall.getState() != Call.State.INCOMING)) {
                            isActive = true;
                        }
                    }
                }
                mHoldTextStub.setVisibility(isActive ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Layout while a call is connected: only the in-call widget is reset and shown.
     */
    private void updateInCallButtons() {
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.removeArrowMsg();
            mIncomingCallImageWidget.setVisibility(View.GONE);
        }
        if (mInCallImageWidget != null) {
            mInCallImageWidget.reset();
            mInCallImageWidget.setVisibility(View.VISIBLE);
        }
        if (mEndCallImageWidget != null) {
            mEndCallImageWidget.removeArrowMsg();
            mEndCallImageWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the banner text and subtext colors to the locator name and number views once both
     * are bound.
     */
    private void updatePhoneNumberLocatorTextColor() {
        if ((this.mPhoneNumberLocatorName != null) && (this.mPhoneNumberLocatorNumber != null)) {
            this.mPhoneNumberLocatorName.setTextColor(getResources().getColor(R.color
                    .sec_incall_call_banner_text_color, null));
            this.mPhoneNumberLocatorNumber.setTextColor(getResources().getColor(R.color
                    .sec_incall_call_banner_subtext_color, null));
        }
    }

    /**
     * Fills the name, number, label, photo and spam lines from a contact entry. A single call uses
     * the cached name and number, and a core-apps contact name overrides the name. A conference,
     * or a call with conference ids, shows the conference name, plus a member-count line when it
     * has at least two children.
     */
    private void updatePrimaryDisplayInfo(Call call, ContactInfoCache.ContactCacheEntry contactInfo) {
        if ((call == null) || (contactInfo == null)) {
        } else {
            Log.d("CoverScreen", "updatePrimaryDisplayInfo: " + contactInfo, true);
            String name;
            String number = null;
            boolean isVoiceMail = false;
            boolean isConfCallIdsExists = CallList.getInstance().getConfCallList().isConfCallIdsExists(call);

            if (!call.isConferenceCall() && !isConfCallIdsExists) {
                name = getNameForCall(contactInfo);
                number = getNumberForCall(contactInfo);

                Call displayCall = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
                if (displayCall != null) {
                    CoreAppsContact contactAgent = CoreAppsContactManager.getInstance().getCoreAppsContact(displayCall
                            .getNumber());
                    if ((contactAgent != null) && (!TextUtils.isEmpty(contactAgent.name))) {
                        name = contactAgent.name;
                        number = getNumberForCall(contactInfo);
                    }
                }
            } else {
                name = getResources().getString(R.string.secConferenceCallName);
                if (call.getChildCallIds().size() >= 2) {
                    String numberSize = String.valueOf(call.getChildCallIds().size());
                    // The label string carries a "%d" that is replaced by hand; three child calls
                    // give the label with 3.
                    number = getResources().getString(StringManager.getInstance().getStringId(getContext(),
                            "secConferenceCallLabel")).replace("%d", numberSize);
                }
            }

            // An empty name, or a name equal to the number, shows the number on the name line; the
            // flag also sets left-to-right direction for it.
            if ((TextUtils.isEmpty(name)) || (name.equals(contactInfo.number))) {
                isVoiceMail = true;
            }
            setPrimaryName(isVoiceMail ? contactInfo.number : name, isVoiceMail);
            setPrimaryPhoneNumber(number);

            String label = contactInfo.label;
            if (isConfCallIdsExists) {
                label = null;
            }
            setPrimaryLabel(label);
            setPrimaryImage(contactInfo);

            // Spam info is refreshed only with spam enabled, outside emergency and ultra power
            // saving modes, and before the call starts disconnecting; the name size is then
            // recomputed.
            if (InCallUIFeature.hasFeature("support_spam_call")) {
                boolean isWizardMode = (PhoneModeUtils.isEmergencyMode())
                        || (PhoneModeUtils.isUltraPowerSavingMode());

                if ((SmartCallUtil.isSpamEnable()) && (!(isWizardMode))) {
                    int callState = call.getState();
                    if ((callState != Call.State.DISCONNECTING) && (callState != Call.State.DISCONNECTED)) {
                        setPrimarySpamInfo(call, contactInfo);
                        arrangePrimaryLayout();
                    }
                }

            }
        }
    }

    /**
     * Passes the recorder's paused flag and its decision to show record info for this call to
     * manageRecordInfo, when voice_call_recording is on and a recorder exists.
     */
    private void updateRecordTime(Call call) {
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            PhoneVoiceRecorderManager voiceRecorderMgr = InCallPresenter.getInstance().getRecorderMgr();
            if (voiceRecorderMgr != null) {
                boolean isPaused = voiceRecorderMgr.isPaused();
                manageRecordInfo(voiceRecorderMgr.isShowRecordInfo(call), isPaused);
            }
        }
    }

    /**
     * Swaps the handle icon between close and open and refreshes the handle description. !open is
     * passed so a closed drawer gets the open phrase, matching the one set at inflation.
     */
    private void updateRejectHandleDrawer(boolean open) {
        if (mRejectCallWithMsgOpenIcon != null) {
            int resId = open ? R.drawable.voicecall_btn_close : R.drawable.voicecall_btn_open;
            mRejectCallWithMsgOpenIcon.setImageResource(resId);
        }
        if (mRejectCallWithMsgDrawer != null) {
            setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), !open);
        }
    }

    /**
     * Keeps the reject-with-message drawer in step with the call. A ringing call, or any bike
     * call, gets its message list and visibility set. An active call closes the drawer and also
     * hides it when auto-answered; a disconnecting or disconnected call closes and hides it.
     */
    private void updateRejectMsgContent(Call call) {
        if (call != null) {
            if (((call.getState() != Call.State.INCOMING) && (call.getState() != Call.State.CALL_WAITING)) && (!BikeModeUtils.isBikeCall())) {
                if (call.getState() == Call.State.ACTIVE) {
                    if (mRejectCallWithMsgDrawer != null) {
                        mRejectCallWithMsgDrawer.close();
                    }
                    if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                        if (AnswerMemoUtils.isAutoAnswered()) {
                            if (mRejectCallWithMsgDrawer != null) {
                                mRejectCallWithMsgDrawer.setVisibility(View.GONE);
                            }
                        }
                    }
                } else if (((call.getState() == Call.State.DISCONNECTED) || (call.getState() == Call.State.DISCONNECTING))
                        && (mRejectCallWithMsgDrawer != null)) {
                    mRejectCallWithMsgDrawer.close();
                    mRejectCallWithMsgDrawer.setVisibility(View.GONE);
                }
            } else {
                if (mRejectCallWithMsgContent != null) {
                    List<String> textList;
                    // The two smart-call features swap the user's quick responses for the cover
                    // block-report messages.
                    if ((InCallUIFeature.hasFeature("support_smart_call_whitepage")) && (SmartCallUtil.getSmartCallState(call) >= 2)) {
                        textList = SmartCallUtil.getCoverBlockReportMessage();
                    } else if ((InCallUIFeature.hasFeature("support_smart_call_whowho")) && (SmartCallUtil.getSmartCallName() != null)) {
                        textList = SmartCallUtil.getCoverBlockReportMessage();
                    } else {
                        textList = CallList.getInstance().getTextResponses(call.getId());
                    }

                    mRejectCallWithMsgContent.configureRejectMsgList(textList);
                }
                if (mRejectCallWithMsgDrawer != null) {
                    boolean canShow = canShowRejectCallWithMessage(call);
                    mRejectCallWithMsgDrawer.setVisibility(canShow ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Colors the smart-call name and number lines, skipped on a clear cover or before they are
     * bound. Connecting, connected and disconnecting states use the active colors, DISCONNECTED
     * animates them toward the default colors, and ONHOLD dims both to 0.4 alpha.
     */
    private void updateSmartTextColor(int state) {
        if ((this.mIsClearFlipCover) || (mSmartCallName == null) || (mSmartCallNumber == null)) {

        } else {
            int activeColor = getResources().getColor(R.color.sec_incall_call_banner_text_color, null);
            int activeTextColor = getResources().getColor(R.color.sec_incall_call_banner_subtext_color, null);

            int defaultColor = getResources().getColor(R.color.sec_incall_call_banner_default_text_color, null);
            int defaultTextColor = getResources().getColor(R.color.sec_incall_call_banner_default_subtext_color, null);
            if (Call.State.isConnectingOrConnected(state) || state == Call.State.DISCONNECTING) {
                mSmartCallName.setTextColor(activeColor);
                mSmartCallNumber.setTextColor(activeTextColor);
            } else if (state == Call.State.DISCONNECTED) {
                int duration = getResources().getInteger(R.integer.end_call_color_duration);
                ValueAnimator colorSmartCallName = ValueAnimator
                        .ofObject(new ArgbEvaluator(), Integer.valueOf(activeColor), Integer.valueOf(defaultColor));
                colorSmartCallName.setDuration(duration);
                colorSmartCallName.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mSmartCallName.setTextColor(((Integer) animation.getAnimatedValue()).intValue());
                    }
                });
                colorSmartCallName.start();

                ValueAnimator colorSmartCallNumber = ValueAnimator
                        .ofObject(new ArgbEvaluator(), Integer.valueOf(activeTextColor),
                                Integer.valueOf(defaultTextColor));
                colorSmartCallNumber.setDuration(duration);
                colorSmartCallNumber.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mSmartCallNumber.setTextColor(((Integer) animation.getAnimatedValue()).intValue());
                    }
                });
                colorSmartCallNumber.start();
            }
            if (state == Call.State.ONHOLD) {
                mSmartCallName.setAlpha(0.4F);
                mSmartCallNumber.setAlpha(0.4F);
            } else {
                mSmartCallName.setAlpha(1.0F);
                mSmartCallNumber.setAlpha(1.0F);
            }
        }
    }

    /**
     * Colors the name, number, label, state label and timer for the call state. A bike call is
     * colored as INCOMING. A clear cover only recolors the state label and timer.
     */
    private void updateTextColor(int state) {
        if (BikeModeUtils.isBikeCall()) {
            state = Call.State.INCOMING;
        }
        if (mIsClearFlipCover) {
            if ((state == Call.State.DISCONNECTED) || (state == Call.State.DISCONNECTING)) {
                mCallStateLabel.setTextColor(getResources().getColor(R.color.sec_clear_cover_end_text_color, null));
                mElapsedTime.setTextColor(getResources().getColor(R.color.sec_clear_cover_end_text_color, null));
            } else {
                mCallStateLabel.setTextColor(getResources().getColor(R.color.sec_clear_cover_text_color, null));
                mElapsedTime.setTextColor(getResources().getColor(R.color.sec_clear_cover_text_color, null));
            }
        } else {
            int activeColor = getResources().getColor(R.color.sec_incall_call_banner_text_color, null);
            int activeTextColor = getResources().getColor(R.color.sec_incall_call_banner_subtext_color, null);
            int endColor = getResources().getColor(R.color.sec_endcall_state_label_color, null);
            int defaultColor = getResources().getColor(R.color.sec_incall_call_banner_default_text_color, null);
            int defaultTextColor = getResources().getColor(R.color.sec_incall_call_banner_default_subtext_color, null);
            // Once no live call remains, the first update that sees DISCONNECTED animates from the
            // active colors to the end and default colors over end_call_color_duration; later
            // updates, and states other than DISCONNECTING, set the final colors at once.
            if (!(CallList.getInstance().hasLiveCallToDisplay())
                    && (state != Call.State.DISCONNECTING)) {
                if ((state == Call.State.DISCONNECTED) && (mPreviousCallState != Call.State.DISCONNECTED)) {
                    int duration = getResources().getInteger(R.integer.end_call_color_duration);
                    ValueAnimator textColorForState = ValueAnimator
                            .ofObject(new ArgbEvaluator(), Integer.valueOf(activeColor), Integer.valueOf(endColor));
                    textColorForState.setDuration(duration);
                    textColorForState.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (mCallStateLabel != null) {
                                mCallStateLabel.setTextColor(((Integer) animation.getAnimatedValue()).intValue());
                            }
                            if (mElapsedTime != null) {
                                mElapsedTime.setTextColor(((Integer) animation.getAnimatedValue()).intValue());
                            }
                        }
                    });
                    textColorForState.start();

                    ValueAnimator primaryName = ValueAnimator
                            .ofObject(new ArgbEvaluator(), Integer.valueOf(activeColor), Integer.valueOf(defaultColor));
                    primaryName.setDuration(duration);
                    primaryName.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (mPrimaryName != null) {
                                mPrimaryName.setTextColor(((Integer) animation.getAnimatedValue()).intValue());
                            }
                        }
                    });
                    primaryName.start();

                    ValueAnimator phoneNumber = ValueAnimator
                            .ofObject(new ArgbEvaluator(), Integer.valueOf(activeTextColor),
                                    Integer.valueOf(defaultTextColor));
                    phoneNumber.setDuration(duration);
                    phoneNumber.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (mPhoneNumber != null) {
                                mPhoneNumber.setTextColor(((Integer) animation.getAnimatedValue()).intValue());
                            }
                            if (mNumberLabel != null) {
                                mNumberLabel.setTextColor(((Integer) animation.getAnimatedValue()).intValue());
                            }
                        }
                    });
                    phoneNumber.start();
                } else {
                    mCallStateLabel.setTextColor(endColor);
                    mElapsedTime.setTextColor(endColor);
                    mPrimaryName.setTextColor(defaultColor);
                    mPhoneNumber.setTextColor(defaultTextColor);
                    mNumberLabel.setTextColor(defaultTextColor);
                }
            } else {
                mCallStateLabel.setTextColor(activeColor);
                mElapsedTime.setTextColor(activeColor);
                mPrimaryName.setTextColor(activeColor);
                mPhoneNumber.setTextColor(activeTextColor);
                mNumberLabel.setTextColor(activeTextColor);
            }

            // Hold dims the name, number and label to 0.4 alpha; any other state restores full
            // alpha.
            if (state == Call.State.ONHOLD) {
                mPrimaryName.setAlpha(0.4F);
                mPhoneNumber.setAlpha(0.4F);
                mNumberLabel.setAlpha(0.4F);
            } else {
                mPrimaryName.setAlpha(1.0F);
                mPhoneNumber.setAlpha(1.0F);
                mNumberLabel.setAlpha(1.0F);
            }
        }

    }

    /**
     * Tints the twophone icon. A clear cover always uses the banner text color; otherwise the
     * banner color is used for INCOMING and the call-state color for other states, and hold dims
     * the icon to 0.4 alpha.
     */
    private void updateTwoPhoneColor(int state) {
        if (mIsClearFlipCover) {
            mTwophoneIcon.setColorFilter(getResources().getColor(R.color.sec_incall_call_banner_text_color, null));
        } else {
            if (state == Call.State.INCOMING) {
                mTwophoneIcon.setColorFilter(getResources().getColor(R.color.sec_incall_call_banner_text_color, null));
            } else {
                mTwophoneIcon.setColorFilter(getResources().getColor(R.color.sec_cover_call_state_label, null));
            }

            if (state == Call.State.ONHOLD) {
                mTwophoneIcon.setAlpha(0.4F);
            } else {
                mTwophoneIcon.setAlpha(1.0F);
            }
        }
    }

    /**
     * Applies a core-apps contact name and photo to a call with no saved contact. A missing cache
     * entry, an existing contact or a conference call counts as having a contact, so nothing is
     * changed in those cases.
     */
    private void updateUnKnownCall() {
        Log.d("CoverScreen", "updateUnKnownCall", true);

        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call == null) {
            Log.d("CoverScreen", "call is null");
        } else {
            boolean confCall = call.isConferenceCall();
            boolean isContactExist = ((mContactInfo == null) || (mContactInfo.contactExists) || (confCall));

            if (!isContactExist) {
                CoreAppsContact contactAgent = CoreAppsContactManager.getInstance().getCoreAppsContact(call.getNumber
                        ());
                if (contactAgent != null) {
                    if (!TextUtils.isEmpty(contactAgent.name)) {
                        setPrimaryName(contactAgent.name, false);
                    }
                    if (contactAgent.drawable != null) {
                        setDrawableToImageView(this.mPhoto, contactAgent.drawable);
                    }
                }
            }
        }
    }

    /**
     * Layout for a ringing video call: all three slide widgets are hidden, and
     * updateVideoCallViews shows the guide text instead.
     */
    private void updateVideoCallAnswerButtons() {
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.reset();
            mIncomingCallImageWidget.setVisibility(View.GONE);
        }
        if (mInCallImageWidget != null) {
            mInCallImageWidget.removeArrowMsg();
            mInCallImageWidget.setVisibility(View.GONE);
        }
        if (mEndCallImageWidget != null) {
            mEndCallImageWidget.removeArrowMsg();
            mEndCallImageWidget.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the video guide for a live video call that is not missed or rejected and hides it
     * otherwise. Incoming calls get the incoming guide and others the view-details guide. The
     * banner text color is used when ringing, dialing, on cover type 8, or active on cover type 1.
     */
    private void updateVideoCallViews(Call call) {
        if ((CallTypeUtils.isVideoCall(call)) && (call.getState() != Call.State.DISCONNECTED)
                && (call.getState() != Call.State.DISCONNECTING) && (call.getState() != Call.State.IDLE) && (!CallList
                .getInstance().isIncomingRejectedCall()) && (!CallList.getInstance().isIncomingMissedCall())) {
            if (this.mVideoCallViews != null) {
                mVideoCallViews.setVisibility(View.VISIBLE);
            }

            if (this.mVideoCallGuideText != null) {
                int callState = call.getState();
                int textColor = R.color.sec_cover_video_call_guide_text_color;
                if ((callState == Call.State.INCOMING) || (callState == Call.State.DIALING) || ((callState ==
                        Call.State.ACTIVE) && (AccessoryEventHandler.getInstance().getCoverType() == 1)) || (AccessoryEventHandler
                        .getInstance().getCoverType() == 8)) {
                    textColor = R.color.sec_incall_call_banner_text_color;
                }
                if (callState == Call.State.INCOMING) {
                    this.mVideoCallGuideText.setText(R.string.open_the_cover_incoming);
                } else {
                    this.mVideoCallGuideText.setText(R.string.open_the_cover_view_details);
                }

                this.mVideoCallGuideText.setTextColor(getResources().getColor(textColor, null));
            }
        } else if (mVideoCallViews != null) {
            mVideoCallViews.setVisibility(View.GONE);
        }
    }

    /**
     * Redials the number of the displayed call through TelecomManager with a tel URI. In flight
     * mode without Wi-Fi or without VoWiFi registration it only shows the flight-mode guide, and
     * no dismissal message is posted for it. The displayed call is recorded as the redial call
     * before placing.
     */
    private void voiceCallClicked() {
        if (InCallUISystemDB.isFlightMode(getContext())) {
            if ((!SystemServiceUtils.isDeviceOnWiFi()) || (!SystemServiceUtils.isVoWIFIRegistered())) {
                Log.d(this, "isFlightMode = true");
                mGuideText.setText(getResources().getString(R.string.open_the_cover_when_flightmode_on));
                mGuideText.setVisibility(View.VISIBLE);
                return;
            }
        }
        String number = getNumber();
        if (number != null) {
            TelecomManager tm = (TelecomManager) getContext().getSystemService(Context.TELECOM_SERVICE);
            Bundle extras = new Bundle();
            if (InCallUIFeature.hasFeature("support_twophone")) {
                // With support_twophone on, the dial option follows the active twophone state.
                extras.putString("TwoPhoneDialOption", InCallUtils.isActiveTwoPhone() ? "twophone" : "onephone");
            }
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            CallList.getInstance().setRedialCall(call);
            Uri uri = Uri.fromParts("tel", number, null);
            tm.placeCall(uri, extras);
        }
    }

    /**
     * Undoes the registrations made in setUp, removes arrow messages from every widget, stops the
     * answer-memo view and timer, and releases views through tearDown when asked to.
     */
    public void attemptFinish(boolean needTearDown) {
        Log.i("CoverScreen", "tearDown", true);
        InCallPresenter.getInstance().removeDetailsListener(this);
        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        CoreAppsContactManager.getInstance().removeListener(this);

        if (this.mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.removeArrowMsg();
        }
        if (this.mInCallImageWidget != null) {
            mInCallImageWidget.removeArrowMsg();
        }
        if (this.mEndCallImageWidget != null) {
            mEndCallImageWidget.removeArrowMsg();
        }
        clearAMView();
        if (needTearDown) {
            tearDown();
        }

        if ((InCallUIFeature.hasFeature("support_smart_call")) || (InCallUIFeature.hasFeature("support_spam_call"))) {
            SmartCallController.getInstance().removeListener(this);
        }

        if (InCallUIFeature.hasFeature("support_safetycare")) {
            InCallPresenter.getInstance().removeEmergencyModeListener(this);
        }
    }

    /**
     * Inflates the record-info stub once and binds its icon, text and chronometer; later calls
     * return at once because the stub field is already set.
     */
    protected void inflateRecordInfo() {
        if (mRecordInfoStub == null) {
            mRecordInfoStub = ((ViewStub) findViewById(R.id.record_info_stub));
            if (mRecordInfoStub != null) {
                mRecordInfoStub.inflate();
                mRecordIcon = ((ImageView) findViewById(R.id.recordIcon));
                mRecordText = ((TextView) findViewById(R.id.recordText));
                mRecordTime = ((Chronometer) findViewById(R.id.recordTime));
            }
        }
    }

    /**
     * Shows or hides record info for answer-memo recording. When shown while recording, the timer
     * is started or frozen, the label is refreshed as INCALL for the active call, and the memo
     * view is shown on a non-clear cover. Otherwise the info is hidden and the timer stopped.
     */
    public void manageAMRecordInfo(boolean showRecordInfo, boolean isPaused) {
        Log.d(this, "manageRecordInfo(showRecordInfo = " + showRecordInfo + ", isPaused=" + isPaused + ")...");
        AnswerMemoRecorderManager voiceRecorderMgr = InCallPresenter.getInstance().getAnsMemoRecorderMgr();
        if (voiceRecorderMgr == null) {
            return;
        } else {
            if ((showRecordInfo) && (voiceRecorderMgr.isRecording())) {
                inflateRecordInfo();

                updateAMRecordTime(isPaused);
                updateCallStateLabel(InCallPresenter.InCallState.INCALL, CallList.getInstance().getActiveCall());

                if (!mIsClearFlipCover) {
                    setAMView();
                }
                if (mRecordInfoStub != null) {
                    mRecordInfoStub.setVisibility(View.VISIBLE);
                    updateRecordInfoColor(isPaused);
                }
            } else {
                if (mRecordInfoStub != null) {
                    mRecordInfoStub.setVisibility(View.GONE);
                }
                if (mRecordTime != null) {
                    mRecordTime.stop();
                }
            }
        }
    }

    /**
     * Same show-or-hide logic as manageAMRecordInfo but for the voice-call recorder, without the
     * label and memo-view steps.
     */
    public void manageRecordInfo(boolean showRecordInfo, boolean isPaused) {
        Log.d(this, "manageRecordInfo(showRecordInfo=" + showRecordInfo + ", isPaused=" + isPaused + ")...");
        PhoneVoiceRecorderManager voiceRecorderMgr = InCallPresenter.getInstance().getRecorderMgr();
        if (voiceRecorderMgr == null) {
            return;
        } else {
            if ((showRecordInfo) && (voiceRecorderMgr.isRecording())) {
                inflateRecordInfo();
                updateRecordTime(isPaused);

                if (mRecordInfoStub != null) {
                    mRecordInfoStub.setVisibility(View.VISIBLE);
                    updateRecordInfoColor(isPaused);
                }
            } else {
                if (mRecordInfoStub != null) {
                    mRecordInfoStub.setVisibility(View.GONE);
                }
                if (mRecordTime != null) {
                    mRecordTime.stop();
                }
            }
        }
    }

    /**
     * While the call rings, or in a bike call, each update refreshes the reject-message list; once
     * it stops ringing, this view unregisters from updates for that call.
     */
    public void onCallChanged(final Call call) {
        if (call == null) {
            Log.e("CoverScreen", "call is null", true);
        } else {
            if ((call.getState() == Call.State.INCOMING) || (call.getState() == Call.State.CALL_WAITING)
                    || (BikeModeUtils.isBikeCall())) {
                updateRejectMsgContent(call);
            } else {
                CallList.getInstance().removeCallUpdateListener(call.getId(), this);
            }
        }
    }

    public void onChildNumberChange() {

    }

    public void onChronometerTick(Chronometer chronometer) {
        if (chronometer == null) {
            return;
        }
        long base = chronometer.getBase();
        long now = SystemClock.elapsedRealtime();
    }

    /**
     * mResumeButton sets this listener in onFinishInflate; a click is only logged.
     */
    public void onClick(View view) {
        int id = view.getId();
        Log.d(this, "onClick(View " + view + ", id " + id + ")...");
        Log.w(this, "onClick: call super onClick");
    }


    /**
     * Passes the previous call, the changed call and the current entry; this view is the
     * NumberChangedListener, whose onNumberChanged restarts the contact search.
     */
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        Log.v(this, "onDetailsChanged...call : " + call);
        SecCallerInfoUtils.refreshContactInfoCache(this.mPrimaryCall, call, this.mContactInfo, this);
    }

    public void onEmergencyModeChange(int state) {

    }

    /**
     * Binds every view and sets up the cover layout. The clear-cover flag is set first because the
     * gradient, layout-height and drawer code below check it. The gradient view is set up and
     * hidden before its color and background are updated. The timer stays hidden until setCallTime
     * shows it.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();

        Log.d("CoverScreen", "CoverScreen onFinishInflate()", true);
        if (AccessoryEventHandler.getInstance().getCoverType() == 8) {
            this.mIsClearFlipCover = true;
            setBackgroundColor(AccessoryEventHandler.getInstance().getClearCoverColor());
        }
        this.mGradientAnimationView = ((GradientAnimationView) findViewById(R.id.gradient_animation_view));
        if (this.mGradientAnimationView != null) {
            this.mGradientAnimationView.setUp();
            this.mGradientAnimationView.hide();
        }
        // A fresh inflation forgets any earlier rejection so onStateChange runs again.
        isCallRejected = false;
        updateGradientColor(null);
        updateGradientBackground();
        this.mCoverCallCardContainer = ((LinearLayout) findViewById(R.id.sec_cover_call_card_layout));

        updateCallCardHeight();

        this.mCallStateLabel = ((TextView) findViewById(R.id.callStateLabel));
        this.mElapsedTime = ((Chronometer) findViewById(R.id.elapsedTime));
        this.mElapsedTime.setVisibility(View.GONE);
        this.mDivider = ((TextView) findViewById(R.id.onholdForwardSlash));
        this.mPhotoContainer = findViewById(R.id.photoContainer);
        this.mPhoto = ((ImageView) findViewById(R.id.photo));
        this.mResumeButton = ((Button) findViewById(R.id.resumeButton));
        this.mResumeButton.setOnClickListener(this);

        this.mNameLayout = ((LinearLayout) findViewById(R.id.name_layout));
        this.mPrimaryName = ((TextView) findViewById(R.id.name));
        this.mLabelAndNumber = ((LinearLayout) findViewById(R.id.labelAndNumber));
        this.mNumberLabel = ((TextView) findViewById(R.id.label));
        if (this.mNumberLabel != null) {
            // Same pixel-to-dp scaling as the locator number: the dimension divided by the
            // density, times the large-size factor.
            this.mNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
                    .getDimension(R.dimen.sec_cover_label_text_size) / GraphicResourceUtils.getDensity()
                    * GraphicResourceUtils.setTextSizeUntilLargeSize());
        }
        this.mPhoneNumber = ((TextView) findViewById(R.id.phoneNumber));

        if (this.mPhoneNumber != null) {
            this.mPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources()
                    .getDimension(R.dimen.sec_cover_label_text_size) / GraphicResourceUtils.getDensity()
                    * GraphicResourceUtils.setTextSizeUntilLargeSize());
        }
        if (InCallUIFeature.hasFeature("support_twophone")) {
            this.mKtTwophoneStub = ((ViewStub) findViewById(R.id.kttwophone_stub));
            if (this.mKtTwophoneStub != null) {
                this.mKtTwophoneStub.inflate();
                this.mTwophoneIcon = ((ImageView) findViewById(R.id.twophone_icon));
            }
        }
        if ((InCallUIFeature.hasFeature("support_smart_call")) || (InCallUIFeature.hasFeature("support_spam_call"))) {
            onFinishInflateForSmartCall();
        }
        if (InCallUIFeature.hasFeature("phone_number_locator")) {
            onFinishInflateForPhoneNumberLocator();
        }

        // Each container is bound before its helper searches it for its widget.
        this.mAnswerButtons = findViewById(R.id.coverAnswerLayout);
        onFinishInflateForAnswer(this.mAnswerButtons);
        this.mInCallButtons = findViewById(R.id.coverInCallButtonLayout);
        onFinishInflateForInCall(this.mInCallButtons);
        this.mEndCallButtons = findViewById(R.id.coverEndCallButtonLayout);
        onFinishInflateForEndCall(this.mEndCallButtons);
        this.mVideoCallViews = findViewById(R.id.coverVideoCallLayout);
        onFinishInflateForVideoCall(this.mVideoCallViews);
    }

    /**
     * For handle values 1 and 2, pokes user activity when the device has the put-up-down motion
     * feature; other values are ignored.
     */
    public void onGrabbedStateChange(View v, int handle) {
        switch (handle) {
            default:
                break;
            case 1:
            case 2:
                if (InCallUIFeature.hasPutUpDownMotionFeature(getContext())) {
                    SystemServiceUtils.pokeUserActivity(getContext());
                }
        }
    }

    /**
     * Handles a new incoming call with the normal state path, then subscribes to that call's own
     * updates so the reject-message list stays current while it rings.
     */
    public void onIncomingCall(InCallState oldState, InCallState newState, Call call) {
        onStateChange(oldState, newState, CallList.getInstance());
        if (call != null) {
            CallList.getInstance().addCallUpdateListener(call.getId(), this);
        }
    }

    public void onLastForwardedNumberChange() {

    }

    /**
     * Starts a fresh contact lookup for the call whose number changed.
     */
    public void onNumberChanged(Call call) {
        Log.v(this, "onNumberChanged...call : " + call);
        startContactInfoSearch(call);
    }

    public void onSessionModificationStateChange(int state) {

    }

    public void onSmartImageQueryComplete() {
        Log.d(this, "onSmartImageQueryComplete - cover!", true);
        mHandler.sendEmptyMessage(EVENT_UPDATE_SMART_CALL_LAYOUT);
    }

    /**
     * When both features are on, the smart-call layout update takes precedence over the spam-only
     * one.
     */
    public void onSmartInfoQueryComplete() {
        Log.d(this, "onSmartInfoQueryComplete - cover!", true);
        if (InCallUIFeature.hasFeature("support_smart_call")) {
            mHandler.sendEmptyMessage(EVENT_UPDATE_SMART_CALL_LAYOUT);
        } else if (InCallUIFeature.hasFeature("support_spam_call")) {
            mHandler.sendEmptyMessage(EVENT_UPDATE_SPAM_CALL_LAYOUT);
        }
    }

    public void onSmartInfoQueryStart() {

    }

    /**
     * Main refresh path for presenter state changes. It picks the call to display, applies the
     * skip rules, refreshes the contact entry, then runs the update methods. mPreviousCallState is
     * stored last so the update methods still see the old state.
     */
    public void onStateChange(InCallState oldState, InCallState newState, CallList callList) {
        Log.d("CoverScreen", "onStateChange: " + oldState + " -> " + newState, true);

        Call call = InCallUtils.getCallToDisplay(callList, null, false);
        if (call == null) {
            Log.e("CoverScreen", "call is null", true);
        } else {
            // An active conference call taking over from another active call is not shown here
            if ((call.getState() == Call.State.ACTIVE) && (!Call.areSame(mPrimaryCall, call)) && (mPrimaryCall.getState()
                    == Call.State.ACTIVE) && (call.isConferenceCall())) {
                return;
            }
            // A disconnect clears the rejection flag so the final update for that call is drawn.
            if (call.getState() == Call.State.DISCONNECTED) {
                isCallRejected = false;
            }

            // After a slide reject, updates are ignored until an active call exists.
            if (!(CallList.getInstance().hasActiveCall()) && isCallRejected) {
                return;
            }
            boolean endCallState = call.getState() == Call.State.DISCONNECTED;
            boolean incomingMissed = CallList.getInstance().isIncomingMissedCall();
            boolean isRejectCall = CallList.getInstance().isIncomingRejectedCall();
            // Missed or rejected incoming calls are only logged; the screen keeps its last
            // drawing.
            if ((incomingMissed) || (isRejectCall)) {
                Log.d("CoverScreen", "onStateChange - isIncomingMissed : " + incomingMissed + ", isRejectCall "
                        + "- " + isRejectCall, true);
            } else {

                // Bike calls are always laid out as incoming.
                if (BikeModeUtils.isBikeCall()) {
                    newState = InCallState.INCOMING;
                }

                // An ended call keeps its last entry. A different call or a missing entry starts a
                // lookup; the same call with IMS conference info available gets an entry rebuilt
                // straight from the call.
                if (!(endCallState)) {
                    this.mContactInfo = ContactInfoCache.getInstance(getContext()).getInfo(call.getId());
                    boolean notifyInfoChange = (!Call.areSame(this.mPrimaryCall, call));
                    if ((notifyInfoChange)
                            || (this.mContactInfo == null)) {
                        Log.d("CoverScreen", "need to find Contact Info", true);
                        startContactInfoSearch(call);
                    } else if (ImsCommonUtils.isAvailableIMSConferenceInfo()) {
                        this.mContactInfo = ContactInfoCache.buildCacheEntryFromCall(getContext(), call,
                                call.getState() == Call.State.INCOMING);
                    }
                }

                // Stored before the updates; the next onStateChange compares with it to decide
                // whether a new lookup is needed.
                this.mPrimaryCall = call;

                updateGradientBackground();
                updatePrimaryDisplayInfo(call, this.mContactInfo);

                // The label runs before the buttons, and the text colors and end animation run
                // after them. animateForEndCall and updateTextColor still see the previous state,
                // which is replaced only at the end.
                updateCallStateLabel(newState, call);
                updateRejectMsgContent(call);
                updateCallButtons(newState, call, endCallState, incomingMissed);
                updateVideoCallViews(call);
                updateGuideText();
                updateHoldCallText();
                updateRecordTime(call);

                updateCarrierInfo(call.getState());
                animateForEndCall(call.getState());
                updateTextColor(call.getState());

                // Smart-call info and end state are refreshed only when a cache entry exists and
                // spam is enabled.
                if (InCallUIFeature.hasFeature("support_smart_call")) {
                    updateSmartTextColor(call.getState());
                    if (ContactInfoCache.getInstance(getContext()).getInfo(call.getId()) != null && SmartCallUtil
                            .isSpamEnable()) {
                        updateSmartCallInfo();
                        setSmartCallEndState(call);
                    }

                }

                if (InCallUIFeature.hasFeature("phone_number_locator")) {
                    String phoneNumberLocator = call.getPhoneNumberLocator();
                    setPrimaryPhoneNumberLocator(phoneNumberLocator, call.getState());
                    updatePhoneNumberLocatorTextColor();
                }

                if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
                    Log.d("CoverScreen", "onStateChange :  isAutoAnswered - " + AnswerMemoUtils.isAutoAnswered(),
                            true);

                    // An auto-answered call that becomes active shows the recording info and, on a
                    // non-clear cover, the memo view; an ended call clears that view on a
                    // non-clear cover.
                    if ((AnswerMemoUtils.isAutoAnswered()) && (call.getState() == Call.State.ACTIVE)) {
                        manageAMRecordInfo(true, false);
                        if (!mIsClearFlipCover) {
                            setAMView();
                        }
                    }
                    if ((endCallState) && (!mIsClearFlipCover)) {
                        clearAMView();
                    }
                }
                this.mPreviousCallState = call.getState();
            }
            return;
        }
    }

    /**
     * Handles slides on whichever widget is visible. The left handle answers a ringing call, or
     * takes over an auto-answered one, or redials from the end-call layout. The right handle
     * rejects a ringing call, ends an auto-answered one, or ends a connected call.
     */
    public void onTrigger(View v, int whichHandle) {
        switch (whichHandle) {
            case IncomingCallImageWidget.OnTriggerListener.LEFT_HANDLE:
                Log.d(this, "LEFT_HANDLE", true);
                if ((mAnswerButtons != null) && (mAnswerButtons.getVisibility() == View.VISIBLE)) {
                    // Taking over an auto-answered call hides the record info if memo recording is
                    // running, stops the memo and clears the flag. It then tells the controller,
                    // redraws as an ordinary INCALL and returns before the normal answer path.
                    if ((InCallUIFeature.hasFeature("automatic_answering_machine")) && (AnswerMemoUtils
                            .isAutoAnswered())) {
                        AnswerMemoRecorderManager amRecorderMgr = InCallPresenter.getInstance().getAnsMemoRecorderMgr();
                        if ((amRecorderMgr != null) && (amRecorderMgr.isRecording())) {
                            if (mRecordInfoStub != null) {
                                mRecordInfoStub.setVisibility(View.GONE);
                            }
                        }

                        AnswerMemoUtils.stopAnswerMemo();
                        AnswerMemoUtils.setAutoAnswered(false);

                        AnswerMemoController answerMemoController = InCallPresenter.getInstance()
                                .getAnswerMemoController();
                        if (answerMemoController != null) {
                            answerMemoController.handleUserEventAcceptedFromCoverScreen();
                        }

                        updateCallButtons(InCallState.INCALL, CallList.getInstance().getActiveCall(), false,
                                false);

                        updateCallStateLabel(InCallState.INCALL, CallList.getInstance().getActiveCall());

                        clearAMView();
                        return;
                    }
                    // The bike controller is notified of the slide before the call is answered.
                    InCallPresenter.getInstance().getBikeModeController().onTriggerCover(whichHandle);
                    acceptCallClicked();
                    hideIncomingScreen();

                } else {
                    if (mEndCallButtons.getVisibility() == View.VISIBLE) {
                        voiceCallClicked();
                        VoiceCallAppLogging.coverCall_makeVoiceCallBySlide();
                    }
                }
                break;
            case IncomingCallImageWidget.OnTriggerListener.RIGHT_HANDLE:
                Log.d(this, "RIGHT_HANDLE", true);
                if ((mAnswerButtons != null) && (mAnswerButtons.getVisibility() == View.VISIBLE)) {
                    if ((InCallUIFeature.hasFeature("automatic_answering_machine")) && (AnswerMemoUtils
                            .isAutoAnswered())) {
                        AnswerMemoUtils.stopAnswerMemo();
                        AnswerMemoUtils.setAutoAnswered(false);
                        updateCallButtons(InCallState.INCALL, CallList.getInstance().getActiveCall(), false,
                                false);
                        updateCallStateLabel(InCallState.INCALL, CallList.getInstance().getActiveCall());
                        clearAMView();
                        endCallClicked();
                        return;
                    } else {
                        InCallPresenter.getInstance().getBikeModeController().onTriggerCover(whichHandle);
                        rejectCallClicked();
                        hideIncomingScreen();
                        return;
                    }
                }
                // Reached only when the answer container is not visible, so a connected call is
                // ended.
                if (mInCallButtons.getVisibility() == View.VISIBLE) {
                    endCallClicked();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Core-apps contact updates are handled on mHandler through EVENT_UPDATE_UNKNOWN_CALL_LAYOUT.
     */
    public void onUpdateCoreAppsContact() {
        mHandler.sendEmptyMessage(EVENT_UPDATE_UNKNOWN_CALL_LAYOUT);
    }

    /**
     * Rejects the displayed call with the chosen message. With smart-call whitepage state 2 or
     * more, or a whowho smart-call name, false is passed as the second argument, as
     * rejectCallClicked does; otherwise true. The choice is logged either way.
     */
    public void rejectCallWithMessage(String message) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null) {
            if (((InCallUIFeature.hasFeature("support_smart_call_whitepage")) && (SmartCallUtil.getSmartCallState() >= 2)) ||
                    ((InCallUIFeature.hasFeature("support_smart_call_whowho")) && (SmartCallUtil.getSmartCallName() != null))) {
                TelecomAdapter.getInstance().rejectCall(call.getId(), false, message);
            } else {
                TelecomAdapter.getInstance().rejectCall(call.getId(), true, message);
            }
            InCallUIAppLogging.insertLog(getContext(), "SIVO", "Decline message");
        }
    }

    /**
     * Closes the drawer if open and switches to the answer memo. isAutoAnswered is also true when
     * an earlier call had already set it, and then only the mode and guidance lines below run.
     */
    public void rejectWithAnswerMemo() {
        Log.d(this, "rejectWithAnswerMemo!", true);
        if (mRejectCallWithMsgDrawer != null) {
            if (mRejectCallWithMsgDrawer.isOpened()) {
                mRejectCallWithMsgDrawer.close();
            }
            answeringMode();
            if (AnswerMemoUtils.isAutoAnswered()) {
                if (!AnswerMemoUtils.isAutoAnsweringMode()) {
                    AnswerMemoUtils.setAutoAnsweringMode(true);
                }
                AnswerMemoUtils.playGuidance();
            }
        }

    }

    public void setParentWindow(Window window) {
        this.mParentWindow = window;
    }

    /**
     * Shows the locator text in parentheses, for example "(Paris)" for label Paris. It appears
     * next to the number when the number line is visible and under the name otherwise. It is shown
     * only when the locator setting is on, the call is ringing, waiting or dialing, and the label
     * is non-empty; otherwise both views are cleared.
     */
    public void setPrimaryPhoneNumberLocator(String label, int state) {
        boolean enableLocator = InCallUISystemDB.isPhoneNumberLocatorOn();

        boolean enableLocatorForState = ((Call.State.INCOMING == state) || (Call.State.CALL_WAITING == state) || (Call.State
                .isDialing(state)));

        boolean setVisibility = (enableLocator) && (enableLocatorForState) && (!TextUtils.isEmpty(label));

        if ((this.mPhoneNumberLocatorName == null) || (this.mPhoneNumberLocatorNumber == null)) {
        } else {
            String phoneNumberLocator = "(" + label + ")";
            if (setVisibility) {
                if ((this.mPhoneNumber != null) && (this.mPhoneNumber.getVisibility() == View.VISIBLE)) {
                    this.mPhoneNumberLocatorNumber.setText(phoneNumberLocator);
                    this.mPhoneNumberLocatorNumber.setVisibility(View.VISIBLE);
                    this.mPhoneNumberLocatorName.setText(null);
                    this.mPhoneNumberLocatorName.setVisibility(View.GONE);
                } else {
                    this.mPhoneNumberLocatorName.setText(phoneNumberLocator);
                    this.mPhoneNumberLocatorName.setVisibility(View.VISIBLE);
                    this.mPhoneNumberLocatorNumber.setText(null);
                    this.mPhoneNumberLocatorNumber.setVisibility(View.GONE);
                }
            } else {
                this.mPhoneNumberLocatorName.setText(null);
                this.mPhoneNumberLocatorNumber.setText(null);
                this.mPhoneNumberLocatorName.setVisibility(View.GONE);
                this.mPhoneNumberLocatorNumber.setVisibility(View.GONE);
            }
        }

        // On cover type 8 the separate locator view gets the bare label without parentheses.
        if (AccessoryEventHandler.getInstance().getCoverType() == 8) {
            if (this.mPhoneNumberLocator != null) {
                if (setVisibility) {
                    this.mPhoneNumberLocator.setText(label);
                    this.mPhoneNumberLocator.setVisibility(View.VISIBLE);
                } else {
                    this.mPhoneNumberLocator.setText(null);
                    this.mPhoneNumberLocator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows a spam report line for an unknown caller. It does nothing until the spam views are
     * bound and hides the line when there is no spam info. Saved contacts, yellow-page entries,
     * tag type 1, voicemail and conference calls also hide it.
     */
    public void setPrimarySpamInfo(Call call, ContactInfoCache.ContactCacheEntry contactCacheEntry) {
        if ((call != null) && (contactCacheEntry != null) && (this.mSpamCallInfoViewStub != null) && (this.mSpamReportScore != null)) {


            SpamCallInfo spamCallInfo = contactCacheEntry.spamCallInfo;
            if (spamCallInfo == null) {
                if (this.mSpamCallInfoViewStub.getVisibility() != View.GONE) {
                    this.mSpamCallInfoViewStub.setVisibility(View.GONE);
                }
                if (this.mSpamReportScore.getVisibility() != View.GONE) {
                    this.mSpamReportScore.setVisibility(View.GONE);
                }
                return;
            } else {
                String tagName = spamCallInfo.spamTagName;
                boolean isSpam = spamCallInfo.isSpam;
                int mCount = spamCallInfo.spamCount;
                int tagType = spamCallInfo.spamTagType;

                Log.v(this, "setPrimarySpamInfo tagName : " + tagName + " isSpam : " + isSpam + " mCount : "
                        + mCount + " tagType : " + tagType + " isContactExist : " + contactCacheEntry
                        .contactExists + " isYellowPage : " + contactCacheEntry.isYellowPage + " isVoiceMail :" +
                        contactCacheEntry.isVoiceMail + " isConferenceCall :" + call.isConferenceCall());

                if ((contactCacheEntry.contactExists) || (contactCacheEntry.isYellowPage) || (tagType == 1) || (contactCacheEntry.isVoiceMail) || (call.isConferenceCall())) {
                    if (this.mSpamCallInfoViewStub.getVisibility() != View.GONE) {
                        this.mSpamCallInfoViewStub.setVisibility(View.GONE);
                    }
                    if (this.mSpamReportScore.getVisibility() != View.GONE) {
                        this.mSpamReportScore.setVisibility(View.GONE);
                    }
                } else {
                    String spamTextToDisplay;
                    // A tag type above getSpamReportOwn gives the "reported by you" text;
                    // otherwise a spam call with a tag name shows the tag and report count, and
                    // anything else hides the line.
                    if ((tagType > SpamCallUtils.getSpamReportOwn()) && (isSpam) && (tagName != null)) {
                        spamTextToDisplay = String.format(getContext().getResources().getString(R.string
                                        .spam_call_resported_as_by_you),
                                SpamCallUtils.getSpamCallTagName(tagType));
                    } else if ((isSpam) && (tagName != null)) {
                        spamTextToDisplay = String.format(getResources().getString(R.string.spam_call_type_and_count), SpamCallUtils
                                .getSpamCallTagName(tagType), mCount);
                    } else {
                        this.mSpamCallInfoViewStub.setVisibility(View.GONE);
                        this.mSpamReportScore.setVisibility(View.GONE);
                        return;
                    }
                    this.mSpamCallInfoViewStub.setVisibility(View.VISIBLE);

                    // The report line uses the subtext color while ringing and the banner text
                    // color afterwards.
                    if (call.getState() == Call.State.INCOMING) {
                        this.mSpamReportScore.setTextColor(getResources().getColor(R.color
                                .sec_incall_call_banner_subtext_color, null));
                    } else {
                        this.mSpamReportScore.setTextColor(getResources().getColor(R.color.sec_cover_banner_text_color, null));
                    }

                    this.mSpamReportScore.setText(spamTextToDisplay);
                    this.mSpamReportScore.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Adjusts the smart-call lines when an unknown call ends. It applies only to disconnecting or
     * disconnected calls with spam enabled that are not missed or rejected, and not saved
     * contacts, voicemail, conferences or emergency calls.
     */
    public void setSmartCallEndState(Call call) {
        if (call == null) {
            return;
        } else {
            if ((call.getState() == Call.State.DISCONNECTING) || (call.getState() == Call.State.DISCONNECTED)) {
                int smartCallState = 0;
                boolean isRejectCall = CallList.getInstance().isIncomingRejectedCall();
                boolean isIncomingMissed = CallList.getInstance().isIncomingMissedCall();
                if ((isRejectCall) || (isIncomingMissed)) {
                    smartCallState = 1;
                }

                ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(getContext())
                        .getInfo(call.getId());
                if ((contactCacheEntry == null) || (!SmartCallUtil.isSpamEnable()) || (contactCacheEntry
                        .contactExists) || (contactCacheEntry.isVoiceMail) || (CallList.getInstance()
                        .isConferenceCall(call)) || (smartCallState != 0) || (CallTypeUtils
                        .checkEmergencyCall(call))) {
                    return;
                } else {

                    // Without a visible photo on a non-clear cover, the smart-call name takes the
                    // larger photo-contact size.
                    if ((!(this.mIsClearFlipCover)) && ((this.mPhotoContainer == null) || (this.mPhotoContainer
                            .getVisibility() != View.VISIBLE))) {
                        if (mSmartCallName != null) {
                            mSmartCallName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen
                                    .sec_cover_photo_contact_name_text_size));
                        }
                    }

                    SmartCallInfo smartCallInfo = contactCacheEntry.smartCallInfo;

                    // With no smart-call info, the normal name and number lines replace the
                    // smart-call ones.
                    if (smartCallInfo == null) {
                        if (mSmartCallPhoto != null) {
                            mSmartCallPhoto.setVisibility(View.GONE);
                        }
                        if (mSmartCallName != null) {
                            mSmartCallName.setVisibility(View.GONE);
                        }
                        if (mSmartCallNumber != null) {
                            mSmartCallNumber.setVisibility(View.GONE);
                        }
                        if (mPrimaryName != null) {
                            mPrimaryName.setVisibility(View.VISIBLE);
                        }
                        if (mPhoneNumber != null) {
                            mPhoneNumber.setVisibility(View.VISIBLE);
                        }
                    }

                }

            }

        }
    }

    /**
     * Registers this view with the presenter, contact manager and, when the features are on, the
     * smart-call controller and safety-care listeners. attemptFinish removes the same
     * registrations, so both must change together.
     */
    public void setUp() {
        Log.i("CoverScreen", "setUp", true);
        InCallPresenter.getInstance().addDetailsListener(this);
        InCallPresenter.getInstance().addListener(this, false);
        InCallPresenter.getInstance().addIncomingCallListener(this, false);
        CoreAppsContactManager.getInstance().addListener(this);
        if ((InCallUIFeature.hasFeature("support_smart_call")) || (InCallUIFeature.hasFeature("support_spam_call"))) {
            SmartCallController.getInstance().addListener(this);
        }
        if (InCallUIFeature.hasFeature("support_safetycare")) {
            InCallPresenter.getInstance().addEmergencyModeListener(this);
        }

    }

    /**
     * Sets the answer-memo record timer. While recording and not paused, the base is now minus the
     * recorded time, so it keeps counting. When paused, the text is fixed from the recorded time
     * and the timer stops; 83 000 ms, for example, is passed as 83 seconds. Without a recorder or
     * recording, the timer just stops.
     */
    public void updateAMRecordTime(boolean isPaused) {
        Log.d(this, "updateAMRecordTime isPaused = " + isPaused);
        AnswerMemoRecorderManager amRecorderMgr = InCallPresenter.getInstance().getAnsMemoRecorderMgr();
        if ((amRecorderMgr == null) || (!(amRecorderMgr.isRecording()))) {
            if (mRecordTime != null) {
                mRecordTime.stop();
            }
        } else if (mRecordTime != null) {
            long elapsedTime = amRecorderMgr.getRecordTime();
            long elapsedRealtime = -1L;
            if (!(isPaused)) {
                elapsedRealtime = SystemClock.elapsedRealtime() - elapsedTime;
            }

            if (elapsedRealtime > -1L) {
                Log.d(this, "start record time");
                mRecordTime.setBase(elapsedRealtime);
                mRecordTime.start();
            } else {
                mRecordTime.setText(PhoneDateUtils.formatElapsedTime(elapsedTime / 1000L));
                mRecordTime.stop();
            }
        }
    }

    /**
     * Sizes the call-card container from the cover height. A clear cover uses the indicator height
     * plus 82% of the rest: a 1000 px cover with a 60 px indicator gives 60 + 770 = 830 px. Other
     * covers use 60% of the height, 600 px for the same cover.
     */
    public void updateCallCardHeight() {
        if (mCoverCallCardContainer != null) {
            if (mIsClearFlipCover) {
                int indicatorHeight = (int) getResources().getDimension(R.dimen.indicator_area_height);
                int appAreaHeight = (int) ((AccessoryEventHandler.getInstance().getCoverHeight() - indicatorHeight)
                        * 0.82);

                ViewGroup.LayoutParams params = mCoverCallCardContainer.getLayoutParams();
                params.height = (indicatorHeight + appAreaHeight);
                mCoverCallCardContainer.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = mCoverCallCardContainer.getLayoutParams();
                params.height = ((int) (AccessoryEventHandler.getInstance().getCoverHeight() * 0.6));
                mCoverCallCardContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * Shows and animates the gradient behind the card. While a live call exists it fades in when
     * the previous state was IDLE, 0, DISCONNECTED or DISCONNECTING and shows at once otherwise.
     * Ringing, dialing, redialing and connecting states keep the stream animation running; other
     * states stop it.
     */
    public synchronized void updateGradientBackground() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

        if (call == null) {
            return;
        } else if (mGradientAnimationView == null) {
            Log.w("CoverScreen", "updateGradientBackground: mGradientAnimationView is null");
            return;
        } else {
            mGradientAnimationView.setVisibility(View.VISIBLE);

            Log.i("CoverScreen", "updateGradientBackground: " + Call.State.toString(call.getState()), true);
            if (CallList.getInstance().hasLiveCallToDisplay()) {
                if ((mPreviousCallState == Call.State.IDLE) || (mPreviousCallState == 0)
                        || (mPreviousCallState == Call.State.DISCONNECTED) || (mPreviousCallState == Call.State.DISCONNECTING)) {
                    mGradientAnimationView.animateForShow(getResources()
                            .getInteger(R.integer.change_background_color_animation_duration));

                } else {

                    mGradientAnimationView.show();
                }

            } else if ((call.getVideoDetails().hasModifyProgressing()) && ((call.getState() == Call
                    .State.DISCONNECTED) || (call.getState() == Call.State.DISCONNECTING))) {
                mGradientAnimationView.setVisibility(View.INVISIBLE);
            }

            int state = call.getState();
            if (BikeModeUtils.isBikeCall()) {
                state = Call.State.INCOMING;
            }
            switch (state) {
                case Call.State.INCOMING:
                case Call.State.CALL_WAITING:
                case Call.State.DIALING:
                case Call.State.REDIALING:
                case Call.State.CONNECTING:
                    updateGradient();
                    break;
                default:
                    // An ACTIVE call on cover type 1 still runs updateGradient, which also resets
                    // the scale, before the stream animation is stopped.
                    if ((state == Call.State.ACTIVE) && (AccessoryEventHandler.getInstance().getCoverType() == 1)) {
                        updateGradient();
                    }
                    Log.i("CoverScreen", "updateGradientBackground: stopStreamAnimation", true);
                    mGradientAnimationView.stopStreamAnimation();
                    break;
            }
        }
        return;
    }

    /**
     * Recolors the gradient from the photo, or resets it for null. Clear covers and an unbound
     * gradient are skipped.
     */
    public void updateGradientColor(Drawable photoDrawable) {
        if ((this.mIsClearFlipCover) || (this.mGradientAnimationView == null)) {
            return;
        }

        this.mGradientAnimationView.updateGradientColor(photoDrawable);
    }

    /**
     * Chooses the guide line for the current call mix. Flight mode without Wi-Fi calling shows a
     * timed popup and stops there. A modify request on the active call shows its guide. Three
     * calls, or a call ringing over an active one, show warnings. An active call with a held one
     * names the held caller. Otherwise the line is hidden unless the modify guide is up.
     */
    public void updateGuideText() {
        CallList calllist = CallList.getInstance();
        if (calllist == null) {
            return;
        } else {
            if (mGuideText == null) {
                mGuideText = ((TextView) findViewById(R.id.guide_text));
            }

            if (InCallUISystemDB.isFlightMode(getContext())) {
                if ((!SystemServiceUtils.isDeviceOnWiFi()) || (!SystemServiceUtils.isVoWIFIRegistered())) {
                    Log.d(this, "isFlightMode = true");
                    showPopupWindow(getResources().getString(R.string.open_the_cover_when_flightmode_on),
                            EVENT_DISMISS_POPUP_DELAY);
                    return;
                }
            }

            Call activeCall = calllist.getActiveCall();
            Call backgroundCall = calllist.getBackgroundCall();
            Call incomingCall = calllist.getIncomingCall();

            Boolean isVideoCallExist = (activeCall != null) && (SecVideoState.isModifyReceive(activeCall
                    .getSecVideoState()));

            updateModifyCallGuide(isVideoCallExist.booleanValue());
            if (mGuideText != null) {
                // Ringing, active and held calls at once get the third-call warning, which takes
                // precedence over the two-call cases.
                if ((incomingCall != null) && (activeCall != null) && (backgroundCall != null)) {
                    mGuideText.setText(getResources().getString(R.string.cover_third_call_incoming));
                    mGuideText.setVisibility(View.VISIBLE);
                } else if ((incomingCall != null) && (activeCall != null)) {
                    mGuideText.setText(getResources().getString(R.string.previous_call_is_held_when_you_accept_call));
                    mGuideText.setVisibility(View.VISIBLE);
                    mNeedToShowGuideText = true;
                } else if ((activeCall != null) && (backgroundCall != null)) {
                    String heldCallerName = null;
                    if (backgroundCall.isConferenceCall()) {
                        heldCallerName = getResources().getString(R.string.secConferenceCallName);
                    } else {
                        heldCallerName = getCallerName(backgroundCall.getId());
                    }

                    // A clear cover keeps the held-caller text shown. Other covers show it as a
                    // three-second popup only once after the warning above, then hide it unless a
                    // modify guide or a pending popup is still up.
                    if (heldCallerName != null) {
                        if (this.mIsClearFlipCover) {
                            mGuideText.setText(getResources().getString(R.string.current_call_with_held_call)
                                    .replace("%s", heldCallerName));
                            mGuideText.setVisibility(View.VISIBLE);
                        } else {
                            if (mNeedToShowGuideText) {
                                showPopupWindow(getResources().getString(R.string.current_call_with_held_call)
                                                .replace("%s", heldCallerName),
                                        EVENT_DISMISS_HOLD_POPUP_DELAY);
                                mNeedToShowGuideText = false;
                            }
                            if ((!(isVideoCallExist)) && (!(mHandler.hasMessages(EVENT_DISMISS_POPUP)))) {
                                mGuideText.setVisibility(View.GONE);
                            }

                        }
                    }
                } else if (!(isVideoCallExist)) {
                    mGuideText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the modify-call guide only when one is wanted and a live call exists. It never hides
     * the text, leaving that to updateGuideText.
     */
    public void updateModifyCallGuide(boolean guideExists) {
        boolean showModifyGuide;
        if ((guideExists) && (!(CallList.getInstance().hasLiveCall()))) {
            showModifyGuide = false;
        } else {
            showModifyGuide = guideExists;
        }

        if ((this.mGuideText != null) && (showModifyGuide)) {
            this.mGuideText.setText(getResources().getString(R.string.open_the_cover_modify_call));
            this.mGuideText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callers pass the paused flag here. True shows the stop icon with no background and the
     * neutral text color; false shows the recording background with the record color. The clear
     * cover uses its own drawable and colors.
     */
    public void updateRecordInfoColor(boolean isUserLeftHint) {
        if (mIsClearFlipCover) {
            if (mRecordIcon != null) {
                mRecordIcon.setBackground(isUserLeftHint ? null : getResources().getDrawable(R.drawable
                        .sec_clear_record_noti_icon, null));
                mRecordIcon.setImageDrawable(isUserLeftHint ? getResources().getDrawable(R.drawable
                        .voicecall_recording_ic_stop, null) : null);
            }
            if (mRecordText != null) {
                mRecordText.setTextColor(isUserLeftHint ? getResources().getColor(R.color.sec_clear_cover_text_color,
                        null) : getResources().getColor(R.color.sec_clear_cover_record_color, null));

            }
            if (mRecordTime != null) {
                mRecordTime.setTextColor(isUserLeftHint ? getResources().getColor(R.color.sec_clear_cover_text_color,
                        null) : getResources().getColor(R.color.sec_clear_cover_record_color, null));
            }
        } else {
            if (mRecordIcon != null) {
                mRecordIcon.setBackground(isUserLeftHint ? null : getResources().getDrawable(R.drawable.sec_record_noti_icon, null));
                mRecordIcon.setImageDrawable(isUserLeftHint ? getResources().getDrawable(R.drawable
                        .voicecall_recording_ic_stop, null) : null);
            }
            if (mRecordText != null) {
                mRecordText.setTextColor(isUserLeftHint ? getResources().getColor(R.color
                        .sec_incall_call_banner_text_color, null) : getResources()
                        .getColor(R.color.sec_record_time_color, null));
            }
            if (mRecordTime != null) {
                mRecordTime.setTextColor(isUserLeftHint ? getResources().getColor(R.color
                        .sec_incall_call_banner_text_color, null) : getResources()
                        .getColor(R.color.sec_record_time_color, null));
            }
        }
    }

    /**
     * Same timer logic as updateAMRecordTime but driven by the voice-call recorder.
     */
    public void updateRecordTime(boolean isPaused) {
        Log.d(this, "updateRecordTime isPaused=" + isPaused);
        PhoneVoiceRecorderManager voiceRecorderMgr = InCallPresenter.getInstance().getRecorderMgr();
        if ((voiceRecorderMgr == null) || (!(voiceRecorderMgr.isRecording()))) {
            if (mRecordTime != null) {
                mRecordTime.stop();
            }
        } else if (mRecordTime != null) {
            long elapsedTime = voiceRecorderMgr.getRecordTime();
            long elapsedRealtime = -1L;
            if (!(isPaused)) {
                elapsedRealtime = SystemClock.elapsedRealtime() - elapsedTime;
            }

            if (elapsedRealtime > -1L) {
                Log.d(this, "start record time");
                mRecordTime.setBase(elapsedRealtime);
                mRecordTime.start();
            } else {
                mRecordTime.setText(PhoneDateUtils.formatElapsedTime(elapsedTime / 1000L));
                mRecordTime.stop();
            }
        }
    }

    /**
     * Replaces the name, number and photo with smart-call results for an unknown caller. It
     * returns when the feature is off, any view is unbound, or there is no call or entry. Saved
     * contacts and voicemail get the normal views back. Otherwise a smart-call photo and lines are
     * built from the smart-call info, or a searching message is shown while the lookup runs.
     */
    public void updateSmartCallInfo() {
        if ((!(InCallUIFeature.hasFeature("support_smart_call"))) || (mSmartCallPhoto == null) || (mSmartCallSmallIcon == null)) {
            return;
        } else if ((mPrimaryName == null) || (mPhoneNumber == null) || (mSmartCallName == null) || (mSmartCallNumber == null)) {
            return;
        } else if ((mPhotoContainer == null) || (mPhoto == null)) {
            return;
        } else {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);

            if (call == null) {
                return;
            } else {
                ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(getContext())
                        .getInfo(call.getId());

                if (contactCacheEntry == null) {
                    return;
                } else {
                    if ((contactCacheEntry.contactExists) || (contactCacheEntry.isVoiceMail)) {
                        mSmartCallPhoto.setVisibility(View.GONE);
                        mSmartCallSmallIcon.setVisibility(View.GONE);
                        mPrimaryName.setVisibility(View.VISIBLE);
                        mPhoneNumber.setVisibility(View.VISIBLE);
                        mSmartCallName.setVisibility(View.GONE);
                        mSmartCallNumber.setVisibility(View.GONE);
                        if (mPhotoContainer.getVisibility() == View.VISIBLE) {
                            mPhoto.setVisibility((mIsClearFlipCover) ? View.GONE : View.VISIBLE);
                        }
                        return;
                    } else {
                        Log.d(this, "updateSmartCallInfo");
                        Drawable smartCallPhotoDrawable = null;
                        int smartCallState = SmartCallUtil.getSmartCallState(call);
                        int drawableSize = (int) getResources().getDimension(R.dimen.sec_cover_photo_size);

                        boolean mEndCallState = (call.getState() == Call.State.DISCONNECTED) || (call.getState() == Call.State.DISCONNECTING);
                        mSpamNumber = call.getNumber();
                        SmartCallInfo smartCallInfo = contactCacheEntry.smartCallInfo;

                        if ((smartCallInfo != null) && ((!(TextUtils.isEmpty(smartCallInfo.name))) || (smartCallState != 0))) {

                            try {
                                // With no image URI, or a state above 1, the level image and
                                // default background are used; otherwise the file is decoded at
                                // full size, then resized and cropped to the photo size square.
                                if ((smartCallInfo.imageUri == null) || (smartCallState > 1)) {
                                    Log.d(this, "Display smart call level image");
                                    smartCallPhotoDrawable = SmartCallUtil.getSmartCallRegisterImage(smartCallState,
                                            drawableSize);
                                    mPhotoContainer
                                            .setBackgroundResource(R.drawable.sec_photo_container_smart_call_default_background_cover);
                                    mSmartCallSmallIcon.setVisibility(View.GONE);
                                    setSmartCallPhotoFilter(call.getState(), true);
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();

                                    options.inSampleSize = 1;
                                    BitmapDrawable bmpDrawable = new BitmapDrawable(null,
                                            BitmapFactory.decodeFile(smartCallInfo.imageUri, options));
                                    Bitmap bitmap = bmpDrawable.getBitmap();

                                    if (bitmap != null) {
                                        Bitmap resizeBmp = GraphicResourceUtils.resizeBitmap(bitmap, drawableSize,
                                                drawableSize);
                                        Bitmap croppedBmp = GraphicResourceUtils.cropBitmap(resizeBmp, drawableSize,
                                                drawableSize);
                                        Drawable drawable = GraphicResourceUtils.getDrawableFromBitmap(croppedBmp);
                                        smartCallPhotoDrawable = SecOpenThemeUtils.setFullScreenPhotoView(getContext
                                                        (), drawable,
                                                drawableSize);
                                    }

                                    mPhotoContainer.setBackgroundResource(SecOpenThemeUtils
                                            .setCoverScreenSmartCallBackgroundResource(getContext(), 4));
                                    // The small icon appears only for state 1 on a non-clear
                                    // cover.
                                    mSmartCallSmallIcon.setVisibility((smartCallState == 1) && (!(mIsClearFlipCover)) ? View.VISIBLE : View.GONE);
                                    setSmartCallPhotoFilter(call.getState(), false);
                                }

                                if (smartCallPhotoDrawable != null) {
                                    if (!(mIsClearFlipCover)) {
                                        setDrawableToImageView(mSmartCallPhoto, smartCallPhotoDrawable);
                                        CallList calllist = CallList.getInstance();
                                        // The container is hidden when a call rings over an active
                                        // one, matching setPrimaryImage.
                                        Boolean visible = (calllist != null) && (calllist.getIncomingCall() != null) && (calllist.getActiveCall()
                                                != null) ? Boolean.valueOf(false) : Boolean.valueOf(true);
                                        mPhotoContainer.setVisibility(visible.booleanValue() ? View.VISIBLE : View.GONE);

                                        mSmartCallPhoto.setVisibility(View.VISIBLE);
                                    }
                                    mPhoto.setVisibility(View.GONE);
                                }

                            } catch (IllegalStateException e) {
                                Log.d(this, "updateSmartCallInfo : Illegal State Exception Occurred" + e, true);
                            }

                            SmartCallUtil.setSmartAppLogging(smartCallState, getContext());
                            // Text changes only before the call ends. An empty smart-call name or
                            // a state above 2 shows a state name, or the raw name with the whowho
                            // feature, and the call's own number. Otherwise the smart-call name
                            // and number are shown.
                            if (!(mEndCallState)) {
                                Log.d(this, "updateSmartCallImageInfo mEndCallState : " + mEndCallState);
                                if ((TextUtils.isEmpty(smartCallInfo.name)) || (smartCallState > 2)) {
                                    if (InCallUIFeature.hasFeature("support_smart_call_whowho")) {
                                        mSmartCallName.setText(smartCallInfo.name);
                                    } else {
                                        mSmartCallName.setText(SmartCallUtil.getSmartCallName(smartCallState));
                                    }
                                    if (!(TextUtils.isEmpty(smartCallInfo.phoneNumber))) {
                                        if (!(TextUtils.isEmpty(mSpamNumber))) {
                                            mSmartCallNumber.setText(mSpamNumber);
                                        }
                                        // Numbers without dashes get a spoken form for
                                        // accessibility; dashed numbers keep the text as their
                                        // description.
                                        if ((mSpamNumber != null) && (!(mSpamNumber.contains("-")))) {
                                            mSmartCallNumber.setContentDescription(NameNumberUtils.getTtsPhoneNumber
                                                    (mSpamNumber));
                                        }
                                    }
                                } else {
                                    mSmartCallName.setText(smartCallInfo.name);
                                    if (!(TextUtils.isEmpty(smartCallInfo.phoneNumber))) {
                                        mSmartCallNumber.setText(smartCallInfo.phoneNumber);
                                        if (!(smartCallInfo.phoneNumber.contains("-"))) {
                                            mSmartCallNumber.setContentDescription(NameNumberUtils.getTtsPhoneNumber
                                                    (smartCallInfo.phoneNumber));
                                        }
                                    }
                                }
                                mSmartCallName.setVisibility(View.VISIBLE);
                                mSmartCallNumber.setVisibility(View.VISIBLE);
                                mLabelAndNumber.setVisibility(View.VISIBLE);

                                mPrimaryName.setVisibility(View.GONE);
                                mPhoneNumber.setVisibility(View.GONE);
                            }
                        } else {
                            mSmartCallPhoto.setVisibility(View.GONE);
                            mSmartCallSmallIcon.setVisibility(View.GONE);

                            // While a lookup is still running, a searching message replaces the
                            // name and the call's number is shown.
                            if ((!(mEndCallState)) && (call.getSmartCallSearching())) {
                                mSmartCallName.setText(getResources().getString(R.string.smart_call_searching_message));
                                mSmartCallNumber.setText(mSpamNumber);
                                mSmartCallName.setVisibility(View.VISIBLE);
                                mSmartCallNumber.setVisibility(View.VISIBLE);
                                mLabelAndNumber.setVisibility(View.VISIBLE);

                                mPrimaryName.setVisibility(View.GONE);
                                mPhoneNumber.setVisibility(View.GONE);

                            } else {
                                mSmartCallName.setVisibility(View.GONE);
                                mSmartCallNumber.setVisibility(View.GONE);
                                mPrimaryName.setVisibility(View.VISIBLE);
                                mPhoneNumber.setVisibility(View.VISIBLE);
                            }
                        }

                        arrangePrimaryLayout();
                    }
                }

            }
        }
    }

    /**
     * Relabels the reject handle as a block action when the whitepage state is 2 or more or a
     * whowho name exists.
     */
    public void updateSmartCallRejectMsg(Call call) {
        if (((InCallUIFeature.hasFeature("support_smart_call_whitepage")) && (SmartCallUtil.getSmartCallState(call) >= 2)) ||
                ((InCallUIFeature.hasFeature("support_smart_call_whowho")) && (SmartCallUtil.getSmartCallName() != null))) {
            if (mRejectCallWithMsgTextView != null) {
                mRejectCallWithMsgTextView.setText(getResources().getString(R.string.smart_call_block_number));
            }
        }

    }

    /**
     * Alternates the answer-memo status text with a toggle string. It runs on the Timer thread and
     * posts each change to the activity's UI thread. The count is copied before it is incremented,
     * so the first tick, count 0, shows the toggle string and the next, count 1, shows the status.
     */
    private class AMTimerTask extends TimerTask {
        int cnt = 0;

        private AMTimerTask() {
        }

        public void run() {
            final int count = cnt;
            InCallPresenter.getInstance().getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.d(CoverScreen.this, "AMTimerTask cnt % 2 " + count % 2);
                    if (count % 2 == 1) {
                        if (mAmStatusText != null) {
                            mAmStatusText.setText(mAmCurrentStatusText);
                        }
                    } else if (mAmStatusText != null) {
                        mAmStatusText.setText(getResources().getString(R.string.am_cover_toggle_string));
                    }
                }
            });

            cnt += 1;
        }
    }

    /**
     * Runs posted updates on the handler's looper so callbacks from other components reach the
     * views through one queue.
     */
    private class CoverHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Call call;
            switch (msg.what) {
                default:
                    Log.w("CoverScreen", "mHandler: unexpected message : " + msg);
                    break;
                case EVENT_DISMISS_POPUP:
                    // Any extra pending dismissals are removed first, so updateGuideText sees none
                    // pending and can hide the text.
                    if (mHandler.hasMessages(EVENT_DISMISS_POPUP)) {
                        mHandler.removeMessages(EVENT_DISMISS_POPUP);
                    }
                    dismissPopupWindow();
                    break;
                case EVENT_UPDATE_SMART_CALL_LAYOUT:
                    updateSmartCallInfo();
                    call = mPrimaryCall;
                    // After the smart-call refresh, a ringing call with a whitepage state of 2 or
                    // more or a whowho name also gets the block label and message list.
                    if ((call != null) && (((InCallUIFeature.hasFeature("support_smart_call_whitepage")) && (SmartCallUtil.getSmartCallState
                            (call) >= 2)) || ((InCallUIFeature.hasFeature("support_smart_call_whowho")) && (SmartCallUtil.getSmartCallName() != null))) && (
                            (call.getState() == Call.State.INCOMING) || (call.getState() == Call.State.CALL_WAITING))) {
                        updateSmartCallRejectMsg(call);
                        updateRejectMsgContent(call);
                    }
                    break;
                case EVENT_UPDATE_SPAM_CALL_LAYOUT:
                    if (InCallUIFeature.hasFeature("support_spam_call")) {
                        Call callToDisplay = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

                        boolean isWizardMode = (PhoneModeUtils.isEmergencyMode()) || (PhoneModeUtils
                                .isUltraPowerSavingMode());

                        // Spam info is redrawn only with spam enabled and outside emergency and
                        // ultra power saving modes, and the name size is then recomputed.
                        if ((callToDisplay != null) && (SmartCallUtil.isSpamEnable()) && (!(isWizardMode))) {
                            ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(getContext()).getInfo(callToDisplay.getId());

                            setPrimarySpamInfo(callToDisplay, contactCacheEntry);
                            arrangePrimaryLayout();
                        }
                    }
                    break;
                case EVENT_UPDATE_UNKNOWN_CALL_LAYOUT:
                    updateUnKnownCall();
            }
        }
    }

    /**
     * Phone type codes; setCallTime compares getPhoneType() with 2, the CDMA_PHONE value here.
     */
    private static class PhoneType {
        public static final int CDMA_PHONE = 2;
        public static final int GSM_PHONE = 1;
        public static final int IMS_PHONE = 5;
        public static final int NO_PHONE = 0;
        public static final int SEC_SIP_PHONE = 4;
        public static final int SIP_PHONE = 3;

        private PhoneType() {
        }
    }
}

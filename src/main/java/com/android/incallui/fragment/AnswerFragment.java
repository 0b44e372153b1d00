/*
 * Shows the incoming-call answer screen and sends the user's choices to the shared
 * AnswerPresenter. It wires up an image widget, a sliding drawer that holds reject-with-message
 * content, a mask panel that fades in behind the open drawer, and call-waiting dialogs.
 * onFinishInflate must run on the inflated layout before most other members are usable, because it
 * finds every view and attaches the drawer, mask and layout listeners. The fragment keeps shared
 * state in two answer-animation flags, the single waiting-call dialog field and a Handler. The
 * Handler runs the delayed drawer top-offset update and the timed answer reset. onCreate registers
 * the content-view and accessory listeners, and onDestroy removes the same instances.
 */
package com.android.incallui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.AnswerPresenter;
import com.android.incallui.AnswerUi;
import com.android.incallui.BaseFragment;
import com.android.incallui.BaseRejectMsgContent;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.RejectMsgContent;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.agif.AgifCallServiceUtils;
import com.android.incallui.anim.AnimationListenerAdapter;
import com.android.incallui.anim.VoiceAnswerElement;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.SpamCallUtils;
import com.android.incallui.widget.incomingwidget.IncomingCallImageWidget;
import com.android.incallui.widget.incomingwidget.IncomingCallSlidingDrawer;

import java.util.List;

/**
 * Fragment for incoming RINGING calls.
 */
public class AnswerFragment extends BaseFragment<AnswerPresenter, AnswerUi>
        implements AnswerUi, BaseRejectMsgContent.OnItemClickListener,
        InCallPresenter.ContentViewChangeListener, RejectMsgContent.OnAnswerMemoClickListener,
        IncomingCallImageWidget.OnTriggerListener {
    private static final String LOG_TAG = "AnswerFragment";

    /**
     * Content-view width in pixels, filled in by setDisplaySize; it stays 0 until that method
     * runs.
     */
    protected int mDisplayWidth;
    protected int mDisplayHeight;
    /**
     * Last nonzero width seen for the reject-message content. The layout listener compares against
     * it so that the delayed top-offset update is queued only when the width really changes, not
     * on every layout pass.
     */
    protected int mRejectCallWithMsgContentWidth;
    /**
     * Set true when an answer animation of type 1 starts and cleared only by revertForAnswer, so
     * it stays true after that animation ends.
     */
    protected boolean mIsAlreadyAnimationProcessing;
    /**
     * True from the start to the end of a type 1 answer animation; revertForAnswer also clears it.
     */
    protected boolean mIsAnswerAnimationRunning;

    /**
     * Handler message codes; they have different what values so each one can be removed on its
     * own.
     */
    protected static final int SET_TOP_OFFSET = 100;
    protected static final int EVENT_RESET_ANSWER_ANIM = 102;
    /**
     * Milliseconds after an answer animation starts before the reset fires. For example, a start
     * at t=0 triggers revertForAnswer at t=5000 ms unless the message is removed first.
     */
    protected static final int EVENT_RESET_ANIM_DELAY = 5000;
    /**
     * Milliseconds to wait before calling setDrawerTopOffset, so that a burst of layout changes
     * leads to one late update.
     */
    protected static final int SET_TOP_OFFSET_DELAY = 1000;

    /**
     * At most one waiting-call dialog exists at a time: showWaitingCallDialog(builder) does
     * nothing while this is non-null, and dismissWaitingCallPopup sets it back to null.
     */
    private AlertDialog mWaitingCallDialog = null;

    /**
     * Kept so that onDestroy unregisters the same listener instance that onCreate registered.
     */
    private AccessoryEventHandler.AccessoryEventListener mAccessoryEventListener;

    public RejectMsgContent mRejectCallWithMsgContent;
    public IncomingCallSlidingDrawer mRejectCallWithMsgDrawer;
    protected LinearLayout mRejectCallWithMsgHandler;

    protected View mRejectCallWithMsgContentAll;
    /**
     * Overlay whose alpha is animated between 0 and 0.3 as the drawer opens and closes; it is also
     * handed to the drawer as its background panel.
     */
    protected View mMaskPanelForSlidingDrawer;
    /**
     * Handle view given to the image widget and to the answer animation element; it is taken off
     * the widget while the mask is fading in or shown.
     */
    protected View mRejectCallWithMsgHandle;
    protected TextView mRejectCallWithMsgTextView;
    protected boolean mIsThreeWidget = false;
    protected IncomingCallImageWidget mIncomingCallImageWidget;

    // animators for mask panel shadow
    private ObjectAnimator mAnimatorForShowMaskPanel;
    /**
     * Only the latest animator for each direction is kept. Each animate method ends the opposite
     * animator first, so a show and a hide never run together.
     */
    private ObjectAnimator mAnimatorForHideMaskPanel;

    // Alpha values for the mask panel
    private static final float SHADOW_ALPHA_FULL = 0.3f;
    /**
     * Mask alpha bounds: 0.3 while the drawer is open, fully transparent while it is closed.
     */
    private static final float SHADOW_ALPHA_NONE = 0.0f;

    public static final int TARGET_SET_FOR_AUDIO_WITHOUT_SMS = 0;
    public static final int TARGET_SET_FOR_AUDIO_WITH_SMS = 1;
    public static final int TARGET_SET_FOR_VIDEO_WITHOUT_SMS = 2;
    public static final int TARGET_SET_FOR_VIDEO_WITH_SMS = 3;
    public static final int TARGET_SET_FOR_VIDEO_ACCEPT_REJECT_REQUEST = 4;

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds the fragment. Both delayed events therefore run one after another on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handleMessage : " + msg.what);
            switch (msg.what) {
                case SET_TOP_OFFSET:
                    setDrawerTopOffset();
                    break;
                case EVENT_RESET_ANSWER_ANIM:
                    // Fires EVENT_RESET_ANIM_DELAY ms after an answer animation starts, and resets
                    // the answer state if the call is still incoming.
                    revertForAnswer();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Register the answer animation element for the incoming call image widget.
     */
    private void addAnimationElement() {
        VoiceAnswerElement answerElement = new VoiceAnswerElement();
        answerElement.putWidgetViews(mIncomingCallImageWidget, mRejectCallWithMsgHandle);
        // Only type 1 events change the flags; other types are ignored. On start, both flags are
        // raised and a delayed reset is queued.
        answerElement.putListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(int type) {
                if (1 == type) {
                    mIsAlreadyAnimationProcessing = true;
                    mIsAnswerAnimationRunning = true;
                    mHandler.sendEmptyMessageDelayed(EVENT_RESET_ANSWER_ANIM, EVENT_RESET_ANIM_DELAY);
                }
            }

            @Override
            public void onAnimationEnd(int type) {
                // Only the running flag drops at the end; mIsAlreadyAnimationProcessing stays true
                // until revertForAnswer clears it.
                if (1 == type) {
                    mIsAnswerAnimationRunning = false;
                }
            }
        });

        // If the activity or its animation center is missing, the element is not registered, and
        // these listeners never fire.
        final InCallActivity inCallActivity = (InCallActivity) getActivity();
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().add(answerElement);
        }
    }

    /**
     * Animate the drawer mask panel.
     */
    private void animateHideForMaskPanel() {
        Log.d(LOG_TAG, "animateHideForMaskPanel");
        // Without a mask panel there is nothing to fade, and the handle view stays where it is.
        if (mMaskPanelForSlidingDrawer == null) {
            return;
        }

        // Ending the show animator snaps the alpha to 0.3 and runs its end listener, so the
        // fade-out starts from the full value.
        if (mAnimatorForShowMaskPanel != null && mAnimatorForShowMaskPanel.isRunning()) {
            mAnimatorForShowMaskPanel.end();
        }
        // A hide that is already running is left alone, so repeated close callbacks such as
        // onAnimateClose followed by onDrawerClosed do not restart the fade.
        if (mAnimatorForHideMaskPanel != null && mAnimatorForHideMaskPanel.isRunning()) {
            return;
        }

        // Animates from the current alpha down to 0, with a linear interpolator and a duration
        // read from a resource integer.
        mAnimatorForHideMaskPanel =  ObjectAnimator.ofFloat(mMaskPanelForSlidingDrawer,
                View.ALPHA, SHADOW_ALPHA_NONE);
        int duration = getResources().getInteger(
                R.integer.incoming_call_drawer_mask_animation_duration);
        mAnimatorForHideMaskPanel.setInterpolator(new LinearInterpolator());
        mAnimatorForHideMaskPanel.setDuration(duration)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The handle is given back to the image widget only once the mask is fully
                        // hidden. This undoes the detach done in animateShowForMaskPanel.
                        if (mMaskPanelForSlidingDrawer != null) {
                            mMaskPanelForSlidingDrawer.setAlpha(SHADOW_ALPHA_NONE);
                        }
                        if (mIncomingCallImageWidget != null) {
                            mIncomingCallImageWidget.setRejectMsgHandleView(mRejectCallWithMsgHandle);
                        }
                    }
        });
        mAnimatorForHideMaskPanel.start();
    }

    /**
     * Animate the drawer mask panel.
     */
    private void animateShowForMaskPanel() {
        Log.d(LOG_TAG, "animateShowForMaskPanel");
        if (mMaskPanelForSlidingDrawer == null) {
            return;
        }

        // Mirror of the hide path: a running hide is ended first, and a show that is already
        // running is not restarted.
        if (mAnimatorForHideMaskPanel != null && mAnimatorForHideMaskPanel.isRunning()) {
            mAnimatorForHideMaskPanel.end();
        }
        if (mAnimatorForShowMaskPanel != null && mAnimatorForShowMaskPanel.isRunning()) {
            return;
        }

        // Takes the reject handle off the image widget while the drawer is open; the hide
        // animator's end listener puts it back.
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.setRejectMsgHandleView(null);
        }

        mAnimatorForShowMaskPanel =  ObjectAnimator.ofFloat(mMaskPanelForSlidingDrawer,
                View.ALPHA, SHADOW_ALPHA_FULL);
        int duration = getResources().getInteger(
                R.integer.incoming_call_drawer_mask_animation_duration);
        mAnimatorForShowMaskPanel.setInterpolator(new LinearInterpolator());
        mAnimatorForShowMaskPanel.setDuration(duration).addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Pins the final alpha to 0.3 whether the animation finishes normally or
                        // is ended early by animateHideForMaskPanel.
                        if (mMaskPanelForSlidingDrawer != null) {
                            mMaskPanelForSlidingDrawer.setAlpha(SHADOW_ALPHA_FULL);
                        }
                    }
        });
        mAnimatorForShowMaskPanel.start();
    }

    /**
     * Only cover-state changes have an effect. They refresh showAgifList with whether the Agif
     * call service is available in the current context.
     */
    private AccessoryEventHandler.AccessoryEventListener getAccessoryEventListener() {
        return new AccessoryEventHandler.AccessoryEventListener() {
            @Override
            public void onHmtStateChanged(boolean connected) {
            }

            @Override
            public void onCoverStateChanged(boolean isOpen) {
                Log.i(LOG_TAG, "onCoverStateChanged: ");
                // Relies on onFinishInflate having already set mRejectCallWithMsgContent.
                mRejectCallWithMsgContent.showAgifList(
                        AgifCallServiceUtils.isAvailableAgifCallService(AnswerFragment.this.getContext()));
            }

            @Override
            public void onSideSyncCallForwardStateChanged(boolean isOpen) {
            }
        };
    }

    /**
     * Check if reminder should be added at rejected call.
     */
    private boolean isCheckAddReminder() {
        // Starts true, and any failing check turns it false. For example, a visible but unchecked
        // reminder switch gives false. A missing content view or switch leaves the decision to the
        // feature checks alone.
        boolean flagOfAddingReminder = true;

        if (mRejectCallWithMsgContent != null
                && mRejectCallWithMsgContent.getReminderSwitch() != null) {
            if (mRejectCallWithMsgContent.getReminderSwitch().getVisibility()
                    != View.VISIBLE) {
                flagOfAddingReminder = false;
            }
            if (!mRejectCallWithMsgContent.getReminderSwitch().isChecked()) {
                flagOfAddingReminder = false;
            }
        }

        // With the smart-call feature on, a smart call state of 2 or more suppresses the reminder.
        if (InCallUIFeature.hasFeature("support_smart_call")) {
            int state = SmartCallUtil.getSmartCallState();
            if (state >= 2) {
                flagOfAddingReminder = false;
            }
        }

        // With the spam feature on, a call that SpamCallUtils marks as spam never gets a reminder.
        if (InCallUIFeature.hasFeature("support_spam_call")) {
            if (SpamCallUtils.getIsSpam(getContext())) {
                flagOfAddingReminder = false;
            }
        }

        Log.d(LOG_TAG, "isCheckAddReminder : " + flagOfAddingReminder);
        return flagOfAddingReminder;
    }

    private boolean isWaitingCallPopupShowing() {
        // False when no dialog has been created or when it was dismissed and cleared.
        return (mWaitingCallDialog != null) ? mWaitingCallDialog.isShowing() : false;
    }

    private void revertForAnswer() {
        if (mHandler != null) {
            // Removes any pending delayed reset, so an explicit call and a queued one do not both
            // run.
            mHandler.removeMessages(EVENT_RESET_ANSWER_ANIM);
        }
        // The reset applies only while the displayed call is still incoming. If it has been
        // answered or has ended, both flags keep their values and only a skip is logged.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        if (call != null && Call.State.isIncoming(call.getState())) {
            Log.i(LOG_TAG, "revertForAnswer...", true);
            mIsAlreadyAnimationProcessing = false;
            mIsAnswerAnimationRunning = false;

            // Uses the activity held by InCallPresenter, not getActivity(), and skips the
            // animation revert when that activity is finishing or destroyed.
            final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
            if (inCallActivity != null && !inCallActivity.isFinishing()
                    && !inCallActivity.isDestroyed()
                    && inCallActivity.getAnimationCenter() != null) {
                inCallActivity.getAnimationCenter().revertForAnswer();
            }
        } else {
            Log.i(LOG_TAG, "revertForAnswer: skip", true);
        }
    }

    private void setDescriptionToHandle(View view, boolean reject) {
        // Builds "send_msg. <hint>". reject=true appends the open description and false appends
        // the close one; onFinishInflate and the drawer listeners pass true while the drawer is
        // closed and false once it opens.
        StringBuilder description = new StringBuilder();
        description.append(InCallApp.getInstance().getText(R.string.send_msg));
        description.append(". ");
        if (reject) {
            description.append(InCallApp.getInstance()
                    .getText(R.string.reject_call_with_msg_content_description_open));
        } else {
            description.append(InCallApp.getInstance()
                    .getText(R.string.reject_call_with_msg_content_description_close));
        }
        view.setContentDescription(description.toString());
    }

    @Override
    public void closeDrawer() {
        // Does nothing if the drawer was never found or is already closed.
        if (mRejectCallWithMsgDrawer != null && mRejectCallWithMsgDrawer.isOpened()) {
            mRejectCallWithMsgDrawer.animateClose();
        }
    }

    @Override
    public void configureMessageDialog(List<String> textResponses) {
    }

    @Override
    public void configureRejectMsgList(List<String> textResponses) {
        if (mRejectCallWithMsgContent != null) {
            mRejectCallWithMsgContent.configureRejectMsgList(textResponses);
        }
    }

    @Override
    public AnswerPresenter createPresenter() {
        // The presenter comes from the InCallPresenter singleton rather than being built here.
        return InCallPresenter.getInstance().getAnswerPresenter();
    }

    /**
     * Dismisses the call waiting dialog if it is showing.
     */
    public void dismissPendingDialogues() {
        if (isWaitingCallPopupShowing()) {
            dismissWaitingCallPopup();
        }
    }

    public void dismissWaitingCallPopup() {
        dismissWaitingCallPopup(false);
    }

    /**
     * The dialog is dismissed and the field cleared, so a later showWaitingCallDialog(builder) can
     * create a new one. With makeToast=true, a toast naming the disconnected and the active caller
     * is shown, but only when both calls exist.
     */
    public void dismissWaitingCallPopup(boolean makeToast) {
        if (mWaitingCallDialog != null) {
            mWaitingCallDialog.dismiss();
            mWaitingCallDialog = null;

            if (makeToast) {
                CallList callList = CallList.getInstance();
                if (callList != null) {
                    Call activeCall = callList.getActiveCall();
                    Call disconnectedCall = callList.getDisconnectedCall();
                    if (activeCall != null && disconnectedCall != null) {
                        String nameOfActive = getPresenter().getCallerName(activeCall);
                        String nameOfDisconnected = getPresenter().getCallerName(disconnectedCall);
                        InCallUtils.displayToast(getContext().getResources().getString(
                                R.string.waiting_call_dialog_dismiss_toast,
                                nameOfDisconnected, nameOfActive));
                        Log.d(LOG_TAG, "dismissWaitingCallPopup and make toast");
                    }
                }
            }
        }
    }

    @Override
    public Context getContext() {
        // Returns the host activity, so it is null while the fragment is detached; callers such as
        // isCheckAddReminder pass that value on as it is.
        return getActivity();
    }

    public int getDisplayHeight() {
        // Zero until setDisplaySize has run.
        return mDisplayHeight;
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    @Override
    public AnswerUi getUi() {
        return this;
    }

    @Override
    public boolean isAlreadyAnimationProcessing() {
        return mIsAlreadyAnimationProcessing;
    }

    @Override
    public boolean isAnswerAnimationRunning() {
        return mIsAnswerAnimationRunning;
    }

    @Override
    public boolean isRejectCallWithMsgDrawerOpened() {
        return (mRejectCallWithMsgDrawer != null) ? mRejectCallWithMsgDrawer.isOpened() : false;
    }

    public void onAnswer(int videoState, Context context) {
        getPresenter().onAnswer(videoState, context);
    }

    /**
     * Returns the image widget to its reset state when the waiting-call dialog is cancelled
     * without a choice.
     */
    public void onCancelWaitingCallPopup() {
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.reset();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // On any configuration change, an open drawer is closed through close rather than
        // animateClose.
        if (mRejectCallWithMsgDrawer != null) {
            mRejectCallWithMsgDrawer.close();
        }
    }

    @Override
    public void onContentViewChanged(Point displaySize) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so content-view changes reach the fragment for
        // its whole lifetime.
        InCallPresenter.getInstance().addContentViewChangeListener(this);

        mAccessoryEventListener = getAccessoryEventListener();
        AccessoryEventHandler.getInstance().addListener(mAccessoryEventListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");
        super.onCreateView(inflater, parent, savedInstanceState);
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InCallPresenter.getInstance().removeContentViewChangeListener(this);
        AccessoryEventHandler.getInstance().removeListener(mAccessoryEventListener);
    }

    @Override
    public void onDestroyView() {
        Log.d(LOG_TAG, "onDestroyView");
        super.onDestroyView();
        // The dialog is dismissed together with the view, so the field does not keep pointing at a
        // dialog after the layout is gone.
        if (isWaitingCallPopupShowing()) {
            dismissWaitingCallPopup();
        }

        final InCallActivity inCallActivity = (InCallActivity) getActivity();
        // The removal from the animation center is skipped when the activity or its animation
        // center is gone.
        if (inCallActivity != null && inCallActivity.getAnimationCenter() != null) {
            inCallActivity.getAnimationCenter().remove(256);
        }
    }

    /**
     * Every view field and drawer listener is set up here, so the fragment's other UI methods rely
     * on this having run first.
     */
    protected void onFinishInflate(View parent) {
        // Check smart call and spam call state.
        boolean isSmartCallWhitePage = false;
        // Whitepage mode applies when the smart call state is 2 or more, WhoWho mode when a
        // smart-call name exists, and spam mode when SpamCallUtils reports spam; each needs its
        // feature flag.
        if (InCallUIFeature.hasFeature("support_smart_call_whitepage")) {
            int state = SmartCallUtil.getSmartCallState();
            isSmartCallWhitePage = (state >= 2) ? true : false;
        }

        boolean isSmartCallWhoWho = false;
        if (InCallUIFeature.hasFeature("support_smart_call_whowho")) {
            isSmartCallWhoWho = (SmartCallUtil.getSmartCallName() != null) ? true : false;
        }

        boolean isSpamCall = false;
        if (InCallUIFeature.hasFeature("support_spam_call")) {
            if (SpamCallUtils.getIsSpam(getContext())) {
                isSpamCall = true;
            }
        }
        Log.i(LOG_TAG, "onFinishInflate ... isSmartCallWhitePage = " + isSmartCallWhitePage
                + ", isSmartCallWhoWho = " + isSmartCallWhoWho
                + ", isSmartCallSpamCall = " + isSpamCall);

        mIncomingCallImageWidget = (IncomingCallImageWidget) parent
                .findViewById(R.id.incomingCallImageWidget);
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.setOnTriggerListener(this);
        }

        mRejectCallWithMsgDrawer = (IncomingCallSlidingDrawer) parent
                .findViewById(R.id.reject_call_with_message_sliding_drawer);
        mRejectCallWithMsgHandler = (LinearLayout) parent
                .findViewById(R.id.reject_call_with_message_handler);
        // On tablet layouts the handler gets equal left and right margins from one dimension
        // resource.
        if (UiAdapter.getInstance().isTabletUX() && mRejectCallWithMsgHandler != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mRejectCallWithMsgHandler.getLayoutParams();
            layoutParams.leftMargin = (int) getResources().getDimension(
                    R.dimen.reject_call_with_message_handler_with_margin);
            layoutParams.rightMargin = (int) getResources().getDimension(
                    R.dimen.reject_call_with_message_handler_with_margin);
            mRejectCallWithMsgHandler.setLayoutParams(layoutParams);
        }
        mRejectCallWithMsgTextView = (TextView) parent
                .findViewById(R.id.reject_call_with_message_handle_text);
        if (mRejectCallWithMsgDrawer != null) {
            mRejectCallWithMsgDrawer.setLinearLayout(mRejectCallWithMsgHandler);
            mRejectCallWithMsgDrawer.setTextView(mRejectCallWithMsgTextView);
            mRejectCallWithMsgDrawer.registerDetector(getContext());
            // The first description uses reject=true, which matches a drawer that starts closed.
            setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), true);
            // Copied into final locals so that the anonymous listeners can capture them. The
            // listeners therefore see the state as it was at inflate time, not later changes.
            final boolean isSmartCallWhitePageRunnable = isSmartCallWhitePage;
            final boolean isSmartCallWhoWhoRunnable = isSmartCallWhoWho;
            final boolean isSpamCallRunnable = isSpamCall;
            mRejectCallWithMsgDrawer
                    .setOnDrawerOpenListener(new IncomingCallSlidingDrawer.OnDrawerOpenListener() {
                @Override
                public void onDrawerOpened() {
                    Log.d(LOG_TAG, "onDrawerOpened", true);
                    if (mRejectCallWithMsgDrawer != null) {
                        setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), false);
                    }
                    updateNavigationBar();
                    // Opening the drawer silences the ringer through the Telecom manager.
                    InCallPresenter.getInstance().getTelecomManager().silenceRinger();
                    // The logged event follows the drawer's label: block/report when any
                    // smart-call or spam flag was set at inflate time, send-message otherwise.
                    if (isSmartCallWhitePageRunnable || isSmartCallWhoWhoRunnable
                            || isSpamCallRunnable) {
                        CommonAppLogging.incomingCall_blockReportNumberBySlide();
                    } else {
                        CommonAppLogging.incomingCall_sendMessageBySlide();
                    }
                }
            });
            mRejectCallWithMsgDrawer
                    .setOnDrawerCloseListener(new IncomingCallSlidingDrawer.OnDrawerCloseListener() {
                @Override
                public void onDrawerClosed() {
                    Log.d(LOG_TAG, "onDrawerClosed", true);
                    // Also fades the mask on a completed close; a hide that is already running is
                    // not restarted.
                    animateHideForMaskPanel();
                    if (mRejectCallWithMsgDrawer != null) {
                        setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), true);
                    }
                    updateNavigationBar();
                    if (isSmartCallWhitePageRunnable || isSmartCallWhoWhoRunnable
                            || isSpamCallRunnable) {
                        CommonAppLogging.incomingCall_closeBlockReportNumberBySlide();
                    } else {
                        CommonAppLogging.incomingCall_closeSendMessageBySlide();
                    }
                }
            });
            // These callbacks drive the mask: an animated open fades it in to 0.3, and an animated
            // close fades it out.
            mRejectCallWithMsgDrawer
                    .setOnDrawerAnimateListener(new IncomingCallSlidingDrawer.OnDrawerAnimateListener() {
                @Override
                public void onAnimateOpen() {
                    Log.d(LOG_TAG, "onAnimateOpen", true);
                    animateShowForMaskPanel();
                }

                @Override
                public void onAnimateClose() {
                    Log.d(LOG_TAG, "onAnimateClose", true);
                    animateHideForMaskPanel();
                }
            });
            // The mask starts transparent but visible, so later changes only need to animate its
            // alpha.
            mMaskPanelForSlidingDrawer = parent.findViewById(R.id.maskPanelForSlidingDrawer);
            if (mMaskPanelForSlidingDrawer != null) {
                mMaskPanelForSlidingDrawer.setAlpha(SHADOW_ALPHA_NONE);
                mMaskPanelForSlidingDrawer.setVisibility(View.VISIBLE);
                mRejectCallWithMsgDrawer.setBackgroundPanel(mMaskPanelForSlidingDrawer);
            }
        }

        // Label priority: the WhoWho string wins over the whitepage string, and either wins over
        // spam. Spam shows the reject and report texts joined with a slash.
        if (isSmartCallWhitePage || isSmartCallWhoWho) {
            if (mRejectCallWithMsgTextView != null) {
                mRejectCallWithMsgTextView.setText(getResources().getString(isSmartCallWhoWho
                        ? R.string.smart_call_block_report_number_whowho
                        : R.string.smart_call_block_report_number));
                mRejectCallWithMsgDrawer.getHandle().setContentDescription(getResources()
                    .getString(isSmartCallWhoWho ? R.string.smart_call_block_report_number_whowho
                            : R.string.smart_call_block_report_number));
            }
        } else if (isSpamCall) {
            if (mRejectCallWithMsgTextView != null) {
                StringBuilder description = new StringBuilder();
                description.append(getText(R.string.incall_spam_call_reject));
                description.append("/");
                description.append(getText(R.string.incall_spam_call_report));
                mRejectCallWithMsgTextView.setText(description.toString());
                mRejectCallWithMsgDrawer.getHandle()
                        .setContentDescription(description.toString());
            }
        }
        mRejectCallWithMsgHandle = parent.findViewById(R.id.reject_call_with_message_handle);

        mRejectCallWithMsgContent = (RejectMsgContent) parent
                .findViewById(R.id.reject_call_with_message_content);
        if (mRejectCallWithMsgContent != null) {
            mRejectCallWithMsgContent.setOnItemClickListener(this);
            mRejectCallWithMsgContent.setOnAnswerMemoClickListener(this);
            // Global layout fires on every layout pass. The width check makes only a real change
            // to a nonzero width record the new width and schedule setDrawerTopOffset
            // SET_TOP_OFFSET_DELAY ms later.
            mRejectCallWithMsgContent.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // isAlive makes sure the observer is still valid before the content is
                    // measured.
                    if (mRejectCallWithMsgContent != null
                            && mRejectCallWithMsgContent.getViewTreeObserver().isAlive()) {
                        if (mRejectCallWithMsgContentWidth !=
                                mRejectCallWithMsgContent.getWidth()
                                && mRejectCallWithMsgContent.getWidth() > 0) {
                                mRejectCallWithMsgContentWidth =
                                        mRejectCallWithMsgContent.getWidth();
                                if (!mHandler.hasMessages(SET_TOP_OFFSET)) {
                                    mHandler.removeMessages(SET_TOP_OFFSET);
                                }
                                mHandler.sendEmptyMessageDelayed(SET_TOP_OFFSET,
                                        SET_TOP_OFFSET_DELAY);
                                }
                    }
                }
            });
        }
        // Gives the handle to the image widget; animateShowForMaskPanel takes it away while the
        // mask shows.
        if (mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.setRejectMsgHandleView(mRejectCallWithMsgHandle);
        }

        // When the answering-machine feature reports an auto-answered call, the answer UI is shown
        // but the reject drawer is made invisible.
        if (InCallUIFeature.hasFeature("automatic_answering_machine") &&
                AnswerMemoUtils.isAutoAnswered()) {
            showAnswerUi(true);
            showRejectCallWithMessage(false);
        }

        // Registered last, after the widget and handle fields it passes on have been looked up.
        addAnimationElement();
    }

    @Override
    public void onGrabbedStateChange(View grabbedView, int grabbedState) {
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // With the Agif reject service, showAgifList is refreshed and a delayed drawer top-offset
        // update is queued, because the window size may have changed.
        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            mRejectCallWithMsgContent.showAgifList(
                    AgifCallServiceUtils.isAvailableAgifCallService(getContext()));
            if (!mHandler.hasMessages(SET_TOP_OFFSET)) {
                mHandler.removeMessages(SET_TOP_OFFSET);
            }
            mHandler.sendEmptyMessageDelayed(SET_TOP_OFFSET, SET_TOP_OFFSET_DELAY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the widget drawable once the displayed call is no longer incoming, except for
        // answer-memo or bike calls, which keep it.
        final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        final boolean hasAnswerMemo =
                InCallUIFeature.hasFeature("automatic_answering_machine") &&
                        AnswerMemoUtils.isAutoAnswered();
        final boolean isBikeCall =
                InCallUIFeature.hasFeature("bike_mode") && BikeModeUtils.isBikeCall();

        if (call != null && call.getState() != Call.State.INCOMING &&
                !hasAnswerMemo && !isBikeCall && mIncomingCallImageWidget != null) {
            mIncomingCallImageWidget.clearDrawable();
        }

        // showAgifList is re-evaluated on every resume, because service availability can change
        // while the fragment is paused.
        if (InCallUIFeature.hasFeature("agif_reject_service")) {
            mRejectCallWithMsgContent.showAgifList(
                    AgifCallServiceUtils.isAvailableAgifCallService(getContext()));
        }
    }

    @Override
    public void onSelectAgifContents(Uri agifSelectUri) {
        if (mRejectCallWithMsgContent != null) {
            mRejectCallWithMsgContent.onSelectAgifContents(agifSelectUri);
        }
    }

    @Override
    public void onTrigger(View v, int target) {
    }

    @Override
    public void rejectCallWithMessage(String message) {
        // The reject goes to the presenter first. The reminder activity then starts only if
        // isCheckAddReminder allows it; a null message selects "rejected_compose_message", and any
        // text selects "rejected_fullscreen".
        getPresenter().rejectCallWithMessage(message);

        if (isCheckAddReminder()) {
            if (message == null) {
                InCallUtils.startActivitySendToReminder(
                        getContext(), "rejected_compose_message");
            } else {
                InCallUtils.startActivitySendToReminder(
                        getContext(), "rejected_fullscreen");
            }
        }
    }

    @Override
    public void rejectWithAnswerMemo() {
        Log.d(LOG_TAG, "rejectWithAnswerMemo!", true);
        // Puts the answer-memo controller into answering mode if one exists, closes an open
        // drawer, and refreshes the Agif container when its image view is shown.
        if (InCallPresenter.getInstance().getAnswerMemoController() != null) {
            InCallPresenter.getInstance().getAnswerMemoController().answeringMode();
        }

        if (mRejectCallWithMsgDrawer != null && mRejectCallWithMsgDrawer.isOpened()) {
            mRejectCallWithMsgDrawer.close();
        }

        if (UiAdapter.getInstance().isShowAgifImageView()) {
            UiAdapter.getInstance().updateAgifContainer(true);
        }
    }

    /**
     * Prefers the UiAdapter content-view size and falls back to the default display when either
     * dimension is not positive. For example, a content size of 0x1920 triggers the fallback; if
     * the content size is null, earlier positive values are kept.
     */
    public void setDisplaySize() {
        if (UiAdapter.getInstance().getContentViewSize() != null) {
            Point displaySize = UiAdapter.getInstance().getContentViewSize();
            mDisplayWidth = displaySize.x;
            mDisplayHeight = displaySize.y;
            Log.d(LOG_TAG, "setDisplaySize getContentViewSize - mDisplayWidth : "
                    + mDisplayWidth + " mDisplayHeight : " + mDisplayHeight);
        }

        if (mDisplayWidth <= 0 || mDisplayHeight <= 0) {
            Activity activity = getActivity();
            if (activity != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point displaySize = new Point();
                display.getSize(displaySize);
                mDisplayWidth = displaySize.x;
                mDisplayHeight = displaySize.y;
                Log.d(LOG_TAG, "setDisplaySize getDefaultDisplay - mDisplayWidth : "
                        + mDisplayWidth + " mDisplayHeight : " + mDisplayHeight);
            }
        }
    }

    @Override
    public void setDrawerTopOffset() {
    }

    @Override
    public void showAnswerUi(boolean show) {
        // If neither the answering-machine nor the bike-mode feature is on, the method always
        // proceeds; if either is on, it acts only once a view exists.
        if ((!InCallUIFeature.hasFeature("automatic_answering_machine")
                && !InCallUIFeature.hasFeature("bike_mode"))
                || getView() != null) {

            // A closed cover forces the UI hidden whatever value was asked for.
            if (AccessoryEventHandler.getInstance().isCoverClosed()) {
                show = false;
            }

            if (getView() != null) {
                getView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
            Log.d(LOG_TAG, "Show answer UI: " + show);

            // The widget is reset either way. Showing also refreshes its layout; hiding also stops
            // its animation and removes the arrow message.
            if (mIncomingCallImageWidget != null) {
                mIncomingCallImageWidget.reset();
                if (show) {
                    updateIncomingCallWidgetLayout();
                } else {
                    mIncomingCallImageWidget.clearAnimation();
                    mIncomingCallImageWidget.removeArrowMsg();
                }
            }
            // An open drawer is closed on both show and hide.
            if (mRejectCallWithMsgDrawer != null && mRejectCallWithMsgDrawer.isOpened()) {
                mRejectCallWithMsgDrawer.close();
            }
        }
    }

    @Override
    public void showMessageDialog() {
   }

    @Override
    public void showQuoteMark(boolean show) {
    }

    @Override
    public void showRejectCallWithMessage(boolean show) {
        // Hiding uses INVISIBLE, so the drawer keeps its layout space.
        if (mRejectCallWithMsgDrawer != null) {
            mRejectCallWithMsgDrawer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void showTargets(int mode) {
    }

    @Override
    public void showTargets(int mode, int count) {
    }

    public void showWaitingCallDialog(AlertDialog.Builder builder) {
        // A call made while a dialog is still referenced is ignored, even if that dialog is not
        // currently showing.
        if (mWaitingCallDialog == null) {
            mWaitingCallDialog = builder.create();
            WindowManager.LayoutParams lp = mWaitingCallDialog.getWindow().getAttributes();
            // Dims the content behind the dialog to half strength.
            lp.dimAmount = 0.5f;
            mWaitingCallDialog.getWindow().setAttributes(lp);
            mWaitingCallDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mWaitingCallDialog.show();
            // The dialog is shown first, and then the in-call UI is brought forward only if it is
            // not already showing.
            if (!InCallPresenter.getInstance().isShowingInCallUi()) {
                // Bring the in-call UI to the foreground.
                InCallPresenter.getInstance().bringToForeground(false);
            }
        }
    }

    @Override
    public void showWaitingCallDialog(String title, String hold, String end, int videoState) {
        // With the invisible-option feature, no dialog appears. The hold feature answers directly,
        // and the end feature hangs up first and then answers; with neither feature, this call
        // does nothing.
        if (InCallUIFeature.hasFeature("wating_calloption_invisible")) {
            Log.d(LOG_TAG, "showWaitingCallDialog : call answered without poup");
            if (InCallUIFeature.hasFeature("wating_calloption_hold")) {
                getPresenter().onAnswer(videoState);
            } else if (InCallUIFeature.hasFeature("wating_calloption_end")) {
                getPresenter().hangUpThenAnswer(0, videoState);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new android.view.ContextThemeWrapper(getActivity(),
                            R.style.AlertDialogDefault));
            // Item 0 (the hold label) answers through onAnswer, and item 1 (the end label) calls
            // hangUpThenAnswer(0, videoState).
            builder.setItems(new String[] { hold, end },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed and its field cleared before the presenter
                            // acts on the choice.
                            dismissWaitingCallPopup();
                            switch (which) {
                                case 0:
                                    getPresenter().onAnswer(videoState, getActivity());
                                    // With RCS enabled, an active share is ended through quitVSH
                                    // after answering; without an activity, sharing is treated as
                                    // inactive.
                                    if (InCallUIFeature.hasFeature("ims_rcs")) {
                                        boolean isSharing = false;
                                        if (getActivity() != null) {
                                            RcsShareUI rcsShareui = RcsShareUI.getInstance();
                                            isSharing = rcsShareui.isShareActive(getActivity());
                                        }
                                        Log.d(LOG_TAG, "showWaitingCallDialog: = " + isSharing,
                                                true);
                                        if (isSharing) {
                                            RcsShareUI.getInstance().quitVSH(getActivity());
                                        }
                                    }
                                    break;
                                case 1:
                                    getPresenter().hangUpThenAnswer(0, videoState);
                                    break;
                            }
                        }
                    });
            builder.setTitle(title);
            // Cancelling, for example with the back key, resets the image widget and clears the
            // dialog field.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelWaitingCallPopup();
                    dismissWaitingCallPopup();
                }
            });
            showWaitingCallDialog(builder);
        }
    }

    @Override
    public void showWaitingCallDialog(String title, String endFirst, String endSecond,
            String hold) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new android.view.ContextThemeWrapper(getActivity(), R.style.AlertDialogDefault));
        // The item index is passed straight to hangUpThenAnswer, so the order of endFirst,
        // endSecond and hold must match what the presenter expects for 0, 1 and 2.
        builder.setItems(new String[] { endFirst, endSecond, hold },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissWaitingCallPopup();
                        switch (which) {
                            case 0:
                                getPresenter().hangUpThenAnswer(0);
                                break;
                            case 1:
                                getPresenter().hangUpThenAnswer(1);
                                break;
                            case 2:
                                getPresenter().hangUpThenAnswer(2);
                                break;
                        }
                    }
                });
        builder.setTitle(title);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelWaitingCallPopup();
                dismissWaitingCallPopup();
            }
        });
        showWaitingCallDialog(builder);
    }

    @Override
    public void showWaitingCallDialog(String title, String endFirst, String endSecond,
            String hold, int videoState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new android.view.ContextThemeWrapper(getActivity(), R.style.AlertDialogDefault));
        // Same as the three-option dialog above, but videoState is also passed along with each
        // item index.
        builder.setItems(new String[] { endFirst, endSecond, hold },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissWaitingCallPopup();
                        switch (which) {
                            case 0:
                                getPresenter().hangUpThenAnswer(0, videoState);
                                break;
                            case 1:
                                getPresenter().hangUpThenAnswer(1, videoState);
                                break;
                            case 2:
                                getPresenter().hangUpThenAnswer(2, videoState);
                                break;
                        }
                    }
                });
        builder.setTitle(title);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelWaitingCallPopup();
                dismissWaitingCallPopup();
            }
        });
        showWaitingCallDialog(builder);
    }

    @Override
    public void showWaitingCallDialogGSM(String title, String release,
                String switchTo,
                String cancel, int videoState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new android.view.ContextThemeWrapper(getActivity(), R.style.AlertDialogDefault));
            // Item 0 answers (ending an active RCS share), item 1 answers with merge, and item 2
            // hangs up then answers; all carry videoState.
            builder.setItems(new String[] { release, switchTo, cancel },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissWaitingCallPopup();
                            switch (which) {
                                case 0:
                                    getPresenter().onAnswer(videoState);
                                    if (InCallUIFeature.hasFeature("ims_rcs")) {
                                        boolean isSharing = false;
                                        if (getActivity() != null) {
                                            RcsShareUI rcsShareui = RcsShareUI.getInstance();
                                            isSharing = rcsShareui.isShareActive(getActivity());
                                        }
                                        Log.d(LOG_TAG, "showWaitingCallDialogGSM: = " + isSharing,
                                                true);
                                        if (isSharing) {
                                            RcsShareUI.getInstance().quitVSH(getActivity());
                                        }
                                    }
                                    break;
                                case 1:
                                    getPresenter().onAnswerWithMerge(videoState);
                                    break;
                                case 2:
                                    getPresenter().hangUpThenAnswer(0, videoState);
                                    break;
                            }
                        }
                    });
            builder.setTitle(title);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelWaitingCallPopup();
                    dismissWaitingCallPopup();
                }
            });
            showWaitingCallDialog(builder);
        }

    @Override
    public void updateIncomingCallWidgetLayout() {
    }

    /**
     * Does nothing in this class; the drawer open and close listeners call it.
     */
    protected void updateNavigationBar() {
    }

    @Override
    public void updateSmartCallRejectMsg(Call call) {
        // Computes the same three flags as onFinishInflate, except that the whitepage state is
        // read for the given call.
        boolean isSmartCallWhitePage = false;
        if (InCallUIFeature.hasFeature("support_smart_call_whitepage")) {
            int state = SmartCallUtil.getSmartCallState(call);
            isSmartCallWhitePage = (state >= 2) ? true : false;
        }

        boolean isSmartCallWhoWho = false;
        if (InCallUIFeature.hasFeature("support_smart_call_whowho")) {
            isSmartCallWhoWho = (SmartCallUtil.getSmartCallName() != null) ? true : false;
        }

        boolean isSpamCall = false;
        if (InCallUIFeature.hasFeature("support_spam_call")) {
            if (SpamCallUtils.getIsSpam(getContext())) {
                isSpamCall = true;
            }
        }
        Log.i(LOG_TAG, "updateSmartCallRejectMsg ... isSmartCallWhitePage = " + isSmartCallWhitePage
                + ", isSmartCallWhoWho = " + isSmartCallWhoWho
                + ", isSmartCallSpamCall = " + isSpamCall);

        // Any of the three flags selects a block/report string. A spam-only call therefore also
        // gets the smart-call string, and the WhoWho variant appears only when that flag is set.
        if (isSmartCallWhitePage || isSmartCallWhoWho || isSpamCall) {
            if (mRejectCallWithMsgTextView != null) {
                mRejectCallWithMsgTextView.setText(getResources().getString(isSmartCallWhoWho
                        ? R.string.smart_call_block_report_number_whowho
                        : R.string.smart_call_block_report_number));
                mRejectCallWithMsgDrawer.getHandle().setContentDescription(getResources()
                    .getString(isSmartCallWhoWho ? R.string.smart_call_block_report_number_whowho
                            : R.string.smart_call_block_report_number));
                // Hides the Agif list and recomputes the drawer offset at once, not through the
                // delayed handler message.
                if (InCallUIFeature.hasFeature("agif_reject_service")) {
                    mRejectCallWithMsgContent.showAgifList(false /* visibility*/);
                    setDrawerTopOffset();
                }
            }
        } else {
            // Otherwise the label goes back to send_msg, and the handle description is rebuilt
            // from whether the drawer is open.
            if (mRejectCallWithMsgTextView != null) {
                mRejectCallWithMsgTextView.setText(getResources().getString(R.string.send_msg));

                if (mRejectCallWithMsgDrawer.isOpened()) {
                    setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), true);
                } else {
                    setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), false);
                }
            }
        }
    }

    @Override
    public void updateSpamCallRejectMsg(Call call) {
        // Checks spam through SpamCallUtils without testing the spam feature flag.
        boolean isSpamCall = false;
        if (SpamCallUtils.getIsSpam(getContext())) {
            isSpamCall = true;
        }
        Log.i(LOG_TAG, "updateSpamCallRejectMsg ... isSpamCall = " + isSpamCall);

        // The spam label is the reject and report texts joined with a slash; the Agif list is
        // hidden when that service feature is on.
        if (isSpamCall) {
            StringBuilder description = new StringBuilder();
            description.append(getText(R.string.incall_spam_call_reject));
            description.append("/");
            description.append(getText(R.string.incall_spam_call_report));
            mRejectCallWithMsgTextView.setText(description.toString());
            mRejectCallWithMsgDrawer.getHandle()
                    .setContentDescription(description.toString());
            if (InCallUIFeature.hasFeature("agif_reject_service")) {
                mRejectCallWithMsgContent.showAgifList(false /*isVisible*/);
                setDrawerTopOffset();
            }
        } else {
            if (mRejectCallWithMsgTextView != null) {
                mRejectCallWithMsgTextView.setText(getResources().getString(R.string.send_msg));

                if (mRejectCallWithMsgDrawer.isOpened()) {
                    setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), true);
                } else {
                    setDescriptionToHandle(mRejectCallWithMsgDrawer.getHandle(), false);
                }
            }
        }
    }
}

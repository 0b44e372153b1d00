/*
 * Drives the conference manager panel, one row per conference participant: each row gets a photo
 * or initial, name, number, HD icon, state label and its own elapsed-time timer, and its end and
 * separate buttons call the presenter. Showing, hiding and splitting the panel each build an
 * AnimatorSet, kept by mode in mAnimatorSets, that resizes the panel and fades the rows, while
 * updateActivity asks the hosting InCallActivity to animate its other views and toggles the touch
 * dead zone. A split also moves a group photo from the chosen row toward the call card's primary
 * photo, and only when that set ends does the presenter separate the connection. Ending a
 * participant plays a blink, a one-second pause and a fade-out before the presenter refreshes the
 * conference.
 */
package com.android.incallui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.common.ContactPhotoManager;
import com.android.incallui.CallCardUi;
import com.android.incallui.CallList;
import com.android.incallui.CallTimer;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallAnimationUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.MultiCallUtils;
import com.android.incallui.util.PhoneDateUtils;
import com.android.incallui.util.SALogging;
import com.android.incallui.util.SecOpenThemeUtils;
import com.samsung.android.app.SemMultiWindowManager;
import com.samsung.android.tsp.SemTspStateManager;
import com.samsung.android.view.interpolator.SmoothEaseOut;

/**
 * Fragment for the conference manager panel; the row views and presenter come from
 * ConferenceManagerFragment, and the row count is getPresenter().getMaxCallersInConference().
 */
@Deprecated
public class ConferenceManagerCsFragment extends ConferenceManagerFragment {

    /**
     * Tick period for each row's CallTimer, so a row's elapsed time is redrawn once a second.
     */
    private static final long CALL_TIME_UPDATE_INTERVAL_MS = 1000L;

    /**
     * Holds whichever row's state label was looked up last; it is re-read from the row each time
     * it is used.
     */
    private TextView mConferenceRowCallStateLabel;
    /**
     * Row being animated out after its call ended; -1 until
     * displayConferenceDisconnectingAnimation sets it, which must happen before either animation
     * listener below runs.
     */
    private int mEndCallRowId = -1;
    /**
     * Row whose separate button was tapped; the split animation's end listener reads it to choose
     * which connection to separate.
     */
    private int mSelectedRowId;

    private CallTimer mCallTimer;
    /**
     * One timer per row, created in onCreateView only when the layout inflated, so entries can be
     * null.
     */
    private CallTimer[] mCallTimers;

    private FrameLayout mConferencePanel;
    /**
     * Overlay image used only by the split animation to move a photo across the screen; hidden
     * again by updateConferencePanel.
     */
    private ImageView mPhotoViewForAnim;

    private final AlphaAnimation mAnimationFadeOut = new AlphaAnimation(1f, 0f);
    private final AlphaAnimation mAnimationBlink = new AlphaAnimation(1f, 0f);

    /**
     * One slot per AniMode, so a running show, hide or split set can be found, tested and ended
     * later.
     */
    private AnimatorSet[] mAnimatorSets = new AnimatorSet[AniMode.MAX];

    /**
     * Mode constants doubling as indexes into mAnimatorSets; MAX is the array size, not a mode.
     */
    private static class AniMode {
        public static final int SHOW = 0;
        public static final int HIDE = 1;
        public static final int SPLIT = 2;
        public static final int MAX = 3;

        public static String toString(int aniMode) {
            String aniString;

            switch (aniMode) {
                case SHOW:
                    aniString = "SHOW";
                    break;
                case HIDE:
                    aniString = "HIDE";
                    break;
                case SPLIT:
                    aniString = "SPLIT";
                    break;
                case MAX:
                    aniString = "MAX";
                    break;
                default:
                    aniString = "UNKNOWN";
                    break;
            }
            return aniString;
        }
    }

    /**
     * First stage of the ended-participant sequence: dims the row's info while the blink plays,
     * then shows the ended label and after 1000 ms starts mAnimationFadeOut on the whole row.
     */
    private Animation.AnimationListener mAnimationBlinkTextListener =
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(this, "mAnimationBlinkTextListener - onAnimationStart");
                    setConferenceListAlpha(mEndCallRowId, 0.4f);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(this, "mAnimationBlinkTextListener - onAnimationEnd");
                    setConferenceRowCallStateLabelText(mEndCallRowId,
                            getString(R.string.card_title_call_ended));
                    // Let the end call state text stay for a while

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Log.d(this, "mAnimationFadeOut after 1000ms");
                            // mEndCallRowId is read when the delayed runnable fires, so a newer
                            // disconnect started in that second animates the newer row.
                            mConferenceCallList[mEndCallRowId].startAnimation(mAnimationFadeOut);
                        }
                    }, 1000);
                }
            };

    /**
     * Last stage of the sequence: clears the label, lets the presenter refresh the conference now
     * that the row is gone from view, and restores the row's info alpha for reuse.
     */
    private Animation.AnimationListener mAnimationFadeOutListener =
            new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.d(this, "mAnimationFadeOutListener - onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.d(this, "mAnimationFadeOutListener - onAnimationEnd");
                    setConferenceRowCallStateLabelText(mEndCallRowId, "");
                    getPresenter().manageConferenceUpdateAfterAnim();

                    setConferenceListAlpha(mEndCallRowId, 1.0f);
                }
            };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(this, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        if (UiAdapter.getInstance().getConferenceCallManagerShowingState()) {
            Log.d(this, "onConfigurationChanged() Hide ManageConferencePanel");
            animateForHide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sec_conference_manager_fragment,
                container, false);

        if (view != null) {
            mConferencePanel = (FrameLayout) view.findViewById(R.id.manageConferencePanel);
            mPhotoViewForAnim = (ImageView) view.findViewById(R.id.callerPhotoForAnim);
        }

        // The five row ids below cap the row count, so the presenter's maximum must not exceed
        // five or the lookup goes past the array.
        mConferenceCallList = new ViewGroup[getPresenter().getMaxCallersInConference()];
        final int[] callerIds = new int[] {
                R.id.caller0, R.id.caller1, R.id.caller2, R.id.caller3, R.id.caller4 };

        int maxCallersInConference = getPresenter().getMaxCallersInConference();
        mCallTimers = new CallTimer[maxCallersInConference];

        if (view != null) {
            for (int index = 0; index < maxCallersInConference; ++index) {
                mConferenceCallList[index] = (ViewGroup) view
                        .findViewById(callerIds[index]);
                // Each row gets its own timer bound to its index, so ticks redraw only that row.
                makeCallTimers(index);
            }
        }

        mContactPhotoManager = ContactPhotoManager.getInstance(getActivity().getApplicationContext());
        mActionBarElevation = (int) getResources().getDimension(R.dimen.incall_action_bar_elevation);

        getPresenter().startCallTimer();

        registerListeners();

        return view;
    }

    /**
     * Order matters: the presenter's timer and listeners stop first, then any running set is
     * ended, which fires its end listener at once, and finally the row timers are cancelled.
     */
    @Override
    public void onDestroyView() {
        Log.d(this, "onDestroyView ", true);
        getPresenter().stopCallTimer();

        unregisterListeners();
        super.onDestroyView();

        endAnimatorSetsRunning();
        cancelConferenceCallTimers();
    }

    @Override
    public void updateForCover(boolean isCoverOpened) {
        Log.d(this, "onCoverStateChanged() Hide ManageConferencePanel");
        animateForHide();
        if (mAnimatorSets[AniMode.HIDE] != null && mAnimatorSets[AniMode.HIDE].isRunning()) {
            mAnimatorSets[AniMode.HIDE].end();
        }
        if (getView() != null) {
            getView().setVisibility(View.GONE);
        }
    }

    @Override
    public void updateForMobileKeyboard() {
        if (UiAdapter.getInstance().getConferenceCallManagerShowingState()) {
            Log.d(this, "onMobileKeyboardChanged() Hide ManageConferencePanel");

            animateForHide();
            updateConferencePanel();
        }
    }

    @Override
    public void setVisible(boolean on) {
        CallList calls = CallList.getInstance();
        if (getView() == null) {
            Log.d(this, "getView is null");
            return;
        }
        if (on) {
            getPresenter().init(getActivity(), calls);
            updateConferencePanel();
            if (getView().getVisibility() != View.VISIBLE) {
                animateForShow();
            }
        } else {
            // A show still running is ended first so its listeners settle before the panel is
            // hidden.
            endAnimatorSetRunning(AniMode.SHOW);

            if (getView().getVisibility() == View.VISIBLE) {
                // When there is no call to display the panel goes GONE at once with no hide
                // animation, and the activity's other views are reverted without animation.
                boolean hasHandlerMessages =
                        InCallUtils.getCallToDisplay(calls, null, true) == null;
                if (hasHandlerMessages) {
                    getView().setVisibility(View.GONE);
                    InCallActivity inCallActivity = (InCallActivity) getActivity();
                    if ((inCallActivity != null)
                            && (inCallActivity.getAnimationCenter() != null)) {
                        inCallActivity.getAnimationCenter().revertForManager(false);
                    }
                } else {
                    animateForHide();
                }
            }
            // Row timers stop whenever the panel is hidden, whichever path was taken.
            cancelConferenceCallTimers();
        }
    }

    @Override
    public final void setupEndButtonForRow(final int rowId, boolean isShown) {
        final View endButton = mConferenceCallList[rowId].findViewById(
                R.id.conferenceCallerDisconnect);
        Drawable drawable = getResources()
                .getDrawable(R.drawable.voicecall_multiparty_btn_endcall);

        ((TextView) endButton).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        final int rippleSize = getActivity().getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.sec_conference_caller_disconnect_size);
        final int rippleMargin = getActivity().getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.conference_call_ripple);
        GraphicResourceUtils.setRippleSize(endButton, rippleSize, rippleSize, rippleMargin,
                rippleMargin);

        if (isShown) {
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(this, "endButton is clicked: " + rowId, true);
                    getPresenter().endConferenceConnection(rowId);
                    logging("Drop");
                }
            });
            endButton.setVisibility(View.VISIBLE);
        } else {
            endButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void setupSeparateButtonForRow(int rowId, boolean isShown) {
        final View separateButton = mConferenceCallList[rowId].findViewById(
                R.id.conferenceCallerSeparate);
        final View separateButtonLayout = mConferenceCallList[rowId].findViewById(
                R.id.llayoutConferenceCallerSeparate);

        final int rippleWidth = getActivity().getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.sec_conference_caller_separate_layout_width);
        final int rippleHeight = getActivity().getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.sec_conference_call_item_height);
        final int rippleMargin = getActivity().getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.conference_call_ripple);
        GraphicResourceUtils.setRippleSize(separateButton, rippleWidth, rippleHeight,
                rippleMargin, rippleMargin);

        if (isShown) {
            separateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectedRowId = (Integer) view.getTag();
                    Log.d(this, "separateButton is clicked: " + mSelectedRowId, true);
                    animateForSplit(mSelectedRowId);
                    logging("Split");
                }
            });
            separateButton.setTag(new Integer(rowId));
            separateButtonLayout.setVisibility(View.VISIBLE);
        } else {
            separateButtonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void displayCallerInfoForConferenceRow(int rowId, String name, String phoneNumber,
            String label, String photoId, Uri photoUri, Drawable photo, boolean isRepresentedByImage,
            boolean isVolteCall) {
        displayCallerInfoForConferenceRow(rowId, name, phoneNumber, label,
                photoId, photoUri, photo, isRepresentedByImage, isVolteCall, -1, false);
    }

    @Override
    public final void displayCallerInfoForConferenceRow(int rowId, String name, String phoneNumber,
            String label, String photoId, Uri photoUri, Drawable photo, boolean isRepresentedByImage,
            boolean isVolteCall, int callState) {
        displayCallerInfoForConferenceRow(rowId, name, phoneNumber, label,
                photoId, photoUri, photo, isRepresentedByImage, isVolteCall, callState, true);
    }

    @Override
    public void setConferenceListAlpha(int rowId, float alpha) {
        if (mConferenceCallList == null)
            return;
        View conferenceCallInfo = mConferenceCallList[rowId]
                .findViewById(R.id.conferenceCallerInfo);
        conferenceCallInfo.setAlpha(alpha);
    }

    @Override
    public void resetConferenceListAlpha() {
        if (mConferenceCallList == null)
            return;
        int maxCallersInConference = getPresenter().getMaxCallersInConference();
        for (int index = 0; index < maxCallersInConference; ++index) {
            setConferenceListAlpha(index, 1.0f);
        }
    }

    @Override
    public void displayConferenceDisconnectingAnimation(int endCallRowId) {
        Log.d(this, "displayConferenceDisconnectingAnimation - endCallRowId : "
                + endCallRowId);

        mEndCallRowId = endCallRowId;

        mAnimationBlink.setAnimationListener(mAnimationBlinkTextListener);

        mConferenceRowCallStateLabel = (TextView) mConferenceCallList[mEndCallRowId]
                .findViewById(R.id.conferenceRowCallStateLabel);
        if (mConferenceRowCallStateLabel != null) {
            mConferenceRowCallStateLabel
                    .setText(R.string.card_title_call_ended);
            mConferenceRowCallStateLabel.startAnimation(mAnimationBlink);
        }

        mAnimationFadeOut.setDuration(700);
        mAnimationFadeOut.setAnimationListener(mAnimationFadeOutListener);

        View endButton = mConferenceCallList[mEndCallRowId]
                .findViewById(R.id.conferenceCallerDisconnect);

        View separateButton = mConferenceCallList[mEndCallRowId]
                .findViewById(R.id.llayoutConferenceCallerSeparate);

        endButton.setVisibility(View.INVISIBLE);

        // Only a visible separate layout is made INVISIBLE; one already GONE stays GONE so the row
        // layout is not changed.
        if (separateButton.getVisibility() == View.VISIBLE)
            separateButton.setVisibility(View.INVISIBLE);

        getPresenter().startCallTimer();
    }

    @Override
    public void setPrimaryCallElapsedTime(int rowId, String callTimeElapsedLabel) {
        setConferenceRowCallStateLabelText(rowId, callTimeElapsedLabel);
    }

    /**
     * Not private, so other code can hide the panel; a second call while a hide runs is ignored,
     * and if the panel is not marked as showing the view is simply made GONE.
     */
    public void animateForHide() {
        if (isAnimatorSetRunning(AniMode.HIDE)) {
            Log.d(this, "animateForHide...isRunning");
            // no-op if a hide animatorset is running
            return;
        }

        if (!UiAdapter.getInstance().getConferenceCallManagerShowingState()) {
            Log.d(this, "animateForHide...already hide");
            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }
            return;
        }
        Log.d(this, "animateForHide... : " + AniMode.toString(AniMode.HIDE));
        ValueAnimator backgroundAnim = getShrinkAnimator(AniMode.HIDE);
        mAnimatorSets[AniMode.HIDE] = new AnimatorSet();
        animate(mAnimatorSets[AniMode.HIDE], AniMode.HIDE, backgroundAnim);
        updateActivity(AniMode.HIDE);
    }

    @Override
    public boolean isFragmentVisible() {
        return !(isAnimatorSetRunning(AniMode.HIDE) || isAnimatorSetRunning(AniMode.SPLIT))
                && super.isFragmentVisible();
    }

    private void setConferenceRowCallStateLabelText(int index, String text) {
        mConferenceRowCallStateLabel = (TextView) mConferenceCallList[index]
                .findViewById(R.id.conferenceRowCallStateLabel);
        if (mConferenceRowCallStateLabel != null) {
            mConferenceRowCallStateLabel.setVisibility(View.VISIBLE);
            mConferenceRowCallStateLabel.setText(text);
        }
    }

    /**
     * Any show still running is ended before a new one replaces it in mAnimatorSets.
     */
    private void animateForShow() {
        endAnimatorSetRunning(AniMode.SHOW);

        Log.d(this, "animateForShow... : " + AniMode.toString(AniMode.SHOW));
        ValueAnimator backgroundAnim = getShrinkAnimator(AniMode.SHOW);
        mAnimatorSets[AniMode.SHOW] = new AnimatorSet();
        animate(mAnimatorSets[AniMode.SHOW], AniMode.SHOW, backgroundAnim);
        updateActivity(AniMode.SHOW);
    }

    /**
     * Builds the split set in order: photo move, panel shrink, panel set to full height as the
     * start point, then the row fades; the duration set on the whole set overrides each child's,
     * so all parts take the hide duration.
     */
    private void animateForSplit(int rowId) {
        Log.d(this, "animateForSplit... : " + AniMode.toString(AniMode.SPLIT));
        CallCardUi callCardUi = UiAdapter.getInstance().getCallCardUi();
        // Without a call card there is no target for the photo, so no split happens and the
        // connection is not separated.
        if (callCardUi == null) {
            return;
        }

        mAnimatorSets[AniMode.SPLIT] = new AnimatorSet();
        photoViewPlay(mAnimatorSets[AniMode.SPLIT], callCardUi, rowId);
        ValueAnimator backgroundAnim = getShrinkAnimator(AniMode.SPLIT);
        mAnimatorSets[AniMode.SPLIT].play(backgroundAnim);
        setConferencePanelLayoutParams(getConferenceCallManagerHeight());
        animatePlays(mAnimatorSets[AniMode.SPLIT], AniMode.SPLIT);
        int duration = this.getResources().getInteger(R.integer.manage_info_hide_animation_duration);
        mAnimatorSets[AniMode.SPLIT].setInterpolator(new SmoothEaseOut());
        mAnimatorSets[AniMode.SPLIT].setDuration(duration).addListener(
                getAnimatorListener(AniMode.SPLIT));

        updateActivity(AniMode.SPLIT);
        mAnimatorSets[AniMode.SPLIT].start();
    }

    /**
     * Returns an animator of panel height: SHOW grows from the top margin to the full height, HIDE
     * and SPLIT shrink from full height to 0; SPLIT gets no duration here because animateForSplit
     * sets it on the set. Any other mode returns null.
     */
    private ValueAnimator getShrinkAnimator(int aniMode) {
        ValueAnimator shrinkAnimator = null;
        int start = 0;
        int end = 0;
        switch (aniMode) {
            case AniMode.SHOW:
                start = getManagerTopMargin();
                end = getConferenceCallManagerHeight();
                int duration = getResources().getInteger(R.integer.manage_info_animation_duration);
                shrinkAnimator = ValueAnimator.ofInt(start, end);
                shrinkAnimator.setDuration(duration);
                shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int layoutHeight = (Integer) animation.getAnimatedValue();
                        setConferencePanelLayoutParams(layoutHeight);
                    }
                });
                break;
            case AniMode.HIDE:
                start = getConferenceCallManagerHeight();
                end = 0;
                duration = getResources().getInteger(
                        R.integer.manage_info_hide_animation_duration);
                shrinkAnimator = ValueAnimator.ofInt(start, end);
                shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int layoutHeight = (Integer) animation.getAnimatedValue();
                        setConferencePanelLayoutParams(layoutHeight);
                    }
                });
                shrinkAnimator.setDuration(duration);
                break;
            case AniMode.SPLIT:
                start = getConferenceCallManagerHeight();
                end = 0;
                shrinkAnimator = ValueAnimator.ofInt(start, end);
                shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int layoutHeight = (Integer) animation.getAnimatedValue();
                        setConferencePanelLayoutParams(layoutHeight);
                    }
                });
                break;
            default:
                break;
        }
        return shrinkAnimator;
    }

    /**
     * Adds the panel animator, the row fades and the mode's end listener, then starts the set with
     * a SmoothEaseOut interpolator.
     */
    private AnimatorSet animate(AnimatorSet animatorSet, int aniMode, ValueAnimator animation) {
        animatorSet.play(animation);
        animatePlays(animatorSet, aniMode);
        animatorSet.addListener(getAnimatorListener(aniMode));

        // For SHOW the view must be made VISIBLE before starting, or the growing panel and
        // fading-in rows would not be seen.
        if (aniMode == AniMode.SHOW) {
            getView().setVisibility(View.VISIBLE);
        }
        animatorSet.setInterpolator(new SmoothEaseOut());
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Adds one alpha animator per row to the set, all played together.
     */
    private void animatePlays(AnimatorSet animSet, int aniMode) {
        int maxCallersInConference = getPresenter().getMaxCallersInConference();
        ObjectAnimator[] itemAnim = new ObjectAnimator[maxCallersInConference];
        int duration = 0;

        switch (aniMode) {
            case AniMode.SHOW:
                duration = getResources().getInteger(R.integer.manage_item_animation_duration);
                for (int index = 0; index < maxCallersInConference; index++) {
                    mConferenceCallList[index].setAlpha(0.0f);
                    itemAnim[index] = ObjectAnimator.ofFloat(mConferenceCallList[index],
                            View.ALPHA, 1);
                    // Rows fade in one after another: with a duration of 300, rows 0 to 4 take
                    // 300, 450, 600, 750 and 900 ms.
                    itemAnim[index].setDuration(duration + (duration / 2 * index));
                    animSet.play(itemAnim[index]);
                }
                break;
            case AniMode.HIDE:
                duration = getResources().getInteger(
                        R.integer.manage_item_hide_animation_duration);
                for (int index = 0; index < maxCallersInConference; index++) {
                    itemAnim[index] = ObjectAnimator.ofFloat(mConferenceCallList[index],
                            View.ALPHA, 0);
                    itemAnim[index].setDuration(duration);
                    animSet.play(itemAnim[index]);
                }
                break;
            case AniMode.SPLIT:
                duration = getResources().getInteger(R.integer.manage_item_hide_animation_duration);
                for (int index = 0; index < maxCallersInConference; index++) {
                    // Null rows are skipped here because a split can run after the rows were only
                    // partly built.
                    if (mConferenceCallList[index] != null) {
                        itemAnim[index] = ObjectAnimator.ofFloat(mConferenceCallList[index],
                                View.ALPHA, 0);
                        itemAnim[index].setDuration(duration);
                        mAnimatorSets[aniMode].play(itemAnim[index]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Places mPhotoViewForAnim over the chosen row's photo, shows a group image in it and adds X
     * and Y moves that land it on the call card's primary photo.
     */
    private void photoViewPlay(AnimatorSet animSet, CallCardUi callCardUi, int rowId) {
        ImageView photoView =
                (ImageView) mConferenceCallList[rowId].findViewById(R.id.callerPhoto);
        if (photoView == null) {
            return;
        }
        View collapseView = callCardUi.getPrimaryPhotoView();
        if (collapseView == null) {
            return;
        }

        int startX = 0;
        int startY = 0;

        int endX = 0;
        int endY = 0;
        Drawable drawable = SecOpenThemeUtils.getContactsDefaultImageShape(InCallApp.getInstance()
                .getApplicationContext(), R.drawable.voicecall_multiparty_group_img,
                (int) (getResources().getDimension(R.dimen.sec_multiparty_call_photo_size)));
        mPhotoViewForAnim.setImageDrawable(drawable);
        startY = CallAnimationUtils.getPositionTop(photoView);
        startX = CallAnimationUtils.getPositionLeft(photoView);
        endY = CallAnimationUtils.getPositionTop(collapseView);
        endX = CallAnimationUtils.getPositionLeft(collapseView);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPhotoViewForAnim
                .getLayoutParams();
        // Positions are taken from CallAnimationUtils and the top margin is reduced by the window
        // caption height; e.g. a row photo at (40, 500) and a target at (200, 120) gives moves of
        // 160 and -380.
        params.topMargin = startY - getCaptionHeight();
        mPhotoViewForAnim.setLayoutParams(params);
        mPhotoViewForAnim.setTranslationX(0);
        mPhotoViewForAnim.setTranslationY(0);
        mPhotoViewForAnim.setVisibility(View.VISIBLE);
        ObjectAnimator itemAnimX = ObjectAnimator.ofFloat(mPhotoViewForAnim,
                View.TRANSLATION_X, endX - startX);
        ObjectAnimator itemAnimY = ObjectAnimator.ofFloat(mPhotoViewForAnim,
                View.TRANSLATION_Y, endY - startY);
        animSet.play(itemAnimX).with(itemAnimY);
    }

    /**
     * Returns the end listener for a mode, or null for an unknown mode.
     */
    private Animator.AnimatorListener getAnimatorListener(int aniMode) {
        Animator.AnimatorListener animatorListener = null;
        switch (aniMode) {
            case AniMode.SHOW:
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d(this, "manage animation end...");
                        int maxConferencesInCalls = getPresenter()
                                .getMaxCallersInConference();
                        for (int index = 0; index < maxConferencesInCalls; ++index) {
                            // Leaves every row fully opaque when the show ends, whatever alpha the
                            // fade reached.
                            mConferenceCallList[index].setAlpha(1.0f);
                        }
                    }
                };
                break;
            case AniMode.HIDE:
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d(this, "hide animation end...");

                        if (getView() == null) {
                            return;
                        }

                        getView().setVisibility(View.GONE);
                        // With the "support_folder_hardkey" feature the activity is also told the
                        // manager is closed.
                        if (InCallUIFeature.hasFeature("support_folder_hardkey")) {
                            if (getActivity() != null) {
                                ((InCallActivity) getActivity()).showConferenceCallManager(false);
                            }
                        }
                    }
                };
                break;
            case AniMode.SPLIT:
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Log.d(this, "split animation end...");
                        if (getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                        // The connection is separated only after the animation, so the row fades
                        // before the presenter changes the conference.
                        getPresenter().separateConferenceConnection(mSelectedRowId);

                        if (getActivity() != null) {
                            InCallActivity inCallActivity = (InCallActivity) getActivity();
                            if (inCallActivity.getCallCardFragment() != null) {
                                inCallActivity.getCallCardFragment().setViewStatePostSplit();
                            }
                        }

                        int maxConferencesInCalls = getPresenter()
                                .getMaxCallersInConference();

                        // Rows are restored to full alpha after the split, since the same rows are
                        // reused the next time the panel is shown.
                        for (int index = 0; index < maxConferencesInCalls; ++index) {
                            if (mConferenceCallList[index] != null) {
                                mConferenceCallList[index].setAlpha(1.0f);
                            }
                        }
                    }
                };
                break;
            default:
                break;
        }
        return animatorListener;
    }

    private boolean isAnimatorSetRunning(int aniMode) {
        return isAnimatorSetRunning(mAnimatorSets[aniMode]);
    }

    private boolean isAnimatorSetRunning(AnimatorSet animatorSet) {
        if (animatorSet != null && animatorSet.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * Ends the mode's set only if it is running and reports whether it was; ending jumps to the
     * final values and runs the set's end listener at once.
     */
    private boolean endAnimatorSetRunning(int aniMode) {
        boolean isEnd = isAnimatorSetRunning(mAnimatorSets[aniMode]);
        if (isEnd) {
            mAnimatorSets[aniMode].end();
        }
        return isEnd;
    }

    private boolean endAnimatorSetRunning(AnimatorSet animatorSet) {
        boolean isEnd = isAnimatorSetRunning(animatorSet);
        if (isEnd) {
            animatorSet.end();
        }
        return isEnd;
    }

    /**
     * Used on view teardown; null slots are skipped by the running check.
     */
    private void endAnimatorSetsRunning() {
        for (AnimatorSet a : mAnimatorSets) {
            endAnimatorSetRunning(a);
        }
    }

    /**
     * Keeps the activity in step with the panel: SHOW asks the animation center to animate for the
     * manager and turns the dead zone on; SPLIT and HIDE revert those views, tell the call card to
     * animate for a hidden manager and turn the dead zone off.
     */
    private void updateActivity(int aniMode) {
        InCallActivity inCallActivity = (InCallActivity) getActivity();
        if (inCallActivity != null) {
            switch (aniMode) {
                case AniMode.SHOW:
                    if (inCallActivity.getAnimationCenter() != null) {
                        inCallActivity.getAnimationCenter().animateForManager(true);
                    }
                    setDeadZone(inCallActivity, true);
                    break;
                case AniMode.SPLIT:
                case AniMode.HIDE:
                    if (inCallActivity.getAnimationCenter() != null) {
                        inCallActivity.getAnimationCenter().revertForManager(true);
                    }
                    if (inCallActivity.getCallCardFragment() != null) {
                        inCallActivity.getCallCardFragment().animateForHideManager(true);
                    }
                    setDeadZone(inCallActivity, false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only with the "support_touch_dead_zone" feature; a null value in the bundle is what turns
     * the zone off.
     */
    private void setDeadZone(Activity activity, boolean show) {
        if (InCallUIFeature.hasFeature("support_touch_dead_zone")) {
            Bundle bundle = new Bundle();
            bundle.putString("deadzone_v2", show ? "0, 6.67%, 70%" : null);
            SemTspStateManager.setDeadZone(activity.getWindow().getDecorView(), bundle);
        }
    }

    private void setConferencePanelLayoutParams(int height) {
        // A value below WRAP_CONTENT leaves the top margin unchanged
        setConferencePanelLayoutParams(height, -3);
    }

    /**
     * Any value below WRAP_CONTENT skips that field, so MATCH_PARENT, WRAP_CONTENT and pixel sizes
     * are set while -3 keeps the current value.
     */
    private void setConferencePanelLayoutParams(int height, int topMargin) {
        if (mConferencePanel != null) {
            FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) mConferencePanel
                    .getLayoutParams();
            if (height >= ViewGroup.LayoutParams.WRAP_CONTENT) {
                layout.height = height;
            }
            if (topMargin >= ViewGroup.LayoutParams.WRAP_CONTENT) {
                layout.topMargin = topMargin;
            }
            mConferencePanel.setLayoutParams(layout);
        }
    }

    /**
     * Resets the panel to its full height and top margin, hides the split photo and makes all rows
     * opaque, undoing what an interrupted show, hide or split may have left.
     */
    private void updateConferencePanel() {
        setConferencePanelLayoutParams(getConferenceCallManagerHeight(), getManagerTopMargin());

        if (mPhotoViewForAnim != null) {
            mPhotoViewForAnim.setVisibility(View.GONE);
        }
        if (mConferenceCallList == null) {
            return;
        }
        int maxCallersInConference = getPresenter().getMaxCallersInConference();
        for (int index = 0; index < maxCallersInConference; ++index) {
            mConferenceCallList[index].setAlpha(1.0f);
        }
    }

    /**
     * Looks up the row's child views and hands each to its update method; showOnlyName is true
     * only in the variant that carries a call state.
     */
    private void displayCallerInfoForConferenceRow(int rowId, String name, String phoneNumber,
            String label, String photoId, Uri photoUri, Drawable photo, boolean isRepresentedByImage,
            boolean isVolteCall, int callState, boolean showOnlyName) {
        final ImageView contactPhoto = (ImageView) mConferenceCallList[rowId]
                .findViewById(R.id.callerPhoto);
        TextView photoText = (TextView) mConferenceCallList[rowId]
                .findViewById(R.id.callerPhotoText);
        final TextView nameTextView = (TextView) mConferenceCallList[rowId]
                .findViewById(R.id.conferenceCallerName);
        final TextView phoneNumberTextView = (TextView) mConferenceCallList[rowId]
                .findViewById(R.id.conferenceCallerNumber);
        final TextView phoneLabelTextView = (TextView) mConferenceCallList[rowId]
                .findViewById(R.id.conferenceCallerNumberType);
        final ImageView hdIcon = (ImageView) mConferenceCallList[rowId]
                .findViewById(R.id.conferenceHDIcon);
        final TextView callState1 = (TextView) mConferenceCallList[rowId]
                .findViewById(R.id.conferenceCallState);

        // photoId is passed into updatePhotoView's numberLabel parameter and photoUri into
        // numberUri.
        updatePhotoView(contactPhoto, rowId, name, phoneNumber, photoId, photoUri, photo,
                isRepresentedByImage, photoText, showOnlyName);
        updateNameOrNumberView(nameTextView, phoneNumberTextView, phoneLabelTextView,
                name, phoneNumber, label, showOnlyName);
        updateHdIconView(hdIcon, isVolteCall, showOnlyName);
        if (showOnlyName) {
            updateStateView(callState1, rowId, callState);
            startOrCancelCallTimer(rowId, callState);
        }
    }

    /**
     * With showOnlyName it shows the given photo, else loads a directory photo for the URI, else
     * the single default image. Otherwise it shows the photo, or the name's first letter over an
     * empty image, or the default image.
     */
    private void updatePhotoView(ImageView imageView, int rowId, String displayName,
            String number, String numberLabel, Uri numberUri, Drawable photo,
            boolean isRepresentedByImage, TextView photoText, boolean showOnlyName) {
        if (imageView == null) {
            return;
        }

        final Context context = InCallApp.getInstance().getApplicationContext();
        final int size = (int) getResources().getDimension(R.dimen.sec_multiparty_call_photo_size);


        if (showOnlyName) {
            if (photo != null && isRepresentedByImage) {
                imageView.setImageDrawable(SecOpenThemeUtils.getContactsDefaultImageShape(context,
                        photo, size));
            } else if (numberUri != null) {
                ContactPhotoManager.DefaultImageRequest request = new ContactPhotoManager.DefaultImageRequest(
                        displayName, numberLabel, true);
                mContactPhotoManager.loadDirectoryPhoto(imageView, numberUri, false, true, request);
            } else {
                Drawable drawable = SecOpenThemeUtils.getContactsDefaultImageShape(context,
                        getResources().getDrawable(R.drawable.voicecall_multiparty_single_img),
                        size);
                imageView.setImageDrawable(drawable);
            }
        } else {

            Log.d(this, "OpenTheme: Call SecOpenThemeUtils.setPhotoViewBackground(" + rowId + ")");

            SecOpenThemeUtils.setPhotoIDShape(context, imageView, rowId, true);


            if (photo != null && isRepresentedByImage) {
                imageView.setImageDrawable(SecOpenThemeUtils.getContactsDefaultImageShape(context,
                        photo, size));

                if (photoText != null) {
                    photoText.setVisibility(View.GONE);
                }
            } else {
                String first = null;
                // Only a name starting with a letter gives an initial, e.g. "alice" gives "A"
                // while "+1 555" gives none.
                if (displayName != null && photoText != null && !TextUtils.isEmpty(displayName) &&
                        Character.isLetter(displayName.charAt(0))) {
                    first = displayName.substring(0, 1).toUpperCase();
                }

                // Falls back to the default image when there is no initial, no number or the
                // number is a voicemail number, and hides the initial's text.
                if (TextUtils.isEmpty(first) || number == null
                        || PhoneNumberUtils.isVoiceMailNumber(number)) {
                    Drawable drawable = SecOpenThemeUtils.getContactsDefaultImageShape(context,
                            getResources().getDrawable(R.drawable.voicecall_multiparty_single_img),
                            size);
                    imageView.setImageDrawable(drawable);

                    if (photoText != null) {
                        photoText.setVisibility(View.GONE);
                    }
                } else {
                    imageView.setImageDrawable(null);
                    if (photoText != null) {
                        photoText.setText(first);
                        photoText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The parameter named number carries the label text. With showOnlyName an empty name puts the
     * phone number in the name view; otherwise only the name is shown and number and label are
     * hidden.
     */
    private void updateNameOrNumberView(TextView nameView, TextView PhoneNumberView,
            TextView PhoneLabelView, String name, String phoneNumber, String number,
            boolean showOnlyName) {

        if (nameView == null || PhoneNumberView == null || PhoneLabelView == null) {
            return;
        }

        if (showOnlyName) {
            // require displaying Name and Phone number separately.
            if (TextUtils.isEmpty(name)) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(phoneNumber);

                PhoneNumberView.setVisibility(View.GONE);
                PhoneLabelView.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(name);

                if (TextUtils.isEmpty(phoneNumber)) {
                    PhoneNumberView.setVisibility(View.GONE);
                    PhoneLabelView.setVisibility(View.GONE);
                } else {
                    PhoneNumberView.setVisibility(View.VISIBLE);
                    PhoneNumberView.setText(phoneNumber);
                    PhoneLabelView.setVisibility(View.VISIBLE);
                    PhoneLabelView.setText(number);
                }
            }
            // For an enhanced voice conference the number and label are hidden even when a number
            // was set above.
            if (MultiCallUtils.isEnhancedVoiceConferenceCall()) {
                PhoneNumberView.setVisibility(View.GONE);
                PhoneLabelView.setVisibility(View.GONE);
            }
        } else {
            nameView.setText(name);
            PhoneNumberView.setVisibility(View.GONE);
            PhoneLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * With showOnlyName the icon follows isVolteCall; otherwise it changes only under the
     * "vzw_volte_ui" feature and keeps its current visibility elsewhere.
     */
    private void updateHdIconView(ImageView hdIcon, boolean isVolteCall, boolean showOnlyName) {
        if (hdIcon == null) {
            return;
        }

        if (showOnlyName) {
            hdIcon.setVisibility(isVolteCall ? View.VISIBLE : View.GONE);
        } else {
            if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                hdIcon.setVisibility(isVolteCall ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The label is always made visible; states 5 and 6 show dialing and restore every row, 3 only
     * dims the row, 8 shows on hold and dims the row, 9 shows ended, and other states leave the
     * text unchanged.
     */
    private void updateStateView(TextView callState, int rowId, int state) {
        if (callState == null) {
            return;
        }
        callState.setVisibility(View.VISIBLE);
        switch (state) {
            case 5:
            case 6:
                callState.setText(R.string.card_title_dialing);
                resetConferenceListAlpha();
                break;
            case 3:
                setConferenceListAlpha(rowId, 0.4f);
                break;
            case 8:
                callState.setText(R.string.card_title_on_hold);
                setConferenceListAlpha(rowId, 0.4f);
                break;
            case 9:
                callState.setText(R.string.card_title_call_ended);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the root view's top position only when SemMultiWindowManager reports mode 1, and 0
     * otherwise, so photoViewPlay can adjust its start margin.
     */
    private int getCaptionHeight() {
        int captionHeight = 0;
        SemMultiWindowManager mw = new SemMultiWindowManager();
        boolean isMWMode = mw.getMode() == 1;
        if (isMWMode) {
            View root = getView();
            if (root != null) {
                captionHeight = CallAnimationUtils.getPositionTop(root);
            }
        }
        return captionHeight;
    }

    /**
     * State 7 starts the row's timer if it is not already running and restores all rows' alpha;
     * any other state cancels the timer, so the row's time text stops updating.
     */
    private void startOrCancelCallTimer(int rowId, int state) {
        if (state == 7) {
            if (!mCallTimers[rowId].isRunning()) {
                mCallTimers[rowId].start(CALL_TIME_UPDATE_INTERVAL_MS);
            }
            resetConferenceListAlpha();
        } else {
            mCallTimers[rowId].cancel();
        }
    }

    private void makeCallTimer() {
        mCallTimer = new CallTimer(new Runnable() {
            @Override
            public void run() {
                updateCallTime();
            }
        });
    }

    /**
     * The row index is captured by the runnable, so each tick redraws only that row.
     */
    private void makeCallTimers(final int rowId) {
        mCallTimers[rowId] = new CallTimer(new Runnable() {
            @Override
            public void run() {
                updateCallTime(rowId);
            }
        });
    }

    /**
     * Refreshes every row by calling the per-row update for each index.
     */
    private void updateCallTime() {
        int maxRowNum = getPresenter().getMaxCallersInConference();
        for (int rowId = 0; rowId < maxRowNum; ++rowId) {
            updateCallTime(rowId);
        }
    }

    /**
     * Out-of-range rows and rows without a state view are ignored. Elapsed time is now minus the
     * create time plus start duration; e.g. 10000 and 2000 with now at 75000 gives 63000 ms, shown
     * as 63 seconds. A non-positive result leaves the text as it was.
     */
    private void updateCallTime(int rowId) {
        if (rowId < 0 || rowId >= getPresenter().getMaxCallersInConference()) {
            return;
        }
        final TextView callState = (TextView) mConferenceCallList[rowId]
                .findViewById(R.id.conferenceCallState);
        if (callState == null) {
            return;
        }
        long callCreated = ImsCommonUtils.getCreateTimeForIMSConference(rowId);
        long callCreatedDuration = ImsCommonUtils.getStartDurationForIMSConference(rowId);
        long duration = System.currentTimeMillis() - (callCreated + callCreatedDuration);
        if (duration > 0) {
            callState.setText(PhoneDateUtils.formatElapsedTime(duration / 1000));
            callState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries can be null when the layout did not inflate, so each is checked before cancelling.
     */
    private void cancelConferenceCallTimers() {
        int maxRowNum = getPresenter().getMaxCallersInConference();
        for (int rowId = 0; rowId < maxRowNum; rowId++) {
            if (mCallTimers[rowId] != null) {
                mCallTimers[rowId].cancel();
            }
        }
    }

    /**
     * Only "Drop" and "Split" are recorded, each as an app log entry under "MPVC" and an analytics
     * event; any other string is ignored.
     */
    private void logging(String log) {
        switch (log) {
            case "Drop":
                InCallUIAppLogging.insertLog(getActivity().getApplicationContext(),
                        "MPVC", log);
                SALogging.sendSAEventLog(SALogging.getScreenId(0),
                        SALogging.getString(R.string.Drop_participant));
                break;
            case "Split":
                InCallUIAppLogging.insertLog(getActivity().getApplicationContext(),
                        "MPVC", log);
                SALogging.sendSAEventLog(SALogging.getScreenId(0),
                        SALogging.getString(R.string.Split_participant));
                break;
            default:
                break;
        }
    }
}

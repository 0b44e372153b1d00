/*
 * Lists the participants of the current conference in a ListView backed by
 * ConferenceParticipantListAdapter, and fades that list in and out by animating its alpha. One
 * AnimatorSet per direction is kept in mAnimatorSets. This lets a running hide be detected, so
 * isFragmentVisible reports false while it runs, and lets a running show be ended before a new
 * show or a hide. setVisible is the main entry point: showing re-initialises the presenter, sizes
 * the panel and starts a show fade if the view is not already visible. Hiding ends any show and
 * then removes the view or fades it out. UiAdapter's showing state decides whether a hide fade is
 * needed, and updateActivity keeps the activity's animation center and call card in step.
 */
package com.android.incallui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ConferenceParticipantListAdapter;
import com.android.incallui.InCallActivity;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.InCallUtils;
import com.samsung.android.view.interpolator.SmoothEaseOut;

import java.util.List;

/**
 * Fragment that shows the participants of the current conference call.
 */
public class ConferenceManagerVoiceFragment extends ConferenceManagerFragment {

    /**
     * Slot AniMode.SHOW holds the latest show set and slot AniMode.HIDE the latest hide set; a
     * slot is null until that direction has been animated once.
     */
    private AnimatorSet[] mAnimatorSets = new AnimatorSet[2];

    private FrameLayout mConferencePanel;

    private ListView mConferenceParticipantList;
    private ConferenceParticipantListAdapter mConferenceParticipantListAdapter;

    /**
     * Inflater built from the application context in onCreateView and handed to the adapter when
     * update creates it.
     */
    private LayoutInflater mInflater;

    /**
     * SHOW and HIDE also serve as indices into mAnimatorSets; toString is used only in log
     * messages.
     */
    private static class AniMode {
        public static final int SHOW = 0;
        public static final int HIDE = 1;
        public static final int MAX = 2;

        public static String toString(int aniMode) {
            String name = "UNKNOWN";

            switch (aniMode) {
                case SHOW:
                    name = "SHOW";
                    break;
                case HIDE:
                    name = "HIDE";
                    break;
                case MAX:
                    name = "MAX";
                    break;
            }
            return name;
        }
    }

    /**
     * The new set is not stored in mAnimatorSets, so isAnimatorSetRunning cannot see it.
     */
    private AnimatorSet animate(int mode) {
        return animate(new AnimatorSet(), mode);
    }

    /**
     * getObjectAnimator also sets the list's starting alpha as soon as it is built. For SHOW, the
     * panel is then sized and the view made visible before start, so the fade runs on a laid-out,
     * visible view. The end listener chosen by mode does the final cleanup.
     */
    private AnimatorSet animate(AnimatorSet set, int mode) {
        Log.d(this, "animate - AniMode : " + AniMode.toString(mode));

        set.play(getObjectAnimator(mode));
        set.addListener(getAnimatorListener(mode));

        if (mode == AniMode.SHOW) {
            updateConferencePanel();

            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
        }
        set.setInterpolator(new SmoothEaseOut());
        set.start();

        return set;
    }

    /**
     * Three cases. If a hide is already running, nothing happens, so repeated calls do not restart
     * it. If UiAdapter says the manager is not showing, the view is made GONE with no fade.
     * Otherwise a new hide set is stored and started, and the activity is updated.
     */
    private void animateForHide() {
        if (isAnimatorSetRunning(AniMode.HIDE)) {
            Log.d(this, "animateForHide...isRunning");
        } else if (!UiAdapter.getInstance().getConferenceCallManagerShowingState()) {
            Log.d(this, "animateForHide...already hide");

            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }
        } else {
            Log.d(this, "animateForHide... : " + AniMode.toString(AniMode.HIDE));

            // The set is stored before it starts, so isAnimatorSetRunning(HIDE) is true while the
            // fade runs.
            mAnimatorSets[AniMode.HIDE] = new AnimatorSet();
            animate(mAnimatorSets[AniMode.HIDE], AniMode.HIDE);

            updateActivity(AniMode.HIDE);
        }
    }

    /**
     * Any running show is ended first. end() jumps to the final value and fires its end listener,
     * so there is only ever one show set in flight.
     */
    private void animateForShow() {
        endAnimatorSetRunning(AniMode.SHOW);

        Log.d(this, "animateForShow... : " + AniMode.toString(AniMode.SHOW));

        mAnimatorSets[AniMode.SHOW] = new AnimatorSet();
        animate(mAnimatorSets[AniMode.SHOW], AniMode.SHOW);

        updateActivity(AniMode.SHOW);
    }

    /**
     * Returns whether the set was running. end() completes it at once rather than cancelling it,
     * so its end listener still runs.
     */
    private boolean endAnimatorSetRunning(int mode) {
        boolean isRunning = isAnimatorSetRunning(mode);
        if (isRunning) {
            mAnimatorSets[mode].end();
        }

        return isRunning;
    }

    private boolean endAnimatorSetRunning(AnimatorSet animSet) {
        boolean isRunning = isAnimatorSetRunning(animSet);
        if (isRunning) {
            animSet.end();
        }

        return isRunning;
    }

    /**
     * At the end of SHOW the list is left fully opaque. At the end of HIDE it is left transparent
     * and the root view GONE, which is the point where a hide actually removes the panel. Any
     * other mode gets null.
     */
    private Animator.AnimatorListener getAnimatorListener(int aniMode) {
        AnimatorListenerAdapter listener = null;

        switch (aniMode) {
            case AniMode.SHOW:
                listener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mConferenceParticipantList.setAlpha(1.0f);
                    }
                };
                break;
            case AniMode.HIDE:
                listener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Log.d(this, "hide animation end...");

                        mConferenceParticipantList.setAlpha(0f);

                        if (getView() != null) {
                            getView().setVisibility(View.GONE);
                        }
                    }
                };
                break;
        }

        return listener;
    }

    /**
     * The animator is given only a target value, toValue. The start value, fromValue, is written
     * to the list right away, before the set starts.
     */
    private ObjectAnimator getObjectAnimator(int aniMode) {
        float toValue = getObjectAnimatorValues(aniMode);
        float fromValue = getObjectAnimatorAlpha(aniMode);

        ObjectAnimator oa =
                ObjectAnimator.ofFloat(mConferenceParticipantList, View.ALPHA, toValue);
        mConferenceParticipantList.setAlpha(fromValue);
        oa.setDuration(getResources().getInteger(R.integer.background_expand_duration));

        return oa;
    }

    /**
     * Starting alpha: 0 for SHOW, 1 for HIDE, and 0 for any other mode.
     */
    private float getObjectAnimatorAlpha(int aniMode) {
        float value = 0f;

        switch (aniMode) {
            case AniMode.SHOW:
                value = 0f;
                break;
            case AniMode.HIDE:
                value = 1f;
                break;
        }

        return value;
    }

    /**
     * Target alpha: 1 for SHOW, 0 for HIDE, and 1 for any other mode.
     */
    private float getObjectAnimatorValues(int aniMode) {
        float value = 1f;

        switch (aniMode) {
            case AniMode.SHOW:
                value = 1f;
                break;
            case AniMode.HIDE:
                value = 0f;
                break;
        }

        return value;
    }

    private boolean isAnimatorSetRunning(int mode) {
        return isAnimatorSetRunning(mAnimatorSets[mode]);
    }

    /**
     * A null set means that direction was never started, which counts as not running.
     */
    private boolean isAnimatorSetRunning(AnimatorSet animSet) {
        return animSet == null ? false : animSet.isRunning();
    }

    /**
     * Any value of at least WRAP_CONTENT (-2) is applied, so MATCH_PARENT (-1) and WRAP_CONTENT
     * pass through. Anything lower, such as -3, leaves the current height or top margin unchanged.
     */
    private void setConferencePanelLayoutParams(int height, int topMargin) {
        if (mConferencePanel != null) {
            FrameLayout.LayoutParams lParams =
                    (FrameLayout.LayoutParams) mConferencePanel.getLayoutParams();

            if (height >= ViewGroup.LayoutParams.WRAP_CONTENT) {
                lParams.height = height;
            }
            if (topMargin >= ViewGroup.LayoutParams.WRAP_CONTENT) {
                lParams.topMargin = topMargin;
            }

            mConferencePanel.setLayoutParams(lParams);
        }
    }

    /**
     * For HIDE, the animation center is reverted and the call card is told to leave manager mode.
     * For SHOW, only the animation center is animated. Nothing happens when the fragment is
     * detached.
     */
    private void updateActivity(int mode) {
        InCallActivity incallActivity = (InCallActivity) getActivity();
        if (incallActivity == null) {
            return;
        }

        switch (mode) {
            case AniMode.HIDE:
                if (incallActivity.getAnimationCenter() != null) {
                    incallActivity.getAnimationCenter().revertForManager(true);
                }
                if (incallActivity.getCallCardFragment() != null) {
                    incallActivity.getCallCardFragment().animateForHideManager(true);
                }
                break;
            case AniMode.SHOW:
                if (incallActivity.getAnimationCenter() != null) {
                    incallActivity.getAnimationCenter().animateForManager(true);
                }
                break;
        }
    }

    /**
     * Height and top margin come from the inherited getters. The list alpha is reset to 1 so a
     * previous hide does not leave it transparent.
     */
    private void updateConferencePanel() {
        Log.d(this, "updateConferencePanel");

        setConferencePanelLayoutParams(getConferenceCallManagerHeight(), getManagerTopMargin());

        if (mConferenceParticipantList != null) {
            mConferenceParticipantList.setAlpha(1f);
        }
    }

    /**
     * Reports false while a hide fade runs, even though the view is still VISIBLE until the fade
     * ends.
     */
    @Override
    public boolean isFragmentVisible() {
        return ((isAnimatorSetRunning(AniMode.HIDE)) ? false : super.isFragmentVisible());
    }

    /**
     * A showing panel is hidden rather than resized when the configuration changes.
     */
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
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * The list and panel are looked up only when inflation returned a view. The adapter is not
     * created here but lazily in update.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(this, "onCreateView");

        View parent = inflator.inflate(R.layout.sec_conference_manager_voice_fragment, container,
                false);

        mInflater = LayoutInflater.from(getActivity().getApplicationContext());

        if (parent != null) {
            mConferenceParticipantList = (ListView) parent.findViewById(R.id.participantList);
            mConferencePanel = (FrameLayout) parent.findViewById(R.id.manageConferencePanel);
        }

        registerListeners();

        return parent;
    }

    /**
     * The adapter's call timer is stopped before listeners are unregistered; the adapter exists
     * only if update ran.
     */
    @Override
    public void onDestroyView() {
        if (mConferenceParticipantListAdapter != null) {
            mConferenceParticipantListAdapter.stopCallTimer();
        }

        unregisterListeners();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Needs the adapter, which only update creates, so update must have run before this is called.
     */
    @Override
    public void refreshCall(Call call) {
        mConferenceParticipantListAdapter.refreshCall(call);
    }

    /**
     * Returns early until the view exists, because every branch reads or changes the root view's
     * visibility.
     */
    @Override
    public void setVisible(boolean on) {
        Log.d(this, "setVisible : " + on);
        CallList calllist = CallList.getInstance();

        if (getView() == null) {
            Log.d(this, "getView is null");
            return;
        }

        if (on) {
            getPresenter().init(getActivity(), calllist);

            updateConferencePanel();

            // The show fade starts only when the view is not already visible, so repeated show
            // requests just refresh the layout.
            if (getView().getVisibility() != View.VISIBLE) {
                animateForShow();
            }
        } else {
            // Any running show is ended first, so only the hide or the direct removal decides the
            // final state.
            endAnimatorSetRunning(AniMode.SHOW);

            if (getView().getVisibility() == View.VISIBLE) {
                // With no call to display, the view is removed at once and the animation center is
                // reverted with false, unlike the true that updateActivity passes.
                if (InCallUtils.getCallToDisplay(calllist, null, true) == null) {
                    getView().setVisibility(View.GONE);

                    InCallActivity incallActivity = (InCallActivity) getActivity();
                    if (incallActivity != null && incallActivity.getAnimationCenter() != null) {
                        incallActivity.getAnimationCenter().revertForManager(false);
                    }
                } else {
                    animateForHide();
                }
            }
        }
    }

    /**
     * On the first call the adapter is created, bound to the list, and its call timer started;
     * this requires onCreateView to have set mConferenceParticipantList. Every call then pushes
     * the participant list and the separatable flag.
     */
    @Override
    public void update(Context context, List<Call> participants, boolean isSeparatable) {
        if (mConferenceParticipantListAdapter == null) {
            mConferenceParticipantListAdapter =
                    new ConferenceParticipantListAdapter(mConferenceParticipantList,
                            context, mInflater, mContactPhotoManager);
            mConferenceParticipantList.setAdapter(mConferenceParticipantListAdapter);
            mConferenceParticipantListAdapter.startCallTimer();
        }

        Log.d(this, "update - participants : " + participants + " / parentCanSeparate : "
                + isSeparatable);
        mConferenceParticipantListAdapter.updateParticipants(participants, isSeparatable);
    }

    /**
     * A showing panel disappears at once whether the cover closed or opened. The hide fade is
     * started, so updateActivity runs, then ended immediately so its end listener sets alpha 0,
     * and the view is made GONE explicitly.
     */
    @Override
    public void updateForCover(boolean isClosed) {
        boolean isShowConferencePanel = UiAdapter.getInstance()
                .getConferenceCallManagerShowingState();

        Log.d(this, "onCoverStateChanged() - "
                + "isShowConferencePanel : " + isShowConferencePanel
                + ", isClosed : " + isClosed);

        if (isShowConferencePanel) {
            animateForHide();

            if (isAnimatorSetRunning(AniMode.HIDE)) {
                mAnimatorSets[AniMode.HIDE].end();
            }

            if (getView() != null) {
                getView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateForMobileKeyboard() {
        boolean isShowConferencePanel = UiAdapter.getInstance()
                .getConferenceCallManagerShowingState();

        Log.d(this, "onMobileKeyboardChanged() - isShowConferencePanel : "
                + isShowConferencePanel);

        // Unlike the cover case, the fade is allowed to run to its end here.
        if (isShowConferencePanel) {
            animateForHide();
        }
    }
}

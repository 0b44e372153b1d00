/*
 * Shows a screen for the remote call held in RemoteCallList, with a card describing the call, a
 * button to pull the call and, once no live call remains, buttons to call back, message or
 * video-call the number. The activity registers itself with the RemoteCallPresenter singleton, and
 * state changes arrive through onRemoteCallStateChanged. That callback posts a message to
 * mHandler, so updateUI(RemoteCallList) runs later from the message queue. That method picks a
 * single-call or multi-party card from mCurrentCard and RemoteCallUtils, swaps the fragment in the
 * shared container, then refreshes the pull button, background and status bar icons from the
 * primary call. onStart closes the screen when neither the call list nor the last IMS dialog event
 * has anything to show, and finish hides the task from recents before closing.
 */
package com.android.incallui.remotecall;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.remotecall.utils.Log;
import com.android.incallui.remotecall.utils.RemoteCallUtils;
import com.android.incallui.util.CommonAppLogging;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.wrapper.ImsManagerWrapper;
import com.sec.ims.DialogEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Acts both as the click listener for every button it wires up and as the presenter callback, so
 * one instance handles user input and call-state events.
 */
public class RemoteCallActivity extends Activity
        implements View.OnClickListener, RemoteCallPresenter.RemoteCallListener {

    private static final String TAG = RemoteCallActivity.class.getSimpleName();

    private Button mVideoCallButton;
    private Button mMessageButton;
    private Button mVoiceCallButton;
    private ImageButton mPullButton;
    private TextView mPullButtonTextView;
    private LinearLayout mEndCallButtonsLayout;
    /**
     * Alpha for the pull button's background and text: 255 is fully opaque, while 135 is about 53%
     * (135/255), so an unpullable call shows a faded button.
     */
    private final int ALPHA_PULLABLE = 255;
    private final int ALPHA_NOT_PULLABLE = 135;

    private RemoteCallCardFragment mRemoteCallCardFragment;
    private RemoteMultiPartyCallCardFragment mRemoteMultiPartyCallCardFragment;
    /**
     * Which card is committed to the container: 0 before any, then CALL_CARD_FRAGMENT or
     * MULTI_PARTY_CALL_CARD_FRAGMENT. The initializer methods set it after committing, and
     * getCallCardType reads it.
     */
    private int mCurrentCard = 0;
    private final int CALL_CARD_FRAGMENT = 1;
    private final int MULTI_PARTY_CALL_CARD_FRAGMENT = 2;

    private View mColoredBackground;
    private View mDimmedBackground;
    /**
     * Written only by onMultiWindowModeChanged and read by isNormalWindow to choose the system UI
     * layout flags.
     */
    private boolean mIsMultiWindowMode;


    /**
     * Returns 0 while no card has been committed, so updateUI draws no card until initialize has
     * run. After that the kind follows RemoteCallUtils.needToShowMultiparty, not the card now
     * showing, so a change there makes updateUI swap fragments.
     */
    private int getCallCardType() {
        int callCardType = 0;

        if (mCurrentCard == 0) {
            callCardType = 0;
        } else {
            if (RemoteCallUtils.needToShowMultiparty()) {
                callCardType = MULTI_PARTY_CALL_CARD_FRAGMENT;
            } else {
                callCardType = CALL_CARD_FRAGMENT;
            }

            Log.d(this, "Get CallCard Type as "+ callCardType);
        }
        return callCardType;
    }

    /**
     * Left empty, as are removals; only state changes and the end event drive this screen.
     */
    @Override
    public void onRemoteCallAdded() {
    }

    @Override
    public void onRemoteCallRemoved() {
    }

    /**
     * Ignores the passed list and redraws from the RemoteCallList singleton through the deferred
     * updateUI path.
     */
    @Override
    public void onRemoteCallStateChanged(RemoteCallList remoteCallList) {
        updateUI();
    }

    /**
     * Goes through the overridden finish, so the task is also dropped from recents.
     */
    @Override
    public void onRemoteCallEnded() {
        finish();
    }

    private static final int EVENT_UPDATE_UI = 0;
    /**
     * Created with the thread that builds the activity, so EVENT_UPDATE_UI messages run
     * updateUI(RemoteCallList) on that thread's looper, after any work already queued there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_UPDATE_UI:
                    updateUI(RemoteCallList.getInstance());
                    break;
            }
        }
    };

    /**
     * Each button runs its action first and then logs a usage event. The pull button closes the
     * screen and logs only when the presenter reports that the pull request went through.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d(TAG, "onClick(View " + view + ", id " + id + ")...");

        switch(id) {
            case R.id.voiceCallButton:
                voiceCallClicked();
                CommonAppLogging.mep_callButton(false);
                break;
            case R.id.messageButton:
                messageClicked();
                CommonAppLogging.mep_messageButton(false);
                break;
            case R.id.videoCallButton:
                videoCallClicked();
                CommonAppLogging.mep_videocallButton(false);
                break;
            case R.id.btn_remotecall_pull:
                if (RemoteCallPresenter.getInstance().requestPulling()) {
                    finish();
                    CommonAppLogging.mep_pullCall(false);
                }
                break;
            default:
                Log.w(TAG, "onClick: unexpected");
        }
        return;
    }

    /**
     * Registers as presenter listener so call events reach this instance until onDestroy removes
     * it. It then sets layout flags, lock-screen and screen-on window flags and a transparent
     * status bar before fixing portrait orientation.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.remotecall_main);

        mColoredBackground = findViewById(R.id.colored_background);
        mDimmedBackground = findViewById(R.id.dimmed_background);
        RemoteCallPresenter.getInstance().addListener(this);

        updateNavigationBarFlag();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        // get a transparent status bar
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // The navigation bar icon color setter is looked up by reflection. Where the platform
        // lacks it, the exception is printed and setup goes on without it.
        try {
            WindowManager.LayoutParams.class.getMethod("semSetNavigationBarIconColor",
                    new Class[] { int.class }).invoke(getWindow().getAttributes(),
                    getResources().getColor(R.color.navigationbar_icon_voicecall_color));
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException e) {
            e.printStackTrace();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Views and fragments are bound again on every resume, before super.onResume, so the first
     * updateUI already finds a committed card.
     */
    @Override
    protected void onResume() {
        initialize();
        updateUI();
        super.onResume();
     }


    @Override
    protected void onStart() {
        Log.d(this, "onStart()...");
        super.onStart();
        // When the call list has nothing live, the last IMS dialog event decides. With no event or
        // an empty dialog list, the screen closes. Otherwise the presenter is reinitialised and
        // the adapter list is pushed to the multi-end manager and into RemoteCallList, so the list
        // is filled before onResume draws it.
        if (!RemoteCallList.getInstance().hasLiveCallToDisplay()) {
            DialogEvent le = ImsManagerWrapper.getImsManager().getLastDialogEvent();
            if (le == null || le.getDialogList() == null || le.getDialogList().size() <= 0) {
                finish();
            } else {
                RemoteCallPresenter.getInstance().init();
                MultiEndCallManagerIms6.getInstance().onNotifyRemoteCallStateChanged(
                        MultiEndCallManagerIms6.getInstance().getRemoteCallAdapterList());
                RemoteCallList.getInstance().receiveRemoteCallData(
                        MultiEndCallManagerIms6.getInstance().getRemoteCallAdapterList());
            }
        }
    }

    /**
     * Pairs with addListener in onCreate, so the presenter stops calling back into a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        RemoteCallPresenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Exclusion from recents is set while the task still exists. The close transition is
     * overridden right after super.finish, which is when a pending transition takes effect.
     */
    @Override
    public void finish() {
        setExcludeFromRecents(true);
        super.finish();
        animateForActivityClosed();
    }

    private void animateForActivityClosed() {
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }

    /**
     * Order matters for updateUI: the single-call card is committed first so mCurrentCard is no
     * longer 0, then the pull button and end-call buttons are looked up and given this activity as
     * click listener.
     */
    private void initialize() {
        initializeReomoteCallCardFragment();
        initializeRemoteCallButtonFragment();
        initializeRemoteCallEndButtonFragment();
    }

    /**
     * Initializes the remote call card fragment instance.
     */
    private void initializeReomoteCallCardFragment() {
        Log.d(this, "initializeReomoteCallCardFragment()..");

        // The fragment instance is kept, so switching back from the multi-party card reuses it.
        if (mRemoteCallCardFragment == null) {
            mRemoteCallCardFragment = new RemoteCallCardFragment();
        }

        // Replaces the container only when another card, or none, is showing.
        // commitAllowingStateLoss lets this run after state has been saved, but the change is lost
        // if the activity is later restored.
        if (mCurrentCard != CALL_CARD_FRAGMENT) {
            getFragmentManager().beginTransaction().replace(
                    R.id.in_call_card_container,
                    mRemoteCallCardFragment).commitAllowingStateLoss();

            // A fragment with no view has not been attached yet. Running pending transactions now
            // attaches it, so the isAdded check in updateUI passes on the same pass.
            if (mRemoteCallCardFragment == null || mRemoteCallCardFragment.getView() == null) {
                Log.d(this, "executePendingTransactions to CALL_CARD_FRAGMENT");
                getFragmentManager().executePendingTransactions();
            }
            mCurrentCard = CALL_CARD_FRAGMENT;
        }
    }

    /**
     * Unlike the end-call buttons, the pull button is used without a null check, so the layout
     * must contain it.
     */
    private void initializeRemoteCallButtonFragment() {
        mPullButton = (ImageButton) findViewById(R.id.btn_remotecall_pull);
        mPullButtonTextView = (TextView) findViewById(R.id.text_remotecall_pull_btn);
        mPullButton.setOnClickListener(this);
    }

    /**
     * Each end-call button is optional in the layout. A missing one is skipped and never delivers
     * a click.
     */
    private void initializeRemoteCallEndButtonFragment() {
        mEndCallButtonsLayout = (LinearLayout) findViewById(R.id.endCallButtons);

        mVoiceCallButton = (Button)findViewById(R.id.voiceCallButton);
        if (mVoiceCallButton != null) {
            mVoiceCallButton.setOnClickListener(this);
        }
        mMessageButton = (Button)findViewById(R.id.messageButton);
        if (mMessageButton != null) {
            mMessageButton.setOnClickListener(this);
        }
        mVideoCallButton = (Button)findViewById(R.id.videoCallButton);
        if (mVideoCallButton != null) {
            mVideoCallButton.setOnClickListener(this);
        }
    }

    /**
     * Mirrors the single-call initializer for the multi-party card and uses the same container, so
     * only one card is attached at a time.
     */
    private void initializeRemoteMultiPartyCallCardFragment() {
        Log.d(this, "initializeRemoteMultiPartyCallCardFragment()..");

        if (mRemoteMultiPartyCallCardFragment == null) {
            mRemoteMultiPartyCallCardFragment = new RemoteMultiPartyCallCardFragment();
        }

        if (mCurrentCard != MULTI_PARTY_CALL_CARD_FRAGMENT) {
            getFragmentManager().beginTransaction().replace(
                    R.id.in_call_card_container,
                    mRemoteMultiPartyCallCardFragment).commitAllowingStateLoss();

            if (mRemoteMultiPartyCallCardFragment == null
                    || mRemoteMultiPartyCallCardFragment.getView() == null) {
                Log.d(this, "executePendingTransactions to MULTI_PARTY_CALL_CARD_FRAGMENT");
                getFragmentManager().executePendingTransactions();
            }
            mCurrentCard = MULTI_PARTY_CALL_CARD_FRAGMENT;
        }
    }

    /**
     * Places a voice call to the primary call's number as a tel: URI with no extras. Nothing
     * happens when there is no primary call or it has no number.
     */
    private void voiceCallClicked() {
        RemoteCall primaryCall =  RemoteCallList.getInstance().getPrimaryCall();
        if (primaryCall == null) {
            Log.d(TAG, "primaryCall is null.", true);
        } else {
            String number = primaryCall.getNumber();
            if (number != null) {
                ((TelecomManager) getSystemService(Context.TELECOM_SERVICE))
                    .placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), null);
            }
        }
    }

    /**
     * Works like voiceCallClicked but passes a Bundle with "videocall" set to true as the
     * placeCall extras.
     */
    private void videoCallClicked() {
        RemoteCall primaryCall =  RemoteCallList.getInstance().getPrimaryCall();
        if (primaryCall == null) {
            Log.d(TAG, "primaryCall is null.", true);
        } else {
            String number = primaryCall.getNumber();

            Bundle extras = new Bundle();
            extras.putBoolean("videocall", true);

            if (number != null)
            {
                ((TelecomManager) getSystemService(Context.TELECOM_SERVICE))
                    .placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), extras);
            }
        }
    }

    private void messageClicked() {
        RemoteCall primaryCall =  RemoteCallList.getInstance().getPrimaryCall();
        if (primaryCall == null) {
            Log.d(TAG, "primaryCall is null.", true);
        } else {
            String number = primaryCall.getNumber();
            if (number == null) {
                return;
            }

            // This smsto: intent with no recipient only checks whether any app handles sending
            // messages; it is never started.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("smsto", "", null));

            if (InCallUtils.isIntentRegistered(this, smsIntent)) {
                // The real intent carries the number and starts in a new task, clearing any
                // activities above an existing instance.
                smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null));
                smsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(smsIntent);
                } catch (android.content.ActivityNotFoundException exception) {
                    Log.e(TAG, "startActivity() failed: " + exception);
                }
            } else {
                // With no handler registered, a fixed external activity is started instead, with
                // the configured message package name in its extras.
                smsIntent = new Intent();
                smsIntent.setClassName("com.sec.android.app.popupuireceiver",
                        "com.sec.android.app.popupuireceiver.DisableApp");
                smsIntent.putExtra("app_package_name", InCallUIFeature.getMessagePackageName());
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(smsIntent);
                } catch (android.content.ActivityNotFoundException exception) {
                    Log.e(TAG, "startActivity() failed: " + exception);
                }
            }
        }
    }

    /**
     * Callers reach this through mHandler, so it may run after the activity is gone; the destroyed
     * check covers that case.
     */
    public void updateUI(RemoteCallList remoteCallList) {
        if (isDestroyed()) {
            Log.d(this, "updateUI : Activity has been destroyed");
            return;
        }
        RemoteCall primaryCall = remoteCallList.getPrimaryCall();
        RemoteCall secondaryCall = remoteCallList.getSecondaryCall();

        if (primaryCall == null) {
            Log.d(this, "updateUI is failed. primaryCall is null");
        } else {
            Log.d(this, "updateUI Primary Call : " + primaryCall.toString());
        }

        if (secondaryCall == null) {
            Log.d(this, "secondaryCall is null");
        } else {
            Log.d(this, "updateUI Secondary Call : " + secondaryCall.toString());
        }

        // Each branch makes sure its fragment is committed and attached before updating it. If the
        // fragment is not yet added, the whole method returns and buttons and background stay as
        // they were for this pass. When getCallCardType gives 0, neither branch runs and only the
        // controls are refreshed.
        if (getCallCardType() == CALL_CARD_FRAGMENT) {
            Log.d(this, "Call Card type is CALL_CARD_FRAGMENT, setting call card...");

            initializeReomoteCallCardFragment();

            if (mRemoteCallCardFragment == null) {
                Log.d(this, "remoteCallCardFragment updateUI Failed. mRemoteCallCardFragment is null.");
                return;
            } else if (!mRemoteCallCardFragment.isAdded()){
                return;
            }

            mRemoteCallCardFragment.updateUI(remoteCallList);
        } else if (getCallCardType() == MULTI_PARTY_CALL_CARD_FRAGMENT) {
            Log.d(this, "Call Card type is MULTI_PARTY_CALL_CARD_FRAGMENT, setting call card...");

            initializeRemoteMultiPartyCallCardFragment();

            if (mRemoteMultiPartyCallCardFragment == null) {
                Log.d(this, "mRemoteMultiPartyCallCardFragment updateUI Failed. "
                        + "mRemoteMultiPartyCallCardFragment is null.");
                return;
            } else if (!mRemoteMultiPartyCallCardFragment.isAdded()) {
                return;
            }

            mRemoteMultiPartyCallCardFragment.updateUI(remoteCallList);
        }

        // Controls follow only the primary call. With none, the last drawn state stays.
        if (primaryCall != null) {
            updateButton(primaryCall);
            updateColoredBackground(primaryCall);
            updateStatusBarWhiteIcon(primaryCall.getState());
        }
    }

    /**
     * With no primary call, views are bound again first. Drawing is deferred by posting
     * EVENT_UPDATE_UI, so several calls in a row each queue their own message.
     */
    private void updateUI() {
        Log.d(this, "update UI at RemoteCallActivity");

        if (RemoteCallList.getInstance().getPrimaryCall() == null) {
            initialize();
        }

        mHandler.sendEmptyMessage(EVENT_UPDATE_UI);
    }

    /**
     * In a normal window, content is laid out behind the status and navigation bars. In
     * multi-window mode, or when InCallUtils.isMobileKeyboardCovered reports true, both layout
     * flags are cleared. Other visibility bits are left untouched.
     */
    public void updateNavigationBarFlag() {
        final View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return;
        }

        if (isNormalWindow()) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    protected boolean isNormalWindow() {
        return !mIsMultiWindowMode && !InCallUtils.isMobileKeyboardCovered();
    }

    /**
     * Sets clickability and dimming from call.isPullAvailable, then chooses between the pull
     * button and the end-call buttons.
     */
    public void updateButton(RemoteCall call) {
        int alpha = 0;
        if (mPullButton == null) {
            return;
        }
        if (call.isPullAvailable()) {
            Log.d(this, "set Button as Pullable state", true);
            alpha = ALPHA_PULLABLE;
            mPullButton.setClickable(true);
        } else {
            Log.d(this, "set Button as NOT Pullable state", true);
            alpha = ALPHA_NOT_PULLABLE;
            mPullButton.setClickable(false);
        }

        Log.d(this, "set Button Alpha:" + alpha + " clickable:" + call.isPullAvailable(), true);

        // state 12 with no live call: show the end-call buttons instead of the pull button
        if (call.getState() == RemoteCall.State.DISCONNECTED
                && !RemoteCallList.getInstance().hasLiveCallToDisplay()) {
            mPullButton.setVisibility(View.GONE);
            mPullButtonTextView.setVisibility(View.GONE);
            mEndCallButtonsLayout.setVisibility(View.VISIBLE);
        } else {
            mPullButton.setVisibility(View.VISIBLE);
            mPullButtonTextView.setVisibility(View.VISIBLE);
            mEndCallButtonsLayout.setVisibility(View.GONE);
            // Alpha is applied only while the pull button is shown. For example, a call that
            // cannot be pulled gets 135 on both background and text color and ignores clicks.
            mPullButton.getBackground().setAlpha(alpha);
            mPullButtonTextView.setTextColor(
                    mPullButtonTextView.getTextColors().withAlpha(alpha));
        }
    }

    /**
     * Finds this activity's own task among the app's tasks by id and sets its recents flag. A
     * failure on one task is logged and the loop goes on with the rest.
     */
    public void setExcludeFromRecents(boolean exclude) {
        Log.d(TAG, "setExcludeFromRecents : " + exclude);

        List<ActivityManager.AppTask> appTasks =
                ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks();
        int taskId = getTaskId();
        for (int tNdx = 0; tNdx < appTasks.size(); ++tNdx) {
            ActivityManager.AppTask task = appTasks.get(tNdx);
            try {
                final ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
                if (taskInfo.id == taskId) {
                    task.setExcludeFromRecents(exclude);
                }
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException when excluding task from recents.", e);
            } catch (RuntimeException e) {
                Log.e(TAG, "RuntimeException when excluding task from recents.", e);
            }
        }
    }

    /**
     * A disconnected call gets dark status bar icons, by setting the light status bar flag. Every
     * other state gets white icons by clearing that flag.
     */
    public void updateStatusBarWhiteIcon(int callState) {
        switch(callState) {
            case RemoteCall.State.DISCONNECTED:
                showStatusBarWhiteIcon(false);
                break;
            default:
                showStatusBarWhiteIcon(true);
        }
    }

    private void showStatusBarWhiteIcon(boolean show) {
        View view  = getWindow().getDecorView();
        if (view != null ) {
            if (show) {
                view.setSystemUiVisibility( view.getSystemUiVisibility()
                        & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                view.setSystemUiVisibility(view.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Shows the colored and dimmed layers only while a live call remains. The colored layer is
     * tinted with the first gradient color from the caller's photo, or from the default gradient
     * when there is no photo or the photo gives no colors.
     */
    private void updateColoredBackground(RemoteCall call) {
        if (mColoredBackground == null || mDimmedBackground == null) {
            Log.d(TAG, "updateColoredBackground: view is null", true);
            return;
        }
        if (call == null) {
            Log.d(TAG, "updateColoredBackground: call is null", true);
            mColoredBackground.setVisibility(View.INVISIBLE);
            mDimmedBackground.setVisibility(View.INVISIBLE);
            return;
        }

        if (!RemoteCallList.getInstance().hasLiveCallToDisplay()) {
            mColoredBackground.setVisibility(View.INVISIBLE);
            mDimmedBackground.setVisibility(View.INVISIBLE);
            return;
        }

        int[] colorCodes;

        if (call.getPhoto() != null) {
            Log.d(TAG, "updateColoredBackground: photo is exist", true);
            colorCodes = GraphicResourceUtils.getGradientColors(call.getPhoto());

            if (colorCodes == null) {
                colorCodes = GraphicResourceUtils.getGradientDefaultColors();
            }
        } else {
            colorCodes = GraphicResourceUtils.getGradientDefaultColors();
        }

        // If even the defaults are unavailable, both layers keep their current visibility.
        if (colorCodes == null) {
            Log.d(TAG, "updateColoredBackground: can not get color", true);
            return;
        }

        mColoredBackground.setBackgroundColor(colorCodes[0]);
        mColoredBackground.setVisibility(View.VISIBLE);
        mDimmedBackground.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is stored before updateNavigationBarFlag, which reads it through isNormalWindow.
     * Only the single-call card is told about the new mode.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Log.i(this, "onMultiWindowModeChanged = " + isInMultiWindowMode);
        mIsMultiWindowMode = isInMultiWindowMode;
        if (mRemoteCallCardFragment != null) {
            mRemoteCallCardFragment.updateIndicatorArea(isInMultiWindowMode);
        }
        updateNavigationBarFlag();
    }
}

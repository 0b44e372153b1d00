/*
 * Shows a heads-up popup that summarizes the primary remote call and offers a pull button.
 * onCreate registers the service with the RemoteCallPresenter singleton and schedules an automatic
 * hide. onCreateCustomView inflates the popup, binds its views, wires the pull button and fills
 * them through updateUI. A one-shot global-layout listener then sizes the gradient and starts the
 * show animation. Presenter callbacks post EVENT_UPDATE_UI to mHandler, so each refresh rereads
 * RemoteCallList's primary call. onDestroy tears down the gradient and unregisters the listener.
 */
package com.android.incallui.remotecall;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.R;
import com.android.incallui.remotecall.remotecall.RemoteCall;
import com.android.incallui.remotecall.remotecall.RemoteCallList;
import com.android.incallui.remotecall.utils.Log;
import com.android.incallui.service.HeadUpNotificationService;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.widget.GradientAnimationView;

/**
 * The window and its show and hide animations come from HeadUpNotificationService. This class only
 * supplies the custom content and reacts to presenter events.
 */
public class RemoteCallPopupService extends HeadUpNotificationService
        implements RemoteCallPresenter.RemoteCallListener {

    private final String LOG_TAG = RemoteCallPopupService.class.getSimpleName();

    private final int EVENT_UPDATE_UI = 0;
    private final int EVENT_HIDE_UI = 1;
    /**
     * Delay in milliseconds. onCreate posts it once, so the popup starts hiding 3 seconds after
     * creation unless RemoteCallIntentService.isTest() is true.
     */
    private final long DELAY_FOR_HIDE_UI = 3000L;
    private RelativeLayout mRemoteCallPopup;
    private RelativeLayout mCallPopupInfo;
    private GradientAnimationView mGradientAnimationView;

    private View mPhotoContainer;
    private ImageView mPhoto;
    private TextView mPrimaryPhotoText;
    private LinearLayout mNameLayout;
    private TextView mName;
    private TextView mPhoneNumber;
    private TextView mNumberLabel;
    private TextView mCallStateLabel;
    private View mBtnPull;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void setDrawableToImageView(ImageView view, Drawable photo) {
        if (view != null) {
            view.setImageDrawable(photo);
        }
    }

    /**
     * Clears the photo text on every call. With a photo, the uncircled drawable feeds the gradient
     * colors first, then a circled copy sized to sec_call_popup_photo_size is shown. Without a
     * photo, the whole container is hidden.
     */
    private void setPrimaryImage(RemoteCall call) {
        Log.d(LOG_TAG, "setPrimaryImage()...");
        if (call == null) {
            return;
        }

        if (mPhoto == null || mPrimaryPhotoText == null) {
            return;
        }

        Drawable drawable = call.getPhoto();
        mPrimaryPhotoText.setText(null);
        mPrimaryPhotoText.setVisibility(View.GONE);

        if (drawable != null) {
            updateGradientView(drawable);
            drawable =
                    GraphicResourceUtils.getCircledDrawable(drawable,
                            (int) getResources().getDimension(R.dimen.sec_call_popup_photo_size));

            setDrawableToImageView(mPhoto, drawable);
            mPhotoContainer.setVisibility(View.VISIBLE);
        } else {
            mPhotoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * An empty or null label hides the view but keeps its old text.
     */
    private void setPrimaryLabel(String label) {
        Log.d(LOG_TAG, "setPrimaryLabel()... label = " + label);
        if (mNumberLabel == null) {
            return;
        }

        if (!TextUtils.isEmpty(label)) {
            mNumberLabel.setText(label);
            mNumberLabel.setVisibility(View.VISIBLE);
        } else {
            mNumberLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the private overload, this also sets the content description and has no fallback for
     * an empty name.
     */
    public void setPrimaryName(String name) {
        Log.d(LOG_TAG, "setPrimaryName()... name = " + name);
        if (mName == null) {
            return;
        }
        mName.setText(name);
        mName.setContentDescription(name);
    }

    private void setPrimaryName(String name, boolean nameIsNumber) {
        if (mName == null) {
            return;
        }
        // An empty or null name falls back to the unknown string, so the name row is never blank.
        if (TextUtils.isEmpty(name)) {
            mName.setText(getResources().getString(R.string.unknown));
        } else {
            mName.setText(name);
        }
    }

    private void setPrimaryPhoneNumber(String number) {
        Log.d(LOG_TAG, "setPrimaryPhoneNumber()... number = " + number);

        if (mPhoneNumber == null) {
            return;
        }

        // Hiding the view also clears its text, so a later show cannot display a stale number.
        if (TextUtils.isEmpty(number)) {
            mPhoneNumber.setText(null);
            mPhoneNumber.setVisibility(View.GONE);
        } else {
            mPhoneNumber.setText(number);
            mPhoneNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callers must pass a non-null call; updateUI only calls this after its null check.
     */
    private void setPullButton(RemoteCall call) {
        Log.d(LOG_TAG, "setPullButton()...");
        if (mBtnPull == null) {
            return;
        }

        // First follows the call's own pull availability; the DISCONNECTED check below can only
        // turn it off, never on.
        mBtnPull.setEnabled(call.isPullAvailable());

        // an ended call cannot be pulled
        if (call.getState() == RemoteCall.State.DISCONNECTED) {
            mBtnPull.setEnabled(false);
        }
    }

    private void updateCallStateLabel(RemoteCall call) {
        if (mCallStateLabel == null || call == null) {
            return;
        }

        // The label is hidden first and every branch re-shows it. For example, ACTIVE with 2 held
        // calls reads remotecall_title + " / 2 " + remotecall_onhold.
        mCallStateLabel.setVisibility(View.GONE);
        if (call.getState() == RemoteCall.State.ACTIVE) {
            String label = getResources().getString(R.string.remotecall_title);
            int holdCallCount = RemoteCallList.getInstance().getHoldCallCount();
            if (holdCallCount > 0) {
                label = label + " / " + holdCallCount + " "
                        + getResources().getString(R.string.remotecall_onhold);
            }
            mCallStateLabel.setText(label);
            mCallStateLabel.setVisibility(View.VISIBLE);
        } else if (call.getState() == RemoteCall.State.ONHOLD) {
            mCallStateLabel.setText(getResources().getString(R.string.remotecall_title_hold_popup));
            mCallStateLabel.setVisibility(View.VISIBLE);
        } else if (call.getState() == RemoteCall.State.DISCONNECTED) {
            mCallStateLabel.setText(getResources().getString(R.string.remotecall_title_ended));
            mCallStateLabel.setVisibility(View.VISIBLE);
        } else {
            mCallStateLabel.setText(getResources().getString(R.string.remotecall_title));
            mCallStateLabel.setVisibility(View.VISIBLE);
        }
    }

    private void showRemoteCallUI() {
        Intent intent = new Intent();
        // The NEW_TASK flag is needed because a Service context, not an Activity, starts the
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getContext(), RemoteCallActivity.class);
        getContext().startActivity(intent);
    }

    private void updateGradientView(Drawable photoDrawable) {
        if (mGradientAnimationView == null) {
            Log.w(LOG_TAG, "updateGradientView: mGradientAnimationView is null");
            return;
        }

        // The measured height is only meaningful after a layout pass, which is why the
        // global-layout listener calls this again once the popup has been laid out.
        int size = mCallPopupInfo.getMeasuredHeight();
        ViewGroup.LayoutParams lp = mGradientAnimationView.getLayoutParams();
        lp.height = size;
        mGradientAnimationView.setLayoutParams(lp);

        mGradientAnimationView.updateGradientColorExceptCall(photoDrawable);
    }

    /**
     * The handler is bound to the looper of the thread that constructs the service, and it
     * serializes UI refreshes and the delayed hide.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(LOG_TAG, "handleMessage what  : " + msg.what, true);
            switch (msg.what) {
                case EVENT_UPDATE_UI:
                    updateUI();
                    break;
                case EVENT_HIDE_UI:
                    // In test mode the popup stays on screen instead of hiding after the delay.
                    if (!RemoteCallIntentService.isTest()) {
                        animateForHide(true);
                    }
                    break;
                default:
            }
        }
    };

    @Override
    protected void onCreateCustomView(ViewGroup parent) {
        mRemoteCallPopup = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.remotecall_service_popup, parent);

        mRemoteCallPopup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // run only once, after the first layout pass
                        ViewTreeObserver obs = mRemoteCallPopup.getViewTreeObserver();
                        if (obs != null && obs.isAlive()) {
                            obs.removeOnGlobalLayoutListener(this);
                        }

                        // Now that mCallPopupInfo has a real height, the gradient is resized
                        // before the show animation starts.
                        updateGradientView(null);
                        animateForShow();
                    }
                });

        mCallPopupInfo = (RelativeLayout) mRemoteCallPopup.findViewById(R.id.call_popup_info);

        mGradientAnimationView =
                (GradientAnimationView) mRemoteCallPopup.findViewById(R.id.gradient_animation_view);
        // Paired with tearDown in onDestroy.
        mGradientAnimationView.setUp();

        mPhotoContainer = mRemoteCallPopup.findViewById(R.id.photoContainer);
        mPhoto = (ImageView) mRemoteCallPopup.findViewById(R.id.photo);
        mPrimaryPhotoText = (TextView) mRemoteCallPopup.findViewById(R.id.photoText);

        mNameLayout = (LinearLayout) mRemoteCallPopup.findViewById(R.id.name_layout);
        mName = (TextView) mRemoteCallPopup.findViewById(R.id.name);
        mNumberLabel = (TextView) mRemoteCallPopup.findViewById(R.id.label);
        mPhoneNumber = (TextView) mRemoteCallPopup.findViewById(R.id.phoneNumber);
        mCallStateLabel = (TextView) mRemoteCallPopup.findViewById(R.id.callStateLabel);

        mBtnPull = mRemoteCallPopup.findViewById(R.id.popup_remotecall_pull);
        if (mBtnPull != null) {
            mBtnPull.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i(LOG_TAG, "onClick pulling button");
                    // Only a successful pull request stops the service and removes the popup; on
                    // failure the popup stays for another try.
                    if (RemoteCallPresenter.getInstance().requestPulling()) {
                        stopSelf();
                    }
                }
            });
        }
        // Fills the views right away from the current primary call, before any presenter callback
        // arrives.
        updateUI();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOG_TAG, "onConfigurationChanged - " + newConfig, true);
        super.onConfigurationChanged(newConfig);
        // The configuration change may swap resources, so the views are refilled from the current
        // call.
        updateUI();
    }

    @Override
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = super.createLayoutParams();
        // On phones, landscape uses the display's heightPixels (the shorter side in landscape,
        // e.g. 1080 on a 2340x1080 screen) so the popup does not span the full width. Portrait
        // fills the width. Tablets use a fixed dimension instead.
        if (!InCallUIFeature.hasFeature("tablet_device")) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = getResources().getDisplayMetrics().heightPixels;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            layoutParams.width =
                    (int) getResources().getDimension(R.dimen.sec_call_popup_width);
        }
        return layoutParams;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate", true);
        // Registration is undone in onDestroy. Without that, the presenter would keep calling back
        // into a destroyed service.
        RemoteCallPresenter.getInstance().addListener(this);

        mHandler.sendEmptyMessageDelayed(EVENT_HIDE_UI, DELAY_FOR_HIDE_UI);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy", true);
        if (mGradientAnimationView != null) {
            mGradientAnimationView.tearDown();
            // Nulling the view makes any later updateGradientView call log a warning and return
            // instead of touching a torn-down view.
            mGradientAnimationView = null;
        }
        RemoteCallPresenter.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void updateUI() {
        Log.d(LOG_TAG, "updateUI()...");
        // With no primary call nothing changes, and the views keep whatever they showed before.
        RemoteCall call = RemoteCallList.getInstance().getPrimaryCall();
        if (call != null) {
            Log.d(LOG_TAG, "updateUI()... call = " + call.toString());

            // A conference shows only its title and leaves the number row as it was. A contact
            // shows its name plus number. An unknown caller shows the number in the name slot and
            // hides the number row.
            if (call.isConferenceCall()) {
                setPrimaryName(getResources().getString(R.string.card_title_conf_call), false);
            } else if (call.isContactExist()) {
                setPrimaryName(call.getName(), false);
                setPrimaryPhoneNumber(call.getNumber());
            } else {
                setPrimaryName(call.getNumber(), true);
                setPrimaryPhoneNumber(null);
            }

            setPrimaryLabel(call.getPhoneLabel());
            setPrimaryImage(call);
            setPullButton(call);
            updateCallStateLabel(call);
        }
    }

    @Override
    public void onRemoteCallAdded() {
        // Posting rather than calling updateUI directly makes each refresh run on mHandler's
        // looper, in order with the other queued events.
        mHandler.sendEmptyMessage(EVENT_UPDATE_UI);
    }

    @Override
    public void onRemoteCallRemoved() {
        mHandler.sendEmptyMessage(EVENT_UPDATE_UI);
    }

    @Override
    public void onRemoteCallEnded() {
        // This path hides the popup at once. Unlike EVENT_HIDE_UI, it does not go through the
        // handler or the test-mode check.
        animateForHide();
    }

    @Override
    public void onRemoteCallStateChanged(RemoteCallList callList) {
        mHandler.sendEmptyMessage(EVENT_UPDATE_UI);
    }
}

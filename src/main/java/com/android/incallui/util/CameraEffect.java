/*
 * Inflates a camera-effect picker into this RelativeLayout, using a tablet or phone layout, and
 * registers this view as the click handler for every effect button it finds. Clicking an effect
 * button maps the button id to an integer effect type and passes it to the video adapter of the
 * current video call. The cancel button clears the visibility flag and asks UiAdapter to hide the
 * picker. showEffectLayout and hideEffectLayout toggle the inner effect group and turn
 * VideoCallManager's full-screen mode off and back on. The static mCameraEffectLayoutVisible flag
 * is shared by all instances; showEffectLayout sets it, while cancel and
 * setCameraEffectLayoutVisible clear it.
 */
package com.android.incallui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.vt.manager.VideoCallManager;

public class CameraEffect extends RelativeLayout implements View.OnClickListener {

    private final String LOG_TAG = CameraEffect.class.getSimpleName();
    private final boolean DBG = true;

    private Context mContext;
    private ViewGroup mEffectLayout;
    private ImageButton mCancelEffectButton;
    private ImageButton mEffectMono;
    private ImageButton mEffectNegative;
    private ImageButton mEffectSepia;
    private ImageButton mEffectSolarise;
    private ImageButton mEffectNone;
    private ImageButton mEffectBeauty;

    /**
     * Inflating with attachToRoot true adds the chosen layout's views as children of this view, so
     * they already exist when init later searches them with findViewById.
     */
    public CameraEffect(Context context, AttributeSet attrs) {
        super(context, attrs);

        log("CameraEffect constructor...", true);
        log("- this = " + this);
        log("- context " + context + ", attrs " + attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        if (InCallUIFeature.isTablet()) {
            inflater.inflate(R.layout.sec_tablet_video_camera_effect_layout, this, true);
        } else {
            inflater.inflate(R.layout.sec_video_camera_effect_layout, this, true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    /**
     * Looks up each button by id and registers this view as its click listener. An id missing from
     * the inflated layout leaves its field null and is skipped, so either layout may omit buttons.
     * If effectLayout is missing, mEffectLayout stays null: the query returns false, and show and
     * hide skip the visibility change.
     */
    protected void init() {
        mEffectLayout = (ViewGroup) findViewById(R.id.effectLayout);

        mEffectNone = (ImageButton) findViewById(R.id.effect_none);
        if (mEffectNone != null) {
            mEffectNone.setOnClickListener(this);
        }

        mEffectBeauty = (ImageButton) findViewById(R.id.effect_beauty);
        if (mEffectBeauty != null) {
            mEffectBeauty.setOnClickListener(this);
        }

        mEffectMono = (ImageButton) findViewById(R.id.effect_mono);
        if (mEffectMono != null) {
            mEffectMono.setOnClickListener(this);
        }
        mEffectNegative = (ImageButton) findViewById(R.id.effect_negative);
        if (mEffectNegative != null) {
            mEffectNegative.setOnClickListener(this);
        }
        mEffectSepia = (ImageButton) findViewById(R.id.effect_sepia);
        if (mEffectSepia != null) {
            mEffectSepia.setOnClickListener(this);
        }

        mEffectSolarise = (ImageButton) findViewById(R.id.effect_solarise);
        if (mEffectSolarise != null) {
            mEffectSolarise.setOnClickListener(this);
        }

        mCancelEffectButton = (ImageButton) findViewById(R.id.effect_cancel);
        if (mCancelEffectButton != null) {
            mCancelEffectButton.setOnClickListener(this);
        }
    }

    /**
     * Determines whether the effect list is currently being displayed or not.
     */
    public boolean isShowingEffectLayout() {
        return (mEffectLayout != null && mEffectLayout.getVisibility() == View.VISIBLE);
    }

    /**
     * Acts only when the effect group exists. Showing it also disables full-screen mode and sets
     * the shared static flag; if the group is null, the flag is left unchanged.
     */
    public void showEffectLayout() {
        if (mEffectLayout != null) {
            mEffectLayout.setVisibility(View.VISIBLE);
            VideoCallManager.getInstance().disableFullScreenMode();
            mCameraEffectLayoutVisible = true;
        }
    }

    public void hideEffectLayout() {
        // The GONE check stops resetFullScreenMode from running again when the group is already
        // hidden. The invite-button update below runs on every call, and the static flag is not
        // changed here.
        if (mEffectLayout != null && mEffectLayout.getVisibility() != View.GONE) {
            mEffectLayout.setVisibility(View.GONE);
            VideoCallManager.getInstance().resetFullScreenMode();
        }
        updateInviteGroupVideoButtonLayout();
    }

    private void updateInviteGroupVideoButtonLayout() {
        UiAdapter.getInstance().updateInviteGroupVideoButtonLayout();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        log("onClick(View " + v + ", id " + id + ")...", true);

        // Effect type values passed to the video adapter
        switch (id) {
            case R.id.effect_none:
                setCameraEffect(0);
                break;
            case R.id.effect_beauty:
                setCameraEffect(16);
                break;
            case R.id.effect_mono:
                setCameraEffect(1);
                break;
            case R.id.effect_negative:
                setCameraEffect(2);
                break;
            case R.id.effect_sepia:
                setCameraEffect(4);
                break;
            case R.id.effect_solarise:
                setCameraEffect(3);
                break;
            case R.id.effect_cancel:
                // Cancel does not hide the group itself. It clears the static flag and leaves the
                // hiding to UiAdapter.showCameraEffectLayout(false).
                mCameraEffectLayoutVisible = false;
                UiAdapter.getInstance().showCameraEffectLayout(false);
                break;
            default:
                break;
        }
    }

    private void setCameraEffect(int effectType) {
        log("setCameraEffect - effectType = " + effectType);
        // If VideoCallUtils returns no call, the chosen effect is dropped and nothing reaches a
        // video adapter.
        Call currentCall = VideoCallUtils.getCallForVT(CallList.getInstance(), null, true);

        if (currentCall != null) {
            currentCall.getVideoAdapter().setCameraEffect(effectType);
        }
    }

    private void log(String msg) {
        Log.d(LOG_TAG, msg);
    }

    /**
     * The extra flag goes straight to Log.d; the constructor and onClick pass true.
     */
    private void log(String msg, boolean forced) {
        Log.d(LOG_TAG, msg, forced);
    }

    /**
     * Static, so one value is shared by every CameraEffect instance and outlives any single view.
     * The static accessors below let callers read or set it without holding a view.
     */
    private static boolean mCameraEffectLayoutVisible = false;

    public static boolean isCameraEffectLayoutVisible() {
        return mCameraEffectLayoutVisible;
    }

    public static void setCameraEffectLayoutVisible(boolean cameraEffectLayoutVisible) {
        mCameraEffectLayoutVisible = cameraEffectLayoutVisible;
    }
}

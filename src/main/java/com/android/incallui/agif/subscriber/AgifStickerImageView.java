/*
 * Image view that shows an animated sticker either as a popup or as a card the user can swipe
 * away. init picks the mode, and only card mode installs a touch listener. That listener drags the
 * view sideways and fades it, then either springs it back on release or slides it off screen once
 * the drag passes half its width. When the slide-out ends, the view resets itself and tells the
 * presenter given to setPresenter that the sticker is hidden.
 */
package com.android.incallui.agif.subscriber;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.android.incallui.R;
import com.android.incallui.util.GifUtil;
import com.android.incallui.util.VoiceCallAppLogging;

public class AgifStickerImageView extends AppCompatImageView {
    private static final float DEFAULT_PANEL_ALPHA = 1.0F;
    public static final int POPUP_MODE = 0;
    public static final int VOICE_CALL_CARD_MODE = 1;
    /**
     * Set when a slide-out starts and cleared only in its end listener. While it is true, both
     * animate methods do nothing, so the ACTION_MOVE events that keep arriving after the threshold
     * cannot restart the dismissal or snap the view back.
     */
    private boolean mIsHideAnimationRunning;
    private AgifSubscriberPresenter mPresenter;
    private Context mContext;

    public AgifStickerImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public AgifStickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AgifStickerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    /**
     * Springs the view back after a drag. The drag moves the view with animate().x(), which
     * changes translationX, so animating TRANSLATION_X to 0 returns it to its laid-out place. The
     * end listener also restores full alpha, because the drag lowered alpha directly.
     */
    private void animateForDefaultPosition() {
        if (getVisibility() == View.VISIBLE && !this.mIsHideAnimationRunning) {
            int delay = this.mContext.getResources().getInteger(R.integer.agif_card_image_slide_out_anim_duration);
            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, new float[]{0.0f});
            AnimatorSet mAnimator = new AnimatorSet();
            mAnimator.play(translateXAnimator);
            mAnimator.setDuration((long) delay).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    AgifStickerImageView.this.animate().cancel();
                    AgifStickerImageView.this.setAlpha(AgifStickerImageView.DEFAULT_PANEL_ALPHA);
                    AgifStickerImageView.this.setTranslationX(0.0f);
                }
            });
            mAnimator.start();
        }
    }

    /**
     * Dismisses the sticker by moving it one display width left or right while fading it out, with
     * both animators using the same resource duration.
     */
    private void animateForSlideOut(boolean left) {
        if (getVisibility() == View.VISIBLE && !this.mIsHideAnimationRunning) {
            this.mIsHideAnimationRunning = true;
            int delay = this.mContext.getResources().getInteger(R.integer.agif_card_image_slide_out_anim_duration);
            float xTarget;
            if (left) {
                xTarget = (float) (-getMaxX());
            } else {
                xTarget = (float) getMaxX();
            }
            ObjectAnimator translateXAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, new float[]{xTarget});
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, new float[]{0.0f});
            AnimatorSet mAnimator = new AnimatorSet();
            mAnimator.play(translateXAnimator).with(alphaAnimator);
            mAnimator.setDuration((long) delay).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Resets position and alpha so the view is ready for the next sticker, then
                    // reports it hidden. setPresenter must have run before any swipe reaches this
                    // point, since mPresenter is dereferenced here.
                    AgifStickerImageView.this.mIsHideAnimationRunning = false;
                    AgifStickerImageView.this.animate().cancel();
                    AgifStickerImageView.this.setAlpha(AgifStickerImageView.DEFAULT_PANEL_ALPHA);
                    AgifStickerImageView.this.setTranslationX(0.0f);
                    VoiceCallAppLogging.agifScreen_removeAgif();
                    AgifStickerImageView.this.mPresenter.notifyStickerVisibleChanged(false);
                }
            });
            mAnimator.start();
        }
    }

    private OnTouchListener getTouchListener() {
        return new OnTouchListener() {
            // Captured on ACTION_DOWN; each ACTION_MOVE measures the drag from these values, so
            // the view follows the finger instead of jumping to it.
            float initialPositionX;
            float initialTouchX;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.initialPositionX = AgifStickerImageView.this.getX();
                        this.initialTouchX = e.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        AgifStickerImageView.this.animateForDefaultPosition();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Alpha falls linearly with drag distance relative to the view width. With
                        // a measured width of 400 px, a 150 px drag gives 1 - 150/400 = 0.625, and
                        // the view follows the finger at that alpha. A 250 px drag gives 0.375,
                        // which triggers the slide-out; a negative diffX slides it out to the
                        // left.
                        float diffX = e.getRawX() - this.initialTouchX;
                        float percent = 1.0f;
                        int diffXInt = Math.abs((int) diffX);
                        if (diffXInt > 0) {
                            percent = DEFAULT_PANEL_ALPHA - (((float) diffXInt) / ((float) v.getMeasuredWidth()));
                        }
                        // Dragged past half the width: dismiss in the drag direction
                        if (percent < 0.5f) {
                            AgifStickerImageView.this.animateForSlideOut(diffX < 0.0f);
                            break;
                        }
                        AgifStickerImageView.this.setAlpha(percent);
                        AgifStickerImageView.this.animate().x(this.initialPositionX + diffX).setDuration(0).start();
                        break;
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        };
    }

    /**
     * Passing null removes any earlier listener, so popup mode ignores drags.
     */
    private void setOnTouchListener(boolean isCardMode) {
        OnTouchListener listener = getTouchListener();
        if (!isCardMode) {
            listener = null;
        }
        setOnTouchListener(listener);
    }

    public int getMaxX() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Values other than POPUP_MODE and VOICE_CALL_CARD_MODE leave the view unchanged.
     */
    public void init(int mode) {
        switch (mode) {
            case POPUP_MODE:
                setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.sec_agif_popup_background, null));
                GifUtil.setOutline(this, 3);
                setOnTouchListener(false);
                return;
            case VOICE_CALL_CARD_MODE:
                setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.sec_agif_background, null));
                GifUtil.setOutline(this, 2);
                setOnTouchListener(true);
                return;
            default:
                return;
        }
    }

    void setPresenter(AgifSubscriberPresenter presenter) {
        this.mPresenter = presenter;
    }
}

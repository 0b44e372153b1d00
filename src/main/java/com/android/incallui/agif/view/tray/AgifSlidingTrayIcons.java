/*
 * Shows a row of sticker-set tray icons for the in-call screen. createAgifSlidingTrayIcons
 * inflates one icon per page, fills icons from the sticker order list, and builds one looping
 * bounce AnimatorSet per icon, kept in its TayIconView. setEnabled, setVisibility and the end of
 * the outgoing-call entrance animation start or cancel those loops. startOutgoingCallAnimation
 * slides the whole row in sideways while the icons rise, grow and fade in one after another, then
 * starts the bounce loops. Clicking an icon sends its stored index to the AGIF UI, and detaching
 * or rebuilding the row releases bitmaps, listeners and the order list.
 */
package com.android.incallui.agif.view.tray;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.incallui.AgifPresenter;
import com.android.incallui.CallList;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.agif.stickerorder.StickerOrderManager;
import com.android.incallui.agif.stickerorder.model.AgifOrderInfo;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.VoiceCallAppLogging;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.view.interpolator.CubicEaseInOut;
import com.samsung.android.view.interpolator.SmoothEaseOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AgifSlidingTrayIcons extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "AgifSlidingTrayIcons";

    /**
     * Set means the next updateTrayIconAnimation must build new bounce sets. It is cleared once
     * they are built and set again by removeAllViewsInLayout, so sets are built once per creation
     * of the icons.
     */
    private boolean mIsNeedToCreateTrayAnimation = true;

    private static final float ANIM_FLOAT_ZERO = 0.0f;
    private static final float ANIM_DURING_TRAY_IMAGE_POSITION_Y_UP = -10.0f;
    private static final float ANIM_DURING_TRAY_SHADOW_SCALE_UP = 1.2f;
    private static final float ANIM_DURING_TRAY_SHADOW_SCALE = 1.0f;
    /**
     * Horizontal start offset of the whole row for the entrance animation;
     * getContainerTranslationAnimator negates it in RTL mode, and the row then animates back to 0.
     */
    private static final float ANIM_OUTGOING_CONTAINER_POSITION_X = 440.0f;
    private static final float ANIM_OUTGOING_TRAY_POSITION_Y = 30.0f;
    private static final float ANIM_OUTGOING_TRAY_ALPHA_FROM = 1.0f;
    private static final float ANIM_OUTGOING_TRAY_SCALE_FROM = 0.7f;
    private static final float ANIM_OUTGOING_TRAY_SCALE_TO = 1.0f;

    private int mPageCount;
    private Context mContext;
    /**
     * Entry i describes the icon whose click tag is i; it is null after removeAgifResources, which
     * makes setEnabled and onClick skip their per-entry work.
     */
    List<AgifOrderInfo> mAgifOrderInfoList;
    /**
     * One holder per page, built only when the order list is non-empty; pages past the end of the
     * order list still get a holder but no bitmap.
     */
    private TayIconView[] mTrayIconViews;

    /**
     * Blocks a second entrance animation while one runs; only onOutgoingAnimationEnd clears it.
     */
    private boolean mIsOutgoingAnimationRunning;

    /**
     * Per-icon views: the container is moved by the entrance animation, the image bounces and
     * takes clicks, the shadow scales with the bounce, and animatorSet holds the looping bounce
     * (null before it is built and after cleanup).
     */
    protected static class TayIconView {
        View trayContainer;
        ImageView trayImage;
        ImageView trayShadow;
        AnimatorSet animatorSet;
    }

    public AgifSlidingTrayIcons(Context context) {
        super(context);
        mContext = context;
    }

    public AgifSlidingTrayIcons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public AgifSlidingTrayIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Only the target value is given, so the move starts from the image's current translation; the
     * same helper serves the rise to -10 and the return to 0.
     */
    private ObjectAnimator getTrayTranslationAnimator(View view, float moveY) {
        ObjectAnimator traytranslation = ObjectAnimator.ofFloat(view,
                View.TRANSLATION_Y, moveY);
        traytranslation.setInterpolator(new CubicEaseInOut());
        traytranslation.setDuration(getResources().getInteger(
                R.integer.agif_during_tray_anim_duration));
        return traytranslation;
    }

    /**
     * Delay before the rise is the base resource plus a random remainder below the delta, e.g.
     * base 100 and delta 50 give 100 to 149 ms. The delta resource is the divisor, so it must be
     * nonzero.
     */
    private long getRandomStartDelay() {
        long randomDelta = getResources().getInteger(
                R.integer.agif_during_tray_anim_start_delay_delta);
        long startDelay = getResources().getInteger(
                R.integer.agif_during_tray_anim_start_delay)
                + (Math.abs(new Random().nextLong()) % randomDelta);

        return startDelay;
    }

    /**
     * Same scheme as the start delay, using the return-delay resources; used as an extra wait
     * before the icon comes back down.
     */
    protected long getRandomReturnDelay() {
        long randomDelta = getResources().getInteger(
                R.integer.agif_during_tray_anim_return_delay_delta);
        long startDelay = getResources().getInteger(
                R.integer.agif_during_tray_anim_return_delay)
                + (Math.abs(new Random().nextLong()) % randomDelta);

        return startDelay;
    }

    /**
     * Grows the shadow to 1.2 on one axis; called once for X and once for Y so both axes move
     * together with the rise.
     */
    private ObjectAnimator getShadowScaleUpAnimator(View target, Property<View, Float> property) {
        ObjectAnimator imgShadowScaleXUp = ObjectAnimator.ofFloat(target, property,
                ANIM_DURING_TRAY_SHADOW_SCALE_UP);
        imgShadowScaleXUp
                .setDuration(getResources().getInteger(R.integer.agif_during_tray_shadow_anim_duration));
        return imgShadowScaleXUp;
    }

    /**
     * Shrinks the shadow back to 1.0 after the configured shadow delay, paired with the image's
     * fall.
     */
    private ObjectAnimator getShadowScaleDownAnimator(
            View target, Property<View, Float> property) {
        ObjectAnimator imgShadowScaleDown = ObjectAnimator.ofFloat(target, property,
                ANIM_DURING_TRAY_SHADOW_SCALE);
        imgShadowScaleDown.setStartDelay(getResources()
                .getInteger(R.integer.agif_during_tray_shadow_anim_delay));
        imgShadowScaleDown.setDuration(getResources().getInteger(
                R.integer.agif_during_tray_shadow_anim_duration));
        return imgShadowScaleDown;
    }

    /**
     * Both random delays are drawn once here, so each icon keeps its own timing for every loop,
     * which keeps the icons out of step. The rise plays with both shadow grow animators after a
     * delayBefore timer. The fall waits for the end of the rise and also for a separate
     * delayReturn timer that starts with the set, so it begins at whichever comes later. The
     * shadow shrink animators play with the fall.
     */
    private AnimatorSet getTrayIconAnimation(AnimatorSet animatorSet,
                                                TayIconView trayIconView) {
        long delayBefore = getRandomStartDelay();
        long delayReturn = getRandomReturnDelay();

        ObjectAnimator trayTranslateUp = getTrayTranslationAnimator(
                trayIconView.trayImage, ANIM_DURING_TRAY_IMAGE_POSITION_Y_UP);
        ObjectAnimator trayTranslateDown = getTrayTranslationAnimator(
                trayIconView.trayImage, ANIM_FLOAT_ZERO);

        ObjectAnimator imgShadowScaleXUp = getShadowScaleUpAnimator(
                trayIconView.trayShadow, View.SCALE_X);
        ObjectAnimator imgShadowScaleYUp = getShadowScaleUpAnimator(
                trayIconView.trayShadow, View.SCALE_Y);
        ObjectAnimator imgShadowScaleXDown = getShadowScaleDownAnimator(
                trayIconView.trayShadow, View.SCALE_X);
        ObjectAnimator imgShadowScaleYDown = getShadowScaleDownAnimator(
                trayIconView.trayShadow, View.SCALE_Y);

        animatorSet.play(trayTranslateUp).with(imgShadowScaleXUp)
                .with(imgShadowScaleYUp).after(delayBefore);
        animatorSet.play(trayTranslateDown).after(trayTranslateUp)
                .after(delayReturn);

        animatorSet.play(trayTranslateDown).with(imgShadowScaleXDown).with(imgShadowScaleYDown);

        // Restarts the set when it ends so the icon keeps bouncing until cancelled
        animatorSet.addListener(new Animator.AnimatorListener() {
            // Per-set flag. Cancelling an AnimatorSet calls onAnimationCancel before
            // onAnimationEnd, so this flag stops the restart, and the next start() resets it.
            boolean mIsCancel = false;

            @Override
            public void onAnimationStart(Animator animation) {
                mIsCancel = false;

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsCancel) {
                    animation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancel = true;
            }
        });
        return animatorSet;
    }

    /**
     * Returns null for a null or empty array. The single container animator is played with every
     * icon's animators, so all of them start together with the row's slide; the stagger comes only
     * from each icon's start delay.
     */
    private AnimatorSet getOutgoingCallAnimation(AnimatorSet animatorSet,
                                                 TayIconView[] trayIconViews) {
        if (trayIconViews == null || trayIconViews.length <= 0) {
            return null;
        }

        Log.d(TAG, "getOutgoingCallAnimation");

        ObjectAnimator containerAnimator = getContainerTranslationAnimator();
        ObjectAnimator[] trayIconTransAnimators = getTrayIconTransAnimator(trayIconViews);
        ObjectAnimator[] trayIconScaleXAnimators = getTrayIconScaleAnimator(
                View.SCALE_X, trayIconViews);
        ObjectAnimator[] trayIconScaleYAnimators = getTrayIconScaleAnimator(
                View.SCALE_Y, trayIconViews);
        ObjectAnimator[] trayIconAlphaAnimators = getTrayIconAlphaAnimator(trayIconViews);

        for (int index = 0; index < trayIconViews.length; index++) {
            animatorSet.play(containerAnimator).with(trayIconTransAnimators[index])
                    .with(trayIconScaleXAnimators[index])
                    .with(trayIconScaleYAnimators[index])
                    .with(trayIconAlphaAnimators[index]);
        }

        return animatorSet;
    }

    /**
     * Also moves the row at once to its start offset, so the first frame shows it off to the side
     * before the animator pulls it back to 0.
     */
    private ObjectAnimator getContainerTranslationAnimator() {
        boolean isRTL = PhoneModeUtils.isRTLMode();
        setTranslationX(isRTL ? -ANIM_OUTGOING_CONTAINER_POSITION_X :
                ANIM_OUTGOING_CONTAINER_POSITION_X);

        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(
                AgifSlidingTrayIcons.this, View.TRANSLATION_X, ANIM_FLOAT_ZERO);
        containerAnimator.setInterpolator(new SmoothEaseOut());
        containerAnimator.setDuration(getResources().getInteger(
                R.integer.agif_outgoing_container_anim_duration));
        return containerAnimator;
    }

    /**
     * Each icon starts 30 below its place and rises to 0, delayed by interval times its index:
     * with interval 50, icon 0 starts at 0 ms and icon 2 at 100 ms.
     */
    private ObjectAnimator[] getTrayIconTransAnimator(TayIconView[] trayIconViews) {
        int interval = getResources().getInteger(R.integer.agif_outgoing_tray_anim_interval);
        int duraion = getResources().getInteger(R.integer.agif_outgoing_tray_anim_duration);
        ObjectAnimator[] trayIconTransAnimators = new ObjectAnimator[trayIconViews.length];

        for (int index = 0; index < trayIconViews.length; index++) {
            trayIconViews[index].trayContainer.setTranslationY(ANIM_OUTGOING_TRAY_POSITION_Y);

            trayIconTransAnimators[index] = ObjectAnimator.ofFloat(trayIconViews[index].trayContainer,
                    View.TRANSLATION_Y, ANIM_FLOAT_ZERO);
            trayIconTransAnimators[index].setInterpolator(new SmoothEaseOut());
            trayIconTransAnimators[index].setStartDelay(interval * index);
            trayIconTransAnimators[index].setDuration(duraion);
        }

        return trayIconTransAnimators;
    }

    private ObjectAnimator[] getTrayIconScaleAnimator(Property<View, Float> property,
                                                      TayIconView[] trayIconViews) {
        int interval = getResources().getInteger(R.integer.agif_outgoing_tray_anim_interval);
        int duraion = getResources().getInteger(R.integer.agif_outgoing_tray_anim_duration);
        ObjectAnimator[] trayIconScaleAnimators = new ObjectAnimator[trayIconViews.length];

        for (int index = 0; index < trayIconViews.length; index++) {
            // Only the scale being animated is preset to 0.7, which is why this method is called
            // once for SCALE_X and once for SCALE_Y.
            if (property == View.SCALE_X) {
                trayIconViews[index].trayContainer.setScaleX(ANIM_OUTGOING_TRAY_SCALE_FROM);
            } else if (property == View.SCALE_Y) {
                trayIconViews[index].trayContainer.setScaleY(ANIM_OUTGOING_TRAY_SCALE_FROM);
            }

            trayIconScaleAnimators[index] = ObjectAnimator.ofFloat(trayIconViews[index].trayContainer,
                    property, ANIM_OUTGOING_TRAY_SCALE_TO);
            trayIconScaleAnimators[index].setInterpolator(new SmoothEaseOut());
            trayIconScaleAnimators[index].setStartDelay(interval * index);
            trayIconScaleAnimators[index].setDuration(duraion);
        }

        return trayIconScaleAnimators;
    }

    private ObjectAnimator[] getTrayIconAlphaAnimator(TayIconView[] trayIconViews) {
        int interval = getResources().getInteger(
                R.integer.agif_outgoing_tray_anim_interval);
        int duraion = getResources().getInteger(
                R.integer.agif_outgoing_tray_anim_duration);
        ObjectAnimator[] trayIconAlphaAnimator = new ObjectAnimator[trayIconViews.length];

        for (int index = 0; index < trayIconViews.length; index++) {
            // Icons start fully transparent and fade to 1 on the same staggered schedule as their
            // move and scale.
            trayIconViews[index].trayContainer.setAlpha(ANIM_FLOAT_ZERO);

            trayIconAlphaAnimator[index] = ObjectAnimator.ofFloat(trayIconViews[index].trayContainer,
                    View.ALPHA, ANIM_OUTGOING_TRAY_ALPHA_FROM);
            trayIconAlphaAnimator[index].setInterpolator(new SmoothEaseOut());
            trayIconAlphaAnimator[index].setStartDelay(interval * index);
            trayIconAlphaAnimator[index].setDuration(duraion);
        }

        return trayIconAlphaAnimator;
    }

    /**
     * Only the end callback matters; it hands the entrance set to onOutgoingAnimationEnd.
     */
    private Animator.AnimatorListener mOutgoingAnimatorListener =
            new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    onOutgoingAnimationEnd(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            };

    /**
     * Removes the set's listeners, starts the bounce loops held back while the entrance ran, and
     * allows a new entrance animation.
     */
    private void onOutgoingAnimationEnd(Animator animation) {
        Log.d(TAG, "onOutgoingAnimationEnd");

        if (animation != null) {
            animation.removeAllListeners();
        }
        startTrayIconAnimation(true, mTrayIconViews);
        mIsOutgoingAnimationRunning = false;
    }

    /**
     * Clears each icon's bitmap and drops its bounce set and that set's listeners, so no loop
     * restarts from here and updateTrayIconAnimation must build new sets. Null holders or parts
     * are skipped.
     */
    private void removeAgifResources(TayIconView[] trayIconViews) {
        if (trayIconViews != null) {
            for(int index = 0; index < trayIconViews.length; index++) {
                if (trayIconViews[index] != null) {
                    if(trayIconViews[index].trayImage != null) {
                        trayIconViews[index].trayImage.setImageBitmap(null);
                    }
                    if (trayIconViews[index].animatorSet != null) {
                        trayIconViews[index].animatorSet.removeAllListeners();
                        trayIconViews[index].animatorSet = null;
                    }
                }
            }
        }

        if (mAgifOrderInfoList != null) {
            mAgifOrderInfoList.clear();
            mAgifOrderInfoList = null;
        }
    }

    /**
     * With start false every existing set is cancelled, and its cancel flag ends the loop. With
     * start true only sets not yet started are started, which avoids restarting a running bounce.
     * Null arrays and null sets are ignored.
     */
    private void startTrayIconAnimation(boolean start, TayIconView[] trayIconViews) {
        Log.d(TAG, "startTrayIconAnimation = " + start);
        if (trayIconViews != null) {
            for (TayIconView trayIconView : trayIconViews) {
                if (trayIconView.animatorSet != null) {
                    if (!start) {
                        trayIconView.animatorSet.cancel();
                    } else if(!trayIconView.animatorSet.isStarted()){
                        trayIconView.animatorSet.start();
                    }
                }
            }
        }
    }

    /**
     * Skips work when sets were already built for the current icons. Otherwise it cancels existing
     * loops, clears view animations and gives each icon a fresh looping set without starting it.
     */
    private void updateTrayIconAnimation(TayIconView[] trayIconViews) {
        if (!mIsNeedToCreateTrayAnimation) {
            Log.d(TAG, "The tray icon animation was created already.");
        } else {
            Log.d(TAG, "updateTrayIconAnimation");

            startTrayIconAnimation(false, trayIconViews);
            clearAnimation();

            if (trayIconViews != null) {
                for (TayIconView trayIconView : trayIconViews) {
                    trayIconView.trayContainer.clearAnimation();
                    trayIconView.animatorSet = getTrayIconAnimation(new AnimatorSet(), trayIconView);
                }
            }
            mIsNeedToCreateTrayAnimation = false;
        }
    }

    /**
     * Calling the overridden removeAllViewsInLayout releases the previous icons' resources and
     * forces new bounce sets. If the manager returns null, the new empty list stays, so nothing is
     * built and only a log line is written.
     */
    public void createAgifSlidingTrayIcons(int count) {
        Log.d(TAG, "createAgifSlidingTrayIcons = " + count);
        removeAllViewsInLayout();

        mPageCount = count;
        mAgifOrderInfoList = new ArrayList<>();

        List<AgifOrderInfo> orderByList =
                StickerOrderManager.getInstance().getOrderList();
        if (orderByList != null) {
            mAgifOrderInfoList = orderByList;
            Log.d(TAG,
                    "createAgifSlidingTrayIcons package info size = "
                            + mAgifOrderInfoList.size());
        }

        if (mAgifOrderInfoList != null && mAgifOrderInfoList.size() > 0) {
            mTrayIconViews = new TayIconView[mPageCount];
            int paddingWidth = (int) mContext.getResources().getDimension(
                    R.dimen.agif_tray_icon_padding_side);
            int imageWidth = (int) mContext.getResources().getDimension(
                    R.dimen.agif_tray_icon_size);
            // Each cell is the icon plus padding on both sides, e.g. size 48 and padding 8 give
            // 64.
            int layoutWidth = imageWidth + paddingWidth * 2;
            String preHoverPrefixStr = mContext.getResources().getString(
                    R.string.agif_button_open_description);

            for (int index = 0; index < mPageCount; index++) {
                TayIconView newTrayView = new TayIconView();

                newTrayView.trayContainer = LayoutInflater.from(mContext).inflate(
                        R.layout.agif_tray_icon_view, null);
                RelativeLayout.LayoutParams trayLayoutParams =
                        new RelativeLayout.LayoutParams(layoutWidth,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                newTrayView.trayContainer.setLayoutParams(trayLayoutParams);
                newTrayView.trayContainer.setPadding(paddingWidth, 0, paddingWidth, 0);

                newTrayView.trayImage = (ImageView) newTrayView.trayContainer
                        .findViewById(R.id.agif_tray_image);
                newTrayView.trayShadow = (ImageView) newTrayView.trayContainer
                        .findViewById(R.id.agif_tray_shadow);
                // Only pages covered by the order list get a bitmap, a content description and a
                // hover popup; the others still get a tag and a click listener.
                if (mAgifOrderInfoList.size() > index) {
                    AgifOrderInfo orderByInfo = mAgifOrderInfoList.get(index);
                    newTrayView.trayImage.setImageBitmap(orderByInfo.getTrayIconOnAsBitmap());
                    newTrayView.trayImage.setContentDescription(preHoverPrefixStr
                            + ", " + orderByInfo.getContentName());
                    // The platform hover methods are called through reflection; setContent runs
                    // only when a popup object is returned, and it shows the content name.
                    ReflectUtil.invoke(newTrayView.trayImage, ReflectUtil.getMethod(View.class, "semSetHoverPopupType", int.class), 1);
                    Object hoverPopup = ReflectUtil.invoke(newTrayView.trayImage,
                            ReflectUtil.getMethod(View.class, "semGetHoverPopup", boolean.class), true);
                    if (hoverPopup != null) {
                        ReflectUtil.invoke(hoverPopup, ReflectUtil.getMethod(hoverPopup.getClass(), "setContent",
                                CharSequence.class), orderByInfo.getContentName());
                    }
                }
                // The page index stored here is what onClick reads back.
                newTrayView.trayImage.setTag(R.id.tag_agif_data, index);
                newTrayView.trayImage.setOnClickListener(this);
                mTrayIconViews[index] = newTrayView;
                addView(mTrayIconViews[index].trayContainer);
            }
            updateTrayIconAnimation(mTrayIconViews);

            // During an outgoing call the loops are left stopped; they are started when the
            // entrance animation ends.
            if (!CallList.getInstance().hasOutgoingCall()) {
                startTrayIconAnimation(true, mTrayIconViews);
            }
        } else {
            Log.d(TAG, "The package info is null.");
        }
    }

    /**
     * Returns null when the icons are not built, the index is past the end, or the holder is
     * missing.
     */
    public View getChildImageView(int index) {
        if (mTrayIconViews != null && mTrayIconViews.length > index &&
                mTrayIconViews[index] != null) {
            return mTrayIconViews[index].trayImage;
        } else {
            return null;
        }
    }

    /**
     * The tag gives the page index. Usage is logged only when the order list covers that index.
     * With the enhanced-service feature the page passed on is shifted by one: the icon tagged 2
     * selects page 3, or page 2 without the feature. The AGIF list is then shown if it is hidden.
     */
    @Override
    public void onClick(View v) {
        Object object = v.getTag(R.id.tag_agif_data);
        if (object != null) {
            Log.d(TAG, "onClick = " + object);
            AgifPresenter.AgifUi uiUpdates = UiAdapter.getInstance().getAgifUi();
            if (uiUpdates != null) {
                int clicked_position = (int) object;
                if (mAgifOrderInfoList != null && mAgifOrderInfoList.size() > clicked_position) {
                    VoiceCallAppLogging.agifScreen_selectAgifSet(
                            mAgifOrderInfoList.get(clicked_position).getPackageName());
                }
                if (InCallUIFeature.hasFeature("agif_enhanced_service")) {
                    uiUpdates.selectAgifPage(clicked_position + 1);
                } else {
                    uiUpdates.selectAgifPage(clicked_position);
                }

                if (!uiUpdates.isShowAgifList()) {
                    uiUpdates.showAgifList(true);
                }
            }
        }
    }

    /**
     * Releases bitmaps and animation sets when the row leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAgifResources(mTrayIconViews);
    }

    /**
     * Any removal of all children also releases the old icons' resources and marks the bounce sets
     * for rebuilding.
     */
    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        Log.d(TAG, "removeAllViewsInLayout");
        removeAgifResources(mTrayIconViews);
        mIsNeedToCreateTrayAnimation = true;
    }

    /**
     * Swaps each covered icon between its on and off bitmap, enables or disables its image, and
     * starts or cancels the bounce loops to match.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        Log.d(TAG, "setEnabled = " + isEnabled);
        if (mTrayIconViews != null) {
            for (int index = 0; index < mTrayIconViews.length; index++) {
                TayIconView trayIconView = mTrayIconViews[index];
                trayIconView.trayImage.setEnabled(isEnabled);

                if (mAgifOrderInfoList != null && mAgifOrderInfoList.size() > index) {
                    AgifOrderInfo orderByInfo = mAgifOrderInfoList.get(index);
                    Bitmap image = isEnabled ? orderByInfo.getTrayIconOnAsBitmap() :
                            orderByInfo.getTrayIconOffAsBitmap();
                    trayIconView.trayImage.setImageBitmap(image);
                }
            }
        }
        startTrayIconAnimation(isEnabled, mTrayIconViews);
    }

    /**
     * Only VISIBLE starts the loops; INVISIBLE and GONE cancel them.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (mTrayIconViews != null && mTrayIconViews.length > 0) {
            boolean isVisible = visibility == View.VISIBLE;
            startTrayIconAnimation(isVisible, mTrayIconViews);
        }
    }

    /**
     * Ignored while an entrance animation runs, when the row is not visible, or when no icons
     * exist. Each call builds a new set, and the flag blocks further calls until the set ends.
     */
    public void startOutgoingCallAnimation() {
        if (mIsOutgoingAnimationRunning ||
                getVisibility() != View.VISIBLE ||
                mTrayIconViews == null ||
                mTrayIconViews.length <= 0) {
            return;
        }

        Log.d(TAG, "startOutgoingCallAnimation");

        AnimatorSet animatorSet = getOutgoingCallAnimation(new AnimatorSet(), mTrayIconViews);
        animatorSet.start();
        animatorSet.addListener(mOutgoingAnimatorListener);
        mIsOutgoingAnimationRunning = true;
    }
}

/*
 * Creates, positions and animates the swipe handles of a call widget: a left and a right handle,
 * plus a left-top handle when the three-widget video configuration applies and no cover tag is
 * set. Construction reads the view's tag to choose clear-cover, S View cover or plain handles,
 * then adds them to this FrameLayout, and each onLayout repositions them through updateLayout.
 * Drag and trigger events enter through setGrabbedState, notifyTargetProximityRatio and
 * dispatchTriggerEvent, which change the other handles' state and opacity and forward events to
 * the OnTriggerListener. mAnimatorSet is shared: each answer-animation request replaces it,
 * clearDrawable ends it, and revertForAnswer restores the handles afterwards.
 */
package com.android.incallui.widget.incomingwidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.AnimatorSet.Builder;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.incallui.CallButtonUi;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.util.CallAnimationUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;
import com.samsung.android.view.interpolator.SmoothEaseOut;

public class IncomingCallImageWidget extends FrameLayout {

  /**
   * Tag passed to every Log call from this class, including through the log helper.
   */
  private final String LOG_TAG = "IncomingCallImageWidget";
  private final String INCOMING_CALL_IMAGE_WIDGET = "IncomingCallImageWidget";
  private final String IN_CALL_IMAGE_WIDGET = "InCallImageWidget";
  private final String END_CALL_IMAGE_WIDGET = "EndCallImageWidget";

  private final String USE_HOVER_TO_ACTION = "useHoverToAction";
  /**
   * vibrate compares its argument with this value to decide whether the touch-vibration setting
   * applies; the number is not used as a vibration length.
   */
  protected final long VIBRATE_SHORT = 30L;
  protected final long VIBRATE_LONG = 40L;
  /**
   * Fraction of the content height kept as bottom margin when the end-call position is computed in
   * landscape without a call button UI; the next constant replaces it on tablet UX.
   */
  protected final float INCALL_MARGIN_ENDCALL_LAND_BOTTOM = 0.03f;
  protected final float INCALL_MARGIN_ENDCALL_TABLET_LAND_BOTTOM = 0.05f;
  protected Context mContext;
  protected IncomingCallImageHandle mLeftHandle;
  protected IncomingCallImageHandle mRightHandle;
  protected IncomingCallImageHandle mLeftTopHandle;
  protected TextView mLeftHintTextView;
  protected TextView mRightHintTextView;
  protected TextView mLeftTopHintTextView;
  /**
   * Receives trigger and grabbed-state callbacks; it may be null, in which case events are only
   * logged or applied locally.
   */
  protected OnTriggerListener mOnTriggerListener;
  protected Vibrator mVibrator;
  /**
   * Set through setTouchVibationMode and read only by vibrate, where it gates short vibrations.
   */
  protected boolean mUseVibate;
  /**
   * Copy of the view tag taken in initHandle; updateLayout reads this cached value, while the
   * other methods call getTag() again.
   */
  private String mTag = null;
  /**
   * Replaced with a fresh set by each getAnimatorFor... call and ended by clearDrawable if it is
   * still running.
   */
  private AnimatorSet mAnimatorSet;
  /**
   * Optional view supplied from outside that fades and restores together with the handles; every
   * use passes through setViewStatePostAnimation, which ignores null.
   */
  private View mRejectMsgHandleView;
  /**
   * 0 means nothing is grabbed; setGrabbedState maps 1, 2 and 3 onto the handle constants of
   * OnTriggerListener.
   */
  protected int mGrabbedState = 0;

  /**
   * Each constructor creates and attaches the handles at once, so any tag that decides cover mode
   * must already be set while the superclass constructor runs.
   */
  public IncomingCallImageWidget(Context context) {
    super(context);
    this.mContext = context;
    inflateHandle();
  }

  public IncomingCallImageWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
    inflateHandle();
  }

  public IncomingCallImageWidget(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.mContext = context;
    inflateHandle();
  }

  /**
   * Adds scale animators to the given builder so that they run together with the move animators,
   * shrinking the left handle to the one-hand end-call size.
   */
  private void addScaleAnimatorForOneHand(Builder builder) {
    // Both dimensions are truncated to whole pixels before dividing; for example 120 px over 160
    // px gives a scale of 0.75.
    float normalSizeRatio = (float) (int) (getResources()
        .getDimension(R.dimen.sec_endcall_button_diameter_onehand)) /
        (int) (getResources().getDimension(R.dimen.sec_endcall_button_diameter));
    ObjectAnimator objectAnimator1 =
        ObjectAnimator.ofFloat(mLeftHandle, View.SCALE_X, new float[] {normalSizeRatio});
    ObjectAnimator objectAnimator2 =
        ObjectAnimator.ofFloat(mLeftHandle, View.SCALE_Y, new float[] {normalSizeRatio});
    objectAnimator1.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
    objectAnimator2.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
    int duration = getResources()
        .getInteger(R.integer.answer_incoming_handle_scale_duration);
    objectAnimator1.setDuration(duration);
    objectAnimator2.setDuration(duration);
    builder.with(objectAnimator1).with(objectAnimator2);
  }

  /**
   * Moves the left handle's tab circle onto the centre of the end-call button. The target comes
   * from the call button UI if one exists, or is computed for landscape full-window layouts;
   * without a usable target it falls back to the midpoint animation.
   */
  private void animateLeftHandleForAnswer() {
    int[] destinationPivot = null;
    int endCallButtonDiameter =
        (int) getContext().getResources().getDimension(R.dimen.sec_endcall_button_diameter);
    CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();
    boolean isLandscape =
        (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

    // A call button UI gives both the pivot and the diameter directly; its diameter replaces the
    // resource value read above.
    if (callButtonUi != null) {
      destinationPivot = callButtonUi.getEndCallButtonPivot();
      endCallButtonDiameter = callButtonUi.getEndCallButtonDiameter();
    } else if (isLandscape && !UiAdapter.getInstance().isShowMultiWindowMode()) {
      // Half the end-call diameter, so the pivot Y lands on the button centre rather than its
      // bottom edge.
      int diameter = endCallButtonDiameter / 2;
      int bottomMargin = 0;
      int height = 0;
      int width = 0;

      // The y component is stored in width and the x component in height. If the content size is
      // null both stay 0, and the pivot collapses to the window location shifted up by the radius.
      if (UiAdapter.getInstance().getContentViewSize() != null) {
        width = UiAdapter.getInstance().getContentViewSize().y;
        height = UiAdapter.getInstance().getContentViewSize().x;
      }

      if (UiAdapter.getInstance().isTabletUX()) {
        // Example: a y component of 1080 gives a bottom margin of (int)(1080 * 0.03) = 32 px on
        // phones, or 54 px with the tablet fraction.
        bottomMargin = (int) (width * INCALL_MARGIN_ENDCALL_TABLET_LAND_BOTTOM);
      } else {
        bottomMargin = (int) (width * INCALL_MARGIN_ENDCALL_LAND_BOTTOM);
      }

      int[] contentViewLocation =
          ScreenControlUtils.getWindowLocationOnScreen(UiAdapter.getInstance().getInCallActivity());
      destinationPivot = new int[2];
      // Horizontal centre of the content plus the window offset. For x = 2400 at window X 0 the
      // pivot X is 1200; pivot Y is the window Y + 1080 - radius - 32.
      destinationPivot[0] = contentViewLocation[0] + (height / 2);
      destinationPivot[1] = contentViewLocation[1] + width - diameter - bottomMargin;

      // In multi-window mode the caption bar height is added so the pivot still lines up below the
      // window decoration.
      if (UiAdapter.getInstance().isInMultiWindowMode()) {
        destinationPivot[1] += (int) this.getResources()
            .getDimension(R.dimen.dex_mode_decor_caption_view_height);
      }
    }

    // A null pivot (no call button UI and portrait or multi-window) or a zero diameter sends the
    // request to the midpoint animation instead.
    if (destinationPivot != null && destinationPivot.length == 2 && endCallButtonDiameter != 0) {
      Log.i(LOG_TAG, "animateLeftHandleForAnswer");
      int duration = getResources().getInteger(R.integer.answer_incoming_handle_move_duration);
      View leftHandleTabCircle = this.mLeftHandle.getTabCircleView();
      // The tab circle's absolute centre is subtracted from the pivot, giving the translation for
      // the whole handle; a circle at left 100 and width 160 has centre 180, so a pivot X of 540
      // gives a translation of 360.
      int leftHandleTabCircleCenterX =
          CallAnimationUtils.getAbsolutePositionLeft(leftHandleTabCircle) +
              (leftHandleTabCircle.getWidth() / 2);
      ObjectAnimator objectAnimatorForX = ObjectAnimator.ofFloat(this.mLeftHandle,
          View.TRANSLATION_X, new float[] {destinationPivot[0] - leftHandleTabCircleCenterX});
      objectAnimatorForX.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
      objectAnimatorForX.setDuration(duration);
      // play starts the builder; every later with() call joins the X animator so that all of them
      // start together.
      Builder builder = mAnimatorSet.play(objectAnimatorForX);
      int leftHandleTabCircleCenterY =
          CallAnimationUtils.getAbsolutePositionTop(leftHandleTabCircle) +
              (leftHandleTabCircle.getHeight() / 2);
      ObjectAnimator animatorForY = ObjectAnimator.ofFloat(this.mLeftHandle,
          View.TRANSLATION_Y, new float[] {(destinationPivot[1] - leftHandleTabCircleCenterY)});
      animatorForY.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
      animatorForY.setDuration(duration);
      builder = builder.with(animatorForY);
      // Ratio of the end-call button to the tab circle; scaling is added only when it is below 1,
      // so the handle shrinks and never grows (120 / 160 = 0.75 shrinks, 200 / 160 does not).
      float diffScale = (float) endCallButtonDiameter / leftHandleTabCircle.getHeight();

      if (diffScale < 1.0f) {
        Log.i(LOG_TAG, "animateLeftHandleForAnswer: diffScale - " + diffScale);
        ObjectAnimator scaleX =
            ObjectAnimator.ofFloat(mLeftHandle, View.SCALE_X, new float[] {diffScale});
        ObjectAnimator scaleY =
            ObjectAnimator.ofFloat(mLeftHandle, View.SCALE_Y, new float[] {diffScale});
        scaleX.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
        scaleY.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        builder = builder.with(scaleX).with(scaleY);
      }

      // The handle receives the builder so it can attach its own animators to the same start
      // point.
      mLeftHandle.animateTabCircleForAnswer(builder);
    } else {
      animateLeftHandleForAnswerOldWay();
    }
  }

  /**
   * Moves the left tab circle horizontally halfway toward the right tab circle and vertically to
   * the right circle's level; circles at X 100 and 900 give deltaX 400, placing the left circle at
   * 500.
   */
  private void animateLeftHandleForAnswerOldWay() {
    Log.i(LOG_TAG, "animateLeftHandleForAnswerOldWay");
    int duration = getResources().getInteger(R.integer.answer_incoming_handle_move_duration);
    float deltaX = (CallAnimationUtils.getAbsolutePositionLeft(this.mRightHandle.getTabCircleView())
        - CallAnimationUtils
        .getAbsolutePositionLeft(this.mLeftHandle.getTabCircleView())) / 2.0F;
    ObjectAnimator objectAnimatorForX =
        ObjectAnimator.ofFloat(this.mLeftHandle, View.TRANSLATION_X, new float[] {deltaX});
    objectAnimatorForX.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
    objectAnimatorForX.setDuration(duration);
    Builder builder = mAnimatorSet.play(objectAnimatorForX);
    float deltaY = CallAnimationUtils.getAbsolutePositionTop(mRightHandle.getTabCircleView()) -
        CallAnimationUtils.getAbsolutePositionTop(mLeftHandle.getTabCircleView());
    ObjectAnimator objectAnimatorForY =
        ObjectAnimator.ofFloat(this.mLeftHandle, View.TRANSLATION_Y, new float[] {deltaY});
    objectAnimatorForY.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
    objectAnimatorForY.setDuration(duration);
    builder = builder.with(objectAnimatorForY);

    // In one-hand mode the scale animators join the same builder so the handle also shrinks while
    // it moves.
    if (PhoneModeUtils.isOneHandModeOn()) {
      addScaleAnimatorForOneHand(builder);
    }

    mLeftHandle.animateTabCircleForAnswer(builder);
  }

  /**
   * Same midpoint movement as the fallback path, applied to the left-top handle, used when a video
   * call is answered through that handle; no scaling is added.
   */
  private void animateLeftTopHandleForAnswer() {
    Log.i(LOG_TAG, "animateLeftTopHandleForAnswer");
    int duration = getResources().getInteger(R.integer.answer_incoming_handle_move_duration);
    float deltaX =
        (float) (CallAnimationUtils.getAbsolutePositionLeft(this.mRightHandle.getTabCircleView()) -
            CallAnimationUtils.getAbsolutePositionLeft(this.mLeftTopHandle.getTabCircleView()))
            / 2.0F;
    ObjectAnimator objectAnimatorForX =
        ObjectAnimator.ofFloat(this.mLeftTopHandle, View.TRANSLATION_X, new float[] {deltaX});
    objectAnimatorForX.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.0f, 1.0f));
    objectAnimatorForX.setDuration(duration);
    Builder builder = mAnimatorSet.play(objectAnimatorForX);
    float deltaY = CallAnimationUtils.getAbsolutePositionTop(mRightHandle.getTabCircleView()) - CallAnimationUtils.getAbsolutePositionTop(mLeftTopHandle
        .getTabCircleView());
    ObjectAnimator objectAnimatorForY =
        ObjectAnimator.ofFloat(this.mLeftTopHandle, View.TRANSLATION_Y, new float[] {deltaY});
    objectAnimatorForY.setInterpolator(new PathInterpolator(0.33F, 0.0F, 0.0F, 1.0F));
    objectAnimatorForY.setDuration(duration);
    builder = builder.with(objectAnimatorForY);
    this.mLeftTopHandle.animateTabCircleForAnswer(builder);
  }

  /**
   * Compares the on-screen visible rectangles of two views and returns the offset that moves the
   * second against the first. For left, left edges align and the second's bottom meets the first's
   * top; for right, right edges align and the second's top meets the first's bottom. Either view
   * null gives {0, 0}.
   */
  private int[] getDistanceCompareTwoViews(View firstView, View secondView, boolean isLeft) {
    int[] distance = new int[2];
    if ((firstView != null) && (secondView != null)) {
      Rect firstRect = new Rect();
      firstView.getGlobalVisibleRect(firstRect);
      Rect secondRect = new Rect();
      secondView.getGlobalVisibleRect(secondRect);
      if (isLeft) {
        distance[0] = (firstRect.left - secondRect.left);
        distance[1] = (firstRect.top - secondRect.bottom);
      } else {
        distance[0] = (firstRect.right - secondRect.right);
        distance[1] = (firstRect.bottom - secondRect.top);
      }
    }
    return distance;
  }

  private boolean hasCoverTag() {
    // Assumes the tag, if present, is a String; a null tag matches neither cover check and counts
    // as no cover.
    String tag = (String) getTag();
    return (isClearCover(tag) || isSViewCover(tag));
  }

  /**
   * The left-top hint is hidden only while the three-widget condition currently holds.
   */
  private void hideHint() {
    hideRightHint();
    hideLeftHint();
    if (needToShowLeftTopHandle()) {
      hideLeftTopHint();
    }
  }

  private void hideLeftHint() {
    if (this.mLeftHintTextView != null) {
      this.mLeftHintTextView.setVisibility(INVISIBLE);
    }
  }

  private void hideLeftTopHint() {
    if (this.mLeftTopHintTextView != null) {
      this.mLeftTopHintTextView.setVisibility(INVISIBLE);
    }
  }

  private void hideRightHint() {
    if (this.mRightHintTextView != null) {
      this.mRightHintTextView.setVisibility(INVISIBLE);
    }
  }

  private boolean isClearCover(String coverTag) {
    if ("clear_cover_incoming".equals(coverTag) || "clear_cover_incall".equals(coverTag) ||
        "clear_cover_redial_call".equals(coverTag)) {
      return true;
    } else {
      return false;
    }
  }

  private boolean isSViewCover(String coverTag) {
    if ("sview_cover_incoming".equals(coverTag) || "sview_cover_incall".equals(coverTag) ||
        "sview_cover_redial_call".equals(coverTag)) {
      return true;
    } else {
      return false;
    }
  }

  private void log(String message) {
    Log.i(LOG_TAG, message);
  }

  /**
   * Inflates the hint texts and adds them as children; updateHintText later moves them next to the
   * tab circles. The left-top hint is created only under the three-widget condition.
   */
  private void makeHintView() {
    LayoutInflater layoutInflater =
        (LayoutInflater) this.mContext.getSystemService("layout_inflater");
    this.mLeftHintTextView = (TextView) layoutInflater
        .inflate(R.layout.sec_incoming_call_easy_widget_description_enhanced_left, null);
    this.mRightHintTextView = (TextView) layoutInflater
        .inflate(R.layout.sec_incoming_call_easy_widget_description_enhanced_right, null);
    FrameLayout.LayoutParams layoutParamsLeft =
        new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.NO_GRAVITY);
    FrameLayout.LayoutParams layoutParamsRight =
        new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.RIGHT);
    addView(this.mLeftHintTextView, layoutParamsLeft);
    addView(this.mRightHintTextView, layoutParamsRight);

    if (needToShowLeftTopHandle()) {
      this.mLeftTopHintTextView = (TextView) layoutInflater
          .inflate(R.layout.sec_incoming_call_easy_widget_description_enhanced_left, null);
      FrameLayout.LayoutParams leftTopLayoutParams =
          new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
              Gravity.BOTTOM | Gravity.LEFT);
      addView(this.mLeftTopHintTextView, leftTopLayoutParams);
    }
  }

  /**
   * Evaluated again on each call rather than cached, so its result follows the current call type;
   * that is why code that touches mLeftTopHandle also checks it for null.
   */
  private boolean needToShowLeftTopHandle(){
    return VideoCallFeature.Config.INCOMING_THREE_WIDGET
        && CallTypeUtils.isVideoCall() && !VideoCallUtils.isQCIF() && !hasCoverTag();
  }

  private void removeHintWhenTriggered() {
    hideHint();
  }

  /**
   * Puts a view's alpha at a final value. An Animator stored in the view's tag is ended first and
   * the tag cleared, so a running fade does not overwrite the alpha set here afterwards. A null
   * view is ignored.
   */
  private void setViewStatePostAnimation(View view, float alpha) {
    if (view == null) {
      return;
    }
    if ((view.getTag() != null) && ((view.getTag() instanceof Animator))) {
      Animator animator = (Animator) view.getTag();
      if (animator.isRunning())
        animator.end();
      view.setTag(null);
    }
    view.setAlpha(alpha);
  }

  private void showHint() {
    if (this.mLeftHintTextView != null) {
      this.mLeftHintTextView.setVisibility(VISIBLE);
    }
    if (this.mRightHintTextView != null) {
      this.mRightHintTextView.setVisibility(VISIBLE);
    }
    if (needToShowLeftTopHandle()) {
      if (this.mLeftTopHintTextView != null) {
        this.mLeftTopHintTextView.setVisibility(VISIBLE);
      }
    }
  }

  /**
   * Moves each hint view by the offset from getDistanceCompareTwoViews, then shifts it by a
   * margin: the left hint ends up above the left tab circle with its bottom offset pixels above
   * the circle's top, and the right hint below the right circle. A missing hint or tab circle
   * skips that side.
   */
  private void updateHintText() {
    log("updateHintText");
    int offset =
        (int) getResources().getDimension(R.dimen.incoming_call_hint_margin_for_enhnaced_easy);
    if ((this.mLeftHintTextView != null) && (this.mLeftHandle.getTabCircle() != null)) {
      int[] result = getDistanceCompareTwoViews(this.mLeftHandle.getTabCircle(),
          this.mLeftHintTextView, true);
      log("updateHintText : leftHandle distance :" + result[0] + " " + result[1]);
      // layout() is called directly on the child, so the new position holds only until the parent
      // lays the child out again.
      this.mLeftHintTextView.layout(
          this.mLeftHintTextView.getLeft() + result[0],
          this.mLeftHintTextView.getTop() + result[1] - offset,
          this.mLeftHintTextView.getRight() + result[0],
          this.mLeftHintTextView.getBottom() + result[1] - offset
      );
      this.mLeftHintTextView.setIncludeFontPadding(false);
    }
    if ((this.mRightHintTextView != null) && (this.mRightHandle.getTabCircle() != null)) {
      int[] result = getDistanceCompareTwoViews(this.mRightHandle.getTabCircle(),
          this.mRightHintTextView, false);
      log("updateHintText : rightHandle distance :" + result[0] + " " + result[1]);
      this.mRightHintTextView.layout(
          this.mRightHintTextView.getLeft() + result[0],
          this.mRightHintTextView.getTop() + result[1] + offset,
          this.mRightHintTextView.getRight() + result[0],
          this.mRightHintTextView.getBottom() + result[1] + offset
      );
      this.mRightHintTextView.setIncludeFontPadding(false);
    }
  }

  /**
   * whichHandle 1 and 2 match LEFT_HANDLE and RIGHT_HANDLE; any other value, including the
   * left-top handle, is ignored.
   */
  public void addTouchArea(int whichHandle, int left, int top, int right, int bottom) {
    switch (whichHandle) {
      default:
        break;
      case 1:
        mLeftHandle.addTouchArea(left, top, right, bottom);
        break;
      case 2:
        mRightHandle.addTouchArea(left, top, right, bottom);
    }
  }

  /**
   * end() jumps the running answer animation to its final values before the handles' drawables are
   * cleared.
   */
  public void clearDrawable() {
    if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
      mAnimatorSet.end();
    }
    if (mLeftHandle != null) {
      mLeftHandle.clearDrawable();
    }
    if (mRightHandle != null) {
      mRightHandle.clearDrawable();
    }
    if (mLeftTopHandle != null) {
      mLeftTopHandle.clearDrawable();
    }
  }

  /**
   * VIBRATE_LONG always vibrates, whatever the touch-vibration setting, because vibrate only
   * checks the setting for VIBRATE_SHORT.
   */
  public void dispatchTriggerEvent(int whichHandle) {
    this.log("dispatchTriggerEvent : whichHandle - " + whichHandle);
    vibrate(VIBRATE_LONG);
    if (mOnTriggerListener != null) {
      mOnTriggerListener.onTrigger(this, whichHandle);
    }
  }

  public void enableArrowAnimation(int whichHandle, boolean enable) {
    switch (whichHandle) {
      default:
        break;
      case OnTriggerListener.LEFT_HANDLE:
        this.mLeftHandle.enableArrowAnimation(enable);
        break;
      case OnTriggerListener.RIGHT_HANDLE:
        this.mRightHandle.enableArrowAnimation(enable);
        break;
      case OnTriggerListener.LEFT_TOP_HANDLE:
        if (this.mLeftTopHandle != null) {
          this.mLeftTopHandle.enableArrowAnimation(enable);
        }
        break;
    }
  }

  public AnimatorSet getAnimatorForAnswerCall(int callType) {
    // The previous set is replaced, not reused; the animate... helpers add their animators to this
    // new set. Voice calls use the end-call-button target, three-widget video calls answered as
    // video move the left-top handle, and other cases use the midpoint animation. The handles not
    // being animated are hidden through alpha at once rather than faded.
    mAnimatorSet = new AnimatorSet();
    // The voice check uses the current call type; callType is used only by the video branch below.
    if (CallTypeUtils.isVoiceCall()) {
      if (mLeftHandle != null && mLeftHandle.getTabCircleView() != null) {
        animateLeftHandleForAnswer();
      }
      if (mLeftTopHandle != null) {
        mLeftTopHandle.setAlpha(0.0F);
      }
    } else if (needToShowLeftTopHandle() &&
        CallTypeUtils.isVideoCall(callType)) {
      if (mLeftTopHandle != null &&
          mLeftTopHandle.getTabCircleView() != null) {
        animateLeftTopHandleForAnswer();
      }
      if (mLeftHandle != null) {
        mLeftHandle.setAlpha(0.0F);
      }
    } else {
      if (mLeftHandle != null &&
          mLeftHandle.getTabCircleView() != null) {
        animateLeftHandleForAnswerOldWay();
      }
      if (mLeftTopHandle != null) {
        mLeftTopHandle.setAlpha(0.0F);
      }
    }
    // The right handle is hidden in every branch, and hints are hidden before the set is returned.
    if (mRightHandle != null) {
      mRightHandle.setAlpha(0.0F);
    }
    removeHintWhenTriggered();
    return mAnimatorSet;
  }

  /**
   * Builds a set in which the left and right handles fade to transparent together with a smooth
   * ease-out, then hides the hints; the left-top handle is not included.
   */
  public AnimatorSet getAnimatorForAnswerCallforWithHardkey() {
    mAnimatorSet = new AnimatorSet();
    if (mLeftHandle != null) {
      ObjectAnimator animator =
          ObjectAnimator.ofFloat(mLeftHandle, View.ALPHA, new float[] {0.0F});
      animator.setInterpolator(new SmoothEaseOut());
      mAnimatorSet.play(animator);
    }
    if (mRightHandle != null) {
      ObjectAnimator animator =
          ObjectAnimator.ofFloat(mRightHandle, View.ALPHA, new float[] {0.0F});
      animator.setInterpolator(new SmoothEaseOut());
      mAnimatorSet.play(animator);
    }
    removeHintWhenTriggered();
    return mAnimatorSet;
  }

  protected void inflateHandle() {
    this.log("inflateHandle...");

    // Logged only for video calls, where the left-top decision applies.
    if (CallTypeUtils.isVideoCall()) {
      Log.i(LOG_TAG, "inflateHandle THREE_WIDGET : " + VideoCallFeature.Config.INCOMING_THREE_WIDGET  + " ,hasCoverTag : " + hasCoverTag() + " ,leftTop : " + needToShowLeftTopHandle(), true);
    }

    // Creates the handles first, since each following step configures the handle objects
    // initHandle assigned.
    initHandle();
    mLeftHandle.addExtraTouchArea();
    mRightHandle.addExtraTouchArea();
    String tagStr = (String) getTag();
    mLeftHandle.setParent(this);
    mLeftHandle.setWidgetTypeTag(tagStr);
    mRightHandle.setParent(this);
    mRightHandle.setWidgetTypeTag(tagStr);
    mLeftHandle.updateHandle();
    mRightHandle.updateHandle();
    // For in-call and end-call tags the right handle has easy touch mode turned off.
    if (IN_CALL_IMAGE_WIDGET.equals((String) getTag()) ||
        END_CALL_IMAGE_WIDGET.equals((String) getTag())) {
      mRightHandle.setEasyTouchModeEnabled(false);
    }
    // Gravity gives the initial bottom-left and bottom-right positions; updateLayout then moves
    // the handles on each layout pass.
    FrameLayout.LayoutParams layoutParamsLeft = new FrameLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM | Gravity.LEFT);
    FrameLayout.LayoutParams layoutParamsRight = new FrameLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM | Gravity.RIGHT);
    addView(mLeftHandle, layoutParamsLeft);
    addView(mRightHandle, layoutParamsRight);

    // The left-top handle also starts at bottom-left, on top of the left handle, until
    // updateLayout places it above.
    if (needToShowLeftTopHandle()) {
      mLeftTopHandle.setParent(this);
      mLeftTopHandle.setWidgetTypeTag(tagStr);
      mLeftTopHandle.updateHandle();
      FrameLayout.LayoutParams leftTopLayoutParams = new FrameLayout.LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
          Gravity.BOTTOM | Gravity.LEFT);
      addView(mLeftTopHandle, leftTopLayoutParams);
    }
  }

  void initHandle() {
    // Cover tags create handles with the extra true argument and pick cover drawables; only the
    // plain branch can create a left-top handle, which matches needToShowLeftTopHandle returning
    // false whenever a cover tag is present.
    mTag = (String) getTag();
    if (isClearCover(mTag)) {
      mLeftHandle = new IncomingCallImageHandle(mContext,
          OnTriggerListener.LEFT_HANDLE, true);
      mRightHandle = new IncomingCallImageHandle(mContext,
          OnTriggerListener.RIGHT_HANDLE, true);
      // For clear covers, the in-call tag gets the end-call image on the right handle, and the
      // incoming and redial tags get the reject image.
      if ("clear_cover_incall".equals(mTag)) {
        mRightHandle.setHandleImageResource(R.drawable.clear_ic_end_call);
      } else {
        mRightHandle.setHandleImageResource(R.drawable.clear_ic_reject_call);
      }
    } else if (isSViewCover(mTag)) {
      mLeftHandle = new IncomingCallImageHandle(mContext,
          OnTriggerListener.LEFT_HANDLE, true);
      mRightHandle = new IncomingCallImageHandle(mContext,
          OnTriggerListener.RIGHT_HANDLE, true);
      // S View in-call and redial tags replace the images, tabs, targets and arrows; the S View
      // incoming tag keeps the handle defaults.
      if ("sview_cover_incall".equals(mTag) ||
          "sview_cover_redial_call".equals(mTag)) {
        mLeftHandle.setHandleImageResource(R.drawable.sec_incoming_accept_icon);
        mLeftHandle.setLeftTabImageResource(
            R.drawable.jog_tab_left_bg_small_theme,
            R.drawable.jog_tab_left_bg_small_theme);
        mLeftHandle.setTargetImageResource(R.drawable.jog_tab_left_bg_press_theme);
        mRightHandle.setHandleImageResource(R.drawable.sec_incoming_reject_icon);
        mRightHandle.setRightTabImageResource(
            R.drawable.unlock_right_small_theme,
            R.drawable.unlock_right_small_theme);
        mRightHandle.setTargetImageResource(R.drawable.unlock_right_press_theme);
        mLeftHandle.setLeftHandleArrowResource(R.drawable.call_incoming_arrow_accept);
        mRightHandle.setRightHandleArrowResource(R.drawable.call_incoming_arrow_reject);
      }
    } else {
      mLeftHandle = new IncomingCallImageHandle(mContext,
          OnTriggerListener.LEFT_HANDLE);
      mRightHandle = new IncomingCallImageHandle(mContext,
          OnTriggerListener.RIGHT_HANDLE);
      if (needToShowLeftTopHandle()) {
        mLeftTopHandle = new IncomingCallImageHandle(mContext,
            OnTriggerListener.LEFT_TOP_HANDLE);
      }
    }
    // Runs after the handles exist, because it writes content descriptions on them.
    setContentDescription(mTag);
  }

  protected void notifyTargetProximityRatio(float ratio) {
    // The closer the dragged handle gets to its target, the more the others fade out.
    float alpha = Math.max(0.0F, 0.5F - (0.05F + ratio * 0.5F));
    if (mLeftHandle != null) {
      mLeftHandle.setAlphaForDeactive(alpha);
    }
    if (mRightHandle != null) {
      mRightHandle.setAlphaForDeactive(alpha);
    }
    if (mLeftTopHandle != null) {
      mLeftTopHandle.setAlphaForDeactive(alpha);
    }
    // The reject-message view follows the same alpha, so it fades together with the handles.
    setViewStatePostAnimation(this.mRejectMsgHandleView, alpha);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    // The superclass positions the children by gravity first; updateLayout then overrides those
    // positions.
    super.onLayout(changed, left, top, right, bottom);
    updateLayout();
  }

  /**
   * Only the left and right handles are affected; the left-top handle keeps its arrows.
   */
  public void removeArrowMsg() {
    if (mLeftHandle != null) {
      mLeftHandle.enableArrowAnimation(false);
      mLeftHandle.removeArrowMsg();
    }
    if (mRightHandle != null) {
      mRightHandle.enableArrowAnimation(false);
      mRightHandle.removeArrowMsg();
    }
  }

  /**
   * Returns the handles to their normal, arrow-animated state and makes the reject-message view
   * fully opaque again; it also runs each time the widget is made visible.
   */
  public void reset() {
    if (mLeftHandle != null) {
      mLeftHandle.enableArrowAnimation(true);
      mLeftHandle.setHandleState(IncomingCallImageHandle.HandleState.NORMAL);
    }
    if (mRightHandle != null) {
      mRightHandle.enableArrowAnimation(true);
      mRightHandle.setHandleState(IncomingCallImageHandle.HandleState.NORMAL);
    }
    if ((needToShowLeftTopHandle()) && (this.mLeftTopHandle != null)) {
      mLeftTopHandle.enableArrowAnimation(true);
      mLeftTopHandle.setHandleState(IncomingCallImageHandle.HandleState.NORMAL);
    }
    if (this.mRejectMsgHandleView != null) {
      setViewStatePostAnimation(this.mRejectMsgHandleView, 1.0F);
    }
  }

  public void revertForAnswer() {
    // In three-widget mode all three handles must exist; if any is missing the method returns
    // without resetting anything, including the reject-message view.
    if (needToShowLeftTopHandle()) {
      if ((this.mLeftTopHandle == null) || (mLeftHandle == null) || (mRightHandle == null)) {
        return;
      }
      // Clears the answer-animation changes: translations back to 0 and alpha back to 1, covering
      // the handles moved or hidden by getAnimatorForAnswerCall.
      mLeftHandle.resetConversionAnimator();
      mLeftHandle.setAlpha(1.0F);
      mLeftHandle.setTranslationX(0.0F);
      mLeftHandle.setTranslationY(0.0F);
      mRightHandle.setAlpha(1.0F);
      mLeftTopHandle.resetConversionAnimator();
      mLeftTopHandle.setTranslationX(0.0F);
      mLeftTopHandle.setTranslationY(0.0F);
      mLeftTopHandle.setAlpha(1.0F);
    } else {
      if ((mLeftHandle == null) || (mRightHandle == null)) {
        return;
      }
      mLeftHandle.resetConversionAnimator();
      mLeftHandle.setTranslationX(0.0F);
      mLeftHandle.setTranslationY(0.0F);
      mLeftHandle.setAlpha(1.0F);
      mRightHandle.setAlpha(1.0F);
      // Outside three-widget mode the left-top handle only gets its alpha back, since no answer
      // animation moves it in that mode.
      if (this.mLeftTopHandle != null) {
        this.mLeftTopHandle.setAlpha(1.0F);
      }
    }
    // reset() runs last so the handle states and arrows return to normal after the positions are
    // restored.
    setViewStatePostAnimation(this.mRejectMsgHandleView, 1.0F);
    reset();
  }

  public void setContentDescription(int whichHandle, int resId) {
    // Descriptions are written only when easy interaction is off, or when universal switch or
    // TalkBack is on.
    if (!InCallUISystemDB.isEasyInteraction() || InCallUISystemDB.isUniversalSwitchEnable() ||
        PhoneModeUtils.isTalkBackEnabled(getContext())) {
      switch (whichHandle) {
        default:
          break;
        case OnTriggerListener.LEFT_HANDLE:
          mLeftHandle.setContentDescription(mContext.getText(resId));
          break;
        case OnTriggerListener.RIGHT_HANDLE:
          mRightHandle.setContentDescription(mContext.getText(resId));
          break;
        case OnTriggerListener.LEFT_TOP_HANDLE:
          mLeftTopHandle.setContentDescription(mContext.getText(resId));
          break;
      }
    }
  }

  void setContentDescription(String tagStr) {
    // Each handle description is its target name, ". ", then an instruction. Later assignments
    // win: the cover strings first, then the three-widget answer text, then the easy-touch
    // tutorial strings, which override both when easy interaction and easy touch mode are on.
    StringBuilder leftDescription = new StringBuilder();
    StringBuilder rightDescription = new StringBuilder();
    String answerDescription = getResources().getString(R.string
        .slide_right_to_answer_content_description);
    String rejectDescription = getResources().getString(R.string
        .slide_left_to_reject_content_description);
    leftDescription.append(getResources().getString(R.string.description_target_answer)).append(". ");
    rightDescription.append(getResources().getString(R.string.description_target_decline)).append(". ");

    // Among cover tags, incoming changes both strings, in-call changes only the reject string, and
    // the remaining tags (redial) change only the answer string.
    if (hasCoverTag()) {
      if ("clear_cover_incoming".equals(tagStr) || "sview_cover_incoming".equals(tagStr)) {
        answerDescription = getResources().getString(R.string
            .cover_incoming_call_answer_widget_description);
        rejectDescription = getResources().getString(R.string
            .cover_incoming_call_reject_widget_description);
      } else if ("clear_cover_incall".equals(tagStr) || "sview_cover_incall".equals(tagStr)) {
        rejectDescription = getResources().getString(R.string
            .cover_endcall_image_widget_description);
      } else {
        answerDescription = getResources().getString(R.string
            .cover_redial_call_image_widget_description);
      }
    }
    if (needToShowLeftTopHandle()) {
      answerDescription = getResources().getString(R.string.swipe_right_to_answer_call_without_video);
    }
    if (InCallUISystemDB.isEasyInteraction() &&
        IncomingCallImageHandle.getEasyTouchModeEnabled()) {
      answerDescription = getResources().getString(R.string.tutorial_incoming_call_app_answer);
      rejectDescription = getResources().getString(R.string.tutorial_incoming_call_app_reject);
    }
    leftDescription.append(answerDescription);
    rightDescription.append(rejectDescription);

    if (!InCallUISystemDB.isEasyInteraction() || InCallUISystemDB.isUniversalSwitchEnable() ||
        PhoneModeUtils.isTalkBackEnabled(getContext())) {
      mLeftHandle.setContentDescription(leftDescription.toString());
      mRightHandle.setContentDescription(rightDescription.toString());
      // The left-top handle gets a standalone string without the target prefix; its null check
      // covers cover tags and cases without a third handle.
      if (mLeftTopHandle != null) {
        answerDescription = getResources().getString(R.string.swipe_right_to_answer_call_with_video);
        mLeftTopHandle.setContentDescription(answerDescription);
      }
    }
  }

  protected void setGrabbedState(int grabbedState) {
    // A repeated state returns early, so neither the handles nor the listener are updated twice.
    if (grabbedState == mGrabbedState) {
      return;
    }
    mGrabbedState = grabbedState;

    // Each state leaves the grabbed handle alone and deactivates the others; 1 and 2 match
    // LEFT_HANDLE and RIGHT_HANDLE, and 3 matches LEFT_TOP_HANDLE, which is why case 3 deactivates
    // the left and right handles.
    switch (mGrabbedState) {
      case 0:
        mLeftHandle.setHandleState(IncomingCallImageHandle.HandleState.NORMAL);
        mRightHandle.setHandleState(IncomingCallImageHandle.HandleState.NORMAL);
        if (mLeftTopHandle != null) {
          mLeftTopHandle.setHandleState(IncomingCallImageHandle.HandleState.NORMAL);
        }
        break;
      case 1:
        mRightHandle.setHandleState(IncomingCallImageHandle.HandleState.DEACTIVE);
        if (mLeftTopHandle != null) {
          mLeftTopHandle.setHandleState(IncomingCallImageHandle.HandleState.DEACTIVE);
        }
        break;
      case 2:
        mLeftHandle.setHandleState(IncomingCallImageHandle.HandleState.DEACTIVE);
        if (mLeftTopHandle != null) {
          mLeftTopHandle.setHandleState(IncomingCallImageHandle.HandleState.DEACTIVE);
        }
        break;
      case 3:
        mRightHandle.setHandleState(IncomingCallImageHandle.HandleState.DEACTIVE);
        mLeftHandle.setHandleState(IncomingCallImageHandle.HandleState.DEACTIVE);
        break;
      default:
        break;
    }
    // The reject-message view is fully opaque only when nothing is grabbed, and half transparent
    // otherwise.
    setViewStatePostAnimation(this.mRejectMsgHandleView, this.mGrabbedState == 0 ? 1.0F : 0.5F);
    if (mOnTriggerListener != null) {
      mOnTriggerListener.onGrabbedStateChange(this, mGrabbedState);
    }
  }

  public void setHandleImageResource(int whichHandle, int resId) {
    switch (whichHandle) {
      default:
        break;
      case OnTriggerListener.LEFT_HANDLE:
        this.mLeftHandle.setHandleImageResource(resId);
        break;
      case OnTriggerListener.RIGHT_HANDLE:
        this.mRightHandle.setHandleImageResource(resId);
        break;
    }
  }

  public void setMultiwindowChanged(boolean changed) {
    if (mLeftHandle != null) {
      mLeftHandle.setIsMultiwindowChanged(changed);
    }
    if (mRightHandle != null) {
      mRightHandle.setIsMultiwindowChanged(changed);
    }
    if (mLeftTopHandle != null) {
      mLeftTopHandle.setIsMultiwindowChanged(changed);
    }
  }

  public void setOnTriggerListener(OnTriggerListener listener) {
    this.mOnTriggerListener = listener;
  }

  /**
   * The ratio goes only to the left and right handles.
   */
  public void setReachedRatio(double ratio) {
    mLeftHandle.setReachedRatio(ratio);
    mRightHandle.setReachedRatio(ratio);
  }

  public void setRejectMsgHandleView(View view) {
    mRejectMsgHandleView = view;
  }

  public void setTouchVibationMode(boolean useVibrate) {
    mUseVibate = useVibrate;
  }

  @Override
  public void setVisibility(int visibility) {
    if (visibility == View.VISIBLE) {
      reset();
    }
    super.setVisibility(visibility);
  }

  public void setVisibility(int whichHandle, int visibility) {
    switch (whichHandle) {
      default:
        break;
      case OnTriggerListener.LEFT_HANDLE:
        this.mLeftHandle.setVisibility(visibility);
        break;
      case OnTriggerListener.RIGHT_HANDLE:
        this.mRightHandle.setVisibility(visibility);
        break;
    }
  }

  /**
   * Repositions the handles after each layout pass. A horizontal margin pushes the left handle
   * left and the right handle right, and a vertical gap shifts both; cover tags set these values,
   * plain tags use 0. Video calls without a cover drop the margin and may stack the left-top
   * handle above the left handle.
   */
  protected void updateLayout() {
    if ((mLeftHandle == null) || (mRightHandle == null))
      return;
    Display display = null;
    int viewMargin = 0;
    int verticalGapFromCenterLine = 0;
    // Only the clear-cover incoming and in-call tags get a margin here; the clear-cover redial tag
    // keeps 0 and is centred further down.
    if (("clear_cover_incoming".equals(mTag)) || ("clear_cover_incall".equals(mTag))) {
      viewMargin = (int) getResources().getDimension(R.dimen.sec_clear_cover_incoming_widget_margin_delta);
      if (InCallUIFeature.hasFeature("support_cover_extra_size")) {
        viewMargin = (int) getResources().getDimension(R.dimen.sec_clear_cover_incoming_widget_margin_delta_extra);
      }
    } else {
      if (isSViewCover(mTag)) {
        viewMargin = (int) getResources().getDimension(R.dimen.sec_cover_incoming_widget_margin);
        verticalGapFromCenterLine = 0;
        if (InCallUIFeature.hasFeature("support_cover_extra_size")) {
          viewMargin = (int) getResources().getDimension(R.dimen.sec_cover_incoming_widget_margin_delta_extra);
          verticalGapFromCenterLine = (int) this.getResources().getDimension(R.dimen.sec_cover_incoming_call_tab_circle_margin_delta_bottom_extra);
        }
      } else {
        viewMargin = 0;
        verticalGapFromCenterLine = 0;
      }
    }
    // Example: cover height 1000 and indicator height 100 give -(int)(900 * 0.18) = -162, and a
    // target circle of 200 against a tab circle of 160 adds 20, so both handles move up by 142 px.
    if (isClearCover(mTag)) {
      int indicatorHeight = (int) getResources().getDimension(R.dimen.indicator_area_height);
      verticalGapFromCenterLine = -(int) ((AccessoryEventHandler.getInstance()
          .getCoverHeight() - indicatorHeight) * 0.18) + ((int) this.getResources()
          .getDimension(R.dimen.incoming_call_target_circle_size) - (int) this.getResources()
          .getDimension(R.dimen.incoming_call_tab_circle_size)) / 2;
    }
    // Starts from the gravity-placed positions so the offsets are applied relative to where the
    // superclass put the handles.
    int leftHandleLeft = mLeftHandle.getLeft() - viewMargin;
    int leftHandleTop = mLeftHandle.getTop() + verticalGapFromCenterLine;
    int rightHandleRight = viewMargin + mRightHandle.getRight();
    int rightHandleTop = verticalGapFromCenterLine + mRightHandle.getTop();
    if ((CallTypeUtils.isVideoCall()) && !hasCoverTag()) {

      // Without video call metrics the method returns early, and the handles keep the positions
      // from the superclass layout.
      if (UiAdapter.getInstance().getVideoCallMetrics() == null) {
        Log.i(LOG_TAG, "updateLayout : VideoCallMetrics is null.");
        return;
      }
      // The horizontal margin is dropped for plain video layouts; the vertical gap is already 0
      // there, since no cover tag applies.
      leftHandleLeft = mLeftHandle.getLeft();
      rightHandleRight = mRightHandle.getRight();
      if (needToShowLeftTopHandle()) {
        if (mLeftTopHandle != null) {
          int tabCircleSize =
              (int) getResources().getDimension(R.dimen.incoming_call_tab_circle_size);
          // Example: a tab circle of 160 and an internal margin of 40 give a gap of 200, so the
          // left-top handle sits 200 px above the left handle and the right handle 100 px above
          // it.
          int gapBetweenHandles = tabCircleSize + (int)
              getResources().getDimension(R.dimen.sec_incoming_video_call_three_widget_vertical_internal_margin);
          rightHandleTop = leftHandleTop - gapBetweenHandles / 2;
          int leftTopHandleTop = leftHandleTop - gapBetweenHandles;
          mLeftTopHandle.layout(leftHandleLeft, leftTopHandleTop,
              leftHandleLeft + mLeftTopHandle.getWidth(),
              leftTopHandleTop + mLeftTopHandle.getHeight());
          mLeftTopHandle.setVisibility(VISIBLE);
        }
      } else if (mLeftTopHandle != null) {
        mLeftTopHandle.setVisibility(GONE);
      }
    } else if (mLeftTopHandle != null) {
      mLeftTopHandle.setVisibility(GONE);
    }
    // The string is the value of Context.WINDOW_SERVICE; the display width is used only by the
    // clear-cover redial case.
    display = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay();
    // Redial tags centre the left handle horizontally: on the cover width for S View, on the
    // display width for clear cover.
    if ("sview_cover_redial_call".equals(mTag)) {
      leftHandleLeft =
          (AccessoryEventHandler.getInstance().getCoverWidth() - this.mLeftHandle.getWidth()) / 2;
    } else if ("clear_cover_redial_call".equals(mTag)) {
      leftHandleLeft = (display.getWidth() - mLeftHandle.getWidth()) / 2;
    }
    // For in-call cover tags the right edge is half the cover width plus half the left handle's
    // width, so a right handle as wide as the left one ends up centred.
    if (("sview_cover_incall".equals(mTag)) ||
        ("clear_cover_incall".equals(mTag))) {
      rightHandleRight =
          (AccessoryEventHandler.getInstance().getCoverWidth() + this.mLeftHandle.getWidth()) / 2;
    }
    // layout() keeps each handle's current size and only moves it; the right handle is placed from
    // its right edge.
    mLeftHandle.layout(leftHandleLeft, leftHandleTop, leftHandleLeft + mLeftHandle.getWidth(),
        leftHandleTop + mLeftHandle.getHeight());
    mRightHandle.layout(rightHandleRight - mRightHandle.getWidth(), rightHandleTop,
        rightHandleRight, rightHandleTop + mRightHandle.getHeight());
  }

  /**
   * The vibrator is fetched once and kept; synchronized keeps that lazy setup and the vibrate call
   * together. The duration decides only whether mUseVibate is checked; the effect played is always
   * the predefined heavy click.
   */
  public synchronized void vibrate(long duration)
  {
    if (this.mVibrator == null)
      this.mVibrator = ((Vibrator) this.getContext().getSystemService("vibrator"));
    if ((this.mUseVibate) || (duration != VIBRATE_SHORT))
      this.mVibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
  }

  /**
   * Callback contract for the widget: onTrigger receives one of the handle constants, and
   * onGrabbedStateChange receives the same numbers, with 0 for nothing grabbed.
   */
  public interface OnTriggerListener {

    public static final int LEFT_HANDLE = 1;
    public static final int LEFT_TOP_HANDLE = 3;
    /**
     * Equals the ungrabbed value 0 used by setGrabbedState.
     */
    public static final int NO_HANDLE = 0;
    public static final int RIGHT_HANDLE = 2;

    public void onGrabbedStateChange(View v, int grabbedState);

    public void onTrigger(View v, int whichHandle);
  }
}

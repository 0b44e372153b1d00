/*
 * Shows the in-call DTMF keypad and turns key presses, touches, clicks and hardware keys into
 * tones through the presenter, while echoing the digits into a read-only field. Tones start on
 * press through processDtmf and end on release through stopDtmf; when accessibility is on, a tap
 * instead plays a tone that stops itself 50 ms later on the main thread. Each digit appended to
 * the field is also saved in InCallSharedData, so restoreDtmfText can refill the field after the
 * view is rebuilt. The fragment registers with InCallPresenter for content-view changes in
 * onCreate and unregisters in onDestroy. onResume reads rapid input mode and opens or closes the
 * soft keyboard.
 */
package com.android.incallui.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.BaseFragment;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.DialpadPresenter;
import com.android.incallui.DialpadUi;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallSharedData;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.VolumeSeekBar;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.widget.DialpadView;
import com.android.incallui.wrapper.InputMethodManagerWrapper;
import com.android.phone.common.dialpad.DialpadKeyButton;

import java.util.HashMap;

public class DialpadFragment extends BaseFragment<DialpadPresenter, DialpadUi>
        implements View.OnTouchListener, View.OnKeyListener, View.OnHoverListener, View.OnClickListener,
        View.OnFocusChangeListener, DialpadUi, InCallPresenter.ContentViewChangeListener,
        DialpadKeyButton.OnPressedListener {
    /**
     * Idle gap in milliseconds; when the next digit comes later than this, appendDigitsToField
     * puts a space before it.
     */
    private final static int THRESHOLD_TIME_FOR_EMPTY_SPACE = 5 * 1000;
    /**
     * How long an accessibility tap tone plays before the posted stopDtmf call runs.
     */
    private final static int ACCESSIBILITY_DTMF_STOP_DELAY_MILLIS = 50;

    /**
     * Static handler on the main looper, so every delayed tone stop and the delayed keyboard show
     * run on the UI thread, whichever instance posted them.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    protected View mRootView;
    protected ImageView mHideButton;
    protected EditText mDtmfDialerField;
    protected DialpadView mDialpadView;
    protected View mDigitContainer;
    protected Button mVolumeButton;
    protected View mDialpad;

    protected ViewStub mVolumeButtonStub;
    protected VolumeSeekBar mVolumeSeekBarLayout;

    private AccessibilityManager mAccessibilityManager;

    private DTMFKeyListener mDialerKeyListener;
    /**
     * Wall-clock time of the last appended digit; 0 means none yet, so the first digit never gets
     * a leading space.
     */
    private long mPreviouslyProcessedTime = 0;
    /**
     * Reloaded from InCallUISystemDB on every onResume; gates the accessibility paths in onHover
     * and onTouch.
     */
    private boolean mIsRapidInputMode = true;

    /**
     * Maps each keypad button's view id to the DTMF character it sends; onKey, onTouch and onClick
     * only act on views whose id is in this map.
     */
    private static final HashMap<Integer, Character> mDisplayMap = new HashMap<Integer, Character>();

    /**
     * Gives a yFraction property so the panel can be slid by a fraction of its own height instead
     * of by pixels.
     */
    public static class DialpadSlidingLinearLayout extends LinearLayout {

        public DialpadSlidingLinearLayout(Context context) {
            super(context);
        }

        public DialpadSlidingLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DialpadSlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Example: height 400 and translationY 100 give 0.25; before layout the height is 0, so it
         * returns 0 instead of dividing by zero.
         */
        public float getYFraction() {
            final int height = getHeight();
            if (height == 0) {
                return 0;
            }
            return getTranslationY() / height;
        }

        public void setYFraction(float yFraction) {
            setTranslationY(yFraction * getHeight());
        }
    }

    /**
     * LinearLayout that consumes all hover events.
     */
    public static class HoverIgnoringLinearLayout extends LinearLayout {

        public HoverIgnoringLinearLayout(Context context) {
            super(context);
        }

        public HoverIgnoringLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HoverIgnoringLinearLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean onHoverEvent(MotionEvent event) {
            // Always report as handled to prevent siblings from receiving hover events.
            return true;
        }
    }

    /**
     * Key listener on the digits field and the entry point for hardware keys passed on by the
     * host; it maps key events to DTMF characters and forwards them to the presenter.
     */
    public class DTMFKeyListener extends DialerKeyListener {

        // Characters accepted as DTMF input.
        public final char[] DTMF_CHARACTERS = new char[] {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*',
                ' '
        };

        /**
         * Restricts the accepted characters to {@link #DTMF_CHARACTERS}.
         */
        @Override
        protected char[] getAcceptedChars() {
            return DTMF_CHARACTERS;
        }

        /**
         * Takes the key's plain number; when shift or alt is held, or the key has no number, it
         * asks getMatch for an accepted character under that meta state and keeps the original
         * value if nothing matches.
         */
        private char lookup(KeyEvent event) {
            int meta = event.getMetaState();
            char number = event.getNumber();

            // With shift/alt held or no plain number, match against the accepted characters.
            if ((meta & (KeyEvent.META_SHIFT_ON | KeyEvent.META_ALT_ON)) != 0 || number == '\0') {
                char match = event.getMatch(getAcceptedChars(), meta);
                number = match == '\0' ? number : match;
            }
            return number;
        }

        /**
         * Overrides the super class method to avoid unwanted keystrokes from being
         * interpreted as DTMF tones.
         */
        @Override
        public boolean backspace(View view, Editable content, int keyCode, KeyEvent event) {
            // Always reports the key as unhandled, so this listener never deletes text from the
            // field.
            return false;
        }

        /**
         * When a key is pressed, we start playing DTMF tone, do the allowed key map.
         */
        @Override
        public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
            // This log call uses the one-argument lookup, while the next line uses the base class
            // lookup that also takes the editable's meta state.
            Log.d(this, "onKeyDown: event-" + lookup(event));
            // Do not process repeat events if auto-repeat is off.
            char c = (char)lookup(event, content);
            // Only the first down event counts, and only when the base listener also accepted the
            // key; auto-repeats fall through and return false.
            if ((event.getRepeatCount() == 0) && super.onKeyDown(view, content, keyCode, event)) {
                if (ok(getAcceptedChars(), c)) {
                    Log.d(this, "DTMFKeyListener reading '" + c + "' from input.");
                    getPresenter().processDtmf(c);
                } else {
                    Log.d(this, "DTMFKeyListener rejecting '" + c + "' from input.");
                }
                return true;
            }
            return false;
        }

        /**
         * Used by onDialerKeyDown for keys the host hands on; unlike the overload above it does
         * not touch the field's text.
         */
        public boolean onKeyDown(KeyEvent event) {
            // Do not process repeat events
            char c = lookup(event);
            Log.d(this, "DTMFKeyListener.onKeyDown: event '" + c + "'");
            // A '\0' result means the key maps to no character, so nothing is played.
            if (event.getRepeatCount() == 0 && c != '\0') {
                // find the character
                if (ok(getAcceptedChars(), c)) {
                    Log.d(this, "DTMFKeyListener reading '" + c + "' from input.");
                    // With the folder hardkey feature, an off-hook phone and no ringing call, a
                    // digit key first opens the dialpad if it is hidden, then plays the tone.
                    if (InCallUIFeature.hasFeature("support_folder_hardkey") &&
                            CallList.getInstance().isOffhook() &&
                            CallList.getInstance().getIncomingCall() == null) {
                        InCallActivity inCallActivity =
                                UiAdapter.getInstance().getInCallActivity();
                        if (inCallActivity != null) {
                            if (!inCallActivity.isDialpadVisible()) {
                                inCallActivity.displayDialpad(true, false);
                            }
                        }
                    }
                    getPresenter().processDtmf(c);
                    return true;
                } else {
                    Log.d(this, "DTMFKeyListener rejecting '" + c + "' from input.");
                }
            }
            return false;
        }

        /**
         * When a key is released, we stop the DTMF tone if the released key is the
         * one being pressed.
         */
        @Override
        public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
            // Unlike onKeyDown, this has no repeat-count check, so any accepted key release stops
            // the tone.
            Log.d(this, "onKeyUp: event-" + lookup(event));
            super.onKeyUp(view, content, keyCode, event);
            char c = (char)lookup(event, content);

            // find the character
            if (ok(getAcceptedChars(), c)) {
                Log.d(this, "Stopping the tone for '" + c + "'");
                getPresenter().stopDtmf();
                return true;
            }

            return false;
        }

        public boolean onKeyUp(KeyEvent event) {
            if (event == null) {
                // A null event is reported as handled without stopping any tone.
                return true;
            }

            // find the character
            char c = lookup(event);
            Log.d(this, "DTMFKeyListener.onKeyUp: event '" + c + "'");
            if (ok(getAcceptedChars(), c)) {
                Log.d(this, "Stopping the tone for '" + c + "'");
                getPresenter().stopDtmf();
                return true;
            }

            return false;
        }

        /**
         * Consider only the valid DTMF characters.
         *
         * @param event
         * @return
         */
        boolean isKeyEventAcceptable(KeyEvent event) {
            char c = lookup(event);
            return ok(getAcceptedChars(), c);
        }
    }

    /**
     * Connects all twelve keypad buttons to this fragment for touch, key, hover, click and press
     * callbacks; findViewById must find every id, because the result is cast and used without a
     * null check.
     */
    private void configureKeypadListeners(View fragmentView) {
        final int[] buttonIds = new int[] {
                R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound
        };

        DialpadKeyButton dialpadKey;

        for (int i = 0; i < buttonIds.length; i++) {
            dialpadKey = (DialpadKeyButton) fragmentView.findViewById(buttonIds[i]);
            dialpadKey.setOnTouchListener(this);
            dialpadKey.setOnKeyListener(this);
            dialpadKey.setOnHoverListener(this);
            dialpadKey.setOnClickListener(this);
            dialpadKey.setOnPressedListener(this);
        }
    }

    /**
     * Announces the pressed key to accessibility services. Key codes 7 to 16 are KEYCODE_0 to
     * KEYCODE_9, so subtracting 7 gives the digit: code 12 becomes "5". Any other code except
     * pound and star leaves frequency null and sends nothing.
     */
    private void postAccessibilityEvent(int keycode) {
        Log.d(this, "postAccessibilityEvent");
        String frequency = null;

        if (7 <= keycode && keycode <= 16) {
            frequency = Integer.toString(keycode - 7);
        }
        if (keycode == KeyEvent.KEYCODE_POUND) {
            frequency = "#";
        }
        if (keycode == KeyEvent.KEYCODE_STAR) {
            frequency = "*";
        }

        if (frequency != null && mAccessibilityManager != null) {
            if (mAccessibilityManager.isEnabled()) {
                AccessibilityEvent event = AccessibilityEvent.obtain(
                        AccessibilityEvent.TYPE_ANNOUNCEMENT);
                // The text list is cleared before the key is added, so the announcement carries
                // only that single character.
                event.getText().clear();
                event.getText().add(frequency);
                mAccessibilityManager.sendAccessibilityEvent(event);
                Log.d(this, "sent TYPE_ANNOUNCEMENT");
            }
        }
    }

    static {
        mDisplayMap.put(R.id.one, '1');
        mDisplayMap.put(R.id.two, '2');
        mDisplayMap.put(R.id.three, '3');
        mDisplayMap.put(R.id.four, '4');
        mDisplayMap.put(R.id.five, '5');
        mDisplayMap.put(R.id.six, '6');
        mDisplayMap.put(R.id.seven, '7');
        mDisplayMap.put(R.id.eight, '8');
        mDisplayMap.put(R.id.nine, '9');
        mDisplayMap.put(R.id.zero, '0');
        mDisplayMap.put(R.id.pound, '#');
        mDisplayMap.put(R.id.star, '*');
    }

    private void showVolumeSeekBar() {
        if(mVolumeSeekBarLayout != null) {
            // The VolumeSeekBar exists only after initVolumePanelLayout, which runs only on
            // devices with the tablet feature.
            mVolumeSeekBarLayout.showBelow(mVolumeButton, getView());
        }
    }

    @Override
    public void onContentViewChanged(Point extent) {
    }

    @Override
    public void onPressed(View view, boolean pressed) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Lets a focused keypad button act like a press when DPAD center or Enter is used: down (first
     * only, no repeats) starts the tone and up stops it.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            int viewId = view.getId();
            if (mDisplayMap.containsKey(viewId)) {
                Log.d(this, "onKey: event-" + KeyEvent.keyCodeToString(event.getAction()));
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (event.getRepeatCount() == 0) {
                            getPresenter().processDtmf(mDisplayMap.get(viewId));
                        }
                        break;
                    case KeyEvent.ACTION_MULTIPLE:
                        break;
                    case KeyEvent.ACTION_UP:
                        getPresenter().stopDtmf();
                        break;
                    default:
                        break;
                }
            }
        }

        // Always returns false, so the button still gets its normal key handling after the tone
        // calls.
        return false;
    }

    @Override
    public void onDialpadVisibilityChange(boolean shown) {
    }

    /**
     * Under touch exploration, a single tap only produces hover events, so this turns a hover that
     * ends inside the button into a click.
     */
    @Override
    public boolean onHover(View v, MotionEvent event) {
        if (mAccessibilityManager != null) {
          if (mAccessibilityManager.isEnabled() &&
                  mAccessibilityManager.isTouchExplorationEnabled() &&
                  mIsRapidInputMode) {
                // When touch exploration is turned on, simulate the onHoverStart and onHoverEnd using
                // hover events
                final int action = event.getActionMasked();
                Log.d(this, "onHover:  event-" + MotionEvent.actionToString(action));
                // The hit area is the view minus its padding; x and y are view-local, so an exit
                // at x equal to left or right counts as outside.
                final int left = v.getPaddingLeft();
                final int top = v.getPaddingTop();
                final int right = v.getWidth() - v.getPaddingRight();
                final int bottom = v.getHeight() - v.getPaddingBottom();
                switch(action) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        // Making the view unclickable while the finger explores keeps the click
                        // from firing early; setClickable(true) on exit restores it.
                        v.setClickable(false);
                        break;
                    case MotionEvent.ACTION_HOVER_MOVE:
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        final int x = (int)event.getX();
                        final int y = (int)event.getY();
                        if (x > left && x < right && y > top && y < bottom) {
                            // callOnClick goes to onClick, which with accessibility enabled plays
                            // a 50 ms tone for keypad ids.
                            v.callOnClick();
                        }
                        v.setClickable(true);
                        break;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int viewId = view.getId();
        if (mDisplayMap.containsKey(viewId)) {
            Log.d(this, "onTouch: event-" + MotionEvent.actionToString(event.getAction()));
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // With accessibility in rapid input mode, play a short tone that stops by itself.
                    if (mAccessibilityManager != null && mAccessibilityManager.isEnabled()
                            && mIsRapidInputMode) {
                        getPresenter().processDtmf(mDisplayMap.get(viewId));
                        // This Runnable runs on the main looper and calls getPresenter when it
                        // runs, not when it is posted.
                        sHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getPresenter().stopDtmf();
                            }
                        }, ACCESSIBILITY_DTMF_STOP_DELAY_MILLIS);
                        break;
                    }
                    getPresenter().processDtmf(mDisplayMap.get(viewId));
                    break;
                case MotionEvent.ACTION_UP:
                    getPresenter().stopDtmf();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    getPresenter().stopDtmf();
                    break;
                default:
                    break;
            }
        }
        // Returns false so the button still runs its own press and click handling, which onClick
        // and onPressed depend on.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAccessibilityManager =
                (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);

        mDialpadView = (DialpadView) view.findViewById(R.id.dialpad_view);
        if (mDialpadView != null) {
            // Digits reach the field only through appendDigitsToField, not by typing.
            mDialpadView.setCanDigitsBeEdited(false);
        }
        mDigitContainer = view.findViewById(R.id.digits_container);
        mDtmfDialerField = (EditText) view.findViewById(R.id.digits);
        if (mDtmfDialerField != null) {
            // The key listener must exist before the keypad is wired, because onDialerKeyDown and
            // onDialerKeyUp read it; keypad listeners are set only when both the field and the
            // dialpad view exist.
            mDialerKeyListener = new DTMFKeyListener();
            mDtmfDialerField.setKeyListener(mDialerKeyListener);
            mDtmfDialerField.setLongClickable(false);
            mDtmfDialerField.setElegantTextHeight(false);

            mDtmfDialerField.setPrivateImeOptions("inputType=mobile_call_phone");

            // Set up the callbacks for all the relevant keys on the keypad.
            if (mDialpadView != null) {
                configureKeypadListeners(mDialpadView);
            }
        }
        mDialpad = view.findViewById(R.id.dialpad);

        if (InCallUIFeature.hasFeature("tablet_device")) {
            initVolumePanelLayout(view);
        }
        mHideButton = (ImageView) view.findViewById(R.id.hideButton);

        if (mHideButton != null) {
            mHideButton.setOnClickListener(this);
        }

        if(InCallUIFeature.hasFeature("support_folder_hardkey")) {
            // With folder hardkeys, pressing up from the top row moves focus to the on-screen menu
            // icon.
            final int[] buttonTop = new int[] {
                    R.id.one, R.id.two, R.id.three
            };
            DialpadKeyButton dialpadKey;
            for (int i = 0; i < buttonTop.length; i++) {
                dialpadKey = (DialpadKeyButton) view.findViewById(buttonTop[i]);
                dialpadKey.setNextFocusUpId(R.id.onScreenMenuIcon);
            }
        }
    }

    @Override
    public DialpadPresenter createPresenter() {
        return new DialpadPresenter();
    }

    @Override
    public DialpadUi getUi() {
        return this;
    }

    @Override
    public void appendDigitsToField(char c) {
        if (mDtmfDialerField != null) {
            long now = System.currentTimeMillis();
            if (mPreviouslyProcessedTime > 0 &&
                    now - mPreviouslyProcessedTime > THRESHOLD_TIME_FOR_EMPTY_SPACE) {
                Log.d(this, "Enter empty space");
                mDtmfDialerField.getText().append(' ');
            }
            mPreviouslyProcessedTime = now;
            mDtmfDialerField.getText().append(c);
            String dtmfText = mDtmfDialerField.getText().toString();
            InCallSharedData.getInstance().setSavedDtmfText(dtmfText);
        }
    }

    @Override
    public void clearDigits() {
        if (mDtmfDialerField != null) {
            mDtmfDialerField.setText("");
        }
        // The saved copy is cleared even when there is no field, so restoreDtmfText will not bring
        // the digits back.
        InCallSharedData.getInstance().setSavedDtmfText(null);
    }

    @Override
    public int getDialpadHeight() {
        // Always 0.
        return 0;
    }

    /**
     * Horizontal margin as a fraction of screen width. Tablets use 25% in landscape outside split
     * mode and 20% otherwise, so a 2560 px landscape tablet gives 640. Phones use 25% with tablet
     * UX and 7% without, so a 1080 px phone gives (int) 75.6 = 75.
     */
    public int getDialpadSideMargin() {
        boolean isLandscape = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        boolean enableTabletUXDue = UiAdapter.getInstance().isTabletUX();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        boolean isSplitMode = ScreenControlUtils.isSplitMode();

        if (InCallUIFeature.isTablet()) {
            return (int) ((isLandscape && !isSplitMode) ? width * 0.25 : width * 0.2);
        } else {
            return enableTabletUXDue ? (int) (width * 0.25) : (int) (width * 0.07);
        }
    }

    /**
     * Hides the soft keyboard of the DTMF field if it is active.
     */
    @Override
    public void hideSoftInput() {
        if (getActivity() != null) {
            InputMethodManager inputMgr = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null) {
                // Acts only when the input method is serving this field; then it hides the
                // keyboard, moves focus out, and stops touch from focusing the field again.
                if (inputMgr.isActive(mDtmfDialerField)) {
                    Log.d(this, "hideSoftInput()");
                    inputMgr.hideSoftInputFromWindow(mDtmfDialerField
                            .getApplicationWindowToken(), 0);
                    InputMethodManagerWrapper.focusOut(inputMgr, mDtmfDialerField);
                    mDtmfDialerField.setFocusableInTouchMode(false);
                }
            }
        }
    }

    /**
     * InCallActivity (the host) normally calls this method for us.
     */
    @Override
    public boolean onDialerKeyDown(KeyEvent event) {
        Log.d(this, "Notifying dtmf key down.");
        // Null once onDestroyView has run, or when the layout had no digits field; then the key is
        // left to the host.
        if (mDialerKeyListener != null) {
            return mDialerKeyListener.onKeyDown(event);
        } else {
            return false;
        }
    }

    /**
     * InCallActivity (the host) normally calls this method for us.
     */
    @Override
    public boolean onDialerKeyUp(int code, KeyEvent event) {
        Log.d(this, "Notifying dtmf key up.");
        // Before the key goes to the listener, DPAD up makes the field lose focusability.
        boolean ret = false;
        if (mDtmfDialerField != null) {
            if (code == 19) { //KeyEvent.KEYCODE_DPAD_UP
                mDtmfDialerField.setFocusable(false);
            }
        }
        if (mDialerKeyListener != null) {
            // On the single-LCD folder variant with TalkBack on, the key is announced on release,
            // before the tone is stopped.
            if (InCallUIFeature.hasFeature("support_folder_single_lcd")) {
                InCallApp inCallApp = InCallApp.getInstance();
                if (PhoneModeUtils.isTalkBackEnabled(inCallApp.getApplicationContext())) {
                    postAccessibilityEvent(code);
                }
            }
            ret = mDialerKeyListener.onKeyUp(event);
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Hides the dialpad through the host activity; nothing happens when no activity is
            // attached.
            case R.id.hideButton:
                final InCallActivity activity = UiAdapter.getInstance().getInCallActivity();
                if (activity != null) {
                    Log.i(this, "hide button clicked.", true);
                    activity.displayDialpad(false, true);
                }
                break;
            case R.id.volumeButtonText:
                showVolumeSeekBar();
                break;
        }

        if (mAccessibilityManager != null) {
            // With accessibility on, a click on a keypad id that is not being pressed, for example
            // one from callOnClick in onHover, plays a tone for
            // ACCESSIBILITY_DTMF_STOP_DELAY_MILLIS.
            if (mAccessibilityManager.isEnabled() && !view.isPressed()
                    && mDisplayMap.containsKey(id)) {
                // Play a tone when keypad buttons are pressed
                getPresenter().processDtmf(mDisplayMap.get(id));
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getPresenter().stopDtmf();
                    }
                }, ACCESSIBILITY_DTMF_STOP_DELAY_MILLIS);
            }
        }
    }

    @Override
    public void setVisible(boolean on) {
        if (getView() != null) {
            if (on) {
                getView().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the dialpad's space in the layout, unlike GONE.
                getView().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so the listener lasts the whole fragment lifetime,
        // not just the view lifetime.
        InCallPresenter.getInstance().addContentViewChangeListener(this);
    }

    @Override
    public void onResume() {
        Log.d(this, "onResume()...");
        super.onResume();

        // Read again on each resume, so a setting change made while away takes effect on return.
        mIsRapidInputMode = InCallUISystemDB.isRapidInputMode();
        Log.d(this, "mIsRapidInputMode: " + mIsRapidInputMode);

        InCallActivity activity = UiAdapter.getInstance().getInCallActivity();
        if (activity != null) {
            boolean visible = activity.isDialpadVisible();
            // The soft keyboard is wanted only when the dialpad is showing on a non-video call; in
            // every other case, including no activity, it is hidden.
            if (visible && !CallTypeUtils.isVideoCall()) {
                showSoftInput();
            } else {
                hideSoftInput();
            }
        } else {
            hideSoftInput();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InCallPresenter.getInstance().removeContentViewChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        Log.d(this, "onDestroyView()...");
        // Once this is null, onDialerKeyDown and onDialerKeyUp return false and no longer reach
        // the presenter.
        mDialerKeyListener = null;
        super.onDestroyView();
    }

    /**
     * Inflates the volume button from its stub and sets this fragment as its click and key
     * listener. The VolumeSeekBar is created whether or not the stub was found, so
     * showVolumeSeekBar and showVolumeButton only need their own null checks.
     */
    protected void initVolumePanelLayout(View mRootView){
        if (mVolumeButtonStub == null) {
            mVolumeButtonStub = (ViewStub) mRootView.findViewById(R.id.volume_button_stub);
        }
        if(mVolumeButtonStub != null){
            mVolumeButtonStub.inflate();
            mVolumeButton = (Button) mRootView.findViewById(R.id.volumeButtonText);
            if(mVolumeButton != null){
                mVolumeButton.setTextColor(getContext().getColor(R.color.sec_dialpad_menu_icon_color));
                mVolumeButton.setOnClickListener(this);
                mVolumeButton.setOnKeyListener(this);
                mVolumeButton.setVisibility(View.VISIBLE);

            }
        }

        mVolumeSeekBarLayout = new VolumeSeekBar(getContext());
    }

    public boolean needToShowVolumeButton() {
        // The volume button is shown for any displayed call except one that is ringing in,
        // disconnecting or disconnected; with no call it returns false.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean result = (call != null) && call.getState() != Call.State.INCOMING
                && call.getState() != Call.State.DISCONNECTING && call.getState() != Call.State.DISCONNECTED;

        Log.d(this, "needToShowVolumeButton: " + result);
        return result;
    }

    public void showVolumeButton(boolean show) {
        if (mVolumeButton != null) {
            Log.i(this, "showVolumeMenu: " + show);
            mVolumeButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // Hiding the button also closes an open seek bar, so it cannot stay on screen with no
        // button to anchor it.
        if(show == false && mVolumeSeekBarLayout != null && mVolumeSeekBarLayout.isOpen()){
            mVolumeSeekBarLayout.dismiss();
        }
    }

    public String getDtmfText() {
        // Returns null, not an empty string, when the layout has no digits field.
        String dtmfText = null;
        if (mDtmfDialerField != null) {
            dtmfText = mDtmfDialerField.getText().toString();
        }
        return dtmfText;
    }

    public void restoreDtmfText() {
        // A null saved text, for example after clearDigits, leaves the field as it is.
        String dtmfText = InCallSharedData.getInstance().getSavedDtmfText();
        Log.d(this, "restoreDtmfText() : " + dtmfText);
        if (mDtmfDialerField != null && dtmfText != null) {
            mDtmfDialerField.setText(dtmfText);
            // Puts the cursor after the last restored digit.
            mDtmfDialerField.setSelection(dtmfText.length());
        }
    }

    /**
     * Exposed with restorePreviouslyProcessedTime so a rebuilt fragment keeps the spacing timer
     * along with the restored text.
     */
    public long getPreviouslyProcessedTime() {
        return mPreviouslyProcessedTime;
    }

    public void restorePreviouslyProcessedTime(long previouslyProcessedTime) {
        mPreviouslyProcessedTime = previouslyProcessedTime;
    }

    /**
     * Sets a spoken description of the given duration (in milliseconds) on the view.
     */
    public void setTTS(long duration, TextView view) {
        if (duration > 0) {
            int hours = (int) (duration / 3600000);
            int minutes = (int) (duration % 3600000 / 60000);
            int seconds = (int) (duration % 60000 / 1000);
            boolean hasHours = hours != 0;
            String[] placeholder = new String[] {"%d"};
            CharSequence minutesText = TextUtils.replace(getText(R.string.tts_minutes),
                    placeholder, new String[] {String.valueOf(minutes)});
            CharSequence secondsText = TextUtils.replace(getText(R.string.tts_seconds),
                    placeholder, new String[] {String.valueOf(seconds)});
            StringBuffer description = new StringBuffer();
            if (hasHours) {
                description.append(TextUtils.replace(getText(R.string.tts_hours),
                        placeholder, new String[] {String.valueOf(hours)}));
            }
            view.setContentDescription(description.append(" ").append(minutesText)
                    .append(" ").append(secondsText).toString());
        }
    }

    @Override
    public void showSoftInput() {
        if (mDtmfDialerField != null) {
            // When the mobile keyboard is covered, the field becomes a phone-type input, asks for
            // focus, and the keyboard is shown 200 ms later, only if the input method is then
            // active on the field.
            if (InCallUtils.isMobileKeyboardCovered() && getActivity() != null) {
                mDtmfDialerField.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                mDtmfDialerField.setShowSoftInputOnFocus(true);
                mDtmfDialerField.requestFocus();
                final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                sHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (imm != null) {
                            InputMethodManagerWrapper.focusIn(imm, mDtmfDialerField);
                            if (imm.isActive(mDtmfDialerField)) {
                                imm.showSoftInput(mDtmfDialerField, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }
                }, 200);
            } else {
                // Otherwise focus must not open a soft keyboard, and suggestions are turned off
                // for the field.
                mDtmfDialerField.setInputType(mDtmfDialerField.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                mDtmfDialerField.setShowSoftInputOnFocus(false);
            }
            // Both paths put the cursor after the last digit.
            mDtmfDialerField.setSelection(mDtmfDialerField.getText().length());
        }
    }

    @Override
    public void setupLayout() {
        if (mRootView != null) {
            // The parent is cast to FrameLayout, so this assumes the fragment's root sits directly
            // in a FrameLayout.
            FrameLayout parent = (FrameLayout) mRootView.getParent();
            if (parent != null) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent.getLayoutParams();
                // The video-call subclass keeps the dialpad at the bottom; all other fragments use
                // no gravity.
                if (this instanceof VideoCallDialpadFragment) {
                    layoutParams.gravity = Gravity.BOTTOM;
                } else {
                    layoutParams.gravity = Gravity.NO_GRAVITY;
                }
                parent.setLayoutParams(layoutParams);
            }
        }
    }
}

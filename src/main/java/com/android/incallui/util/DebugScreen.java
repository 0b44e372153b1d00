/*
 * Shows a draggable log panel over the in-call activity for debugging. getInstance gives one
 * shared instance, and create must run on it: it inflates the panel, adds it to the activity's
 * main view, binds the controls through ScreenHolder and clears the log. After that, write appends
 * timestamped lines from other classes. Touching the log view while the drag box is checked starts
 * a drag, and drag events on the main container move the screen container by the finger's offset.
 * When the panel leaves the window its view references are dropped, and write does nothing until
 * create runs again.
 */
package com.android.incallui.util;

import android.content.ClipData;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.incallui.InCallActivity;
import com.android.incallui.R;
import com.android.incallui.vt.metrics.VideoMetrics;

import java.text.DecimalFormat;
import java.util.Calendar;

public class DebugScreen implements View.OnClickListener, View.OnDragListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener {
    private static DebugScreen sInstance = null;
    /**
     * These view references are static and shared through the single instance. releaseViews sets
     * them to null on detach, so this class no longer holds the activity's views.
     */
    private static FrameLayout mDebugScreenLayout = null;
    private static ViewGroup mParent = null;
    private static ScreenHolder mScreenHolder = null;
    protected ViewGroup mScreenContainer;
    protected View mMainContainer;

    /**
     * mDragStart is the reference point for the next move: it is set at drag start and moved
     * forward by moveScreen after each step. mDragLocation is the latest point reported. Both are
     * cleared when the drag ends.
     */
    private VideoMetrics.Position mDragStart = new VideoMetrics.Position();
    private VideoMetrics.Position mDragLocation = new VideoMetrics.Position();

    /**
     * Lazily builds the instance without any views; create must follow before anything is shown.
     */
    public static DebugScreen getInstance() {
        if (sInstance == null) {
            sInstance = new DebugScreen();
        }
        return sInstance;
    }

    /**
     * The activity's layout must contain a ViewGroup with id main. Otherwise mParent is null and
     * addView throws.
     */
    public void create(InCallActivity inCallActivity) {
        mParent = (ViewGroup) inCallActivity.findViewById(R.id.main);

        mDebugScreenLayout = (FrameLayout) LayoutInflater.from(
                inCallActivity.getApplicationContext()).inflate(R.layout.debug_screen, null);

        mMainContainer = mDebugScreenLayout.findViewById(R.id.debug_screen_main);
        // Drag handling starts enabled. createScreenHolder later checks the box before attaching
        // its change listener, so that check does not register the listener a second time.
        registerDragListener(true);

        mScreenContainer = (ViewGroup) mDebugScreenLayout.findViewById(R.id.screen_container);
        mParent.addView(mDebugScreenLayout);
        mDebugScreenLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Only the panel's own detach releases the references. A later write then finds no
                // holder and is ignored.
                if (mDebugScreenLayout == v) {
                    releaseViews();
                }
            }
        });

        createScreenHolder();
        // clearScreen reads mScreenHolder without a null check, so it must run after
        // createScreenHolder.
        clearScreen();
    }

    private void releaseViews() {
        mParent = null;
        mDebugScreenLayout = null;
        mScreenHolder = null;
        mMainContainer = null;
        mScreenContainer = null;
    }

    private void registerDragListener(boolean enable) {
        if (mMainContainer != null) {
            if (enable) {
                mMainContainer.setOnDragListener(this);
            } else {
                mMainContainer.setOnDragListener(null);
            }
        }
    }

    /**
     * Keeps an existing holder, including its isShowingScreen state, but rebinds every view from
     * the current layout. updateControl then applies the show or hide state. With no inflated
     * layout, only an empty holder is made.
     */
    public void createScreenHolder() {
        if (mScreenHolder == null) {
            mScreenHolder = new ScreenHolder();
        }

        if (mDebugScreenLayout != null) {
            mScreenHolder.mBtnShow = (Button) mDebugScreenLayout.findViewById(R.id.show_screen);
            mScreenHolder.mBtnShow.setOnClickListener(this);

            mScreenHolder.mBtnClear = (Button) mDebugScreenLayout.findViewById(R.id.clear_screen);
            mScreenHolder.mBtnClear.setOnClickListener(this);

            mScreenHolder.mBtnTest1 = (Button) mDebugScreenLayout.findViewById(R.id.button_test_1);
            mScreenHolder.mBtnTest1.setOnClickListener(this);

            mScreenHolder.mBtnTest2 = (Button) mDebugScreenLayout.findViewById(R.id.button_test_2);
            mScreenHolder.mBtnTest2.setOnClickListener(this);

            mScreenHolder.mBtnTest3 = (Button) mDebugScreenLayout.findViewById(R.id.button_test_3);
            mScreenHolder.mBtnTest3.setOnClickListener(this);

            mScreenHolder.mCheckBox = (CheckBox) mDebugScreenLayout.findViewById(R.id.drag_checkBox);
            mScreenHolder.mCheckBox.setChecked(true);

            mScreenHolder.mCheckBox.setOnCheckedChangeListener(this);

            mScreenHolder.mLogView = (TextView) mDebugScreenLayout.findViewById(R.id.log_view);
            mScreenHolder.mLogView.setOnTouchListener(this);

            updateControl();
        }
    }

    private void addScreen(String addedString) {
        if (mScreenHolder != null) {
            // Each entry goes on a new line prefixed with the time. For example, write("ok") at
            // 09:05:03.007 appends a newline and then "09:05:03.007 ok".
            mScreenHolder.mLogView.append("\n" + getLogTime() + addedString);
        }
    }

    private void clearScreen() {
        mScreenHolder.mLogView.setText("-------------------- Log -------------------");
    }

    /**
     * Formats the current local time as hours:minutes:seconds.milliseconds with a trailing space,
     * zero-padded through DecimalFormat. For example, 14 h 7 min 3 s 45 ms gives "14:07:03.045 ".
     */
    private static String getLogTime() {
        Calendar cal = Calendar.getInstance();
        String hour = new DecimalFormat("00").format(cal.get(Calendar.HOUR_OF_DAY)) + ":";
        String minute = new DecimalFormat("00").format(cal.get(Calendar.MINUTE)) + ":";
        String second = new DecimalFormat("00").format(cal.get(Calendar.SECOND));
        String millisecond = new DecimalFormat("000").format(cal.get(Calendar.MILLISECOND));
        return hour + minute + second + "." + millisecond + " ";
    }

    /**
     * Drops the text when there is no instance or no bound holder. It appends to a TextView, so
     * callers must be on the UI thread.
     */
    public static void write(String addedString) {
        if (sInstance != null) {
            sInstance.addScreen(addedString);
        }
    }

    /**
     * Gives the drag shadow the dragged view's size and puts the touch point where the drag began.
     * getDragShadowDrawable is called from the constructor, so an override cannot rely on its own
     * subclass fields, which are not set yet. A null drawable means nothing is drawn.
     */
    protected abstract class CustomDragShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadow;

        public CustomDragShadowBuilder(View v) {
            super(v);
            shadow = getDragShadowDrawable(v);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width = getView().getWidth();
            int height = getView().getHeight();

            if (shadow != null) {
                shadow.setBounds(0, 0, width, height);
            }

            size.set(width, height);
            if (mDragStart.isValid()) {
                touch.set((int) mDragStart.x, (int) mDragStart.y);
            } else {
                // With no valid start point the touch point is the view's centre. For example, a
                // 300×200 view gets (150, 100).
                touch.set((int) (width / 2.0f), (int) (height / 2.0f));
            }
        }

        public abstract Drawable getDragShadowDrawable(View view);

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (shadow != null) {
                shadow.draw(canvas);
            }
        }
    };

    /**
     * Starts a drag of the screen container with an empty clip and a shadow that draws nothing.
     * The actual movement is done by processPreviewOnDrag on the main container. With flags 0 the
     * drag is not global, so it stays within this app.
     */
    private void startDrag() {
        ClipData data = ClipData.newPlainText("", "");
        CustomDragShadowBuilder shadowBuilder = new CustomDragShadowBuilder(mScreenContainer) {

            @Override
            public Drawable getDragShadowDrawable(View view) {
                return null;
            }

        };
        mScreenContainer.startDragAndDrop(data, shadowBuilder, null, 0);
    }

    /**
     * Always returns true, so the listener keeps receiving the later events of the drag.
     */
    protected boolean processPreviewOnDrag(View view, DragEvent event) {
        switch(event.getAction()) {
        case DragEvent.ACTION_DRAG_STARTED:
            mDragStart.x = event.getX();
            mDragStart.y = event.getY();
            break;
        // LOCATION and DROP record the point and fall through to the move. EXITED moves to the
        // last recorded point without updating it.
        case DragEvent.ACTION_DRAG_LOCATION:
        case DragEvent.ACTION_DROP:
            mDragLocation.x = event.getX();
            mDragLocation.y = event.getY();
        case DragEvent.ACTION_DRAG_EXITED:
            if (mDragStart.isValid() && mDragLocation.isValid()) {
                moveScreen(mDragLocation.x, mDragLocation.y);
            }
            break;
        case DragEvent.ACTION_DRAG_ENDED:
            // Clearing both points resets the state for the next drag.
            mDragLocation.clear();
            mDragStart.clear();
            break;
        }
        return true;
    }

    /**
     * Shifts the container by the distance from the previous point and makes the new point the
     * reference, so successive events move it step by step. For example, start (100, 50) and an
     * event at (130, 40) shift it by (+30, −10), and the next delta is measured from (130, 40).
     * The int casts truncate fractions.
     */
    public void moveScreen(float moveToX, float moveToY) {
        int deltaX = (int) (moveToX - mDragStart.x);
        int deltaY = (int) (moveToY - mDragStart.y);
        mDragStart.x = moveToX;
        mDragStart.y = moveToY;
        int newX = deltaX + (int) mScreenContainer.getX();
        int newY = deltaY + (int) mScreenContainer.getY();

        mScreenContainer.setX(newX);
        mScreenContainer.setY(newY);
    }

    public void updateControl() {
        if (mScreenHolder == null) {
            return;
        }
        // The Show/Hide button stays visible in both states so that the panel can be reopened.
        if (mScreenHolder.isShowingScreen) {
            mScreenHolder.mBtnShow.setText("Hide");
            mScreenHolder.mBtnClear.setVisibility(View.VISIBLE);
            mScreenHolder.mBtnTest1.setVisibility(View.VISIBLE);
            mScreenHolder.mBtnTest2.setVisibility(View.VISIBLE);
            mScreenHolder.mBtnTest3.setVisibility(View.VISIBLE);
            mScreenHolder.mCheckBox.setVisibility(View.VISIBLE);
            mScreenHolder.mLogView.setVisibility(View.VISIBLE);

        } else {
            mScreenHolder.mBtnShow.setText("Show");
            mScreenHolder.mBtnClear.setVisibility(View.GONE);
            mScreenHolder.mBtnTest1.setVisibility(View.GONE);
            mScreenHolder.mBtnTest2.setVisibility(View.GONE);
            mScreenHolder.mBtnTest3.setVisibility(View.GONE);
            mScreenHolder.mCheckBox.setVisibility(View.GONE);
            mScreenHolder.mLogView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        registerDragListener(isChecked);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.show_screen:
            mScreenHolder.isShowingScreen = !mScreenHolder.isShowingScreen;
            updateControl();
            break;
        case R.id.clear_screen:
            clearScreen();
            break;
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        return processPreviewOnDrag(v, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Starts a drag only on ACTION_DOWN while the box is checked, and consumes that event.
        // Every other event returns false and goes on to the TextView's own handling.
        if (mScreenHolder.mCheckBox.isChecked()) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                startDrag();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Holds the bound views plus the show flag. The flag starts false, so the first updateControl
     * shows the panel collapsed.
     */
    public static class ScreenHolder {
        public CheckBox mCheckBox;
        public boolean isShowingScreen;
        public Button mBtnShow;
        public Button mBtnClear;
        public Button mBtnTest1;
        public Button mBtnTest2;
        public Button mBtnTest3;
        public TextView mLogView;

        public ScreenHolder() {
            isShowingScreen = false;
        }
    }
}

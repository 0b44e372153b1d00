package com.android.incallui.widget.incomingwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.incallui.R;

/**
 * The reject-with-message drawer of the incoming call screen: a handle over the message panel.
 * Tapping the handle or flinging it up opens the panel, flinging it down closes it. The drawer
 * keeps topOffset pixels of its parent free above it.
 */
public class IncomingCallSlidingDrawer extends LinearLayout {
    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    public interface OnDrawerAnimateListener {
        void onAnimateOpen();

        void onAnimateClose();
    }

    private View mHandle;
    private View mContent;
    private boolean mExpanded;
    private int mTopOffset;
    private LinearLayout mHandleLayout;
    private TextView mHandleText;
    private View mExtraView;
    private GestureDetector mDetector;
    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;
    private OnDrawerAnimateListener mOnDrawerAnimateListener;

    public IncomingCallSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(R.id.reject_call_with_message_handle);
        mContent = findViewById(R.id.reject_call_with_message_content);
        if (mHandle != null) {
            mHandle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    animateToggle();
                }
            });
        }
        if (mContent != null) {
            mContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mTopOffset > 0 && heightSize > mTopOffset
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - mTopOffset,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public View getHandle() {
        return mHandle;
    }

    public boolean isOpened() {
        return mExpanded;
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        requestLayout();
    }

    public void setLinearLayout(LinearLayout handleLayout) {
        mHandleLayout = handleLayout;
    }

    public void setTextView(TextView handleText) {
        mHandleText = handleText;
    }

    /**
     * A tap on the panel behind the open drawer closes it.
     */
    public void setBackgroundPanel(View panel) {
        panel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpanded) {
                    animateClose();
                }
            }
        });
    }

    public void setView(View extraView) {
        mExtraView = extraView;
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOnDrawerOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mOnDrawerCloseListener = listener;
    }

    public void setOnDrawerAnimateListener(OnDrawerAnimateListener listener) {
        mOnDrawerAnimateListener = listener;
    }

    /**
     * Flings on the handle open and close the drawer.
     */
    public void registerDetector(Context context) {
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (velocityY < 0 && !mExpanded) {
                    animateOpen();
                    return true;
                } else if (velocityY > 0 && mExpanded) {
                    animateClose();
                    return true;
                }
                return false;
            }
        });
        if (mHandle != null) {
            mHandle.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mDetector != null && mDetector.onTouchEvent(event);
                }
            });
        }
    }

    public void unregisterDetector() {
        if (mHandle != null) {
            mHandle.setOnTouchListener(null);
        }
        mDetector = null;
    }

    public void toggle() {
        if (mExpanded) {
            close();
        } else {
            open();
        }
    }

    public void animateToggle() {
        if (mExpanded) {
            animateClose();
        } else {
            animateOpen();
        }
    }

    public void animateOpen() {
        if (mOnDrawerAnimateListener != null) {
            mOnDrawerAnimateListener.onAnimateOpen();
        }
        open();
    }

    public void animateClose() {
        if (mOnDrawerAnimateListener != null) {
            mOnDrawerAnimateListener.onAnimateClose();
        }
        close();
    }

    public void open() {
        if (mExpanded) {
            return;
        }
        mExpanded = true;
        updateViews();
        if (mOnDrawerOpenListener != null) {
            mOnDrawerOpenListener.onDrawerOpened();
        }
    }

    public void close() {
        if (!mExpanded) {
            return;
        }
        mExpanded = false;
        updateViews();
        if (mOnDrawerCloseListener != null) {
            mOnDrawerCloseListener.onDrawerClosed();
        }
    }

    private void updateViews() {
        if (mContent != null) {
            mContent.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
        }
        if (mHandleLayout != null) {
            mHandleLayout.setSelected(mExpanded);
        }
        if (mHandleText != null) {
            mHandleText.setSelected(mExpanded);
        }
        if (mExtraView != null) {
            mExtraView.setVisibility(mExpanded ? View.GONE : View.VISIBLE);
        }
    }
}

/*
 * Runs the peek drawer on a wearable incoming-call screen that lets the user decline the call with
 * a preset message. The constructor wires the drawer, a swipe-to-dismiss content frame and a
 * recycler list, and registers this object on the owner's lifecycle. bindLiveData then stores the
 * action command UI and observes live data that shows or hides the drawer and fills the list.
 * Picking a list item sends its text to the action command UI as a decline-with-message, and
 * drawer open and close events are reported to that same object. A drag event button's press, drag
 * and release change the cue icon's alpha through one shared animator field and a cleared flag.
 */
package com.android.incallui.view.watch.incomingwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.util.SeslwRoundedCorner;
import androidx.wear.widget.SeslwWearableRecyclerViewItemInterface;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.SwipeDismissFrameLayout;
import androidx.wear.widget.WearableRecyclerView;
import androidx.wear.widget.drawer.WearableDrawerLayout;
import androidx.wear.widget.drawer.WearableDrawerView;

import com.android.incallui.common.analytics.SamsungAnalytics;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnBackPressedListener;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnGenericMotionEventListener;
import com.android.incallui.view.util.AnswerUtil;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.view.watch.incomingwidget.sendmessage.items.SendMessageItemMessage;
import com.android.incallui.view.watch.incomingwidget.sendmessage.listener.SendMessageItemListener;
import com.android.incallui.view.watch.incomingwidget.sendmessage.recyclerview.SendMessageAdapter;
import com.android.incallui.view.watch.incomingwidget.sendmessage.viewholders.MessageViewHolder;
import com.android.incallui.view.widget.drageventbutton.DragEventButton;
import com.android.incallui.view.widget.drageventbutton.DragEventListener;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.DeclineMessageData;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.List;
import java.util.stream.Collectors;

public class SendMessageViewImpl
        implements ViewInterface, CallViewOwnerLifecycleObserver,
        DragEventListener<DragEventButton>, FullScreenOnBackPressedListener,
        FullScreenOnGenericMotionEventListener {

    private static final String TAG = "SendMessageViewImpl";
    /**
     * The adapter gets this listener, so any tap on a list item ends in onItemSelected with that
     * item's text.
     */
    final SendMessageItemListener mSendMessageItemListener = this::onItemSelected;

    private final Context mContext;
    private final WearableDrawerView mSendMsgDrawerView;
    private final View mSendMessageCue;
    private final WearableRecyclerView mRecyclerView;
    private final View mSendMsgNoItem;
    private final SendMessageAdapter mAdapter;
    private final LifecycleOwner mLifecycleOwner;
    /**
     * This stays null until bindLiveData runs, so every use below checks it first.
     */
    private ActionCommandUi mActionCommandUi;

    public SendMessageViewImpl(Context context, View containerView, LifecycleOwner lifecycleOwner) {
        // The context comes from the container view, not from the constructor argument. The
        // argument is used only for the list decoration and may be null.
        mContext = containerView.getContext();

        mSendMsgDrawerView =
                containerView.findViewById(R.id.drawer_view);
        mSendMessageCue = mSendMsgDrawerView.findViewById(R.id.ws_drawer_view_peek_icon);
        mSendMessageCue.setContentDescription(mContext
                .getString(R.string.send_msg_alternative_text));
        mRecyclerView =
                containerView.findViewById(R.id.send_msg_recycler_view);
        mSendMsgNoItem =
                containerView.findViewById(R.id.send_msg_no_item_container);

        SwipeDismissFrameLayout drawerContent =
                containerView
                        .findViewById(R.id.drawer_content);
        drawerContent.setSwipeable(true);
        // Reflection looks up this wearable-specific method by name and calls it with false to
        // turn off the swipe progress animation.
        ReflectUtil.invoke(drawerContent, ReflectUtil.getMethod(SwipeDismissFrameLayout.class,
                "seslwSetProgressAnimationEnabled", boolean.class), false);
        drawerContent.addCallback(
                new SwipeDismissFrameLayout.Callback() {
                    @Override
                    public void onDismissed(SwipeDismissFrameLayout layout) {
                        super.onDismissed(layout);
                        Logger.dbg(TAG, "onDismissed");
                        // A finished swipe goes through closeDrawer, so the list scroll and the
                        // cue alpha are reset along with the drawer state.
                        closeDrawer();
                    }
                });

        // The container view must itself be a WearableDrawerLayout, or this cast throws
        // ClassCastException.
        WearableDrawerLayout drawerLayout = (WearableDrawerLayout)containerView;
        drawerLayout.setDrawerStateCallback(
                new WearableDrawerLayout.DrawerStateCallback() {
                    @Override
                    public void onDrawerOpened(WearableDrawerLayout layout,
                                               WearableDrawerView drawerView) {
                        Logger.dbg(TAG, "onDrawerOpened");
                        SamsungAnalytics.eventLog("CALL001", "CALL0003");

                        // Focus goes to the list only when it is shown, which means there is at
                        // least one message. While the no-item view is showing, focus stays where
                        // it was.
                        if (mRecyclerView.getVisibility() == View.VISIBLE) {
                            mRecyclerView.requestFocus();
                        }

                        if (mActionCommandUi != null) {
                            mActionCommandUi.onSendMessageHandlerOpened();
                        }
                    }

                    @Override
                    public void onDrawerStateChanged(WearableDrawerLayout layout, int newState) {
                        // Closing is reported only when the drawer has settled to idle and is not
                        // open. Intermediate drag and settling states report nothing.
                        if(newState == WearableDrawerView.STATE_IDLE && !mSendMsgDrawerView.isOpened()) {
                            if(mActionCommandUi != null){
                                mActionCommandUi.onSendMessageHandlerClosed();
                            }
                        }
                    }

                    @Override
                    public void onDrawerClosed(WearableDrawerLayout layout,
                                               WearableDrawerView drawerView) {
                        Logger.dbg(TAG, "onDrawerClosed");
                        // After a full close the drawer goes back to its peek state, so the cue
                        // stays on screen for the next open.
                        mSendMsgDrawerView.getController().peekDrawer();
                    }
                });
        mAdapter = new SendMessageAdapter(containerView.getContext(), mSendMessageItemListener);
        mRecyclerView.setEdgeItemsCenteringEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        // With a null context no rounded-corner decoration is added, and rows draw with square
        // corners.
        if (context != null) {
            mRecyclerView.addItemDecoration(new RoundedDecoration(context));
        }
        mRecyclerView.setAdapter(mAdapter);
        // The adapter also serves as the fish-eye item interface, passed through a method found by
        // reflection.
        ReflectUtil.invoke(mRecyclerView, ReflectUtil.getMethod(mRecyclerView.getClass(),
                "seslwSetFishEyeViewItemInterface", SeslwWearableRecyclerViewItemInterface.class),
                mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                boolean isDrawerOpened = mSendMsgDrawerView.isOpened();
                int offsetY = recyclerView.computeVerticalScrollOffset();
                Logger.dbg(TAG,
                        "onScrolled - isDrawerOpened:" + isDrawerOpened + ", offsetY:" + offsetY);

                // The cue is hidden only while the drawer is open and the list is scrolled off the
                // top. For example, offset 0 gives alpha 1, offset 40 with the drawer open gives
                // 0, and offset 40 with the drawer closed gives 1.
                mSendMessageCue.setAlpha((isDrawerOpened && offsetY > 0) ? 0F : 1F);
            }
        });

        // This registration is what makes onOwnerResumed and onOwnerDestroyed run; a null owner
        // fails here.
        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * It returns true to consume rotary scrolls while the drawer is open. Any other event, or any
     * event while the drawer is closed, returns false and is left to others.
     */
    @Override
    public boolean onFullScreeGenericMotionEvent(MotionEvent event) {
        // Consume rotary scroll events while the drawer is open
        if (event.getAction() == MotionEvent.ACTION_SCROLL
                && event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)
                && (mSendMsgDrawerView.isOpened())) {
            Logger.info(TAG, "onFullScreeGenericMotionEvent - isOpened:" +
                    mSendMsgDrawerView.isOpened());
            return true;
        }
        return false;
    }

    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        // This must run before item selection or drawer events can reach the action command UI. If
        // either live data is absent, no observer is attached and that part of the view keeps its
        // layout state.
        mActionCommandUi = controlUiManager.getActionCommandUi();
        controlUiManager.getLiveDataUi().getSendMessageHandlerLiveData()
                .ifPresent(this::setSendMessageHandler);

        controlUiManager.getLiveDataUi().getRejectMessageListLiveData()
                .ifPresent(this::setSendMessageListData);
    }

    @Override
    public void onOwnerResumed() {
        // This is checked again on each resume. On single-tab devices a tap on the drawer opens
        // it; otherwise the click listener is removed.
        if (AnswerUtil.isSingleTabSupported(mContext)) {
            mSendMsgDrawerView.setOnClickListener(view ->
                    mSendMsgDrawerView.getController().openDrawer());
        }else {
            mSendMsgDrawerView.setOnClickListener(null);
        }
    }

    @Override
    public void onOwnerDestroyed() {
        // Closing is reported on destroy whatever state the drawer is in at that moment.
        if (mActionCommandUi != null) {
            mActionCommandUi.onSendMessageHandlerClosed();
        }
    }

    /**
     * A selection made before bindLiveData is only logged and then dropped.
     */
    private void onItemSelected(String message) {
        if (mActionCommandUi == null) {
            Logger.e(TAG, "ActionCommandUi is null!");
        } else {
            mActionCommandUi.onDeclineWithMessage(message);
        }
    }

    public void setSendMessageHandler(LiveData<ButtonData> liveData) {
        // A null value and any visibility other than VISIBLE (INVISIBLE included) both end as
        // GONE. Each VISIBLE emission puts the drawer back into its peek state, even if it was
        // open.
        liveData.observe(mLifecycleOwner,
                buttonData -> {
                    if (null != buttonData) {
                        if (buttonData.getVisibility() == View.VISIBLE) {
                            mSendMsgDrawerView.setVisibility(View.VISIBLE);
                            mSendMsgDrawerView.getController().peekDrawer();
                        } else {
                            mSendMsgDrawerView.setVisibility(View.GONE);
                        }
                    } else {
                        mSendMsgDrawerView.setVisibility(View.GONE);
                    }
                });
    }

    public void setSendMessageListData(LiveData<List<DeclineMessageData>> liveData) {
        liveData.observe(mLifecycleOwner,
                rejectMessageList -> {
                    // A null or empty list shows the no-item view. Null and empty message strings
                    // are filtered out afterwards. For example, "Busy", "" and null become one
                    // item, "Busy". If every message is empty, the adapter gets an empty list
                    // while the list stays visible.
                    if (null != rejectMessageList && !rejectMessageList.isEmpty()) {
                        List<SendMessageItemMessage> convertedSendMessageList =
                                rejectMessageList.stream().map(DeclineMessageData::getDeclineMessage)
                                        .filter(message -> !TextUtils.isEmpty(message))
                                        .map(SendMessageItemMessage::new)
                                        .collect(Collectors.toList());

                        mAdapter.setMessageList(convertedSendMessageList);
                        mSendMsgNoItem.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // The adapter receives null, not an empty list, for this case.
                        mAdapter.setMessageList(null);
                        mSendMsgNoItem.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onFullScreenBackPressed() {
        // A back press does something only while the drawer is open; otherwise it is ignored here.
        if(mSendMsgDrawerView.isOpened()){
            Logger.dbg(TAG, "onFullScreenBackPressed - closeDrawer");
            closeDrawer();
        }
    }

    /**
     * Scrolling back to the top and restoring full alpha puts the list and the cue in the state
     * onScrolled expects for a closed drawer.
     */
    private void closeDrawer(){
        mSendMsgDrawerView.getController().closeDrawer();
        mRecyclerView.scrollToPosition(0);
        mSendMessageCue.setAlpha(1F);
    }

    // DragEventListener -START-
    private boolean mIsDragEventButtonCleared;

    /**
     * A press clears the cleared flag and starts a 300 ms fade of the cue to 0.5, first stopping
     * any fade that is still running.
     */
    @Override
    public void onActionDown(DragEventButton view) {
        mIsDragEventButtonCleared = false;
        cancelDisableAnimation();
        startDisableAnimation(false);
    }

    @Override
    public void onDragging(DragEventButton view, float dragOffset) {
        // The cue alpha scales down from 0.5 as the drag grows. For example, offset 0 gives 0.5,
        // 0.4 gives 0.3, and 1 gives 0.
        mSendMessageCue.setAlpha(0.5F * (1F - dragOffset));
    }

    @Override
    public void onActionUp(DragEventButton view) {
        cancelDisableAnimation();
        // On release the cue fades back to full alpha, starting from wherever the drag left it.
        startDisableAnimation(true);
    }

    @Override
    public void onClear() {
        // Setting the flag before the cancel matters: Android's cancel also calls onAnimationEnd,
        // and that listener then sees the flag and restores alpha 1 at once.
        mIsDragEventButtonCleared = true;
        cancelDisableAnimation();
    }

    /**
     * This holds only the latest animator. Each start replaces it, and cancel acts only on the one
     * stored here.
     */
    private Animator mHideAnimator;
    private void cancelDisableAnimation() {
        if (mHideAnimator != null && mHideAnimator.isRunning()) {
            mHideAnimator.cancel();
        }
    }

    private void startDisableAnimation(boolean up) {
        mHideAnimator = ObjectAnimator.ofFloat(
                mSendMessageCue,
                View.ALPHA,
                (up) ? 1F : 0.5F);
        mHideAnimator.setDuration(300L);
        mHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Full alpha is forced only once the button has been cleared. Otherwise the cue
                // keeps whatever value the animation reached.
                if (mIsDragEventButtonCleared) {
                    mSendMessageCue.setAlpha(1F);
                }
            }
        });
        mHideAnimator.start();
    }

    /**
     * Draws rounded corners over each message row, using the corner mode that row's view holder
     * reports.
     */
    private static class RoundedDecoration extends RecyclerView.ItemDecoration {
        /**
         * 15 is binary 1111 and serves as the mask of corner bits this decoration accepts.
         */
        private static final int ROUNDED_CORNER_ALL = 15;

        private final SeslwRoundedCorner mItemRoundedCorner;

        public RoundedDecoration(Context context) {
            mItemRoundedCorner = new SeslwRoundedCorner(context, false);
            // Corners are painted black, so rows look rounded against a black background.
            mItemRoundedCorner.setRoundedCornerColor(ROUNDED_CORNER_ALL, Color.BLACK);
        }

        @Override
        public void onDrawOver(
                @NonNull Canvas canvas,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            // The default drawing runs first, so the corners are painted on top of the finished
            // rows.
            super.onDrawOver(canvas, parent, state);

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(child);
                if (viewHolder instanceof MessageViewHolder) {
                    int roundMode = ((MessageViewHolder) viewHolder).getRoundMode();
                    // Unknown corner flags fall back to no rounding
                    mItemRoundedCorner
                            .setRoundedCorners(((roundMode & ~ROUNDED_CORNER_ALL) != 0) ? 0 : roundMode);
                    mItemRoundedCorner.drawRoundedCorner(child, canvas);
                }
            }
        }
    }
}

/*
 * Shows a draggable floating window over other apps for the current video call, with its video, a
 * call timer and a photo. The video is either the local camera preview or the peer's video; which
 * one is fixed in onCreate by a feature flag. onCreate inflates the layout into a VideoPipView,
 * adds it to the WindowManager and registers with InCallPresenter, InCallNotifier and
 * VideoCallManager. State, details and video callbacks all lead to updatePrimaryCall, which
 * refreshes the window or stops the service when no showable video call remains. The TextureView's
 * SurfaceTexture is wrapped in a Surface and handed to the call's video adapter, and the video
 * turns opaque only once session events mark it ready. A drag moves the window, a quick tap opens
 * the in-call screen, and a 500 ms hold asks whether to close it.
 */
package com.android.incallui.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.StringManager;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VideoTemplate;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDetails;
import com.android.incallui.vt.VideoDimension;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.vt.metrics.VideoCallMetrics;

/******************************************************************************/

public class VideoPipService extends Service implements Chronometer.OnChronometerTickListener, TextureView.SurfaceTextureListener, InCallPresenter.InCallDetailsListener, InCallPresenter.InCallStateListener, InCallNotifier.VideoDetailsListener, InCallNotifier.VideoSessionEventListener {

    /**
     * Set to the service itself in onCreate and used for system services, string lookups and
     * dialog theming.
     */
    protected Context mContext;
    /**
     * Video area whose layout params updateVideoContainer resizes to the computed video template.
     */
    private RelativeLayout mPipVideoContainer;

    /**
     * Value returned by inflateView. Inflating with a non-null root returns that root, so this is
     * the same object as mRootView, and setVisible therefore hides or shows the whole window
     * content.
     */
    protected ViewGroup mParent;
    private VideoPipView mRootView;
    /**
     * Window params shared by dragging (x, y) and onFocus (flags). They are rebuilt from defaults
     * on every configuration change, which puts the window back at its default offset.
     */
    protected WindowManager.LayoutParams mWindowAttributes;
    private WindowManager mWindowManager;

    private ImageView mPipVideoImage;
    /**
     * Hidden and shown through its alpha rather than its visibility, so it keeps its place and
     * size in the layout while the video is not ready.
     */
    private TextureView mPipVideo = null;
    private ImageView mPipPhoto;

    private View mCallInfoContainter;
    private ImageView mCallIcon;
    private Chronometer mCallTime;

    /**
     * Cached entry and URI that let the photo setters skip reloading an image that is already
     * shown. Both are cleared in clearContactPhoto.
     */
    public ContactInfoCache.ContactCacheEntry mContactCacheEntry;
    public Uri mMyProfilePhotoUri;

    /**
     * Texture from the TextureView and the Surface wrapping it that is given to the call's video
     * adapter. Both are created in onSurfaceTextureAvailable and released in setDoneWithSurface.
     */
    private SurfaceTexture mSavedSurfaceTexture;
    private Surface mSavedSurface;

    private AlertDialog mDeletePopup = null;
    /**
     * Non-null exactly while registered with DisplayManager, so it also guards against registering
     * twice or unregistering twice.
     */
    private PipDisplayListener mDisplayListener;

    /**
     * Stays zero until updateDisplayInfo runs. Positions computed before that would be 0 px.
     */
    protected float mDisplayDensity = 0.0f;
    /**
     * mDisplayTemplete holds the full display size. mVideoTemplate holds the container size last
     * applied, compared in updateVideoContainer to avoid redundant relayouts.
     */
    protected VideoTemplate mDisplayTemplete = new VideoTemplate();
    protected VideoTemplate mVideoTemplate = new VideoTemplate();

    private Call mPrimary;
    
    /**
     * True shows the local camera preview and false the peer's video. This choice affects
     * dimensions, surface calls, session events and which photo is shown.
     */
    private boolean mPreviewType = false;
    /**
     * True from onCreate until the first stopPipService, which uses it so its teardown runs only
     * once.
     */
    private boolean mIsRunning = false;
    /**
     * Readiness reported by session events. Together with isAvailableVideo, it decides whether the
     * video is made opaque.
     */
    private boolean mVideoReady = false;
    /**
     * Dimension of the primary call's video, recorded in updatePrimaryCall. onVideoDetailsChanged
     * compares against it so the window is refreshed only when the size actually changes.
     */
    private VideoDimension mVideoDimension = new VideoDimension();

    /******************************************************************************/

    protected static final int EVENT_LONG_CLICK = 200;
    /**
     * Hold time after ACTION_DOWN before the long-click dialog appears, unless a move, up or
     * outside event cancels it first.
     */
    protected static final int TIMEOUT_MS_500 = 500;

    /******************************************************************************/

    protected static final float ALPHA_HIDE = 0.0f; // 투명
    protected static final float ALPHA_SHOW = 1.0f; // 불투명
    
    /**
     * TOUCH_THRESHOLD is the longest press in ms that still counts as a tap. MOVE_THRESHOLD is the
     * drag distance in px that turns a touch into a drag.
     */
    protected final int TOUCH_THRESHOLD = 200;
    protected final int MOVE_THRESHOLD = 20;

    /**
     * Default window offset in dp, multiplied by the display density. At density 3.0 the window
     * sits at x = 60 px and y = 24 px.
     */
    private static final int DP_OFFSET_X = 20;
    private static final int DP_OFFSET_Y = 8;
    private static final int DP_ELEVATION = 4;

    /******************************************************************************/

    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            VideoCallLog.pip("Message received: what = " + msg.what);

            // Only EVENT_LONG_CLICK is posted, by startLongClickCheck. The message arrives only if
            // the finger stayed down without dragging for 500 ms.
            switch (msg.what) {
                case EVENT_LONG_CLICK:
                    onLongTouchEvent();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Raw screen position of the finger and window position captured at ACTION_DOWN. Every move is
     * measured from these, not from the previous event.
     */
    private float START_X, START_Y;
    private int PREV_X, PREV_Y;
    /**
     * Down timestamp used to measure tap length. The flag records that the gesture became a drag,
     * which suppresses both the tap and the long click.
     */
    private long mLastDownEventTime;
    private boolean mIsOverMoveThreshold;

    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Elapsed-realtime clock, so the tap measurement is unaffected by changes to
                // wall-clock time.
                mLastDownEventTime = SystemClock.elapsedRealtime();
                mIsOverMoveThreshold = false;

                // Clears FLAG_NOT_FOCUSABLE while the finger is down. The up and outside branches
                // set it again.
                onFocus(true);

                // Raw coordinates are needed because the window moves under the finger, so
                // view-relative coordinates would shift with each move.
                START_X = event.getRawX();
                START_Y = event.getRawY();
                PREV_X = mWindowAttributes.x;
                PREV_Y = mWindowAttributes.y;

                onTouchEventDown();

                /** start timer for long action */
                startLongClickCheck();
                break;

            case MotionEvent.ACTION_MOVE:

                // Example: down at (100,100) with the window at (60,24), then a move to (130,95).
                // That gives DX = 30 and DY = -5, so the window goes to (90,19), and since 30 ≥ 20
                // the long click is cancelled and the tap suppressed.
                int DX = (int) (event.getRawX() - START_X);
                int DY = (int) (event.getRawY() - START_Y);

                if (Math.abs(DX) >= MOVE_THRESHOLD || Math.abs(DY) >= MOVE_THRESHOLD) {
                    mIsOverMoveThreshold = true;
                    stopLongClickCheck();
                }

                // The window follows the finger even below the threshold; the threshold only
                // decides whether the gesture still counts as a tap or a hold.
                mWindowAttributes.x = PREV_X + DX;
                mWindowAttributes.y = PREV_Y + DY;

                updateViewLayout();
                break;

            // Delivered because the window uses FLAG_WATCH_OUTSIDE_TOUCH; a touch elsewhere drops
            // focus and cancels any pending long click.
            case MotionEvent.ACTION_OUTSIDE:

                onFocus(false);
                stopLongClickCheck();
                break;

            case MotionEvent.ACTION_UP:

                // A tap needs no drag and a release within 200 ms. Example: releasing after 150 ms
                // returns to the in-call screen, but releasing after 300 ms does nothing, because
                // the 500 ms long click has not fired yet.
                if (!mIsOverMoveThreshold) {
                    long focusTime = SystemClock.elapsedRealtime() - mLastDownEventTime;

                    if (focusTime < TOUCH_THRESHOLD) {
                        onTouchEventUp();
                    }
                }

                onFocus(false);
                stopLongClickCheck();
                break;
            default:
                break;
            }

            // Consuming every event keeps the rest of the gesture coming to this view.
            return true;
        }
    };

    /******************************************************************************/

    private void addListener() {
        // removeListener reverses each of these registrations, including clearing
        // VideoCallManager's reference to this service.
        InCallPresenter.getInstance().addListener(this);
        VideoCallManager.getInstance().setVideoPipService(this);
        InCallNotifier.getInstance().addVideoSessionEventListener(this);
        InCallNotifier.getInstance().addVideoDetailsListener(this);
    }

    /**
     * Resets both photo caches so that the next update loads the image again. It clears the image
     * with the same setter the current mode uses.
     */
    private void clearContactPhoto() {

        mContactCacheEntry = null;
        mMyProfilePhotoUri = null;

        if (mPreviewType) {
            if (mPipPhoto != null) {
                mPipPhoto.setImageURI(null);
            }
        } else {
            if (mPipPhoto != null) {
                mPipPhoto.setImageDrawable(null);
            }
        }
    }

    private void disableDisplayListener() {

        if (mDisplayListener != null) {
            VideoCallLog.pip("disableDisplayListener");

            DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            displayManager.unregisterDisplayListener(mDisplayListener);
            mDisplayListener = null;
        }
    }

    private void enableDisplayListener() {

        // Sends the current rotation once at registration, so the video side starts with the right
        // orientation before any display change occurs.
        if (VideoCallFeature.Floating.SUPPORT_ROTATION && mDisplayListener == null) {
            VideoCallLog.pip("enableDisplayListener");

            VideoCallManager.getInstance().notifyRotationChanged(VideoCallUtils.getDisplayRotation());

            DisplayManager displayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            mDisplayListener = new PipDisplayListener();
            displayManager.registerDisplayListener(mDisplayListener, null);
        }
    }

     /**
     * Start the In Call Screen ui
     */
    private void goInCallScreen() {

        // Any exception from showing the in-call screen is logged and swallowed, so the tap
        // handler always completes.
        try {
            InCallPresenter.getInstance().showInCall(false, false);
        } catch (Exception e) {
            Log.e(this, "goInCallScreen: " + e);
        }
    }

    /**
     * Refreshes from the active or background call. Used by configuration, details and video
     * dimension changes, which carry no call list of their own.
     */
    private void onStateChange() {
        updatePrimaryCall(CallList.getInstance().getActiveOrBackgroundCall());
    }

    private void removeListener() {
        InCallPresenter.getInstance().removeListener(this);
        InCallNotifier.getInstance().removeVideoSessionEventListener(this);
        InCallNotifier.getInstance().removeVideoDetailsListener(this);
        VideoCallManager.getInstance().setVideoPipService(null);
    }

    private void setCallTime(Call call) {

        // -1 marks "no call"; a null call takes the branch that stops the timer.
        long callTime = (call != null ? call.getConnectTimeMillis() : -1);

        if (callTime > -1) {

            // Calculate how long we've been talking.  Note that the "connect time" recorded in
            // the Call is in wall clock time (obtained with
            // System.currentTimeMillis()) when the call first became active.
            // To find the "elapsed time" of the call, first find the current wall clock time,
            // and then subtract the connectTime.
            final long callDuration = System.currentTimeMillis() - callTime;

            // Converts wall-clock duration into a Chronometer base. Example: if the call connected
            // 90 s ago and elapsedRealtime is 1,000,000, the base is 910,000 and the timer shows
            // 1:30.
            final long callDurationMsec = SystemClock.elapsedRealtime() - callDuration;

            if (mCallTime != null) {
                mCallTime.setVisibility(View.VISIBLE);
                mCallTime.setBase(callDurationMsec);
                // Each tick updates the spoken duration through setTTS.
                mCallTime.setOnChronometerTickListener(this);
                mCallTime.start();
            }
        } else {
            if (mCallTime != null) {
                // No active call; stop the timer widget.
                mCallTime.setOnChronometerTickListener(null);
                mCallTime.stop();
            }
        }
    }

    private void setContactPhoto(ContactInfoCache.ContactCacheEntry entry) {

        // Compares by reference, so only a different entry object triggers work. An entry without
        // a personal photo clears both the cache and the image.
        if (mContactCacheEntry != entry) {

            Drawable img = null;

            if (entry != null && entry.isPersonalPhotoAvailable) {

                VideoCallLog.pip("setContactPhoto, set contact photo");

                mContactCacheEntry = entry;
                img = entry.photo;
            } else {
                mContactCacheEntry = null;
            }

            if (mPipPhoto != null) {
            	mPipPhoto.setImageDrawable(img);
            }
        }

    }

    private void setMyProfilePhoto(Uri uri) {

        // A URI that does not exist is stored as null. The next call with the same URI therefore
        // differs from the cache and is checked again.
        if (uri != null) {

            if (!uri.equals(mMyProfilePhotoUri)) {

                if (!InCallUtils.isUriExist(uri)) {
                    uri = null;
                }

                mMyProfilePhotoUri = uri;

                VideoCallLog.pip("setMyProfilePhoto, set my profile image");

                if (mPipPhoto != null) {
                    mPipPhoto.setImageURI(uri);
                }
            }

        } else if (mMyProfilePhotoUri != null) {

            mMyProfilePhotoUri = null;

            if (mPipPhoto != null) {
                mPipPhoto.setImageURI(null);
            }
        }
    }

    private void setPipVideoVisible(boolean visible) {

        // Checks the current alpha first, so repeated calls neither log nor touch the view again.
        if (visible) {
            if (mPipVideo.getAlpha() != ALPHA_SHOW) {
                VideoCallLog.pip("setPipVideoVisible - SHOW");
                mPipVideo.setAlpha(ALPHA_SHOW);
            }
        } else {
            if (mPipVideo.getAlpha() != ALPHA_HIDE) {
                VideoCallLog.pip("setPipVideoVisible - HIDE");
                mPipVideo.setAlpha(ALPHA_HIDE);
            }
        }
    }

    private void setVideoReady(boolean ready) {

        // Acts only on transitions. Becoming ready shows the video only if the primary call can
        // currently send or receive it, while becoming not ready always hides it.
        if (mVideoReady != ready) {

            mVideoReady = ready;

            if (mVideoReady) {
                if (isAvailableVideo(mPrimary)) {
                    setPipVideoVisible(true);
                }
            } else {
                setPipVideoVisible(false);
            }
        }
    }

    private void startLongClickCheck() {

        // Removing any pending message first keeps at most one long-click message queued.
        stopLongClickCheck();

        mHandler.sendMessageDelayed(mHandler.obtainMessage(EVENT_LONG_CLICK), TIMEOUT_MS_500);
    }

    private void stopLongClickCheck() {

        if (mHandler.hasMessages(EVENT_LONG_CLICK)) {
            mHandler.removeMessages(EVENT_LONG_CLICK);
        }
    }

    private void updatePrimaryCall(Call primary) {

        mPrimary = primary;

        if (mPrimary != null) {

            // The dimension is recorded before the checks because getVideoTemplete, called from
            // updateVideoContainer, reads mVideoDimension.
            mVideoDimension.update(getVideoDimension(mPrimary));

            // A call that is no longer a video call or is no longer in call ends the service
            // instead of leaving a stale window.
            if (canShow(mPrimary)) {
                updateVideoContainer(mPrimary);
                updateCallInfoContainer(mPrimary);
                updateContactPhoto();
                setVisible(true);
            } else {
                stopPipService();
            }
        } else {
            stopPipService();
        }
    }

    /******************************************************************************/

    public boolean canShow(Call call) {
        // A shown call must be non-null, a video call, and in an in-call state.
        return call != null && call.isVideoCall() && Call.State.isInCall(call.getState());
    }

    public Context getContext() {
        return mContext;
    }

    protected WindowManager.LayoutParams getDefaultLayoutParams() {

        // Starts non-focusable so key input stays with the app below. NOT_TOUCH_MODAL passes
        // touches outside the window through to other windows, and WATCH_OUTSIDE_TOUCH still
        // reports them here as ACTION_OUTSIDE.
        WindowManager.LayoutParams attrs = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Depends on mDisplayDensity, so updateDisplayInfo must run before this method.
        attrs.x = getPositionX();
        attrs.y = getPositionY();

        attrs.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Top-left gravity makes x and y plain pixel offsets from the screen corner, matching the
        // drag deltas added in the touch listener.
        attrs.gravity = (Gravity.TOP | Gravity.LEFT);
        attrs.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        attrs.windowAnimations = R.style.IncomingPopUpAnimation;

        attrs.setTitle(getClass().getName());
        return attrs;
    }

    protected int getPositionX() {
        // Note: primary display 기준
        return (int) (DP_OFFSET_X * mDisplayDensity);
    }

    protected int getPositionY() {
        // Note: primary display 기준
        return (int) (DP_OFFSET_Y * mDisplayDensity);
    }

    protected VideoDimension getVideoDimension(Call call) {

        // Note : dimension
        VideoDimension dimension = new VideoDimension();

        // Swaps width and height on a landscape device so the dimension matches the in-call
        // screen. Example: a 480x640 preview becomes 640x480.
        if (mPreviewType) {
            dimension.update(VideoDetails.getPreviewDimension(call));
            { // follow the incall screen
                if (VideoCallUtils.isDeviceLandScape()) {
                    dimension.swap();
                }
            }
        } else {
            dimension.update(VideoDetails.getPeerDimension(call));
            { // follow the incall screen
                // Peer dimensions are swapped only when the call does not use the peer dimension
                // callback.
                if (VideoCallUtils.isDeviceLandScape() && !VideoDetails.isEnabledPeerDimensionCallback(call)) {
                    dimension.swap();
                }
            }
        }

        return dimension;
    }    

    protected VideoTemplate getVideoTemplete() {

        // Note: center-fit-size
        VideoTemplate templete = new VideoTemplate();

        // Fits the video's aspect ratio inside the display, choosing the landscape or portrait
        // ratio to match the display's own orientation.
        if (mDisplayTemplete.isLandscape()) {
            templete.update(mDisplayTemplete.getCenterFitSizeTemplete(mVideoDimension.getAspectRatioLandscape()));
        } else {
            templete.update(mDisplayTemplete.getCenterFitSizeTemplete(mVideoDimension.getAspectRatioPortrait()));
        }

        // check the direction
        if (templete.isLandscape() != mVideoDimension.isLandscape()) {
            // invert the size
            templete.invertSize();
        }

        float scale = VideoCallMetrics.Weight.getRatePercentPhone();

        if (InCallUIFeature.isTablet() || DesktopModeManager.isDesktopMode()) {
            scale = VideoCallMetrics.Weight.getRatePercentTablet();
        }

        // Both sides are multiplied by the phone or tablet rate and truncated to whole pixels.
        templete.setSize((int) (templete.getWidth() * scale), (int) (templete.getHeight() * scale));

        return templete;
    }

    protected ViewGroup inflateView(ViewGroup contentView) {

        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflating with a root attaches the layout to contentView and returns contentView itself.
        return (ViewGroup) inflater.inflate(R.layout.video_call_pip_layout, contentView);
    }

    public boolean isAvailableVideo(Call call) {

        boolean available = false;

        // Requires a live video call that is ACTIVE and not held by the other party. Then the
        // direction must be enabled: transmit for the preview, receive for the peer video.
        if (VideoCallUtils.isAliveVideoCall(call)) {

            available = (call.getState() == Call.State.ACTIVE && !call.isTheOtherPartyOnHold());

            if (available) {
                if (mPreviewType) {
                    available = CallTypeUtils.isTxVideoEnabled(call);
                } else {
                    available = CallTypeUtils.isRxVideoEnabled(call);
                }
            }
        }

        VideoCallLog.pip("isAvailableVideo " + available);

        return available;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /******************************************************************************/
    /**
        * binder
        */

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    /**
        * A Chronometer ticked.
        * This callback is registered in the setCallTime() method above.
        */
    @Override
    public void onChronometerTick(Chronometer chronometer) {

        // Elapsed time is now minus the base. Example: base 910,000 at elapsedRealtime 1,000,000
        // gives 90,000 ms.
        long callDuration = chronometer.getBase();

        callDuration = SystemClock.elapsedRealtime() - callDuration;
   
        setTTS(callDuration);
    }

    /**
        * Configuration Changed
        */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        VideoCallLog.pip("onConfigurationChanged");

        // Display size and density are read again before the params are rebuilt, because the
        // default position depends on density.
        updateDisplayInfo();

        mWindowAttributes = getDefaultLayoutParams();

        updateViewLayout();

        // Recomputes the video box for the new display orientation.
        onStateChange();
    }

    /**
        * service cycle - create
        */
    @Override
    public void onCreate() {

        super.onCreate();

        VideoCallLog.pip("onCreate ");

        // Set before any setup, so a stopPipService reached from a later callback can run its
        // teardown.
        mIsRunning = true;

        mContext = this;
        mContext.setTheme(R.style.AlertDialogCustom);

        // decide the preview type
        mPreviewType = VideoCallFeature.Config.MULTITASKING_PIP_PREVIEW;

        // Builds the view tree only once per service instance.
        if (mRootView == null) {

            mRootView = new VideoPipView(this);
            mRootView.setOnTouchListener(mViewTouchListener);

            mParent = inflateView(mRootView);

            onFinishInflate(mParent);
        }

        // Must precede getDefaultLayoutParams, which reads the density.
        updateDisplayInfo();

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        mWindowAttributes = getDefaultLayoutParams();

        // The view must be added before updateViewLayout, which works only on a view already
        // attached to the window manager.
        mWindowManager.addView(mRootView, mWindowAttributes);

        updateViewLayout();

        // Registration comes after the window exists, so callbacks have views to update.
        addListener();
        enableDisplayListener();
    }

    /**
        * service cycle - destroy
        */
    @Override
    public void onDestroy() {

        super.onDestroy();

        VideoCallLog.pip("onDestroy ");

        // Cancels a pending long click first, so no dialog can open on a service that is being
        // destroyed.
        stopLongClickCheck();
        disableDisplayListener();
        removeListener();
        setCallTime(null);
        clearContactPhoto();

        if (mPipVideoImage != null) {
            mPipVideoImage.setImageDrawable(null);
            mPipVideoImage = null;
        }

        if (mCallIcon != null) {
            mCallIcon.setImageDrawable(null);
            mCallIcon = null;
        }

        if (mDeletePopup != null) {
            mDeletePopup.dismiss();
            mDeletePopup = null;
        }

        // Detaching the listener stops surface callbacks from reaching this destroyed service.
        if (mPipVideo != null) {
            mPipVideo.setSurfaceTextureListener(null);
            mPipVideo = null;
        }

        if (mWindowManager != null) {
            mWindowManager.removeView(mRootView);
        }

        if (mRootView != null) {
            mRootView.setOnTouchListener(null);
            mRootView.removeAllViews();
        }

        mRootView = null;
    }

    @Override
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        // Details for any call other than the primary are ignored.
        if (Call.areSame(call, mPrimary)) {
            onStateChange();
        }
    }

    /**
        * onFinishInflate
        */
    protected void onFinishInflate(ViewGroup contentView) {

        // Every lookup tolerates a layout missing that id; the views used later are null-checked
        // in most places.
        if (contentView != null) {

            VideoCallLog.pip("onFinishInflate ");
            
            mPipVideoContainer = (RelativeLayout) contentView.findViewById(R.id.pip_video_container);
            mPipVideoImage = (ImageView) contentView.findViewById(R.id.pip_image);
            mPipPhoto = (ImageView) contentView.findViewById(R.id.pip_photo);
            mPipVideo = (TextureView) contentView.findViewById(R.id.pip_video);

            if (mPipVideo != null) {
                mPipVideo.setSurfaceTextureListener(this);
            }

            mCallInfoContainter = contentView.findViewById(R.id.pip_call_info_container);

            mCallIcon = (ImageView) contentView.findViewById(R.id.pip_icon_image);
            mCallTime = (Chronometer) contentView.findViewById(R.id.pip_call_time);
        }
    }

    /**
        * onFocus
        */
    public void onFocus(boolean focus) {

        if (mWindowAttributes != null) {

            if (focus) {
                // Clearing FLAG_NOT_FOCUSABLE lets the window take focus; setting it returns focus
                // to the app below. The change only takes effect through updateViewLayout.
                mWindowAttributes.flags = (mWindowAttributes.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else {
                mWindowAttributes.flags = (mWindowAttributes.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }

            updateViewLayout();
        }
    }

    /**
        * onLongTouchEvent
        */
    protected void onLongTouchEvent() {

        // Confirmation dialog: OK stops the service and Cancel only dismisses. The reference is
        // kept so onDestroy can dismiss a dialog still showing.
        mDeletePopup = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom))
                 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialogInterface, int id) {
                         stopPipService();
                     }
                 })
                  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialogInterface, int id) {
                      }
                  })
                  .setTitle(StringManager.getInstance().getString(getContext(), "incall_popup_call_remove_title"))
                  .setMessage(StringManager.getInstance().getString(getContext(), "incall_popup_call_remove_message"))
                  .create();

        // A Service has no activity window to attach a dialog to, so the dialog gets a system
        // window type before it is shown.
        mDeletePopup.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        mDeletePopup.show();
    }    

    /**
        * onStartCommand
        */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not recreated automatically if the system kills it.
        return START_NOT_STICKY;
    }

    /**
        * onStateChange
        */
    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState, CallList callList) {
        // The same path as the private onStateChange, but using the list passed in.
        updatePrimaryCall(callList.getActiveOrBackgroundCall());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {

        VideoCallLog.pip("onSurfaceTextureAvailable...");

        // A new Surface is created only when a different texture arrives; the same texture reuses
        // the existing Surface.
        if (mSavedSurfaceTexture != surfaceTexture) {

            mSavedSurfaceTexture = surfaceTexture;
            mSavedSurface = new Surface(mSavedSurfaceTexture);
        }

        // reset
        mPipVideo.setAlpha(ALPHA_HIDE);
        // The video starts transparent and becomes visible only through readiness.
        setVideoSurface();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {

        VideoCallLog.pip("onSurfaceTextureDestroyed...");

        // Detaches the Surface from the first call to display, in the same preview or peer role it
        // was attached in.
        Call call = CallList.getInstance().getFirstCallToDisplay(null);

        if (call != null) {

            if (mPreviewType) {
                call.getVideoAdapter().checkAndDestroyPreviewSurface(mSavedSurface);
            } else {
                call.getVideoAdapter().checkAndDestroyDisplaySurface(mSavedSurface);
            }
        }

        setDoneWithSurface();

        // Returning true means nothing should render into the texture after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // ignore
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // ignore
    }

    /**
        * onTouchEventDown
        */
    protected void onTouchEventDown() {
        // ignore
    }

    /**
        * onTouchEventUp
        */
    protected void onTouchEventUp() {
        // Stops the floating window before opening the full in-call screen.
        stopPipService();
        goInCallScreen();
    }

    @Override
    public void onVideoDetailsChanged(Call call) {
        if (mPrimary != null && Call.areSame(mPrimary, call)) {
            // Only a change in video size triggers a refresh; other detail updates are skipped.
            if (call != null && !mVideoDimension.isSame(getVideoDimension(call))) {
                onStateChange();
            }
        }
    }

    @Override
    public void onVideoSessionEvent(int event, Call call) {

        // Events for calls other than the primary are ignored, so after stopPipService clears
        // mPrimary every event is dropped.
        if (mPrimary != null && Call.areSame(mPrimary, call)) {

            VideoCallLog.pip("onVideoSessionEvent - " + VideoCallConstants.SessionEvent.toString(event));

            switch (event) {

                // In peer mode, RX_RESUME and RX_PAUSE toggle readiness. Preview mode ignores them.
                case VideoCallConstants.SessionEvent.RX_RESUME:
                    if (!mPreviewType) {
                        setVideoReady(true);
                    }
                    break;

                case VideoCallConstants.SessionEvent.RX_PAUSE:
                    if (!mPreviewType) {
                        setVideoReady(false);
                    }
                    break;

                case VideoCallConstants.SessionEvent.CAMERA_PREVIEW_READY:
                    // ready for both the preview and the peer video
                    setVideoReady(true);
                    break;

                // Only preview mode reacts to CAMERA_STOP and CAMERA_FAILURE.
                case VideoCallConstants.SessionEvent.CAMERA_STOP:
                case VideoCallConstants.SessionEvent.CAMERA_FAILURE:
                    if (mPreviewType) {
                        setVideoReady(false);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    public void setDoneWithSurface() {

        // The Surface is released before the texture it wraps, and both references are cleared so
        // that a later texture starts fresh.
        if (mSavedSurface != null) {
            mSavedSurface.release();
            mSavedSurface = null;
        }

        if (mSavedSurfaceTexture != null) {
            mSavedSurfaceTexture.release();
            mSavedSurfaceTexture = null;
        }
    }

    /**
     * Sets the call duration as the content description for TTS.
     */
    void setTTS(long callDuration) {

        // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
        final int hours = (int) (callDuration / 3600000L);
        final int minutes = (int) (callDuration % 3600000L / 60000L);
        final int seconds = (int) (callDuration % 60000L / 1000L);

        final boolean bShowHour = (0 != hours);

        // Each resource string's "%d" placeholder is replaced with its number.
        String[] replace = new String[]{"%d"};
        
        CharSequence mins = TextUtils.replace(getText(R.string.tts_minutes), replace, new String[] {String.valueOf(minutes)});
        CharSequence secs = TextUtils.replace(getText(R.string.tts_seconds), replace, new String[] {String.valueOf(seconds)});
        
        StringBuffer durationText = new StringBuffer();

        if (bShowHour) {
            CharSequence hour = TextUtils.replace(getText(R.string.tts_hours), replace, new String[] {String.valueOf(hours)});
            durationText.append(hour);
        }
        
        // The separator is added even without hours, so the text then begins with a space.
        durationText.append(" ");
        durationText.append(mins);
        durationText.append(" ");
        durationText.append(secs);
        
        mCallTime.setContentDescription(durationText.toString());
        mParent.setContentDescription(durationText.toString());
    }

    public void setVideoSurface() {

        // Uses the first call to display rather than mPrimary. The surface goes to the preview or
        // the display according to the mode.
        Call call = CallList.getInstance().getFirstCallToDisplay(null);

        if (call != null && isAvailableVideo(call)) {
            if (mPreviewType) {
                call.getVideoAdapter().setPreviewSurface(mSavedSurface);
            } else {
                call.getVideoAdapter().setDisplaySurface(mSavedSurface);
            }
        }
    }

    protected void setVisible(boolean visible) {

        if (mParent != null) {

            int visibility = (visible ? View.VISIBLE : View.GONE);

            // Changes visibility and logs only when the value actually differs.
            if (mParent.getVisibility() != visibility) {

                VideoCallLog.pip("setVisible : " + visible);

                mParent.setVisibility(visibility);
            }
        } else {
            VideoCallLog.pip("setVisible : parent is null ");
        }
    }

    public void stopPipService() {

        if (mIsRunning) {

            VideoCallLog.pip("stopPipService");

            // Cleared first, so any re-entry from the calls below does nothing.
            mIsRunning = false;

            setCallTime(null);
            removeListener();
            disableDisplayListener();
            setVisible(false);
            // With mPrimary null, later video callbacks no longer match any call.
            mPrimary = null;
            stopSelf();
        }
    }

    public void updateCallInfoContainer(Call call) {

        if (call != null) {
            // Held calls and calls held by the peer get the dimmed background, text colour and a
            // 40 % icon alpha.
            if (call.getState() == Call.State.ONHOLD || call.isTheOtherPartyOnHold()) {
                mCallInfoContainter.setBackgroundResource(R.drawable.video_pip_hold_bg);
                mCallTime.setTextColor(getResources().getColor(R.color.sec_video_call_button_text_dim_color));
                mCallIcon.setAlpha(0.4f);
            } else {
                mCallInfoContainter.setBackgroundResource(R.drawable.video_pip_incall_bg);
                mCallTime.setTextColor(getResources().getColor(R.color.sec_video_call_button_text_color));
                mCallIcon.setAlpha(ALPHA_SHOW);
            }
            int resId = VideoCallManager.getInstance().getVideoTypeIcon(call);
            mCallIcon.setImageDrawable(getResources().getDrawable(resId));
        }
        // Called for a null call too, which stops the timer.
        setCallTime(call);
    }

    protected void updateContactPhoto() {

        if (VideoCallFeature.UI.USE_PERSONAL_PHOTO) {

            if (mPreviewType) {
                // In preview mode, the user's own profile display photo is shown.
                setMyProfilePhoto(ContactsContract.Profile.CONTENT_URI.buildUpon().appendEncodedPath(ContactsContract.Contacts.Photo.DISPLAY_PHOTO).build());
            } else {

                ContactInfoCache.ContactCacheEntry entry = null;

                if (mPrimary != null && mPrimary.isVideoCall()) {

                    // In peer mode, the photo comes from the contact cache entry for the primary
                    // call's id.
                    entry = ContactInfoCache.getInstance(getContext()).getInfo(mPrimary.getId());
                }

                setContactPhoto(entry);
            }
        }
    }
    
    protected void updateDisplayInfo() {

        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (metrics != null) {
            // The display template is anchored at the origin and sized to the full default display
            // in pixels.
            mDisplayTemplete.set(0.0f, 0.0f);
            mDisplayTemplete.setSize(metrics.widthPixels, metrics.heightPixels);
            mDisplayDensity = metrics.density;
        }
    }

    protected void updateVideoContainer(Call call) {

        VideoTemplate templete = getVideoTemplete();

        // The container is resized only when the computed size differs from the last one applied.
        if (templete.getWidth() != mVideoTemplate.getWidth() || templete.getHeight() != mVideoTemplate.getHeight()) {

            VideoCallLog.pip(" " + mVideoTemplate.toString());

            mVideoTemplate.update(templete);

            if (mPipVideoContainer != null) {

                final ViewGroup.LayoutParams layoutParams = mPipVideoContainer.getLayoutParams();

                if (layoutParams != null) {
                    layoutParams.width = mVideoTemplate.getWidth();
                    layoutParams.height = mVideoTemplate.getHeight();
                    mPipVideoContainer.setLayoutParams(layoutParams);
                }
            }
        }

        if (isAvailableVideo(call)) {

            // When the video is not yet ready, the surface is attached again if one exists. When
            // it is ready, the video is simply shown.
            if (!mVideoReady) {

                if (mSavedSurface != null) {
                    setVideoSurface();
                }
            } else {
                setPipVideoVisible(true);
            }
        } else {
            // An unavailable video marks it not ready, which hides it.
            setVideoReady(false);
        }
    }

    public void updateViewLayout() {
        // Does nothing before onCreate adds the view or after onDestroy clears mRootView.
        if (mWindowManager != null && mRootView != null) {
            mWindowManager.updateViewLayout(mRootView, mWindowAttributes);
        }
    }

    /**
    *
    * class - PipDisplayListener
    */
    class PipDisplayListener implements DisplayManager.DisplayListener {

        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {

            // Registered with a null handler, so callbacks arrive on the registering thread's
            // looper. The rotation is forwarded only while the first displayed call can be shown.
            Call call = CallList.getInstance().getFirstCallToDisplay(null);

            if (canShow(call)) {
                VideoCallManager.getInstance().notifyRotationChanged(VideoCallUtils.getDisplayRotation());
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    }
}

/*
 * Base fragment for the video call screen. It tracks one primary call and wraps two TextureViews:
 * the far-end display and the near-end camera preview. It passes surface creation and destruction
 * to the VideoCallPresenter. setPrimaryCall chooses between enterVideo and exitVideo. enterVideo
 * starts or swaps the call, re-checks both surfaces, updates the cached states and shows the UI,
 * while exitVideo clears everything. Session events set the display and preview readiness flags,
 * and those flags gate captures, bitmaps and the preparing animation. Subclasses fill in the empty
 * hooks and the protected container and animation views; when a view is null, the methods that use
 * it do nothing.
 */
package com.android.incallui.vt.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;

import com.android.incallui.BaseFragment;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.R;
import com.android.incallui.VideoCallPresenter;
import com.android.incallui.VideoCallUi;
import com.android.incallui.VideoUtils;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallFlowMessage;
import com.android.incallui.vt.VideoCallConstants;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDimension;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.VideoCallManager;

import java.util.Objects;

public abstract class VideoCallFragment
    extends BaseFragment<VideoCallPresenter, VideoCallUi>
    implements VideoCallUi {

    /**
     * tag
     */
    private static final String TAG = "VideoCallFragment - ";

    /**
     * Video Surface
     */
    public static final int SURFACE_DISPLAY = 1;
    /**
     * Surface ids passed around this class and to the presenter. onSurfaceCreated, setTransform
     * and captureSurface treat any id other than SURFACE_DISPLAY as the preview.
     */
    public static final int SURFACE_PREVIEW = 2;

    private static final int DIMENSIONS_NOT_SET = -1;
    /**
     * Wraps one TextureView and listens to its texture. It caches the SurfaceTexture and a Surface
     * built from it, and forwards texture callbacks, tagged with its id, to the fragment's
     * onSurfaceCreated, onSurfaceDestroyed and onSurfaceUpdated.
     */
    private class VideoCallSurface implements TextureView.SurfaceTextureListener {
        private int mSurfaceId;

        /**
         * Last rectRatio applied by setTransform. It starts at 0, so the first call with a
         * non-zero target always applies a transform.
         */
        private float aspectRatio = 0;

        private TextureView mTextureView;
        /**
         * Surface handed to the presenter through getSurface. It is built from the texture in
         * onSurfaceTextureAvailable, or replaced through setSurface.
         */
        private Surface mSavedSurface;
        private SurfaceTexture mSavedSurfaceTexture;

        private VideoDimension mDimension = new VideoDimension();

        /**
         * A null TextureView leaves every field at its default, id 0 included. Otherwise the view
         * is made VISIBLE and the wrapper registers itself as listener only if it is not already
         * registered.
         */
        public VideoCallSurface(int surfaceId, TextureView flipTexture) {
            if (flipTexture != null) {
                VideoCallLog.surface(toString(surfaceId) + ", create VideoCallSurface");
                mTextureView = flipTexture;
                mSurfaceId = surfaceId;

                mTextureView.getLayoutParams();

                mTextureView.setVisibility(View.VISIBLE);

                if (mTextureView.getSurfaceTextureListener() != this) {
                    mTextureView.setSurfaceTextureListener(this);
                }
            }
        }

        /**
         * Returns null when no bitmap could be taken or no file path could be made. Otherwise it
         * returns the path after saving the bitmap. The path is built from the fragment's current
         * primary call.
         */
        public String captureImage() {
            String filePath = null;
            Bitmap bitmap = getBitmap();

            if (bitmap != null) {
                filePath = VideoCallUtils.makeCapureFilePath(mPrimaryCall);
                if (filePath != null) {
                    VideoCallUtils.saveBitmapToFilePath(bitmap, filePath);
                }
            }

            return filePath;
        }

        /**
         * Needs a received texture and a VISIBLE view. Height is picked from the view's
         * width/height ratio: above 1.3 gives 480, above 1.2 gives 288, else 640, and width is
         * height times ratio, truncated. A 1280x720 view (ratio 1.778) gives 853x480; a 720x1280
         * view (ratio 0.5625) gives 360x640.
         */
        public Bitmap getBitmap() {
            Bitmap bitmap = null;

            if (mSavedSurfaceTexture != null && mTextureView != null && mTextureView.getVisibility() == View.VISIBLE) {
                float ratio =  (float)mTextureView.getWidth() / (float)mTextureView.getHeight();

                int height = 640;

                if (ratio > 1.3) {
                    height = 480;
                } else if (ratio > 1.2) {
                    height = 288;
                }

                int width = (int)(height * ratio);
                bitmap = mTextureView.getBitmap(width, height);
            }

            return bitmap;
        }

        public Surface getSurface() {
            return mSavedSurface;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // A new Surface is built only for a new texture, so a repeated callback with the same
            // texture reuses the existing Surface.
            if (mSavedSurfaceTexture != surfaceTexture) {
                mSavedSurfaceTexture = surfaceTexture;
                mSavedSurface = new Surface(mSavedSurfaceTexture);
            }

            // Covers the case where setSurface(null) cleared the Surface while the same texture
            // stayed cached.
            if (mSavedSurface != null) {
                VideoCallLog.surface(toString(mSurfaceId) + ", onSurfaceTextureAvailable");
                onSurfaceCreated(mSurfaceId);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The fragment is told first, which clears readiness and informs the presenter, while
            // the Surface is still valid; only then is anything released.
            VideoCallLog.surface(toString(mSurfaceId) + ", onSurfaceTextureDestroyed");
            onSurfaceDestroyed(mSurfaceId, mSavedSurface);

            if (mSavedSurfaceTexture == null) {
                if (mSavedSurface != null) {
                    mSavedSurface.release();
                    mSavedSurface = null;
                }
            } else {
                setDoneWithSurface();
            }

            // In both branches mSavedSurfaceTexture ends up null, so this returns true, which
            // under the TextureView contract marks the texture as finished.
            return mSavedSurfaceTexture == null;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // Per-frame updates reach the fragment only with this feature flag; the base
            // onSurfaceUpdated does nothing.
            if (VideoCallFeature.Floating.CONCEPT_FOR_CSVT) {
                onSurfaceUpdated(mSurfaceId);
            }
        }

        /**
         * Releases and nulls both the Surface and the texture. A second call does nothing because
         * both fields are already null.
         */
        public void setDoneWithSurface() {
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
         * Replaces only the cached Surface; the cached texture is left as it is.
         */
        public void setSurface(Surface surface) {
            mSavedSurface = surface;
        }

        /**
         * Stretches the view around its centre so that a source of aspect ratio fills a target of
         * aspect rectRatio, and only when rectRatio changed. If ratio is larger, x is scaled by
         * ratio/rectRatio, else y by rectRatio/ratio. For example, source 1.778 into target 1.333
         * gives sx 1.333, sy 1; source 0.75 into 1.0 gives sy 1.333.
         */
        public void setTransform(float ratio, float rectRatio) {
            float sx = 1.0f;
            float sy = 1.0f;

            if (Float.compare(rectRatio, aspectRatio) != 0) {
                VideoCallLog.surface(toString(mSurfaceId) + ", setTransform - source=" + ratio + ", " + aspectRatio + ",  -> " + rectRatio);
                aspectRatio = rectRatio;

                Matrix matrix = mTextureView.getTransform(new Matrix());
                if (ratio > rectRatio) {
                    sx = ratio / rectRatio;
                } else {
                    sy = rectRatio / ratio;
                }

                // setScale overwrites the whole matrix, so any earlier transform read from the
                // view is discarded.
                matrix.setScale(sx, sy, mTextureView.getWidth() / 2.0f, mTextureView.getHeight() / 2.0f);
                mTextureView.setTransform(matrix);
            }
        }

        /**
         * Hides with INVISIBLE, not GONE, and acts only on a real change. On showing, it
         * re-registers as listener if another listener took over.
         */
        public void setVisible(boolean visible) {
            if (mTextureView != null) {
                // hide & visible attribute change
                int newVisibility = visible ? View.VISIBLE : View.INVISIBLE;

                if (newVisibility != mTextureView.getVisibility()) {
                    VideoCallLog.surface(toString(mSurfaceId) + ", visible=" + visible);

                    mTextureView.setVisibility(newVisibility);

                    if (visible) {
                        if (mTextureView.getSurfaceTextureListener() != this) {
                            mTextureView.setSurfaceTextureListener(this);
                        }
                    }
                }
            }
        }

        /**
         * Label used only in log lines; ids other than the two constants print UNKNOWN.
         */
        public String toString(int surfaceId) {
            if (surfaceId == SURFACE_DISPLAY) {
                return "DISPLAY";
            } else if (surfaceId == SURFACE_PREVIEW) {
                return "PREVIEW";
            }

            return "UNKNOWN";
        }
    }

    /**
     * Both wrappers are built once in initializeVideoView and dropped in clear() when the view is
     * destroyed.
     */
    private VideoCallSurface mPreviewSurface = null;
    private VideoCallSurface mDisplaySurface = null;

    /**
     * Root view stored in onViewCreated and read later in onActivityCreated to find the
     * TextureViews.
     */
    private View mVideoViews = null;

    protected View mVideoContainerLayout = null;

    protected TextureView mIncomingVideo;
    protected TextureView mPreviewVideo;

    protected ViewGroup mPreviewContainer;
    protected View mPreviewBorder = null;

    protected ViewGroup mDisplayContainer;
    protected View mDisplayBorder = null;

    protected View mDisplayCaptureAnimationView = null;
    protected View mPreviewCaptureAnimationView = null;
    protected View mPreviewSwitchAnimationView = null;

    protected View mPreparingAnimation;

    /**
     * Last value passed to showSwitchCameraAnimation, used to skip repeated requests.
     */
    protected boolean mIsShowingPreviewAnimation = false;

    /**
     * Cached copies of the primary call's states. updateSecVideoState and updateVideoState change
     * them and fire the change hooks only when a value differs.
     */
    public int mSecVideoState = SecVideoState.NONE;
    public int mVideoState = 0;
    /**
     * Call whose video is shown; onNewVideo, onSwapToVideo and exitVideo replace it.
     */
    public Call mPrimaryCall = null;

    /**
     * Readiness flags, set true only by the RX_RESUME and CAMERA_PREVIEW_READY session events.
     * They are cleared on stop, on surface destruction and when a direction is no longer
     * available, and they gate bitmaps and captures.
     */
    public boolean mIsDisplayReady = false;
    public boolean mIsPreviewReady = false;
    public boolean mFullScreenMode = false;
    public boolean mConference = false;

    @Override
    public VideoCallPresenter createPresenter() {
        VideoCallLog.base(TAG + "createPresenter");

        return new VideoCallPresenter();
    }

    /**
     * Hook run by updateFullscreenMode only when the mode actually changed; empty here.
     */
    protected void changeFullscreenMode() {
    }

    /**
     * Runs after mSecVideoState already holds the new value, so the old value comes in as the
     * argument. It also asks the flow-message helper to handle the data-charge dialog for the
     * primary call.
     */
    protected void changeSecVideoState(int oldState) {
        VideoCallLog.base("changeSecVideoState, " + SecVideoState.toString(oldState) + " -> " + SecVideoState.toString(mSecVideoState));

        VideoCallFlowMessage.handleDataChargeAlertDialog(mPrimaryCall);
    }

    protected void changeVideoState(int oldState) {
        VideoCallLog.base("changeVideoState, " + VideoUtils.videoStateToString(oldState) + " -> " + VideoUtils.videoStateToString(mVideoState));
    }

    @Override
    public void changeVideoZoomState() {

    }

    /**
     * Decides whether the display surface must be offered to or removed from the presenter. With
     * receive video available, it refreshes unless there is no local Surface, or the call's
     * adapter already holds this same Surface and display is ready. Without receive video, it
     * removes only if the adapter has one registered. For example, if receive is available and the
     * adapter holds a different Surface, it refreshes.
     */
    protected void checkAndRefreshDisplaySurface() {
        boolean videoRxAvailable = VideoCallControl.isAvailableVideoRx(mPrimaryCall);
        boolean hasDisplaySurface = false;
        boolean checkSurfaceRegistered = false;
        boolean checkDuplication = false;

        if (mDisplaySurface != null && mDisplaySurface.getSurface() != null) {
            hasDisplaySurface = true;
        }

        if (mPrimaryCall != null && mPrimaryCall.getVideoAdapter().getDisplaySurface() != null) {
            checkSurfaceRegistered = true;
        }

        // isRegistered can only be true with a non-null primary call, so this dereference follows
        // from the checks above.
        if (hasDisplaySurface && checkSurfaceRegistered && mPrimaryCall.getVideoAdapter().isSameDisplaySurface(mDisplaySurface.getSurface())){
            checkDuplication = true;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("DisplaySurface");

        // Action codes: 0 does nothing, 1 re-offers the Surface, 2 asks the presenter to drop it.
        // The log line is written before the action runs.
        int action = 0; // NOTHING

        if (videoRxAvailable) {
            if (!hasDisplaySurface || (checkDuplication && mIsDisplayReady)) {
                sb.append(", refresh - ignore");
            } else {
                sb.append(", refresh");
                sb.append(" - animation=" + needToShowPreparingImage());

                action = 1; // REFRESH
            }
        } else {
            if (checkSurfaceRegistered) {
                sb.append(", clear");
                action = 2; // REMOVE
            } else {
                sb.append(", clear - ignore");
            }
        }

        sb.append(String.format(" {isAvailableVideoRx=%s, hasAvailableSurface=%s, isRegistered=%s, isDuplicated=%s, isVideoReady=%s}"
            , videoRxAvailable, hasDisplaySurface, checkSurfaceRegistered, checkDuplication, mIsDisplayReady));

        VideoCallLog.surface(sb.toString());

        if (action == 1) {
            onSurfaceCreated(SURFACE_DISPLAY);
        } else if (action == 2) {
            // Calls the presenter directly rather than the fragment's onSurfaceDestroyed, so the
            // readiness flag is not touched here.
            getPresenter().onSurfaceDestroyed(SURFACE_DISPLAY);
        }
    }

    /**
     * Same decision table as checkAndRefreshDisplaySurface, applied to the preview surface with
     * transmit availability and mIsPreviewReady.
     */
    protected void checkAndRefreshPreviewSurface() {
        boolean videoTxAvailable = VideoCallControl.isAvailableVideoTx(mPrimaryCall);
        boolean hasPreviewSurface = false;
        boolean checkSurfaceRegistered = false;
        boolean checkDuplication = false;

        if (mPreviewSurface != null && mPreviewSurface.getSurface() != null) {
            hasPreviewSurface = true;
        }

        if (mPrimaryCall != null && mPrimaryCall.getVideoAdapter().getPreviewSurface() != null) {
            checkSurfaceRegistered = true;
        }

        if (hasPreviewSurface && checkSurfaceRegistered && mPrimaryCall.getVideoAdapter().isSamePreviewSurface(mPreviewSurface.getSurface())){
            checkDuplication = true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("PreviewSurface");

        int action = 0; // NOTHING

        if (videoTxAvailable) {
            if (!hasPreviewSurface || (checkDuplication && mIsPreviewReady)) {
                sb.append(", refresh - ignore");
            } else {
                sb.append(", refresh");
                action = 1; // REFRESH
            }
        } else {
            if (checkSurfaceRegistered) {
                sb.append(", clear");
                action = 2; // REMOVE
            } else {
                sb.append(", clear - ignore");
            }
        }

        sb.append(String.format(" {isAvailableVideoTx=%s, hasAvailableSurface=%s, isRegistered=%s, isDuplicated=%s, isVideoReady=%s}"
            , videoTxAvailable, hasPreviewSurface, checkSurfaceRegistered, checkDuplication, mIsPreviewReady));

        VideoCallLog.surface(sb.toString());

        if (action == 1) {
            onSurfaceCreated(SURFACE_PREVIEW);
        } else if (action == 2) {
            getPresenter().onSurfaceDestroyed(SURFACE_PREVIEW);
        }
    }

    /**
     * Drops only the wrapper references; nothing is released and the TextureView listeners stay
     * registered. initializeVideoView builds fresh wrappers the next time.
     */
    public void clear() {
        if (mDisplaySurface != null) {
            mDisplaySurface = null;
        }

        if (mPreviewSurface != null) {
            mPreviewSurface = null;
        }
    }

    /**
     * Unregisters both surfaces from the current primary call's video adapter; with no call it
     * does nothing.
     */
    public void clearSurface() {
        if (mPrimaryCall != null) {
            VideoCallLog.surface("Clear all surface");
            mPrimaryCall.getVideoAdapter().setPreviewSurface(null);
            mPrimaryCall.getVideoAdapter().setDisplaySurface(null);
        }
    }

    /**
     * Resets readiness, adapter surfaces and the cached secondary state. Because mSecVideoState is
     * set directly, changeSecVideoState is not fired.
     */
    public void clearVideo() {
        if (mIsDisplayReady) {
            setDisplayReady(false);
        }

        if (mIsPreviewReady) {
            setPreviewReady(false);
        }

        clearSurface();

        mSecVideoState = SecVideoState.NONE;
    }

    /**
     * Readiness is dropped first for directions the call can no longer use, so the surface checks
     * below re-offer or remove surfaces from up-to-date flags.
     */
    protected void enterVideo(Call call) {
        if (mIsDisplayReady && !VideoCallControl.isAvailableVideoRx(call)) {
            setDisplayReady(false);
        }

        if (mIsPreviewReady && !VideoCallControl.isAvailableVideoTx(call)) {
            setPreviewReady(false);
        }

        if (SecVideoState.isNoVideo(mSecVideoState)) {
            initializeVideo(call);
        } else {
            updateVideo(call);
        }

        // These run after initializeVideo or updateVideo, so availability is judged against the
        // call that has just become primary.
        checkAndRefreshPreviewSurface();
        checkAndRefreshDisplaySurface();

        updateSecVideoState(call);
        updateVideoState(call);
        setPrimaryVideoLayout();

        showVideoUi(true);
    }

    /**
     * A null call means no primary call remains. If video was showing and the disconnecting call
     * was a video call that was rejected or missed as incoming, the UI is left visible instead of
     * hidden at once.
     */
    protected void exitVideo(Call call) {
        boolean clearVideoUi = true;

        if (!SecVideoState.isNoVideo(mSecVideoState)) {
            if (call == null) {
                boolean delayToHideVideoUI = false;

                Call oldCall = CallList.getInstance().getDisconnectingOrDisconnectedCall();

                if (CallTypeUtils.isVideoCall(oldCall)) {
                    if (CallList.getInstance().isIncomingRejectedCall() || CallList.getInstance().isIncomingMissedCall()) {
                        delayToHideVideoUI = true;
                    }
                }

                clearVideoUi = !delayToHideVideoUI;

                VideoCallLog.base("exitVideo - disconnect, immediatelyHideVideoUi=" + clearVideoUi);
            } else if (!Objects.equals(mPrimaryCall, call)) {
                VideoCallLog.base("exitVideo - swap, " + VideoCallLog.toString(call));
            } else {
                VideoCallLog.base("exitVideo - downgrade, " + VideoCallLog.toString(call));
            }
        }

        // clearVideo runs while mPrimaryCall is still the old call, so the old call's adapter
        // surfaces are the ones cleared.
        clearVideo();
        // A null call drives the cached video state back to 0.
        updateVideoState(call);

        if (clearVideoUi) {
            showVideoUi(false);
        }

        mPrimaryCall = call;
    }

    /**
     * Returns null unless the wrapper exists, the display is ready and its container is VISIBLE.
     */
    public Bitmap getDisplayBitmap() {
        if (mDisplaySurface != null && mIsDisplayReady && isPeerVideoVisible()) {
            return mDisplaySurface.getBitmap();
        }

        return null;
    }

    @Override
    public Surface getDisplayVideoSurface() {
        return mDisplaySurface == null ? null : mDisplaySurface.getSurface();
    }

    /**
     * Same gate as getDisplayBitmap, using the preview flag and the preview container.
     */
    public Bitmap getPreviewBitmap() {
        if (mPreviewSurface != null && mIsPreviewReady && isPreviewVisible()) {
            return mPreviewSurface.getBitmap();
        }

        return null;
    }

    @Override
    public Surface getPreviewVideoSurface() {
        return mPreviewSurface == null ? null : mPreviewSurface.getSurface();
    }

    @Override
    public VideoCallUi getUi() {
        return this;
    }

    /**
     * A different, previously set primary call means a swap, which clears the old video; otherwise
     * the call is new.
     */
    protected void initializeVideo(Call call) {
        if (mPrimaryCall != null && !Objects.equals(mPrimaryCall, call)) {
            onSwapToVideo(call);
        } else {
            onNewVideo(call);
        }
    }

    /**
     * Both views start GONE, but building a new wrapper makes its view VISIBLE again. If a wrapper
     * already exists it is kept with its original TextureView, and the view stays GONE until
     * showVideoUi calls setVisible(true).
     */
    public void initializeVideoView(View videoViews) {
        if (videoViews != null) {
            mIncomingVideo =  (TextureView)videoViews.findViewById(R.id.incomingVideo);

            if (mIncomingVideo != null) {
                mIncomingVideo.setVisibility(View.GONE);

                if (mDisplaySurface == null) {
                    mDisplaySurface = new VideoCallSurface(SURFACE_DISPLAY, mIncomingVideo);
                }
            }

            mPreviewVideo =  (TextureView)videoViews.findViewById(R.id.previewVideo);

            if (mPreviewVideo != null) {
                mPreviewVideo.setVisibility(View.GONE);

                if (mPreviewSurface == null) {
                    mPreviewSurface = new VideoCallSurface(SURFACE_PREVIEW, mPreviewVideo);
                }
            }
        }
    }

    public boolean isPeerVideoVisible() {
        return mDisplayContainer != null &&  mDisplayContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isPreviewVisible() {
        return mPreviewContainer != null &&  mPreviewContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isShowingPreparingAnimation() {
        return mPreparingAnimation != null && mPreparingAnimation.getVisibility() == View.VISIBLE;
    }

    /**
     * True while receive video is available but no RX_RESUME has marked the display ready.
     */
    @Override
    public boolean needToShowPreparingImage() {
        return !mIsDisplayReady && VideoCallControl.isAvailableVideoRx(mPrimaryCall);
    }

    private Point getScreenSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();

        display.getSize(size);

        return size;
    }

    /**
     * Wrappers are built before the super call, from the root view saved earlier in onViewCreated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        VideoCallLog.base(TAG + "onActivityCreated - isDeviceLandScape=" + VideoCallUtils.isDeviceLandScape());

        initializeVideoView(mVideoViews);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        VideoCallLog.base(TAG + "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoCallLog.base(TAG + "onCreate, " + InCallApp.getInstance().getAppVerionName());
    }

    /**
     * Returns null, so this base class supplies no layout of its own, and the view from the super
     * call is discarded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        VideoCallLog.base(TAG + "onCreateView, " + VideoCallFeature.UXType.getInfo() + VideoCallFeature.Config.getInfo() + VideoCallFeature.Floating.getInfo());

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        VideoCallLog.base(TAG + "onDestroy");
    }

    /**
     * Wrappers are dropped here because their TextureViews belong to the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        VideoCallLog.base(TAG + "onDestroyView");

        clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        VideoCallLog.base(TAG + "onDetach");
    }

    protected void onNewVideo(Call call) {
        VideoCallLog.base("enterVideo - new, " + VideoCallLog.toString(call));

        mPrimaryCall = call;
    }

    @Override
    public void onPause() {
        super.onPause();

        VideoCallLog.base(TAG + "onPause");

        getPresenter().onUiPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        VideoCallLog.base(TAG + "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();

        VideoCallLog.base(TAG + "onStart");
    }

    /**
     * Both readiness flags are cleared before the presenter hears about the stop.
     */
    @Override
    public void onStop() {
        super.onStop();

        VideoCallLog.base(TAG + "onStop");

        setPreviewReady(false);
        setDisplayReady(false);

        getPresenter().onUiStop();
    }

    /**
     * A surface is offered to the presenter only when its direction is available: receive for
     * display, transmit for anything else. For the display, the preparing animation is shown while
     * the display is not yet ready, or hidden if it is.
     */
    public void onSurfaceCreated(int surfaceId) {
        boolean videoAvailable = false;

        if (surfaceId == SURFACE_DISPLAY) {
            videoAvailable = VideoCallControl.isAvailableVideoRx(mPrimaryCall);
            if (videoAvailable) {
                showPreparingAnimation(needToShowPreparingImage());
            }
        }
        else {
            videoAvailable = VideoCallControl.isAvailableVideoTx(mPrimaryCall);
        }

        if (videoAvailable) {
            getPresenter().onSurfaceCreated(surfaceId);
        }
    }

    /**
     * Readiness is cleared before the presenter receives the Surface, which the wrapper releases
     * right after this returns.
     */
    public void onSurfaceDestroyed(int surfaceId, Surface surface) {
        if (surfaceId == SURFACE_DISPLAY) {
            setDisplayReady(false);
        } else if (surfaceId == SURFACE_PREVIEW) {
            setPreviewReady(false);
        }

        getPresenter().onSurfaceDestroyed(surfaceId, surface);
    }

    public void onSurfaceUpdated(int surfaceId) {
    }

    /**
     * Clears the old call's readiness, adapter surfaces and secondary state before the new call is
     * stored.
     */
    protected void onSwapToVideo(Call call) {
        VideoCallLog.base("enterVideo - swap, " + VideoCallLog.toString(call));

        clearVideo();

        mPrimaryCall = call;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        VideoCallLog.base(TAG + "onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        mVideoViews = view;
    }

    /**
     * Becoming ready hides the preparing animation; becoming not ready does not show it, because
     * onSurfaceCreated decides that.
     */
    public void setDisplayReady(boolean isReady) {
        if (mIsDisplayReady != isReady) {
            mIsDisplayReady = isReady;

            VideoCallLog.video(TAG + "setDisplayReady : " + mIsDisplayReady);

            if (mIsDisplayReady) {
                showPreparingAnimation(false);
            }
        }
    }

    public void setPreviewReady(boolean isReady) {
        if (mIsPreviewReady != isReady) {
            mIsPreviewReady = isReady;

            VideoCallLog.video(TAG + "setPreviewReady : " + mIsPreviewReady);
        }
    }

    /**
     * With PiP multitasking, while the UI is hidden and PiP runs, a non-null call is ignored
     * entirely. A null call still falls through to exitVideo.
     */
    @Override
    public void setPrimaryCall(Call call) {
        boolean ignoreSetPrimary = false;

        if (VideoCallFeature.Config.MULTITASKING_PIP_ENABLED) {
            if (!VideoCallManager.getInstance().isUiShowing() && VideoCallManager.getInstance().isPipRunning()) {
                ignoreSetPrimary = true;

                VideoCallLog.pip(TAG + "setPrimaryCall - skip, PIP is running - " + VideoCallLog.toString(call));

                if (call != null) {
                    return;
                }
            }
        }
        // Because of the return above, this exits for a null call or a call without video state,
        // and enters otherwise.
        if (ignoreSetPrimary || call == null || !call.hasVideoState()) {
            exitVideo(call);
        } else {
            enterVideo(call);
        }
    }

    @Override
    public void setPrimaryImage(Drawable image, boolean show) {
    }

    protected void setPrimaryVideoLayout() {
    }

    /**
     * Only sets up the view's property animator; showSwitchCameraAnimation starts it. Showing
     * fades to alpha 1 over 500 ms with a linear curve. Hiding fades to 0 with an accelerating
     * curve, at whatever duration the animator already holds.
     */
    public void setSwitchCameraAnimationView(boolean show) {
        if (mPreviewSwitchAnimationView != null) {
            if (show) {
                mPreviewSwitchAnimationView.animate().setDuration(500);
                mPreviewSwitchAnimationView.animate().alpha(1f);
                mPreviewSwitchAnimationView.animate().setInterpolator(new LinearInterpolator());
            } else {
                mPreviewSwitchAnimationView.animate().alpha(0f);
                mPreviewSwitchAnimationView.animate().setInterpolator(new AccelerateInterpolator());
            }
        }
    }

    /**
     * width and height become the wrapper's ratio and rectRatio arguments. The wrapper for the
     * chosen id must already exist, since it is not null-checked here.
     */
    public void setTransform(int surfaceId, float width, float height) {
        if (surfaceId == SURFACE_DISPLAY) {
            mDisplaySurface.setTransform(width, height);
        } else {
            mPreviewSurface.setTransform(width, height);
        }
    }

    /**
     * With d from the resource, alpha rises from 0 to 1 over d, then falls from 1 to 0 starting at
     * d, so the flash lasts 2d; for example, d = 200 ms gives 400 ms. The view is made VISIBLE
     * first and set GONE when the set ends.
     */
    private void animateForCapture(final View view) {
        int duration = getResources().getInteger(R.integer.sec_video_capture_animation_duration);
        Animation fadeIn = null;
        Animation fadeOut = null;
        AnimationSet animationSet = null;

        animationSet = new AnimationSet(true);
        fadeIn = new AlphaAnimation(0, 1);
        fadeOut = new AlphaAnimation(1f, 0);
        fadeIn.setDuration(duration);
        fadeOut.setDuration(duration);
        fadeOut.setStartOffset(duration);
        animationSet.addAnimation(fadeIn);
        animationSet.addAnimation(fadeOut);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        });

        view.setVisibility(View.VISIBLE);
        view.startAnimation(animationSet);
    }

    /**
     * Capture needs the matching wrapper and its readiness flag. The animation plays only when a
     * file path came back; any id other than display captures the preview.
     */
    @Override
    public String captureSurface(int surfaceId) {
        String filePath = null;

        if (surfaceId == SURFACE_DISPLAY) {
            if (mDisplaySurface != null && mIsDisplayReady) {
                filePath = mDisplaySurface.captureImage();
            }

            if (filePath != null) {
                showFarEndCaptureAnimation();
            }
        } else {
            if (mPreviewSurface != null && mIsPreviewReady) {
                filePath = mPreviewSurface.captureImage();
            }

            if (filePath != null) {
                showNearEndCaptureAnimation();
            }
        }

        return filePath;
    }

    public void showFarEndCaptureAnimation() {
        if (mDisplayCaptureAnimationView != null) {
            animateForCapture(mDisplayCaptureAnimationView);
        }
    }

    @Override
    public void showNearEndCaptureAnimation() {
        if (mPreviewCaptureAnimationView != null) {
            animateForCapture(mPreviewCaptureAnimationView);
        }
    }

    /**
     * Does nothing at all when the fake video call flag is set. It changes visibility only when
     * needed and hides with GONE.
     */
    public void showPreparingAnimation(boolean show) {
        if (!VideoCallFeature.Function.FAKE_VIDEO_CALL) {
            if (show) {
                if (mPreparingAnimation != null && mPreparingAnimation.getVisibility() != View.VISIBLE) {
                    VideoCallLog.video(TAG + "PreparingAnimation - SHOW");
                    mPreparingAnimation.setVisibility(View.VISIBLE);
                }

            } else if (mPreparingAnimation != null && mPreparingAnimation.getVisibility() == View.VISIBLE) {
                VideoCallLog.video(TAG + "PreparingAnimation - HIDE");
                mPreparingAnimation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Configures the animator, then starts it, only when the requested state differs from the last
     * one.
     */
    @Override
    public void showSwitchCameraAnimation(boolean show) {
        // For the camera ID change, show animation for changing view.
        if (mIsShowingPreviewAnimation != show) {
            mIsShowingPreviewAnimation = show;

            VideoCallLog.video(TAG + "Preview : showSwitchCameraAnimation=" + show);

            setSwitchCameraAnimationView(show);

            if (mPreviewSwitchAnimationView != null) {
                mPreviewSwitchAnimationView.animate().start();
            }
        }
    }

    @Override
    public void showVideoInCallResize() {
    }

    @Override
    public void showVideoIndicatorArea(boolean Show) {
    }

    /**
     * Does nothing before the fragment has a view. The surfaces follow only when the root's
     * visibility actually changed; the root uses GONE, while the surfaces use INVISIBLE.
     */
    protected void showVideoUi(boolean show) {
        int newVisibility = show ? View.VISIBLE : View.GONE;

        if (getView() != null && getView().getVisibility() != newVisibility) {
            getView().setVisibility(newVisibility);

            if (mPreviewSurface != null) {
                mPreviewSurface.setVisible(show);
            }

            if (mDisplaySurface != null) {
                mDisplaySurface.setVisible(show);
            }
        }
    }

    @Override
    public void switchVideoDisplay() {
    }

    /**
     * Stores the new mode before the hook runs, so changeFullscreenMode reads it from
     * mFullScreenMode.
     */
    @Override
    public void updateFullscreenMode(boolean isFullscreenMode) {
        if (mFullScreenMode != isFullscreenMode) {
            mFullScreenMode = isFullscreenMode;

            changeFullscreenMode();
        }
    }

    @Override
    public void updatePreviewImage() {
    }

    /**
     * A null call maps to NONE. The field is updated before the hook, which receives the old value
     * as its argument.
     */
    protected void updateSecVideoState(Call call) {
        int newState = SecVideoState.NONE;

        if (call != null) {
            newState = call.getSecVideoState();
        }

        if (mSecVideoState != newState) {
            int oldState = mSecVideoState;

            mSecVideoState = newState;

            changeSecVideoState(oldState);
        }
    }

    @Override
    public void updateSmallView(Call call) {

    }

    /**
     * Called when video was already active: a different call is swapped in, while the same call is
     * only logged.
     */
    protected void updateVideo(Call call) {
        if (!Objects.equals(mPrimaryCall, call)) {
            onSwapToVideo(call);
        } else {
            VideoCallLog.base("enterVideo - update, " + VideoCallLog.toString(call));
        }
    }

    @Override
    public void updateVideoSessionEvent(int sessionEvent, Call call) {
        // RX_RESUME marks the display ready, CAMERA_PREVIEW_READY marks the preview ready, and
        // CAMERA_STOP and CAMERA_FAILURE mark it not ready. ON_VIDEO_PROVIDER_CHANGED re-checks
        // both surfaces. Any other event is ignored.
        switch (sessionEvent) {
            case VideoCallConstants.SessionEvent.RX_RESUME: {
                setDisplayReady(true);
                break;
            }
            case VideoCallConstants.SessionEvent.CAMERA_PREVIEW_READY: {
                setPreviewReady(true);
                break;
            }
            case VideoCallConstants.SessionEvent.CAMERA_STOP:
            case VideoCallConstants.SessionEvent.CAMERA_FAILURE: {
                setPreviewReady(false);
                break;
            }
            // Display is re-checked before preview here; enterVideo checks them in the other
            // order.
            case VideoCallConstants.SessionEvent.ON_VIDEO_PROVIDER_CHANGED: {
                checkAndRefreshDisplaySurface();
                checkAndRefreshPreviewSurface();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * A null call maps to video state 0. As in updateSecVideoState, the hook gets the old value
     * after the field holds the new one.
     */
    protected void updateVideoState(Call call) {
        int newState = 0;

        if (call != null) {
            newState = call.getVideoState();
        }

        if (mVideoState != newState) {
            int oldState = mVideoState;

            mVideoState = newState;

            changeVideoState(oldState);
        }
    }
}

/*
 * Lays out and animates the two video surfaces of a call: the local camera preview and the remote
 * display. Each surface gets a location, such as big, small, hidden, incoming, outgoing or resize,
 * worked out from the call's state. Each location maps to a VideoTemplate rectangle taken from
 * VideoCallMetrics. setVideoLocaton chooses both locations and passes them to setPreviewLocation
 * and setDisplayLocation. Those wait until their container is measured, then snap or animate it
 * with a VideoAnimator and keep the applied rectangle in mPreviewTemplate or mDisplayTemplate.
 * Touches on the small surface either swap the views (a tap) or start a platform drag whose end
 * position, mDraggedPosition, later small templates keep until it is cleared. initializeVideoView
 * must run first, because it finds the containers and creates the animators that the layout
 * methods need.
 */
package com.android.incallui.vt.ui;

import android.content.ClipData;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telecom.VideoProfile;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallContentViewListener;
import com.android.incallui.InCallNotifier;
import com.android.incallui.InCallSharedData;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VideoAnimator;
import com.android.incallui.util.VideoCallAppLogging;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VideoTemplate;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.VideoCallControl;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDetails;
import com.android.incallui.vt.VideoDimension;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.vt.context.SecVideoState;
import com.android.incallui.vt.manager.VideoCallManager;
import com.android.incallui.vt.metrics.VideoCallMetrics;
import com.android.incallui.vt.metrics.VideoMetrics;

/**
 * UI Component for base video call
 *
 * @see VideoCallFragment
 */
public class VideoCallBaseFragment extends VideoCallFragment implements
        View.OnDragListener,
        View.OnTouchListener,
        InCallNotifier.VideoCallMetricsListener {
    // To Support Animation
    protected ViewGroup mPreviewImageContainer;
    /**
     * Overlay shown over the remote surface when no video is received; toggled by
     * controlDisplayImageContainer.
     */
    protected ViewGroup mDisplayImageContainer;
    /**
     * Each animator is bound to one container in initializeVideoView, and destroyAnimator destroys
     * it and sets it to null. The layout methods return early while an animator is null.
     */
    protected VideoAnimator mPreviewAnimator;
    protected VideoAnimator mDisplayAnimator;

    /**
     * Source of every template and dimension used here. It is taken from the activity at init and
     * replaced by onVideoCallMetricsChanged.
     */
    protected VideoCallMetrics mVideoCallMetrics;
    /**
     * Set on ACTION_DOWN over the background, so that full-screen toggles only on an UP that
     * follows a DOWN seen by this fragment.
     */
    protected boolean mIsProgressingTouchBackground = false;
    protected View mFullScreenTouchArea = null;
    /**
     * Set to true only for the duration of the setVideoLocaton call made by exchangeViews.
     */
    protected boolean mIsExchangingViews = false;
    /**
     * Set to true only for the duration of the setVideoLocaton call made by showVideoInCallResize.
     */
    protected boolean mIsResizingView = false;
    /**
     * Last seen landscape flag; it lets onVideoCallMetricsChanged detect an orientation change.
     */
    protected boolean mIsLandscapeUX = false;

    /**
     * True from an ACTION_DOWN inside the small view until an UP (a tap) or a move past the drag
     * threshold, whichever comes first.
     */
    private boolean mIsVideoMotionEnabled = false;
    /**
     * Latest drag location reported by a drag event, in the drag container's coordinates.
     */
    private VideoMetrics.Position mPrevDrag = new VideoMetrics.Position();
    /**
     * Anchor point. It holds the touch point inside the small view on DOWN, is rebased on
     * DRAG_STARTED, and advances after each move, so every move applies only the delta since the
     * last one.
     */
    private VideoMetrics.Position mDragTrigger = new VideoMetrics.Position();
    /**
     * Top-left of the small view after the last drag move. It survives the end of the drag so that
     * later small templates keep the dropped spot, until clearDragPostion resets it.
     */
    private VideoMetrics.Position mDraggedPosition = new VideoMetrics.Position();
    /**
     * View currently being dragged; set in processDragOnTouch and cleared in clearDragAndDrop.
     */
    private View mDragTargetView = null;
    /**
     * Last rectangle applied to the preview container. Size 0 marks it invalid, which makes the
     * next layout start over from the big template.
     */
    public VideoTemplate mPreviewTemplate = new VideoTemplate();
    /**
     * Last rectangle applied to the display container; the same size-0 rule holds as for the
     * preview template.
     */
    public VideoTemplate mDisplayTemplate = new VideoTemplate();
    /**
     * Current ViewLocation of the preview. It is written after a layout has been applied, so the
     * layout code still sees the previous value.
     */
    public int mPreviewLocation = ViewLocation.HIDE;
    /**
     * Current ViewLocation of the display; same write order as the preview location.
     */
    public int mDisplayLocation = ViewLocation.HIDE;
    /**
     * SmallViewState used to build the last small template. Comparing it with a fresh state tells
     * whether the small view needs a new layout.
     */
    public int mSmallViewState = SmallViewState.NORMAL;

    private ImageView mDisplayHoldImage;
    private ImageView mPreviewHoldImage;
    private ImageView mDisplayContactPhoto;
    /**
     * Contact entry whose photo is shown, or null. It is compared by reference to skip setting the
     * same entry again.
     */
    public ContactInfoCache.ContactCacheEntry mPrimaryContactInfo;
    private ImageView mPreviewProfilePhoto;
    /**
     * Profile photo URI last applied to the preview photo view, or null when none is shown.
     */
    public Uri mMyProfileUri;

    /**
     * Fires once the preview container reports a size, and retries the layout that
     * setPreviewLocation deferred.
     */
    InCallContentViewListener mPreviewContainerListener = new InCallContentViewListener() {
        @Override
        public void onContentViewChange(int newWidth, int newHeight) {
            VideoCallBaseFragment.this.onContentViewChanged(getContentView(), ViewType.PREVIEW,
                    newWidth, newHeight);
        }
    };

    /**
     * Fires once the display container reports a size, and retries the layout that
     * setDisplayLocation deferred.
     */
    InCallContentViewListener mDisplayContainerListener = new InCallContentViewListener() {
        @Override
        public void onContentViewChange(int newWidth, int newHeight) {
            VideoCallBaseFragment.this.onContentViewChanged(getContentView(), ViewType.DISPLAY,
                    newWidth, newHeight);
        }
    };

    /**
     * Drag shadow sized to the dragged view. A subclass supplies the drawable, and a null drawable
     * draws nothing.
     */
    protected abstract class SmallSurfaceDragShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadow;

        public SmallSurfaceDragShadowBuilder(View view) {
            super(view);
            // The drawable is fetched once, at construction, and then resized on every metrics
            // request.
            shadow = getDragShadowDrawable(view);
        }

        public abstract Drawable getDragShadowDrawable(View view);

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (shadow != null) {
                shadow.draw(canvas);
            }
        }

        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
            // The shadow is given the view's current size. The touch point sits at the drag anchor
            // if there is one, otherwise at the centre; for a 300x400 view with no anchor that is
            // (150, 200).
            int newWidth = getView().getWidth();
            int newHeight = getView().getHeight();
            if (shadow != null) {
                shadow.setBounds(0, 0, newWidth, newHeight);
            }
            shadowSize.set(newWidth, newHeight);
            if (mDragTrigger.isValid()) {
                shadowTouchPoint.set((int)mDragTrigger.x, (int)mDragTrigger.y);
            } else {
                shadowTouchPoint.set((int) (newWidth / 2f), (int) (newHeight / 2f));
            }
        }
    }

    /**
     * Publishes whether zoom can be used (no modify in progress and metrics allow it) to shared
     * data. When zoom-in is active it then replaces the template with the zoom-in template. It is
     * called only for BIG locations.
     */
    private void checkAndUpdateZoomTemplate(VideoTemplate template, boolean isPreview) {
        if (VideoCallFeature.Function.ZOOM_IN_VIDEO) {
            boolean canUseZoom = !mPrimaryCall.isModifyProgressing()
                    && mVideoCallMetrics.video.canUseZoom(isPreview);
            InCallSharedData.getInstance().setZoomAbility(canUseZoom);
            if (isZoomInVideo()) {
                template.update(mVideoCallMetrics.video.getZoomInTemplete(isPreview));
            }
        }
    }

    /**
     * Drag threshold is the container's diagonal divided by divisor, using integer division:
     * 300x400 gives a diagonal of 500, and divisor 10 gives 50 px. Returns -1 for a null or
     * unmeasured container, so a drag never starts.
     */
    private int getDragTriggerThreshold(ViewGroup viewContainer, int divisor) {
        if (viewContainer != null) {
            float width = viewContainer.getWidth();
            float height = viewContainer.getHeight();
            if (width > 0 && height > 0) {
                return (int)(Math.sqrt(width * width + height * height)) / divisor;
            }
        }
        return -1;
    }

    /**
     * Layout variants for the small view; each picks a different small template in
     * getSmallTargetTemplate.
     */
    static class SmallViewState {
        public static final int NORMAL = 0;
        public static final int HIDE = 1;
        public static final int FULLSCREEN = 2;
        public static final int MULTIPART = 3;
        public static final int BANNER = 4;
        public static final int MULTIPART_BANNER = 5;
        public static final int CAMERA_EFFECT_BANNER = 6;
        public static final int OUTGOING = 7;
        public static final int OUTGOING_VIDEO_CRBT = 8;

        /**
         * Label used only in log lines.
         */
        public static String toString(int state) {
            return (
                state == NORMAL ? "NORMAL" : (
                state == HIDE ? "HIDE" : (
                state == FULLSCREEN ? "FULLSCREEN" : (
                state == MULTIPART ? "MULTIPART" : (
                state == BANNER ? "BANNER" : (
                state == MULTIPART_BANNER ? "MULTIPART_BANNER" : (
                state == CAMERA_EFFECT_BANNER ? "CAMERA_EFFECT_BANNER" : (
                state == OUTGOING ? "OUTGOING" : (
                state == OUTGOING_VIDEO_CRBT ? "OUTGOING_VIDEO_CRBT" : (
                "KNOWN"
            ))))))))));
        }
    }

    /**
     * Starts from a copy of the base small template and overlays the variant for state. States
     * without a case, such as NORMAL, HIDE and OUTGOING, keep the base template.
     */
    private VideoTemplate getSmallTargetTemplate(boolean isPreview, int state) {
        VideoTemplate targetTemplate = new VideoTemplate(getSmallTemplete(isPreview));
        switch(state) {
            case SmallViewState.FULLSCREEN:
                targetTemplate.update(mVideoCallMetrics.video.getSmallTemplete(isPreview));
                break;
            case SmallViewState.MULTIPART:
                targetTemplate.update(mVideoCallMetrics.video.getSmallMultipartyTemplete(isPreview));
                break;
            case SmallViewState.BANNER:
                targetTemplate.update(mVideoCallMetrics.video.getSmallBannerTemplete(isPreview));
                break;
            case SmallViewState.MULTIPART_BANNER:
                targetTemplate.update(
                        mVideoCallMetrics.video.getSmallMultipartyBannerTemplete(isPreview));
                break;
            case SmallViewState.CAMERA_EFFECT_BANNER:
                targetTemplate.update(
                        mVideoCallMetrics.video.getSmallCameraEffectTemplete(isPreview));
                break;
            case SmallViewState.OUTGOING_VIDEO_CRBT:
                targetTemplate.update(mVideoCallMetrics.video.getSmallVideoCRBTTemplete(isPreview));
                break;
        }

        return targetTemplate;

    }

    /**
     * The container that is currently small. Preview wins if both are marked SMALL, and null means
     * neither is.
     */
    private ViewGroup getSmallViewContainer() {
        if (mPreviewLocation == ViewLocation.SMALL) {
            return mPreviewContainer;
        } else if (mDisplayLocation == ViewLocation.SMALL) {
            return mDisplayContainer;
        }
        return null;
    }

    /**
     * Precedence: a conference gives HIDE. Full-screen gives BANNER for multiparty calls,
     * otherwise FULLSCREEN. Partial screen starts at BANNER or NORMAL, is upgraded to a multiparty
     * variant unless a modify is in progress, and is then overridden by camera effects and lastly
     * by early media. For example, partial screen with a banner, multiparty, and early media gives
     * OUTGOING_VIDEO_CRBT.
     */
    private int getSmallViewState() {
        int state = SmallViewState.NORMAL;
        if (mConference) {
            state = SmallViewState.HIDE;
        } else if (mFullScreenMode) {
            if (CallList.getInstance().isMultipartyCall())  {
                state = SmallViewState.BANNER;
            } else {
                state = SmallViewState.FULLSCREEN;
            }
        } else { // Partial screen mode
            state = VideoBanner.isShowingVideoBanner() ?
                    SmallViewState.BANNER : SmallViewState.NORMAL; // Banner Only
            if (!SecVideoState.isModifyProgressing(getPresenter().getSecVideoState())
                    && CallList.getInstance().isMultipartyCall()) {
                state = (state == SmallViewState.BANNER) ?
                        SmallViewState.MULTIPART_BANNER : SmallViewState.MULTIPART;
            }
            if (UiAdapter.getInstance().isShowingCameraEffectUi()) {
                state = SmallViewState.CAMERA_EFFECT_BANNER;
            }
            if (mPrimaryCall != null && mPrimaryCall.getCallDetails().isEarlyMedia()) {
                state = SmallViewState.OUTGOING_VIDEO_CRBT;
            }
        }
        return state;
    }

    /**
     * Maps a container id to a readable name for drag logs.
     */
    private String getViewInfo(View view) {
        return (view.getId() == R.id.previewContainer) ? "previewContainer" : (
                (view.getId() == R.id.videoContainer) ? "videoContainer" : (
                (view.getId() == R.id.videoViewsContainer) ? "videoViewsContainer" :
                "unknown"
            ));
    }

    /**
     * Builds the small template and records its state in mSmallViewState as a side effect. A
     * dragged X is always kept. In partial screen the dragged Y is clamped so the bottom stays
     * above the buttons. Example: template y 600, offset 100, height 300, button top 1500. Dragged
     * y 1300 gives 1200; y 800 is kept; y 300 is not below 500, so it stays at 600.
     */
    private VideoTemplate getViewLocationSmallTemplate(boolean isPreview) {
        int state = getSmallViewState();
        VideoTemplate template = getSmallTargetTemplate(isPreview, state);

        if (mDraggedPosition.isValid()) {
            template.setX(mDraggedPosition.x);
            if (state != SmallViewState.FULLSCREEN) { // Partial screen mode
                float draggedPositionY = mDraggedPosition.y;
                float adjustedSmallViewY = (template.getY() - mVideoCallMetrics.video.getSmallTempleteOffsetY());
                float draggedPositionBottom = mDraggedPosition.y + template.getHeight();
                float buttonVisibleTop = mVideoCallMetrics.button.top;
                if (draggedPositionBottom > buttonVisibleTop) {
                    template.setY(buttonVisibleTop - template.getHeight());
                } else if (draggedPositionY > adjustedSmallViewY) {
                    template.setY(draggedPositionY);
                }
            } else {
                template.setY(mDraggedPosition.y);
            }
        }

        mSmallViewState = state;
        return template;
    }

    /**
     * Starts from the container's current bounds, so locations with no case here, such as HIDE and
     * CHANGED, leave the rectangle where it is.
     */
    private VideoTemplate getViewLocationTemplate(boolean isPreview, int location) {
        VideoTemplate template = new VideoTemplate();
        if (isPreview) {
            template.update(mPreviewContainer);
        } else { // VT video
            template.update(mDisplayContainer);
        }
        switch(location) {
            case ViewLocation.HIDE_SMALL:
            case ViewLocation.SMALL:
                template.update(getViewLocationSmallTemplate(isPreview));
                break;
            case ViewLocation.HIDE_BIG:
            case ViewLocation.BIG:
                template.update(mVideoCallMetrics.video.getBigTemplete(isPreview));
                break;
            case ViewLocation.INCOMING:
            case ViewLocation.OUTGOING:
                // Incoming and outgoing layouts share one big rectangle, either the big preview
                // template or the default big template, depending on the feature flag.
                if (VideoCallFeature.Floating.FIXED_PREVIEW_DIMENSION) {
                    template.update(mVideoCallMetrics.video.getBigTemplete(true));
                } else {
                    template.update(mVideoCallMetrics.video.getBigDefaultTemplete());
                }
                // For an incoming preview with camera dimension type 8 and a bottom-aligned big
                // template, the rectangle is pinned to the top.
                if (isPreview && location == ViewLocation.INCOMING
                        && mPrimaryCall.getVideoDetails().getCameraDimensionType() == 8
                        && mVideoCallMetrics.video.isBigTempleteBottomAligned(isPreview)) {
                    template.setY(0);
                }
                break;
            case ViewLocation.RESIZE:
                template.update(mVideoCallMetrics.video.getResizeTemplete(isPreview));
                break;
        }
        return template;
    }

    /**
     * True when either surface is currently SMALL.
     */
    private boolean hasValidSmallView() {
        return (mPreviewLocation == ViewLocation.SMALL || mDisplayLocation == ViewLocation.SMALL) ?
                true : false;
    }

    /**
     * x and y are in the touched view's own coordinates and are checked, edges included, against
     * the small container's size. It returns false when nothing is small.
     */
    private boolean isInSmallViewCantainerArea(float x, float y) {
        ViewGroup smallViewContainer = getSmallViewContainer();
        if (smallViewContainer != null) {
            if (x < 0 || x > smallViewContainer.getWidth() || y < 0
                    || y > smallViewContainer.getHeight()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * When the local value may be used, the peer dimension is set from the preview dimension. The
     * metrics then always take the call's peer dimension, whichever source it came from.
     */
    private void setPeerDimension() {
        if (canUseLocalPeerDimension()) {
            mPrimaryCall.getVideoDetails().setPeerDimension(
                    mVideoCallMetrics.getPreviewDimension().width,
                    mVideoCallMetrics.getPreviewDimension().height);
        }
        mVideoCallMetrics.setPeerDimension(mPrimaryCall.getVideoDetails().getPeerDimension());
    }

    /**
     * Reads the call's preview size and swaps width and height (640x480 becomes 480x640) for a
     * landscape screen type, or for a sensor screen type in landscape UX when the dimension is not
     * fixed. The result is stored only while the call is alive and is a video call or modifying.
     */
    private void setPreviewDimension() {
        VideoDimension previewDimension =  new VideoDimension();
        previewDimension.update(VideoDetails.getPreviewDimension(mPrimaryCall));
        boolean isLandscapePreview = VideoCallControl.canUseScreenTypeLandscape(mPrimaryCall);
        boolean needToSwap = !VideoCallFeature.Floating.FIXED_PREVIEW_DIMENSION
                && VideoCallControl.canUseScreenTypeSensor(mPrimaryCall)
                && mVideoCallMetrics.isLandscapeUX();
        if (isLandscapePreview || needToSwap) {
            previewDimension.swap();
        }
        if (canUseLocalPreviewDimension()) {
            mVideoCallMetrics.setPreviewDimension(previewDimension);
        }
    }

    /**
     * The preview goes first, because setPeerDimension may copy the preview dimension just
     * computed.
     */
    private void setVideoDimension() {
        setPreviewDimension();
        setPeerDimension();
    }

    /**
     * Does nothing unless processDragOnTouch has set a target first.
     */
    private void startDragAndDrop(ClipData data, View.DragShadowBuilder shadowBuilder,
            Object myLocalState, int flags) {
        if (mDragTargetView != null) {
            VideoCallLog.debug("DRAG", "startDragAndDrop - " + getViewInfo(mDragTargetView));
            mDragTargetView.startDragAndDrop(data, shadowBuilder, myLocalState, flags);
        }
    }

    /**
     * Commits the dragged position into the matching template before cancelling the drag. It then
     * drops the position if the call is no longer in a draggable state.
     */
    private void stopDragAndDrop() {
        if (mDragTargetView != null) {
            VideoCallLog.debug("DRAG",
                    "stopDragAndDrop"
                    + " (" + mDraggedPosition.x + ", " + mDraggedPosition.y + ")"
                    + " - " + getViewInfo(mDragTargetView));
            updateSmallViewAfterDrag();
            mDragTargetView.cancelDragAndDrop();
        }
        checkAndClearDragPostion();
    }

    /**
     * Looks up the contact entry only while the call has a video state; otherwise it passes null,
     * which clears the photo.
     */
    private void updateDisplayContactPhoto() {
        ContactInfoCache.ContactCacheEntry entry = (mPrimaryCall.hasVideoState()
                ? ContactInfoCache.getInstance(getContext()).getInfo(mPrimaryCall.getId())
                : null);
        updateDisplayContactPhoto(entry);
    }

    /**
     * An entry without a personal photo counts as null. The view is updated only when the entry
     * reference changes, and it is made visible even when the photo is cleared.
     */
    private void updateDisplayContactPhoto(ContactInfoCache.ContactCacheEntry entry) {
        if (mDisplayContactPhoto != null) {
            Drawable photo = null;
            if (entry == null || !entry.isPersonalPhotoAvailable) {
                entry = null;
            }
            if (mPrimaryContactInfo != entry) {
                if (entry != null) {
                    photo = entry.photo;
                }
                if (photo == null) {
                    VideoCallLog.image("updateDisplayContactPhoto, clear contact photo");
                } else {
                    VideoCallLog.image("updateDisplayContactPhoto, set contact photo");
                }
                mPrimaryContactInfo = entry;
                mDisplayContactPhoto.setImageDrawable(photo);
                mDisplayContactPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies only x and y, so the display template keeps its size but takes the dragged spot; the
     * next layout then compares against that spot.
     */
    private void updateDisplayTemplateAfterDrag() {
        VideoTemplate template = getViewLocationSmallTemplate(false);
        mDisplayTemplate.setX(template.getX());
        mDisplayTemplate.setY(template.getY());
    }

    /**
     * Builds the device owner's profile display-photo URI.
     */
    private void updateMyProfilePhoto() {
        Uri profileUri = ContactsContract.Profile.CONTENT_URI.buildUpon()
                .appendEncodedPath(ContactsContract.Contacts.Photo.DISPLAY_PHOTO).build();
        updateMyProfilePhoto(profileUri);
    }

    /**
     * A URI that does not exist counts as null. Change detection: both null is no change, one null
     * is a change, and two non-null values are compared with equals. mMyProfileUri is updated only
     * when the view exists, so a later call retries.
     */
    private void updateMyProfilePhoto(Uri uri) {
        if (uri != null && !InCallUtils.isUriExist(uri)) {
            uri = null;
        }
        boolean isChanged = false;
        if (uri != null && mMyProfileUri != null) {
            if (!uri.equals(mMyProfileUri)) {
                isChanged = true;
            }
        } else if (uri != mMyProfileUri) {
            isChanged = true;
        }
        if (isChanged) {
            if (mPreviewProfilePhoto != null) {
                mMyProfileUri = uri;
                if (uri == null) {
                    VideoCallLog.image("updateMyProfilePhoto, clear my profile image");
                } else {
                    VideoCallLog.image("updateMyProfilePhoto, set my profile image");
                }
                mPreviewProfilePhoto.setImageURI(uri);
                mPreviewProfilePhoto.setVisibility(View.VISIBLE);
            } else {
                VideoCallLog.image("updateMyProfilePhoto, failed, view is not ready");
            }
        }
    }

    /**
     * Same as the display version, for the preview template.
     */
    private void updatePreviewTemplateAfterDrag() {
        VideoTemplate template = getViewLocationSmallTemplate(true);
        mPreviewTemplate.setX(template.getX());
        mPreviewTemplate.setY(template.getY());
    }

    /**
     * Chooses which template to update by comparing the drag target with each container by
     * identity.
     */
    private void updateSmallViewAfterDrag() {
        if (mDragTargetView == mPreviewContainer) {
            updatePreviewTemplateAfterDrag();
        } else if (mDragTargetView == mDisplayContainer) {
            updateDisplayTemplateAfterDrag();
        }
    }

    /**
     * The exchanged flag takes effect only while video flows in both directions.
     */
    public boolean canDisplayExchangedViews() {
        return InCallSharedData.getInstance().isExchangedViews()
                && VideoCallControl.isAvailableVideoRx(mPrimaryCall)
                && VideoCallControl.isAvailableVideoTx(mPrimaryCall);
    }

    /**
     * Dragging needs an active call that is not held by the other party, no modify in progress, a
     * small view present, and no running animation.
     */
    protected boolean canDragSmallSurface() {
        return mPrimaryCall != null && mPrimaryCall.getState() == Call.State.ACTIVE
                && !mPrimaryCall.isTheOtherPartyOnHold() && !mPrimaryCall.isModifyProgressing()
                && hasValidSmallView() && !isVideoAnimationRunning();
    }

    /**
     * A swap needs a small view, video in both directions, both surfaces ready, and no running
     * animation.
     */
    protected boolean canExchangeViews() {
        return hasValidSmallView()
                && VideoCallControl.isAvailableVideoRx(mPrimaryCall)
                && VideoCallControl.isAvailableVideoTx(mPrimaryCall)
                && mIsDisplayReady && mIsPreviewReady && !isVideoAnimationRunning();
    }

    /**
     * The local value is used when the call does not report peer dimensions through a callback, or
     * when nothing is being received.
     */
    public boolean canUseLocalPeerDimension() {
        return !VideoDetails.isEnabledPeerDimensionCallback(mPrimaryCall)
                     || !VideoCallControl.isAvailableVideoRx(mPrimaryCall);
    }
    /**
     * A preview size is only stored while the call is alive and is a video call or being modified.
     */
    public boolean canUseLocalPreviewDimension() {
        return CallList.getInstance().isAlive(mPrimaryCall)
                && (mPrimaryCall.isVideoCall() || mPrimaryCall.isModifyProgressing());
    }

    /**
     * Re-applies the small view's current location when its state changed, or when a dragged
     * position exists, because full and partial screen treat a dragged Y differently.
     */
    @Override
    protected void changeFullscreenMode() {
        int state = getSmallViewState();
        if (state != mSmallViewState || mDraggedPosition.isValid()) {
            if (mPreviewLocation == ViewLocation.SMALL) {
                VideoCallLog.video("Preview : changeFullscreenMode : "
                        + SmallViewState.toString(mSmallViewState)
                        + " -> " + SmallViewState.toString(state));
                setPreviewLocation(mPreviewLocation);
            } else if (mDisplayLocation == ViewLocation.SMALL) {
                VideoCallLog.video("Display : changeFullscreenMode : "
                        + SmallViewState.toString(mSmallViewState)
                        + " -> " + SmallViewState.toString(state));
                setDisplayLocation(mDisplayLocation);
            }
        }
    }

    /**
     * Coordinates dragged in the old orientation are dropped before the rotation is pushed.
     */
    protected void changeOrientation() {
        clearDragPostion();
        forceUpdateDeviceRotatoin();
    }

    @Override
    protected void changeVideoState(int newVideoState) {
        super.changeVideoState(newVideoState);
        if (newVideoState == VideoProfile.STATE_AUDIO_ONLY) {
            if (mVideoState != VideoProfile.STATE_AUDIO_ONLY) {
                registerTouchListener();
            }
        } else if (mVideoState == VideoProfile.STATE_AUDIO_ONLY) {
            clearDragPostion();
            removeTouchListener();
        }
    }

    /**
     * Re-applying the BIG location runs checkAndUpdateZoomTemplate again with the new zoom state.
     */
    @Override
    public void changeVideoZoomState() {
        if (mPreviewLocation == ViewLocation.BIG) {
            VideoCallLog.video("Preview : changeVideoZoomState");
            setPreviewLocation(mPreviewLocation);
        } else if (mDisplayLocation == ViewLocation.BIG) {
            VideoCallLog.video("Display : changeVideoZoomState");
            setDisplayLocation(mDisplayLocation);
        }
    }

    /**
     * Keeps the dragged position only while the call could still be dragged, meaning active, not
     * held, not modifying, not a hidden-preview conference, and not multi-window.
     */
    public void checkAndClearDragPostion() {
        boolean isConferencedCall = (VideoCallFeature.UI.CONFERENCE_HIDE_PREVIEW
                && mPrimaryCall != null
                && mPrimaryCall.getCallDetails().isConferencedCall());
        boolean needToHideSmallView = needToHideSmallView();
        boolean needToClear = (mPrimaryCall == null || mPrimaryCall.getState() != Call.State.ACTIVE
                || mPrimaryCall.isTheOtherPartyOnHold() || mPrimaryCall.isModifyProgressing()
                || isConferencedCall
                || needToHideSmallView);
        if (needToClear) {
            clearDragPostion();
        }
    }

    /**
     * Commits the final position and resets the target and anchors, but keeps mDraggedPosition so
     * that later layouts hold the dropped spot.
     */
    protected void clearDragAndDrop() {
        if (mDragTargetView != null) {
            VideoCallLog.debug("DRAG",
                    "clearDragAndDrop"
                    + " (" + mDraggedPosition.x + ", " + mDraggedPosition.y + ")"
                    + " - " + getViewInfo(mDragTargetView));
            updateSmallViewAfterDrag();
            mDragTargetView = null;
            mPrevDrag.clear();
            mDragTrigger.clear();
        }
    }

    /**
     * Logs and clears only when a position exists.
     */
    public void clearDragPostion() {
        if (mDraggedPosition.isValid()) {
            VideoCallLog.debug("DRAG",
                    "clearDragPostion"
                    + " (" + mDraggedPosition.x + ", " + mDraggedPosition.y + ")");
            mDraggedPosition.clear();
        }
    }

    /**
     * Shows the image when nothing is received. Otherwise it hides the image only once the display
     * is ready, or when a preparing image is needed, so the image covers the surface until video
     * arrives.
     */
    protected void controlDisplayImageContainer() {
        if (mPrimaryCall != null && CallList.getInstance().isAlive(mPrimaryCall)) {
            if (needToShowDisplayImage()) {
                showDisplayImage();
            } else if (mIsDisplayReady || needToShowPreparingImage()) {
                hideDisplayImage();
            }
        }
    }

    /**
     * Shows the image when nothing is sent; it hides the image only once the preview is ready.
     */
    protected void controlPreviewImageContainer() {
        if (mPrimaryCall != null && CallList.getInstance().isAlive(mPrimaryCall)) {
            if (needToShowPreviewImage()) {
                showPreviewImage();
            } else if (mIsPreviewReady) {
                hidePreviewImage();
            }
        }
    }

    public void destroyAnimator() {
        if (mPreviewAnimator != null) {
            mPreviewAnimator.destroy();
            mPreviewAnimator = null;
        }
        if (mDisplayAnimator != null) {
            mDisplayAnimator.destroy();
            mDisplayAnimator = null;
        }
    }

    /**
     * Toggles the shared exchanged flag and re-runs the layout, with mIsExchangingViews set during
     * that call.
     */
    public void exchangeViews() {
        if (canExchangeViews()) {
            if (InCallSharedData.getInstance().isExchangedViews()) {
                InCallSharedData.getInstance().setExchangedViews(false);
            } else {
                InCallSharedData.getInstance().setExchangedViews(true);
            }
            mIsExchangingViews = true;
            setVideoLocaton();
            mIsExchangingViews = false;
        }
    }

    /**
     * Zero-size templates and HIDE locations make the next video session start over from the big
     * template, with no animation from stale positions.
     */
    @Override
    protected void exitVideo(Call call) {
        mPreviewTemplate.setSize(0, 0);
        mDisplayTemplate.setSize(0, 0);
        mPreviewLocation = ViewLocation.HIDE;
        mDisplayLocation = ViewLocation.HIDE;

        super.exitVideo(call);

        hidePreviewImage();
        hideDisplayImage();
    }

    /**
     * Either notifies the manager of the display rotation, or sets it on the call's video adapter
     * only when it differs from the last value.
     */
    public void forceUpdateDeviceRotatoin() {
        if (mPrimaryCall != null && mPrimaryCall.hasVideoState()) {
            if (VideoCallFeature.Floating.SUPPORT_ROTATION) {
                VideoCallManager.getInstance().notifyRotationChanged(
                        VideoCallUtils.getDisplayRotation());
            } else if (mPrimaryCall != null) {
                int deviceRotation = VideoCallUtils.getDisplayRotation();
                if (mPrimaryCall != null && mPrimaryCall.getVideoAdapter().getLastDeviceRotation()
                        != deviceRotation) {
                    mPrimaryCall.getVideoAdapter().setDeviceRotation(deviceRotation);
                }
            }
        }
    }

    /**
     * BIG while in call, HIDE while an active call is modifying, and HIDE_BIG when not in call.
     */
    protected int getDisplayLocation() {
        int location = ViewLocation.BIG;
        int state = mPrimaryCall.getState();
        if (Call.State.isInCall(state)) {
            if (state == Call.State.ACTIVE && CallTypeUtils.isModifyProgressing(mPrimaryCall)) {
                location = ViewLocation.HIDE;
            }
        } else { // Not in call
            location = ViewLocation.HIDE_BIG;
        }
        return location;
    }

    /**
     * Incoming gives INCOMING and dialing gives OUTGOING. An active call gives BIG for send-only
     * or while modifying, HIDE for receive-only, and SMALL for two-way. Any other state gives
     * SMALL.
     */
    protected int getPreviewLocation() {
        int location = ViewLocation.BIG;
        int state = mPrimaryCall.getState();

        if (Call.State.isIncoming(state)) {
            location = ViewLocation.INCOMING;
        } else if (Call.State.isDialing(state)) {
            location = ViewLocation.OUTGOING;
        } else if (state == Call.State.ACTIVE) { // In Call
            if (CallTypeUtils.isTxVideoOnly(mPrimaryCall)) { // Keep BIG view
            } else if (CallTypeUtils.isRxVideoOnly(mPrimaryCall)) {
                location = ViewLocation.HIDE;
            } else if (CallTypeUtils.isModifyProgressing(mPrimaryCall)) { // Keep BIG view
            } else {
                location = ViewLocation.SMALL;
            }
        } else { // Not in call
            location = ViewLocation.SMALL;
        }
        return location;
    }

    /**
     * NONE when there is no primary call.
     */
    public int getSecVideoState() {
        return ((mPrimaryCall == null) ? SecVideoState.NONE : mPrimaryCall.getSecVideoState());
    }

    /**
     * Base small template from the current metrics.
     */
    public VideoTemplate getSmallTemplete(boolean isPreview) {
        return mVideoCallMetrics.video.getSmallTemplete(isPreview);
    }

    /**
     * Changes visibility only when it differs, so repeated calls do not log.
     */
    public void hideDisplayImage() {
        if (mDisplayImageContainer != null) {
            if (mDisplayImageContainer.getVisibility() != View.GONE) {
                VideoCallLog.image("hideDisplayImage");
                mDisplayImageContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes visibility only when it differs, so repeated calls do not log.
     */
    protected void hidePreviewImage() {
        if (mPreviewImageContainer != null) {
            if (mPreviewImageContainer.getVisibility() != View.GONE) {
                VideoCallLog.image("hidePreviewImage");
                mPreviewImageContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks up metrics, finds every view, and creates one animator per container. On tablet UX it
     * resizes the preparing indicator, then attaches touch and drag listeners. Layout methods
     * return early until this has run.
     */
    @Override
    public void initializeVideoView(View view) {
        super.initializeVideoView(view);

        InCallActivity activity = (InCallActivity) getActivity();
        if (activity != null) {
            mVideoCallMetrics = activity.getVideoCallMetrics();
        }
        if (view != null) {
            mVideoContainerLayout = view.findViewById(R.id.videoViewsContainer);
            mDisplayContainer = (ViewGroup) view.findViewById(R.id.videoContainer);
            if (mDisplayContainer != null) {
                mDisplayAnimator = new VideoAnimator(mDisplayContainer);
            }
            mPreviewContainer = (ViewGroup) view.findViewById(R.id.previewContainer);
            if (mPreviewContainer != null) {
                mPreviewAnimator = new VideoAnimator(mPreviewContainer);
            }
            mPreviewBorder = view.findViewById(R.id.previewBorder);
            mDisplayBorder = view.findViewById(R.id.displayBorder);
            mPreparingAnimation = view.findViewById(R.id.far_end_preparing_animation);
            mDisplayCaptureAnimationView = view.findViewById(R.id.far_capture_animation_view);
            mPreviewCaptureAnimationView = view.findViewById(R.id.near_capture_animation_view);
            mPreviewSwitchAnimationView = view.findViewById(R.id.near_end_switch_animation);
            mFullScreenTouchArea = view.findViewById(R.id.touchBackground);
            mDisplayHoldImage = (ImageView) view.findViewById(R.id.displayHoldImage);
            mPreviewHoldImage = (ImageView) view.findViewById(R.id.previewHoldImage);
            mDisplayContactPhoto = (ImageView) view.findViewById(R.id.displayPhoto);
            mPreviewProfilePhoto = (ImageView) view.findViewById(R.id.previewPhoto);
            mDisplayImageContainer = (ViewGroup) view.findViewById(R.id.displayImageViewContainer);
            mPreviewImageContainer = (ViewGroup) view.findViewById(R.id.previewImageViewContainer);

            if (mVideoCallMetrics != null && mVideoCallMetrics.isTabletUX()) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(
                        R.id.far_end_preparing_progress);
                if (progressBar != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            progressBar.getLayoutParams();
                    if (layoutParams != null) {
                        // Width and height both take the tablet size, which keeps the progress
                        // indicator square.
                        layoutParams.width = layoutParams.height = (int) getResources()
                                .getDimension(R.dimen.sec_video_preparing_animation_size_tablet);
                        progressBar.setLayoutParams(layoutParams);
                    }
                }

                TextView preparingText = (TextView) view.findViewById(R.id.far_end_preparing_text);
                if (preparingText != null) {
                    preparingText.setTextSize(
                            getResources().getDimension(R.dimen.sec_video_preparing_text_size_tablet));
                }
            }
            registerTouchListener();
        }
    }

    /**
     * True while either surface is animating; drags and swaps wait until both have stopped.
     */
    protected boolean isVideoAnimationRunning() {
        return mPreviewAnimator.isRunning() || mDisplayAnimator.isRunning();
    }

    /**
     * Zoom applies only on an active call whose other party has not put it on hold.
     */
    public boolean isZoomInVideo() {
        return InCallSharedData.getInstance().isZoomInVideo()
                && mPrimaryCall.getState() == Call.State.ACTIVE
                && !mPrimaryCall.getCallDetails().isTheOtherPartyOnHold();
    }

    /**
     * Moves the target by the delta from the anchor to the latest drag point, then advances the
     * anchor and clamps to the parent. Example: view at (100,200), anchor (50,60), drag point
     * (80,40) gives (130,180). With a parent 1080 wide and a view 300 wide, x is capped at 780.
     */
    public void moveDragTargetView(View view) {
        if (mDragTargetView != null && view != null && mPrevDrag.isValid()
                && mDragTrigger.isValid()) {
            if (!canDragSmallSurface()) {
                VideoCallLog.debug("DRAG", "moveDragTargetView, ignored - cannot drag small surface");
                return;
            }

            int movedX = (int)(mPrevDrag.x - mDragTrigger.x);
            int movedY = (int)(mPrevDrag.y - mDragTrigger.y);
            mDragTrigger.x = mPrevDrag.x;
            mDragTrigger.y = mPrevDrag.y;

            int dragPosX = (int)mDragTargetView.getX() + movedX;
            int dragPosY = (int)mDragTargetView.getY() + movedY;
            if (dragPosX < 0) {
                dragPosX = 0;
            } else if (dragPosX > view.getWidth() - mDragTargetView.getWidth()) {
                dragPosX = view.getWidth() - mDragTargetView.getWidth();
            }
            if (dragPosY < 0) {
                dragPosY = 0;
            } else if (dragPosY > view.getHeight() - mDragTargetView.getHeight()) {
                dragPosY = view.getHeight() - mDragTargetView.getHeight();
            }
            mDragTargetView.setX(dragPosX);
            mDragTargetView.setY(dragPosY);
            mDraggedPosition.x = dragPosX;
            mDraggedPosition.y = dragPosY;

            VideoCallLog.debug("DRAG", "moveDragTargetView"
                    + ", (" + dragPosX + ", " + dragPosY + ")");
        }
    }

    /**
     * Personal photos are hidden when the feature is off.
     */
    protected boolean needToHidePersonalPhotoView() {
        return !VideoCallFeature.UI.USE_PERSONAL_PHOTO;
    }

    /**
     * The small view is hidden in multi-window UX.
     */
    protected boolean needToHideSmallView() {
        return mVideoCallMetrics != null && mVideoCallMetrics.isMultiWindowUX();
    }

    /**
     * The display image is needed when no video is received.
     */
    protected boolean needToShowDisplayImage() {
        return !VideoCallControl.isAvailableVideoRx(mPrimaryCall);
    }

    /**
     * The preview image is needed when no video is sent.
     */
    protected boolean needToShowPreviewImage() {
        return !VideoCallControl.isAvailableVideoTx(mPrimaryCall);
    }

    /**
     * Acts only on a positive size, and only when the template is invalid, which means an earlier
     * layout was deferred.
     */
    public void onContentViewChanged(View view, int viewType, int newWidth, int newHeight) {
        if (newWidth > 0 && newHeight > 0) {
            if (viewType == ViewType.PREVIEW) {
                VideoCallLog.video("Preview : onContentViewChanged"
                        + ", Preview(" + view.getX() + ", " + view.getY() + ", "
                                + newWidth + ", " + newHeight + ")");
                if (!mPreviewTemplate.isValid()) {
                    // Saves the location requested before the deferral. Marking a video call
                    // CHANGED makes the details code snap rather than animate, and the saved
                    // location is then re-applied.
                    int previousVisibility = mPreviewLocation;
                    mPreviewLocation = ViewLocation.HIDE;
                    if (CallTypeUtils.isVideoCall(mPrimaryCall)) {
                        mPreviewLocation = ViewLocation.CHANGED;
                    }
                    setPreviewLocation(previousVisibility);
                }
            } else if (viewType == ViewType.DISPLAY) {
                VideoCallLog.video("Display : onContentViewChanged"
                        + ", Display(" + view.getX() + ", " + view.getY() + ", "
                                + newWidth + ", " + newHeight + ")");
                if (!mDisplayTemplate.isValid()) {
                    // Same deferral retry for the display.
                    int previousVisibility = mDisplayLocation;
                    mDisplayLocation = ViewLocation.HIDE;
                    if (CallTypeUtils.isVideoCall(mPrimaryCall)) {
                        mDisplayLocation = ViewLocation.CHANGED;
                    }
                    setDisplayLocation(previousVisibility);
                }
            }
        }
    }

    /**
     * The view returned by the superclass is ignored, and this fragment's own layout is inflated.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.video_call_base_fragment, container, false);
    }

    /**
     * Clearing the photos with null resets their cached state, so a new view reloads them.
     * Animators and listeners are then released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        InCallNotifier.getInstance().removeVideoCallMetricsListener(this);
        updateDisplayContactPhoto(null);
        updateMyProfilePhoto(null);
        destroyAnimator();
        removeTouchListener();
        if (mPreviewContainerListener != null) {
            mPreviewContainerListener.removeListener();
        }
        if (mDisplayContainerListener != null) {
            mDisplayContainerListener.removeListener();
        }
    }

    /**
     * Drag events are handled only for the container that holds both surfaces, where the drag
     * listener is registered.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = false;
        switch(v.getId()) {
            case R.id.videoViewsContainer:
                result = processPreviewOnDrag(v, event);
                break;
        }
        return result;
    }

    /**
     * For circuit-switched video, the first display surface update while the preparing animation
     * shows is taken as the display being ready.
     */
    @Override
    public void onSurfaceUpdated(int viewType) {
        super.onSurfaceUpdated(viewType);
        if (viewType == ViewType.DISPLAY && isShowingPreparingAnimation() && !mIsDisplayReady
                && CallTypeUtils.isCSVideoCall(getPresenter().getPrimaryCall())) {
            VideoCallLog.video("Display : onSurfaceUpdated for CSVT");
            setDisplayReady(true);
        }
    }

    /**
     * The preview image is hidden as soon as sending becomes available.
     */
    @Override
    public void onSwapToVideo(Call call) {
        super.onSwapToVideo(call);
        if (VideoCallControl.isAvailableVideoTx(call)) {
            hidePreviewImage();
        }
    }

    /**
     * Small-view motion is tried first. The full-screen background toggle is reached only when
     * that motion handling does not take the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (processOnTouchVideoMotion(view, event)) {
            return true;
        }

        if (view.getId() == R.id.touchBackground) {
            return processOnTouchBackgroundView(view, event);
        }

        return false;
    }

    /**
     * Metrics from a different activity are ignored; null metrics are stored but not applied.
     */
    @Override
    public void onVideoCallMetricsChanged(VideoCallMetrics videoCallMetrics) {
        InCallActivity activity = (InCallActivity) getActivity();
        if (activity == null || (videoCallMetrics != null
                && videoCallMetrics.getInCallActivity() != activity)) {
            VideoCallLog.video("onVideoCallMetricsChanged, ignored - activity is mismatch");
            return;
        }

        mVideoCallMetrics = videoCallMetrics;
        if (mVideoCallMetrics != null) {
            boolean isOrientationChanged = (mIsLandscapeUX != mVideoCallMetrics.isLandscapeUX());
            VideoCallLog.video("onVideoCallMetricsChanged, " + "isOrientationChanged="
                    + isOrientationChanged + mVideoCallMetrics.toString());
            mIsLandscapeUX = mVideoCallMetrics.isLandscapeUX();
            if (mPrimaryCall != null && mPrimaryCall.hasVideoState()) {
                if (isOrientationChanged) {
                    changeOrientation();
                }
                // CHANGED on both surfaces makes the following layout snap to the new metrics
                // instead of animating from old rectangles.
                mPreviewLocation = ViewLocation.CHANGED;
                mDisplayLocation = ViewLocation.CHANGED;
                setPrimaryVideoLayout();
            }
        }
    }

    /**
     * Listener registration is paired with removal in onDestroyView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        InCallNotifier.getInstance().addVideoCallMetricsListener(this);
    }

    /**
     * Starts a platform drag with an empty clip and a shadow that draws nothing, so what the user
     * sees move is the real view, moved by moveDragTargetView.
     */
    protected void processDragOnTouch(View view, MotionEvent event) {
        mDragTargetView = view;
        startDragAndDrop(
                ClipData.newPlainText("", ""),
                new SmallSurfaceDragShadowBuilder(view) {
                    @Override
                    public Drawable getDragShadowDrawable(View dragTargetView) {
                        return null;
                    }
                },
                null,
                0);
    }

    /**
     * Returns false when full-screen mode is unavailable. DOWN arms the toggle and UP toggles only
     * if armed. Other actions return false and leave the flag as it is.
     */
    protected boolean processOnTouchBackgroundView(View view, MotionEvent event) {
        if (!VideoCallControl.isAvailableFullScreenMode(mPrimaryCall)) {
            return false;
        }

        boolean result = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsProgressingTouchBackground = true;
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                if (mIsProgressingTouchBackground) {
                    getPresenter().toggleFullscreenMode();
                    result = true;
                }
                mIsProgressingTouchBackground = false;
                break;
        }
        return result;
    }

    public boolean processOnTouchVideoMotion(View view, MotionEvent event) {
        // Handles only a surface that is currently SMALL, with the touch inside its bounds;
        // anything else resets motion and is not consumed.
        boolean isSmallView = ((view.getId() == R.id.previewContainer
                && mPreviewLocation == ViewLocation.SMALL)
                || (view.getId() == R.id.videoContainer
                && mDisplayLocation == ViewLocation.SMALL));
        boolean isInArea = isInSmallViewCantainerArea(event.getX(), event.getY());
        if (!isSmallView || !isInArea) {
            mIsVideoMotionEnabled = false;
            return false;
        }
        boolean isDragging = false;
        switch(event.getAction()) {
        // The touch point inside the small view becomes the anchor that the drag shadow will use.
        case MotionEvent.ACTION_DOWN:
            mDragTrigger.x = event.getX();
            mDragTrigger.y = event.getY();
            mIsVideoMotionEnabled = true;
            break;
        case MotionEvent.ACTION_UP:
            // An UP with motion still enabled is a tap, which swaps the two surfaces when allowed.
            if (mIsVideoMotionEnabled) {
                if (canExchangeViews()) {
                    exchangeViews();
                }
                mIsVideoMotionEnabled = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mIsVideoMotionEnabled) {
                // Example with a 300x400 container, whose threshold is 50: a move of (30,40) is
                // exactly 50 and does not start a drag, while (36,48), which is 60, does.
                float moved_x = event.getX() - mDragTrigger.x;
                float moved_y = event.getY() - mDragTrigger.y;
                int move = (int) Math.sqrt((moved_x * moved_x) + (moved_y * moved_y));
                int threshold = getDragTriggerThreshold(getSmallViewContainer(), 10);
                if (threshold > 0 && move > threshold) {
                    mIsVideoMotionEnabled = false;
                    isDragging = true;
                }
            }
            break;
        default:
            // Any other action, such as CANCEL, ends the gesture.
            mIsVideoMotionEnabled = false;
            break;
        }

        if (isDragging) {
            boolean canDragged = canDragSmallSurface();
            if (canDragged) {
                processDragOnTouch(view, event);
            }
            VideoCallLog.video("canDragSmallSurface : " + canDragged);
        }
        // Every event inside the small view is consumed, so the background toggle never sees it.
        return true;
    }

    /**
     * The shadow builder reads the anchor when the drag starts, while it still holds the touch
     * point inside the view. DRAG_STARTED then rebases the anchor into container coordinates for
     * moveDragTargetView.
     */
    protected boolean processPreviewOnDrag(View view, DragEvent event) {
        switch(event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                mDragTrigger.x = event.getX();
                mDragTrigger.y = event.getY();
                break;
            case DragEvent.ACTION_DROP:
            case DragEvent.ACTION_DRAG_LOCATION:
                // Records the point, then falls through to move the view.
                mPrevDrag.x = event.getX();
                mPrevDrag.y = event.getY();
                // fall through
            case DragEvent.ACTION_DRAG_EXITED:
                moveDragTargetView(view);
                // Leaving the container moves the view with the last recorded point and then ends
                // the drag.
                if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                    stopDragAndDrop();
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // Commits and resets the drag, then logs the move.
                clearDragAndDrop();
                VideoCallAppLogging.movePip();
                break;
        }
        return true;
    }

    /**
     * Listens for the container's size so a deferred layout can be retried.
     */
    public void registerContentViewListener(boolean isPreview) {
        if (isPreview) {
            mPreviewContainerListener.registerListener(mPreviewContainer);
        } else {
            mDisplayContainerListener.registerListener(mDisplayContainer);
        }
    }

    /**
     * The drag listener goes on the shared container and touch listeners go on each surface and
     * the background, all routed back to this fragment.
     */
    public void registerTouchListener() {
        if (mVideoContainerLayout != null) {
            mVideoContainerLayout.setOnDragListener(this);
        }
        if (mDisplayContainer != null) {
            mDisplayContainer.setOnTouchListener(this);
        }
        if (mPreviewContainer != null) {
            mPreviewContainer.setOnTouchListener(this);
        }
        if (mFullScreenTouchArea != null) {
            mFullScreenTouchArea.setOnTouchListener(this);
        }
    }

    /**
     * Stops the size listener once a layout has been applied.
     */
    public void removeContentViewListener(boolean isPreview) {
        if (isPreview) {
            mPreviewContainerListener.removeListener();
        } else {
            mDisplayContainerListener.removeListener();
        }
    }

    /**
     * Detaches every listener attached by registerTouchListener.
     */
    public void removeTouchListener() {
        if (mVideoContainerLayout != null) {
            mVideoContainerLayout.setOnDragListener(null);
        }
        if (mDisplayContainer != null) {
            mDisplayContainer.setOnTouchListener(null);
        }
        if (mPreviewContainer != null) {
            mPreviewContainer.setOnTouchListener(null);
        }
        if (mFullScreenTouchArea != null) {
            mFullScreenTouchArea.setOnTouchListener(null);
        }
    }

    /**
     * An unmeasured container gets a zero template and a size listener, and the location is
     * recorded for onContentViewChanged to retry. The location field is written after the details,
     * so the details code sees the previous location.
     */
    protected void setDisplayLocation(int location) {
        if (mDisplayContainer == null || mDisplayAnimator == null) {
            VideoCallLog.video("setDisplayLocation - return");
            return;
        }

        VideoTemplate viewInfo = new VideoTemplate(mDisplayContainer);
        if (!viewInfo.isValid()) {
            mDisplayTemplate.setSize(0, 0);
            mDisplayLocation = location;
            VideoCallLog.video("setDisplayLocation - return, invalid size");
            registerContentViewListener(false);
        } else {
            removeContentViewListener(false);
            setDisplayLocationDetails(location);
            if (mDisplayContainer.getVisibility() == View.VISIBLE) {
                controlDisplayImageContainer();
            }
            mDisplayLocation = location;
        }
    }

    /**
     * Applies visibility, border, z-order and hold-image state, then computes the target rectangle
     * and either animates to it or snaps to it.
     */
    protected void setDisplayLocationDetails(int location) {
        StringBuilder sb = new StringBuilder();
        sb.append("setDisplayLocationDetails"
                + " - needToHidePreview=" + needToHideSmallView()
                + ", " + ViewLocation.toString(mDisplayLocation)
                + " -> " + ViewLocation.toString(location));

        showDisplayBorder(location == ViewLocation.SMALL);

        if (ViewLocation.isHide(location)) {
            mDisplayContainer.setVisibility(View.INVISIBLE);
        } else {
            mDisplayContainer.setVisibility(View.VISIBLE);
            if (location == ViewLocation.SMALL) {
                mDisplayContainer.bringToFront();
                mDisplayHoldImage.setEnabled(false);
                // A surface that has just become small ends any drag in progress and keeps its
                // committed position.
                stopDragAndDrop();
            } else if (location == ViewLocation.BIG) {
                mDisplayHoldImage.setEnabled(true);
            }
        }

        VideoTemplate template = getViewLocationTemplate(false, location);
        if (location == ViewLocation.BIG) {
            checkAndUpdateZoomTemplate(template, false);
        }

        // Re-issuing the rectangle that is already being animated to would restart the animation,
        // so only the location is recorded.
        if (mDisplayAnimator.isRunning() && template.areSame(mDisplayTemplate)) {
            sb.append(", Animation is running with same locaction - return");
            VideoCallLog.video(sb.toString());
            mDisplayLocation = location;
            return;
        }

        if (template.isValid() && !template.areSame(mDisplayTemplate)) {
            if (!mDisplayTemplate.isValid()) {
                // With no previous rectangle, the animation starts from the big template.
                mDisplayTemplate.update(mVideoCallMetrics.video.getBigTemplete(false));
                sb.append(", initialize");
            }
            // Animates for 500 ms from the old rectangle. It snaps instead after a CHANGED marker,
            // or for incoming, outgoing or hidden targets.
            if (mDisplayLocation != ViewLocation.CHANGED
                    && location != ViewLocation.INCOMING && location != ViewLocation.OUTGOING
                    && !ViewLocation.isHide(location)) {
                mDisplayAnimator.move(mDisplayTemplate, template, 500);
                sb.append(", move");
            } else {
                mDisplayAnimator.change(template);
                sb.append(", change");
            }
            mDisplayTemplate.update(template);
            // Reapplies the surface transform from the peer aspect ratio and the new rectangle's
            // aspect ratio.
            setTransform(1,
                    mVideoCallMetrics.getPeerDimension().getAspectRatio(),
                    template.getAspectRatio());
        } else {
            sb.append(", none");
        }
        sb.append(", " + mDisplayTemplate.toString());
        VideoCallLog.video(sb.toString());
    }

    @Override
    public void setDisplayReady(boolean ready) {
        super.setDisplayReady(ready);
        if (ready) {
            controlDisplayImageContainer();
            showDisplayBorder(mDisplayLocation == ViewLocation.SMALL);
        }
    }

    /**
     * Hides both photo views when personal photos are off; otherwise refreshes both from the
     * contact cache and the profile.
     */
    protected void setPersonalPhotoView() {
        if (mPrimaryCall != null) {
            if (needToHidePersonalPhotoView()) {
                mPreviewProfilePhoto.setVisibility(View.GONE);
                mDisplayContactPhoto.setVisibility(View.GONE);
            } else {
                updateDisplayContactPhoto();
                updateMyProfilePhoto();
            }
        }
    }

    /**
     * Same deferral flow as setDisplayLocation, for the preview container.
     */
    protected void setPreviewLocation(int location) {
        if (mPreviewContainer == null || mPreviewAnimator == null) {
            VideoCallLog.video("setPreviewLocation - return");
            return;
        }

        VideoTemplate viewInfo = new VideoTemplate(mPreviewContainer);
        if (!viewInfo.isValid()) {
            mPreviewTemplate.setSize(0, 0);
            mPreviewLocation = location;
            VideoCallLog.video("setPreviewLocation - return, invalid size");
            registerContentViewListener(true);
        } else {
            removeContentViewListener(true);
            setPreviewLocationDetails(location);
            if (mPreviewContainer.getVisibility() == View.VISIBLE) {
                controlPreviewImageContainer();
            }
            mPreviewLocation = location;
        }
    }

    /**
     * Like setDisplayLocationDetails, except that incoming and outgoing previews are also brought
     * to the front, with the hold image enabled.
     */
    protected void setPreviewLocationDetails(int location) {
        StringBuilder sb = new StringBuilder();
        sb.append("setPreviewLocationDetails"
                + " - needToHidePreview=" + needToHideSmallView()
                + ", " + ViewLocation.toString(mPreviewLocation)
                + " -> " + ViewLocation.toString(location));
        showPreviewBorder(location == ViewLocation.SMALL);
        if (ViewLocation.isHide(location)) {
            mPreviewContainer.setVisibility(View.INVISIBLE);
        } else {
            mPreviewContainer.setVisibility(View.VISIBLE);
            if (location == ViewLocation.INCOMING || location == ViewLocation.OUTGOING
                    || location == ViewLocation.SMALL) {
                mPreviewContainer.bringToFront();
                if (location == ViewLocation.SMALL) {
                    mPreviewHoldImage.setEnabled(false);
                    stopDragAndDrop();
                } else {
                    mPreviewHoldImage.setEnabled(true);
                }
            } else if (location == ViewLocation.BIG) {
                mPreviewHoldImage.setEnabled(true);
            }
        }

        VideoTemplate template = getViewLocationTemplate(true, location);
        if (location == ViewLocation.BIG) {
            checkAndUpdateZoomTemplate(template, true);
        }

        // Avoids restarting an animation that is already heading to this rectangle.
        if (mPreviewAnimator.isRunning() && template.areSame(mPreviewTemplate)) {
            sb.append(", Animation is running with same locaction - return");
            VideoCallLog.video(sb.toString());
            mPreviewLocation = location;
            return;
        }

        if (template.isValid() && !template.areSame(mPreviewTemplate)) {
            if (!mPreviewTemplate.isValid()) {
                mPreviewTemplate.update(mVideoCallMetrics.video.getBigTemplete(true));
                sb.append(", initialize");
            }
            // Animates for 500 ms unless the last location was CHANGED or the target is incoming,
            // outgoing or hidden.
            if (mPreviewLocation != ViewLocation.CHANGED
                    && location != ViewLocation.INCOMING && location != ViewLocation.OUTGOING
                    && !ViewLocation.isHide(location)) {
                mPreviewAnimator.move(mPreviewTemplate, template, 500);
                sb.append(", move");
            } else {
                mPreviewAnimator.change(template);
                sb.append(", change");
            }
            mPreviewTemplate.update(template);
            // Reapplies the surface transform from the preview aspect ratio and the new
            // rectangle's aspect ratio.
            setTransform(2,
                    mVideoCallMetrics.getPreviewDimension().getAspectRatio(),
                    template.getAspectRatio());
        } else {
            sb.append(", none");
        }
        sb.append(", " + mPreviewTemplate.toString());
        VideoCallLog.video(sb.toString());
    }

    @Override
    public void setPreviewReady(boolean ready) {
        super.setPreviewReady(ready);
        if (ready) {
            controlPreviewImageContainer();
            showPreviewBorder(mPreviewLocation == ViewLocation.SMALL);
        }
    }

    @Override
    public void setPrimaryImage(Drawable drawable, boolean isHires) {
        setPersonalPhotoView();
    }

    @Override
    protected void setPrimaryVideoLayout() {
        super.setPrimaryVideoLayout();
        setVideoDimension();
        setPersonalPhotoView();
        if (mSecVideoState != SecVideoState.NONE) {
            setVideoLocaton();
        }
    }

    /**
     * Works out both locations, then applies the preview before the display. Example: an active
     * two-way call with exchanged views and resize gives SMALL/BIG, then BIG/SMALL, and finally
     * preview RESIZE with display SMALL.
     */
    protected void setVideoLocaton() {
        if (mPrimaryCall != null) {
            int state = mPrimaryCall.getState();
            boolean needToHideSmallView = needToHideSmallView();
            boolean isConferecedVideoRx = (VideoCallFeature.UI.CONFERENCE_HIDE_PREVIEW
                    && mPrimaryCall.getCallDetails().isConferencedCall());
            boolean isExchangedViews = canDisplayExchangedViews();
            boolean isEarlyMedia = mPrimaryCall.getCallDetails().isEarlyMedia();
            StringBuilder sb = new StringBuilder();
            sb.append("setVideoLocaton"
                    + " needToHideSmallView=" + needToHideSmallView
                    + ", isConferecedVideoRx=" + isConferecedVideoRx);
            // Incoming, plain dialing, a hidden-preview conference or multi-window drop the drag
            // position and reset the resize and exchange flags; a modify drops only the drag
            // position.
            boolean needToClear = (Call.State.isIncoming((state))
                    || (Call.State.isDialing(state) && !isEarlyMedia)
                    || isConferecedVideoRx
                    || needToHideSmallView);
            if (needToClear) {
                clearDragPostion();
                InCallSharedData.getInstance().setResizedVideo(false);
                InCallSharedData.getInstance().setExchangedViews(false);
            } else if (CallTypeUtils.isModifyProgressing(mPrimaryCall)) {
                clearDragPostion();
            }

            int previewLocation = ViewLocation.SMALL;
            int displayLocation = ViewLocation.BIG;
            // Early media keeps the defaults, preview SMALL and display BIG.
            if (isEarlyMedia) {
                sb.append(", isEarlyMedia=" + isEarlyMedia);
            } else if (isConferecedVideoRx) {
                previewLocation = ViewLocation.HIDE;
            } else {
                previewLocation = getPreviewLocation();
                displayLocation = getDisplayLocation();
            }

            // At most one surface is hidden here, and the preview is checked first.
            if (needToHideSmallView && previewLocation == ViewLocation.SMALL) {
                previewLocation = ViewLocation.HIDE;
            } else if (needToHideSmallView && displayLocation == ViewLocation.SMALL) {
                displayLocation = ViewLocation.HIDE;
            }

            // Swaps only the exact SMALL/BIG pair, so hidden or incoming layouts are never
            // exchanged.
            if (isExchangedViews
                    && previewLocation == ViewLocation.SMALL && displayLocation == ViewLocation.BIG) {
                previewLocation = ViewLocation.BIG;
                displayLocation = ViewLocation.SMALL;
                sb.append(", isExchangedViews=" + isExchangedViews);
            }

            // Resize applies to whichever surface is BIG, and the display is preferred.
            if (InCallSharedData.getInstance().isVideoResized()) {
                if (displayLocation == ViewLocation.BIG) {
                    displayLocation = ViewLocation.RESIZE;
                } else if (previewLocation == ViewLocation.BIG) {
                    previewLocation = ViewLocation.RESIZE;
                }
                sb.append(", isVideoResized=" + InCallSharedData.getInstance().isVideoResized());
            }
            VideoCallLog.video(sb.toString());

            setPreviewLocation(previewLocation);
            setDisplayLocation(displayLocation);
        }
    }

    /**
     * Always writes the visibility; logs only on an actual change.
     */
    protected void showDisplayBorder(boolean visible) {
        if (mDisplayBorder != null) {
            int visibility = mDisplayBorder.getVisibility();
            if (visible) {
                if (visibility != View.VISIBLE) {
                    VideoCallLog.video("showDisplayBorder - SHOW");
                    visibility = View.VISIBLE;
                }
            } else {
                if (visibility != View.GONE) {
                    VideoCallLog.video("showDisplayBorder - HIDE");
                    visibility = View.GONE;
                }
            }
            mDisplayBorder.setVisibility(visibility);
        }
    }

    /**
     * Stops the preparing animation so it does not show under the overlay.
     */
    public void showDisplayImage() {
        if (mDisplayImageContainer != null) {
            if (mDisplayImageContainer.getVisibility() != View.VISIBLE) {
                VideoCallLog.image("showDisplayImage");
                if (isShowingPreparingAnimation()) {
                    showPreparingAnimation(false);
                }
                mDisplayImageContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A request to show the border while video is sent but the preview is not ready is ignored;
     * setPreviewReady repeats it later.
     */
    protected void showPreviewBorder(boolean visible) {
        if (!VideoCallControl.isAvailableVideoTx(mPrimaryCall) || !visible || mIsPreviewReady) {
            if (mPreviewBorder != null) {
                int visibility = mPreviewBorder.getVisibility();
                if (visible) {
                    if (visibility != View.VISIBLE) {
                        VideoCallLog.video("showPreviewBorder - SHOW");
                        visibility = View.VISIBLE;
                    }
                } else {
                    if (visibility != View.GONE) {
                        VideoCallLog.video("showPreviewBorder - HIDE");
                        visibility = View.GONE;
                    }
                }
                mPreviewBorder.setVisibility(visibility);
            }
        }
    }

    protected void showPreviewImage() {
        if (mPreviewImageContainer != null) {
            if (mPreviewImageContainer.getVisibility() != View.VISIBLE) {
                VideoCallLog.image("showPreviewImage");
                mPreviewImageContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Re-runs the layout with mIsResizingView set; the resize flag itself is read from shared data
     * in setVideoLocaton.
     */
    @Override
    public void showVideoInCallResize() {
        if (VideoCallFeature.Function.RESIZE_SCREEN) {
            mIsResizingView = true;
            setVideoLocaton();
            mIsResizingView = false;
        }
    }

    /**
     * For the primary call only, re-applies the small surface's location when its state changed.
     * Unlike changeFullscreenMode, a dragged position alone does not trigger it.
     */
    @Override
    public void updateSmallView(Call call) {
        if (call != null && Call.areSame(call, mPrimaryCall)) {
            int state = getSmallViewState();
            boolean needToUpdate = (mSmallViewState != state);
            if (needToUpdate) {
                if (mPreviewLocation == ViewLocation.SMALL) {
                    VideoCallLog.video("Preview : updateSmallView : "
                            + SmallViewState.toString(mSmallViewState)
                            + " -> " + SmallViewState.toString(state));
                    setPreviewLocation(mPreviewLocation);
                } else if (mDisplayLocation == ViewLocation.SMALL) {
                    VideoCallLog.video("Display : updateSmallView : "
                            + SmallViewState.toString(mSmallViewState)
                            + " -> " + SmallViewState.toString(state));
                    setDisplayLocation(mDisplayLocation);
                }
            }
        }
    }

    /**
     * isHide covers HIDE to HIDE_BIG, that is 1 to 3, and isVisible covers INCOMING to RESIZE,
     * that is 4 to 8. CHANGED, 0, is neither. isQCIF covers 100 to 104 plus OUTGOING.
     */
    public static class ViewLocation {
        public static final int CHANGED = 0;
        public static final int HIDE = 1;
        public static final int HIDE_SMALL = 2;
        public static final int HIDE_BIG = 3;
        public static final int INCOMING = 4;
        public static final int OUTGOING = 5;
        public static final int BIG = 6;
        public static final int SMALL = 7;
        public static final int RESIZE = 8;
        public static final int QCIF_LOWER = 100;
        public static final int QCIF_OUTGOING = 101;
        public static final int QCIF_INCOMING = 102;
        public static final int QCIF_RESIZE = 103;
        public static final int QCIF_UPPER = 104;
        public static boolean isHide(int location) {
            return (HIDE <= location && location <= HIDE_BIG);
        }
        public static boolean isQCIF(int location) {
            return (QCIF_LOWER <= location && location <= QCIF_UPPER) || location == OUTGOING;
        }
        public static boolean isVisible(int location) {
            return (INCOMING <= location && location <= RESIZE);
        }
        /**
         * Label used only in log lines; values not listed give UNKNOWN.
         */
        public static String toString(int location) {
            return (
                    location == CHANGED ? "CHANGED" : (
                    location == HIDE ? "HIDE" : (
                    location == HIDE_SMALL ? "HIDE_SMALL" : (
                    location == HIDE_BIG ? "HIDE_BIG" : (
                    location == INCOMING ? "INCOMING" : (
                    location == OUTGOING ? "OUTGOING" : (
                    location == BIG ? "BIG" : (
                    location == SMALL ? "SMALL" : (
                    location == RESIZE ? "RESIZE" : (
                    location == QCIF_LOWER ? "QCIF_LOWER" : (
                    location == QCIF_OUTGOING ? "QCIF_OUTGOING" : (
                    location == QCIF_INCOMING ? "QCIF_INCOMING" : (
                    location == QCIF_RESIZE ? "QCIF_RESIZE" : (
                    location == QCIF_UPPER ? "QCIF_UPPER" : (
                    "UNKNOWN"
            )))))))))))))));
        }
    }

    /**
     * Selects the surface in onContentViewChanged callbacks.
     */
    public static class ViewType {
        public static final int PREVIEW = 0;
        public static final int DISPLAY = 1;
    }
}

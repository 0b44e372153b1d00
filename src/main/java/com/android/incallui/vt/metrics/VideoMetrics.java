package com.android.incallui.vt.metrics;

import android.content.Context;
import android.view.Surface;

import com.android.incallui.InCallApp;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ScreenControlUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VideoTemplate;
import com.android.incallui.vt.VideoCallLog;
import com.android.incallui.vt.VideoDimension;

/**
 * A group of video calculate result, for now including small video templete, big video templete
 * for selected orientaiton, resized templete and QCIF templetes.
 */
public class VideoMetrics {

    private static final String TAG = "VideoMetrics - ";
    public static final int DP_SMALL_OFFSET_X = 24;
    public static final int DP_SMALL_OFFSET_X_LAND = 34;
    public static final int DP_SMALL_OFFSET_Y = 12;
    public static final int DP_PREVIEW_MIN_WIDTH = 63;
    public static final int DP_PREVIEW_MIN_HEIGHT = 84;

    private float mDensity;
    private VideoTemplate mVideoZone = new VideoTemplate();
    private VideoDimension mPeerDimension = new VideoDimension();
    private VideoDimension mPreviewDimension = new VideoDimension();

    private VideoCardMetrics mCardMetrics = new VideoCardMetrics();

    private boolean mIsMultiWindowUX = false;
    private boolean mIsLandScapeUX = false;
    private boolean mIsPhoneUX = true;

    private int mBigTempleteAlign = VideoAlign.CENTER;
    private int mNavigationBarWidth = 0;

    /**
     * Align style define.
     */
    public static class VideoAlign {
        public static final int CENTER = 0;
        public static final int BOTTOM = 1;
        public static final int BELOW_CALL_CARD = 2;

        public static String toString(int align) {
            if (align == CENTER) {
                return "center";
            } else if (align == BOTTOM) {
                return "bottom";
            } else if (align == BELOW_CALL_CARD) {
                return "below_callcard";
            }
            // Unknown values fall back to their number.
            return Integer.toString(align);
        }
    }

    public static class Position {
        public float x;
        public float y;

        public Position() {
            clear();
        }

        public void clear() {
            // -1 marks an unset position; isValid needs both coordinates at 0 or above.
            x = -1;
            y = -1;
        }

        public boolean isValid() {
            return x >= 0 && y >= 0;
        }
    }

    /**
     * Returns the align without storing it. Non-center layouts fit the portrait ratio into the
     * zone. If there is leftover height of at least the primary call card height, the video goes
     * below the card; a smaller leftover gives BOTTOM, and no leftover keeps CENTER.
     */
    private int getBigTempleteAlign(VideoDimension dimen) {
        VideoTemplate temp = new VideoTemplate();
        temp.update(mVideoZone.getCenterFitSizeTemplete(dimen.getAspectRatioPortrait()));
        int align = VideoAlign.CENTER;
        if (!isCenterAlign()) {
            int diff = mVideoZone.getHeightDifference(temp.getHeight());
            if (diff != 0) {
                if (diff >= mCardMetrics.getPrimaryCallCardHeight()) {
                    align = VideoAlign.BELOW_CALL_CARD;
                } else {
                    align = VideoAlign.BOTTOM;
                }
            }
        }
        return align;
    }

    // Get left navigation bar offset, in case navigation bar vissible on left
    private int getNavigationBarOffsetX() {
        // With rotation 270 in full screen, the navigation bar is treated as being on the left. In
        // multi-window and desktop mode no offset is applied.
        boolean isNavigationBarOnLeft = !(mIsMultiWindowUX || DesktopModeManager.isDesktopMode()) &&
                VideoCallUtils.getDisplayRotation() == Surface.ROTATION_270;
        return isNavigationBarOnLeft ? mNavigationBarWidth : 0;
    }

    /**
     * Never exceeds the peer height; smaller heights pass through.
     */
    private int getResizeHeight(int height) {
        int resizeHeight = mPeerDimension.height;
        return (height >= resizeHeight) ? resizeHeight : height;
    }

    private int getResizeWidth(int width) {
        int resizeWidth = mPeerDimension.width;
        return (width >= resizeWidth) ? resizeWidth : width;
    }

    private float getSmallTempleteAlignedY(float originalY) {
        // Calls getBigDefaultTemplete, which also resets mBigTempleteAlign to the preview align.
        // The small window is never placed above the big default templete top plus the small y
        // offset.
        float originalBottom = getBigDefaultTemplete().getY() + getSmallTempleteOffsetY();
        return originalY < originalBottom ? originalBottom : originalY;
    }

    private boolean isCenterAlign() {
        boolean centerAlign = false;
        // Landscape UX is always centered. In desktop mode only non-phone UX is centered;
        // otherwise multi-window or non-phone UX is centered.
        if (mIsLandScapeUX) {
            centerAlign = mIsLandScapeUX;
        } else {
            if (DesktopModeManager.isDesktopMode()) {
                if (mIsPhoneUX) {
                    centerAlign = false;
                } else {
                    centerAlign = true;
                }
            } else {
                centerAlign = mIsMultiWindowUX || !mIsPhoneUX;
            }
        }
        return centerAlign;
    }

    /**
     * @param isPreview true, if vt preview;
     *                  false, if vt peer
     * @return true, if zoom function can use
     *         false, if zoom function can not use
     */
    public boolean canUseZoom(boolean isPreview) {
        boolean canUseZoom = false;
        VideoDimension videoGroup = new VideoDimension();
        if (isPreview) {
            videoGroup.update(mPreviewDimension);
        } else {
            videoGroup.update(mPeerDimension);
        }

        // Zoom needs a VGA aspect ratio, no multi-window, and video orientation equal to the UX
        // orientation.
        if (!mIsMultiWindowUX && videoGroup.isAspectRatioVGA()) {
            canUseZoom = (mIsLandScapeUX == videoGroup.isLandscape());
        }

        if (!mIsLandScapeUX) {
            // In portrait, zoom also needs the last computed big align to be BELOW_CALL_CARD, so
            // the result depends on call order.
            canUseZoom = canUseZoom && mBigTempleteAlign == VideoAlign.BELOW_CALL_CARD;
        }
        return canUseZoom;
    }

    /**
     * Calculate base small templete with offset x and offset y.
     *
     * @param isPreview true, if calculate local small templete;
     *                  false, if calculate peer small templete
     * @return VideoTemplete store small video templete position and size
     */
    public VideoTemplate getBaseSmallTemplete(boolean isPreview) {
        VideoDimension videoGroup = mPeerDimension;
        if (isPreview) {
            videoGroup = mPreviewDimension;
        }

        VideoTemplate temp = new VideoTemplate();
        if (mIsLandScapeUX && !mIsMultiWindowUX) {
            temp.update(mVideoZone.getCenterFitSizeTemplete(videoGroup.getAspectRatioLandscape()));
        } else {
            temp.update(mVideoZone.getCenterFitSizeTemplete(videoGroup.getAspectRatioPortrait()));
        }
        // Offsets are relative to the video zone origin.
        temp.setX(getSmallTempleteOffsetX() + mVideoZone.getX());
        temp.setY(getSmallTempleteOffsetY() + mVideoZone.getY());
        // Enlarge small videoview for different density phones
        temp.enlarge(getSmallTempleteWeight());

        // Enlarge video template size when small {W,H} < preview minimize width
        int previewMinWidth = getSmallTempleteMinWidth(temp);
        // The minimum is checked after the density weight, so the weight cannot shrink the window
        // below it. For example, density 3 in portrait gives 63 * 3 = 189px, and a 150px width is
        // enlarged by 1.26.
        if (temp.getWidth() < previewMinWidth) {
            temp.enlarge((float)previewMinWidth / temp.getWidth());
        }

        // The swap runs after the size checks, so the minimum applies to the long or short side
        // chosen before inversion.
        if (videoGroup.isLandscape() != temp.isLandscape()) {
            temp.invertSize();
        }
        return temp;
    }

    /**
     * Calculate the big templete for the preview dimension, turned to match the current
     * UX orientation.
     *
     * @return VideoTemplete, store big video position and size
     */
    public VideoTemplate getBigDefaultTemplete() {
        VideoDimension videoDimension = new VideoDimension();
        // Swaps a copy so that mPreviewDimension keeps its own orientation.
        videoDimension.update(mPreviewDimension);
        if (mIsLandScapeUX != videoDimension.isLandscape()){
            videoDimension.swap();
        }
        return getBigTemplete(videoDimension);
    }

    public VideoTemplate getBigTemplete(VideoDimension info) {
        // Stores the align as a side effect. canUseZoom and getInfo read this field, so they
        // reflect whichever big templete was computed last, including the one computed indirectly
        // by every small templete getter.
        mBigTempleteAlign = getBigTempleteAlign(info);
        VideoTemplate temp = new VideoTemplate();
        if (mBigTempleteAlign == VideoAlign.CENTER) {
            temp.update(mVideoZone.getCenterFitSizeTemplete(info.getAspectRatio()));
        } else {
            temp.update(mVideoZone.getCenterFitSizeTemplete(info.getAspectRatioPortrait()));
            if (mBigTempleteAlign == VideoAlign.BELOW_CALL_CARD) {
                temp.setY(mVideoZone.getY() + mCardMetrics.getPrimaryCallCardHeight());
            } else {
                temp.setY(mVideoZone.getY() + mVideoZone.getHeightDifference(temp.getHeight()));
            }
            // Landscape video is first placed using the portrait ratio, which fixes its y. It is
            // then refit inside that rectangle with its real ratio.
            if (info.isLandscape()){
                temp.update(temp.getCenterFitSizeTemplete(info.getAspectRatio()));
            }
        }
        // Bottom aligned video whose top sits above the call card bottom is pushed down to the
        // card bottom and shortened by the overlap, truncated to int. For example, card height 300
        // and y 250.7 give an overlap of 49.3, so y becomes 300 and height drops by 49. A y of 1
        // or less is left as is.
        if (mBigTempleteAlign == VideoAlign.BOTTOM && temp.getY() > 1f) {
            float offsetY = mCardMetrics.getPrimaryCallCardHeight() - temp.getY();
            int iOffsetY = (int) offsetY;
            if (iOffsetY > 0) {
                temp.setY(mCardMetrics.getPrimaryCallCardHeight());
                temp.setHeight(temp.getHeight() - iOffsetY);
            }
        }
        return temp;
    }

    /**
     * Calculate align mode templete.
     *
     * @param isPreview true, if calculate local big templete;
     *                  false, if calculate peer big templete
     * @return VideoTemplete store size and position of big templete
     */
    public VideoTemplate getBigTemplete(boolean isPreview) {
        VideoDimension videoGroup = new VideoDimension();
        if (isPreview) {
            videoGroup.update(mPreviewDimension);
        } else {
            videoGroup.update(mPeerDimension);
        }
        return getBigTemplete(videoGroup);
    }

    public String getInfo() {
        return String.format(
                " VideoMetrics{preview=%s, peer=%s, " +
                " VideoZone=%s, BigTempleteAlign=%s}",
                mPreviewDimension.toString(),
                mPeerDimension.toString(),
                mVideoZone.toString(),
                VideoAlign.toString(mBigTempleteAlign));
    }

    /**
     * Get mPeerDimension.
     *
     * @return the peer video dimension with orientation.
     */
    public VideoDimension getPeerDimension() {
        // Returns the live field. Changes made by a caller alter later calculations.
        return mPeerDimension;
    }

    /**
     * Used set dp pixels to auto scale for different density.
     *
     * @param dp density pixel
     * @return corresponding dp pixels
     */
    public int getPixelsFromDP(int dp) {
        // Truncates toward zero, so 12dp at density 2.625 gives 31px, not 32.
        return (int) (dp * mDensity);
    }

    /**
     * Get mPreviewDimension.
     *
     * @return the local video dimension with orientation.
     */
    public VideoDimension getPreviewDimension() {
        return mPreviewDimension;
    }

    /**
     * Used for incoming QCIF alignment.
     *
     * @return the QCIF incoming call align.
     */
    public VideoTemplate getQCIFIncomingTemplete() {
        VideoTemplate temp = getQCIFLowerTemplete();
        temp.setY(mCardMetrics.getOutgoingCallCardHeight());
        return temp;
    }

    /**
     * Used for QCIF lower limit align calculation.
     *
     * @return VideoTemplete, store QCIF video position and size, at the bottom of the
     * video zone, called as QCIF lower limit align.
     */
    public VideoTemplate getQCIFLowerTemplete() {
        VideoTemplate temp = new VideoTemplate();
        temp.update(mVideoZone.getCenterFitSizeTemplete(mPreviewDimension.getAspectRatio()));
        if (!mIsMultiWindowUX) {
            // On a phone, a preview taller than half the zone is refit into the lower half. For
            // example, a zone height of 2000 with a fitted height of 1200 is refit into 1000.
            if (mIsPhoneUX && temp.getHeight() * 2 > mVideoZone.getHeight()) {
                // Fit into the lower half of the video zone
                VideoTemplate qcifZone = new VideoTemplate(mVideoZone);
                qcifZone.setHeight(mVideoZone.getHeight() / 2);
                temp.update(qcifZone.getCenterFitSizeTemplete(mPreviewDimension.getAspectRatio()));
            }
            // Bottom aligned in the zone. In multi-window the center fit position is kept.
            temp.setY(mVideoZone.getY() + mVideoZone.getHeight() - temp.getHeight());
        }
        return temp;
    }

    /**
     * Used for outgoing QCIF alignment.
     *
     * @return the QCIF outgoing call align.
     */
    public VideoTemplate getQCIFOutgoingTemplete() {
        VideoTemplate temp = getQCIFLowerTemplete();
        float y = mCardMetrics.getOutgoingCallCardHeight();
        // The height is capped to the gap between the outgoing card bottom and the lower templete
        // top, truncated to int.
        int availableHeight = (int)(temp.getY() - y);
        if (availableHeight < temp.getHeight()) {
            temp.setHeight(availableHeight);
        }
        temp.setY(y);
        return temp;
    }

    /**
     * Used for only resize local/peer video view.
     *
     * @return the resize to QCIF alignment.
     */
    public VideoTemplate getQCIFResizeTemplete() {
        VideoTemplate temp = getQCIFUpperTemplete();
        temp.resize(352, 288);
        return temp;
    }

    /**
     * Used for QCIF upper limit align calculation.
     *
     * @return VideoTemplete, store QCIF video position and size, the temp top limit align.
     */
    public VideoTemplate getQCIFUpperTemplete() {
        VideoTemplate temp = getQCIFLowerTemplete();
        // Sits directly above the lower templete, one templete height higher. Multi-window pins it
        // to the top.
        float y = temp.getY() - temp.getHeight();
        if (!mIsMultiWindowUX) {
            temp.setY(y);
        } else {
            temp.setY(0);
        }
        return temp;
    }

    /**
     * Special for resize, when local video size larger than remote camera peer view.
     *
     * @return the resize alignment.
     */
    public VideoTemplate getResizeTemplete(boolean isPreview) {
        VideoTemplate temp = getBigTemplete(isPreview);
        // Each side is clamped to the peer size on its own, so the aspect ratio can change.
        temp.resize(getResizeWidth(temp.getWidth()), getResizeHeight(temp.getHeight()));
        return temp;
    }

    public VideoTemplate getSmallBannerTemplete(boolean isPreview) {
        VideoTemplate temp = getBaseSmallTemplete(isPreview);
        float cardHeight = mCardMetrics.getBannerCallCardHeight();
        float baseLine = temp.getY() + cardHeight;
        temp.setY(getSmallTempleteAlignedY(baseLine));
        return temp;
    }

    public VideoTemplate getSmallCameraEffectTemplete(boolean isPreview) {
        VideoTemplate temp = getBaseSmallTemplete(isPreview);
        float cardHeight = mCardMetrics.getCameraEffectCallCardHeight();
        float baseLine = temp.getY() + cardHeight;
        temp.setY(getSmallTempleteAlignedY(baseLine));
        return temp;
    }

    public VideoTemplate getSmallMultipartyBannerTemplete(boolean isPreview) {
        VideoTemplate temp = getBaseSmallTemplete(isPreview);
        float cardHeight = mCardMetrics.getMultipartyBannerCallCardHeight();
        float baseLine = temp.getY() + cardHeight;
        temp.setY(getSmallTempleteAlignedY(baseLine));
        return temp;
    }

    public VideoTemplate getSmallMultipartyTemplete(boolean isPreview) {
        VideoTemplate temp = getBaseSmallTemplete(isPreview);
        float cardHeight = mCardMetrics.getMultipartyCallCardHeight();
        float baseLine = temp.getY() + cardHeight;
        temp.setY(getSmallTempleteAlignedY(baseLine));
        return temp;
    }

    /**
     * Used for small video view aligned.
     *
     * @param isPreview true, if small video is preview;
     *                  false, if small video is peer
     * @return VideoTemplete, corresponding small video position and size
     */
    public VideoTemplate getSmallTemplete(boolean isPreview) {
        VideoTemplate temp = getBaseSmallTemplete(isPreview);
        float cardHeight = mCardMetrics.getPrimaryCallCardHeight();
        float baseLine = temp.getY() + cardHeight;
        temp.setY(getSmallTempleteAlignedY(baseLine));
        return temp;
    }

    public int getSmallTempleteMinWidth(VideoTemplate baseSmallTemplete) {
        int previewMinWidth = (int)(DP_PREVIEW_MIN_HEIGHT * mDensity);
        // A landscape templete uses the 84dp value as its width, since its width is the long side.
        if (!baseSmallTemplete.isLandscape()) {
            previewMinWidth = (int)(DP_PREVIEW_MIN_WIDTH * mDensity);
        }
        return previewMinWidth;
    }

    /**
     * Get small window x offset to the left boundary according to different size of screen.
     *
     * @return int
     */
    public int getSmallTempleteOffsetX() {
        if (mIsLandScapeUX) {
            // The left navigation bar width is added only in landscape UX.
            return getPixelsFromDP(DP_SMALL_OFFSET_X_LAND) + getNavigationBarOffsetX();
        } else {
            return getPixelsFromDP(DP_SMALL_OFFSET_X);
        }
    }

    public int getSmallTempleteOffsetY() {
        return getPixelsFromDP(DP_SMALL_OFFSET_Y);
    }

    public float getSmallTempleteWeight() {
        // Tablet UX uses a different enlarge rate than phone UX.
        float gainPercent = VideoCallMetrics.Weight.getRatePercentPhone();
        if (!mIsPhoneUX) {
            gainPercent = VideoCallMetrics.Weight.getRatePercentTablet();
        }
        return gainPercent;
    }

    public VideoTemplate getSmallVideoCRBTTemplete(boolean isPreview) {
        VideoTemplate temp = getBaseSmallTemplete(isPreview);
        float cardHeight = mCardMetrics.getOutgoingCallCardHeight();
        float baseLine = temp.getY() + cardHeight;
        temp.setY(getSmallTempleteAlignedY(baseLine));
        return temp;
    }

    /**
     * Used for align mode switch.
     *
     * @return VideoTemplete, store zoomed in video position and size in big window
     */
    public VideoTemplate getZoomInTemplete(boolean isPreview) {
        VideoTemplate temp = getBigTemplete(isPreview);
        // Only when the big templete orientation matches the zone is it recomputed with a 16:9
        // dimension of the same orientation. This also overwrites mBigTempleteAlign.
        if (temp.isLandscape() == mVideoZone.isLandscape()) {
            VideoDimension videoGroup = new VideoDimension();
            videoGroup.update(720, 1280);
            if (temp.isLandscape()) {
                videoGroup.update(1280, 720);
            }
            temp = getBigTemplete(videoGroup);
        }
        return temp;
    }

    /**
     * @return true, if Big Templete mode is Bottom
     *         false, if Big Templete mode is not Bottom
     */
    public boolean isBigTempleteBottomAligned(boolean isPreview) {
        if (isPreview) {
            // Unlike getBigTemplete, this does not store the align.
            return getBigTempleteAlign(mPreviewDimension) == VideoAlign.BOTTOM;
        } else {
            return getBigTempleteAlign(mPeerDimension) == VideoAlign.BOTTOM;
        }
    }


    /**
     * Set peer dimension once new video width/height frame info received.
     *
     * @param dimen PeerDimension mark with width and height
     */
    public void setPeerDimension(VideoDimension dimen) {
        // Copies into the existing instance, so the object returned by getPeerDimension sees the
        // new values. The log is written only on change.
        if (!mPeerDimension.isSame(dimen)) {
            VideoCallLog.video(TAG + "setPeerDimension - Dimension : "
                    + mPeerDimension.toString() + " -> " + dimen.toString());
            mPeerDimension.update(dimen);
        }
    }

    /**
     * Set preview dimension once local video width/height information received.
     *
     * @param dimen PreviewDimension mark with width and height
     */
    public void setPreviewDimension(VideoDimension dimen) {
        // Copies into the existing instance, so the object returned by getPreviewDimension sees
        // the new values.
        if (!mPreviewDimension.isSame(dimen)) {
            VideoCallLog.video(TAG + "setPreviewDimension - Dimension : "
                    + mPreviewDimension.toString() + " -> " + dimen.toString());
            mPreviewDimension.update(dimen);
        }
    }

    /**
     * Update video align related information before any video windows flush.
     *
     * @param metrics VideoCallMetrics to get corresponding information
     */
    public void update(VideoCallMetrics metrics, Context context) {
        // A null metrics leaves every previous value in place.
        if (null != metrics) {
            mDensity = metrics.density;
            mIsMultiWindowUX = metrics.isMultiWindowUX();
            mIsLandScapeUX = metrics.isLandscapeUX();
            mIsPhoneUX = metrics.isPhoneUX();
            mCardMetrics.update(metrics, context);
            // When the navigation bar can't be used, the earlier width is kept rather than reset
            // to 0.
            if (metrics.canUseNavigationBar()) {
                mNavigationBarWidth = ScreenControlUtils.getNavigationBarWidth(context);
            }
            int viewWidth = metrics.widthPixels;
            int viewHeight = metrics.heightPixels;
            // In PHONE video UX the zone height excludes the navigation bar height. Only the zone
            // size is set here; its position is not touched.
            if (ScreenControlUtils.hasNavigationBar(metrics.getInCallActivity()) &&
                    metrics.getVideoUXMode() == VideoCallMetrics.VideoUXMode.PHONE) {
                viewHeight -= ScreenControlUtils.getNavigationBarHeight(
                        InCallApp.getInstance().getApplicationContext());
            }
            mVideoZone.setSize(viewWidth, viewHeight);
        }
    }
}

/*
 * Drives the sticker image view for a subscriber screen. loadStickerContent decodes a GIF from a
 * URI into the bound view with Glide, remembers that URI and tells the subscriber view the sticker
 * is shown. After a swipe dismissal, the sticker view calls notifyStickerVisibleChanged(false)
 * back. onCreate registers with AgifManager, and onDestroy unregisters and drops both view
 * references, so setStickerView must come before any load or visibility call.
 */
package com.android.incallui.agif.subscriber;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.android.incallui.InCallApp;
import com.android.incallui.agif.AgifManager;
import com.android.incallui.agif.IAgifListener;
import com.android.incallui.util.VoiceCallAppLogging;

public class AgifSubscriberPresenter implements IAgifSubscriberContract.Presenter {
    private static final String TAG = "AgifSubscriberPresenter";
    AgifManager mAgifManager = AgifManager.getInstance();
    IAgifListener mAgifListener = createAgifListener();
    private Uri mCurrentAgifUri;
    Context mContext;
    IAgifSubscriberContract.View mSubscriberView;
    AgifStickerImageView mStickerView;

    public AgifSubscriberPresenter(IAgifSubscriberContract.View view) {
        this.mSubscriberView = view;
        this.mContext = InCallApp.getInstance();
    }

    private IAgifListener createAgifListener() {
        return new IAgifListener() {
            @Override
            public void onShowCallStickersChanged(boolean showCallSticker) {
            }

            @Override
            public void onAgifDataSetChanged() {
            }
        };
    }

    private void setCurrentAgifUri(Uri currentAgifUri) {
        this.mCurrentAgifUri = currentAgifUri;
    }

    public Uri getCurrentAgifUri() {
        return this.mCurrentAgifUri;
    }

    @Override
    public void loadStickerContent(Uri stickerUri) {
        if (this.mStickerView == null) {
            Log.e(TAG, "loadStickerContent: mStickerView is NULL");
            return;
        }
        // DATA caching keeps the source GIF bytes on disk rather than the decoded result. Glide
        // loads asynchronously, so the URI is recorded and visibility reported before the image
        // may actually appear.
        Glide.with(this.mContext).asGif().load(stickerUri).fitCenter().diskCacheStrategy(DiskCacheStrategy.DATA).into(this.mStickerView);
        setCurrentAgifUri(stickerUri);
        if (this.mSubscriberView == null) {
            Log.e(TAG, "loadStickerContent: mStickerView is NULL");
        } else {
            notifyStickerVisibleChanged(true);
        }
    }

    /**
     * The subscriber view must still be set, so this cannot be called after onDestroy. Hiding also
     * clears the remembered URI, so getCurrentAgifUri then returns null.
     */
    void notifyStickerVisibleChanged(boolean visible) {
        this.mSubscriberView.onStickerVisibleChanged(visible);
        if (!visible) {
            setCurrentAgifUri(null);
            VoiceCallAppLogging.agifScreen_removeAgif();
        }
    }

    public void onCreate() {
        this.mAgifManager.addSubscriberListener(this);
    }

    public void onDestroy() {
        this.mSubscriberView = null;
        this.mStickerView = null;
        this.mAgifManager.removeSubscriberListener(this);
    }

    @Override
    public void setStickerView(AgifStickerImageView stickerView) {
        this.mStickerView = stickerView;
        this.mStickerView.setPresenter(this);
    }

    @Override
    public void setStickerVisibility(boolean visible) {
        // Hiding uses GONE, so the sticker takes no layout space. setStickerView must have been
        // called first.
        this.mStickerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

/*
 * Hands a TextureView's surface to a call's video adapter as the early media surface.
 * onSurfaceTextureAvailable wraps the texture in a Surface, and showEarlyMedia passes it on only
 * while the call is DIALING with early media, recording the handoff in mInitialized. clear
 * detaches the surface from the adapter and hides the view, and onSurfaceTextureDestroyed also
 * releases the Surface and the texture. updateCall moves to a new call after clearing the old one.
 */
package com.android.incallui.fragment.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.android.incallui.Call;
import com.android.incallui.Log;

import java.util.Objects;

// This class is used to manage the early media surface of call
public class EarlyMediaSurface implements TextureView.SurfaceTextureListener {

    private String LOG_TAG = "EarlyMediaSurface";

    private Call mCall;
    private TextureView mTextureView;

    /**
     * True only after the saved surface was given to the current call's adapter; clear and
     * showEarlyMedia branch on it.
     */
    private boolean mInitialized = false;

    private Surface mSavedSurface;
    private SurfaceTexture mSavedSurfaceTexture;

    public EarlyMediaSurface(Call call, TextureView textureView) {
        mCall = call;
        if (textureView != null) {
            mTextureView = textureView;
            mTextureView.setVisibility(View.VISIBLE);
            // Registering again is skipped when this object is already the listener.
            if (mTextureView.getSurfaceTextureListener() != this) {
                mTextureView.setSurfaceTextureListener(this);
            }
        }
    }
    /**
     * hide surface texture view.
     * clear api reference to release surface.
     */
    private void hideEarlyMedia() {
        if (mTextureView != null) {
            mTextureView.setVisibility(View.GONE);
        }
        if (mCall != null) {
            mCall.getVideoAdapter().setEarlyMediaSurface(null);
            mInitialized = false;
        }
    }

    private void setDoneWithSurface() {
        // Detaches the surface from the adapter before releasing it, so the adapter is not left
        // holding a released surface.
        clear();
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
     * hide early media if it is shown.
     */
    public void clear() {
        if (mInitialized) {
            hideEarlyMedia();
        }
    }

    @Override
    public void  onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Log.d(LOG_TAG , "onSurfaceTextureAvailable");
        // A new Surface is made only for a different texture; the same texture keeps its existing
        // Surface.
        if (mSavedSurfaceTexture != surfaceTexture) {
            mSavedSurfaceTexture = surfaceTexture;
            mSavedSurface = new Surface(mSavedSurfaceTexture);
        }

        showEarlyMedia();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Log.d(LOG_TAG , "onSurfaceTextureDestroyed");
        if (mSavedSurfaceTexture == surfaceTexture) {
            setDoneWithSurface();
        }
        // True when no saved texture is left, either released just above or never saved; false
        // when a different texture is still saved.
        return mSavedSurfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * show surface texture view.
     * pass the saved surface to the video adapter of a dialing early media call.
     */
    public void showEarlyMedia() {
        if (!mInitialized) {
            if (mCall != null && mCall.getState() == Call.State.DIALING
                    && mCall.getCallDetails().isEarlyMedia()) {
                // With no surface yet nothing happens; the handoff is tried again from
                // onSurfaceTextureAvailable.
                if (mSavedSurface != null) {
                    mCall.getVideoAdapter().setEarlyMediaSurface(mSavedSurface);
                    mInitialized = true;
                }
            }
        } else {
            if (mTextureView != null) {
                mTextureView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * update call.
     * if saved surface is null, just set textview's surfacetexture listener.
     *
     * @param call
     */
    public void updateCall(Call call) {
        // A null or equal call keeps the current state; a different call is cleared first so the
        // old call's adapter drops the surface.
        if (call != null && !Objects.equals(mCall, call)) {
            clear();
            mCall = call;
        }

        if (mSavedSurface != null) {
            showEarlyMedia();
        } else {
            Log.d(LOG_TAG , "mSavedSurface is null,may need set Listener ");
            if (mTextureView != null) {
                mTextureView.setVisibility(View.VISIBLE);
                if (mTextureView.getSurfaceTextureListener() != this) {
                    Log.d(LOG_TAG , "set Listener again ");
                    mTextureView.setSurfaceTextureListener(this);
                }
            }
        }
    }
}

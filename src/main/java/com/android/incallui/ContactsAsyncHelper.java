/*
 * Reads a contact photo on a single background thread and delivers it to a listener on the main
 * thread. The MIME type chooses the path: a GIF that yields a Movie is reported through
 * onGifImageLoadComplete, anything else is decoded as a drawable and reported through
 * onImageLoadComplete. The token and cookie are passed back untouched so the caller can match each
 * result to its request.
 */
package com.android.incallui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.incallui.gif.GifDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a contact's photo off the main thread and reports it on the main thread. An animated GIF
 * photo is reported as a GifDrawable, any other image as a drawable and its bitmap.
 */
public class ContactsAsyncHelper {
    private static final String TAG = ContactsAsyncHelper.class.getSimpleName();
    /**
     * One worker thread for every request, so loads run one at a time in the order they were
     * started.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public interface OnImageLoadCompleteListener {
        void onImageLoadComplete(int token, Drawable photo, Bitmap photoIcon, boolean isGif,
                Object cookie);

        void onGifImageLoadComplete(int token, GifDrawable gifPhoto, boolean isGif, Object cookie);
    }

    private ContactsAsyncHelper() {
    }

    public static void startObtainPhotoAsync(final int token, Context context, final Uri displayPhotoUri,
            final OnImageLoadCompleteListener listener, final Object cookie) {
        // Without a uri the listener is never called at all.
        if (displayPhotoUri == null) {
            Log.w(TAG, "Uri is missing");
            return;
        }
        // The background task holds only the application context, not the one passed in.
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean isGif = "image/gif".equals(
                        appContext.getContentResolver().getType(displayPhotoUri));
                final Movie movie = isGif ? GifDrawable.getMovie(appContext, displayPhotoUri) : null;
                Drawable photo = null;
                // A GIF whose Movie cannot be built falls through to the ordinary decode, so it is
                // still reported, as a still image.
                if (movie == null) {
                    try (InputStream is = appContext.getContentResolver()
                            .openInputStream(displayPhotoUri)) {
                        photo = Drawable.createFromStream(is, displayPhotoUri.toString());
                    } catch (IOException | RuntimeException e) {
                        // Read or decode errors are logged and leave the photo null; the listener
                        // is still called, with a null drawable and icon.
                        Log.w(TAG, "Error opening photo input stream: " + e);
                    }
                }
                final Drawable loaded = photo;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (movie != null) {
                            listener.onGifImageLoadComplete(token, new GifDrawable(movie), true,
                                    cookie);
                        } else {
                            // Only a bitmap drawable gives an icon; any other drawable type is
                            // reported with a null bitmap.
                            Bitmap icon = loaded instanceof BitmapDrawable
                                    ? ((BitmapDrawable) loaded).getBitmap() : null;
                            listener.onImageLoadComplete(token, loaded, icon, false, cookie);
                        }
                    }
                });
            }
        });
    }
}

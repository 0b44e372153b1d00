/*
 * Stand-in for the contacts library's ContactPhotoManager (AOSP app code that no registry
 * serves): puts the photo at a contact or directory URI into an ImageView, or a default image.
 */
package com.android.contacts.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

public class ContactPhotoManager {
    public static class DefaultImageRequest {
        public final String displayName;
        public final String identifier;
        public final boolean isCircular;

        public DefaultImageRequest(String displayName, String identifier, boolean isCircular) {
            this.displayName = displayName;
            this.identifier = identifier;
            this.isCircular = isCircular;
        }
    }

    private static ContactPhotoManager sInstance;
    private final Context mContext;

    private ContactPhotoManager(Context context) {
        mContext = context;
    }

    public static synchronized ContactPhotoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactPhotoManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void loadDirectoryPhoto(ImageView view, Uri photoUri, boolean darkTheme,
            boolean isCircular, DefaultImageRequest defaultImageRequest) {
        Drawable photo = null;
        // Reads and decodes the photo on the calling thread, with no cache, and ignores darkTheme,
        // isCircular and the default request; the library's manager loads photos in the background
        // and draws its default avatar from that request.
        try (InputStream is = mContext.getContentResolver().openInputStream(photoUri)) {
            photo = Drawable.createFromStream(is, photoUri.toString());
        } catch (Exception e) {
            photo = null;
        }
        if (photo != null) {
            view.setImageDrawable(photo);
        } else {
            view.setImageResource(android.R.drawable.sym_def_app_icon);
        }
    }
}

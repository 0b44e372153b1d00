/*
 * Loads an image from a content URI through the application context's content resolver. It decodes
 * the image, optionally downsampled, and can wrap it as a drawable. A null context or an I/O
 * failure gives null instead of an exception.
 */
package com.android.incallui.modelimpl.common;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.android.incallui.common.logmodule.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static Bitmap getBitmap(
            final Context context, final Uri uri, final int inSampleSize) {

        // A null context leaves the resolver null, which is logged and returned as null.
        final ContentResolver contentResolver =
                Optional.ofNullable(context)
                        .map(Context::getApplicationContext)
                        .map(Context::getContentResolver)
                        .orElse(null);
        if (contentResolver == null) {
            Logger.error(TAG, "couldn't get the content resolver");
            return null;
        }
        try {
            // The stream is closed by try-with-resources. An `IOException` from opening the URI or
            // reading it ends in null.
            try (
                    final InputStream inputStream =
                            contentResolver.openInputStream(uri)) {
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // `inSampleSize` 4 decodes at a quarter of the width and height, about 1/16 of the
                // pixels; 1 or less decodes at full size.
                opts.inSampleSize = inSampleSize;
                return BitmapFactory.decodeStream(inputStream, null, opts);
            }
        } catch (final IOException ioe) {
            Logger.error(TAG, "Invalid Uri : " + ioe.getMessage());
            return null;
        }
    }

    public static Drawable getDrawable(final Context context, final Uri uri) {
        // A sample size of 1 means no downsampling.
        return getDrawable(context, uri, 1);
    }

    public static Drawable getDrawable(
            final Context context, final Uri uri, final int inSampleSize) {
        final Bitmap bitmap = getBitmap(context, uri, inSampleSize);
        if (bitmap == null) {
            return null;
        }
        // Uses the caller's context resources, not the application context, for the drawable's
        // density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}

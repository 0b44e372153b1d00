/*
 * Wraps an android.graphics.Movie, typically a decoded GIF, as a Drawable that scales, centers and
 * optionally animates it. The static getMovie loaders decode from a resource id, a content Uri or
 * a File, and return a Movie only when its width, height and duration are all positive. draw picks
 * the frame from the time elapsed since start, recomputes the cached scale and offset only when
 * the canvas size or scale mode changes, and requests another draw while playing. start and stop
 * toggle playback; centerCrop and fitCenter choose the scale mode and flag the cached geometry for
 * recomputation.
 */
package com.android.incallui.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    private static String LOG_TAG;
    private final Movie mMovie;
    private float mScale;
    private int mMeasureWidth;
    private int mMeasureHeight;
    private PointF mPosition;
    private boolean mIsPlay;
    private boolean mNeedUpdates;
    private boolean mIsCenterCrop;
    private long mUptimeMillis;

    static {
        GifDrawable.LOG_TAG = "GifDrawable";
    }

    public GifDrawable(final Movie movie) {
        this.mIsPlay = false;
        this.mUptimeMillis = 0L;
        this.mScale = 1.0f;
        this.mPosition = new PointF();
        this.mIsCenterCrop = false;
        this.mMovie = movie;
        this.mNeedUpdates = (this.mMovie != null && this.mMovie.width() > 0 && this.mMovie.height() > 0);
        // Makes center-crop the default; because mIsCenterCrop was just set false, this also sets
        // mNeedUpdates so the first draw computes scale and position.
        this.centerCrop();
    }

    public static Movie getMovie(final Context context, final int n) {
        return getMovie(context, Uri.parse("android.resource://" + context.getResources().getResourcePackageName(n) + '/' + context.getResources().getResourceTypeName(n) + '/' + context.getResources().getResourceEntryName(n)));
    }

    public static Movie getMovie(final Context context, final Uri uri) {
        InputStream openInputStream = null;
        try {
            openInputStream = context.getContentResolver().openInputStream(uri);
            final Movie decodeStream = Movie.decodeStream(openInputStream);
            // A decode with no size or no duration falls through to return null, so callers only
            // receive a usable Movie or null.
            if (decodeStream != null && decodeStream.width() > 0 && decodeStream.height() > 0 && decodeStream.duration() > 0) {
                return decodeStream;
            }
        } catch (IOException ex) {
            Log.d(GifDrawable.LOG_TAG, "getMovie : IOException");
        } finally {
            if (openInputStream != null) {
                try {
                    openInputStream.close();
                } catch (IOException ex2) {
                    Log.d(GifDrawable.LOG_TAG, "getMovie : IOException");
                }
            }
        }
        return null;
    }

    public static Movie getMovie(final Context context, final File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            final Movie decodeStream = Movie.decodeStream(fileInputStream);
            if (decodeStream != null && decodeStream.width() > 0 && decodeStream.height() > 0 && decodeStream.duration() > 0) {
                return decodeStream;
            }
        } catch (IOException ex) {
            Log.d(GifDrawable.LOG_TAG, "getMovie : IOException");
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex2) {
                    Log.d(GifDrawable.LOG_TAG, "getMovie : IOException");
                }
            }
        }
        return null;
    }

    private void updateProperties(final int mMeasureWidth, final int mMeasureHeight) {
        // Skips recomputation unless a mode change flagged it or the canvas size differs from the
        // cached one.
        if (!this.mNeedUpdates && this.mMeasureWidth == mMeasureWidth && this.mMeasureHeight == mMeasureHeight) {
            return;
        }
        this.mNeedUpdates = false;
        this.mMeasureWidth = mMeasureWidth;
        this.mMeasureHeight = mMeasureHeight;
        if (this.mIsCenterCrop) {
            // Example with a 200x100 canvas and a 100x100 movie: crop takes max(2, 1) = 2 and
            // overflows vertically, while fit takes min(2, 1) = 1 and leaves side margins.
            this.mScale = Math.max((float) this.mMeasureWidth / this.mMovie.width(), (float) this.mMeasureHeight / this.mMovie.height());
        } else {
            this.mScale = Math.min((float) this.mMeasureWidth / this.mMovie.width(), (float) this.mMeasureHeight / this.mMovie.height());
        }
        // The offset is in movie units because the canvas is scaled before drawing, hence the
        // division by scale. For the crop example, x = (200 - 200) / 4 = 0 and y = (100 - 200) / 4
        // = -25, which shifts the movie up 50 canvas pixels to center the overflow.
        this.mPosition.x = (this.mMeasureWidth - this.mMovie.width() * this.mScale) / (this.mScale * 2.0f);
        this.mPosition.y = (this.mMeasureHeight - this.mMovie.height() * this.mScale) / (this.mScale * 2.0f);
    }

    public void centerCrop() {
        if (!this.mIsCenterCrop) {
            this.mIsCenterCrop = true;
            this.mNeedUpdates = true;
        }
    }

    public void draw(final Canvas canvas) {
        if (this.mMovie == null) {
            return;
        }
        if (this.mMovie.duration() != 0) {
            if (this.mIsPlay) {
                // Elapsed milliseconds modulo duration loop the animation; 2500 ms elapsed with a
                // 1000 ms duration shows the frame at 500 ms.
                this.mMovie.setTime((int) (SystemClock.uptimeMillis() - this.mUptimeMillis) % this.mMovie.duration());
            } else {
                // While stopped, the first frame is shown and the base time keeps moving forward.
                this.mMovie.setTime(0);
                this.mUptimeMillis = SystemClock.uptimeMillis();
            }
        }
        this.updateProperties(canvas.getWidth(), canvas.getHeight());
        // Save and restore keep the scale from leaking into whatever draws on this canvas
        // afterward.
        final int saveCount = canvas.save();
        canvas.scale(this.mScale, this.mScale);
        this.mMovie.draw(canvas, this.mPosition.x, this.mPosition.y);
        canvas.restoreToCount(saveCount);
        if (this.mIsPlay) {
            // Invalidating from inside draw schedules the next frame, so the animation advances
            // for as long as it is playing.
            this.invalidateSelf();
        }
    }

    public void fitCenter() {
        if (this.mIsCenterCrop) {
            this.mIsCenterCrop = false;
            this.mNeedUpdates = true;
        }
    }

    public int getOpacity() {
        return 0;
    }

    public void setAlpha(final int n) {
    }

    public void setColorFilter(final ColorFilter colorFilter) {
    }

    public void start() {
        if (!this.mIsPlay) {
            // Taking the current time as the base makes playback begin at frame 0.
            this.mUptimeMillis = SystemClock.uptimeMillis();
            this.mIsPlay = true;
            this.invalidateSelf();
        }
    }

    public void stop() {
        if (this.mIsPlay) {
            this.mUptimeMillis = 0L;
            this.mIsPlay = false;
            this.invalidateSelf();
        }
    }
}

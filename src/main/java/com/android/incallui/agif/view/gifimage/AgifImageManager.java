/*
 * Shows one decoded GIF Movie as a card inside a container view, sizes it for the screen or the
 * call popup, and lets the user swipe it away. Callers pass a Movie to setImagePath, which
 * computes the target width and height, and then call startAgifAnimate. That method draws one
 * frame and, when the movie has a duration, starts a thread that posts updateAgifView to the
 * handler every 50 ms. updateAgifView renders the frame for the current uptime into a new bitmap
 * and shows it in imageView. A drag past half the card width runs animateForSlideOut, whose end
 * handler stops the animation, hides the container and calls clear, which drops the movie, the
 * bitmap and the views.
 */
package com.android.incallui.agif.view.gifimage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.R;
import com.android.incallui.UiAdapter;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.VoiceCallAppLogging;

import java.io.File;

public class AgifImageManager {
    private Context mContext;
    private static final String TAG = "AgifImageManager";

    private Movie movie = null;
    /**
     * Movie length in ms; zero means a single still frame is drawn and no animation thread is
     * started.
     */
    private int duration = 0;
    private Canvas canvas = null;
    private Bitmap bitmap = null;

    /**
     * Target size in pixels of the rendered bitmap, set by setImagePath from the movie size and
     * the display limits, not the movie's own size.
     */
    private int width = 0;
    private int height = 0;
    private View mContainer = null;
    private ImageView imageView = null;
    /**
     * Loop condition for the animation thread, cleared by stopAgifAnimate and by clear.
     */
    private boolean bAnimate = false;
    private Thread mAnimateThread = null;

    private Uri mUri = null;
    private File mFile = null;
    /**
     * Draw offset of the movie in unscaled movie units, recomputed each frame to center it in the
     * target size.
     */
    private PointF mPosition = new PointF();
    /**
     * Limits the background-colour update to the first rendered frame of this manager.
     */
    private boolean isSetBackground = false;

    private static final float DEFAULT_PANEL_ALPHA = 1.0f;

    private static final int EXPAND_NOTIFICATIONS_PANEL_THRESHOLD = 800;

    private float dx;
    private float mStartPointX;

    protected int mDisplayWidth;
    protected int mDisplayHeight;

    public Uri getUri() {
        return mUri;
    }

    public File getFile() {
        return mFile;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Set while the slide-out runs, so that neither animation starts on top of it; cleared in the
     * slide-out's end handler.
     */
    private boolean mIsHideAnimationRunning = false;


    public AgifImageManager(ImageView imageView, View container, Context context, Uri uri, File file) {
        mContext = context;
        mContainer = container;
        this.imageView = imageView;
        this.mUri = uri;
        this.mFile = file;
        // Swipe-to-dismiss is wired only when no call popup service exists; in popup mode this
        // class sets no touch handling on the container.
        if (InCallPresenter.getInstance().getCallPopupService() == null) {
            mContainer.setOnTouchListener(mViewTouchListener);
        }
    }

    /**
     * Prefers the content view size from UiAdapter and falls back to the activity's default
     * display size when either dimension is not positive. If neither source is available, the
     * previous values remain, which are zero at first.
     */
    private void setDisplaySize() {
        if (UiAdapter.getInstance().getContentViewSize() != null) {
            Point pt = UiAdapter.getInstance().getContentViewSize();
            mDisplayWidth = pt.x;
            mDisplayHeight = pt.y;

            Log.d(TAG, "setDisplaySize getContentViewSize - mDisplayWidth : " + mDisplayWidth +
                    " mDisplayHeight : " + mDisplayHeight);
        }

        if (mDisplayWidth <= 0 || mDisplayHeight <= 0) {
            InCallActivity incallActivity
                    = InCallPresenter.getInstance().getActivity();
            if (incallActivity != null) {
                Display display = incallActivity.
                        getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                mDisplayWidth = point.x;
                mDisplayHeight = point.y;

                Log.d(TAG, "setDisplaySize getDefaultDisplay - mDisplayWidth : " + mDisplayWidth +
                        " mDisplayHeight : " + mDisplayHeight);
            }
        }
    }


    /**
     * Always returns true, so the container consumes every touch. The two fields carry the
     * ACTION_DOWN positions over to the later move events.
     */
    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        float initialPositionX;
        float initialTouchX;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int action = motionEvent.getAction();
            float panelAlpha = DEFAULT_PANEL_ALPHA;

            // Once clear has nulled mContainer, touches are swallowed without effect.
            if (null == mContainer) {
                return true;
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    initialPositionX = mContainer.getX();
                    initialTouchX = motionEvent.getRawX();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    animateForDefaultPosition();
                    break;
                case MotionEvent.ACTION_UP:
                    animateForDefaultPosition();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Raw screen x is used, so the delta is not skewed by the container moving
                    // under the finger.
                    float dx = motionEvent.getRawX() - initialTouchX;
                    int absDx = Math.abs((int) dx);
                    if (absDx > 0) {
                        // Alpha falls linearly with the drag distance: on a 1000 px wide view, a
                        // 300 px drag gives 0.7, and a 600 px drag gives 0.4, which dismisses the
                        // card.
                        panelAlpha = DEFAULT_PANEL_ALPHA - (float) absDx
                                / view.getMeasuredWidth();
                    }

                    if (panelAlpha < 0.5f) { // dismiss this card
                        boolean isLeft = dx < 0;
                        animateForSlideOut(isLeft);
                        CallList callList = CallList.getInstance();
                        // The call chosen for display has its GIF URI cleared as the card is
                        // dismissed.
                        Call call = InCallUtils.getCallToDisplay(callList, null, false);
                        if (call != null) {
                            call.setAgifUri(null);
                        }
                    } else {
                        mContainer.setAlpha(panelAlpha);
                        // A duration of 0 makes the card follow the finger at once; x is absolute,
                        // so the delta is added to where the card was at ACTION_DOWN.
                        mContainer.animate().x(initialPositionX + dx).setDuration(0).start();

                        Log.i(TAG, "onTouch: deltaX-" + dx + " getX()-" + mContainer.getX());
                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Full display width in pixels, used as the slide-out distance so the card travels a full
     * screen width.
     */
    public int getMaxX() {
        final DisplayMetrics resources = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(resources);
        return resources.widthPixels;
    }

    private void animateForDefaultPosition() {
        if (mContainer != null && mContainer.getVisibility() == View.VISIBLE) {
            // Skipped during a slide-out, so lifting the finger does not pull a dismissing card
            // back.
            if (mIsHideAnimationRunning) {
                return;
            }
            Log.d(TAG, "animateForDefaultPosition:");
            Resources resources = mContext.getResources();
            int duration = resources.getInteger(R.integer.agif_card_image_slide_out_anim_duration);
            ObjectAnimator animatorX
                    = ObjectAnimator.ofFloat(mContainer, View.TRANSLATION_X, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animatorX);
            animatorSet.setDuration(duration)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (mContainer != null) {
                                mContainer.animate().cancel();
                                // Alpha is not animated; it is restored here, so a faded card
                                // returns to full opacity when the animation ends.
                                mContainer.setAlpha(DEFAULT_PANEL_ALPHA);
                                mContainer.setTranslationX(0f);
                            }
                        }
                    });
            animatorSet.start();
        }
    }

    private void animateForSlideOut(boolean isLeft) {
        if (mContainer != null && mContainer.getVisibility() == View.VISIBLE) {
            if (mIsHideAnimationRunning) {
                return;
            }
            // Set before starting, so further move events while the finger is still down do not
            // start more slide-outs.
            mIsHideAnimationRunning = true;
            Log.d(TAG, "animateForSlideOut:" + isLeft);
            Resources resources = mContext.getResources();
            int duration = resources.getInteger(R.integer.agif_card_image_slide_out_anim_duration);
            float delta = isLeft ? -getMaxX() : getMaxX();
            ObjectAnimator animatorX
                    = ObjectAnimator.ofFloat(mContainer, View.TRANSLATION_X, delta);
            ObjectAnimator animatorA
                    = ObjectAnimator.ofFloat(mContainer, View.ALPHA, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            // Movement and fade run together over the same duration, taken from a resource.
            animatorSet.play(animatorX).with(animatorA);
            animatorSet.setDuration(duration)
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mIsHideAnimationRunning = false;
                            // The container is reset and hidden before clear, because clear nulls
                            // mContainer and these calls would then have nothing to act on.
                            stopAgifAnimate();
                            mContainer.animate().cancel();
                            mContainer.setAlpha(DEFAULT_PANEL_ALPHA);
                            mContainer.setTranslationX(0f);
                            VoiceCallAppLogging.agifScreen_removeAgif();
                            UiAdapter.getInstance().updateAgifContainer(false);
                            clear();
                        }
                    });
            animatorSet.start();
        }
    }

    private Handler handler = new Handler();

    public void setAGifBackground(Context mContext, View layout) {
        if (layout != null) {
            if (InCallPresenter.getInstance().getCallPopupService() != null) {
                layout.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.sec_agif_popup_background));
            } else {
                layout.setBackgroundDrawable(mContext.getResources()
                        .getDrawable(R.drawable.sec_agif_background));
            }
        }
    }

    public void setImagePath(Movie movie) {
        // A max height of zero makes the two-argument form fall back to half the display width.
        setImagePath(movie, 0);
    }

    public void setImagePath(Movie movie, int maxHeight) {
        this.movie = movie;

        if (this.movie != null) {
            setDisplaySize();
            // Width limit is 80 percent of the display width; the height limit is the given value,
            // or half the display width when that value is not positive. Popup mode replaces both
            // with fixed dimensions.
            int maxWidth = (int) (mDisplayWidth * 0.8);
            int maxMovieHeight = maxHeight;
            if (maxMovieHeight <= 0) {
                maxMovieHeight = (int) (mDisplayWidth * 0.5);
            }
            if (InCallPresenter.getInstance().getCallPopupService() != null) {
                maxWidth = (int) mContext.getResources().
                        getDimension(R.dimen.sec_primary_call_agif_photo_width_popup);
                maxMovieHeight = (int) mContext.getResources().
                        getDimension(R.dimen.sec_primary_call_agif_photo_height_popup);
            }

            duration = this.movie.duration();
            width = this.movie.width();
            height = this.movie.height();

            float ratio;

            Log.d(TAG, "Movie : " + this.movie.width() + ", " + this.movie.height());

            if (InCallPresenter.getInstance().getCallPopupService() != null) {
                // In popup mode the size is only ever reduced, keeping the aspect ratio. A wide
                // image is checked against maxWidth first and against maxMovieHeight only when it
                // already fits that width. A tall or square image is checked in the reverse order.
                if (width > height) {
                    if (maxWidth < width) {
                        height = (int) (((float) maxWidth / width) * height);
                        width = maxWidth;
                    } else if (maxMovieHeight < height) {
                        width = (int) (((float) maxMovieHeight / height) * width);
                        height = maxMovieHeight;
                    }
                } else {
                    if (maxMovieHeight < height) {
                        width = (int) (((float) maxMovieHeight / height) * width);
                        height = maxMovieHeight;
                    } else if (maxWidth < width) {
                        height = (int) (((float) maxWidth / width) * height);
                        width = maxWidth;
                    }
                }

            } else {
                // Outside popup mode the image is scaled up or down to fill the limit box while
                // keeping its aspect ratio. Example with maxWidth 800 and maxMovieHeight 500:
                // 400x200 scales by 2 to 800x400. 300x250 would scale by 2.67 to a height above
                // 500, so it scales by 2 instead, to 600x500.
                if (width > height) {
                    ratio = (float) maxWidth / width;

                    if (maxMovieHeight < height * ratio) {
                        ratio = (float) maxMovieHeight / height;

                        width = (int) (width * ratio);
                        height = maxMovieHeight;
                    } else {
                        width = (int) (width * ratio);
                        height = (int) (height * ratio);
                    }
                } else {
                    // Tall or square images are fitted by height first: 200x400 scales by 1.25 to
                    // 250x500, which is within the 800 width.
                    ratio = (float) maxMovieHeight / height;

                    if (maxWidth < width * ratio) {
                        ratio = (float) maxWidth / width;

                        width = maxWidth;
                        height = (int) (height * ratio);
                    } else {
                        width = (int) (width * ratio);
                        height = (int) (height * ratio);
                    }
                }

                Log.d(TAG, "maxWidth : " + maxWidth + " maxHeight : " + maxMovieHeight +
                        " ratio: " + ratio);
            }
            Log.d(TAG, "duration : " + duration + ", [" + width + ", " + height + "]");
        }
    }

    public void startAgifAnimate() {
        bAnimate = true;

        if (duration == 0) {
            updateAgifView();
        } else {
            // One frame is drawn at once, so the card is not blank until the first tick.
            updateAgifView();

            // The thread only schedules redraws. Every draw runs on the handler's thread, which is
            // the thread that created this manager, so the view and the bitmap are only touched
            // there.
            mAnimateThread = new Thread() {
                public void run() {
                    while (bAnimate) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateAgifView();
                            }
                        });

                        try {
                            // About twenty redraw requests per second; each one picks the frame
                            // for the current time, so playback speed follows the clock rather
                            // than the tick count.
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            // Restoring the interrupt flag makes the next loop check return, which
                            // ends the thread.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }; // end Thread

            mAnimateThread.start();
        }
    }

    public void stopAgifAnimate() {
        bAnimate = false;

        // The interrupt only wakes a sleeping thread early; bAnimate is what stops the loop.
        if (mAnimateThread != null && mAnimateThread.isAlive()) {
            mAnimateThread.interrupt();
        }

        if (imageView != null) {
            // Clears the frame on screen; the bitmap object itself stays until init or the next
            // frame recycles it.
            imageView.setImageBitmap(null);
        }
    }

    public void clear() {
        // The thread is not interrupted here; its loop exits at the next check of bAnimate, and
        // redraws already posted find movie null and do nothing.
        bAnimate = false;

        init();

        mUri = null;
        imageView = null;
        mContainer = null;
    }

    private void init() {
        if (movie != null) {
            movie = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void updateAgifView() {
        int relTime = 0;

        if (movie != null) {
            Context context = InCallApp.getInstance();

            float ratio = 1.0f;
            // The scale that makes the movie cover the target size. Example: for a 300x300 target
            // and a 200x100 movie, ratio is max(1.5, 3) = 3, and x is (300 - 600) / 6 = -50. After
            // scaling this shifts the movie 150 px left, cropping both sides equally.
            ratio = Math.max((float) width / (float) movie.width(),
                    (float) height / (float) movie.height());
            // The offsets are divided by ratio because the canvas is scaled before the movie is
            // drawn.
            mPosition.x = (width - movie.width() * ratio) / (ratio * 2.0f);
            mPosition.y = (height - movie.height() * ratio) / (ratio * 2.0f);

            long curTime = SystemClock.uptimeMillis();
            if (duration > 0) {
                // The frame time loops with the uptime clock: a duration of 2000 ms at an uptime
                // of 12345 ms gives 345 ms. A zero duration keeps frame time 0.
                relTime = (int) (curTime % duration);
            }

            // A new bitmap is built only when setTime returns true.
            if (movie.setTime(relTime)) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (imageView != null) {
                        // The view lets go of the old bitmap before it is recycled, so it never
                        // draws a recycled bitmap.
                        imageView.setImageBitmap(null);
                    }
                    bitmap.recycle();
                }
                try {
                    int arc = (int) context.getResources().
                            getDimension(R.dimen.sec_primary_call_agif_arc_size);
                    // A new ARGB_8888 bitmap at the target size for each frame; a zero width or
                    // height makes createBitmap throw IllegalArgumentException, which is caught
                    // below.
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(bitmap);

                    canvas.scale(ratio, ratio);

                    Paint paint = new Paint();
                    Rect rect = new Rect(0, 0, width, height);

                    RectF rectf = new RectF(0, 0, width, height);
                    paint.setAntiAlias(true);
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvas.drawBitmap(bitmap, rect, rect, paint);

                    // Drawn through the scaled canvas, so mPosition is given in movie units.
                    movie.draw(canvas, mPosition.x, mPosition.y);
                    canvas = null;

                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }

                    if (!isSetBackground) {
                        if (DesktopModeManager.getInstance().isDesktopMode() == false &&
                                InCallUISystemDB.isShowCallStickersEnabled()) {
                            // Set before the activity and popup checks, so the colour update is
                            // tried only once, even if neither is present yet.
                            isSetBackground = true;

                            InCallActivity incallActivity
                                    = InCallPresenter.getInstance().getActivity();
                            if (incallActivity != null && imageView != null) {
                                Drawable drawable = imageView.getDrawable();
                                // The activity background and the popup gradient both take the
                                // drawable of the first rendered frame.
                                incallActivity.updateBackgroundColor(drawable);
                            }
                            if (InCallPresenter.getInstance().getCallPopupService() != null &&
                                    imageView != null) {
                                Drawable drawable = imageView.getDrawable();
                                InCallPresenter.getInstance().getCallPopupService().getPopupContainer().updateGradientView(drawable);
                            }
                        }
                    }
                } catch (OutOfMemoryError oe) {
                    // A frame that runs out of memory is skipped, and the next tick tries again.
                    Log.d(TAG, "updateAgifView OutOfMemoryError");
                } catch (IllegalArgumentException ie) {
                    Log.d(TAG, "updateAgifView IllegalArgumentException : " + ie);
                    ie.printStackTrace();
                }
            }
        }
    }
}

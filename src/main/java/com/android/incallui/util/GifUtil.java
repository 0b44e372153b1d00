/*
 * Detects GIF content and plays animated GIFs into an ImageView, and also has static helpers that
 * clip a view to an oval or a rounded outline. An instance is used in order: supply an ImageView,
 * call setImagePath to decode the file into a Movie, then call startAnimate. startAnimate runs a
 * background loop that posts updateView every 50 ms to the instance's Handler, and stopAnimate or
 * clear ends that loop. updateView draws the current frame into a new bitmap and sets it on the
 * view, and clear also recycles that bitmap and drops the view.
 */
package com.android.incallui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.android.incallui.InCallApp;
import com.android.incallui.R;
import com.android.incallui.gif.GifDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifUtil {

    public static final int OVAL = 0;
    public static final int ROUND_RECT = 1;
    public static final int AGIF_ROUND_RECT = 2;
    public static final int AGIF_ROUND_RECT_POPUP = 3;
    private static final String TAG = "GifUtil";
    /**
     * Null until setImagePath decodes a file successfully. updateView does nothing while it is
     * null.
     */
    private Movie movie = null;
    @SuppressWarnings("unused")
    private int duration = 0;
    private int width, height;
    private String file;
    private Canvas canvas = null;
    private Bitmap bitmap = null;
    private ImageView iv = null;
    /**
     * Loop condition for the thread started by startAnimate. Setting it false lets the loop end
     * after at most one more 50 ms sleep.
     */
    private boolean bAnimate = false;
    /**
     * Created with the instance, so it posts to the Looper of the thread that built the object.
     * That thread must be the UI thread, because updateView touches the ImageView.
     */
    private Handler handler = new Handler();

    @SuppressWarnings("unused")
    public GifUtil() {}

    public GifUtil(ImageView iv) {
        this.iv = iv;
    }

    /**
     * Drops the decoded movie and recycles the last frame bitmap so that a new file or a clear
     * starts without it. duration, width and height are left as they were.
     */
    private void init() {
        if (movie != null) {
            movie = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @SuppressWarnings("unused")
    public static boolean isAGIF(Uri uri) {
        boolean isAgif = false;
        if (uri == null) {
            return isAgif;
        }
        try {
            InputStream inputStream = InCallApp.getInstance()
                    .getApplicationContext().getContentResolver()
                    .openInputStream(uri);

            if (inputStream != null) {
                try {
                    // Check the "GIF" signature in the first three bytes
                    byte[] buff = new byte[3];
                    inputStream.read(buff);
                    String temp = new String(buff);
                    if (!TextUtils.isEmpty(temp) && temp.equalsIgnoreCase("GIF")) {
                        isAgif = true;
                    }
                } finally {
                    inputStream.close();
                }
            }
        } catch (IOException e) {
        } catch (NullPointerException e) {
        }
        return isAgif;
    }

    /**
     * Unlike the Uri variant, this one reports true only for an animated image. The file must
     * decode as a Movie with a positive duration, so a still GIF or an unreadable file gives
     * false.
     */
    public static boolean isAGIF(String file) {
        boolean isAgif = false;
        Movie movie = Movie.decodeFile(file);
        if (movie != null) {
            if (movie.duration() > 0) {
                isAgif = true;
            } else {
                isAgif = false;
            }
        } else {
            isAgif = false;
        }
        Log.d(TAG, "isAGIF : " + isAgif);
        return isAgif;
    }

    /**
     * Starts the drawable 250 ms later on a Handler of the calling thread, not right away. A null
     * drawable is ignored.
     */
    public static void playGif(GifDrawable gif) {
        final GifDrawable fGif = gif;
        if (fGif != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fGif.start();
                }
            }, 250);
        }
    }

    /**
     * Clipping is turned on before the type is checked. The corner radius is read from resources
     * each time the outline is computed, so it follows the view's current size and resources.
     */
    public static void setOutline(View view, int type) {
        if (view != null) {
            view.setClipToOutline(true);

            switch (type) {
                case OVAL:
                    view.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline out) {
                            out.setOval(0, 0, view.getWidth(), view.getHeight());
                        }
                    });
                    break;
                case ROUND_RECT:
                    view.setOutlineProvider(new ViewOutlineProvider() {

                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0,
                                    view.getWidth(),
                                    view.getHeight(),
                                    view.getContext().getResources()
                                            .getDimension(
                                                    R.dimen.sec_primary_call_photo_round_rect_bg_radius));
                        }
                    });
                    break;
                case AGIF_ROUND_RECT:
                    view.setOutlineProvider(new ViewOutlineProvider() {

                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0,
                                    view.getWidth(),
                                    view.getHeight(),
                                    view.getContext().getResources()
                                            .getDimension(
                                                    R.dimen.sec_primary_call_agif_arc_size));
                        }
                    });
                    break;
                case AGIF_ROUND_RECT_POPUP:
                    view.setOutlineProvider(new ViewOutlineProvider() {

                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0,
                                    view.getWidth(),
                                    view.getHeight(),
                                    view.getContext().getResources()
                                            .getDimension(
                                                    R.dimen.sec_primary_call_agif_popup_arc_size));
                        }
                    });
                    break;
                // An unknown type leaves clipping on but keeps the view's existing outline
                // provider.
                default:
                    break;
            }
        }
    }

    /**
     * Stops the animation loop, then releases the movie and bitmap and forgets the view. Frames
     * that were already posted find a null movie and return early.
     */
    public void clear() {
        bAnimate = false;
        init();
        iv = null;
    }

    /**
     * Replaces any earlier movie. If decoding fails, movie stays null and updateView does nothing.
     */
    public void setImagePath(String file) {
        this.file = file;
        init();
        movie = Movie.decodeFile(this.file);
        Log.d(TAG, "Movie : " + movie);
        if (movie != null) {
            duration = movie.duration();
            width = movie.width();
            height = movie.height();
            Log.d(TAG, "duration : " + duration
                    + ", [" + width + ", " + height + "]");
        }
    }

    public void setImageView(ImageView iv) {
        this.iv = iv;
    }

    @SuppressWarnings("unused")
    public void startAnimate() {
        // Each call starts a new thread, so calling it again without stopAnimate runs two loops
        // that post updates side by side.
        bAnimate = true;
        new Thread() {
            @Override
            public void run() {
                while (bAnimate) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                        }
                    });
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            };
        }.start();
    }

    public void stopAnimate() {
        bAnimate = false;
    }

    public void updateView() {
        // A zero duration means a still image or nothing loaded, and it also keeps the modulo
        // below from dividing by zero.
        if (movie == null || duration == 0) {
            return;
        }

        // The frame position follows the uptime clock and wraps around the animation length. For
        // example, a duration of 1000 ms at an uptime of 123456 ms gives t = 456.
        int t = (int) (SystemClock.uptimeMillis() % duration);
        // A frame is redrawn only when setTime returns true. In that case the old bitmap is
        // recycled and a new one is made at the movie's size.
        if (movie.setTime(t)) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // The new bitmap is cleared to transparent before the frame is drawn, so transparent
            // areas of the GIF show what is behind the view.
            canvas.drawColor(android.graphics.Color.TRANSPARENT,
                    PorterDuff.Mode.CLEAR);
            movie.draw(canvas, 0, 0);
            canvas = null;
            if (iv != null) {
                iv.setImageBitmap(bitmap);
            }
        }
    }
}

/*
 * Gathers static graphics helpers for the in-call screens: px/dp conversion, bitmap cropping,
 * scaling, blurring and masking into circles, rectangles or rounded rectangles, background
 * gradient colors taken from a photo or the lock-screen wallpaper, round notification icons,
 * font-scale-capped text sizes, and ripple hotspot bounds. The class keeps no mutable state, and
 * where a Context is optional the methods fall back to the application context from InCallApp. The
 * circle, rectangle and rounded-rectangle methods turn their input into a bitmap with
 * getBitmapFromDrawable, scale it, paint an opaque mask shape and then draw the bitmap over it
 * with SRC_IN. getGradientDefaultColors tries the lock wallpaper file, then a reflective wallpaper
 * lookup, then resource colors, and hands any bitmap it finds to the private getGradientColors.
 * setRippleSizeWithViewWidth waits for the next layout pass before it passes measured sizes to
 * setRippleSize.
 */
package com.android.incallui.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.ParcelFileDescriptor;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.wrapper.ReflectUtil;
import com.samsung.android.graphics.spr.SemPathRenderingDrawable;
import com.sec.android.gradient_color_extractor.CallGradient;
import com.velroto.ivr.io.IoUtils2;

import java.lang.reflect.Method;

public class GraphicResourceUtils {

    private static final String LOG_TAG = "GraphicResourceUtils";

    /**
     * Target box in pixels for scaleDown: the result fits inside MINIMUM_SIZE x MINIMUM_SIZE with
     * one side equal to it, for example 400x200 becomes 100x50.
     */
    private final static int MINIMUM_SIZE = 100;

    /**
     * Bounds that getMaximumTextSP accepts for its scaleLimit argument; a limit outside
     * [FONT_SCALE_TINY, FONT_SCALE_HUGE] makes it return the size unchanged.
     */
    public static final double FONT_SCALE_TINY = 0.8d;
    /**
     * Default cap on the system font scale, used by the short setMaximumTextSP/getMaximumTextSP
     * overloads and by setTextSizeUntilLargeSize.
     */
    public static final double FONT_SCALE_LARGE = 1.2d;
    public static final double FONT_SCALE_HUGE = 1.5d;

    /**
     * Package whose Context getJanskyLineIcon creates so that it can resolve drawables by name
     * from that package's resources.
     */
    private static final String JANSKY_PACKAGE_NAME = "com.samsung.app.jansky";

    /**
     * Divides by the display density, so at density 3.0, 90 px gives 30 dp; a null context falls
     * back to the application context. The result is a float and is not rounded.
     */
    public static float dpFromPx(Context context, float px) {
        Context sampleContext = (context == null ? InCallApp.getInstance()
                .getApplicationContext() : context);
        final float scale = sampleContext.getResources().getDisplayMetrics().density;
        return px / scale;
    }

    /**
     * Inverse of dpFromPx: multiplies by density, so 30 dp at density 2.625 gives 78.75 px, left
     * unrounded for the caller to round or truncate.
     */
    public static float pxFromDp(Context context, float dp) {
        Context sampleContext = (context == null ? InCallApp.getInstance()
                .getApplicationContext() : context);
        final float scale = sampleContext.getResources().getDisplayMetrics().density;
        return scale * dp;
    }

    /**
     * getDimension already returns pixels for the current display, so dividing by density gives
     * dp; the int cast truncates toward zero, so a value such as 23.99 becomes 23.
     */
    public static int getDP(int resId) {
        Resources res = InCallApp.getInstance().getApplicationContext().getResources();
        return (int) (res.getDimension(resId) / res.getDisplayMetrics().density);
    }

    /**
     * Works through cheaper checks before the pixel comparison: null and type filter, then
     * identity, then shared ConstantState, then Bitmap.sameAs on the backing bitmaps. Only
     * BitmapDrawable pairs can ever be reported equal.
     */
    public static boolean areDrawableEqual(Drawable a, Drawable b) {
        if (a == null || b == null) {
            return false;
        }

        // for better performance
        if (!(a instanceof BitmapDrawable && b instanceof BitmapDrawable)) {
            return false;
        }

        if (a == b) {
            return true;
        }

        Drawable.ConstantState stateA = a.getConstantState();
        Drawable.ConstantState stateB = b.getConstantState();

        // Drawables inflated from the same resource usually share a ConstantState, which gives a
        // match without reading any pixels.
        if (stateA != null && stateB != null && stateA.equals(stateB)) {
            return true;
        }

        // Any exception from the casts or from sameAs is logged and leads to the final false
        // rather than propagating to the caller.
        try {
            Bitmap bitmapA = ((BitmapDrawable) a).getBitmap();
            Bitmap bitmapB = ((BitmapDrawable) b).getBitmap();

            if (bitmapA != null && bitmapB != null && bitmapA.sameAs(bitmapB)) {
                return true;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "areDrawableEqual : unable to compare");
        }

        return false;
    }

    /**
     * Binary-searches a pixel text size between 2 and 100 for the view's text, narrowing the upper
     * bound while the measured width reaches textViewWidth and raising the lower bound otherwise.
     * Each round first compares the measured width at the midpoint with textviewHeight, and that
     * check can end the search early with textviewHeight itself as the size.
     */
    public static void autoScaleTextSize(TextView tv, int textViewWidth, float textviewHeight) {

        Paint paint = new Paint();
        // Measures the text as it currently fits the view, cut with an ellipsis at the end to
        // tv.getWidth(), so the view should already be laid out when this runs.
        String callerName = TextUtils.ellipsize(tv.getText(), tv.getPaint(), tv.getWidth(),
                TextUtils.TruncateAt.END).toString();
        float high = 100.0f;
        float low = 2.0f;
        float newValue;
        while (true) {
            // The interval starts 98 wide and halves each round, so after 8 rounds it is about
            // 0.38 wide and the loop ends with the lower bound as the size.
            if ((high - low) <= 0.5f) {
                newValue = low;
                break;
            }
            float mid = (low + high) / 2;
            paint.setTextSize(mid);
            if (paint.measureText(callerName) < textviewHeight) {
                // the text is already narrower than the given limit, which is then used as the size
                newValue = textviewHeight;
                break;
            }
            // Example with textViewWidth 300: if the text measures 400 at mid 51, high becomes 51;
            // if it then measures 210 at mid 26.5, low becomes 26.5, and so on until the interval
            // closes.
            if (paint.measureText(callerName) >= textViewWidth) {
                // the text size mid is too large. So try to decrease size.
                high = mid;
            } else {
                // the text size mid fits. So try to increase size.
                low = mid;
            }
        }

        Log.d(LOG_TAG, "autoScaleTextSize(): new textview size - " + newValue);

        // The sizes searched here are raw pixels, so the unit must be COMPLEX_UNIT_PX; passing
        // them as sp would scale them again by density and font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newValue);
    }

    /**
     * Returns null when src or context is null; otherwise builds a bitmap from src, runs the
     * RenderScript blur intrinsic over it and returns that bitmap, leaving src itself for the
     * caller.
     */
    public static Bitmap blur(Context context, Bitmap src) {
        Bitmap dst = null;
        if (src == null) {
            return dst;
        }

        if (context == null) {
            Log.v(LOG_TAG, "blur context is empty: ");
            return dst;
        }

        Log.d(LOG_TAG, "blur start", true);

        dst = Bitmap.createBitmap(src);
        final RenderScript renderScript = RenderScript.create(context);
        // The input allocation is backed by dst, and the output allocation copies its type, so
        // both have the same size and element format as required by the intrinsic.
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, dst);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript,
                tmpIn.getElement());
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
        theIntrinsic.setInput(tmpIn);
        // Used as the blur radius; 25 is the largest radius ScriptIntrinsicBlur accepts, so this
        // asks for the strongest blur it offers.
        final float BITMAP_SCALE = 25.0f;
        theIntrinsic.setRadius(BITMAP_SCALE);
        // The blur writes into a separate output allocation, and the result is copied back into dst.
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(dst);
        // The RenderScript context is destroyed only after copyTo has moved the result into dst;
        // destroying it earlier would lose the blurred pixels.
        renderScript.destroy();

        Log.d(LOG_TAG, "blur end", true);

        return dst;
    }

    /**
     * crop the bitmap. if the the background image is smaller then background width and height, it
     * will be original image. align is center
     *
     * @param original
     * @param width
     * @param height
     * @return
     */
    public static Bitmap cropBitmap(Bitmap original, int width, int height) {
        if (original == null) {
            return null;
        }

        int nWidth = original.getWidth();
        int nHeight = original.getHeight();
        int x = 0;
        int y = 0;

        // Example: a 1080x1920 source cropped to 720x1280 gives x = 180 and y = 320, the centered
        // window. If the source is smaller on a side, that side keeps the full source length
        // starting at 0, so a 500-wide source asked for 720 returns 500 wide.
        if (nWidth > width) {
            x = (nWidth - width) / 2;
        } else if (nWidth < width) {
            width = nWidth;
        }

        if (nHeight > height) {
            y = (nHeight - height) / 2;
        } else if (nHeight < height) {
            height = nHeight;
        }

        return Bitmap.createBitmap(original, x, y, width, height);
    }

    /**
     * Returns the same instance when the size already matches. Otherwise one factor comes from the
     * larger requested side; on a tie the height is used.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }

        // scale along the larger requested side, keeping the aspect ratio
        float scale;
        // Example: source 200x100 asked for 400x300 gives scale 400/200 = 2 and a 400x200 result,
        // so the smaller requested side is not met exactly.
        if (width > height) {
            scale = (float) width / bitmap.getWidth();
        } else {
            scale = (float) height / bitmap.getHeight();
        }

        // Passing false turns off bilinear filtering, so scaled pixels are sampled without
        // smoothing.
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (scale * bitmap.getHeight()), false);
    }

    /**
     * A BitmapDrawable returns the bitmap it holds without drawing. Any other drawable is rendered
     * into a new ARGB_8888 bitmap at its intrinsic size, which changes that drawable's bounds as a
     * side effect.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Drawables with no intrinsic size report -1 here, and createBitmap then throws
        // IllegalArgumentException; the shaping methods below catch it and return null.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;

    }

    public static Bitmap getBitmapFromSprDrawable(Context context, int resId) {
        Bitmap bitmap = null;

        // Loads the resource with no theme; an id that does not exist makes getDrawable throw
        // Resources.NotFoundException, which is not caught here.
        Drawable drawable = context.getResources().getDrawable(resId, null);
        // A plain bitmap (art that is no vector of the device's format) gives its own bitmap; any
        // other drawable type gives null.
        if (drawable instanceof SemPathRenderingDrawable) {
            bitmap = ((SemPathRenderingDrawable) drawable).getBitmap();
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        return bitmap;

    }

    /**
     * Scales the bitmap to a pixels x pixels square without keeping aspect ratio, then keeps only
     * the pixels inside the inscribed circle; the rest of the output is transparent. Any exception
     * or OutOfMemoryError, including a null bitmap or a pixels value of zero or less, is logged
     * and gives null.
     */
    public static Bitmap getCircledBitmap(Bitmap bitmap, int pixels) {
        final String FUNC_NAME = "getCircledBitmap";
        try {
            Log.d(LOG_TAG, FUNC_NAME + ": start", true);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    pixels,
                    pixels,
                    false);

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            // Only the opaque alpha of this mask color matters: under SRC_IN the drawn bitmap's
            // colors replace it, and its alpha decides where they stay.
            final int color = 0xff0000ff;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
                    bitmap.getHeight() / 2f, paint);
            // The mask must be drawn before this mode is set; with SRC_IN the bitmap survives only
            // where the circle already has alpha, so drawing in the other order would give a plain
            // circle.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            Log.d(LOG_TAG, FUNC_NAME + ": end", true);

            return output;
        } catch (Exception e) {
            Log.e(LOG_TAG, FUNC_NAME + ": " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, FUNC_NAME + ": " + e);
        }

        return null;
    }

    /**
     * Same masking as getCircledBitmap, but starts from any drawable through getBitmapFromDrawable
     * and wraps the output in a BitmapDrawable built with res, which sets the drawable's target
     * density.
     */
    public static Drawable getCircledDrawable(Resources res, Drawable drawable, int pixels) {

        final String FUNC_NAME = "getCircledDrawable";

        try {
            Log.d(LOG_TAG, FUNC_NAME + ": start", true);

            Bitmap bitmap = getBitmapFromDrawable(drawable);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    pixels,
                    pixels,
                    false);

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff0000ff;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
                    bitmap.getHeight() / 2f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            BitmapDrawable circledDrawable = new BitmapDrawable(res, output);

            Log.d(LOG_TAG, FUNC_NAME + ": end " + circledDrawable, true);

            return circledDrawable;

        } catch (Exception e) {
            Log.e(LOG_TAG, FUNC_NAME + ": " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, FUNC_NAME + ": " + e);
        }

        return null;
    }

    @Deprecated
    public static Drawable getCircledDrawable(Drawable drawable, int pixels) {
        // Passes null Resources, so the returned BitmapDrawable is created without any display
        // density information from res.
        return getCircledDrawable(null, drawable, pixels);
    }

    /**
     * The mask covers the whole square, so the result is the bitmap scaled to pixels x pixels in a
     * new ARGB_8888 bitmap, keeping the source's own transparency.
     */
    public static Bitmap getRectBitmap(Bitmap bitmap, int pixels) {
        final String FUNC_NAME = "getRectBitmap";
        try {
            Log.d(LOG_TAG, FUNC_NAME + ": start", true);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    pixels,
                    pixels,
                    false);

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff0000ff;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRect(rect, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            Log.d(LOG_TAG, FUNC_NAME + ": end", true);

            return output;
        } catch (Exception e) {
            Log.e(LOG_TAG, "getRoundRectBitmap" + ": " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "getRoundRectBitmap" + ": " + e);
        }

        return null;
    }

    /**
     * Drawable form of getRectBitmap: converts the drawable, scales it to a square, copies it
     * through a full-rectangle mask and wraps the result with res.
     */
    public static Drawable getRectDrawable(Resources res, Drawable drawable, int pixels) {
        final String FUNC_NAME = "getRectDrawable";

        try {
            Log.d(LOG_TAG, FUNC_NAME + ": start", true);

            Bitmap bitmap = getBitmapFromDrawable(drawable);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    pixels,
                    pixels,
                    false);

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff0000ff;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRect(rect, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            BitmapDrawable rectangle = new BitmapDrawable(res, output);

            Log.d(LOG_TAG, FUNC_NAME + ": end", true);
            return rectangle;

        } catch (Exception e) {
            Log.e(LOG_TAG, "getCircledDrawable" + ": " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "getCircledDrawable" + ": " + e);
        }

        return null;
    }

    @Deprecated
    public static Drawable getRectDrawable(Drawable drawable, int pixels) {
        return getRectDrawable(null, drawable, pixels);
    }

    /**
     * Like getRectBitmap, but the mask is a rounded rectangle whose corner radii are a quarter of
     * each side; pixels 200 gives 50 px corners, clipped to transparent.
     */
    public static Bitmap getRoundRectBitmap(Bitmap bitmap, int pixels) {
        final String FUNC_NAME = "getRoundRectBitmap";
        try {
            Log.d(LOG_TAG, FUNC_NAME + ": start", true);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    pixels,
                    pixels,
                    false);

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff0000ff;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, bitmap.getWidth() / 4f, bitmap.getHeight() / 4f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            Log.d(LOG_TAG, FUNC_NAME + ": end", true);

            return output;
        } catch (Exception e) {
            Log.e(LOG_TAG, FUNC_NAME + ": " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, FUNC_NAME + ": " + e);
        }

        return null;
    }

    /**
     * Drawable form of getRoundRectBitmap, with the same quarter-side corner radii and the result
     * wrapped in a BitmapDrawable using res.
     */
    public static Drawable getRoundRectDrawable(Resources res, Drawable drawable, int pixels) {
        final String FUNC_NAME = "getRoundRectDrawable";

        try {
            Log.d(LOG_TAG, FUNC_NAME + ": start", true);

            Bitmap bitmap = getBitmapFromDrawable(drawable);

            bitmap = Bitmap.createScaledBitmap(bitmap,
                    pixels,
                    pixels,
                    false);

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff0000ff;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, bitmap.getWidth() / 4f, bitmap.getHeight() / 4f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            BitmapDrawable roundrect = new BitmapDrawable(res, output);

            Log.d(LOG_TAG, FUNC_NAME + ": end", true);
            return roundrect;

        } catch (Exception e) {
            Log.e(LOG_TAG, "getCircledDrawable" + ": " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "getCircledDrawable" + ": " + e);
        }

        return null;
    }

    @Deprecated
    public static Drawable getRoundRectDrawable(Drawable drawable, int pixels) {
        return getRoundRectDrawable(null, drawable, pixels);
    }

    /**
     * Stretches the drawable to a fixed width and a height picked by call state, then clips it to
     * a rounded rectangle whose corner radius comes from a dimension resource. The result is not
     * square, and the drawable is built without Resources.
     */
    public static Drawable getRoundRectDrawableForBizRing(Context context, Drawable drawable,
            int callState) {
        final String FUNC_NAME = "getRoundRectDrawable";

        try {
            Bitmap bitmap = getBitmapFromDrawable(drawable);
            int width = (int)context.getResources().getDimension(R.dimen.sec_primary_call_biz_photo_width);
            int height = 0;
            int corner = (int)context.getResources().getDimension(R.dimen.sec_primary_call_biz_arc_size);
            // Dialing states use the outgoing height and incoming states the incoming height; any
            // other state leaves height at 0, createScaledBitmap then throws
            // IllegalArgumentException, and the catch below returns null.
            if (Call.State.isDialing(callState))
                height = (int)context.getResources().getDimension(R.dimen.sec_primary_call_biz_out_photo_height);
            else if (Call.State.isIncoming(callState))
                height = (int)context.getResources().getDimension(R.dimen.sec_primary_call_biz_in_photo_height);
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    width,
                    height,
                    false);

            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Config.ARGB_8888);
            Log.d(LOG_TAG, FUNC_NAME + ": bitmap.getWidth()" + bitmap.getWidth(), true);
            Log.d(LOG_TAG, FUNC_NAME + ": bitmap.getHeight()" + bitmap.getHeight(), true);

            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint.setAntiAlias(true);
            // White with FILL only forms the mask; SRC_IN below replaces its color with the photo
            // wherever the rounded rectangle has alpha.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, corner, corner, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            BitmapDrawable roundrect = new BitmapDrawable(output);

            return roundrect;

        } catch (Exception e) {
            Log.e(LOG_TAG, "getCircledDrawable" + ": " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, "getCircledDrawable" + ": " + e);
        }

        return null;
    }

    /**
     * get drawable from bitmap, if bitmap is null, it will be null
     *
     * @param resources
     * @param bitmap
     * @return
     */
    public static Drawable getDrawableFromBitmap(Resources resources, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }

    /**
     * get drawable from bitmap, if bitmap is null, it will be null
     */
    public static Drawable getDrawableFromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    @Deprecated
    public static float getDensity() {
        DisplayMetrics displayMetrics = InCallApp.getInstance().getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    @Deprecated
    public static float getDensity(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    /**
     * Shrinks the bitmap to about 5 percent per side with filtering, then asks CallGradient for
     * two colors, using the alternative extraction for photos and the regular one otherwise.
     * Returns a two-element array, or null for a null bitmap or a side of zero or less.
     */
    private static int[] getGradientColors(Bitmap bitmap, boolean isPhotoExist) {
        int[] gradientColorArray = null;
        if (bitmap == null) {
            Log.w(LOG_TAG, "getGradientColors: bitmap is null");
            return null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            Log.i(LOG_TAG,
                    "perf - getGradientColors is requested: " + width + ", " + height
                    + " isPhotoExist: " + isPhotoExist,
                    true);

            // if bitmap's size is not proper, will return null
            if (width <= 0 || height <= 0) {
                Log.w(LOG_TAG, "getGradientColors: bitmap is too small", true);
                return null;
            }

            // Example: 1080x1920 becomes 54x96. A side under 20 px would truncate to 0, so the
            // original length is kept for that side, and a 15x15 bitmap is passed at full size.
            int scaledWidth = (int)(width * 0.05f);
            int scaledHeight = (int)(height * 0.05f);
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap,
                    scaledWidth > 0 ? scaledWidth : width,
                    scaledHeight > 0 ? scaledHeight : height,
                    true);
            CallGradient.GradientColorResult gradientColorResult = null;
            if (isPhotoExist) {
                gradientColorResult = CallGradient.extractGradientAlternative(bmp);
            } else {
                gradientColorResult = CallGradient.extractGradient(bmp);
            }

            Log.i(LOG_TAG, "perf - getGradientColors is completed: "
                    + gradientColorResult.gradientColor_a
                    + ", "
                    + gradientColorResult.gradientColor_b, true);

            // Element 0 holds gradientColor_a and element 1 gradientColor_b; callers rely on
            // exactly this order and length.
            gradientColorArray = new int[] {
                    gradientColorResult.gradientColor_a,
                    gradientColorResult.gradientColor_b
            };
        }

        return gradientColorArray;
    }

    /**
     * Only BitmapDrawable and SemPathRenderingDrawable give a bitmap here; any other drawable
     * gives null. A bitmap found here is always treated as a photo.
     */
    public static int[] getGradientColors(Drawable drawable) {
        if (drawable == null) {
            Log.w(LOG_TAG, "getGradientColors: drawable is null");
            return null;
        } else {
            int[] gradientColorArray = null;
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            } else if (drawable instanceof SemPathRenderingDrawable) {
                bitmap = ((SemPathRenderingDrawable)drawable).getBitmap();
            } else if (drawable instanceof Drawable) {
                bitmap = null;
            } else {
                Log.w(LOG_TAG, "getGradientColors: can not know type of drawable", true);
                return gradientColorArray;
            }

            if (bitmap != null) {
                gradientColorArray = getGradientColors(bitmap, true);
                // The private overload builds either null or a two-element array, so this check
                // passes its result through as it is.
                if (gradientColorArray == null || gradientColorArray.length == 2) {
                    return gradientColorArray;
                } else {
                    Log.w(LOG_TAG, "getGradientColors: colors's length is not 2");
                    return null;
                }

            } else {
                Log.w(LOG_TAG, "getGradientColors: bitmap is null");
                return null;
            }
        }
    }

    /**
     * Tries three sources in turn: the lock-screen wallpaper file, then the lock wallpaper
     * drawable through getDefaultWallpaper, then fixed resource colors. It decodes and extracts on
     * each call, so its cost depends on the wallpaper size.
     */
    public static int[] getGradientDefaultColors() {
        Log.i(LOG_TAG, "perf - getGradientDefaultColors is requested", true);
        Context context = InCallApp.getInstance().getApplicationContext();
        WallpaperManager walpaperMgr = WallpaperManager.getInstance(context);
        BitmapFactory.Options options = null;
        Bitmap defaultWallpaper = null;

        // getWallpaperFile returns null when no lock-screen-specific wallpaper is set, which sends
        // the code straight to the fallback below.
        ParcelFileDescriptor wallpaperFile = walpaperMgr.getWallpaperFile(WallpaperManager.FLAG_LOCK);

        int[] gradientDefaultColors = null;
        try {
            // To avoid crash because of OOM
            if (wallpaperFile != null) {
                Log.i(LOG_TAG, "getGradientDefaultColors: find lock-screen-specific wallpaper",
                        true);
                options = new BitmapFactory.Options();
                defaultWallpaper = BitmapFactory.decodeFileDescriptor(wallpaperFile
                        .getFileDescriptor(), null, options);
            } else {
                Log.i(LOG_TAG,
                        "getGradientDefaultColors: can not find lock-screen-specific wallpaper",
                        true);
            }
        } catch (OutOfMemoryError e) {
            Log.i(LOG_TAG, "getWallpaper: " + e, true);
        } finally {
            // Runs on every path through the try so that the wallpaper descriptor is closed even
            // after a failed decode.
            IoUtils2.closeQuietly(wallpaperFile);
        }

        if (defaultWallpaper == null) {
            defaultWallpaper = getDefaultWallpaper(context, walpaperMgr);
        }

        if (defaultWallpaper != null) {
            // Wallpaper images take the regular extraction (isPhotoExist false), unlike contact
            // photos in the public drawable overload.
            gradientDefaultColors = getGradientColors(defaultWallpaper, false);
        } else {
            gradientDefaultColors = getGradientFactoryColors();
        }

        Log.i(LOG_TAG, "perf - getGradientDefaultColors is completed", true);

        return gradientDefaultColors;
    }

    /**
     * A known call returns the colors it stores itself; an unknown id falls back to the global
     * wallpaper-based colors, recomputed on each such call.
     */
    public static int[] getGradientDefaultColors(String callId) {
        Call call = CallList.getInstance().getCallById(callId);

        // if the call is not found and then consider it as single call
        if (call != null) {
            return call.getGradientDefaultColor();
        } else {
            return GraphicResourceUtils.getGradientDefaultColors();
        }
    }

    private static int[] getGradientFactoryColors() {
        Log.i(LOG_TAG, "getGradientFactoryColors", true);

        Context context = InCallApp.getInstance().getApplicationContext();

        // Start color first and end color second, matching the order of the arrays from
        // getGradientColors.
        return new int[] {
                context.getColor(R.color.background_gradient_default_color_start),
                context.getColor(R.color.background_gradient_default_color_end)
        };
    }

    /*
     * draws the given bitmap as a round notification icon with a background and a stroke
     */
    public static Bitmap getImageIconForNotification(Context context, Bitmap bitmap,
            int strokeColorRes) {
        // Draws three layers in a bitmap the size of the (possibly upscaled) photo: a filled
        // background circle, a stroked ring, and the photo through a shader on the same oval. A
        // photo shorter than the diameter dimension is first scaled up to a diameter x diameter
        // square; taller photos keep their own size and shape.
        Log.d(LOG_TAG, "getImageIconForNotification");

        int radius = (int)context.getResources().getDimension(R.dimen.sec_quick_panel_photo_diameter);
        final int bgColor = context.getResources().getColor(R.color.sec_quick_panel_photo_bg_color);
        final float strokeWidth = context.getResources().getDimension(
                R.dimen.sec_quick_panel_photo_stroke_width);

        if (bitmap.getHeight() < radius) {
            bitmap = Bitmap.createScaledBitmap(bitmap, radius, radius, true);
        }

        if (strokeColorRes == 0) { // default : tint color
            strokeColorRes = R.color.sec_quick_panel_photo_tint_color;
        }

        Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);
        Paint paint = new Paint();
        // The oval is inset by the stroke width on each side; with a 120 px diameter and a 3 px
        // stroke it spans 3..117 on both axes.
        RectF rect = new RectF(0.0f + strokeWidth, 0.0f + strokeWidth, bitmap.getWidth()
                - strokeWidth,
                bitmap.getHeight() - strokeWidth);
        // CLAMP repeats edge pixels beyond the photo; the shader maps the photo at its own pixel
        // coordinates, so it is not scaled into the inset oval.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // BG arc
        paint.setAntiAlias(true);
        paint.setColor(bgColor);
        canvas.drawArc(rect, 0, 360, true, paint);

        // stroke
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(context.getColor(strokeColorRes));
        paint.setStyle(Paint.Style.STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // The stroke is centered on the oval edge; the photo fill drawn next covers its inner
        // half, so only the outer half of the ring stays visible.
        canvas.drawArc(rect, 0, 360, false, paint);

        // draw bitmap
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawArc(rect, 0, 360, true, paint);

        return roundBitmap;
    }

    /*
     * draws the first character of the given text inside a round stroke as a notification icon
     */
    public static Bitmap getTextIconForNotification(Context context, String text) {
        // Draws a ring on a transparent diameter x diameter square and, if text is non-null, its
        // first UTF-16 character centered horizontally with the baseline at three quarters of the
        // height. A non-null text must be non-empty, because drawText reads the range 0 to 1.
        Log.d(LOG_TAG, "getTextIconForNotification");

        final int radius = (int)context.getResources().getDimension(R.dimen.sec_quick_panel_photo_diameter);
        final int textSize = (int)context.getResources().getDimension(R.dimen.sec_quick_panel_photo_text_size);
        final int colorRes = context.getResources().getColor(R.color.sec_quick_panel_photo_tint_color);
        final float strokeWidth = context.getResources().getDimension(
                R.dimen.sec_quick_panel_photo_stroke_width);

        Paint paint = new Paint();
        // Insetting the oval by the stroke width keeps the whole ring inside the bitmap; with 120
        // px and a 3 px stroke the oval spans 3..117.
        RectF rect = new RectF(0.0f + strokeWidth, 0.0f + strokeWidth, radius
                - strokeWidth, radius - strokeWidth);
        Bitmap roundBitmap = Bitmap.createBitmap(radius, radius, Config.ARGB_8888);
        Canvas canvas = new Canvas(roundBitmap);

        // stroke
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(colorRes);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(rect, paint);

        // draw text
        paint.setColor(colorRes);
        paint.setTextSize(textSize);
        paint.setTextAlign(Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.create("sec-roboto-light", Typeface.NORMAL));

        if (text != null) {
            // With a 120 px diameter the character is drawn at x 60 and baseline y 90; CENTER
            // alignment makes x the middle of the glyph.
            canvas.drawText(
                    text, 0, 1, (int)(radius / 2.0f), (int)(radius - radius / 4.0f), paint);
        }

        return roundBitmap;
    }

    /**
     * Scales so the bitmap fits a 100x100 box with its aspect ratio kept, and enlarges small
     * images as well: 400x200 gives ratio 0.25 and 100x50, while 50x40 gives ratio 2 and 100x80.
     */
    public static Bitmap scaleDown(Bitmap realImage) {
        float ratio = Math.min(
                (float)MINIMUM_SIZE / realImage.getWidth(),
                (float)MINIMUM_SIZE / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height, true);
    }

    /**
     * Joins the resolved texts, each followed by one space, so the description ends in a space; a
     * null view is ignored and no ids give an empty description.
     */
    public static void setDescriptionToView(View view, int... resIds) {
        if (view != null) {
            StringBuilder sb = new StringBuilder();
            for (int resId : resIds) {
                sb.append(InCallApp.getInstance().getText(resId)).append(" ");
            }

            view.setContentDescription(sb.toString());
        }
    }

    public static void setDescriptionToView(View view, String... strings) {
        if (view != null) {
            StringBuilder sb = new StringBuilder();
            // StringBuilder appends a null element as the four characters "null", so that word
            // would be read out.
            for (String str : strings) {
                sb.append(str).append(" ");
            }

            view.setContentDescription(sb.toString());
        }
    }

    /**
     * Caps the font scale at FONT_SCALE_LARGE and uses the application context for display
     * metrics.
     */
    public static void setMaximumTextSP(TextView textView, float defaultSizePx) {
        setMaximumTextSP(textView, defaultSizePx, FONT_SCALE_LARGE, null);
    }

    public static float getMaximumTextSP(TextView textView, float defaultSizePx) {
        return getMaximumTextSP(textView, defaultSizePx, FONT_SCALE_LARGE, null);
    }

    /**
     * Converts a pixel size to dp by dividing by density and then multiplies by the smaller of
     * scaleLimit and the system font scale; the result is meant as an sp value. A null view or
     * out-of-range limit returns defaultSizePx unchanged.
     */
    public static float getMaximumTextSP(TextView textView, float defaultSizePx, double scaleLimit,
            Context context) {
        if (textView == null || scaleLimit < FONT_SCALE_TINY || scaleLimit > FONT_SCALE_HUGE) {
            return defaultSizePx;
        }

        if (context == null) {
            Context applicationContext = InCallApp.getInstance().getApplicationContext();
            context = applicationContext;
        }

        Resources res = context.getResources();
        float FontScale = res.getConfiguration().fontScale;
        final float targetFontScale = ((float)scaleLimit < FontScale) ? (float)scaleLimit
                : FontScale;
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        // Example: 48 px at density 3.0 becomes 16; with system font scale 1.3 and limit 1.2 the
        // smaller factor 1.2 applies, giving 19.2.
        defaultSizePx /= displayMetrics.density;
        defaultSizePx *= targetFontScale;
        Log.d(LOG_TAG, "getMaximumTextSP(): Scale applied text size - "
                + defaultSizePx);

        return defaultSizePx;
    }

    public static void setMaximumTextSP(TextView textView, float defaultSizePx, double scaleLimit,
            Context context) {
        float textsize = GraphicResourceUtils
                .getMaximumTextSP(textView, defaultSizePx, scaleLimit, context);

        // textView must be non-null here, since getMaximumTextSP only returns a number for a null
        // view and this call would then throw.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
    }

    public static void setMaximumTextSP(TextView textView, float defaultSizePx, Context context) {
        setMaximumTextSP(textView, defaultSizePx, FONT_SCALE_LARGE, context);
    }

    /**
     * Works on the background's current drawable, so for a state list the active child is checked;
     * ids of -1 or lower are ignored, and the view must have a background or getBackground returns
     * null here.
     */
    public static void setRippleColor(View view, int resId) {
        if (view == null || resId <= -1) {
            return;
        }

        Drawable backgroundDrawable = view.getBackground().getCurrent();
        if (backgroundDrawable instanceof RippleDrawable) {
            ((RippleDrawable)backgroundDrawable).setColor(view.getResources().getColorStateList(
                    resId));
        }
    }

    /**
     * This function will be use for RippleDrawable background only. Before run this method, make
     * sure the view has ripple drawable how to use: background view can draw ripple from center.
     * width and height are the size of ripple you want to draw.
     *
     * @param view
     * @param width
     * @param height
     */
    public static void setRippleSize(View view, int width, int height) {

        // Centers the hotspot in the measured view. Example: a 200x100 view with an 80x80 ripple
        // gets bounds (60, 10, 140, 90); the view must have a background.
        Log.d(LOG_TAG, "setRippleSize : " + width + " x " + height, true);

        if (view == null) {
            return;
        }

        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();

        if (viewWidth == -1 || viewHeight == -1) {
            return;
        }

        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        Drawable backgroundDrawable = view.getBackground().getCurrent();

        if (backgroundDrawable instanceof RippleDrawable) {
            backgroundDrawable.setHotspotBounds(centerX - halfWidth, centerY - halfHeight,
                    centerX + halfWidth, centerY + halfHeight);
        }
    }

    /**
     * Centers an imageWidth x imageHeight hotspot inside a width x height box given by the caller
     * instead of the view's measured size: a 200x100 box with a 48x48 image gives (76, 26, 124,
     * 74).
     */
    public static void setRippleSize(View view, int width, int height, int imageWidth,
            int imageHeight) {

        if (view == null || width == -1 || height == -1) {
            return;
        }

        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int halfImageWidth = imageWidth / 2;
        int halfImageHeight = imageHeight / 2;

        Drawable backgroundDrawable = view.getBackground().getCurrent();

        if (backgroundDrawable instanceof RippleDrawable) {
            backgroundDrawable.setHotspotBounds(halfWidth - halfImageWidth, halfHeight
                    - halfImageHeight, halfWidth + halfImageWidth, halfHeight + halfImageHeight);
        }
    }

    /**
     * Sets the given drawable as the view's background with its hotspot centered in the view.
     * Before run this method, make sure the view's height and width is already measured.
     * be aware, ripple should "inside view"
     *
     * @param view
     * @param size
     * @param ripple
     */
    public static void setRippleSizeWithDrawable(View view, int size, Drawable ripple) {

        if (view == null) {
            return;
        }

        // The hotspot is always size x size, centered like setRippleSize; ripple must be non-null,
        // and it becomes the background only after its bounds are set.
        int viewWidth = view.getMeasuredWidth();
        int viewHeight = view.getMeasuredHeight();

        if (viewWidth == -1 || viewHeight == -1) {
            return;
        }

        int centerX = viewWidth / 2;
        int centerY = viewHeight / 2;
        int halfWidth = size / 2;
        int halfHeight = size / 2;

        ripple.setHotspotBounds(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth,
                centerY + halfHeight);

        view.setBackground(ripple);
    }

    /**
     * This function will set ripple size depends on given view after its next layout.
     *
     * @param target
     */
    public static void setRippleSizeWithViewWidth(
            final View target,
            final int width,
            final int height) {
        // Zero padding on both sides means the whole measured width is available for the ripple.
        setRippleSizeWithViewWidth(target, width, height, 0, 0);
    }

    /**
     * This function will set ripple size depends on given view after its next layout. If the
     * view's width without padding is smaller than the given width, that width is used for both
     * sides of the ripple.
     *
     * @param view
     */
    public static void setRippleSizeWithViewWidth(
            final View view,
            final int maxRippleWidth,
            final int maxRippleHeight,
            final int startPadding,
            final int endPadding) {

        if (view == null) {
            return;
        }

        // A new one-shot listener is registered on each call, so calling this several times before
        // a layout queues several adjustments.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Removing the listener first makes the adjustment run only on the first
                        // layout after registration, not on later layouts.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int targetViewWidth = view.getMeasuredWidth() - startPadding
                                - endPadding;
                        int targetViewHeight = view.getMeasuredHeight();
                        int rippleWidth = maxRippleWidth;
                        int rippleHeight = maxRippleHeight;

                        if (targetViewWidth > 0 && targetViewHeight > 0) {
                            // When the requested width does not fit, the ripple becomes a square
                            // of the available width and maxRippleHeight is ignored: a 300 px view
                            // with 20+20 padding leaves 260, so a 280-wide request becomes
                            // 260x260.
                            if (maxRippleWidth > targetViewWidth) {
                                rippleWidth = targetViewWidth;
                                rippleHeight = targetViewWidth;
                            }

                            GraphicResourceUtils.setRippleSize(view, rippleWidth, rippleHeight);
                        }
                    }
                });
    }

    @Deprecated
    public static float setTextSizeUntilLargeSize() {
        float fontScale = InCallApp.getInstance().getResources().getConfiguration().fontScale;
        if (fontScale > FONT_SCALE_LARGE) {
            fontScale = (float)FONT_SCALE_LARGE;
        }
        return fontScale;
    }

    @Deprecated
    public static float setTextSizeUntilLargeSize(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        if (fontScale > FONT_SCALE_LARGE) {
            fontScale = (float)FONT_SCALE_LARGE;
        }
        return fontScale;
    }

    /**
     * Scales the drawable to a pixels x pixels square, draws a ring of colorID, a color value, and
     * then draws the scaled bitmap on top with normal blending, so opaque icon pixels hide the
     * ring. Errors, including a null or sizeless drawable, are logged and give null.
     */
    public static Drawable getSmartCallReportIcon(Resources res, Drawable drawable, int pixels,
            int colorID) {
        final String FUNC_NAME = "getSmartCallReportIcon";
        Bitmap defaultscaleSmallBitmap = null;
        Bitmap defaultsmartCallReportIcon = null;

        try {
            Log.d(LOG_TAG, FUNC_NAME + ": start", true);

            Bitmap bitmap = getBitmapFromDrawable(drawable);

            defaultscaleSmallBitmap = Bitmap.createScaledBitmap(bitmap, pixels, pixels,
                    false);

            defaultsmartCallReportIcon = Bitmap.createBitmap(
                    defaultscaleSmallBitmap.getWidth(), defaultscaleSmallBitmap.getHeight(),
                    Config.ARGB_8888);

            Canvas canvas = new Canvas(defaultsmartCallReportIcon);

            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            float strokeWidth = res.getDimension(R.dimen.smartcall_report_ui_icon_stroke);
            paint.setStrokeWidth(strokeWidth);

            final Rect rect = new Rect(0, 0, defaultscaleSmallBitmap.getWidth(),
                    defaultscaleSmallBitmap.getHeight());

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(colorID);
            // The radius subtracts the stroke so the whole ring stays inside the bitmap: pixels 60
            // and stroke 4 give radius 28 at center 30, and the ring spans 26 to 30 from the
            // center.
            canvas.drawCircle(defaultscaleSmallBitmap.getWidth() / 2f,
                    defaultscaleSmallBitmap.getHeight() / 2f,
                    (defaultscaleSmallBitmap.getHeight() - strokeWidth) / 2f, paint);
            // The same paint is reused, so the alpha of colorID also applies to the drawn bitmap;
            // a half-transparent color draws the icon half-transparent.
            canvas.drawBitmap(defaultscaleSmallBitmap, rect, rect, paint);

            BitmapDrawable smartCallReportIcon = new BitmapDrawable(res,
                    defaultsmartCallReportIcon);

            Log.d(LOG_TAG, FUNC_NAME + ": end " + smartCallReportIcon, true);

            return smartCallReportIcon;

        } catch (Exception e) {
            Log.e(LOG_TAG, FUNC_NAME + ": " + e);
        } catch (OutOfMemoryError e) {
            Log.e(LOG_TAG, FUNC_NAME + ": " + e);
        }

        return null;
    }

    /**
     * Stacks a background and a foreground drawable, looked up by name in the other package, into
     * a two-layer LayerDrawable with the foreground on top. A null name, a missing package or a
     * missing drawable gives null.
     */
    public static Drawable getJanskyLineIcon(Context context, String foregroundName,
            String backmapName) {
        if (foregroundName == null || backmapName == null) {
            return null;
        }
        LayerDrawable logo = null;

        Context janskyContext;
        try {
            janskyContext = context.createPackageContext(JANSKY_PACKAGE_NAME, 0);
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
            // Resources.NotFoundException, which the second catch turns into a null result.
            int Forgroundid = janskyContext.getResources().getIdentifier(
                    foregroundName,
                    "drawable", janskyContext.getPackageName());
            int Backgroundid = janskyContext.getResources().getIdentifier(
                    backmapName,
                    "drawable", janskyContext.getPackageName());

            logo = new LayerDrawable(new Drawable[] {
                    janskyContext.getDrawable(Backgroundid),
                    janskyContext.getDrawable(Forgroundid)
            });

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("GraphicResourceUtils", "Cannot create Context for package: " + JANSKY_PACKAGE_NAME);
        } catch (Resources.NotFoundException e) {
            Log.e("GraphicResourceUtils", "Cannot find drawable in package: " + JANSKY_PACKAGE_NAME);
        }

        return logo;
    }

    /**
     * Looks up WallpaperManager.getDrawable(int) by reflection and calls it with FLAG_LOCK; only a
     * BitmapDrawable result yields a bitmap, and any other result gives null.
     */
    private static Bitmap getDefaultWallpaper(Context context, WallpaperManager wpm) {

        Bitmap defualtWallpaper = null;

        try {
            Method getDrawableMethod = ReflectUtil.getMethod(WallpaperManager.class, "getDrawable",
                    int.class);

            Object defaultWallpaperDrawable = ReflectUtil.invoke(wpm, getDrawableMethod,
                    WallpaperManager.FLAG_LOCK);

            // The instanceof test is also false for null, so the extra null check adds no other
            // case.
            if (defaultWallpaperDrawable != null
                    && defaultWallpaperDrawable instanceof BitmapDrawable) {
                defualtWallpaper = ((BitmapDrawable)defaultWallpaperDrawable).getBitmap();
            }

            Log.i(LOG_TAG, "getDefaultWallpaper: " + defualtWallpaper, true);

        } catch (Resources.NotFoundException e) {
            Log.i(LOG_TAG, "getDefaultWallpaper: " + e, true);
        }

        return defualtWallpaper;
    }
}

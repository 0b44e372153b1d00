/*
 * Picks a representative color from the top or bottom band of a bitmap, builds a pair of gradient
 * color-mask filters tinted with two such colors, and tests whether a bitmap is mostly white near
 * its top-right corner or along its bottom. calculateColorTop and calculateColorBottom each build
 * a band covering 30% of the height and pass it to getDominentColor. That method samples a coarse
 * grid, averages the samples, pulls each channel toward its minimum, and re-samples from the top
 * when the result is too bright. generateFilterSet turns two colors and two area fractions into
 * one filter set. isBitmapWhiteAtTopOrBottom downscales first and then counts pixels whose luma
 * passes a threshold; every member is static and no state is shared between calls.
 */
package com.android.incallui.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Trace;

import com.android.incallui.Log;
import com.samsung.android.graphics.SemBitmapColorMaskFilter;
import com.samsung.android.graphics.SemImageFilter;
import com.samsung.android.graphics.SemImageFilterSet;

public class BlendedFilterUtils {

    /**
     * A region counts as white only when its white proportion is strictly above this fraction of
     * the pixels tested.
     */
    private static final float PROPORTION_WHITE_CUTOFF = 0.1f;
    /**
     * Luma threshold on the 0..1 scale returned by calculateXyzLuma.
     */
    private static final float LUMINANCE_OF_WHITE = 0.9f;
    /**
     * Fraction of the scaled bitmap's height examined at the top and at the bottom.
     */
    private static final float HEIGHT_PERCENT_ANALYZED = 0.2f;

    /**
     * The corner region starts at 67% of the width, so it covers about the rightmost third.
     */
    private static final float THIRD = 0.33f;

    private static final String TAG = "BlededFilterManager";

    /**
     * Band height for calculateColorTop and calculateColorBottom: for height 1000, the top band is
     * rows 0..299 and the bottom band is rows 700..999.
     */
    private static final float HEIGHT_COEFFICIENT = 0.3f;

    public static int calculateColorBottom(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect r = new Rect();
        r.left = 0;
        // Truncating cast, so height 1001 gives a top of 700 and the band keeps any leftover row.
        r.top = (int) (height * (1f - HEIGHT_COEFFICIENT));
        r.right = width;
        r.bottom = height;
        return getDominentColor(bitmap, r);
    }

    public static int calculateColorTop(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Rect r = new Rect();
        r.left = 0;
        r.top = 0;
        r.right = width;
        r.bottom = (int) (height * HEIGHT_COEFFICIENT);
        return getDominentColor(bitmap, r);
    }

    /**
     * Rec. 709 luminance weights applied to 0..255 channels, with alpha ignored. The weights sum
     * to 1, so a pure gray v gives v/255: gray 200 gives about 0.784.
     */
    private static float calculateXyzLuma(int color) {
        float luma = (0.2126f * Color.red(color) +
                0.7152f * Color.green(color) + 0.0722f * Color.blue(color)) / 255f;
        return luma;
    }

    /**
     * Top and bottom filters share one shape: an opaque stop at alpha 102 of 255 (40%) and a
     * transparent stop with the same RGB, so only opacity changes along each gradient.
     */
    public static SemImageFilterSet generateFilterSet(int colorTop, int colorBottom,
                                                      float areaFractionTop, float areaFractionBottom) {
        SemImageFilterSet filterSet = new SemImageFilterSet();
        SemBitmapColorMaskFilter bitmapFilterTop = (SemBitmapColorMaskFilter) SemImageFilter
                .createImageFilter(52);
        SemBitmapColorMaskFilter bitmapFilterBottom = (SemBitmapColorMaskFilter) SemImageFilter
                .createImageFilter(52);

        Log.d(TAG, "areaFractionTop: " + areaFractionTop
                + ", areaFractionBottom: " + areaFractionBottom);

        // The top filter's transparent stop sits at 1 - areaFractionTop; for example, 0.25 places
        // it at 0.75.
        bitmapFilterTop.setGradient(0, 1.f,
                Color.argb(102, Color.red(colorTop), Color.green(colorTop), Color.blue(colorTop)), 0,
                1.f - areaFractionTop,
                Color.argb(0, Color.red(colorTop), Color.green(colorTop), Color.blue(colorTop)));

        // The bottom filter starts at 0 and places its transparent stop at areaFractionBottom.
        bitmapFilterBottom.setGradient(0, 0,
                Color.argb(102, Color.red(colorBottom), Color.green(colorBottom), Color.blue(colorBottom)), 0,
                areaFractionBottom,
                Color.argb(0, Color.red(colorBottom), Color.green(colorBottom), Color.blue(colorBottom)));

        Log.d(TAG, "bitmapFilterTop: " + bitmapFilterTop + ", bitmapFilterBottom: "
                + bitmapFilterBottom);
        filterSet.addFilter(bitmapFilterTop);
        filterSet.addFilter(bitmapFilterBottom);
        return filterSet;
    }

    /**
     * Public entry point; it always allows the one bright-color retry.
     */
    public static int getDominentColor(Bitmap bitmap, Rect rect) {
        return getDominentColor(bitmap, rect, true);
    }

    // Averages sampled pixels of the rows in rect and pulls each channel halfway toward its minimum.
    private static int getDominentColor(Bitmap bitmap, Rect rect, boolean retryWhenBright) {
        // Stays 0, which is transparent black, when anything below throws. An empty row range
        // leaves numPixels at 0, and the long division then throws ArithmeticException.
        int primaryColor = 0;
        long redAccum = 0;
        long greenAccum = 0;
        long blueAccum = 0;
        long numPixels = 0;
        try {
            long redMin = 0;
            long greenMin = 0;
            long blueMin = 0;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The sampling step is 1% of the shorter side: 1080x2340 gives a step of 10, and sides
            // under 100 are raised to a step of 1 below.
            int pixelToSkip;
            if (width > height) {
                pixelToSkip = (int) (height / 100f);
            } else {
                pixelToSkip = (int) (width / 100f);
            }

            if (pixelToSkip <= 0) {
                pixelToSkip = 1;
            }
            // Columns always span the full bitmap width; only rect.top and rect.bottom limit the
            // rows.
            for (int x = 0; x < width; x += pixelToSkip) {
                for (int y = rect.top; y < rect.bottom; y += pixelToSkip) {
                    int pixel = bitmap.getPixel(x, y);
                    long red = Color.red(pixel);
                    redAccum += red;
                    long green = Color.green(pixel);
                    greenAccum += green;
                    long blue = Color.blue(pixel);
                    blueAccum += blue;
                    numPixels++;
                    // Zero doubles as the "not yet set" marker for each running minimum.
                    if (redMin > red || redMin == 0) {
                        redMin = red;
                    }
                    if (greenMin > green || greenMin == 0) {
                        greenMin = green;
                    }
                    if (blueMin > blue || blueMin == 0) {
                        blueMin = blue;
                    }
                }
            }
            // Integer division truncates each average.
            int red = (int) (redAccum / numPixels);
            int green = (int) (greenAccum / numPixels);
            int blue = (int) (blueAccum / numPixels);
            // Each channel moves halfway from its average toward its minimum: average red 180 with
            // minimum 40 gives 180 - 70 = 110. A channel at or below its minimum is kept as is.
            primaryColor = Color.argb(255,
                    red > redMin ? red - (int) (red - redMin) / 2 : red,
                    green > greenMin ? green - (int) (green - greenMin) / 2 : green,
                    blue > blueMin ? blue - (int) (blue - blueMin) / 2 : blue);

            // Brightness is judged by luma against that of gray 200, so all channels count.
            if (retryWhenBright && calculateXyzLuma(primaryColor)
                    > calculateXyzLuma(Color.argb(255, 200, 200, 200))) {
                // Too bright: sample again from the top of the bitmap, falling back to gray
                Rect r = new Rect();
                // The retry band keeps the original height but starts at row 0, so bottom-band
                // rows 700..999 become rows 0..299.
                r.left = 0;
                r.top = 0;
                r.right = rect.right;
                r.bottom = rect.bottom - rect.top;
                // Passing false limits the recursion to a single retry.
                primaryColor = getDominentColor(bitmap, r, false);
                if (calculateXyzLuma(primaryColor)
                        > calculateXyzLuma(Color.argb(255, 200, 200, 200))) {
                    // If the top band is also too bright, a fixed mid gray is used.
                    primaryColor = Color.argb(255, 110, 110, 110);
                } else {
                    // Forces alpha to 255, so a retry that failed and returned 0 ends as opaque
                    // black.
                    primaryColor = Color.argb(255, Color.red(primaryColor),
                            Color.green(primaryColor), Color.blue(primaryColor));

                }
            }
        } catch (Exception ex) {
            primaryColor = 0;
        }
        return primaryColor;
    }

    /**
     * Downsizes the given bitmap and determines whether the top-right corner or the bottom of the
     * image is predominantly white.
     */
    public static boolean isBitmapWhiteAtTopOrBottom(Bitmap bitmap) {
        // The section is ended in finally, so an early return or an exception still closes it.
        Trace.beginSection("isBitmapWhiteAtTopOrBottom");
        try {
            // After scaling, the shorter side is at most 100 pixels.
            Bitmap scaledBitmap = scaleBitmapDown(bitmap);
            // Holds every pixel of the scaled bitmap in row-major order with stride equal to the
            // width; the bottom scan below reuses it.
            int[] topRightCorner = new int[scaledBitmap.getWidth() * scaledBitmap.getHeight()];
            scaledBitmap.getPixels(topRightCorner, 0, scaledBitmap.getWidth(), 0, 0,
                    scaledBitmap.getWidth(),
                    scaledBitmap.getHeight());
            int numWhiteInTop = 0;
            // For height 100, this scans rows 0..19.
            for (int y = 0; y < scaledBitmap.getHeight() * HEIGHT_PERCENT_ANALYZED; y++) {
                // For width 100, x starts at int(67.0) = 67, giving 33 columns.
                for (int x = (int) (scaledBitmap.getWidth() *
                        (1.f - THIRD)); x < scaledBitmap.getWidth(); x++) {
                    if (isWhite(topRightCorner[x + (y * scaledBitmap.getWidth())])) {
                        numWhiteInTop++;
                    }
                }
            }

            // The expected count, not the actual one: 100 x 100 x 0.33 x 0.2 = 660 = 20 x 33. If
            // it truncates to 0, the float division gives Infinity (returns true) or NaN (fails
            // the test).
            int totalNumTested =
                    (int) (scaledBitmap.getHeight() * scaledBitmap.getWidth() * THIRD
                            * HEIGHT_PERCENT_ANALYZED);
            float proportionWhiteInTop = (float) numWhiteInTop / totalNumTested;
            // A white corner settles the answer, so the bottom scan is skipped.
            if (proportionWhiteInTop > PROPORTION_WHITE_CUTOFF) {
                return true;
            }

            int numWhiteInBottom = 0;
            // For height 100, this scans rows 80..99 across the full width.
            for (int y = (int) (scaledBitmap.getHeight() * (1.f - HEIGHT_PERCENT_ANALYZED));
                 y < scaledBitmap.getHeight(); y++) {
                for (int x = 0; x < scaledBitmap.getWidth(); x++) {
                    if (isWhite(topRightCorner[x + (y * scaledBitmap.getWidth())])) {
                        numWhiteInBottom++;
                    }
                }
            }
            // For a 100x100 bitmap, this is 2000 pixels.
            totalNumTested =
                    (int) (scaledBitmap.getHeight() * scaledBitmap.getWidth()
                            * HEIGHT_PERCENT_ANALYZED);
            float proportionWhiteInBottom = (float) numWhiteInBottom / totalNumTested;
            return proportionWhiteInBottom > PROPORTION_WHITE_CUTOFF;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * Gray 230 has luma about 0.902 and counts as white; gray 229 has about 0.898 and does not.
     */
    private static boolean isWhite(int color) {
        return calculateXyzLuma(color) > LUMINANCE_OF_WHITE;
    }

    /**
     * Scales so the shorter side becomes 100 while keeping the aspect ratio, without bilinear
     * filtering. For example, 1080x2340 becomes 100x217, and a bitmap whose shorter side is
     * already at most 100 is returned unchanged.
     */
    private static Bitmap scaleBitmapDown(Bitmap bitmap) {
        int maxDimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int MAX_DIMEN = 100;
        if (maxDimension > MAX_DIMEN) {
            float scale = ((float) MAX_DIMEN) / maxDimension;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), false);
        }
        return bitmap;
    }
}

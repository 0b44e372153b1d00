/*
 * Renders a vertical gradient bitmap from a start color at the top to an end color at the bottom,
 * easing each ARGB channel along a chosen curve. To hide banding, each pixel takes a color drawn
 * at random from eased samples at stops above and below its row, with nearer stops more likely.
 * The static easing, stopCount and maxSteps settings are read once per call. The Random is
 * unseeded, so two calls with the same arguments give different pixels.
 */
package com.sec.android.gradient_color_extractor;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

public class GradientRenderer {

    /**
     * Curves accepted by ease; Linear and any value without its own case fall to linearEase, and
     * Qunit selects quintEase.
     */
    public static enum EasingType {
        Linear,
        Sine,
        Cubic,
        Bezier,
        Quad,
        Circ,
        Expo,
        Qunit
    }

    /**
     * Read into locals by createGradientBitmap: 19 dither stops and at most 512 bands of rows.
     */
    static EasingType easing = EasingType.Sine;
    static int stopCount = 3 + 16;
    static int maxSteps = 512;

    /**
     * These helpers take time t, start b, change c and duration d; ease always passes d = 1, so t
     * runs 0..1.
     */
    static float linearEase(float t, float b, float c, float d) {
        return (c*t/d + b);
    }

    /**
     * A one-dimensional cubic Bezier with control values 0, x1, x2 and 1, evaluated directly at
     * parameter t rather than solved for x; with 0.40 and 0.60, t = 0.5 gives 0.15 + 0.225 + 0.125
     * = 0.5.
     */
    static float cubicBezier (float t, float b, float c, float x1, float x2){
        float p0 = 0.0f;
        float p1 = x1;
        float p2 = x2;
        float p3 = 0.0f + 1.0f;

        return (float) (  p0 * Math.pow(1-t, 3)
                + 3 * p1 * t * Math.pow(1-t, 2)
                + 3 * p2 * Math.pow(t, 2) * (1-t)
                + p3 * Math.pow(t, 3) ) * c + b;
    }

    /**
     * Maps t in 0..1 to a value from b toward e, passing e - b as the change.
     */
    static float ease(float t, float b, float e, EasingType easing_type){
        float result;
        switch(easing_type){
            case Sine:
                result = sineEase(t, b, e - b, 1.0f);
                break;
            case Cubic:
                result = cubicEase(t, b, e - b, 1.0f);
                break;
            case Quad:
                result = quadEase(t, b, e - b, 1.0f);
                break;
            case Circ:
                result = circEase(t, b, e - b, 1.0f);
                break;
            case Expo:
                result = expoEase(t, b, e - b, 1.0f);
                break;
            case Qunit:
                result = quintEase(t, b, e - b, 1.0f);
                break;
            case Bezier:
                result = cubicBezier(t, b, e - b, 0.40f, 0.60f);
                break;
            default: //linear
                result = linearEase(t, b, e - b, 1.0f);
                break;
        }

        return result;
    }

    /**
     * Sum of the integers a through b; (1, 18) gives 18 * 19 / 2 = 171.
     */
    static int arithmeticSum(int a, int b){
        return  Math.abs(b - (a - 1)) * (a + b) / 2;
    }

    public static Bitmap createGradientBitmap(int startColor, int endColor, int width, int height){

        // Heights below 4 become 4, 4 to 255 pass unchanged, 1000 becomes 512, and anything from
        // 32768 up is capped at 16384. So whenever bandingStep exceeds 1, height is a power of two
        // and splits evenly into bands.
        int minHeight = 4, maxHeight = (int)Math.pow(2.,14);
        if(height >= 4){
            // Heights in [2^8, 2^15) are snapped down to a power of two
            minHeight = height;
            for(int i = 0; i < 7; i++){
                int next = (int)Math.pow(2., 8 + i + 1);
                int prev = (int)Math.pow(2., 8 + i);
                if(height >= prev && height < next) {
                    minHeight = prev;
                    break;
                }
            }

            if(minHeight > maxHeight)
                minHeight = maxHeight;
        }

        height = minHeight;

        // At most maxSteps bands are eased; a height of 2048 gives bands of 4 rows.
        int bandingStep = Math.max(height / maxSteps, 1);
        int stopCount = GradientRenderer.stopCount;

        height = height * 1;
        width = width * 1;

        int[] colors = new int[width * height];

        int a0 = Color.alpha(startColor),
                r0 = Color.red(startColor),
                g0 = Color.green(startColor),
                b0 = Color.blue(startColor);

        int a1 = Color.alpha(endColor),
                r1 = Color.red(endColor),
                g1 = Color.green(endColor),
                b1 = Color.blue(endColor);

        Random rnd = new Random();
        int[][] starts = new int[stopCount][];
        int[][] ends = new int[stopCount][];
        for(int i =0; i < starts.length; i++){
            starts[i] = new int[4];
            ends[i] = new int[4];
        }

        EasingType easing = GradientRenderer.easing;

        for(int y = 0; y < height; y += bandingStep){
            // span turns a row index into t, so row 0 eases to the start color and row height - 1
            // to the end color.
            float span = 1.0f / (height - 1);

            for(int i = 0; i < starts.length; i++){
                // starts[i] samples the row i + 1 bands below y, reflected back off the bottom
                // edge; with height 512, band size 1 and y = 510, stop 3 lands on 514 and is
                // reflected to 508.
                float first = y + ((i + 1) * bandingStep);
                float rAngle = first >= height ? (height - 1) - (first - (height - 1)) : first;
                float rSpan = rAngle * span;
                starts[i][0] = (int)ease(rSpan, (float)a0, (float)a1, easing);
                starts[i][1] = (int)ease(rSpan, (float)r0, (float)r1, easing);
                starts[i][2] = (int)ease(rSpan, (float)g0, (float)g1, easing);
                starts[i][3] = (int)ease(rSpan, (float)b0, (float)b1, easing);

                // ends[i] samples the row i bands above y, reflected at the top by taking the
                // absolute value, so ends[0] is row y itself.
                int lAngle = y - ((i + 0) * bandingStep);
                float first2 = lAngle;
                float rAngle2 = first2 >= 0 ? first2 : -first2;
                float rSpan2 = (rAngle2 * span);
                ends[i][0] = (int)ease(rSpan2, (float)a0, (float)a1, easing);
                ends[i][1] = (int)ease(rSpan2, (float)r0, (float)r1, easing);
                ends[i][2] = (int)ease(rSpan2, (float)g0, (float)g1, easing);
                ends[i][3] = (int)ease(rSpan2, (float)b0, (float)b1, easing);

            }

            int increment = y * width;
            int nextIncr = (y + 1) * width;
            for(int x = 0; x < width; x++){
                for(int a = 0; a < bandingStep; a++){
                    int idx = increment + x + (a * width);
                    // area is the total of all stop weights: with 19 stops, arithmeticSum gives
                    // 171 + 153, so area is 324 times bandingStep.
                    int area = bandingStep * (arithmeticSum(1, stopCount - 1) + arithmeticSum(1, stopCount - 1 - 1));
                    // Java's % keeps the sign of nextInt, so abs is needed to get an index in [0,
                    // area).
                    int sample = Math.abs(rnd.nextInt() % area);
                    int prev = 0;
                    for(int i = 1; i < stopCount; i++){
                        // Each stop's weight is bandingStep * 19 minus its row distance from row a
                        // of the band. With bandingStep 1 and a = 0, start stop i weighs 18 - i
                        // and end stop i weighs 19 - i, and over i = 1..18 these add to 153 + 171
                        // = 324, exactly area.
                        int baseArea = Math.max(bandingStep * stopCount - Math.abs(((i + 1) * bandingStep) - a), 0);
                        prev += baseArea;
                        if(sample < prev){
                            colors[idx] = Color.argb(starts[i][0], starts[i][1], starts[i][2], starts[i][3]);
                            break;
                        }

                        prev += Math.max(bandingStep * stopCount - Math.abs((-((i + 0) * bandingStep)) - a), 0);
                        if(sample < prev){
                            colors[idx] = Color.argb(ends[i][0], ends[i][1], ends[i][2], ends[i][3]);
                            break;
                        }


                        // After the last stop, the choice falls between stop 0's start and end
                        // colors, depending on which half of area the sample lies in.
                        if(i == stopCount - 1){

                            int leftover = area - sample;
                            if(Math.abs(leftover) > sample)
                                colors[idx] = Color.argb(starts[0][0], starts[0][1], starts[0][2], starts[0][3]);
                            else
                                colors[idx] = Color.argb(ends[0][0], ends[0][1], ends[0][2], ends[0][3]);

                            break;
                        }

                    }
                }
            }
        }

        // The pixels fill a new ARGB_8888 bitmap, which goes through a filtered createScaledBitmap
        // at the same size before the intermediate is recycled.
        Bitmap btmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        btmp.setPixels(colors, 0, width, 0, 0, width, height);
        Bitmap btmp2 = Bitmap.createScaledBitmap(btmp, width / 1, height / 1, true);
        btmp.recycle();

        return btmp2;
    }

    /**
     * Half-cosine curve: t = 0 gives b, t = 0.5 gives b + c/2, and t = d gives b + c.
     */
    static float sineEase(float t, float b, float c, float d) {
        return -c/2 * ((float) Math.cos(Math.PI*t/d) - 1) + b;
    }

    /**
     * The in-out curves rescale t to 0..2 and split at 1: the first half rises from b as a power
     * of t, and the second mirrors it up to b + c. For t = 0.25 here, t becomes 0.5, giving b +
     * c/2 * 0.125.
     */
    static float cubicEase(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) {
            return c / 2 * t * t * t + b;
        }
        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }

    static float quadEase(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) {
            return c / 2 * t * t + b;
        }
        return -c / 2 * ((--t) * (t - 2) - 1) + b;
    }

    static float circEase(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) {
            return -c / 2 * ((float) Math.sqrt(1 - t * t) - 1) + b;
        }
        return c / 2 * ((float) Math.sqrt(1 - (t -= 2) * t) + 1) + b;
    }

    /**
     * Both ends are returned exactly because 2^(10(t - 1)) at t = 0 is 2^-10, not 0.
     */
    public static float expoEase(float t, float b, float c, float d) {
        if (t==0) {
            return b;
        } else if (t==d) {
            return b+c;
        }
        if ((t /= d/2) < 1) {
            return (float) Math.pow(2, 10 * (t - 1)) * (c/2) + b;
        }

        return (-(float) Math.pow(2, -10 * --t) + 2) * (c/2) + b;
    }

    static float quintEase(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) {
            return c / 2 * t * t * t * t * t + b;
        }
        return c / 2 * ((t -= 2) * t * t * t * t + 2) + b;
    }

}

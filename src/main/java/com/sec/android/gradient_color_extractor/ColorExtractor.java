/*
 * Reduces a bitmap to a fixed palette of swatches. Each pixel is converted to HSV and put in the
 * bucket of its nearest palette entry. Each bucket's pixels are then averaged into a new color,
 * and the swatches come back sorted by the share of pixels they hold. Nearness is judged
 * differently for chromatic and for neutral (low saturation or dark) colors, using the static
 * thresholds minSaturation and minValue, which ColorRangeHelper also reads.
 */
package com.sec.android.gradient_color_extractor;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ColorExtractor {
    /**
     * A palette slot after quantization: its averaged color and the fraction of all pixels, from 0
     * to 1, that were assigned to it.
     */
    public static class Swatch{
        public int color;
        public float population;

        public Swatch(int color, float population){
            this.color = color;
            this.population = population;
        }
    }

    /**
     * HSV saturation and value at or below which a color counts as neutral; isNeutral callers may
     * loosen them by adding a tolerance.
     */
    static float minSaturation = 0.12f;
    static float minValue = 0.25f;

    /**
     * Returns a squared weighted distance with no square root, which still orders candidates the
     * same way. Hue difference is taken the short way round the circle and scaled to 0..1, so hues
     * 350 and 10 differ by 340, fold to 20, then give 0.111.
     */
    static float weightedColorDistance(float[] basecolor, float[] secondcolor, float[] weights){
        float deltaH = Math.abs(secondcolor[0] - basecolor[0]);
        // In case of the hue, kind of need to check circular distance
        deltaH = deltaH >= 180.0f ? (360.0f - deltaH) / 180.0f : deltaH / 180.0f;

        float distance = deltaH * weights[0];
        distance *= distance;

        // Saturation and value already lie in 0..1, so their differences are weighted and squared
        // without further scaling.
        float[] sats = { secondcolor[1] - basecolor[1], secondcolor[2] - basecolor[2]};
        for (int i = 0; i < sats.length; i++) {
            sats[i] *= weights[i + 1];
            sats[i] *= sats[i];
            distance += sats[i];
        }

        return distance;
    }

    /**
     * Averages red, green and blue separately with integer division; alpha is dropped, so the
     * result is opaque, and an empty list yields 0.
     */
    static int averageColor(List<Integer> colors) {
        int r = 0, g = 0, b = 0;
        for (int col: colors) {
            r += Color.red(col);
            g += Color.green(col);
            b += Color.blue(col);
        }
        return colors.size() != 0 ? Color.rgb(r / colors.size(), g / colors.size(), b / colors.size()) : 0;
    }

    /**
     * Low saturation or low brightness alone is enough, and both bounds are inclusive.
     */
    static boolean isNeutral(float[] baseColor, float saturationTolerance, float valueTolerance){
        return (baseColor[1] <= saturationTolerance || baseColor[2] <= valueTolerance);
    }

    /**
     * Copies the whole bitmap, row by row, into one ARGB int array before quantizing.
     */
    public static Swatch[] extractSwatches(Bitmap btmp, int[] paletteColors){
        int[] pixels = new int[btmp.getWidth() * btmp.getHeight()];
        btmp.getPixels(pixels, 0, btmp.getWidth(), 0, 0, btmp.getWidth(), btmp.getHeight());

        return quantizeSwatches(pixels, paletteColors);
    }

    static Swatch[] quantizeSwatches(int[] pixels, int[] paletteColors){
        int count = paletteColors.length;
        Swatch[] swatches = new Swatch[count];
        // Assign each pixel to a swatch based on its distance:
        int[] colors = new int[count];
        float[][] colorStats = new float[count][];
        for(int i = 0; i < count; i++){
            colors[i] = paletteColors[i];
            colorStats[i] = new float[3];
            Color.colorToHSV(colors[i], colorStats[i]);
        }
        float[][] pixelStats = new float[pixels.length][];
        for(int i = 0; i < pixels.length; i++){
            pixelStats[i] = new float[3];
            Color.colorToHSV(pixels[i], pixelStats[i]);
        }
        ArrayList<Integer>[] pixelByColor = new ArrayList[count];
        for(int i = 0; i < count; i++){
            pixelByColor[i] = new ArrayList<Integer>();
        }
        // closestIndex starts at 0, so a pixel with no palette entry of its own kind (neutral or
        // chromatic) lands in swatch 0.
        for (int i = 0; i < pixels.length; i++) {
            float minDistance = Float.MAX_VALUE;
            int closestIndex = 0;
            boolean pixelNeutral = isNeutral(pixelStats[i], minSaturation, minValue);
            for (int j = 0; j < count; j++) {

                float distance;
                boolean colorNeutral = isNeutral(colorStats[j], minSaturation, minValue);
                // Hue is weighted 1 against 0.1 for saturation and value, so hue decides most
                // chromatic matches.
                if(!colorNeutral && !pixelNeutral) {
                    // Distance between two non neutral colors
                    distance = weightedColorDistance(pixelStats[i], colorStats[j], new float[]{1.0f, 0.10f, 0.10f});
                    if (distance < minDistance) {
                        closestIndex = j;
                        minDistance = distance;
                    }
                    continue;
                }
                // Distance between two neutral colors ignores the hue
                if(!colorNeutral || !pixelNeutral)
                    continue;

                // Mixed pairs were skipped above, so only neutral pairs reach here, and saturation
                // and value carry equal weight.
                distance = weightedColorDistance(pixelStats[i], colorStats[j], new float[]{0.0f, 1.0f, 1.0f});
                if (distance < minDistance){
                    minDistance = distance;
                    closestIndex = j;
                }
            }
            pixelByColor[closestIndex].add(pixels[i]);
        }
        // Average the pixels of each swatch
        // And assign that color to the swatch, update the stats too...
        for(int i  = 0; i < count; i++) {
            // An empty bucket averages to 0, giving that swatch color 0 and, below, population 0.
            colors[i] = averageColor(pixelByColor[i]);
            Color.colorToHSV(colors[i], colorStats[i]);
        }
        // Each population is the bucket size times 1 over the pixel count, so the populations add
        // up to about 1.
        float divisor = 1.0f / pixels.length;
        for(int i = 0; i < colors.length; i++)
            swatches[i] = new Swatch(colors[i], pixelByColor[i].size() * divisor);

        // Largest population first; the difference is scaled by 100000 and truncated to int, so
        // shares closer than 0.00001 compare as equal.
        Arrays.sort(swatches, new Comparator() {
            public int compareSwatches(Swatch s0, Swatch s1)
            {
                return (int) ( 100000f * (s1.population - s0.population));
            }

            @Override
            public int compare(Object o, Object o2) {
                return compareSwatches((Swatch)o, (Swatch)o2);
            }
        });

        return swatches;
    }
}

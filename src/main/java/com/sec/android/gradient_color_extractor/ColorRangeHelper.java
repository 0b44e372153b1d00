/*
 * Picks two swatch indices to serve as the ends of a color range, and builds a fixed palette for
 * quantization. buildHuePalette yields white, black, grey and evenly spaced mid hues.
 * findFirstMatch scans for a swatch with enough population; findSwatchRange uses it to pick a
 * first swatch and then a second that is not similar to it; extendRange can swap a neutral pair's
 * second end for a chromatic swatch. Scans run in index order, which for quantizeSwatches output
 * means falling population, and neutral tests use the inherited thresholds.
 */
package com.sec.android.gradient_color_extractor;

import android.graphics.Color;

/**
 * Subclassing gives direct access to isNeutral and the neutral thresholds.
 */
public class ColorRangeHelper extends ColorExtractor {

    /**
     * Limits are strict. maxHue is a fraction of the full circle, so 0.1 allows under 36 degrees
     * of circular hue difference, while maxSaturation and maxValue bound the absolute differences
     * directly.
     */
    public static boolean isSimilarColor(float[] firstColor, float[] secondColor, float maxHue, float maxSaturation, float maxValue){
        float deltaH = Math.abs(secondColor[0] - firstColor[0]);
        deltaH = deltaH < 180.f ? deltaH : 360.f - deltaH;


        return (deltaH < (maxHue * 360.0f)) && (Math.abs(firstColor[1] - secondColor[1]) < maxSaturation)
                && ((Math.abs(firstColor[2] - secondColor[2])) < maxValue);
    }

    /**
     * Returns at least 3 colors: white, black and grey in slots 0 to 2, then n - 3 hues spread
     * evenly from 0 degrees at half saturation and value. For n = 7 the hues are 0, 90, 180 and
     * 270; for n = 3 the loop never runs, so the divide by n - 3 is never reached.
     */
    public static int[] buildHuePalette(int nPaletteColors){
        nPaletteColors = nPaletteColors >= 3 ? nPaletteColors : 3;
        int[] nColors = new int[nPaletteColors];
        nColors[0] = Color.WHITE;
        nColors[1] = Color.BLACK;
        nColors[2] = Color.GRAY;
        for(int i = 3; i < nPaletteColors; i++) {
            float hSV[] = {
                    (360.0f /(nPaletteColors - 3)) * (i - 3), 0.50f, 0.50f
            };

            int color = Color.HSVToColor(hSV);
            nColors[i] = color;
        }

        return nColors;
    }

    /**
     * Returns {first, second}. A swatch 0 holding over 99% of pixels, or no swatch passing
     * findFirstMatch, gives {0, 0}. Otherwise second defaults to the next index, wrapping to 0
     * past the end, and is replaced by a later passing swatch when one exists.
     */
    static int[] findSwatchRange(Swatch[] swatches, float population, float strongPopulation){
        float[] color;
        int firstSwatch = 0,
        secondSwatch = 0,
        thirdSwatch;
        if(swatches[0].population > 0.99f){
            secondSwatch = firstSwatch = 0;
        }
        else {
            firstSwatch = findFirstMatch(swatches, 0, swatches.length - 1, population, strongPopulation);
            if(firstSwatch == -1) {
                secondSwatch = firstSwatch = 0;
            }
            else {
                secondSwatch = firstSwatch + 1;
                if(secondSwatch > swatches.length - 1)
                    secondSwatch = 0;

                thirdSwatch = findFirstMatch(swatches, firstSwatch + 1, swatches.length - 1, population, strongPopulation);

                if (thirdSwatch != -1) {
                    color = new float[3];
                    float[] clr = new float[3];
                    Color.colorToHSV(swatches[firstSwatch].color, color);
                    secondSwatch = thirdSwatch;
                    // If passing candidates run out, the last one found similar is kept, and
                    // reaching the final index accepts that swatch without a similarity check.
                    while (true) {
                        //this part will find the next swatch that has big enough population and is different from the first swatch found
                        Color.colorToHSV(swatches[secondSwatch].color, clr);

                        if (!isSimilarColor(color, clr, 0.1f, 0.1f, 0.1f)) {
                            break;
                        }

                        thirdSwatch = findFirstMatch(swatches, secondSwatch + 1, swatches.length - 1, population, strongPopulation);
                        if (thirdSwatch == -1) {
                            break;
                        }

                        if (thirdSwatch >= swatches.length - 1) {
                            secondSwatch = thirdSwatch;
                            break;
                        }

                        secondSwatch = thirdSwatch;
                    }

                }
            }
        }
        int swatchesIdx[] = new int[2];
        swatchesIdx[0] = firstSwatch;
        swatchesIdx[1] = secondSwatch;
        return swatchesIdx;
    }

    /**
     * The first index never changes. The second is replaced only when both ends are neutral under
     * thresholds loosened by tolerance; then the first non-neutral swatch counted from index 0 is
     * used. Because the scan stops at the population floor, with falling populations no rarer
     * swatch is considered. If none qualifies, the second index stays.
     */
    static int[] extendRange(Swatch[] swatches, int firstSwatchIdx, int secondSwatchIdx, float tolerance, float minTraverseColorPopulation){
        int nextGoodColor = -1;

        int firstColorInt = swatches[firstSwatchIdx].color,
                secondColorInt = swatches[secondSwatchIdx].color;

        float[] firstColor = new float[3],
                secondColor = new float[3];

        Color.colorToHSV(firstColorInt,  firstColor);
        Color.colorToHSV(secondColorInt,  secondColor);

        boolean isFirstColorNeutral = isNeutral(firstColor, minSaturation + tolerance, minValue + tolerance),
                isSecondColorNeutral = isNeutral(secondColor, minSaturation + tolerance, minValue + tolerance);
        boolean bothNeutral = isFirstColorNeutral && isSecondColorNeutral;

        int firstSwatch = firstSwatchIdx,
            secondSwatch = secondSwatchIdx;

        float[] firstSwatchColor = new float[3],
                secondSwatchColor = new float[3];

        if (bothNeutral) {
            for (int i = 0; i < swatches.length; i++){
                Color.colorToHSV(swatches[i].color, firstSwatchColor);
                // Stop at the first swatch below the minimum population
                if(swatches[i].population < minTraverseColorPopulation)
                    break;
                if(!isNeutral(firstSwatchColor, minSaturation + tolerance, minValue + tolerance)) {
                    nextGoodColor = i;
                    Color.colorToHSV(swatches[i].color, secondSwatchColor);
                    break;
                }
            }

            if(nextGoodColor != -1)
                secondSwatch = nextGoodColor;
        }

        Color.colorToHSV(firstColorInt,  firstColor);
        Color.colorToHSV(secondColorInt,  secondColor);

        int[] indices = new int[2];
        indices[0] = firstSwatch;
        indices[1] = secondSwatch;
        return indices;
    }

    /**
     * Returns the first usable index in [f, t], or -1. Neutral swatches are passed over unless
     * they reach strongPopulation. The first chromatic swatch ends the scan either way: it is
     * returned if it reaches population, otherwise -1, so later chromatic swatches are never
     * tried.
     */
    static int findFirstMatch(Swatch[] swatches, int f, int t, float population, float strongPopulation){
        // Both bounds are clamped into the array and f is capped at t, so a start past the end
        // re-examines the last swatch instead of returning -1.
        t = Math.min(t, swatches.length - 1);
        t = Math.max(t, 0);
        f = Math.min(f, t);
        f = Math.max(f, 0);
        int firstSwatch = -1;

        if(f > t) {
            return -1;
        }

        float[] color = new float[3];

        for(int i = f; i <= t; i++) {
            Color.colorToHSV(swatches[i].color, color);

            // Skip neutral colors unless their population is strong
            if(isNeutral(color, minSaturation, minValue)) {
                if(swatches[i].population >= strongPopulation) {
                    firstSwatch = i;
                    break;
                }

                continue;
            }

            if(swatches[i].population >= population)
                firstSwatch = i;
            break;
        }

        return firstSwatch;
    }
}

/*
 * Derives a two-color gradient from a bitmap: dominant swatches come from inherited helpers, then
 * two of them are mapped onto fixed HSV tables and adjusted so the pair differs in hue and
 * brightness. Table rows store hue in degrees and saturation and value in percent, scaled by 0.01
 * when loaded into a float[3] for Color.HSVToColor. extractGradientWithCount goes through
 * computeEndpointColors, which either picks fixed pairs or delegates to computeGradientPair with
 * darkPalette; extractGradientAlternativeWithCount calls computeGradientPair with lightPalette
 * directly. Each computing method returns {finalPair, originalPair}, copied into
 * GradientColorResult, and the static tables are only read by these methods.
 */
package com.sec.android.gradient_color_extractor;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Relies on ColorRangeHelper for isNeutral, minSaturation, minValue, weightedColorDistance,
 * extractSwatches, buildHuePalette, findSwatchRange and extendRange.
 */
public class CallGradient extends ColorRangeHelper {

    /**
     * Three entries sharing hue 205 at low saturation, used instead of the caller's palette for
     * neutral colors; entry 1's value of 0.50 splits bright from dark neutrals in
     * computeGradientPair.
     */
    static float[][] primaryPalette = {
            {205,17,35}, {205,17,50}, {205,13,70}
    };

    /**
     * The inline numbering restarts, so the second group begins at array index 40. Used by the
     * alternative path and by the final brightness re-match in computeGradientPair.
     */
    static float[][] lightPalette = {
            {5, 30, 78}, // 0
            {14, 30, 75}, // 1
            {8, 45, 77}, // 2
            {17, 47, 77}, // 3
            {25, 30, 72}, // 4
            {35, 30, 70}, // 5
            {36, 40, 77}, // 6
            {45, 35, 72}, // 7
            {55, 40, 72}, // 8
            {45, 45, 78}, // 9
            {69, 37, 74}, // 10
            {78, 28, 70}, // 11
            {89, 30, 77}, // 12
            {103, 30, 75}, // 13
            {135, 23, 74}, // 14
            {130, 32, 77}, // 15
            {155, 24, 70}, // 16
            {155, 35, 74}, // 17
            {175, 25, 70}, // 18
            {162, 35, 74}, // 19
            {178, 35, 74}, // 20
            {183, 35, 75}, // 21
            {197, 35, 75}, // 22
            {205, 35, 75}, // 23
            {215, 30, 78}, // 24
            {218, 20, 75}, // 25
            {225, 30, 75}, // 26
            {245, 25, 70}, // 27
            {260, 25, 75}, // 28
            {260, 30, 70}, // 29
            {285, 19, 70}, // 30
            {295, 15, 70}, // 31
            {310, 25, 70}, // 32
            {315, 23, 77}, // 33
            {325, 23, 75}, // 34
            {335, 29, 70}, // 35
            {345, 35, 77}, // 36
            {345, 23, 70}, // 37
            {357, 37, 77}, // 38
            {357, 25, 73}, // 39

            {7, 38, 68}, // 0
            {58, 35, 68}, // 1
            {78, 31, 68}, // 2
            {97, 30, 68}, // 3
            {105, 24, 64}, // 4
            {128, 23, 64}, // 5
            {139, 30, 69}, // 6
            {145, 22, 69}, // 7
            {157, 36, 69}, // 8
            {165, 26, 69}, // 9
            {175, 35, 64}, // 10
            {182, 35, 68}, // 11
            {195, 40, 68}, // 12
            {215, 30, 68}, // 13
            {225, 30, 68}, // 14
            {240, 26, 68}, // 15
            {255, 20, 68}, // 16
            {262, 30, 68}, // 17
            {285, 30, 65}, // 18
            {297, 18, 68}, // 19
            {319, 28, 65}, // 20
            {305, 20, 65}, // 21
            {338, 30, 68}, // 22
            {345, 30, 68}, // 23
            {358, 28, 68}, // 24
    };
    /**
     * Rows are {start hue, end hue (exclusive), step}. Spans overlap so one hue can fall in two,
     * and their union is [0, 360); the step is how far computeGradientPair moves a hue.
     */
    static float[][] hueRanges = {
            {0, 39, 20},   // 0: Red
            {20, 59, 20},  // 1: Orange
            {40, 79, 20},  // 2: Yellow
            {60, 99, 25},  // 3: Yellowish Green
            {80, 159, 30}, // 4: Green
            {140, 179, 30},// 5: Green Cyan
            {160, 199, 30},// 6: Cyan
            {180, 219, 30},// 7: Mint Blue
            {200, 259, 30},// 8: Blue
            {240, 259, 30},// 9: Blue Navy
            {240, 279, 30},// 10: Violet
            {260, 339, 30},// 11: Rosered
            {300, 360, 30} // 12: Red
    };

    /**
     * Mirrors lightPalette row for row in hue and saturation with value ten points lower;
     * computeEndpointColors passes it to computeGradientPair.
     */
    static float[][] darkPalette = {
            {5, 30, 68}, // 0
            {14, 30, 65}, // 1
            {8, 45, 67}, // 2
            {17, 47, 67}, // 3
            {25, 30, 62}, // 4
            {35, 30, 60}, // 5
            {36, 40, 67}, // 6
            {45, 35, 62}, // 7
            {55, 40, 62}, // 8
            {45, 45, 68}, // 9
            {69, 37, 64}, // 10
            {78, 28, 60}, // 11
            {89, 30, 67}, // 12
            {103, 30, 65}, // 13
            {135, 23, 64}, // 14
            {130, 32, 67}, // 15
            {155, 24, 60}, // 16
            {155, 35, 64}, // 17
            {175, 25, 60}, // 18
            {162, 35, 64}, // 19
            {178, 35, 64}, // 20
            {183, 35, 65}, // 21
            {197, 35, 65}, // 22
            {205, 35, 65}, // 23
            {215, 30, 68}, // 24
            {218, 20, 65}, // 25
            {225, 30, 65}, // 26
            {245, 25, 60}, // 27
            {260, 25, 65}, // 28
            {260, 30, 60}, // 29
            {285, 19, 60}, // 30
            {295, 15, 60}, // 31
            {310, 25, 60}, // 32
            {315, 23, 67}, // 33
            {325, 23, 65}, // 34
            {335, 29, 60}, // 35
            {345, 35, 67}, // 36
            {345, 23, 60}, // 37
            {357, 37, 67}, // 38
            {357, 25, 63}, // 39

            {7, 38, 58}, // 0
            {58, 35, 58}, // 1
            {78, 31, 58}, // 2
            {97, 30, 58}, // 3
            {105, 24, 54}, // 4
            {128, 23, 54}, // 5
            {139, 30, 59}, // 6
            {145, 22, 59}, // 7
            {157, 36, 59}, // 8
            {165, 26, 59}, // 9
            {175, 35, 54}, // 10
            {182, 35, 58}, // 11
            {195, 40, 58}, // 12
            {215, 30, 58}, // 13
            {225, 30, 58}, // 14
            {240, 26, 58}, // 15
            {255, 20, 58}, // 16
            {262, 30, 58}, // 17
            {285, 30, 55}, // 18
            {297, 18, 58}, // 19
            {319, 28, 55}, // 20
            {305, 20, 55}, // 21
            {338, 30, 58}, // 22
            {345, 30, 58}, // 23
            {358, 28, 58}, // 24
    };

    /**
     * 38 rows read as 19 pairs, pair i at rows 2i and 2i + 1 matching hueBoundaries[i]; used when
     * the non-call color's saturation is at least 0.4.
     */
    static float[][] highSaturationGradient = {
            {2, 50, 60}, {15, 20, 20}, {17, 50, 65}, {35, 25, 20},
            {17, 50, 65}, {35, 25, 20}, {45, 60, 60}, {75, 20, 20},
            {45, 60, 60}, {75, 20, 20}, {90, 45, 50}, {105, 20, 20},
            {90, 45, 50}, {105, 20, 20}, {128, 45, 50}, {150, 20, 20},
            {128, 45, 50}, {150, 20, 20}, {170, 55, 50}, {190, 30, 20},
            {170, 55, 50}, {190, 30, 20}, {188, 70, 55}, {211, 40, 35},
            {188, 70, 55}, {211, 40, 35}, {255, 55, 50}, {275, 30, 20},
            {255, 55, 50}, {275, 30, 20}, {295, 55, 50}, {315, 30, 20},
            {295, 55, 50}, {315, 30, 20}, {338, 55, 53}, {355, 25, 20},
            {338, 55, 53}, {355, 25, 20}
    };

    /**
     * Same layout as highSaturationGradient, used when the non-call color's saturation is below
     * 0.4.
     */
    static float[][] lowSaturationGradient = {
            {2, 30, 60}, {15, 20, 20}, {17, 30, 65}, {35, 25, 20},
            {17, 30, 65}, {35, 25, 20}, {45, 30, 60}, {75, 20, 20},
            {45, 30, 60}, {75, 20, 20}, {90, 30, 50}, {105, 20, 20},
            {90, 30, 50}, {105, 20, 20}, {128, 30, 50}, {150, 20, 20},
            {128, 30, 50}, {150, 20, 20}, {170, 30, 50}, {190, 30, 20},
            {170, 30, 50}, {190, 30, 20}, {188, 40, 55}, {221, 40, 35},
            {188, 40, 55}, {221, 40, 35}, {255, 30, 50}, {275, 30, 20},
            {255, 30, 50}, {275, 30, 20}, {295, 30, 50}, {315, 30, 20},
            {295, 30, 50}, {315, 30, 20}, {338, 30, 53}, {355, 25, 20},
            {338, 30, 53}, {355, 25, 20}
    };

    /**
     * Fixed pair used when both top swatches are neutral.
     */
    static float[][] neutralColors = {
            {205, 20, 60}, {205, 25, 20}
    };

    /**
     * Inclusive upper hue bounds, one per gradient pair; the last bound of 360 catches every hue
     * Color.colorToHSV returns.
     */
    static int[] hueBoundaries = {9, 29, 39, 59, 79, 99, 119, 139, 159, 179, 199, 219, 239, 259, 279, 299, 319, 339, 360};

    /**
     * Uses a default dominant color count of 10.
     */
    public static CallGradient.GradientColorResult extractGradient(Bitmap bitmap) {
        return extractGradientWithCount(bitmap, 10);
    }

    /**
     * Needs at least two swatches, since computeEndpointColors reads indices 0 and 1. The stored
     * index pair is always {0, 1}, even when the colors come from fixed tables.
     */
    public static CallGradient.GradientColorResult extractGradientWithCount(Bitmap bitmap, int dominantColorCount) {
        CallGradient.GradientColorResult result = new CallGradient.GradientColorResult();

        ColorExtractor.Swatch[] dominantColors = extractSwatches(bitmap, buildHuePalette(dominantColorCount));

        // Row 0 holds the final gradient pair, row 1 the candidates they were derived from.
        int[][] gradientColors = computeEndpointColors(dominantColors);
        int[] originalColors = gradientColors[1];
        int[] finalColors = gradientColors[0];

        result.dominantColorResult = dominantColors;
        result.gradientColorIndexForDominantColor = new int[]{0, 1};
        result.gradientColor_a_original = originalColors[0];
        result.gradientColor_b_original = originalColors[1];
        result.gradientColor_a = finalColors[0];
        result.gradientColor_b = finalColors[1];
        return result;
    }

    /**
     * The bounds are exclusive in findNearestColorInRange, so only entries with saturation and
     * value strictly between 0 and 1 qualify.
     */
    public static int findNearestColor(float[][] palette, int color) {
        return findNearestColorInRange(palette, color, 0.0f, 1.0f, 0.0f, 1.0f);
    }

    /**
     * Neutral inputs ignore the palette argument and take the closest primaryPalette entry by
     * saturation and value alone, with no bounds check; saturation 0.10 and value 0.60 give
     * squared distances 0.0674, 0.0149 and 0.0109, so the third entry wins. Other inputs use
     * weightedColorDistance with weights {1.0, 0.1, 0.1} and keep the closest entry whose
     * saturation and value lie strictly inside the bounds.
     */
    public static int findNearestColorInRange(float[][] palette, int color, float minSat, float maxSat, float minVal, float maxVal) {
        float[] hsv = new float[3];
        float[] bestMatch = palette[0];
        Color.colorToHSV(color, hsv);
        float bestDistance = Float.MAX_VALUE;

        if (isNeutral(hsv, minSaturation, minValue)) {
            // 무채색
            for (int i = 0; i < primaryPalette.length; i++) {
                float[] paletteColorHSV = {primaryPalette[i][0], primaryPalette[i][1] * 0.01f, primaryPalette[i][2] * 0.01f};
                float distance = (float) (Math.pow(paletteColorHSV[1] - hsv[1], 2) + Math.pow(paletteColorHSV[2] - hsv[2], 2));
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestMatch = paletteColorHSV;
                }
            }
        } else {
            // 유채색
            for (int i = 0; i < palette.length; i++) {
                float[] paletteColorHSV = {palette[i][0], palette[i][1] * 0.01f, palette[i][2] * 0.01f};
                float distance = 1.0f * weightedColorDistance(paletteColorHSV, hsv, new float[]{1.0f, 0.1f, 0.1f});
                if (distance < bestDistance) {
                    float saturation = paletteColorHSV[1];
                    float value = paletteColorHSV[2];
                    // A closer entry outside the bounds is skipped, which is how callers force a
                    // brightness window.
                    if (saturation > minSat && saturation < maxSat && value > minVal && value < maxVal) {
                        bestDistance = distance;
                        bestMatch = paletteColorHSV;
                    }
                }
            }
        }

        return Color.HSVToColor(bestMatch);
    }

    /**
     * Returns every hueRanges index whose [start, end) span holds the hue, in table order: hue 50
     * gives {1, 2}, hue 150 gives {4, 5}. Because the spans cover [0, 360), a colorToHSV hue
     * always yields at least one index; null comes back only for hues outside that span.
     */
    static int[] findHueRangeIndices(float[] hsv) {
        int[] result = null;
        int index = 0;
        ArrayList hueRangeList = new ArrayList();
        for (int i = 0; i < hueRanges.length; ++i) {
            float startHue = hueRanges[i][0];
            float endHue = hueRanges[i][1];
            if (hsv[0] >= startHue && hsv[0] < endHue) {
                hueRangeList.add(Integer.valueOf(i));
            }
        }
        if (hueRangeList.size() == 0) {
            result = null;
        } else {
            result = new int[hueRangeList.size()];
            Iterator iterator = hueRangeList.iterator();
            while (iterator.hasNext()) {
                int i = (Integer)iterator.next();
                result[index] = i;
                ++index;
            }
        }
        return result;
    }

    /**
     * Both colors neutral gives the neutralColors pair. Otherwise the first color is the non-call
     * color when its value is at least 0.2, else the second. A call swatch with population under
     * 0.1, or two colors both at value 0.2 or more, go to computeGradientPair with darkPalette;
     * the remaining case, with a value below 0.2, takes a pair from the saturation gradient tables
     * by the non-call hue.
     */
    static int[][] computeEndpointColors(ColorExtractor.Swatch[] dominantColors) {
        int nonCallIndex;
        int color1 = dominantColors[0].color;
        int color2 = dominantColors[1].color;
        float[] hsv1 = new float[3];
        float[] hsv2 = new float[3];
        Color.colorToHSV(color1, hsv1);
        Color.colorToHSV(color2, hsv2);
        boolean isNeutral1 = isNeutral(hsv1, minSaturation, minValue);
        boolean isNeutral2 = isNeutral(hsv2, minSaturation, minValue);
        // Round-tripped through HSV; these become the originals whenever result is built at the
        // end instead of by computeGradientPair.
        int originalColor1 = Color.HSVToColor(hsv1);
        int originalColor2 = Color.HSVToColor(hsv2);
        int[][] result = null;
        if (isNeutral1 && isNeutral2) {
            hsv1 = new float[]{neutralColors[0][0], neutralColors[0][1] * 0.01f, neutralColors[0][2] * 0.01f};
            hsv2 = new float[]{neutralColors[1][0], neutralColors[1][1] * 0.01f, neutralColors[1][2] * 0.01f};
        } else {
            float[] hsvNonCall;
            int callIndex;
            int otherOriginalColor;
            // The first color leads when it is bright enough; otherwise the order is swapped
            if (hsv1[2] >= 0.2f) {
                callIndex = 1;
                nonCallIndex = 0;
                hsvNonCall = hsv1;
                otherOriginalColor = originalColor2;
            } else {
                callIndex = 0;
                nonCallIndex = 1;
                hsvNonCall = hsv2;
                otherOriginalColor = originalColor1;
                // With originalColor2 restored below, this lists the non-call color first among
                // the originals in the table-lookup case.
                originalColor1 = originalColor2;
            }
            if (dominantColors[callIndex].population < 0.1f) {
                int nonCallColor = dominantColors[nonCallIndex].color;
                // Passing the non-call color twice makes both endpoints derive from it alone.
                result = computeGradientPair(darkPalette, new int[]{nonCallColor, nonCallColor});
            } else if (hsv1[2] >= 0.2f && hsv2[2] >= 0.2f) {
                result = computeGradientPair(darkPalette, new int[]{dominantColors[0].color, dominantColors[1].color});
            } else {
                // Hue 150 with saturation 0.5 stops at i = 8 (bound 159), baseIndex 16, giving
                // {128, 0.45, 0.50} and {150, 0.20, 0.20} from highSaturationGradient. The last
                // bound of 360 means the loop always breaks with a pair.
                for (int i = 0; i < hueBoundaries.length; ++i) {
                    if (!(hsvNonCall[0] <= (float)hueBoundaries[i])) continue;
                    int baseIndex = i * 2;
                    if (hsvNonCall[1] >= 0.4f) {
                        hsv1 = new float[]{highSaturationGradient[baseIndex][0], highSaturationGradient[baseIndex][1] * 0.01f, highSaturationGradient[baseIndex][2] * 0.01f};
                        hsv2 = new float[]{highSaturationGradient[baseIndex + 1][0], highSaturationGradient[baseIndex + 1][1] * 0.01f, highSaturationGradient[baseIndex + 1][2] * 0.01f};
                    } else {
                        hsv1 = new float[]{lowSaturationGradient[baseIndex][0], lowSaturationGradient[baseIndex][1] * 0.01f, lowSaturationGradient[baseIndex][2] * 0.01f};
                        hsv2 = new float[]{lowSaturationGradient[baseIndex + 1][0], lowSaturationGradient[baseIndex + 1][1] * 0.01f, lowSaturationGradient[baseIndex + 1][2] * 0.01f};
                    }
                    break;
                }
                originalColor2 = otherOriginalColor;
            }
        }
        // Still null for the neutral and table-lookup cases, whose hsv1 and hsv2 were replaced
        // above.
        if (result == null) {
            result = new int[][]{{Color.HSVToColor(hsv1), Color.HSVToColor(hsv2)}, {originalColor1, originalColor2}};
        }
        return result;
    }

    /**
     * Returns {{final1, final2}, {nearest1, nearest2}}. Two neutral inputs on the same side of
     * value 0.50 take fixed primaryPalette pairs, mixed ones keep their nearest colors. If either
     * input is chromatic, the nearest colors may be pushed apart in hue and value, and a chromatic
     * endpoint is re-matched from lightPalette when the two values differ by 0.45 or more.
     */
    static int[][] computeGradientPair(float[][] palette, int[] dominantColors) {
        int resultColor1;
        int resultColor2;
        int nearestColor1;
        int nearestColor2;
        float[] hsv1;
        float[] hsv2;
        int colorIdx1 = dominantColors[0];
        int colorIdx2 = dominantColors[1];
        float[] hsv1_0 = new float[3];
        float[] hsv2_0 = new float[3];
        Color.colorToHSV(colorIdx1, hsv1_0);
        Color.colorToHSV(colorIdx2, hsv2_0);
        boolean isColor1Neutral = isNeutral(hsv1_0, minSaturation, minValue);
        boolean isColor2Neutral = isNeutral(hsv2_0, minSaturation, minValue);
        if (isColor1Neutral && isColor2Neutral) {
            // Both above 0.50 picks entries 1 and 2 (values 0.50, 0.70); both at or below picks
            // entries 0 and 1 (0.35, 0.50).
            boolean isCallColor1 = hsv1_0[2] > primaryPalette[1][2] * 0.01f;
            boolean isNonCallColor1 = hsv2_0[2] > primaryPalette[1][2] * 0.01f;
            nearestColor1 = findNearestColor(palette, Color.HSVToColor(hsv1_0));
            nearestColor2 = findNearestColor(palette, Color.HSVToColor(hsv2_0));
            if (isCallColor1 == isNonCallColor1) {
                if (isCallColor1) {
                    hsv1_0 = new float[]{primaryPalette[1][0], primaryPalette[1][1] * 0.01f, primaryPalette[1][2] * 0.01f};
                    hsv2_0 = new float[]{primaryPalette[2][0], primaryPalette[2][1] * 0.01f, primaryPalette[2][2] * 0.01f};
                } else {
                    hsv1_0 = new float[]{primaryPalette[0][0], primaryPalette[0][1] * 0.01f, primaryPalette[0][2] * 0.01f};
                    hsv2_0 = new float[]{primaryPalette[1][0], primaryPalette[1][1] * 0.01f, primaryPalette[1][2] * 0.01f};
                }
                resultColor1 = Color.HSVToColor(hsv1_0);
                resultColor2 = Color.HSVToColor(hsv2_0);
            } else {
                resultColor1 = nearestColor1;
                resultColor2 = nearestColor2;
            }
        } else {
            int indexOne;
            int indexTwo;
            nearestColor1 = findNearestColor(palette, Color.HSVToColor(hsv1_0));
            nearestColor2 = findNearestColor(palette, Color.HSVToColor(hsv2_0));
            // hsv1 and hsv2 alias hsv1_0 and hsv2_0, so the inputs' HSV is overwritten. When only
            // the second color is neutral the matches go in crossed, keeping the chromatic one in
            // hsv2, the slot whose hue gets shifted. The closeness tests below thus compare the
            // palette matches, not the inputs.
            if (isColor2Neutral) {
                hsv1 = hsv1_0;
                hsv2 = hsv2_0;
                Color.colorToHSV(nearestColor1, hsv2);
                Color.colorToHSV(nearestColor2, hsv1);
            } else {
                hsv1 = hsv1_0;
                hsv2 = hsv2_0;
                Color.colorToHSV(nearestColor1, hsv1);
                Color.colorToHSV(nearestColor2, hsv2);
            }
            boolean isSaturationClose = Math.abs(hsv1_0[1] - hsv2_0[1]) <= 0.2f;
            boolean isValueClose = Math.abs(hsv1_0[2] - hsv2_0[2]) <= 0.2f;
            // Only matches within 0.2 of each other in both saturation and value are pushed apart
            // in hue and brightness.
            if (isSaturationClose && isValueClose) {
                int matchCount = 0;
                int[] hueRangeIndices2 = findHueRangeIndices(hsv2);
                int[] hueRangeIndices1 = findHueRangeIndices(hsv1);
                // Tracks, among hsv2's ranges, those with the highest and lowest start hue; they
                // decide which step is used.
                int maxHueIndex = indexOne = hueRangeIndices2[0];
                int minHueIndex = indexOne;
                float maxHueRange = hueRanges[indexOne][0];
                float minHueRange = hueRanges[indexOne][0];
                for (indexOne = 1; indexOne < hueRangeIndices2.length; ++indexOne) {
                    if (maxHueRange < hueRanges[hueRangeIndices2[indexOne]][0]) {
                        maxHueRange = hueRanges[hueRangeIndices2[indexOne]][0];
                        maxHueIndex = hueRangeIndices2[indexOne];
                        continue;
                    }
                    if (minHueRange <= hueRanges[hueRangeIndices2[indexOne]][0]) continue;
                    minHueRange = hueRanges[hueRangeIndices2[indexOne]][0];
                    minHueIndex = hueRangeIndices2[indexOne];
                }
                // Equal saturation: if all of hsv2's ranges share one step it is subtracted, e.g.
                // hue 150 in ranges 4 and 5, both step 30, becomes 120. Otherwise the largest step
                // is added when the later range starts after the earlier: hue 70 lies in ranges 2
                // (start 40, step 20) and 3 (start 60, step 25), so 25 is added, giving 95.
                boolean isSameSaturation = hsv2[1] == hsv1[1];
                if (isSameSaturation) {
                    float maxVariationRange = hueRanges[hueRangeIndices2[0]][2];
                    boolean isUniformRange = true;
                    for (indexOne = 1; indexOne < hueRangeIndices2.length; ++indexOne) {
                        if (maxVariationRange < hueRanges[hueRangeIndices2[indexOne]][2]) {
                            maxVariationRange = hueRanges[hueRangeIndices2[indexOne]][2];
                        }
                        if (hueRanges[hueRangeIndices2[0]][2] == hueRanges[hueRangeIndices2[indexOne]][2]) continue;
                        isUniformRange = false;
                    }
                    if (isUniformRange) {
                        hsv2[0] = hsv2[0] - hueRanges[hueRangeIndices2[0]][2];
                    } else {
                        float hueDifference = hueRanges[maxHueIndex][0] - hueRanges[minHueIndex][0];
                        if ((hueDifference = Math.abs(hueDifference) > 180.0f ? -1.0f * hueDifference : 1.0f * hueDifference) > 0.0f) {
                            hsv2[0] = hsv2[0] + maxVariationRange;
                        } else {
                            hsv2[0] = hsv2[0] - maxVariationRange;
                        }
                    }
                } else {
                    // Different saturation: hsv2 moves only if the hues share a range. hsv1 at 100
                    // (range 4) and hsv2 at 140 (ranges 4, 5) share range 4; the difference 40 is
                    // positive, so range 5's step of 30 is added, giving 170. A difference beyond
                    // 180 keeps the direction but swaps which range supplies the step.
                    for (indexOne = 0; indexOne < hueRangeIndices1.length; ++indexOne) {
                        for (indexTwo = 0; indexTwo < hueRangeIndices2.length; ++indexTwo) {
                            if (hueRangeIndices1[indexOne] != hueRangeIndices2[indexTwo]) continue;
                            ++matchCount;
                        }
                    }
                    if (matchCount >= 1) {
                        float hueDifference = hsv2[0] - hsv1[0];
                        if (Math.abs(hueDifference) > 180.0f) {
                            hsv2[0] = hueDifference > 0.0f ? hsv2[0] + hueRanges[minHueIndex][2] : hsv2[0] - hueRanges[maxHueIndex][2];
                        } else {
                            hsv2[0] = hueDifference > 0.0f ? hsv2[0] + hueRanges[maxHueIndex][2] : hsv2[0] - hueRanges[minHueIndex][2];
                        }
                    }
                }
                // Steps are at most 30 degrees, so one wrap returns the hue to [0, 360).
                if (hsv2[0] >= 360.0f) {
                    hsv2[0] = hsv2[0] - 360.0f;
                } else if (hsv2[0] < 0.0f) {
                    hsv2[0] = hsv2[0] + 360.0f;
                }
                // The darker match loses 0.15 in value, and on a tie the less saturated one does;
                // values 0.68 and 0.74 make the first 0.53.
                if (hsv1[2] == hsv2[2]) {
                    if (hsv1[1] < hsv2[1]) {
                        hsv1[2] = hsv1[2] - 0.15f;
                    } else {
                        hsv2[2] = hsv2[2] - 0.15f;
                    }
                } else if (hsv1[2] < hsv2[2]) {
                    hsv1[2] = hsv1[2] - 0.15f;
                } else {
                    hsv2[2] = hsv2[2] - 0.15f;
                }
            }
            // Undoes the crossed slots so each result lines up with its input position.
            if (isColor2Neutral) {
                resultColor1 = Color.HSVToColor(hsv2);
                resultColor2 = Color.HSVToColor(hsv1);
            } else {
                resultColor1 = Color.HSVToColor(hsv1);
                resultColor2 = Color.HSVToColor(hsv2);
            }
        }
        // Reuses the input arrays to hold the results' HSV for the brightness check.
        Color.colorToHSV(resultColor1, hsv1_0);
        Color.colorToHSV(resultColor2, hsv2_0);
        float brightnessDifference = Math.abs(hsv1_0[2] - hsv2_0[2]);
        // With a value gap of 0.45 or more and not both inputs neutral, the chromatic endpoint
        // (color 1 if color 2 is neutral, else color 2) is replaced by the nearest lightPalette
        // entry 0.21 to 0.44 from the other's value on its own side: other at 0.90 and chromatic
        // at 0.40 gives the window (0.46, 0.69). lightPalette is used whatever palette the caller
        // passed.
        if (brightnessDifference >= 0.45f && (!isColor1Neutral || !isColor2Neutral)) {
            float[] primaryHSV;
            float[] secondaryHSV;
            if (isColor2Neutral) {
                primaryHSV = hsv1_0;
                secondaryHSV = hsv2_0;
            } else {
                primaryHSV = hsv2_0;
                secondaryHSV = hsv1_0;
            }
            // Pull the chromatic color's brightness closer to the other color
            if (secondaryHSV[2] > primaryHSV[2]) {
                Color.colorToHSV(findNearestColorInRange(lightPalette, Color.HSVToColor(primaryHSV), 0.0f, 1.0f, secondaryHSV[2] - 0.44f, secondaryHSV[2] - 0.21f), primaryHSV);
            } else {
                Color.colorToHSV(findNearestColorInRange(lightPalette, Color.HSVToColor(primaryHSV), 0.0f, 1.0f, 0.21f + secondaryHSV[2], secondaryHSV[2] + 0.44f), primaryHSV);
            }
            resultColor1 = Color.HSVToColor(hsv1_0);
            resultColor2 = Color.HSVToColor(hsv2_0);
        }
        // The second row is the nearest matches before any hue, value or lightPalette adjustment.
        return new int[][]{{resultColor1, resultColor2}, {nearestColor1, nearestColor2}};
    }

    public static CallGradient.GradientColorResult extractGradientAlternative(Bitmap bitmap) {
        return extractGradientAlternativeWithCount(bitmap, 10);
    }

    /**
     * Picks two swatches through findSwatchRange (0.05, 0.35) and extendRange (0.0, 0.009), then
     * maps their colors with lightPalette, storing the chosen indices so callers can find the
     * source swatches. This path skips computeEndpointColors and its fixed tables.
     */
    public static CallGradient.GradientColorResult extractGradientAlternativeWithCount(Bitmap bitmap, int dominantColorCount) {
        CallGradient.GradientColorResult result = new CallGradient.GradientColorResult();

        ColorExtractor.Swatch[] dominantColors = extractSwatches(bitmap, buildHuePalette(dominantColorCount));

        int[] indices = findSwatchRange(dominantColors, 0.05f, 0.35f);
        indices = extendRange(dominantColors, indices[0], indices[1], 0.0f, 0.009f);

        int[][]  gradientResult = computeGradientPair(lightPalette, new int[]{dominantColors[indices[0]].color, dominantColors[indices[1]].color});
        int[] originalColors = gradientResult[1];
        int[] finalColors = gradientResult[0];

        result.dominantColorResult = dominantColors;
        result.gradientColorIndexForDominantColor = indices;
        result.gradientColor_a_original = originalColors[0];
        result.gradientColor_b_original = originalColors[1];
        result.gradientColor_a = finalColors[0];
        result.gradientColor_b = finalColors[1];
        return result;
    }

    /**
     * Filled by both extract paths. The *_original fields hold the nearest palette matches when
     * computeGradientPair produced the pair, or the round-tripped swatch colors when
     * computeEndpointColors built it from neutralColors or the gradient tables.
     */
    public static class GradientColorResult {
        /**
         * Dominant color result.
         */
        public ColorExtractor.Swatch[] dominantColorResult;
        /**
         * Index of Dominant color for Gradient color.
         */
        public int[] gradientColorIndexForDominantColor;
        /**
         * Color candidate.
         */
        public int gradientColor_a_original;
        /**
         * Color candidate.
         */
        public int gradientColor_b_original;
        /**
         * Finally selected gradient color
         */
        public int gradientColor_a;
        /**
         * Finally selected gradient color
         */
        public int gradientColor_b;
    }
}

/*
 * Stand-in for the contacts library's MaterialColorMapUtils (AOSP app code that no registry
 * serves): turns a highlight colour into a primary colour and a darker secondary colour.
 */
package com.android.contacts.common.util;

import android.content.res.Resources;
import android.graphics.Color;

public class MaterialColorMapUtils {
    public static class MaterialPalette {
        public final int mPrimaryColor;
        public final int mSecondaryColor;

        public MaterialPalette(int primaryColor, int secondaryColor) {
            mPrimaryColor = primaryColor;
            mSecondaryColor = secondaryColor;
        }
    }

    protected final Resources mResources;

    public MaterialColorMapUtils(Resources resources) {
        mResources = resources;
    }

    public MaterialPalette calculatePrimaryAndSecondaryColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return new MaterialPalette(color, Color.HSVToColor(Color.alpha(color), hsv));
    }
}

/*
 * Multiplies the density from GraphicResourceUtils by its setTextSizeUntilLargeSize factor into
 * one scale value.
 */
package com.android.incallui.agif;

import android.content.Context;

import com.android.incallui.util.GraphicResourceUtils;

public class AgifUtils {
    public static float getDensityByTextSizeUntilLarge(Context context) {
        return GraphicResourceUtils.getDensity(context)
                * GraphicResourceUtils.setTextSizeUntilLargeSize(context);
    }
}

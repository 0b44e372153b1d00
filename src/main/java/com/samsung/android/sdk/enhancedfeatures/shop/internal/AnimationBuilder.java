package com.samsung.android.sdk.enhancedfeatures.shop.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.IoUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Builds a sticker's animation from its frame images, in the order of the name list. Each stream
 * is read and closed; a frame that does not decode is skipped.
 */
public class AnimationBuilder {
    private static final int FRAME_DURATION_MS = 100;

    public static AnimationDrawable createImageAnimationDrawable(Map<String, InputStream> imageMap, List<String> nameList) {
        AnimationDrawable animation = new AnimationDrawable();
        for (String name : nameList) {
            InputStream in = imageMap.get(name);
            if (in == null) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            IoUtils.closeStreamQuietly(in);
            if (bitmap != null) {
                animation.addFrame(new BitmapDrawable(null, bitmap), FRAME_DURATION_MS);
            }
        }
        animation.setOneShot(false);
        return animation;
    }
}

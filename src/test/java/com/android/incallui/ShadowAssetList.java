package com.android.incallui;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix: Robolectric lists every file below an assets folder by its path, where the device
 * lists the folder's own files and folders (the preset sticker install walks them).
 */
@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation(minSdk = 34)
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        Set<String> names = new LinkedHashSet<>();
        for (String entry : all) {
            names.add(entry.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}

/*
 * Extracts every entry of a zip file under a destination folder, creating that folder and any
 * parent folders as needed and overwriting files that already exist.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a downloaded zip into a folder. */
public class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Entries that would land outside destination are refused with IOException.
     */
    public static void unzip(Context context, File zipFile, File destination) throws IOException {
        if (!destination.exists() && !destination.mkdirs()) {
            throw new IOException("Can't make " + destination);
        }
        // The trailing separator makes the prefix check exact: with root /data/stk/, an entry
        // resolving to /data/stk2/a fails startsWith while /data/stk/a passes; an entry resolving
        // to the folder itself, such as "./", is refused too.
        String root = destination.getCanonicalPath() + File.separator;
        try (InputStream in = new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destination, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry like ../x is
                // refused before any file is written for it.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException("Can't make " + target);
                    }
                    continue;
                }
                File parent = target.getParentFile();
                // Zips may omit directory entries, so each file's parent folder is made here as
                // well.
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("Can't make " + parent);
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    // zip.read returns -1 at the end of the current entry, not of the archive, so
                    // this loop copies exactly one entry.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}

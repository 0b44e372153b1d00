/*
 * Reads the whole content of a file into memory by copying its input stream into an in-memory byte
 * buffer.
 */
package com.velroto.ivr.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileReader {

    /**
     * A null file returns null rather than throwing, and read errors propagate as IOException
     * after both streams go to closeAll.
     */
    public byte[] readBytes (File file) throws IOException {
        byte[] out = null;
        if (file != null) {
            FileInputStream fileIn = null;
            ByteArrayOutputStream byteArrayOut = null;
            try {
                byteArrayOut = new ByteArrayOutputStream();
                fileIn = new FileInputStream(file);
                IoUtils2.copy(fileIn, byteArrayOut);
                out = byteArrayOut.toByteArray();
            } finally {
                IoUtils2.closeAll(fileIn);
                IoUtils2.closeAll(byteArrayOut);
            }
        }
        return out;
    }
}

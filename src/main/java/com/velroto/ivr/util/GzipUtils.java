/*
 * Inflates a gzip-compressed byte array fully into memory and returns the uncompressed bytes.
 */
package com.velroto.ivr.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    /**
     * 解压缩
     * @param data 待解压缩的数据
     * @return byte[] 解压缩后的数据
     * @throws IOException
     */
    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream gzipIn = null;
        ByteArrayOutputStream byteArrayOut = null;
        byte[] buf;
        try {
            byteArrayOut = new ByteArrayOutputStream();
            gzipIn = new GZIPInputStream(new ByteArrayInputStream(data));
            buf = new byte[1024];
            int readCount;
            // Each pass reads up to 1024 bytes and writes only readCount of them, stopping when
            // read returns -1.
            while ((readCount = gzipIn.read(buf, 0, 1024)) != -1) {
                byteArrayOut.write(buf, 0, readCount);
            }
            gzipIn.close();
            byteArrayOut.flush();
        } finally {
            if (gzipIn != null) {
                gzipIn.close();
            }
            if (byteArrayOut != null) {
                byteArrayOut.close();
            }
        }

        // toByteArray still works after close, since closing a ByteArrayOutputStream does not
        // affect its buffer. Input that is not gzip data throws IOException instead.
        return byteArrayOut.toByteArray();
    }
}

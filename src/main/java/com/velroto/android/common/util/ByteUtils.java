/*
 * Static byte helpers: big-endian conversion between byte arrays and ints, hex encoding and
 * decoding, unsigned lexicographic comparison, and in-memory GZIP compression and decompression.
 * The only shared state is BUFFER_SIZE, the read chunk in decompress; intToByteArray produces the
 * four-byte form that byteArrayToInt reads back.
 */
package com.velroto.android.common.util;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ByteUtils {
    public static final int BUFFER_SIZE = 1024;

    /**
     * 将byte数组最后四位按大端顺序转成int型，不足四位时高位补0
     */
    public static int byteArrayToInt(byte[] bytes) {
        return byteArrayToInt(bytes, 0, bytes.length);
    }

    /**
     * Only bytes[start..end-1] count, and only the last four of them, right-aligned with zeros in
     * front: {0x01, 0x02, 0x03} gives 0x00010203, which is 66051, and a five-byte range drops its
     * first byte. When four bytes are kept and the first is 0x80 or more, the result is negative.
     */
    public static int byteArrayToInt(byte[] bytes, int start, int end) {
        if (bytes == null) {
            throw new NullPointerException("Null pointer Exception from byte array to int");
        }
        // Throws for an empty or reversed range, or one longer than the array.
        if (end <= start || end - start > bytes.length) {
            throw new IllegalArgumentException("Illegal Arguments,to < from");
        }
        byte[] intBytes = new byte[4];
        int bIndex = 3;
        for (int i = end - 1; i >= 0 && bIndex >= 0; --bIndex, --i) {
            if (i >= start) {
                intBytes[bIndex] = bytes[i];
            } else {
                intBytes[bIndex] = 0;
            }

        }
        // The masked bytes occupy separate bit ranges, so adding them equals OR-ing them.
        return ((intBytes[0] & 0xFF) << 24) + ((intBytes[1] & 0xFF) << 16)
                + ((intBytes[2] & 0xFF) << 8) + (intBytes[3] & 0xFF);
    }

    public static String byteArrayToHex(byte[] bytes) {
        if (null == bytes) {
            return null;
        }
        return byteArrayToHex(bytes, 0, bytes.length);
    }

    /**
     * byte数组转换成16进制字符串
     * 返回 bytes[start] ~ bytes[end-1]的16进制表示
     */
    public static String byteArrayToHex(byte[] bytes, int start, int end) {
        // Each byte becomes two lowercase hex digits: 0x0A gives "a" from toHexString, padded to
        // "0a"; an empty range gives "".
        if (null == bytes) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = start; i < end; i++) {
            String tmpStr = Integer.toHexString(bytes[i] & 0xFF);
            if (tmpStr.length() < 2) {
                builder.append(0);
            }
            builder.append(tmpStr);
        }
        return builder.toString();
    }

    /**
     * 16进制表示的字符串转换为字节数组
     *
     * @param s 16进制表示的字符串
     * @return byte[] 字节数组
     */
    public static byte[] hexStringToByteArray(String s) {
        // Null or empty input gives null, not an empty array.
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("Input string must contain an even number of characters");
        }

        byte[] bs = new byte[s.length() / 2];
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i += 2) {
            StringBuilder temp = new StringBuilder(2);
            temp.append(cs[i]).append(cs[i + 1]);
            // Each pair parses in base 16, upper or lower case, and the cast keeps the low byte:
            // "ff0a" gives {-1, 10}; a non-hex pair throws NumberFormatException.
            bs[i / 2] = (byte) Integer.parseInt(temp.toString(), 16);
        }

        return bs;
    }

    /**
     * 按无符号字节逐位比较两个字节数组的大小
     *
     * @return 0 if versionA = versionB;-1 if versionA < versionB;1 if versionA > versionB;
     */
    public static int compare(byte[] versionA, byte[] versionB) {
        // If either array is null the result is -1, even when both are null.
        if (versionA == null)
            return -1;
        if (versionB == null)
            return -1;

        // The shorter length drives the loop; bytes compare unsigned, so 0x80 is greater than
        // 0x7F. A matching prefix makes the shorter array the smaller.
        for (int i = 0; i < Math.min(versionA.length, versionB.length); i++) {
            int a = versionA[i] & 0xFF;
            int b = versionB[i] & 0xFF;
            if (a > b)
                return 1;
            else if (a < b)
                return -1;
        }
        if (versionA.length != versionB.length)
            return versionA.length < versionB.length ? -1 : 1;
        return 0;
    }

    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream gzIn = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            // Input that is not GZIP data fails here with an IOException.
            gzIn = new GZIPInputStream(new ByteArrayInputStream(data));

            byte[] buff = new byte[BUFFER_SIZE];
            int read = 0;
            // Reads in BUFFER_SIZE chunks until read returns -1 at the end of the stream.
            while ((read = gzIn.read(buff, 0, BUFFER_SIZE)) != -1) {
                out.write(buff, 0, read);
            }
            gzIn.close();
            out.flush();

            data = out.toByteArray();
        } finally {
            if (gzIn != null) {
                try {
                    gzIn.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return data;
    }

    public static byte[] compress(byte[] data) throws IOException {
        GZIPOutputStream gzOut = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            gzOut = new GZIPOutputStream(out);

            gzOut.write(data);
            // finish writes the remaining compressed data and the GZIP trailer into out; without
            // it toByteArray would return an incomplete stream.
            gzOut.finish();

            data = out.toByteArray();
        } finally {
            if (gzOut != null) {
                try {
                    gzOut.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return data;
    }


    /**
     * 将整形变为4字节
     */
    public static final byte[] intToByteArray(int value) {
        // Big-endian, the inverse of byteArrayToInt: 66051 gives {0x00, 0x01, 0x02, 0x03}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * 将整形变为2字节
     */
    public static final byte[] intToByteArrayLow(int value) {
        // Keeps only the low 16 bits, high byte first: 0x12345 gives {0x23, 0x45}.
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }
}

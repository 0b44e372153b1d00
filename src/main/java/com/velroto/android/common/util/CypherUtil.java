/*
 * Hashes the UTF-8 bytes of a text with MD5 and hands the digest to ByteUtils for hex output; a
 * null text throws NullPointerException.
 */
package com.velroto.android.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as lower-case hex strings.
 */
public class CypherUtil {
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return ByteUtils.byteArrayToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected; it is rethrown
            // unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}

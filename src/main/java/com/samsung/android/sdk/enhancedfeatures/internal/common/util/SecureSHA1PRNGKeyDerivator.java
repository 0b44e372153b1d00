/*
 * Derives a 128-bit AES key from a string with PBKDF2-HMAC-SHA1 at 100 iterations and a 16-byte
 * salt, and supplies a 16-byte IV. Both salt and IV are made randomly on first use and stored as
 * hex in CommonPref under crypto_salt and crypto_iv. Later calls reuse them, so the same string
 * yields the same key until those entries are cleared.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.text.TextUtils;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureSHA1PRNGKeyDerivator {
    static final int KEY_SIZE = 16;

    private static final int IV_SIZE = 16;

    /**
     * Retrieve the stored IV, creating and storing a new one if none exists
     */
    static byte[] retrieveIv() {
        byte[] v = new byte[IV_SIZE];
        readFromPrefOrCreateRandom("crypto_iv", v);
        return v;
    }

    static SecretKey deriveKeySecurely(String key) {
        SecretKeySpec keySpec;

        // KEY_SIZE * Byte.SIZE is 16 * 8 = 128, the key length in bits.
        PBEKeySpec spec = new PBEKeySpec(key.toCharArray(), retrieveSalt(),
                100, KEY_SIZE * Byte.SIZE);
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            keySpec = new SecretKeySpec(keyFactory.generateSecret(spec).getEncoded(), "AES");
            return keySpec;
        } catch (Exception ex) {
            throw new RuntimeException("Deal with exceptions properly!", ex);
        }
    }

    /**
     * Read existing material or create and store new
     */
    private static void readFromPrefOrCreateRandom(String key, byte[] buf) {
        String fromPref = CommonPref.getString(key, null);
        // An empty stored string counts as missing, so fresh random bytes replace it and are
        // saved.
        if (!TextUtils.isEmpty(fromPref)) {
            readBytes(key, buf);
        } else {
            new SecureRandom().nextBytes(buf);
            CommonPref.putString(key, AESCryptoV02.toHex(buf));
        }
    }

    private static void readBytes(String key, byte[] buf) {
        String hex = CommonPref.getString(key, null);
        AESCryptoV02.toByte(hex, buf);
    }

    private static byte[] retrieveSalt() {
        byte[] v = new byte[KEY_SIZE];
        readFromPrefOrCreateRandom("crypto_salt", v);
        return v;
    }
}

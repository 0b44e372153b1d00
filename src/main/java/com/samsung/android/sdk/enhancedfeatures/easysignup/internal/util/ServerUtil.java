/*
 * Encrypts and decrypts strings with AES and Base64, and derives a device identifier from the IMEI
 * with PBKDF2 and hex encoding. A key that is not exactly 16 characters is replaced by the first
 * 16 hex digits of its SHA-1 digest, so the key becomes 16 bytes for AES-128. Failures are logged
 * or printed and returned as null.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ServerUtil {
    private static final String ALGORITHM_AES128 = "AES";
    private static final String ALGORITHM_SHA1 = "SHA-1";
    private static Charset CHARSET = Charset.forName("UTF-8");
    private static final String TAG = ServerUtil.class.getSimpleName();

    public static String decrypt(String cipherText, String key) {
        // A 40-digit SHA-1 hex string is cut to characters 0 to 15; a key already 16 characters
        // long is used as given.
        if (key.length() != 16) {
            key = sha1(key).substring(0, 16);
        }
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(CHARSET), ALGORITHM_AES128);
        try {
            Cipher c = Cipher.getInstance(ALGORITHM_AES128);
            // Mode 2 is Cipher.DECRYPT_MODE and Base64 flag 0 is DEFAULT; bad Base64, a wrong key
            // or bad padding all end in the catch and return null.
            c.init(2, spec);
            return new String(c.doFinal(Base64.decode(cipherText.getBytes(CHARSET), 0)), CHARSET);
        } catch (Exception e) {
            ELog.e(e, TAG);
            return null;
        }
    }

    public static String encrypt(String plainText, String key) {
        if (key.length() != 16) {
            key = sha1(key).substring(0, 16);
        }
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(CHARSET), ALGORITHM_AES128);
        try {
            byte[] plainTextByte = plainText.getBytes(Charset.defaultCharset());
            Cipher cipher = Cipher.getInstance(ALGORITHM_AES128);
            // Mode 1 is Cipher.ENCRYPT_MODE; Base64 DEFAULT output includes line breaks, which
            // decrypt's DEFAULT decoding accepts.
            cipher.init(1, spec);
            return Base64.encodeToString(cipher.doFinal(plainTextByte), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the platform lacks the named digest algorithm.
     */
    private static byte[] executeHashing(String algorithm, String message) {
        try {
            return MessageDigest.getInstance(algorithm).digest(message.getBytes(CHARSET));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static String generateStorngDeviceIDHash(String deviceID) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Derives 128 bits with 30 iterations and a fixed salt, so the same IMEI always gives the
        // same 32-hex-digit result.
        PBEKeySpec spec = new PBEKeySpec(deviceID.toCharArray(), "LINDOR".getBytes(), 30, 128);
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return toHex(f.generateSecret(spec).getEncoded());
    }

    /**
     * Returns null when the IMEI is null or empty or when derivation throws; both exceptions are
     * logged the same way.
     */
    public static String getUniqueDeviceId() {
        String pdid = null;
        String imei = DeviceUtils.getImei();
        try {
            if (!TextUtils.isEmpty(imei)) {
                pdid = generateStorngDeviceIDHash(imei);
            }
        } catch (NoSuchAlgorithmException e) {
            ELog.e("getUniqueDeviceId. cannot get unique device id.", TAG);
            ELog.e(e, TAG);
        } catch (InvalidKeySpecException e) {
            ELog.e("getUniqueDeviceId. cannot get unique device id.", TAG);
            ELog.e(e, TAG);
        }
        ELog.d("getDeviceId pdid:" + pdid, TAG);
        ELog.i(pdid, TAG);
        return pdid;
    }

    private static String sha1(String message) {
        return toHex(executeHashing(ALGORITHM_SHA1, message));
    }

    private static String toHex(byte[] bytes) {
        // Signum 1 reads the bytes as an unsigned number; toString(16) drops leading zeros, so
        // padding restores two digits per byte, e.g. {0x00,0x0F} gives "f" and three zeros make
        // "000f".
        String hex = new BigInteger(1, bytes).toString(16);
        int paddingLength = (bytes.length * 2) - hex.length();
        if (paddingLength > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < paddingLength; i++) {
                sb.append("0");
            }
            hex = sb + hex;
        }
        return hex;
    }
}

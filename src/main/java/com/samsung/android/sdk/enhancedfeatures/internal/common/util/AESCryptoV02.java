/*
 * Encrypts and decrypts short strings for preference storage as uppercase hex text, keyed by a
 * seed that getCryptoSeedPassword builds from preference entries and the device id and caches in a
 * static field. encrypt and decrypt derive their key with SecureSHA1PRNGKeyDerivator and use
 * AES/CBC/PKCS5 with that class's IV. The InSecurely methods derive their key with
 * InsecureSHA1PRNGKeyDerivator and use plain "AES". convertData moves hex cipher text from the
 * second form to the first under the same seed. Cipher errors surface as RuntimeException.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AESCryptoV02
{
    private final String TAG = AESCryptoV02.class.getSimpleName();

    /**
     * Cached seed; while null or empty, getCryptoSeedPassword rebuilds it on each use.
     */
    private static String mCryptoSeedPassword = null;

    public static void clearCryptoSeedPassword()
    {
        // The stored device-based seed is dropped along with the cache, so the next rebuild falls
        // through to DeviceUtils.
        CommonPref.setPrefDeviceBasedSeed(null);

        mCryptoSeedPassword = null;
    }

    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b)
    {
        // b is sign-extended to int before the shift, and the mask keeps only the high nibble: for
        // (byte) 0xA5, which is -91, -91 >> 4 is -6 and -6 & 0xf is 10, giving 'A'; then -91 & 0xf
        // is 5, giving '5'.
        sb.append(HEX.charAt(b >> 4 & 0xf)).append(HEX.charAt(b & 0xf));
    }

    public static String convertData(String hexEncryptedData)
    {
        // 기존에 암호화된 String 을 새로운 암호화에 맞게 convert
        String seed = getCryptoSeedPassword();

        // The input must be hex produced by encryptInSecurely under this same seed.
        SecretKey oldKey = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed);
        byte[] dataBytes = toByte(hexEncryptedData);
        byte[] plainBytes = decryptInSecurely(dataBytes, oldKey);

        SecretKey newKey = SecureSHA1PRNGKeyDerivator.deriveKeySecurely(seed);
        byte[] encryptedBytes = encryptData(plainBytes, newKey);
        return toHex(encryptedBytes);
    }

    public static String decrypt(String hexEncryptedData)
    {
        String seed = getCryptoSeedPassword();

        // With no seed or no data the input comes back unchanged.
        if (!TextUtils.isEmpty(seed) && !TextUtils.isEmpty(hexEncryptedData))
        {
            SecretKey key = SecureSHA1PRNGKeyDerivator.deriveKeySecurely(seed);
            byte[] dataBytes = toByte(hexEncryptedData);
            byte[] plainBytes = decryptData(dataBytes, key);
            return new String(plainBytes, StandardCharsets.UTF_8);
        }

        return hexEncryptedData;
    }

    private static byte[] decryptData(byte[] rawBytes, SecretKey key)
    {
        return encryptOrDecrypt(rawBytes, key, false);
    }

    private static byte[] decryptInSecurely(byte[] rawBytes, SecretKey key)
    {
        try
        {
            // Plain "AES" leaves mode and padding to the provider default and takes no IV, so it
            // pairs only with encryptInSecurely(byte[], SecretKey).
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(rawBytes);
        }
        catch (GeneralSecurityException gse)
        {
            throw new RuntimeException("This is unconceivable!", gse);
        }
    }

    public static String encrypt(String plainData)
    {
        String seed = getCryptoSeedPassword();

        // CommonPref uses the result as a preference name, so the same input must give the same
        // output while seed, key and IV stay the same.
        if (!TextUtils.isEmpty(seed) && !TextUtils.isEmpty(plainData))
        {
            SecretKey key = SecureSHA1PRNGKeyDerivator.deriveKeySecurely(seed);
            // Output is padded to whole 16-byte blocks: 9 plaintext bytes give 16 cipher bytes and
            // 32 hex characters.
            return toHex(encryptData(plainData.getBytes(), key));
        }

        return plainData;
    }

    public static String encryptInSecurely(String plainData)
    {
        String seed = getCryptoSeedPassword();

        // Only the seed is checked, so an empty plainData is still encrypted into one padded
        // block.
        if (!TextUtils.isEmpty(seed))
        {
            SecretKey key = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed);
            return toHex(encryptInSecurely(plainData.getBytes(), key));
        }

        return plainData;
    }

    private static byte[] encryptData(byte[] rawBytes, SecretKey key)
    {
        return encryptOrDecrypt(rawBytes, key, true);
    }

    private static byte[] encryptInSecurely(byte[] rawBytes, SecretKey key)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(rawBytes);
        }
        catch (GeneralSecurityException gse)
        {
            throw new RuntimeException("This is unconceivable!", gse);
        }
    }

    private static byte[] encryptOrDecrypt(byte[] inputBytes, SecretKey key, boolean encryption)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // A round trip succeeds only if both directions see the same retrieveIv bytes.
            cipher.init(encryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(SecureSHA1PRNGKeyDerivator.retrieveIv()));
            return cipher.doFinal(inputBytes);
        }
        catch (GeneralSecurityException gse)
        {
            throw new RuntimeException("This is unconceivable!", gse);
        }
    }

    private static String getCryptoSeedPassword()
    {
        if (TextUtils.isEmpty(mCryptoSeedPassword))
        {
            String cryptoSeedPassword = CommonPref.getPrefDeviceBasedSeed();

            if (TextUtils.isEmpty(cryptoSeedPassword))
            {
                String deviceId = DeviceUtils.getDeviceId();

                // This branch does not cache, so every call repeats the lookups until an id
                // appears.
                if (TextUtils.isEmpty(deviceId))
                {
                    // deviceId is null, returns only prefSeed.
                    return CommonPref.getString(CommonPref.PREF_SEED_FOR_SEED, null);
                }
                else
                {
                    // The id needs at least 7 characters or substring throws; "ABCDEFGHIJ" gives
                    // "DEFG". A missing seed-for-seed entry concatenates as the text "null".
                    cryptoSeedPassword = deviceId.substring(3, 7);
                    mCryptoSeedPassword = CommonPref.getString(CommonPref.PREF_SEED_FOR_SEED, null) + cryptoSeedPassword;
                }
            }
            else
            {
                mCryptoSeedPassword = CommonPref.getString(CommonPref.PREF_SEED_FOR_SEED, null) + cryptoSeedPassword;
            }
        }

        return mCryptoSeedPassword;
    }

    private static byte[] toByte(String hexString)
    {
        // Two hex digits per byte, in either case; an odd final digit is ignored and a non-hex
        // pair throws NumberFormatException. "0AFF" gives {10, -1}, since 255 narrows to -1.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    static byte[] toByte(String hexString, byte[] old)
    {
        // Overwrites the first length/2 entries of old in place; old must be at least that long.
        int len = hexString.length() / 2;
        for (int i = 0; i < len; i++)
            old[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return old;
    }

    static String toHex(byte[] buf)
    {
        // Null gives an empty string; otherwise the output is the inverse of toByte.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (byte aBuf : buf)
            appendHex(result, aBuf);
        return result.toString();
    }
}

/*
 * Derives an AES-256 key and a CBC initialization vector from one hex string and holds two
 * AES/CBC/PKCS5Padding ciphers, one set up for encryption and one for decryption, both using that
 * key and IV. Callers get an instance through get(), then pass byte arrays to encrypt() or
 * decrypt(). The static helpers convert between hex text and bytes.
 */
package com.samsung.android.sdk.ssf.message.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{

    static final int    AES_128_KEY_BITS = 128;
    static final int    AES_256_KEY_BITS = 256;
    static final int    ONE_BYTE_BITS = 8;
    static final byte[] HEX_CHAR_TABLE =
    { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66 };
    private static final String TAG = AesCipher.class.getSimpleName();
    protected Cipher   ecipher;
    protected Cipher   dcipher;

    /**
     * The decoded bytes are split by position: the first 32 (256 / 8) become the key and all later
     * bytes become the IV, which CBC requires to be 16 bytes. A 96-character hex string fits this
     * split: it decodes to 48 bytes, with key bytes 0 to 31 and IV bytes 32 to 47. Lookup failures
     * are logged here, while key or IV rejections from init propagate to get().
     */
    private AesCipher(String key) throws InvalidAlgorithmParameterException,
        InvalidKeyException
    {
        try
        {

            byte[] ivBytes = getInitializationVector(key, AES_256_KEY_BITS);
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            byte[] bytes = getAESKey(key, AES_256_KEY_BITS);
            SecretKeySpec keySpecs = new SecretKeySpec(bytes, "AES");

            ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            ecipher.init(Cipher.ENCRYPT_MODE, keySpecs, iv);
            dcipher.init(Cipher.DECRYPT_MODE, keySpecs, iv);
        }
        catch (NoSuchAlgorithmException e)
        {
            MessageLog.e(e, TAG);
        }
        catch (NoSuchPaddingException e)
        {
            MessageLog.e(e, TAG);
        }
    }

    /**
     * Returns null, after printing the stack trace, when init rejects the derived key or IV.
     */
    public static AesCipher get(String key)
    {
        try
        {
            return new AesCipher(key);
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] getAESKey(String key, int aesBits)
    {
        byte[] bytes = hexToByteArray(key);
        byte[] key256 = new byte[aesBits / ONE_BYTE_BITS];
        System.arraycopy(bytes, 0, key256, 0, aesBits / ONE_BYTE_BITS);
        return key256;
    }

    public static String getHexString(byte[] bytes)
    {
        
        byte[] chars = new byte[2 * bytes.length];
        int i = 0;
        
        for (byte b : bytes)
        {
            // Masking with 0xFF maps a negative byte into 0..255, so each half indexes the
            // 16-entry table in range; byte -1 gives v = 255 and table indexes 15 and 15.
            int v = b & 0xFF;
            chars[i++] = HEX_CHAR_TABLE[v >>> 4];
            chars[i++] = HEX_CHAR_TABLE[v & 0xF];
        }
        String mLocationID = null;
        try
        {
            mLocationID = new String(chars, "ASCII");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mLocationID;
    }

    public static byte[] getInitializationVector(String key, int aesBits)
    {
        byte[] bytes = hexToByteArray(key);
        byte[] iv = null;
        if (bytes == null)
        {
            return null;
        }
        else
        {
            iv = new byte[bytes.length - (aesBits / ONE_BYTE_BITS)];
        }

        System.arraycopy(bytes, (aesBits / ONE_BYTE_BITS), iv, 0, iv.length);
        return iv;
    }

    public static byte[] hexToByteArray(String value)
    {
        byte[] dest = null;
        if (null == value || value.length() == 0)
        {
            return null;
        }

        // An odd length drops the last character. "0aff" gives 0x0a and 0xff (stored as -1), and a
        // non-hex pair throws NumberFormatException.
        dest = new byte[value.length() / 2];
        for (int i = 0; i < dest.length; i++)
        {
            String hexVal = value.substring(i * 2, (i * 2) + 2);
            int iHex = Integer.parseInt(hexVal, 16);
            dest[i] = (byte) iHex;
        }

        return dest;
    }

    public byte[] decrypt(byte[] crypted)
    {
        try
        {
            // doFinal returns the cipher to its initialized state, so the same instance can be
            // reused. Any failure, such as bad padding, is logged and yields null.
            return dcipher.doFinal(crypted);
        }
        catch (Exception e)
        {
            MessageLog.e(e, TAG);
            return null;
        }
    }

    public byte[] encrypt(byte[] plain)
    {
        try
        {
            return ecipher.doFinal(plain);
        }
        catch (Exception e)
        {
            MessageLog.e(e, TAG);
            return null;
        }
    }
}

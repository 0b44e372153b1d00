/*
 * Computes SHA-256 hex digests for a batch of streams or files on an AsyncTask background thread,
 * then reports the list, an error or a cancellation to a HashingListener on the main thread.
 * HashInputStream wraps each source, and its close flag tells the task whether to open the file
 * itself and close it afterwards. The static helpers turn digests into lowercase hex, XOR a
 * caller's hex hash with the SHA-256 of a second string to form a checksum, and derive a PBKDF2
 * hash of a device ID rendered as hex.
 */
package com.samsung.android.sdk.ssf.common.util;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class HashUtils {

    private static final String TAG = "HashUtils";

    private static final String SHA256 = "SHA-256";

    /**
     * Callbacks are invoked from onPostExecute and onCancelled, so they run on the main thread
     * rather than the hashing thread.
     */
    public interface HashingListener {
        void onHashingComplete(final List<String> hashValues);
        void onError(final String msg);
        void onCancelled();
    }

    /**
     * Holds either a caller-owned stream, which the task leaves open because the flag is false, or
     * a file, which the task opens and closes because the flag is true.
     */
    public static class HashInputStream {
        private boolean mClose;
        private InputStream mInputStream;
        private File mFile;

        public HashInputStream(final InputStream inputStream) {
            mInputStream = inputStream;
            mClose = false;
        }

        public HashInputStream(final File file) {
            mFile = file;
            mClose = true;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }

        /**
         * Opens a new stream on every call. A missing file is logged and yields null, which makes
         * the task stop with no result.
         */
        public InputStream getInputStreamFromFile() {
            InputStream inputStream = null;

            try {
                inputStream = new FileInputStream(mFile);
            } catch (FileNotFoundException e) {
                CommonLog.e(e, TAG);
            }

            return inputStream;
        }

        public boolean needToClose() {
            return mClose;
        }

        /**
         * Changing this flag also changes which source the task reads, because needToClose decides
         * between the file and the stored stream.
         */
        public void setClose(final boolean close) {
            this.mClose = close;
        }

        public void setInputStream(final InputStream inputStream) {
            this.mInputStream = inputStream;
        }
    }

    public static class Sha256HashAsyncTask extends AsyncTask<HashInputStream, Void, List<String>> {
        private HashingListener listener = null;
        /**
         * Kept from doInBackground so that onPostExecute can check that one hash came back for
         * each input.
         */
        private HashInputStream[] hashInputStreams = null;

        public Sha256HashAsyncTask(final HashingListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<String> doInBackground(HashInputStream... restored) {
            CommonLog.i("Sha256HashAsyncTask doInBackground", TAG);
            List<String> hashValues = null;
            hashInputStreams = restored;
            if (hashInputStreams == null) {
                CommonLog.e("inputStreams is null", TAG);
                return hashValues;
            }

            // One buffer is reused for every input, and each read fills at most 1024 bytes of it.
            byte[] buffer = new byte[1024];
            InputStream inputStream = null;

            try {
                // Any failure or cancellation yields null rather than a partial result
                List<String> results = new ArrayList<>();
                for (HashInputStream hashInputStream : hashInputStreams) {
                    // A fresh digest for each input keeps earlier inputs out of the next hash.
                    MessageDigest digest = getDigest("SHA-256");
                    if (hashInputStream.needToClose()) {
                        inputStream = hashInputStream.getInputStreamFromFile();
                    } else {
                        inputStream = hashInputStream.getInputStream();
                    }

                    if (inputStream == null) {
                        CommonLog.e("inputStream null", TAG);
                        return hashValues;
                    }

                    int length = 0;
                    // The loop stops when a read returns 0 or -1. Cancellation is checked once per
                    // chunk, so a 3000-byte input is checked three times.
                    while ((length = inputStream.read(buffer, 0, 1024)) > 0) {
                        if (isCancelled() == false) {
                            digest.update(buffer, 0, length);
                        } else {
                            CommonLog.i("Cancelled during digest update", TAG);
                            return hashValues;
                        }
                    }
                    byte[] hashingBytes = digest.digest();
                    // A 32-byte SHA-256 digest becomes a 64-character lowercase hex string.
                    results.add(new String(encodeHex(hashingBytes)));
                    if (hashInputStream.needToClose()) {
                        inputStream.close();
                    }
                }
                return results;
            } catch (IOException e) {
                CommonLog.e("IOException during hashing async task : " + e, TAG);
            }

            return hashValues;
        }

        @Override
        protected void onPostExecute(final List<String> hashValues) {
            super.onPostExecute(hashValues);
            CommonLog.i("Sha256HashAsyncTask onPostExecute", TAG);
            try {
                if (hashValues == null) {
                    CommonLog.e("hashValues is null", TAG);
                    throw new IllegalStateException();
                }
                // Requires exactly one hash per input, in input order, before the list reaches the
                // listener.
                if (hashValues.size() != hashInputStreams.length) {
                    CommonLog.e("hashValues has invalid size", TAG);
                    throw new IllegalStateException();
                }
                if (listener == null) {
                    CommonLog.e("HashingListener instance is null", TAG);
                    throw new IllegalStateException();
                }
                // Both listener calls are skipped once the task is cancelled, so the listener
                // learns of a cancellation only through onCancelled.
                if (isCancelled() == false) {
                    listener.onHashingComplete(hashValues);
                }
            } catch (IllegalStateException e) {
                if (isCancelled() == false) {
                    listener.onError("Illegal state during hashing");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            CommonLog.i("Sha256HashAsyncTask onCancelled", TAG);
            listener.onCancelled();
        }
    }

    /**
     * Turns the checked NoSuchAlgorithmException into an unchecked IllegalArgumentException that
     * carries the original cause.
     */
    private static MessageDigest getDigest(final String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Hashes the string's bytes in the platform default charset. Returns null if SHA-256 is
     * unavailable.
     */
    private static byte[] calculateSha256(final String string) {
        MessageDigest messageDigest = null;
        byte[] digest = null;

        try {
            messageDigest = MessageDigest.getInstance(SHA256);
            messageDigest.update(string.getBytes());
            digest = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            CommonLog.e(e, "calculateSha256 error", TAG);
        }

        return digest;
    }

    /**
     * Reads pairs of hex characters as one byte each, high nibble first. An odd length throws
     * before any output is built.
     */
    private static byte[] decodeHex(final char[] data) {
        int inputLength = data.length;
        if ((inputLength & 0x01) != 0) {
            throw new IllegalStateException("Odd number of characters.");
        }

        byte[] out = new byte[inputLength >> 1];

        // j moves two characters per pass while i moves one byte, so "0aff" gives the bytes 0x0a
        // and 0xff.
        for (int i = 0, j = 0; j < inputLength; i++) {
            int temp = toDigit(data[j], j) << 4;
            j++;
            temp = temp | toDigit(data[j], j);
            j++;
            out[i] = (byte) (temp & 0xFF);
        }

        return out;
    }

    /**
     * Masking with 0xF0 before the unsigned shift drops the sign extension of negative bytes, so
     * (byte) 0xab becomes 'a' then 'b'.
     */
    private static char[] encodeHex(final byte[] data) {
        int dataLength = data.length;
        char[] out = new char[dataLength << 1];

        for (int i = 0, j = 0; i < dataLength; i++) {
            out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS[0x0F & data[i]];
        }
        return out;
    }

    private static int toDigit(final char ch, final int index) {
        // Character.digit accepts both upper and lower case hex letters and returns -1 for
        // anything else.
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new IllegalStateException("Illegal hexadecimal character " + ch + " at index " + index);
        }

        return digit;
    }

    /**
     * Signals a length mismatch with an IOException, which makeChecksum catches.
     */
    private static byte[] xor(final byte[] leftValue, final byte[] rightValue) throws IOException {
        if (leftValue.length != rightValue.length) {
            throw new IOException("Lengths are different.");
        }

        byte[] result = new byte[leftValue.length];

        for (int i = 0; i < leftValue.length; i++) {
            result[i] = (byte) (leftValue[i] ^ rightValue[i]);
        }

        return result;
    }

    /**
     * currHash must decode to 32 bytes, that is 64 hex characters, to match the SHA-256 of
     * prevHash. Otherwise xor throws and the method returns null. The result is 64 lowercase hex
     * characters.
     */
    public static String makeChecksum(final String currHash, final String prevHash) {
        String checksum = null;
        // If this is null, xor fails when it reads the length, and the catch below turns that into
        // a null checksum.
        byte[] prevByteHash = calculateSha256(prevHash);

        try {
            byte[] currCharHash = decodeHex(currHash.toCharArray());
            byte[] xorHash = xor(currCharHash, prevByteHash);
            checksum = new String(encodeHex(xorHash));
        } catch (Exception e) {
            CommonLog.e(e, "makeChecksum error", TAG);
        }

        return checksum;
    }

    private static final String DEVICEID_HASH_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String DEVICEID_HASH_SALT = "LINDOR";
    private static final int DEVICEID_HASH_ITERATION_COUNT = 30;
    /**
     * A 128-bit key is 16 bytes, which toHex renders as 32 hex characters.
     */
    private static final int DEVICEID_HASH_KEY_LENGTH = 128;

    private static String toHex(final byte[] array) {
        // The signum 1 makes the bytes read as a positive number, so a leading byte such as 0x9f
        // does not produce a minus sign.
        BigInteger bigInt = new BigInteger(1, array);
        String hex = bigInt.toString(16);
        // BigInteger drops leading zeros. If 16 bytes give a 30-character hex string, the padding
        // is 2, and "%02d" formats 0 as "00" to restore the full width.
        int paddingLength = (array.length * 2) - hex.length();
        if (paddingLength > 0) {
            return String.format("%0" + paddingLength + "d", 0) + hex;
        } else {
            return hex;
        }
    }

    /**
     * The salt, iteration count and key length are fixed, so the same device ID always yields the
     * same 32-character hex string.
     */
    public static String generateStrongDeviceIDHash(final String deviceID) throws NoSuchAlgorithmException, InvalidKeySpecException {
        char[] chars = deviceID.toCharArray();
        byte[] salt = DEVICEID_HASH_SALT.getBytes();
        PBEKeySpec spec = new PBEKeySpec(chars, salt, DEVICEID_HASH_ITERATION_COUNT, DEVICEID_HASH_KEY_LENGTH);
        SecretKeyFactory skf = SecretKeyFactory.getInstance(DEVICEID_HASH_ALGORITHM);
        byte[] hash = skf.generateSecret(spec).getEncoded();
        return toHex(hash);
    }
}

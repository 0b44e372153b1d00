package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The old key derivation, kept only so that data written with it can be decrypted and re-encrypted
 * with SecureSHA1PRNGKeyDerivator: the first bytes of a SHA1PRNG seeded with the password. Those
 * are the SHA-1 of the password's SHA-1, worked out here, because a platform's own SHA1PRNG may mix
 * the seed into a random state and give another key each time.
 */
public class InsecureSHA1PRNGKeyDerivator {
    static SecretKey deriveInsecureKey(String password) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] state = sha1.digest(password.getBytes(StandardCharsets.UTF_8));
            return new SecretKeySpec(sha1.digest(state), 0, SecureSHA1PRNGKeyDerivator.KEY_SIZE, "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}

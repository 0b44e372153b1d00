package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The old key derivation, kept only so that data written with it can be decrypted and re-encrypted
 * with SecureSHA1PRNGKeyDerivator: the first bytes of a SHA1PRNG seeded with the password.
 */
public class InsecureSHA1PRNGKeyDerivator {
    static SecretKey deriveInsecureKey(String password) {
        try {
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            random.setSeed(password.getBytes(StandardCharsets.UTF_8));
            byte[] key = new byte[SecureSHA1PRNGKeyDerivator.KEY_SIZE];
            random.nextBytes(key);
            return new SecretKeySpec(key, "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}

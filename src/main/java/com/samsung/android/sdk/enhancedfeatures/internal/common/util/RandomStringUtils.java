package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import java.security.SecureRandom;

public class RandomStringUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomNumeric(int count) {
        return random(count, '0', '9' + 1, false, true, null);
    }

    /**
     * count characters drawn from chars[start..end) (or the code points start..end when chars is
     * null), keeping only letters and/or digits as asked.
     */
    public static String random(int count, int start, int end, boolean letters, boolean numbers, char[] chars) {
        StringBuilder sb = new StringBuilder(count);
        while (sb.length() < count) {
            int index = start + RANDOM.nextInt(end - start);
            char ch = chars == null ? (char) index : chars[index];
            if ((letters && Character.isLetter(ch)) || (numbers && Character.isDigit(ch)) || (!letters && !numbers)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}

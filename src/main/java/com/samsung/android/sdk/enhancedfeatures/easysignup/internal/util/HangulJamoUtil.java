package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import java.util.Locale;

/**
 * Search matching that also accepts Korean initial consonants: "ㄷㅎ" finds "대한민국".
 */
public class HangulJamoUtil {
    private static final char HANGUL_BASE = 0xAC00;
    private static final char HANGUL_LAST = 0xD7A3;
    private static final int JUNGSEONG_COUNT = 21;
    private static final int JONGSEONG_COUNT = 28;
    private static final char[] CHOSEONG = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    private static boolean isChoseong(char c) {
        for (char choseong : CHOSEONG) {
            if (choseong == c) {
                return true;
            }
        }
        return false;
    }

    /** A query character matches itself, or a syllable that starts with it when it is a consonant. */
    private static boolean matches(char textChar, char queryChar) {
        if (textChar == queryChar) {
            return true;
        }
        if (isChoseong(queryChar) && textChar >= HANGUL_BASE && textChar <= HANGUL_LAST) {
            int index = (textChar - HANGUL_BASE) / (JUNGSEONG_COUNT * JONGSEONG_COUNT);
            return CHOSEONG[index] == queryChar;
        }
        return false;
    }

    /** Whether query occurs in text, ignoring case, with initial consonants matching syllables. */
    public static boolean isMatch(String text, String query) {
        if (text == null || query == null) {
            return false;
        }
        String t = text.toLowerCase(Locale.getDefault());
        String q = query.toLowerCase(Locale.getDefault());
        for (int start = 0; start + q.length() <= t.length(); start++) {
            int i = 0;
            while (i < q.length() && matches(t.charAt(start + i), q.charAt(i))) {
                i++;
            }
            if (i == q.length()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Result of caller number verification, where each constant carries its int code from
 * VerificationStatusValue.
 */
package com.android.incallui.model.call;

import java.util.Arrays;

public enum CallerNumberVerificationStatus {
    NOT_VERIFIED(VerificationStatusValue.NOT_VERIFIED),
    PASSED(VerificationStatusValue.PASSED),
    FAILED(VerificationStatusValue.FAILED);

    public final int value;

    CallerNumberVerificationStatus(int value) {
        this.value = value;
    }

    public boolean isPassed() {
        return this == PASSED;
    }

    /**
     * Returns the first constant whose code matches. Any other code, such as 3 or -1, falls back
     * to NOT_VERIFIED, so an unrecognized value never reads as PASSED.
     */
    public static CallerNumberVerificationStatus findVerificationStatus(int value) {
        return Arrays.stream(CallerNumberVerificationStatus.values())
                .filter(status -> status.value == value)
                .findFirst().orElse(CallerNumberVerificationStatus.NOT_VERIFIED);
    }
}

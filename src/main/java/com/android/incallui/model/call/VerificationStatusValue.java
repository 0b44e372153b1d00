/*
 * Holds the codes 0, 1 and 2 that CallerNumberVerificationStatus maps to. The private constructor
 * blocks instantiation.
 */
package com.android.incallui.model.call;

public final class VerificationStatusValue {
    public static final int NOT_VERIFIED = 0;
    public static final int PASSED = 1;
    public static final int FAILED = 2;

    private VerificationStatusValue() {
    }
}

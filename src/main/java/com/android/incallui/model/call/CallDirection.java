/*
 * Maps an int direction code to an enum constant, falling back to UNKNOWN for any code it does not
 * know.
 */
package com.android.incallui.model.call;

import java.util.Arrays;

public enum CallDirection {

    UNKNOWN(-1),
    OUTGOING(1),
    /**
     * INCOMING is 0 and OUTGOING is 1, so declaration order differs from value order; lookups
     * match on value, never on ordinal.
     */
    INCOMING(0);

    public final int value;

    CallDirection(int value) {
        this.value = value;
    }

    public boolean incoming() {
        return this.equals(INCOMING);
    }

    public boolean outgoing() {
        return this.equals(OUTGOING);
    }

    /**
     * Scans values linearly: 1 gives OUTGOING, 0 gives INCOMING, and 5 gives UNKNOWN.
     */
    public static CallDirection findCallDirection(int callDirection) {
        return Arrays.stream(values())
            .filter(direction -> direction.value == callDirection)
            .findFirst()
            .orElse(UNKNOWN);
    }
}

/*
 * Number presentation kinds, each tied to an int code from 0 to 4, with predicates and a lookup
 * from code to constant.
 */
package com.android.incallui.model.call;

import java.util.Arrays;

public enum PresentationIds {
    EMPTY(0),
    ALLOWED(1),
    RESTRICTED(2),
    UNKNOWN(3),
    PAYPHONE(4);

    /**
     * Equal to EMPTY's code, 0.
     */
    public static final int PRESENTATION_EMPTY = 0;

    private final int presentation;

    public final int getPresentation() {
        return presentation;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public boolean isAllowed() {
        return this == ALLOWED;
    }

    public boolean isRestricted() {
        return this == RESTRICTED;
    }

    public boolean isPayPhone() {
        return this == PAYPHONE;
    }

    /**
     * True for every constant except ALLOWED, so EMPTY, RESTRICTED, PAYPHONE and UNKNOWN all
     * answer true, which is broader than isEmpty or isRestricted.
     */
    public boolean isUnknown() {
        return this != ALLOWED;
    }

    /**
     * Identity match. It returns false when no arguments are passed.
     */
    public boolean anyMatch(PresentationIds... ids) {
        return Arrays.stream(ids).anyMatch(id -> id == PresentationIds.this);
    }

    PresentationIds(int presentation) {
        this.presentation = presentation;
    }

    /**
     * Linear scan over values(). A code outside 0 to 4, such as 7, returns UNKNOWN rather than
     * EMPTY.
     */
    public static PresentationIds findPresentationIds(int presentation) {
        return Arrays.stream(PresentationIds.values())
                .filter(ids -> ids.presentation == presentation)
                .findFirst().orElse(PresentationIds.UNKNOWN);
    }
}

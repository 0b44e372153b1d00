/*
 * Source-only integer constants for slot indexes 0 and 1, with -1 marking an invalid slot.
 */
package com.android.incallui.ids;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SlotIds {
    int INVALID = -1;
    int SLOT_0 = 0;
    int SLOT_1 = 1;
}

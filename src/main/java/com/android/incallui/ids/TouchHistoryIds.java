/*
 * Source-only integer constants, 1 and 2, that identify the upgrade and mute buttons.
 */
package com.android.incallui.ids;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TouchHistoryIds {
    int UPGRADE_BUTTON = 1;
    int MUTE_BUTTON = 2;
}

/*
 * Integer drag states held in CircleDragButton's mDragEventState; source retention keeps the
 * annotation out of compiled classes.
 */
package com.android.incallui.view.widget.drageventbutton;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@interface Drag {
    int IDLE = 0;
    int ACTIVATED = 1;
    int ACTIVATING = 2;
    int DEACTIVATING = 3;
    int TARGETED = 4;
}

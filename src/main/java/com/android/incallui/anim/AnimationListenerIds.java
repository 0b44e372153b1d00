/*
 * Source-only annotation of listener ids; BACKGROUND is zero and every other value is a distinct
 * single bit.
 */
package com.android.incallui.anim;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AnimationListenerIds {

    int BACKGROUND = 0x000000000;
    int ANSWER = 0x000000001;
    int SHOW_MANAGER = 0X00000002;
    int HIDE_MANAGER = 0X00000004;
    int SHOW_DIALPAD = 0X00000008;
    int HIDE_DIALPAD = 0X00000010;

}

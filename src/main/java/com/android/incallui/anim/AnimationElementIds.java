/*
 * Source-only annotation holding the ids that AnimationCenter keys its elements by; all values
 * differ, and each nonzero one is a single bit.
 */
package com.android.incallui.anim;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AnimationElementIds {

    // animation element id
    int COLORED_BACKGROUND = 0X00000000;
    int VOICE_CALL_BUTTON = 0X00000001;
    int VOICE_CALL_CARD = 0X00000002;
    int VOICE_CALL_CARD_COMMON = 0X00000004;
    int VOICE_CALL_CARD_VOLTE_VIEW = 0X00000010;
    int VOICE_CALL_CARD_MULTI_SIM_VIEW = 0X00000020;
    int VOICE_CALL_CARD_JANSKY_VIEW = 0X00000040;
    /**
     * Out of numeric order but still distinct, which matters because equal ids replace each other
     * in AnimationCenter.
     */
    int VOICE_CALL_CARD_CALLER_INFO_VIEW = 0X00000008;
    int VOICE_CALL_CARD_SMART_CALL_VIEW = 0X00000080;
    int VOICE_ANSWER = 0X00000100;
    int VOICE_DIALPAD = 0X00000200;
}

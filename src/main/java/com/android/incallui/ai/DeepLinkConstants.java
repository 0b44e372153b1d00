/*
 * String values that the assistant call handlers compare call modes against and return as failure
 * descriptions in their JSON replies.
 */
package com.android.incallui.ai;

public class DeepLinkConstants {
    public static final String SPEAKER_MODE = "SPEAKER";
    public static final String VIDEO_MODE = "VIDEO";
    public static final String NO_INCOME_CALL = "NoIncomingCall";
    public static final String NOT_SUPPORT_3RD = "NotSupportThirdParty";
}

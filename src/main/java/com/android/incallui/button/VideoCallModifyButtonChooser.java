/*
 * Integer codes passed to setModifyButtons to choose the set of modify-call buttons; MODIFY_NONE
 * means nothing is set.
 */
package com.android.incallui.button;

public class VideoCallModifyButtonChooser {
    public static final int MODIFY_NONE = 0;
    public static final int CALLTYPE_IN_VIDEO = 1;
    public static final int REQUEST_DUMMY = 2;
    public static final int REQUEST_CANCEL = 3;

    public static final int VOICE_TO_VIDEO = 4;
    public static final int VOICE_TO_VS = 5;
    public static final int VS_TO_VIDEO = 6;
}

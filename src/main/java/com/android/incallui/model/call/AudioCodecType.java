/*
 * Lists the codec values that CallModel.getAudioCodecType chooses among.
 */
package com.android.incallui.model.call;

public enum AudioCodecType {
    AMR_NB,
    AMR_WB,
    AMR_WB_CS,
    EVS_SWB,
    EVS_SWB_CS
}

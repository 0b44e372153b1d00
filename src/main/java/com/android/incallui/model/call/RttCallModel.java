/*
 * A real-time text call: it reports its id, takes one of the four RTT_MODE audio modes, writes
 * text and returns text through readImmediately.
 */
package com.android.incallui.model.call;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface RttCallModel {

    /**
     * Source retention only, so this marker is dropped from class files and has no effect at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RttAudioMode {
    }

    int RTT_MODE_INVALID = 0;
    int RTT_MODE_FULL = 1;
    int RTT_MODE_HCO = 2;
    int RTT_MODE_VCO = 3;

    int getId();

    void setRttMode(@RttAudioMode int mode);

    int getRttAudioMode();

    void write(String inputText);

    String readImmediately();
}

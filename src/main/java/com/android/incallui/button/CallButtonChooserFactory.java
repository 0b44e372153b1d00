/*
 * Returns a new Vzw chooser when vzw_volte_ui is present, otherwise a new Global chooser.
 */
package com.android.incallui.button;

import com.android.incallui.InCallUIFeature;

public class CallButtonChooserFactory {
    public static CallButtonChooser newButtonChooser() {
        if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
            return new CallButtonChooser.VzwVoiceCallButtonChooser();
        }
        return new CallButtonChooser.GlobalVoiceCallButtonChooser();
    }
}

/*
 * Decides whether the RTT option menu can be offered for a call, combining call checks from
 * CallModelUtils with the TTY setting.
 */
package com.android.incallui.model.common;

import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.tty.TtyModeDataSource;
import com.android.incallui.model.tty.TtyModeModel;

import java.util.Optional;

public class OptionMenuUtils {
    private OptionMenuUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * All conditions must hold: an active, non-conference, non-participant call with TTY off.
     * Circuit-switched calls qualify only when isE911Number is true.
     */
    public static boolean canStartRttMenu(CallModel callModel, TtyModeDataSource ttyModeDataSource) {
        return CallModelUtils.isActive(callModel)
                && !CallModelUtils.isConferenceCall(callModel)
                && (!CallModelUtils.getCallTechnologyType(callModel).isCsType()
                        || CallModelUtils.isE911Number(callModel))
                && !isTtyMode(ttyModeDataSource)
                && !CallModelUtils.isParticipantCall(callModel);
    }

    /**
     * A missing data source or TTY model counts as TTY off, so it never blocks RTT.
     */
    private static boolean isTtyMode(TtyModeDataSource ttyModeDataSource) {
        return Optional.ofNullable(ttyModeDataSource)
                .map(TtyModeDataSource::getTtyModeModel)
                .map(TtyModeModel::isTtyMode)
                .orElse(false);
    }
}

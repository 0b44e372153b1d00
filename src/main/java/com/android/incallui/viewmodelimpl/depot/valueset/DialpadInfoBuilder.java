/*
 * Builds a DialpadInfo value set from the depot. The builder reads the dialpad state and the
 * toggle command from a value getter, and build returns an object exposing those two fields with
 * value-based equality.
 */
package com.android.incallui.viewmodelimpl.depot.valueset;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueGetter;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;
import com.android.incallui.viewmodel.depot.valueset.DialpadInfo;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.DialpadStateIds;

import java.util.Objects;

/**
 * Builder of DialpadInfo.
 */
public class DialpadInfoBuilder implements DialpadInfo.Builder {
    /**
     * Starts as UNKNOWN so getDialpadStateId never returns null before a getter is applied.
     */
    private DialpadStateIds mDialpadStateIds = DialpadStateIds.UNKNOWN;
    /**
     * Null until a getter supplies a Command; it stays null if the command id holds no value.
     */
    private Command mToggleDialpadCommand;

    @Override
    public LiveDataValueSet.Builder<DialpadInfo> setLiveDataValueGetter(LiveDataValueGetter valueGetter) {
        // Both reads are independent, so their order does not matter; a missing command gives
        // null, a missing state gives UNKNOWN.
        mToggleDialpadCommand = valueGetter.getValue(LiveDataItemId.DIALPAD_COMMAND,
                Command.class, null);
        mDialpadStateIds = valueGetter.getValue(LiveDataItemId.DIALPAD_STATE,
                DialpadStateIds.class, DialpadStateIds.UNKNOWN);
        return this;
    }

    /** build the DialpadInfo with the settings. */
    @Override
    public DialpadInfo build() {
        // The returned object reads the builder's fields on each call, so a later
        // setLiveDataValueGetter on the same builder changes it.
        return new DialpadInfo() {
            @Override
            public DialpadStateIds getDialpadStateId() {
                return mDialpadStateIds;
            }

            @Override
            public Command getToggleDialpadCommand() {
                return mToggleDialpadCommand;
            }

            @Override
            public String toString() {
                return new LogStringBuilder("")
                        .append(mDialpadStateIds)
                        .append(mToggleDialpadCommand != null, "command", "no command")
                        .build();
            }

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof DialpadInfo) {
                    return isEqual((DialpadInfo) obj);
                }
                // Anything not a DialpadInfo falls back to identity comparison.
                return super.equals(obj);
            }

            private boolean isEqual(DialpadInfo compareTo) {
                // Both the state and the command must match; Objects.equals treats two null
                // commands as equal.
                return Objects.equals(mDialpadStateIds, compareTo.getDialpadStateId())
                        && Objects.equals(mToggleDialpadCommand, compareTo.getToggleDialpadCommand());
            }
        };
    }
}

/*
 * Builds the OptionMenuItemDepot that lists the call's option-menu entries and the menu state. The
 * caller sets the observed ids, then a value getter. The getter stores the menu state separately
 * and fills a map from the other ids to ButtonData. build returns a view over that map that picks
 * an RTT or normal candidate list and keeps each visible item in order.
 */
package com.android.incallui.viewmodelimpl.depot.valueset;

import android.view.View;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.viewmodel.constants.OptionMenuState;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueGetter;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;
import com.android.incallui.viewmodel.depot.valueset.OptionMenuItemDepot;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Builder of OptionMenuItemDepot.
 */
public class OptionMenuItemDepotBuilder implements OptionMenuItemDepot.Builder {
    /**
     * INVALID until OPTION_MENU_STATE is among the observed ids and a getter is applied.
     */
    private OptionMenuState mOptionMenuState = OptionMenuState.INVALID;
    /**
     * Contains only ids with non-null ButtonData; OPTION_MENU_STATE is never stored here.
     */
    private final Map<LiveDataItemId, ButtonData> mButtonDataMap = new ConcurrentHashMap<>();
    private final List<LiveDataItemId> mObservingLiveDataItemIds = new CopyOnWriteArrayList<>();

    @Override
    public LiveDataValueSet.Builder<OptionMenuItemDepot> setObservingLiveDataItemIds(
            List<LiveDataItemId> observingLiveDataItemIds) {
        // Appends, so repeated calls add duplicate ids; each duplicate only repeats the same
        // lookup.
        mObservingLiveDataItemIds.addAll(observingLiveDataItemIds);
        return this;
    }

    /** Update the items depending on the value from the given LiveDataValueGetter. */
    @Override
    public LiveDataValueSet.Builder<OptionMenuItemDepot> setLiveDataValueGetter(LiveDataValueGetter valueGetter) {
        mObservingLiveDataItemIds.forEach(liveDataItemId -> {
            // The state id goes to mOptionMenuState. Return only ends this lambda call, so
            // iteration moves on to the next id without touching the button map.
            if (liveDataItemId == LiveDataItemId.OPTION_MENU_STATE) {
                mOptionMenuState = getOptionMenuState(valueGetter);
                return;
            }

            updateButtonDataMap(liveDataItemId, valueGetter);
        });
        return this;
    }

    public OptionMenuState getOptionMenuState(LiveDataValueGetter valueGetter) {
        OptionMenuState state = valueGetter.getValue(
                LiveDataItemId.OPTION_MENU_STATE,
                OptionMenuState.class,
                OptionMenuState.INVALID);
        // Guards against a getter that returns null despite the default, so the field is never
        // null.
        return state == null ? OptionMenuState.INVALID : state;
    }

    public void updateButtonDataMap(LiveDataItemId liveDataItemId,
            LiveDataValueGetter valueGetter) {
        // Map the LiveDataItemId to the corresponding ButtonData. If ButtonData is not available,
        // the Id should be invisible.
        ButtonData buttonData = valueGetter.getValue(liveDataItemId, ButtonData.class, null);
        if (buttonData == null) {
            // Removing on null makes a button that lost its data drop out of the menu on the next
            // read.
            mButtonDataMap.remove(liveDataItemId);
            return;
        }

        mButtonDataMap.put(liveDataItemId, buttonData);
    }

    /** build the OptionMenuItemDepot with the settings. */
    @Override
    public OptionMenuItemDepot build() {
        // The depot reads the builder's map and state live, with no copy taken at build time.
        return new OptionMenuItemDepot() {
            @Override
            public List<ButtonData> getOptionMenuItems() {
                // Unlike the call-button grid, missing or hidden items are simply skipped, so a
                // partial menu is still returned in candidate order.
                return getButtonGridOrder().stream()
                        .map(liveDataItemId -> mapper(liveDataItemId))
                        .filter(it -> Objects.nonNull(it))
                        .collect(Collectors.toList());
            }

            // if the item is missing or not visible, return null to filter the item out.
            private ButtonData mapper(LiveDataItemId liveDataItemId) {
                ButtonData buttonData = mButtonDataMap.get(liveDataItemId);
                if (buttonData == null) {
                    return null;
                }

                return buttonData.getVisibility() != View.VISIBLE
                        ? null : buttonData;
            }

            private List<LiveDataItemId> getButtonGridOrder() {
                // A visible END_CALL_RTT_MENU item switches to the RTT candidate list; otherwise
                // the normal list is used.
                ButtonData buttonData = mButtonDataMap.get(LiveDataItemId.END_CALL_RTT_MENU);
                if (buttonData != null && buttonData.getVisibility() == View.VISIBLE) {
                    return RTT_CALL_OPTION_MENU_CANDIDATES;
                }

                return NORMAL_CALL_OPTION_MENU_CANDIDATES;
            }

            @Override
            public OptionMenuState getOptionMenuState() {
                return mOptionMenuState;
            }

            @Override
            public String toString() {
                return new LogStringBuilder("OptionMenuItemDepot")
                        .append(mOptionMenuState)
                        .append(mButtonDataMap)
                        .build();
            }

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof OptionMenuItemDepot) {
                    return isEqual((OptionMenuItemDepot) obj);
                }

                // Non-OptionMenuItemDepot objects fall back to identity comparison.
                return super.equals(obj);
            }

            private boolean isEqual(OptionMenuItemDepot compareTo) {
                // Both the visible item list and the menu state must match for two depots to be
                // equal.
                return Objects.equals(getOptionMenuItems(), compareTo.getOptionMenuItems())
                        && Objects.equals(getOptionMenuState(), compareTo.getOptionMenuState());
            }
        };
    }
}

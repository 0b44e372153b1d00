/*
 * Builds the CallButtonDepot that decides which call buttons fill the toolbar grid. The caller
 * first sets the ids to observe, then hands over a value getter, which fills a map from id to
 * ButtonData. build returns a view over that map. Each time it is read, it picks a grid layout
 * from a few key buttons and maps the layout's ids to visible ButtonData. If any slot is missing
 * or hidden, the result is an empty list.
 */
package com.android.incallui.viewmodelimpl.depot.valueset;

import android.view.View;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueGetter;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;
import com.android.incallui.viewmodel.depot.valueset.CallButtonDepot;
import com.android.incallui.viewmodel.ids.ButtonIds;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Builder of CallButtonDepot.
 */
public class CallButtonDepotBuilder implements CallButtonDepot.Builder {
    private static final String TAG = "CallButtonDepotBuilder";

    /**
     * Holds only ids that currently have ButtonData; a null value removes the id rather than
     * storing null.
     */
    private final Map<LiveDataItemId, ButtonData> mButtonDataMap = new ConcurrentHashMap<>();
    /**
     * Order of observing ids is the order in which the value getter is queried.
     */
    private final List<LiveDataItemId> mObservingLiveDataItemIds = new CopyOnWriteArrayList<>();

    @Override
    public LiveDataValueSet.Builder<CallButtonDepot> setObservingLiveDataItemIds(
            List<LiveDataItemId> observingLiveDataItemIds) {
        // Appends rather than replaces, so calling this twice queries duplicate ids. That is
        // harmless, since the map update is idempotent.
        mObservingLiveDataItemIds.addAll(observingLiveDataItemIds);
        return this;
    }

    @Override
    public LiveDataValueSet.Builder<CallButtonDepot> setLiveDataValueGetter(LiveDataValueGetter valueGetter) {
        // Must follow setObservingLiveDataItemIds; with no observed ids nothing is read and the
        // map stays empty.
        mObservingLiveDataItemIds
                .forEach(liveDataItemId -> updateButtonDataMap(liveDataItemId, valueGetter));
        return this;
    }

    private void updateButtonDataMap(LiveDataItemId liveDataItemId,
            LiveDataValueGetter valueGetter) {
        // Map the LiveDataItemId to the corresponding ButtonData. If ButtonData is not available,
        // the Id should be invisible in toolbar button grids.
        ButtonData buttonData = valueGetter.getValue(liveDataItemId, ButtonData.class, null);
        if (buttonData == null) {
            mButtonDataMap.remove(liveDataItemId);
            return;
        }

        mButtonDataMap.put(liveDataItemId, buttonData);
    }

    /** build the CallButtonDepot with the settings. */
    @Override
    public CallButtonDepot build() {
        // The anonymous depot reads the builder's map on every call instead of a snapshot, so a
        // later setLiveDataValueGetter changes what an already built depot returns.
        return new CallButtonDepot() {
            @Override
            public List<ButtonData> getButtonDataList() {
                // Recomputed on each call, so the result follows the map's current contents.
                List<ButtonData> buttonDataList = buildButtonDataList();
                Logger.dbg(TAG, "getButtonDataList, " + buttonDataList);
                return buttonDataList;
            }

            public List<ButtonData> buildButtonDataList() {
                // build ButtonData list from ButtonDataMap depending on the visibility.
                List<LiveDataItemId> buttonList = Collections.unmodifiableList(getButtonGridOrder());
                // Ids with no data or with non-VISIBLE visibility map to null and are dropped,
                // while the grid's order is kept.
                List<ButtonData> buttonDataList = buttonList.stream()
                        .map(liveDataItemId -> mapper(liveDataItemId))
                        .filter(it -> Objects.nonNull(it)).collect(Collectors.toList());
                // All or nothing: a grid of 6 ids with one button GONE gives 5 entries, 5 != 6, so
                // the whole list is empty rather than a grid with a hole.
                return buttonDataList.size() == buttonList.size() ? buttonDataList
                        : Collections.emptyList();
            }

            private ButtonData mapper(LiveDataItemId liveDataItemId) {
                // A missing id also returns null here, so it is dropped the same way as an
                // invisible one.
                ButtonData buttonData = mButtonDataMap.get(liveDataItemId);
                // if it is invisible, remove it from toolbar button grid.
                if (buttonData != null && buttonData.getVisibility() != View.VISIBLE) {
                    return null;
                }

                return buttonData;
            }

            // Order of checks sets priority: a visible external-pull button beats the wearable
            // layout, which beats RTT, which beats the default grid.
            private List<LiveDataItemId> getButtonGridOrder() {
                ButtonData toggleWearableButtonData =
                        mButtonDataMap.get(LiveDataItemId.TOGGLE_WEARABLE);
                ButtonData pullExternalCallButtonData =
                        mButtonDataMap.get(LiveDataItemId.PULL_EXTERNAL_CALL);

                // if the ButtonData's visibility is VISIBLE, return the GRID_EXTERNAL_PULL.
                if (pullExternalCallButtonData != null
                        && pullExternalCallButtonData.getVisibility() == View.VISIBLE) {
                    return GRID_EXTERNAL_PULL;
                }

                // if the ConnectToWearableButton's visibility is VISIBLE, return
                // GRID_PHONE_CONNECTED.
                if (toggleWearableButtonData != null
                        && toggleWearableButtonData.getVisibility() == View.VISIBLE
                        && toggleWearableButtonData.getId() == ButtonIds.CONNECT_TO_WEARABLE) {
                    return GRID_PHONE_CONNECTED;
                }

                // if the RttChatButton's visibility is VISIBLE, return the GRID_WITH_RTT.
                ButtonData rttChatButtonData = mButtonDataMap.get(LiveDataItemId.RTT_CHAT);
                if (rttChatButtonData != null
                        && rttChatButtonData.getVisibility() == View.VISIBLE) {
                    return GRID_WITH_RTT;
                }

                return GRID_DEFAULT;
            }

            @Override
            public String toString() {
                return new LogStringBuilder("CallButtonDepot")
                        .append(mButtonDataMap)
                        .build();
            }

            @Override
            public boolean equals(Object obj) {
                if (obj instanceof CallButtonDepot) {
                    return isEqual((CallButtonDepot) obj);
                }
                // Non-CallButtonDepot objects fall back to Object identity, which is false for any
                // other object.
                return super.equals(obj);
            }

            private boolean isEqual(CallButtonDepot compareTo) {
                // Equality compares the computed lists, so two depots with different maps but the
                // same visible grid are equal.
                return Objects.equals(getButtonDataList(), compareTo.getButtonDataList());
            }
        };
    }
}

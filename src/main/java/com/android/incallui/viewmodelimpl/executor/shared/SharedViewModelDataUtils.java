/*
 * Null-safe static readers for the shared view-model values: each asks the given observer for one
 * id's value and falls back to null, or to false for the RTT flag, when the observer is null or
 * nothing is stored.
 */
package com.android.incallui.viewmodelimpl.executor.shared;

import android.text.TextUtils;

import com.android.incallui.viewmodel.constants.ViewModelDataIds;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.FullScreenUiStateData;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;

import java.util.Optional;

public class SharedViewModelDataUtils {
    /**
     * Throwing here refuses instances even when the constructor is reached by reflection.
     */
    private SharedViewModelDataUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns null when the observer is null or holds no caller info yet.
     */
    public static CallerInfoData getPrimaryCallerInfoData(
            SharedViewModelDataObserver sharedViewModelDataObserver) {
        return Optional.ofNullable(sharedViewModelDataObserver)
                .map(sharedViewModel -> sharedViewModel.getValue(
                        ViewModelDataIds.PRIMARY_CALLER_INFO,
                        CallerInfoData.class))
                .orElse(null);
    }

    /**
     * Uses the display name unless it is empty, else the display number; for example name "" and
     * number "5551234" give "5551234". If that number is null too, map yields an empty Optional
     * and the result is null.
     */
    public static String getPrimaryCallerLabel(
            SharedViewModelDataObserver sharedViewModelDataObserver) {
        return Optional.ofNullable(sharedViewModelDataObserver)
                .map(sharedViewModel -> sharedViewModel.getValue(
                        ViewModelDataIds.PRIMARY_CALLER_INFO,
                        CallerInfoData.class))
                .map(callerInfoData -> TextUtils.isEmpty(callerInfoData.getDisplayName())
                        ? callerInfoData.getDisplayNumber() : callerInfoData.getDisplayName())
                .orElse(null);
    }

    /**
     * Same name-then-number rule as the primary label, read from the secondary caller id.
     */
    public static String getSecondaryCallerLabel(
            SharedViewModelDataObserver sharedViewModelDataObserver) {
        return Optional.ofNullable(sharedViewModelDataObserver)
                .map(sharedViewModel -> sharedViewModel.getValue(
                        ViewModelDataIds.SECONDARY_CALLER_INFO,
                        CallerInfoData.class))
                .map(callerInfoData -> TextUtils.isEmpty(callerInfoData.getDisplayName())
                        ? callerInfoData.getDisplayNumber()
                        : callerInfoData.getDisplayName())
                .orElse(null);
    }


    /**
     * A null Boolean becomes an empty Optional, so an absent flag reads as false instead of
     * failing on unboxing.
     */
    public static boolean isRttChatShowing(SharedViewModelDataObserver sharedViewModelDataObserver) {
        return Optional.ofNullable(sharedViewModelDataObserver)
                .map(sharedViewModel -> sharedViewModel.getValue(
                        ViewModelDataIds.RTT_CHAT_SHOWING,
                        Boolean.class))
                .orElse(false);
    }

    /**
     * Returns null when the observer is null or no state has been stored.
     */
    public static FullScreenUiStateData getFullScreenUiState(
            SharedViewModelDataObserver sharedViewModelDataObserver) {
        return Optional.ofNullable(sharedViewModelDataObserver)
                .map(sharedViewModel -> sharedViewModel.getValue(
                        ViewModelDataIds.FULL_SCREEN_UI_STATE,
                        FullScreenUiStateData.class))
                .orElse(null);
    }
}

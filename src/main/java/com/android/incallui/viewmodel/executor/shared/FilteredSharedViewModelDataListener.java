/*
 * Passes shared view model data changes to the subclass only for ids in a filter fixed at
 * construction.
 */
package com.android.incallui.viewmodel.executor.shared;

import com.android.incallui.viewmodel.constants.ViewModelDataIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FilteredSharedViewModelDataListener implements SharedViewModelDataObserver.Listener {

    private final List<ViewModelDataIds> mFilter;

    public FilteredSharedViewModelDataListener(ViewModelDataIds... filter) {
        // The varargs are wrapped in a list, which the private constructor then copies.
        this(Arrays.asList(filter));
    }

    private FilteredSharedViewModelDataListener(List<ViewModelDataIds> filter) {
        mFilter = new ArrayList<>(filter);
    }

    public void onSharedViewModelDataChanged(ViewModelDataIds id) {
        // An empty filter means no restriction: a listener built with no ids receives every
        // change.
        if (mFilter.isEmpty() || mFilter.contains(id)) {
            onFilteredDataChanged(id);
        }
    }
    public abstract void onFilteredDataChanged(ViewModelDataIds id);
}

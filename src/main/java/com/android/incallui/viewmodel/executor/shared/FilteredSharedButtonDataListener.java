/*
 * Narrows shared button data change callbacks to a fixed set of button ids and forwards only
 * matching changes to the subclass.
 */
package com.android.incallui.viewmodel.executor.shared;

import com.android.incallui.viewmodel.constants.ButtonDataIds;

import java.util.ArrayList;
import java.util.List;

public abstract class FilteredSharedButtonDataListener implements SharedButtonDataObserver.Listener {

    protected final List<ButtonDataIds> mFilter;

    public FilteredSharedButtonDataListener(List<ButtonDataIds> filter) {
        // Copied, so later changes to the caller's list do not alter the filter.
        mFilter = new ArrayList<>(filter);
    }

    @Override
    public void onSharedButtonDataChanged(ButtonDataIds ButtonDataIds) {
        // An empty filter forwards nothing.
        if (mFilter.contains(ButtonDataIds)) {
            onFilteredSharedButtonDataChanged(ButtonDataIds);
        }
    }

    public abstract void onFilteredSharedButtonDataChanged(ButtonDataIds ButtonDataIds);
}

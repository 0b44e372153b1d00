/*
 * Binds the generic depot supplier to option-menu data. It observes the ids listed in
 * OptionMenuItemDepot and gives a new OptionMenuItemDepotBuilder each time one is asked for.
 */
package com.android.incallui.viewmodelimpl.depot.supplier;

import com.android.incallui.viewmodel.depot.LiveDataDepot;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;
import com.android.incallui.viewmodel.depot.supplier.LiveDataDepotSupplier;
import com.android.incallui.viewmodel.depot.valueset.OptionMenuItemDepot;
import com.android.incallui.viewmodelimpl.depot.valueset.OptionMenuItemDepotBuilder;

import java.util.List;

/**
 * Supplies a OptionMenuItemDepot and observe all of the LiveData related to the item.
 */
public class OptionMenuItemSupplier extends LiveDataDepotSupplier<OptionMenuItemDepot> {
    public OptionMenuItemSupplier(LiveDataDepot liveDataDepot) {
        super(liveDataDepot);
    }

    @Override
    public List<LiveDataItemId> getObservableLiveDataItemIds() {
        // The list includes OPTION_MENU_STATE as well as menu button ids. The builder handles that
        // state id separately from buttons.
        return OptionMenuItemDepot.OBSERVABLE_LIVE_DATA_ITEM_SET;
    }

    @Override
    public LiveDataValueSet.Builder<OptionMenuItemDepot> getValueSetBuilder() {
        // A new builder per call keeps each build's button map separate.
        return new OptionMenuItemDepotBuilder();
    }
}

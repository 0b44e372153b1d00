/*
 * Binds the generic depot supplier to call-button data. It names the ids to observe and gives a
 * fresh CallButtonDepotBuilder each time one is asked for. The base class uses the given depot to
 * combine these two parts.
 */
package com.android.incallui.viewmodelimpl.depot.supplier;

import com.android.incallui.viewmodel.depot.LiveDataDepot;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;
import com.android.incallui.viewmodel.depot.supplier.LiveDataDepotSupplier;
import com.android.incallui.viewmodel.depot.valueset.CallButtonDepot;
import com.android.incallui.viewmodelimpl.depot.valueset.CallButtonDepotBuilder;

import java.util.List;

/**
 * Supplies a CallButtonDepot and observe all of the LiveData related to CallButtonDepot.
 */
public class CallButtonDepotSupplier extends LiveDataDepotSupplier<CallButtonDepot> {
    public CallButtonDepotSupplier(LiveDataDepot liveDataDepot) {
        super(liveDataDepot);
    }

    @Override
    public List<LiveDataItemId> getObservableLiveDataItemIds() {
        // The grid button ids come from the constant in CallButtonDepot, so adding a button there
        // also makes this supplier observe it.
        return CallButtonDepot.OBSERVABLE_LIVE_DATA_SET;
    }

    @Override
    public LiveDataValueSet.Builder<CallButtonDepot> getValueSetBuilder() {
        // A new builder per call, so no button map carries over from an earlier build.
        return new CallButtonDepotBuilder();
    }
}

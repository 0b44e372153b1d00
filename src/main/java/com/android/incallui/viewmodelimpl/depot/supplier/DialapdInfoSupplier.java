/*
 * Binds the generic depot supplier to dialpad data. It observes the dialpad state and dialpad
 * command ids and gives a fresh DialpadInfoBuilder each time one is asked for.
 */
package com.android.incallui.viewmodelimpl.depot.supplier;

import com.android.incallui.viewmodel.depot.LiveDataDepot;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;
import com.android.incallui.viewmodel.depot.supplier.LiveDataDepotSupplier;
import com.android.incallui.viewmodel.depot.valueset.DialpadInfo;
import com.android.incallui.viewmodelimpl.depot.valueset.DialpadInfoBuilder;

import java.util.Arrays;
import java.util.List;

/**
 * Supplies a DialpadInfo and observe all of the LiveData related to DialpadInfo.
 */
public class DialapdInfoSupplier extends LiveDataDepotSupplier<DialpadInfo> {
    public DialapdInfoSupplier(LiveDataDepot liveDataDepot) {
        super(liveDataDepot);
    }

    @Override
    public List<LiveDataItemId> getObservableLiveDataItemIds() {
        // These are the same two ids DialpadInfoBuilder reads directly, so the two lists must
        // change together. Arrays.asList gives a fixed-size list.
        return Arrays.asList(LiveDataItemId.DIALPAD_STATE,
                LiveDataItemId.DIALPAD_COMMAND);
    }

    @Override
    public LiveDataValueSet.Builder<DialpadInfo> getValueSetBuilder() {
        // Fresh builder per call, so state and command start from UNKNOWN and null.
        return new DialpadInfoBuilder();
    }
}

/*
 * Thin lifecycle wrapper that builds a CallButtonDepotSupplier over the context's LiveData depot.
 * It forwards setUp, standBy (as clear) and tearDown to that supplier and exposes the supplier's
 * value-set LiveData as the call button grid.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.depot.valueset.CallButtonDepot;
import com.android.incallui.viewmodel.executor.button.MakeButtonGridExecutor;
import com.android.incallui.viewmodelimpl.depot.supplier.CallButtonDepotSupplier;

import org.mockito.Mock;

public class MakeButtonGridExecutorImpl implements MakeButtonGridExecutor {
    private static final String TAG = "MakeButtonGridExecutor";
    /**
     * Not final because mock can replace it; every lifecycle call and getCallButtonDepotLiveData
     * go to whichever supplier is current.
     */
    private CallButtonDepotSupplier mCallButtonDepotSupplier;

    public MakeButtonGridExecutorImpl(ViewModelContext viewModelContext) {
        mCallButtonDepotSupplier = new CallButtonDepotSupplier(
                viewModelContext.getLiveDataDepot());
    }

    @Override
    public void setUp() {
        mCallButtonDepotSupplier.setUp();
    }

    @Override
    public void standBy() {
        mCallButtonDepotSupplier.clear();
    }

    @Override
    public void tearDown() {
        mCallButtonDepotSupplier.tearDown();
    }

    @Override
    public LiveData<CallButtonDepot> getCallButtonDepotLiveData() {
        return mCallButtonDepotSupplier.getValueSetLiveData();
    }

    /**
     * Call this before setUp. Otherwise the supplier built in the constructor, once set up, is
     * never torn down, and observers keep the old LiveData.
     */
    public void mock(@Mock CallButtonDepotSupplier callButtonDepotSupplier) {
        mCallButtonDepotSupplier = callButtonDepotSupplier;
    }
}

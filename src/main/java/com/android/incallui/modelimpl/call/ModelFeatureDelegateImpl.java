/*
 * Gives call-model code access to the SIM repository and to the UX classification delta. The delta
 * is read on each call from the feature repository's vendor configuration. Both repositories are
 * supplied in the constructor and never replaced.
 */
package com.android.incallui.modelimpl.call;

import com.android.incallui.model.call.ModelFeatureDelegate;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.ui.UxClassificationDelta;
import com.android.incallui.model.sim.SimDataSource;

public class ModelFeatureDelegateImpl implements ModelFeatureDelegate {
    private final FeatureDataSource mFeatureRepository;
    private final SimDataSource mSimRepository;

    public ModelFeatureDelegateImpl(FeatureDataSource featureRepository,
                                    SimDataSource simRepository) {
        mFeatureRepository = featureRepository;
        mSimRepository = simRepository;
    }

    @Override
    public SimDataSource getSimRepository() {
        return mSimRepository;
    }

    @Override
    public UxClassificationDelta getUxClassificationDelta() {
        return mFeatureRepository.getVendorConfiguration().getUxClassificationDelta();
    }
}

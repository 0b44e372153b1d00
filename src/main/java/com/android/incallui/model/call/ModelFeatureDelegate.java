/*
 * Supplies two shared dependencies to the call model: the UX classification delta and the SIM data
 * source.
 */
package com.android.incallui.model.call;

import com.android.incallui.model.feature.ui.UxClassificationDelta;
import com.android.incallui.model.sim.SimDataSource;

public interface ModelFeatureDelegate {
    UxClassificationDelta getUxClassificationDelta();

    SimDataSource getSimRepository();
}

/*
 * Picks which CallModel implementation wraps a new telecom Call, using settings injected
 * beforehand. A call gets a roaming auto-dial model only when the auto-dial feature is set and
 * enabled, the injected configuration marks the KR country delta, and the SIM repository reports
 * roaming for the call's account handle; the KR_LGT operator delta then selects the LGU subclass.
 * Otherwise the VZW flag selects VzwCallModelImpl, and any other call gets CallModelImpl. Until
 * injectUxConfiguration and setRoamingAutoDialFeature run, every call gets CallModelImpl.
 */
package com.android.incallui.modelimpl.call;

import android.telecom.Call;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelFactory;
import com.android.incallui.model.call.ModelFeatureDelegate;
import com.android.incallui.model.feature.RequireRoamingAutoDialFeature;
import com.android.incallui.model.feature.RequireUxConfiguration;
import com.android.incallui.model.feature.function.RoamingAutoDialFeature;
import com.android.incallui.model.feature.ui.UxClassificationConfig;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;

import java.util.Optional;

public class CallModelFactoryImpl implements
        CallModelFactory, RequireUxConfiguration, RequireRoamingAutoDialFeature {

    private static final String TAG = "CallModelFactoryImpl";
    private RoamingAutoDialFeature mRoamingAutoDialFeature;
    private UxClassificationConfig.UxOperatorDelta mUxOperatorDelta =
            UxClassificationConfig.UxOperatorDelta.OPEN;
    private boolean mConceptForGlobalKr = false;
    private boolean mUxDependencyForVzwStyle = false;
    private final ModelFeatureDelegate mModelFeatureDelegate;

    public CallModelFactoryImpl(final ModelFeatureDelegate modelFeatureDelegate) {
        mModelFeatureDelegate = modelFeatureDelegate;
    }

    @Override
    public CallModel createCallModel(Call call) {
        // isRoamingAutoDial is checked first and both conditions short-circuit, so the SIM
        // repository is queried only when auto-dial is enabled and the KR flag is on.
        if (isRoamingAutoDial() && isRoamingNetwork(call)) {
            if (mUxOperatorDelta.anyMatch(UxClassificationConfig.UxOperatorDelta.KR_LGT)) {
                Logger.dbg(TAG, "CallModelForLGURoamingAutoDial");
                return new CallModelForLGURoamingAutoDialImpl(call, mModelFeatureDelegate);
            }
            Logger.dbg(TAG, "CallModelForRoamingAutoDial");
            return new CallModelForRoamingAutoDialImpl(call, mModelFeatureDelegate);
        }
        // Comes after the roaming branch, so a roaming auto-dial call gets a roaming model even
        // when the VZW flag is set.
        if (mUxDependencyForVzwStyle) {
            Logger.dbg(TAG, "VzwCallModel");
            return new VzwCallModelImpl(call, mModelFeatureDelegate);
        }
        Logger.dbg(TAG, "CallModel");
        return new CallModelImpl(call, mModelFeatureDelegate);
    }

    @Override
    public void injectUxConfiguration(final VendorConfiguration vendorConfig) {
        mUxDependencyForVzwStyle = vendorConfig
                .isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.VZW);
        mConceptForGlobalKr = vendorConfig.getUxClassificationDelta()
                .getUxCountryDelta().isKr();
        mUxOperatorDelta = vendorConfig.getUxClassificationDelta()
                .getUxOperatorDelta();
    }

    private boolean isRoamingNetwork(Call call) {
        return mConceptForGlobalKr && mModelFeatureDelegate.getSimRepository()
                .isRoamingNetwork(call.getDetails().getAccountHandle());
    }

    @Override
    public void setRoamingAutoDialFeature(final RoamingAutoDialFeature feature) {
        mRoamingAutoDialFeature = feature;
    }

    @Override
    public boolean isRoamingAutoDial() {
        // False while no feature has been set, so the roaming branches stay off until
        // setRoamingAutoDialFeature supplies one.
        return Optional.ofNullable(mRoamingAutoDialFeature)
                .map(feature -> feature.isEnabled())
                .orElse(false);
    }
}

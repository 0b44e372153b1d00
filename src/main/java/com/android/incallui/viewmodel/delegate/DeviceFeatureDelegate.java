package com.android.incallui.viewmodel.delegate;

import com.android.incallui.model.ConfigModelsFactory;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.FunctionFeatureDataSource;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.model.feature.vendor.VendorConfigurationDataSource;

import java.util.Optional;

public interface DeviceFeatureDelegate {

    ModelsFactory getModelsFactoryForDeviceFeatureDelegate();

    /**
     * Check if china CDMA call feature is enabled or not.
     *
     * @return true if chn CDMA call feature is enabled
     */
    default boolean isChnCDMACallFeatureEnabled() {
        // This is false when there is no repository, no feature, or a disabled feature.
        return getFeatureRepositoryOptional()
                .map(FunctionFeatureDataSource::getChnCDMACallFeature)
                .filter(Feature::isEnabled)
                .isPresent();
    }

    /**
     * Check if device is with AT&T vendor or AT&T MVNO.
     *
     * @return true if device is with AT&T or AT&T MVNO
     */
    default boolean isAttAndAttVirtualOperator() {
        // A missing vendor configuration counts as not AT&T.
        return getFeatureRepositoryOptional()
                .map(VendorConfigurationDataSource::getVendorConfiguration)
                .map(e -> e.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.ATT))
                .orElse(false);
    }

    /**
     * Check if device is with Tmo vendor or Tmo MVNO.
     *
     * @return true if device is with Tmo or Tmo MVNO
     */
    default boolean isTmoAndTmoVirtualOperator() {
        // A missing vendor configuration counts as not TMO.
        return getFeatureRepositoryOptional()
                .map(VendorConfigurationDataSource::getVendorConfiguration)
                .map(e -> e.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.TMO))
                .orElse(false);
    }

    /**
     * Optional.of throws if the factory is null. A null repository gives an empty Optional, so
     * every check above returns false.
     */
    default Optional<FeatureDataSource> getFeatureRepositoryOptional() {
        return Optional.of(getModelsFactoryForDeviceFeatureDelegate())
                .map(ConfigModelsFactory::provideFeatureRepository);
    }
}

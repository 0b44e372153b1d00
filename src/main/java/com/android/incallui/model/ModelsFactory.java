package com.android.incallui.model;

/**
 * Combines all nine factory interfaces into one type and adds a provider for the ModelDelegate.
 */
public interface ModelsFactory extends BaseModelsFactory, ConfigModelsFactory, FunctionModelsFactory,
        CallerIdModelsFactory, CallModelsFactory, InfoModelsFactory, ScreenModelsFactory, SettingModelsFactory,
        SystemModelsFactory {

    /**
     * The non-idle states are named after the setUp, standBy and tearDown lifecycle calls in
     * BaseModelsFactory.
     */
    enum ModelsFactoryState {
        IDLE,
        SET_UP,
        STAND_BY,
        TEAR_DOWN
    }

    ModelDelegate provideModelDelegate();
}

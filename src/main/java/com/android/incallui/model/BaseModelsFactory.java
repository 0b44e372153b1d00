/*
 * Declares the base lifecycle of a models factory: setUp, standBy, tearDown and close. It also
 * lets data-source lifecycle and cacheable callbacks register, and carries the application context
 * and a version name.
 */
package com.android.incallui.model;

import android.content.Context;

import com.android.incallui.model.cache.Cacheable;
import com.android.incallui.model.lifecycle.DataSourceLifecycle;

public interface BaseModelsFactory {

    Context getApplicationContext();

    void setUp();

    void standBy();

    void tearDown();

    /**
     * Registered callbacks give implementations listeners to notify as the factory moves through
     * its lifecycle methods.
     */
    void registerDataSourceLifecycleCallbacks(DataSourceLifecycle callback);

    void registerCacheableCallbacks(Cacheable<?> callback);

    void close();

    String getVersionName();

    void setVersionName(String version);
}

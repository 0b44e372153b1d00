package com.android.incallui.model.lifecycle;

/**
 * Every hook defaults to a no-op, so implementers override only the stages they need.
 */
public interface DataSourceLifecycle {
    // Setup Lifecycle to set up all needed data used in the data sources.
    default void setUp() {}

    // TearDown Lifecycle to tear down all needed data in the data sources.
    default void tearDown() {}

    default void standBy() {}

    default void close() {}
}

/*
 * Contract pairing setUp with tearDown, where clear defaults to a no-op.
 */
package com.android.incallui.common.classdef;

public interface ComponentCycle {
    void setUp();
    void tearDown();
    default void clear() {}
}

/*
 * Contract with one no-argument method, clear, for implementers to supply.
 */
package com.android.incallui.common.classdef;

public interface Clearable {
    void clear();
}

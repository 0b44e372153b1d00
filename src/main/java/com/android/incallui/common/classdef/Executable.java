/*
 * Contract with one no-argument, no-result method, execute, for implementers to supply.
 */
package com.android.incallui.common.classdef;

public interface Executable {
    void execute();
}

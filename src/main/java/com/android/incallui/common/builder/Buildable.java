/*
 * Generic contract for builders that produce a value of type T.
 */
package com.android.incallui.common.builder;

public interface Buildable<T> {
    T build();
}

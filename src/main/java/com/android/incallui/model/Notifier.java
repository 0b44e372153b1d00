/*
 * Declares a single-method callback that receives a pushed value of type T.
 */
package com.android.incallui.model;

public interface Notifier<T> {

    void notify(T value);
}

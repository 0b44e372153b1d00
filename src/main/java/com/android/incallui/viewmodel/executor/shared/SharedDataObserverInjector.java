/*
 * Optional hook for receiving the shared view model data observer.
 */
package com.android.incallui.viewmodel.executor.shared;

public interface SharedDataObserverInjector {
    default void injectSharedViewModelDataObserver(SharedViewModelDataObserver sharedViewModelDataObserver) {}
}

/*
 * Two view-injection callbacks with no defaults. Every implementer must provide both.
 */
package com.android.incallui.viewmodel.ui;

public interface ViewStateUi {

    void onViewInject();

    void onViewInjected();
}

/*
 * Single-method callback passed with a ViewModelType to ViewModelsManager.connect and disconnect.
 */
package com.android.incallui.viewmodel;

public interface ViewModelClosable {
    void closeViewModel();
}

package com.android.incallui.viewmodel.data;

import androidx.lifecycle.LiveData;

/**
 * A slot that holds one LiveData source shared between view models.
 */
public interface SharedLiveData<T> {

  void set(LiveData<T> liveData);

  LiveData<T> get();
}

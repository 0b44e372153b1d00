/*
 * Holds one shared LiveData reference: set replaces it, and get returns whatever was last set, or
 * null before any set.
 */
package com.android.incallui.viewmodelimpl.data;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.SharedLiveData;

public class SharedLiveDataImpl<T> implements SharedLiveData<T> {

    private LiveData<T> mSharedLiveData;

    @Override
    public void set(LiveData<T> liveData) {
        mSharedLiveData = liveData;
    }

    @Override
    public LiveData<T> get() {
        return mSharedLiveData;
    }
}

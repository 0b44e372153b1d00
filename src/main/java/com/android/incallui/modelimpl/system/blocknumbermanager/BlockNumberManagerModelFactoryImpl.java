/*
 * Hands out one BlockNumberManagerModel per factory instance and creates it lazily on the first
 * request.
 */
package com.android.incallui.modelimpl.system.blocknumbermanager;

import android.content.Context;

import com.android.incallui.model.system.blocknumbermanager.BlockNumberManagerModel;
import com.android.incallui.model.system.blocknumbermanager.BlockNumberManagerModelFactory;

/** Factory of Model for blocknumber features. */
public class BlockNumberManagerModelFactoryImpl implements BlockNumberManagerModelFactory {
    /**
     * Cached after the first call; later calls return it and ignore their Context, so the model
     * keeps the Context it was first given.
     */
    private BlockNumberManagerModel mInstance;

    @Override
    public BlockNumberManagerModel createBlockNumberManagerModel(Context context) {
        if (mInstance == null) {
            mInstance = new BlockNumberManagerModelImpl(context);
        }
        return mInstance;
    }
}

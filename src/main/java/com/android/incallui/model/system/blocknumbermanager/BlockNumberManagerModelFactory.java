/*
 * Creates a BlockNumberManagerModel from an application Context rather than from a system service.
 */
package com.android.incallui.model.system.blocknumbermanager;

import android.content.Context;

public interface BlockNumberManagerModelFactory {
  BlockNumberManagerModel createBlockNumberManagerModel(Context appContext);
}

/*
 * Stand-in for the device maker's cover SDK entry com.samsung.android.sdk.cover.Scover. This host
 * has no flip cover, so initialize reports the SDK as unsupported.
 */
package com.samsung.android.sdk.cover;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Scover {
    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("no cover on this device");
    }
}

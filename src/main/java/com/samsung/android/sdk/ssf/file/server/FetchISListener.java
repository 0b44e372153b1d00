package com.samsung.android.sdk.ssf.file.server;

import android.os.Bundle;
import java.io.InputStream;

/** Gives a fresh stream of an upload body when the request must be sent again. */
public interface FetchISListener {
    InputStream refreshInputStream(Bundle userData);

}

package com.samsung.android.sdk.ssf.account.io.entry;

/** Several download answers in one reply. */
public class StubDownloadList extends Entry {
}

package com.samsung.android.sdk.ssf.account.io.entry;

/** The store's reply to a download request. */
public class StubDownload extends Entry {
}

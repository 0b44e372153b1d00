package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.account.io.entry.Entry;
import com.samsung.android.sdk.ssf.account.io.entry.EntryField;
import com.samsung.android.sdk.ssf.account.io.entry.StubUpdateCheck;

import java.util.ArrayList;
import java.util.List;

/** The store's reply to an update check: one appInfo element per app. */
public class StubUpdateCheckList extends Entry {
    @EntryField(type = StubUpdateCheck.class)
    public List<StubUpdateCheck> appInfo = new ArrayList<>();
}

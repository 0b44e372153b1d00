package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.Transaction;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The transactions that are running, by media or operation id, so that a second request for the
 * same id can be refused and a running one cancelled. Shared between threads.
 */
public class TransactionMap extends ConcurrentHashMap<Long, Transaction> {
    public void add(long id, Transaction transaction) {
        put(id, transaction);
    }
}

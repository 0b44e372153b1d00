/*
 * Stand-in for the contacts library's TransactionSafeActivity (AOSP app code that no registry
 * serves): an Activity that tells whether fragment transactions may be committed, that is,
 * whether it has started and not yet saved its instance state.
 */
package com.android.contacts.common.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class TransactionSafeActivity extends Activity {
    private boolean mIsSafeToCommitTransactions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSafeToCommitTransactions = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsSafeToCommitTransactions = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsSafeToCommitTransactions = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mIsSafeToCommitTransactions = false;
    }

    public boolean isSafeToCommitTransactions() {
        return mIsSafeToCommitTransactions;
    }
}

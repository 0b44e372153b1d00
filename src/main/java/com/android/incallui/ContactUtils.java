package com.android.incallui;

import android.content.Context;
import android.location.Address;
import android.util.Pair;

import com.android.bind.ContactUtilsProvider;

import java.util.Calendar;
import java.util.List;

public abstract class ContactUtils {
    protected Context mContext;

    protected ContactUtils(Context context) {
        mContext = context;
    }

    public static interface Listener {
        public void onContactInteractionsFound(
                Address address, List<Pair<Calendar, Calendar>> interactions);
    }

    public abstract boolean retrieveContactInteractionsFromLookupKey(
            String lookupKey, Listener listener);

    /**
     * Nothing is constructed or cached here; every call hands the context to the binding and
     * returns its result.
     */
    public static ContactUtils getInstance(Context context) {
        return ContactUtilsProvider.getContactUtils(context);
    }
}

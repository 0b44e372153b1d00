/*
 * Stands in for the number-mark app com.bst.spamcall: a small working replacement that keeps the
 * marks users gave numbers (mark) and answers GetNumberInfo lookups from them; an unknown number
 * fails with reason 1.
 */
package com.bst.spamcall.numbermark;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class GetNumInfoService extends IGetNumMarkService.Stub {
    private final Map<String, BinderGetNumMarkResult> marks = new HashMap<>();

    public void mark(String number, String tagName, int tagType) {
        BinderGetNumMarkResult r = marks.get(number);
        if (r == null) {
            r = new BinderGetNumMarkResult();
            r.mNumber = number;
            marks.put(number, r);
        }
        r.mTagName = tagName;
        r.mTagType = tagType;
        r.mCount++;
        r.isSpam = true;
    }

    @Override
    public void GetNumberInfo(String number, int caller, IBinderGetNumMarkListener listener)
            throws RemoteException {
        BinderGetNumMarkResult r = marks.get(number);
        if (r != null) {
            listener.onGetSpamNumInfoComplete(r);
        } else {
            listener.onGetSpamNumInfoFailure(1);
        }
    }
}

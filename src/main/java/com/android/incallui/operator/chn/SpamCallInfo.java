/*
 * Holds the spam-marking result for one call and attaches it to that call's contact cache entry.
 * setSpamCallInfo copies the remote result's fields into a new instance and stores it on the entry
 * found by the call's id. A null result does nothing. A null call or a missing entry leaves the
 * copy logged but not attached.
 */
package com.android.incallui.operator.chn;

import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.bst.spamcall.numbermark.BinderGetNumMarkResult;

public class SpamCallInfo {

    public String spamTagName; //태그명
    public String spamNumber; //번호
    public boolean isSpam; //스팸여부
    public int spamCount; //스팸횟수
    public int spamTagType; //태그 유형
    
    private static String LOG_TAG = SpamCallInfo.class.getSimpleName();
    
    public static void setSpamCallInfo(Call call, BinderGetNumMarkResult callResult) {
        SpamCallInfo spamCallInfo = null;
        if(callResult != null) {
            spamCallInfo = new SpamCallInfo();
            spamCallInfo.spamTagName = callResult.mTagName;
            spamCallInfo.spamNumber = callResult.mNumber;
            spamCallInfo.isSpam = callResult.isSpam;
            spamCallInfo.spamCount = callResult.mCount;
            spamCallInfo.spamTagType = callResult.mTagType;
            Log.i(LOG_TAG, "setSpamCallInfo - spamTagName : " + spamCallInfo.spamTagName + ", isSpam : " + spamCallInfo.isSpam + ", spamTagType : " + spamCallInfo.spamTagType);
            // Checked after logging, so a result is still logged when there is no call to attach
            // it to.
            if(call == null){
                return;
            }
            
            ContactInfoCache cache = ContactInfoCache.getInstance(InCallApp.getInstance());
            ContactInfoCache.ContactCacheEntry entry = cache.getInfo(call.getId());
            // With no cache entry for this call id the info is dropped, because nothing here
            // creates an entry.
            if(entry != null){
                entry.spamCallInfo = spamCallInfo;
            }
        }
    }    
}

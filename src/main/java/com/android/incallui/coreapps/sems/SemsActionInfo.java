/*
 * Holds a deferred action code plus a phone number, and action() performs it. The only handled
 * code requests public buddy info from SemsManager; unknown codes do nothing.
 */
package com.android.incallui.coreapps.sems;

import com.android.incallui.coreapps.SemsManager;

public class SemsActionInfo {
    public static final int ACTION_REQUEST_BUDDY_INFO = 0;

    int mAction = SemsActionInfo.ACTION_REQUEST_BUDDY_INFO;
    String mNumber;
    
    public SemsActionInfo(int action, String number){
        mAction = action;
        mNumber = number;
    }    
    
    public void action(){
        switch(mAction){
        case ACTION_REQUEST_BUDDY_INFO:
            SemsManager.getInstance().requestPublicBuddyInfo(mNumber, false);
            break;
        default:
            break;
            
        }
    }
}

/*
 * Mutable holder for one contact's cached name, number, status, presence mode and images;
 * presenceMode starts at -1 and both images at null.
 */
package com.android.incallui.coreapps;

import android.graphics.drawable.Drawable;

public class CoreAppsContact {
    public String name;
    public String number;
    public String status;
    public int presenceMode = -1;
    public Drawable drawable;
    public Drawable bizImage;

    public CoreAppsContact(String num) {
        number = num;
        drawable = null;
        bizImage = null;
    }
}

/*
 * Mutable holder describing one sticker to show: its content Uri, name, owning package and
 * category, set through chained setters that return this. The static factory turns a stored
 * recent-sticker row into this form and resolves the displayable Uri through the loader.
 */
package com.android.incallui.agif.model;

import android.net.Uri;

import com.android.incallui.agif.AgifLoader;
import com.android.incallui.agif.recentsticker.model.AgifRecentInfo;

public class AgifContentInfo {

    private Uri contentUri;
    private String agifName;
    private String packageName;
    private String category;


    public AgifContentInfo() {

    }

    public String getAgifName() {
        return agifName;
    }

    public String getCategory() {
        return category;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The category doubles as the call state, so an entry belongs to the reject list only when it
     * is exactly "reject"; a null category gives false.
     */
    public boolean isRejectContents() {
        return "reject".equals(category);
    }

    public AgifContentInfo setAgifName(String agifName) {
        this.agifName = agifName;
        return this;
    }

    public AgifContentInfo setCategory(String category) {
        this.category = category;
        return this;
    }

    public AgifContentInfo setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
        return this;
    }

    public AgifContentInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    @Override
    public String toString() {
        return "AgifContentInfo [ contentUri=" + contentUri
                + " agifName=" + agifName
                + " packageName=" + packageName
                + " category=" + category
                + "]";
    }

    /**
     * Returns null when the loader finds no content Uri for the name and package, so callers must
     * handle null entries; the row's call state becomes the category.
     */
    public static AgifContentInfo fromAgifRecentInfo(AgifRecentInfo info) {
        Uri contentUri = AgifLoader.getInstance().getAgifContentUri(info.getAgifName(),
                false, info.getPackageName());
        if (contentUri == null) {
            return null;
        }

        return new AgifContentInfo()
                .setCategory(info.getCallState())
                .setAgifName(info.getAgifName())
                .setContentUri(contentUri)
                .setPackageName(info.getPackageName());

    }

}

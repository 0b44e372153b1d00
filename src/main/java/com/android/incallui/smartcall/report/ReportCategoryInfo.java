package com.android.incallui.smartcall.report;

/**
 * This object is used in Report category dialog to display a list of Report
 * message.
 */
public class ReportCategoryInfo {
    /**
     * Report category title view. This title is used to the contents which
     * same category. Block the touch event of item.
     */
    public static final int TYPE_CATEGORY_TITLE = 0;
    /**
     * Report category Item view. This item show the contents with other view
     * type
     */
    public static final int TYPE_ITEM = 1;

    /**
     *  Relief information view.
     */
    public final static int TYPE_RELIEF_INFORMATION = 1000;

    /**
     *  Share information view.
     */
    public final static int TYPE_SHARE_INFORMATION = 1001;

    /**
     * ReportListAdapter returns this key as the row id.
     */
    private int key;
    private String text;
    private int type;
    public ReportCategoryInfo(int type, int key, String text) {
        this.type = type;
        this.key = key;
        this.text = text;
    }
    public int getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return this.type;
    }
    /**
     * Only TYPE_CATEGORY_TITLE counts. Item, relief and share types all return false, so the
     * adapter treats them as selectable rows.
     */
    public boolean isCategoryType() {
        return this.type == TYPE_CATEGORY_TITLE?true:false;
    }
}

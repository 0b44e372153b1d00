package com.android.incallui.smartcall.report;

/**
 * The report screen implements this and hands itself to SmartCallReportManager as the listener.
 */
public interface ISmartCallReportUIListener {
    public void finishActivity();
    public void onUpdateReportCategoryText(String categoryText);
    /**
     * Control editText state
     *
     * @param enable
     *            True to enable editText view, false to disable.
     */
    public void setEnableReportMessageView(boolean enable);

}

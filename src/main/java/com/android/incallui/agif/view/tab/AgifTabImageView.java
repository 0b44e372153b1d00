/*
 * An ImageView used as a picker tab icon that adds a spoken announcement when it gains
 * accessibility focus. The standard event is always passed to super first, so the announcement is
 * sent in addition to it, not in place of it. The announcement carries the content description, a
 * button label and a selected or not-selected label. Although hover-enter passes the outer check,
 * the inner condition lets only accessibility-focus events produce an announcement.
 */
package com.android.incallui.agif.view.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import com.android.incallui.R;

public class AgifTabImageView extends ImageView {

    /**
     * Kept for the system-service lookup and the string resources read while building the
     * announcement.
     */
    private Context mContext;

    public AgifTabImageView(Context context) {
        super(context);
        mContext = context;
    }

    public AgifTabImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AgifTabImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
        super.sendAccessibilityEvent(eventType);
        if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED || eventType
                == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            // Looked up on every qualifying event; a null or disabled manager means nothing extra
            // is sent.
            AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(
                    Context.ACCESSIBILITY_SERVICE);
            if (am != null && am.isEnabled() && (AccessibilityEvent
                    .TYPE_VIEW_ACCESSIBILITY_FOCUSED == eventType)) {
                String strDescription;
                // Selection is read at focus time, so the spoken state follows the setSelected
                // calls made by the indicator that owns this tab.
                if (isSelected()) {
                    strDescription = mContext.getString(
                            R.string.agif_pickers_tab_select_description);
                } else {
                    strDescription = mContext.getString(
                            R.string.agif_pickers_tab_not_select_description);
                }
                // Text items go in this order: content description, button label, selection label,
                // and they are announced in that sequence.
                AccessibilityEvent event = AccessibilityEvent.obtain(
                        AccessibilityEvent.TYPE_ANNOUNCEMENT);
                event.getText().add(getContentDescription());
                event.getText().add(mContext.getString(R.string.button));
                event.getText().add(strDescription);
                am.sendAccessibilityEvent(event);
            }
        }
    }
}

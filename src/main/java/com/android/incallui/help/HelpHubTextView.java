/*
 * Provides a TextView that reads one or more drawable resource IDs from its XML attributes and
 * shows them as HelpHubImageSpan icons in place of placeholders in its text. The attribute
 * constructor fills mIconList, then applyStringWithIcon turns "%s" into an object-replacement
 * character, attaches a span per icon and sets the text again. changeText repeats that step after
 * new text is set. The one-argument constructor reads no attributes, so its icon list stays empty
 * and its text is left as given.
 */
package com.android.incallui.help;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.incallui.R;

import java.util.ArrayList;

/**
 * TextView that replaces icon placeholders in its text with drawables.
 */
final public class HelpHubTextView extends TextView {
    private static final String TAG = "HelpHubTextView";
    /**
     * Positional placeholders: entry i is paired with icon i of mIconList when more than one icon
     * is configured.
     */
    private static final String[] ICON_POINTER_PS_NUM = new String[]
            {"%1$s", "%2$s", "%3$s", "%4$s", "%5$s",
            };
    private static final String ICON_POINTER_PS = "%s";
    private ArrayList<Integer> mIconList;
    private Context mContext;
    /**
     * A single character that "%s" is rewritten to, so that a single icon span covers one
     * character.
     */
    private static final String ICON_POINTER_PS_EXCHANGE = "\uFFFC";

    public HelpHubTextView(Context context) {
        super(context);
        mContext = context;
        mIconList = new ArrayList<Integer>();
    }

    public HelpHubTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpHubTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mIconList = new ArrayList<Integer>();
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.HelpHubTextView, 0, 0);

        // Attribute indices: 13 = icon array, 14 = single icon
        int textArrayId = a.getResourceId(13, 0);
        int drawableId = a.getResourceId(14, 0);
        // An icon array takes precedence over the single-icon attribute. A resource ID of 0 means
        // the attribute is absent.
        if (textArrayId > 0) {

            TypedArray iconArray = context.getResources().obtainTypedArray(textArrayId);
            if (iconArray != null) {
                if (iconArray.length() > 0) {
                    for (int i = 0; i < iconArray.length(); i++) {
                        // Entries that are not resources yield 0 and are still added.
                        // insertIconIntoString then fails to load them and leaves the text without
                        // that icon.
                        int resourceId = iconArray.getResourceId(i, 0);
                        mIconList.add(resourceId);
                    }
                }
                // Both typed arrays are recycled once their IDs have been copied into mIconList.
                iconArray.recycle();
            }
        } else if (drawableId > 0) {
            mIconList.add(drawableId);
        }
        a.recycle();

        // Runs after mIconList is filled, so the XML text gets its icons on creation.
        applyStringWithIcon();
    }

    /**
     * It replace string to icon drawables.
     */
    private void applyStringWithIcon() {

        String fixedIconText = getText().toString();

        if (fixedIconText != null) {
            // Every "%s" is rewritten, but insertIconIntoString attaches a span only at the first
            // occurrence.
            fixedIconText = fixedIconText.replace(ICON_POINTER_PS, ICON_POINTER_PS_EXCHANGE);
        }

        SpannableString spannableText = new SpannableString(fixedIconText);

        // With no icons, setText is never called, so the displayed text keeps any placeholders
        // unchanged.
        if (mIconList.size() < 1) {
            return;
        } else if (mIconList.size() < 2) {
            if (fixedIconText.contains(ICON_POINTER_PS_EXCHANGE)) {
                spannableText = insertIconIntoString(ICON_POINTER_PS_EXCHANGE,
                        fixedIconText, spannableText, mIconList.get(0));
            } else if (fixedIconText.contains(ICON_POINTER_PS_NUM[0])) {
                spannableText = insertIconIntoString(ICON_POINTER_PS_NUM[0],
                        fixedIconText, spannableText, mIconList.get(0));
            }
        } else {
            // With several icons, icon i replaces the first "%(i+1)$s". The placeholder characters
            // stay in the string and are only drawn over by the span.
            for (int i = 0; i < mIconList.size(); i++) {
                if (fixedIconText.contains(ICON_POINTER_PS_NUM[i])) {
                    spannableText = insertIconIntoString(ICON_POINTER_PS_NUM[i],
                            fixedIconText, spannableText, mIconList.get(i));
                }
            }
        }

        if (spannableText != null) {
            setText(spannableText);
            Log.d(TAG, "applyStringWithIcon : " + spannableText);
        }
    }

    /**
     * It inserts icon into the string which was defined by replaceKey.
     * @param replaceKey - Specifies string which will be replaced
     * @param originalString - Specifies full string
     * @param spannableText - Specifies SpannableString
     * @param drawableId - Specifies drawable ID that will be shown into String.
     * @return SpannableString
     */
    private SpannableString insertIconIntoString(String replaceKey, String originalString,
                                                 SpannableString spannableText, int drawableId) {

        Drawable iconDrawableSrc = null;

        Resources res = mContext.getResources();
        try {
            iconDrawableSrc = res.getDrawable(drawableId);
            // 1dp converted to pixels; for example, density 3 gives 3px. Icons no taller than this
            // are skipped as placeholders, and the text is returned without a span.
            float minimumHeightPX =
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 1, res.getDisplayMetrics());

            if (iconDrawableSrc.getIntrinsicHeight() <= minimumHeightPX) {
                Log.d(TAG,
                        "Dummy image is used. Please apply correct resource. Resource name : "
                                + res.getResourceName(drawableId));
                return spannableText;
            }

        } catch (Exception e) {
            Log.d(TAG, "Cannot find resource", e);
            return spannableText;
        }
        // Bounds at the origin with the intrinsic size, because HelpHubImageSpan reads right and
        // bottom as width and height.
        iconDrawableSrc.setBounds(
                0, 0, iconDrawableSrc.getIntrinsicWidth(), iconDrawableSrc.getIntrinsicHeight());

        HelpHubImageSpan iconSpan = new HelpHubImageSpan(iconDrawableSrc);
        float fontScale = res.getConfiguration().fontScale;
        iconSpan.fontScale = fontScale;
        // The margin in pixels, added to each side in HelpHubImageSpan.getSize.
        iconSpan.imageSideMargin =
                res.getDimension(R.dimen.icon_inside_text_side_margin);

        // Indices come from the same string the SpannableString wraps, so they line up with the
        // span text.
        int start = originalString.indexOf(replaceKey);
        int endIndex = start + replaceKey.length();

        // The span covers exactly the placeholder's characters. For "%2$s" that is 4 characters,
        // and for the rewritten "%s" it is 1.
        spannableText.setSpan(iconSpan, start, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableText;
    }

    /**
     * Sets text from a resource and then reapplies the icons, since a plain setText would drop
     * them.
     */
    public void changeText(int resId) {
        setText(resId);
        applyStringWithIcon();
    }

    public void changeText(String text) {
        setText(text);
        applyStringWithIcon();
    }
}

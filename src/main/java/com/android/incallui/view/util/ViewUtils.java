/*
 * Static helpers for Android views. One group looks views up under a root view and throws a
 * NullPointerException when an id is missing. Another sets text, images, content descriptions and
 * colours, and most of the text and image setters also hide empty values. A third sets up TextView
 * marquee scrolling in three steps: prepare, then start and stop by toggling selection. Its speed
 * can be overridden by writing TextView's private marquee fields through reflection.
 */
package com.android.incallui.view.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.viewmodel.ids.CallStateIds;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Optional;

public class ViewUtils {

    private static final String TAG = "ViewUtils";
    public static final float MAX_FONT_SCALE = 1.3f;

    /**
     * The private constructor keeps this class from being instantiated, since all members are
     * static.
     */
    private ViewUtils() { }

    /**
     * Returns its argument unchanged, so it can wrap a lookup inline. A null argument throws a
     * NullPointerException with no message.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Null and 0 both count as "no resource", because 0 is never a valid Android resource id. The
     * null check runs first, so the comparison with 0 never unboxes null.
     */
    public static boolean isValidResourceId(Integer resourceId) {
        return resourceId != null && resourceId != 0;
    }

    /**
     * Compares with reference identity. It is true if any of the given ids is the same object as
     * value, and a call with no ids returns false.
     */
    public static boolean anyMatch(CallStateIds value, CallStateIds... ids) {
        return Arrays.stream(ids).anyMatch(id -> (id == value));
    }

    /**
     * The result is cast unchecked to T, so a wrong type surfaces as a ClassCastException where
     * the caller assigns it. A missing id throws a NullPointerException here.
     */
    public static <T extends View> T findViewById(View rootView, int id) {
        return checkNotNull(rootView.findViewById(id));
    }

    /**
     * Null and non-TextView arguments are ignored. A TextView marquee only scrolls while the view
     * is selected, so setSelected(true) comes last, after the single-line and ellipsize setup that
     * the marquee needs; a repeat limit of -1 repeats without end.
     */
    public static void startMarquee(View view) {
        Optional.ofNullable(view)
                .filter(TextView.class::isInstance)
                .map(TextView.class::cast)
                .ifPresent(textView -> {
                    textView.setSingleLine();
                    textView.setMarqueeRepeatLimit(-1);
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setHorizontalFadingEdgeEnabled(true);
                    textView.setSelected(true);
                });
    }

    /**
     * Only clears selection, which stops scrolling but keeps the marquee setup, so a later
     * setSelected(true) restarts it.
     */
    public static void stopMarquee(View view) {
        Optional.ofNullable(view)
                .filter(TextView.class::isInstance)
                .map(TextView.class::cast)
                .ifPresent(textView -> textView.setSelected(false));
    }

    /**
     * Applies the same setup as startMarquee but leaves the view unselected, so selecting it later
     * starts scrolling with no further setup.
     */
    public static void prepareMarquee(View view) {
        Optional.ofNullable(view)
                .filter(TextView.class::isInstance)
                .map(TextView.class::cast)
                .ifPresent(textView -> {
                    textView.setSingleLine();
                    textView.setMarqueeRepeatLimit(-1);
                    textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    textView.setHorizontalFadingEdgeEnabled(true);
                    textView.setSelected(false);
                });
    }

    // Overrides the TextView's private marquee speed via reflection.
    public static void setMarqueeSpeed(View scrollView, int speedInDp) {
        // Views that are not TextViews are ignored.
        if (!(scrollView instanceof TextView)) return;

        float density = scrollView.getContext().getResources().getDisplayMetrics().density;
        Object marquee = ReflectUtil.getFieldValue(scrollView, null,
                ReflectUtil.getDeclaredField(scrollView.getClass(), "mMarquee", true));
        if (marquee != null) {
            Field pixelsPerMsField = ReflectUtil.getDeclaredField(marquee.getClass(),
                    "mPixelsPerMs", true);
            // The old speed is read only for the log line. The cast unboxes, so the value read
            // must be a Float.
            float from = (float) ReflectUtil.getFieldValue(marquee, 0f, pixelsPerMsField);
            // Turns dp per second into pixels per millisecond. For example, density 2.0 and 30
            // dp/s give 2.0 * 30 / 1000 = 0.06.
            float to = density * speedInDp / 1000.0f;
            ReflectUtil.setFieldValue(marquee, pixelsPerMsField, to);
            Logger.d(TAG, "setMarqueeSpeed"
                    + " - pixelsPerMsField: from " + from + " to " + to);
        } else {
            // When no marquee object is found, the speed is left unchanged and only a warning is
            // logged.
            Logger.w(TAG, "setMarqueeSpeed - mMarquee is null");
        }
    }

    /**
     * A null view is ignored. An invalid id hides the image and keeps its previous drawable, and a
     * valid id shows the image and sets the drawable.
     */
    public static void assignImageResource(ImageView imageView, Integer srcRid) {
        final boolean isValidResourceId = isValidResourceId(srcRid);
        if (imageView != null) {
            imageView.setVisibility(isValidResourceId ? View.VISIBLE : View.GONE);
            if (!isValidResourceId) return;

           imageView.setImageResource(srcRid);
        }
    }

    /**
     * Looks the view up twice, once for visibility and once, cast to ImageView, for the drawable.
     * A missing id throws a NullPointerException before anything changes.
     */
    public static void assignImageResource(View rootView, int imageId, Integer srcRid) {
        final boolean isValidResourceId = isValidResourceId(srcRid);
        findViewById(rootView, imageId).setVisibility(isValidResourceId ? View.VISIBLE : View.GONE);
        if (!isValidResourceId) return;

        ((ImageView) findViewById(rootView, imageId)).setImageResource(srcRid);
    }

    /**
     * Null becomes "", which TextUtils.isEmpty treats as empty. For example, null or "" sets GONE
     * and "Mute" sets VISIBLE; a missing id throws.
     */
    public static void assignText(View rootView, int textId,  String text) {
        if (text == null) {
            text = "";
        }
        final TextView textView = findViewById(rootView, textId);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides on empty like the root-view overload, but silently skips a null view instead of
     * throwing.
     */
    public static void assignText(TextView textView, String text) {
        if (text == null) {
            text = "";
        }

        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets text only and leaves the current visibility untouched, even when the text is empty.
     */
    public static void assignTextWithoutVisibility(TextView textView, String text) {
        if (text == null) {
            text = "";
        }

        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void assignTextWithoutVisibility(View rootView, int textId,  String text) {
        if (text == null) {
            text = "";
        }

        final TextView textView = findViewById(rootView, textId);
        textView.setText(text);
    }

    /**
     * Null becomes "", so the content description is cleared rather than set to null.
     */
    public static void assignContentDescription(TextView textView, String text) {
        if (text == null) {
            text = "";
        }
        if (textView != null) {
            textView.setContentDescription(text);
        }
    }

    /**
     * Works on any View type, because setContentDescription is defined on View.
     */
    public static void assignContentDescription(View rootView, int textId,  String text) {
        if (text == null) {
            text = "";
        }

        findViewById(rootView, textId).setContentDescription(text);
    }

    public static void setTextColor(View rootView, int textId, int color) {
        final TextView textView = findViewById(rootView, textId);
        textView.setTextColor(color);
    }

    public static void setImageColor(View rootView, int imageId, int color) {
        final ImageView imageView = findViewById(rootView, imageId);
        // ImageView.setColorFilter(int) tints the drawable using the SRC_ATOP blend mode.
        imageView.setColorFilter(color);
    }
}

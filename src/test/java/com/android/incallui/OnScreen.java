package com.android.incallui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

/**
 * Where a screen's part is drawn: inside its window, with a size and no smaller than its
 * minimum height, not pushed out of the window or squeezed to a bar.
 */
public final class OnScreen {
    private OnScreen() {
    }

    public static void assertInWindow(View view) {
        assertNotNull(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        assertTrue(view + " at " + at[0] + "," + at[1] + " in a window of " + window.getWidth()
                + "x" + window.getHeight(), view.isShown() && view.getWidth() > 0
                && view.getHeight() > 0 && view.getHeight() >= view.getMinimumHeight()
                && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                && at[1] + view.getHeight() <= window.getHeight());
    }

    /** Both views are drawn whole in the window, and neither covers any of the other. */
    public static void assertApart(View one, View other) {
        assertInWindow(one);
        assertInWindow(other);
        Rect a = new Rect();
        Rect b = new Rect();
        one.getGlobalVisibleRect(a);
        other.getGlobalVisibleRect(b);
        assertTrue(one + " at " + a + " over " + other + " at " + b, !Rect.intersects(a, b));
    }

    /** The view is drawn inside the area that the screen gives it (e.g. the call card's). */
    public static void assertWithin(View view, View area) {
        assertInWindow(view);
        Rect in = new Rect();
        Rect of = new Rect();
        view.getGlobalVisibleRect(in);
        area.getGlobalVisibleRect(of);
        assertTrue(view + " at " + in + " outside " + area + " at " + of, of.contains(in));
    }
}

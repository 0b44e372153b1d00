/*
 * Stand-in for the device maker's fork of androidx wear,
 * androidx.wear.widget.SeslwWearableRecyclerViewItemInterface: tells a curved list which rows
 * stick and which may resize. Plain androidx has no such list effect, so nothing reads it.
 */
package androidx.wear.widget;

public interface SeslwWearableRecyclerViewItemInterface {
    int seslwGetStickyType(int position);

    boolean seslwIsResizeEnabled(int position);
}

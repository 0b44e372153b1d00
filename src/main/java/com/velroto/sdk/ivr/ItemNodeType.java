/*
 * Defines the kinds of IVR menu node, each with a text description and a numeric code, and lets
 * them pass through Android Parcels. A parcel holds the ordinal, then the description, then the
 * code, and reading must follow that same order.
 */
package com.velroto.sdk.ivr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Menu item enum class
 */
public enum ItemNodeType implements Parcelable{
    /**
     * Leaf Node
     */
    LEAF_NODE("leaf node", 1),
    /**
     * Non-leaf Node
     */
    NONELEAF_NODE("non-leaf node", 2),
    /**
     * repeat Node
     */
    REPEAT_NODE("repeat node", 3),
    /**
     * return to the previous menu Node
     */
    RETURN_UP_NODE("return to previous menu", 4),
    /**
     * return to the main menu Node
     */
    RETURN_TOP_NODE("return to main menu", 5),
    /**
     * unknown node
     */
    UNKOWN_NODE("unkown node", -1);

    private String description;
    private int code;

    ItemNodeType(String description, int code) {
        this.description = description;
        this.code = code;
    }

    public static final Creator<ItemNodeType> CREATOR = new Creator<ItemNodeType>() {
        @Override
        public ItemNodeType createFromParcel(Parcel in) {
            // The ordinal, not the code, picks the constant: RETURN_UP_NODE is ordinal 3 but code
            // 4. Reordering the constants changes what a parcel restores, and an ordinal outside
            // 0..5 throws ArrayIndexOutOfBoundsException.
            ItemNodeType nodeType = ItemNodeType.values()[in.readInt()];
            // The setters act on the single shared enum instance, so every holder of this constant
            // sees the description and code read here.
            nodeType.setDescription(in.readString());
            nodeType.setCode(in.readInt());
            return nodeType;
        }

        @Override
        public ItemNodeType[] newArray(int size) {
            return new ItemNodeType[size];
        }
    };

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
        dest.writeString(description);
        dest.writeInt(code);
    }
}

/*
 * Parcelable snapshot of capability data: an int feature value, a set of extension strings, a
 * boolean flag and a long timestamp. CREATOR rebuilds it from a Parcel, and writeToParcel writes
 * it back in the same field order, so both sides must stay in step.
 */
package com.garvivan.services.rcs.capability;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Capabilities implements Parcelable {
    private int mFeatures;
    private Set<String> mExtensions;
    private boolean mAutomata;
    private long mTimestamp;

    /**
     * Parcelable requires this static Creator; the system uses it to rebuild instances and arrays
     * on the receiving side.
     */
    public static final Parcelable.Creator<Capabilities> CREATOR;
    static {
        CREATOR = new Parcelable.Creator<Capabilities>() {
            @Override
            public Capabilities createFromParcel(Parcel source) {
                return new Capabilities(source);
            }

            @Override
            public Capabilities[] newArray(int size) {
                return new Capabilities[size];
            }
        };
    }

    public Capabilities(Parcel source) {

        mFeatures = 0;
        mExtensions = new HashSet();
        mAutomata = false;
        mTimestamp = 0;

        // Reads in the exact order writeToParcel writes: the feature int, a presence int with an
        // optional string list, the flag as an int, then the timestamp.
        mFeatures = source.readInt();

        ArrayList arrayList = new ArrayList();
        // A zero presence value means the writer had a null or empty set, so the list stays empty
        // and the set comes back empty, never null.
        if (source.readInt() != 0) {
            source.readStringList(arrayList);
        }
        mExtensions = new HashSet<String>(arrayList);
        mAutomata = source.readInt() != 0;
        mTimestamp = source.readLong();
    }

    /**
     * Returns the set held by this object itself, so changes made by a caller alter this instance.
     */
    public Set<String> getSupportedExtensions() {
        return mExtensions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFeatures);
        // Null and empty sets both go out as a bare 0 with no list, so neither case can be told
        // apart after a round trip.
        if (mExtensions != null && !mExtensions.isEmpty()) {
            ArrayList extensions = new ArrayList<String>();
            extensions.addAll(mExtensions);
            dest.writeInt(1);
            dest.writeStringList(extensions);
        } else {
            dest.writeInt(0);
        }
        // Written as an int because the reader decodes the flag with readInt() != 0.
        dest.writeInt(mAutomata ? 1 : 0);
        dest.writeLong(mTimestamp);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Capabilities{");
        sb.append("mFeatures=").append(mFeatures);
        sb.append(", mExtensions=").append(mExtensions);
        sb.append(", mAutomata=").append(mAutomata);
        sb.append(", mTimestamp=").append(mTimestamp);
        sb.append('}');
        return sb.toString();
    }
}

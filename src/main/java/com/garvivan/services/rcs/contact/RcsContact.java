package com.garvivan.services.rcs.contact;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvivan.services.rcs.capability.Capabilities;

/**
 * RCS contact: contact ID, blocked state, capabilities, display name,
 * timestamp and online flag.
 *
 * 
 */
public class RcsContact implements Parcelable {

	private ContactId contactId = null;
	private boolean blocked = false;
	private Capabilities capabilities = null;
	private String displayName = null;
	private long timestamp = 0L;
	private boolean online = false;

	/**
	 * Constructor
	 * 
	 * @param source Parcelable source
	 */
	public RcsContact(Parcel source) {
		// Read order must match writeToParcel field for field: flag and contact ID, blocked, flag
		// and capabilities, display name, timestamp, online. Any mismatch shifts every later read.
		if(source.readInt() !=0) {
			contactId = ContactId.CREATOR.createFromParcel(source);
		}
		// Booleans travel as ints; any non-zero value reads as true.
		blocked = source.readInt() != 0;

		if(source.readInt() !=0) {
			capabilities = Capabilities.CREATOR.createFromParcel(source);
		}
		displayName = source.readString();
		timestamp = source.readLong();
		online = source.readInt() != 0;
	}
	/**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     *
     * @return contents
     */
	@Override
	public int describeContents() {
		return 0;
	}
    /**
     * Write to parcel
     *
     * @param dest The Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written
     */
    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// A 1/0 presence flag comes before each nested object so that a null field survives the
		// round trip.
		if (contactId != null) {
			dest.writeInt(1);
			contactId.writeToParcel(dest, flags);
		} else {
			dest.writeInt(0);
		}

		dest.writeInt((blocked) ? 1 : 0);

		if (capabilities != null) {
			dest.writeInt(1);
			capabilities.writeToParcel(dest, flags);
		} else {
			dest.writeInt(0);
		}
		// A null display name is written and read back as null.
		dest.writeString(displayName);
		dest.writeLong(timestamp);
		dest.writeInt((online) ? 1 : 0);
	}

    /**
     * Parcelable creator
     */
    public static final Parcelable.Creator<RcsContact> CREATOR = new Parcelable.Creator<RcsContact>() {
        @Override
        public RcsContact createFromParcel(Parcel source) {
			return new RcsContact(source);
        }

        @Override
        public RcsContact[] newArray(int size) {
            return new RcsContact[size];
        }
    };
}

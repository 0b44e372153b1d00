package com.garvivan.services.rcs.contact;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Contact ID, held as an opaque string.
 * 
 */
public class ContactId implements Parcelable, Serializable {

	/**
	 * Value of the ContactID
	 */
	private String value;

	/**
	 * Constructor
	 * 
	 * @param source Parcelable source
	 */
	public ContactId(Parcel source) {
		// Reads exactly one string, mirroring writeToParcel; a null value written there comes back
		// as null.
		value = source.readString();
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
     * Indicates whether some other object is "equal to" this one.
     *
     * @param o object
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Exact class match, so an instance of a subclass is never equal to a plain ContactId.
        if (getClass() != o.getClass())
            return false;
        ContactId other = (ContactId) o;
        // Two null values count as equal; null never equals a non-null value.
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    /**
     * Returns a hash code value for the object.
     *
     * @return hash
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Agrees with equals: a null value hashes to 31, otherwise 31 plus the string's hash.
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    /**
     * Returns value
     */
    @Override
    public String toString() {
        // May return null when the value is null.
        return value;
    }

    /**
     * Write to parcel
     *
     * @param dest The Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<ContactId> CREATOR = new Parcelable.Creator<ContactId>() {
        @Override
        public ContactId createFromParcel(Parcel source) {
            return new ContactId(source);
        }

        @Override
        public ContactId[] newArray(int size) {
            return new ContactId[size];
        }
    };
}

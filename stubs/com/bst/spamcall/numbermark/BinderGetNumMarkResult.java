/*
 * Stands in for the result parcel of the number-mark app com.bst.spamcall (the spam marks that
 * users gave a number), as its binder hands it over.
 */
package com.bst.spamcall.numbermark;

import android.os.Parcel;
import android.os.Parcelable;

public class BinderGetNumMarkResult implements Parcelable {
    public String mNumber;
    public String mTagName;
    public int mTagType;
    public int mCount;
    public boolean isSpam;

    public BinderGetNumMarkResult() {
    }

    BinderGetNumMarkResult(Parcel in) {
        mNumber = in.readString();
        mTagName = in.readString();
        mTagType = in.readInt();
        mCount = in.readInt();
        isSpam = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNumber);
        dest.writeString(mTagName);
        dest.writeInt(mTagType);
        dest.writeInt(mCount);
        dest.writeInt(isSpam ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BinderGetNumMarkResult> CREATOR = new Creator<BinderGetNumMarkResult>() {
        public BinderGetNumMarkResult createFromParcel(Parcel in) {
            return new BinderGetNumMarkResult(in);
        }

        public BinderGetNumMarkResult[] newArray(int size) {
            return new BinderGetNumMarkResult[size];
        }
    };
}

/*
 * Holds one yellow-page search hit and flattens it into a Parcel so lists of hits can cross a
 * Binder call. writeToParcel and readFromParcel handle the seven fields in the same order, and
 * CREATOR rebuilds instances through the private Parcel constructor. Both methods log each
 * record's id and main name.
 */
package com.sec.android.app.yellowpage;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class YPSearchResult implements Parcelable{
	/*
	 * searched data
	 */
	private static final String TAG = "YPSearchResult";

	public long shopId;
	public String mainName;
	public String telNumber;
	public String extraName;
	public int[] hintInfo;
	public String[] aliasName;
	public int childrenCount;

	public static final Parcelable.Creator<YPSearchResult> CREATOR = new Parcelable.Creator<YPSearchResult>() {
	    public YPSearchResult createFromParcel(Parcel in) {
	        return new YPSearchResult(in);
	    }

	    public YPSearchResult[] newArray(int size) {
	        return new YPSearchResult[size];
	    }
	};

	public YPSearchResult(){
	}

	private YPSearchResult(Parcel in){
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The read order must mirror writeToParcel exactly: a long, three strings, an int array, a
	 * string array and an int. Arrays written as null come back as null.
	 */
	public void readFromParcel(Parcel in){
		shopId = in.readLong();
		mainName = in.readString();
		telNumber = in.readString();
		extraName = in.readString();
		hintInfo = in.createIntArray();
		aliasName = in.createStringArray();
		childrenCount = in.readInt();		
		
		Log.e(TAG, "read shopId:" + shopId + ",mainName:" +mainName);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(shopId);
		dest.writeString(mainName);
		dest.writeString(telNumber);
		dest.writeString(extraName);
		dest.writeIntArray(hintInfo);
		dest.writeStringArray(aliasName);
		dest.writeInt(childrenCount);
		
		Log.e(TAG, "write   shopId:" + shopId + ",mainName:" +mainName);
	}
}

/*
 * Holds three strings (a type, prompt text and a post key) and lets Android carry them between
 * components in a Parcel.
 */
package com.velroto.sdk.ivr.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InputNode implements Parcelable {

	private String type;
	
	private String promptText;
	
	private String postKey;

	public InputNode(){}
	
	/**
	 * Reads fields in the exact order writeToParcel writes them (type, promptText, postKey);
	 * changing the order on one side only would silently swap values on read.
	 */
	public InputNode(Parcel in) {
		type = in.readString();
		promptText = in.readString();
		postKey = in.readString();
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @param promptText the promptText to set
	 */
	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}

	/**
	 * @param postKey the postKey to set
	 */
	public void setPostKey(String postKey) {
		this.postKey = postKey;
	}

	/**
	 * Android finds this static CREATOR by name to rebuild an InputNode from a Parcel, or to
	 * allocate an array of them.
	 */
	public static final Parcelable.Creator<InputNode> CREATOR = new Parcelable.Creator<InputNode>() {
		public InputNode createFromParcel(Parcel in) {
			return new InputNode(in);
		}

		public InputNode[] newArray(int size) {
			return new InputNode[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "InputNode [type=" + type + ", promptText=" + promptText
				+ ", postKey=" + postKey + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(promptText);
		dest.writeString(postKey);
	}
}

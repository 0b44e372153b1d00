package com.velroto.sdk.ivr.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A node of an IVR menu layer: an item or a shortcut. The key is the DTMF digit that selects it
 * and names it in the dial path; the text is what the menu shows.
 */
public class INode implements Parcelable {

	protected String id;

	protected String key;

	protected String promptText;

	public INode() {}

	public INode(Parcel in) {
		id = in.readString();
		key = in.readString();
		promptText = in.readString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setText(String text) {
		this.promptText = text;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return key;
	}

	public String getText() {
		return promptText;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(key);
		dest.writeString(promptText);
	}
}

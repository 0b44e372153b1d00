/*
 * Extends INode with a path string, writing it to a Parcel after whatever INode itself writes.
 */
package com.velroto.sdk.ivr.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShortcutNode extends INode implements Parcelable {

	/**shortcut的值*/
	private String path;
	
	public ShortcutNode(){}
	
	public ShortcutNode(Parcel in) {
		// super(in) must run first to consume INode's fields, because writeToParcel calls super
		// before writing path; otherwise path would read INode data.
		super(in);
		path = in.readString();
	}
	
	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @param path the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	public static final Parcelable.Creator<ShortcutNode> CREATOR = new Parcelable.Creator<ShortcutNode>() {
		public ShortcutNode createFromParcel(Parcel in) {
			return new ShortcutNode(in);
		}

		public ShortcutNode[] newArray(int size) {
			return new ShortcutNode[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// id, promptText and key come from INode.
		return "ShortcutNode [id=" + id + ", promptText=" + promptText
				+ ", key=" + key + ", path=" + path + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(path);
	}
}

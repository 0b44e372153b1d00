/*
 * Groups one menu level as a list of ItemNode entries and a list of ShortcutNode entries, and
 * sends both through a Parcel as two untyped lists.
 */
package com.velroto.sdk.ivr.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LayerMenu implements Parcelable {

	/**
	 * 一层菜单（包 过 item节点，和 shortcut节点）
	 */
	private List<ItemNode> items;
	
	/**一层菜单快捷方式节点*/
	private List<ShortcutNode> shortcuts;
	
	public LayerMenu(){}
	
	public LayerMenu(Parcel in) {
		// Items must be read before shortcuts because writeToParcel writes them in that order; the
		// class loader lets Parcel rebuild each element as its own Parcelable type.
		items = in.readArrayList(ItemNode.class.getClassLoader());
		shortcuts = in.readArrayList(ShortcutNode.class.getClassLoader());;
	}

	/**
	 * @return the items
	 */
	public List<ItemNode> getItems() {
		return items;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<ItemNode> items) {
		this.items = items;
	}

	/**
	 * @return the shortcuts
	 */
	public List<ShortcutNode> getShortcuts() {
		return shortcuts;
	}

	/**
	 * @param shortcuts the shortcuts to set
	 */
	public void setShortcuts(List<ShortcutNode> shortcuts) {
		this.shortcuts = shortcuts;
	}

	public static final Parcelable.Creator<LayerMenu> CREATOR = new Parcelable.Creator<LayerMenu>() {
		public LayerMenu createFromParcel(Parcel in) {
			return new LayerMenu(in);
		}

		public LayerMenu[] newArray(int size) {
			return new LayerMenu[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "LayerMenu [items=" + items + ", shortcuts=" + shortcuts + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel.writeList also accepts a null list, which readArrayList gives back as null, so
		// either field may be null after a round trip.
		dest.writeList(items);
		dest.writeList(shortcuts);
	}
}

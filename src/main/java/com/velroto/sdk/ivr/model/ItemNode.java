package com.velroto.sdk.ivr.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velroto.sdk.ivr.ItemNodeType;

import java.util.ArrayList;
import java.util.List;

public class ItemNode extends INode implements Parcelable {

	/**
	 * 节点延时时间
	 */
	private int delay;
	
	private ItemNode parent;

	/**
	 * 此节点的子节点
	 */
	private List<ItemNode> children;
	
	/**
	 * 输入节点
	 */
	private InputNode input;
	
	/**节点类型*/
	private ItemNodeType type;

	public ItemNode(){}

	@SuppressWarnings("unchecked")
	private ItemNode(Parcel in) {
		super(in);
		delay = in.readInt();
		parent = in.readParcelable(ItemNode.class.getClassLoader());
		children = in.readArrayList(ItemNode.class.getClassLoader());
		if (children != null) {
			for (ItemNode child : children) {
				if (child != null) {
					child.parent = this;
				}
			}
		}
		input = in.readParcelable(InputNode.class.getClassLoader());
		type = in.readParcelable(ItemNodeType.class.getClassLoader());
	}

	/**
	 * @param delay the delay to set
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(ItemNodeType type) {
		this.type = type;
	}

	/**
	 * @param input the input to set
	 */
	public void setInput(InputNode input) {
		this.input = input;
	}

	/**
	 * @param parent the parent to set
	 */
	public void setParent(ItemNode parent) {
		this.parent = parent;
	}

	/**
	 * @param children the children to set
	 */
	public void setChildren(List<ItemNode> children) {
		this.children = children;
	}

	/**
	 * @return the delay
	 */
	public int getDelay() {
		return delay;
	}

	/**
	 * @return the parent
	 */
	public ItemNode getParent() {
		return parent;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * @return the children
	 */
	public List<ItemNode> getChildren() {
		return children;
	}

	/**
	 * @return the type
	 */
	public ItemNodeType getType() {
		return type;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ItemNode [key=" + key + ",promptText=" + promptText + ",delay=" + delay + ", parent="
				+ parent + ", input=" + input + ", type=" + type + "]";
	}
	
	public static final Parcelable.Creator<INode> CREATOR = new Parcelable.Creator<INode>() {
		public INode createFromParcel(Parcel in) {
			return new ItemNode(in);
		}

		public INode[] newArray(int size) {
			return new ItemNode[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(delay);
		// parent is restored from the parent's children list when read back
		dest.writeParcelable(null, 0);
		dest.writeList(children);
		dest.writeParcelable(input, 1);
		dest.writeParcelable(type, 2);
	}
}

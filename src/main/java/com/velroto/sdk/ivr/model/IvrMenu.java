package com.velroto.sdk.ivr.model;

import java.util.List;

public class IvrMenu {

	/** 营业厅编号 */
	private String op;

	/** 业务厅类型 */
	private String code;

	/** 接入开始时间 */
	private String startTime;

	/** 接入结束时间 */
	private String endTime;

	/** 主叫地区 */
	private String moArea;

	/** 被叫地区 */
	private String mtArea;

	/** 延时时间 */
	private int delay = 1;

	/** 菜单 */
	private List<ItemNode> items;

	/** 快捷方式 */
	private List<ShortcutNode> shortcuts;

	/**
	 * @return the delay
	 */
	public int getDelay() {
		return delay;
	}

	/**
	 * @param delay the delay to set
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * @param op the op to set
	 */
	public void setOp(String op) {
		this.op = op;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<ItemNode> items) {
		this.items = items;
	}

	/**
	 * @return the items
	 */
	public List<ItemNode> getItems() {
		return items;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @param shortcuts the shortcuts to set
	 */
	public void setShortcuts(List<ShortcutNode> shortcuts) {
		this.shortcuts = shortcuts;
	}

	/**
	 * @return the shortcuts
	 */
	public List<ShortcutNode> getShortcuts() {
		return shortcuts;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @param moArea the moArea to set
	 */
	public void setMoArea(String moArea) {
		this.moArea = moArea;
	}

	/**
	 * @param mtArea the mtArea to set
	 */
	public void setMtArea(String mtArea) {
		this.mtArea = mtArea;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "IvrMenu [op=" + op + ", code=" + code + ", startTime=" + startTime + ", endTime=" + endTime
				+ ", moArea=" + moArea + ", mtArea=" + mtArea + ", delay=" + delay + ", items=" + items + ", shortcuts="
				+ shortcuts + "]";
	}

}

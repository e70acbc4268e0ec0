/*
 * Models one area as a numeric id, a name and the id of its parent, so areas can be arranged as a
 * tree by matching parentid to areaid.
 */
package com.dranoria.app.entity;

/**
 * One row of the area table (province, city, district), from /api/area_data.
 */
public class AreaInfo {

	private int areaid;
	private String areaName;
	/**
	 * An int field, so it stays 0 when the no-argument constructor is used and no setter is
	 * called.
	 */
	private int parentid;

	public AreaInfo() {
	}

	public AreaInfo(int areaid, String areaName, int parentid) {
		this.areaid = areaid;
		this.areaName = areaName;
		this.parentid = parentid;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
}

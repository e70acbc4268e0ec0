package com.dranoria.app.entity;

/**
 * A province, city, district or street; toString gives the name shown by the wheel adapters.
 */
public class Region {

	private String regionId;
	private String regionName;

	/**
	 * Leaves both fields null until they are set.
	 */
	public Region() {
	}

	public Region(String regionId, String regionName) {
		this.regionId = regionId;
		this.regionName = regionName;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	/**
	 * Wheel adapters display this value: regionName exactly, without the id.
	 */
	@Override
	public String toString() {
		return regionName;
	}
}

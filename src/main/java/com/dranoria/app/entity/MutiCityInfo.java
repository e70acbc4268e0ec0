/*
 * Models one area with its id, its title and its list of CountryInfo cities.
 */
package com.dranoria.app.entity;

import java.util.List;

/**
 * An area of the multi-city picker with its cities.
 */
public class MutiCityInfo {

	private String area_id;
	private String area_title;
	/**
	 * Null until setList is called; the given list is stored itself, not copied.
	 */
	private List<CountryInfo> list;

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getArea_title() {
		return area_title;
	}

	public void setArea_title(String area_title) {
		this.area_title = area_title;
	}

	public List<CountryInfo> getList() {
		return list;
	}

	public void setList(List<CountryInfo> list) {
		this.list = list;
	}
}

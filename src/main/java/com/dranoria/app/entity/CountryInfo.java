/*
 * Models one city of an area as its id, title and letter, all strings.
 */
package com.dranoria.app.entity;

/**
 * A city inside an area of the multi-city picker.
 */
public class CountryInfo {

	private String city_id;
	private String city_title;
	/**
	 * A string, so it may hold more than one character; nothing limits its length.
	 */
	private String letter;

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getCity_title() {
		return city_title;
	}

	public void setCity_title(String city_title) {
		this.city_title = city_title;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}
}

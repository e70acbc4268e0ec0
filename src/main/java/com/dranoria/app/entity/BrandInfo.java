/*
 * Models one brand as four string fields (id, logo, name, title). Each is set separately with no
 * checks, so any of them may stay null.
 */
package com.dranoria.app.entity;

public class BrandInfo {
	private String brand_id;
	private String brand_logo;
	private String brand_name;
	private String brand_title;

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getBrand_title() {
		return brand_title;
	}

	public void setBrand_title(String brand_title) {
		this.brand_title = brand_title;
	}
}

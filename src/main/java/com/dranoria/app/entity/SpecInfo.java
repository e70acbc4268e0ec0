/*
 * Holds one product specification: id, title, price, stock and thumbnail, all as Strings that are
 * stored and returned without checks.
 */
package com.dranoria.app.entity;

public class SpecInfo {
	private String spec_id;
	private String spec_title;
	/**
	 * Price and stock are text, so any numeric use has to parse them first.
	 */
	private String spec_price;
	private String spec_stock;
	private String spec_thumb;

	public String getSpec_id() {
		return spec_id;
	}

	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}

	public String getSpec_title() {
		return spec_title;
	}

	public void setSpec_title(String spec_title) {
		this.spec_title = spec_title;
	}

	public String getSpec_price() {
		return spec_price;
	}

	public void setSpec_price(String spec_price) {
		this.spec_price = spec_price;
	}

	public void setSpec_stock(String spec_stock) {
		this.spec_stock = spec_stock;
	}

	public void setSpec_thumb(String spec_thumb) {
		this.spec_thumb = spec_thumb;
	}
}

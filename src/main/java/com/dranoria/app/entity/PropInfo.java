/*
 * Holds one product property as id, name and value Strings; the accessors store and return them
 * unchanged, with no validation.
 */
package com.dranoria.app.entity;

public class PropInfo {
	private String prop_id;
	private String prop_name;
	private String prop_value;

	public void setProp_id(String prop_id) {
		this.prop_id = prop_id;
	}

	public String getProp_name() {
		return prop_name;
	}

	public void setProp_name(String prop_name) {
		this.prop_name = prop_name;
	}

	public String getProp_value() {
		return prop_value;
	}

	public void setProp_value(String prop_value) {
		this.prop_value = prop_value;
	}
}

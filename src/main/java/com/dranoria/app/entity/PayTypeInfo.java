/*
 * Holds a payment type's icon, name and description, which are exposed only through getters.
 */
package com.dranoria.app.entity;

public class PayTypeInfo {
	private String icon;
	private String name;
	private String desc;

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
}

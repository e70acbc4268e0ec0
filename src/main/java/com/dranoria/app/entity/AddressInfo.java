/*
 * Models one address as a mutable bean of strings: an id, the consignee and mobile, the area and
 * street address, a code, and a default flag.
 */
package com.dranoria.app.entity;

public class AddressInfo {
	private String id;
	private String consignee;
	private String mobile;
	private String area;
	private String address;
	private String code;
	/**
	 * Kept as a string, not a boolean, so the text is stored exactly as set; nothing here decides
	 * which text means default.
	 */
	private String is_default;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
}

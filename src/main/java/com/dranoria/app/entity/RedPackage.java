/*
 * Describes one red package: its id, name, money, minimum money and number, category name, begin
 * and expire times, source and expires value. Every field is a String, so amounts and times keep
 * the text form they were given, and nothing here compares or parses them.
 */
package com.dranoria.app.entity;

public class RedPackage {
	private String red_package_id;
	private String name;
	/**
	 * money and min_money are text; compare them only after parsing both to numbers, since string
	 * order does not match numeric order.
	 */
	private String money;
	private String min_money;
	private String min_number;
	private String cat_name;
	private String begin_time;
	private String expire_time;
	private String source;
	private String expires;

	public String getRed_package_id() {
		return red_package_id;
	}

	public void setRed_package_id(String red_package_id) {
		this.red_package_id = red_package_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMin_money() {
		return min_money;
	}

	public void setMin_money(String min_money) {
		this.min_money = min_money;
	}

	public void setMin_number(String min_number) {
		this.min_number = min_number;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}
}

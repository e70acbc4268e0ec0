/*
 * Holds the logged-in user's profile: ids, group, company and login values, city, money, contact
 * data, message and chat counts, icon and a token. It implements Serializable, so all fifteen
 * fields pass through Java serialization together, and every field is a String that its accessors
 * move unchanged.
 */
package com.dranoria.app.entity;

import java.io.Serializable;

/**
 * The logged-in user, stored in SharedPreferences through SerializableUtil.
 */
public class UserInfoView implements Serializable {

	/**
	 * No serialVersionUID is declared, so the runtime computes one from the class's shape. Adding,
	 * removing or retyping a field changes it, and strings saved before that change then fail to
	 * deserialize with InvalidClassException.
	 */
	private String user_id;
	private String user_name;
	private String group_id;
	private String group_name;
	// Public: MyGrabFragment reads it directly.
	public String is_company;
	/**
	 * Public like is_company, so it can also be read or written without its accessors. Both hold
	 * text, not booleans.
	 */
	public String is_Login;
	private String city_id;
	private String money;
	private String mobile;
	private String coupon;
	private String contact;
	private String message_num;
	private String chat_num;
	private String icon;
	private String rongyun_token;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getIs_company() {
		return is_company;
	}

	public void setIs_company(String is_company) {
		this.is_company = is_company;
	}

	public String getIs_Login() {
		return is_Login;
	}

	public void setIs_Login(String is_Login) {
		this.is_Login = is_Login;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setMessage_num(String message_num) {
		this.message_num = message_num;
	}

	public void setChat_num(String chat_num) {
		this.chat_num = chat_num;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setRongyun_token(String rongyun_token) {
		this.rongyun_token = rongyun_token;
	}
}

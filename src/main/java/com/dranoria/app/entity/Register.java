/*
 * Carries eleven String fields for one registration: account name, password and its repeat, email,
 * type, area id, company details, contact and phone numbers. Accessors copy values in and out
 * without trimming or checking them, so empty or null input is kept as is.
 */
package com.dranoria.app.entity;

/**
 * Registration form values sent to /api/account/register.
 */
public class Register {

	private String userName;
	private String userPwd;
	/**
	 * Stored separately from userPwd. This class never compares the two, so any matching is left
	 * to its callers.
	 */
	private String userRePwd;
	private String userEmail;
	private String type;
	/**
	 * An area id held as text; no lookup against any region list happens here.
	 */
	private String areaid;
	private String company;
	private String address;
	private String contact;
	private String moblie;
	private String telephone;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getUserRePwd() {
		return userRePwd;
	}

	public void setUserRePwd(String userRePwd) {
		this.userRePwd = userRePwd;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}

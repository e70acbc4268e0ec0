/*
 * Models one message-centre entry as five strings: an icon, a title, a list order, a description
 * and an unread count.
 */
package com.dranoria.app.entity;

/**
 * An entry of the message centre list (GET /api/notice).
 */
public class MeCenterInfo {

	private String icon;
	private String title;
	/**
	 * The order is text, so sorting by this string puts "10" before "2"; parse it to sort
	 * numerically.
	 */
	private String list_order;
	private String desc;
	/**
	 * Written by setUnread_num only; this class has no getter for it.
	 */
	private String unread_num;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getList_order() {
		return list_order;
	}

	public void setList_order(String list_order) {
		this.list_order = list_order;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setUnread_num(String unread_num) {
		this.unread_num = unread_num;
	}
}

/*
 * Models one letter as six strings: an id, a title, the sender, the recipient, the time added and
 * a read flag.
 */
package com.dranoria.app.entity;

/**
 * A private letter of /api/notice/my_message.
 */
public class LetterItemInfo {

	private String itemid;
	private String title;
	/**
	 * fromuser, touser and isread are written through setters only; this class has no getters for
	 * them.
	 */
	private String fromuser;
	private String touser;
	private String addtime;
	private String isread;

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}
}

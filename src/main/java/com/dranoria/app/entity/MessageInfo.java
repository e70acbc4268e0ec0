/*
 * Models one stored message: a numeric id and type, a ticker, title and text, an extra payload,
 * the owning user id, an unread flag and an order number.
 */
package com.dranoria.app.entity;

/**
 * A pushed message kept in the local tables xd_message / xd_message_new.
 */
public class MessageInfo {

	/**
	 * mid has only a setter and orderno only a getter, so no method in this class writes orderno.
	 */
	private int mid;
	private String mTicker;
	private String mTitle;
	private String mText;
	private String extra;
	/**
	 * An int, so it is 0 until setType is called.
	 */
	private int type;
	private String userId;
	/**
	 * The unread flag is kept as a string, unlike the int fields mid and type.
	 */
	private String unread;
	private String orderno;

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getmTicker() {
		return mTicker;
	}

	public void setmTicker(String mTicker) {
		this.mTicker = mTicker;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmText() {
		return mText;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUnread() {
		return unread;
	}

	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getOrderno() {
		return orderno;
	}
}

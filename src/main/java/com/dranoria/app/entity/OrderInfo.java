/*
 * Groups an order number, item title, total price, complaint id and sender name for one order
 * record. All five are Strings copied in and out by plain accessors that do no checking.
 */
package com.dranoria.app.entity;

public class OrderInfo {
	private String orderNo;
	private String itemTitle;
	/**
	 * The price is text, so it keeps whatever formatting it arrived with and needs parsing before
	 * any sum.
	 */
	private String orderTotalPrice;
	private String complaint_id;
	private String fromUserName;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getOrderTotalPrice() {
		return orderTotalPrice;
	}

	public void setOrderTotalPrice(String orderTotalPrice) {
		this.orderTotalPrice = orderTotalPrice;
	}

	public String getComplaint_id() {
		return complaint_id;
	}

	public void setComplaint_id(String complaint_id) {
		this.complaint_id = complaint_id;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}
}

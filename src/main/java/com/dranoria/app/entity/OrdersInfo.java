/*
 * Describes one order with its ids, status, amounts, seller, consignee and a list of GoodsINfo
 * items. Every value except the list is a String, and each accessor only stores or returns its
 * field. The list reference is kept exactly as passed, so changes the caller later makes through
 * that list show up here too.
 */
package com.dranoria.app.entity;

import java.util.List;

public class OrdersInfo {
	private String order_id;
	private String order_no;
	private String status;
	/**
	 * amount, goods_num and shopping_amount are all text; none of them is parsed or compared with
	 * another in this class.
	 */
	private String amount;
	private String goods_num;
	private String company;
	private String seller_userid;
	private String shopping_amount;
	private String pay_status;
	private String consignee;
	/**
	 * Null until setGoodList runs; getGoodList returns the same list object, not a copy.
	 */
	private List<GoodsINfo> goodList;

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSeller_userid() {
		return seller_userid;
	}

	public void setSeller_userid(String seller_userid) {
		this.seller_userid = seller_userid;
	}

	public String getShopping_amount() {
		return shopping_amount;
	}

	public void setShopping_amount(String shopping_amount) {
		this.shopping_amount = shopping_amount;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public List<GoodsINfo> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<GoodsINfo> goodList) {
		this.goodList = goodList;
	}
}

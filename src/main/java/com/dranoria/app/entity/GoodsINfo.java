/*
 * Models one goods line as a flat bean of twenty-one strings. They cover the product (id, title,
 * thumbnail, spec, prices, quantity), the order it belongs to (order id and number, status,
 * payment status, shipping type, seller) and several flag fields. No field is checked or
 * converted, so numbers and statuses stay exactly the text that was set.
 */
package com.dranoria.app.entity;

public class GoodsINfo {
	private String goods_id;
	private String goods_title;
	private String goods_thumb;
	/**
	 * Prices are strings, so both must be parsed before arithmetic. For example, single_price
	 * "12.50" times number "3" gives 37.50 only after parsing.
	 */
	private String single_price;
	/**
	 * goods_spec_id has a setter but no getter; reason below is the same.
	 */
	private String goods_spec_id;
	private String goods_spec_val;
	private String market_price;
	/**
	 * The quantity is text, so "3" and "03" are different strings even though both parse to the
	 * count 3.
	 */
	private String number;
	private String order_id;
	private String order_no;
	private String status;
	private String pay_status;
	private String shipping_type;
	private String seller_id;
	private String reason;
	private String car_special;
	/**
	 * flag and flags are separate fields with separate accessors; setting one leaves the other
	 * unchanged.
	 */
	private String flag;
	private String flags;
	private String stag;
	/**
	 * type and channel are free text like the rest; nothing here limits their values.
	 */
	private String type;
	private String channel;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_title() {
		return goods_title;
	}

	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getSingle_price() {
		return single_price;
	}

	public void setSingle_price(String single_price) {
		this.single_price = single_price;
	}

	public void setGoods_spec_id(String goods_spec_id) {
		this.goods_spec_id = goods_spec_id;
	}

	public String getGoods_spec_val() {
		return goods_spec_val;
	}

	public void setGoods_spec_val(String goods_spec_val) {
		this.goods_spec_val = goods_spec_val;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}

	public String getShipping_type() {
		return shipping_type;
	}

	public void setShipping_type(String shipping_type) {
		this.shipping_type = shipping_type;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getCar_special() {
		return car_special;
	}

	public void setCar_special(String car_special) {
		this.car_special = car_special;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlags() {
		return flags;
	}

	public void setFlags(String flags) {
		this.flags = flags;
	}

	public String getStag() {
		return stag;
	}

	public void setStag(String stag) {
		this.stag = stag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}

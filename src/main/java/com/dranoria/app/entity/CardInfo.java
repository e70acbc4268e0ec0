/*
 * Serializable bean with sixteen String fields for one goods entry: ids, title, spec and attribute
 * values, quantity, prices, thumb, address, update time, seller and a QR code URL. It extends
 * BaseInfo and adds only getters and setters. Nothing is parsed or checked here, so prices and
 * counts stay text and any conversion is up to the caller.
 */
package com.dranoria.app.entity;

import java.io.Serializable;

/**
 * If BaseInfo does not implement Serializable, Java serialization skips its fields. In that case
 * BaseInfo needs an accessible no-argument constructor for a CardInfo to be deserialized.
 */
public class CardInfo extends BaseInfo  implements Serializable{
	private String goods_special_model_id;
	private String goods_special_val;
	private String address;
	private String goods_spec_id;
	private String goods_spec_val;
	private String goods_attr;
	private String goods_spec;
	private String goods_id;
	private String goods_title;
	/**
	 * The quantity is kept as a String, so a caller must parse it before doing arithmetic. For
	 * example, Integer.parseInt("2") gives 2, but "2.0" or null throws NumberFormatException.
	 */
	private String goods_num;
	private String thumb;
	/**
	 * Both prices are plain text, so comparing them as strings orders "9.00" after "10.00",
	 * because '9' sorts after '1'. Numeric ordering needs parsing, for example with new
	 * BigDecimal(price).
	 */
	private String market_price;
	private String single_price;
	private String updated_at;
	private String seller_id;
	private String qrcode_url;
	public CardInfo() {
		// super() runs BaseInfo's no-argument constructor, and every field declared in this class
		// starts as null.
		super();
	}


	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getQrcode_url() {
		return qrcode_url;
	}

	public void setQrcode_url(String qrcode_url) {
		this.qrcode_url = qrcode_url;
	}



	public String getGoods_special_model_id() {
		return goods_special_model_id;
	}

	public void setGoods_special_model_id(String goods_special_model_id) {
		this.goods_special_model_id = goods_special_model_id;
	}

	public String getGoods_special_val() {
		return goods_special_val;
	}

	public void setGoods_special_val(String goods_special_val) {
		this.goods_special_val = goods_special_val;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGoods_spec_id() {
		return goods_spec_id;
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

	public String getGoods_attr() {
		return goods_attr;
	}

	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}

	public String getGoods_spec() {
		return goods_spec;
	}

	public void setGoods_spec(String goods_spec) {
		this.goods_spec = goods_spec;
	}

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
	public String getGoods_num() {
		return goods_num;
	}
	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public String getSingle_price() {
		return single_price;
	}
	public void setSingle_price(String single_price) {
		this.single_price = single_price;
	}
	public String getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

}

/*
 * Serializable product bean with twenty-three fields: id, title, thumb, price strings, listing
 * count, serial number, group name, category id, property and spec text, a special flag and its
 * text, intro, code URL, status, and two spec strings. Only mall_cat_id, is_special and status are
 * int. Every price is a String, so arithmetic or numeric comparison needs parsing by the caller.
 * Besides getters and setters, the class has a four-argument constructor and a no-argument one.
 */
package com.dranoria.app.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's shape. Adding or
 * removing a field here makes Goods objects serialized earlier fail to load with
 * InvalidClassException.
 */
public class Goods implements Serializable{
	private String goods_id;
	private String goods_title;
	private String thumb;
	private String market_price;
	private String single_price;
	private String updated_at;
	private String list_count;
	private String goods_sn;
	private String goods_group_name;
	private int mall_cat_id;
	private String prop_name;
	private String prop_value;
	private String spec_title;
	private String spec_price;
	/**
	 * is_special and status are int, so an unset Goods reads 0 for both, and that 0 cannot be told
	 * apart from an explicit 0.
	 */
	private int is_special;
	private String special_car_text;
	private String intro;
	private String code_url;
	private int status;
	private String goods_spec;
	private String goods_rel_spec;
	/**
	 * Each of these is held as one String, and this class does not split or parse it.
	 */
	private String out_prices;
	private String in_prices;
	public String getOut_prices() {
		return out_prices;
	}
	public void setOut_prices(String out_prices) {
		this.out_prices = out_prices;
	}
	public String getIn_prices() {
		return in_prices;
	}
	public void setIn_prices(String in_prices) {
		this.in_prices = in_prices;
	}
	public String getGoods_rel_spec() {
		return goods_rel_spec;
	}
	public void setGoods_rel_spec(String goods_rel_spec) {
		this.goods_rel_spec = goods_rel_spec;
	}
	public String getGoods_spec() {
		return goods_spec;
	}
	public void setGoods_spec(String goods_spec) {
		this.goods_spec = goods_spec;
	}
	/**
	 * This constructor sets only id, title and the two prices; thumb and the other Strings stay
	 * null and the ints stay 0. The last two arguments are market_price then single_price, both
	 * Strings, so reversing them still compiles.
	 */
	public Goods(String goods_id, String goods_title, String market_price,
			String single_price) {
		super();
		this.goods_id = goods_id;
		this.goods_title = goods_title;
		this.market_price = market_price;
		this.single_price = single_price;
	}
	public Goods() {
		super();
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
	public String getList_count() {
		return list_count;
	}
	public void setList_count(String list_count) {
		this.list_count = list_count;
	}
	public String getGoods_sn() {
		return goods_sn;
	}
	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}
	public String getGoods_group_name() {
		return goods_group_name;
	}
	public void setGoods_group_name(String goods_group_name) {
		this.goods_group_name = goods_group_name;
	}
	public int getMall_cat_id() {
		return mall_cat_id;
	}
	public void setMall_cat_id(int mall_cat_id) {
		this.mall_cat_id = mall_cat_id;
	}
	public String getProp_name() {
		return prop_name;
	}
	public void setProp_name(String prop_name) {
		this.prop_name = prop_name;
	}
	public String getProp_value() {
		return prop_value;
	}
	public void setProp_value(String prop_value) {
		this.prop_value = prop_value;
	}
	public String getSpec_title() {
		return spec_title;
	}
	public void setSpec_title(String spec_title) {
		this.spec_title = spec_title;
	}
	public String getSpec_price() {
		return spec_price;
	}
	public void setSpec_price(String spec_price) {
		this.spec_price = spec_price;
	}
	public int getIs_special() {
		return is_special;
	}
	public void setIs_special(int is_special) {
		this.is_special = is_special;
	}
	public String getSpecial_car_text() {
		return special_car_text;
	}
	public void setSpecial_car_text(String special_car_text) {
		this.special_car_text = special_car_text;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getCode_url() {
		return code_url;
	}
	public void setCode_url(String code_url) {
		this.code_url = code_url;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}

/*
 * Groups the goods of one package under its id, order number and seller, with the items held in a
 * List of GoodsINfo. There is only the default constructor, so every field starts null. The list
 * in particular has to be null-checked before iterating.
 */
package com.dranoria.app.entity;

import java.util.List;

public class PackageInfo {

	private String package_id;
	private String package_order_no;
	private String seller_userid;
	private String seller_name;
	private List<GoodsINfo> list;


	public String getPackage_id() {
		return package_id;
	}


	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}


	public String getPackage_order_no() {
		return package_order_no;
	}


	public void setPackage_order_no(String package_order_no) {
		this.package_order_no = package_order_no;
	}


	public String getSeller_userid() {
		return seller_userid;
	}


	public void setSeller_userid(String seller_userid) {
		this.seller_userid = seller_userid;
	}


	public String getSeller_name() {
		return seller_name;
	}


	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}


	public List<GoodsINfo> getList() {
		return list;
	}


	public void setList(List<GoodsINfo> list) {
		this.list = list;
	}
}

/*
 * Models a second-level goods category with an id, a title and its list of third-level categories.
 */
package com.dranoria.app.entity;

import java.util.ArrayList;
import java.util.List;

public class NewSecondGoodsKind {
	private String cat_id;
	private String cat_title;
	/**
	 * Starts empty rather than null. setList replaces it with the given list itself, so that list
	 * may be shared with the caller.
	 */
	private List<NewThirdGoodsKind> list = new ArrayList<NewThirdGoodsKind>();

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getCat_title() {
		return cat_title;
	}

	public void setCat_title(String cat_title) {
		this.cat_title = cat_title;
	}

	public List<NewThirdGoodsKind> getList() {
		return list;
	}

	public void setList(List<NewThirdGoodsKind> list) {
		this.list = list;
	}
}

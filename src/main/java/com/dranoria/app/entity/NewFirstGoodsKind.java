/*
 * Models a top-level goods category with an id, a title, a child value and its list of
 * second-level categories.
 */
package com.dranoria.app.entity;

import java.util.ArrayList;
import java.util.List;

public class NewFirstGoodsKind {
	private String cat_id;
	private String cat_title;
	/**
	 * child is a string kept apart from list; nothing here keeps it in step with the list's
	 * contents.
	 */
	private String child;
	/**
	 * Starts as an empty list, so getList never returns null unless setList(null) is called.
	 */
	private List<NewSecondGoodsKind> list = new ArrayList<NewSecondGoodsKind>();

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

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}

	public List<NewSecondGoodsKind> getList() {
		return list;
	}

	public void setList(List<NewSecondGoodsKind> list) {
		this.list = list;
	}
}

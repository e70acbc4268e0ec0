/*
 * Holds one goods category record as plain fields, with a getter and setter for each and no logic.
 * Each of the three filling constructors sets a different subset. One sets a regular category id
 * and title. One sets a special category id and title plus a prop id. One sets just a special
 * title. Every field a constructor skips keeps Java's default of 0 or null, so callers cannot
 * treat those values as real data.
 */
package com.dranoria.app.entity;

public class GoodsKindInfo {

	private int parent_id;
	private int cat_id;
	private String cat_title;
	private String thumb;
	private int child;
	/**
	 * Unlike cat_id, this id is a String, so matching it against cat_id needs a conversion or a
	 * text comparison.
	 */
	private String mall_cat_id;
	private int prop_id;
	private String prop_title;
	private String prop_value;
	private int special_cat_parent_id;
	private int special_cat_id;
	private String special_cat_title;


	private String special_cat_thumb;

	public GoodsKindInfo(int cat_id, String cat_title) {
		super();
		this.cat_id = cat_id;
		this.cat_title = cat_title;
	}

	/**
	 * Sets prop_id alongside the special-category pair while cat_id stays 0, so code reading
	 * cat_id from such an object sees 0 rather than a category.
	 */
	public GoodsKindInfo(int special_cat_id, String special_cat_title, int prop_id) {
		super();
		this.special_cat_id = special_cat_id;
		this.special_cat_title = special_cat_title;
		this.prop_id = prop_id;
	}

	/**
	 * Only the special title is set here; every id, special_cat_id included, stays 0 and every
	 * other String stays null.
	 */
	public GoodsKindInfo(String special_cat_title) {
		super();
		this.special_cat_title = special_cat_title;
	}

	public GoodsKindInfo() {
		super();
	}

	public int getParent_id() {
		return parent_id;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public int getCat_id() {
		return cat_id;
	}

	public void setCat_id(int cat_id) {
		this.cat_id = cat_id;
	}

	public String getCat_title() {
		return cat_title;
	}

	public void setCat_title(String cat_title) {
		this.cat_title = cat_title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getChild() {
		return child;
	}

	public void setChild(int child) {
		this.child = child;
	}

	public String getMall_cat_id() {
		return mall_cat_id;
	}


	public void setMall_cat_id(String mall_cat_id) {
		this.mall_cat_id = mall_cat_id;
	}

	public int getProp_id() {
		return prop_id;
	}


	public void setProp_id(int prop_id) {
		this.prop_id = prop_id;
	}

	public String getProp_title() {
		return prop_title;
	}

	public void setProp_title(String prop_title) {
		this.prop_title = prop_title;
	}

	public String getProp_value() {
		return prop_value;
	}

	public void setProp_value(String prop_value) {
		this.prop_value = prop_value;
	}

	public int getSpecial_cat_parent_id() {
		return special_cat_parent_id;
	}

	public void setSpecial_cat_parent_id(int special_cat_parent_id) {
		this.special_cat_parent_id = special_cat_parent_id;
	}

	public int getSpecial_cat_id() {
		return special_cat_id;
	}

	public void setSpecial_cat_id(int special_cat_id) {
		this.special_cat_id = special_cat_id;
	}

	public String getSpecial_cat_title() {
		return special_cat_title;
	}

	public void setSpecial_cat_title(String special_cat_title) {
		this.special_cat_title = special_cat_title;
	}

	public String getSpecial_cat_thumb() {
		return special_cat_thumb;
	}

	public void setSpecial_cat_thumb(String special_cat_thumb) {
		this.special_cat_thumb = special_cat_thumb;
	}
}

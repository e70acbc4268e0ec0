/*
 * Holds one goods category entry: an id, a title, a thumbnail string and a count, all set through
 * plain setters that do no checking.
 */
package com.dranoria.app.entity;

public class NewThirdGoodsKind {
	private String cat_id;
	private String cat_title;
	private String thumb;
	/**
	 * A primitive int, so it reads 0 rather than null until setNums runs.
	 */
	private int nums;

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}
}

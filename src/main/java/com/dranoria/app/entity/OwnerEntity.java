/*
 * Holds one article entry: item id, title, thumbnail, add and over times, link, module id and
 * collect value. All are Strings moved by plain accessors that do no checking.
 */
package com.dranoria.app.entity;

/**
 * An owner-life article (车主生活) or a collected one.
 */
public class OwnerEntity {

	private String item_id;
	private String title;
	private String thumb;
	private String add_time;
	private String over_time;
	/**
	 * Returned exactly as stored; no URL checks are made.
	 */
	private String linkurl;
	private String module_id;
	/**
	 * A String, not a boolean; this class attaches no meaning to its values, so callers decide
	 * which text means collected.
	 */
	private String collect;

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getOver_time() {
		return over_time;
	}

	public String getLinkurl() {
		return linkurl;
	}

	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}
}

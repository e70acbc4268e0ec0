/*
 * Holds one category row in which every field is a String, including ids, level, flags and
 * permission values. It has one getter and one setter per field and no constructor beyond Java's
 * default, so every field starts null. Callers that need numbers or separate ids must parse them.
 * For example, catid and parentid need converting to integers, and arrparentid and arrchildid need
 * splitting into their individual ids.
 */
package com.dranoria.app.entity;

public class OwnerCategoryEntity {

	/**
	 * Because catid is a String, two ids must be compared with equals rather than ==, and a null
	 * catid means the field was never set.
	 */
	private String catid;//	栏目id
	private String catname;//	栏目名
	private String style;//	链接样式
	private String catdir;//	栏目目录
	private String thumb;//	栏目缩略图
	private String linkurl;//		链接地址
	private String letter;//		转拼音索引
	/**
	 * level is text as well, so ordering by it without parsing puts 10 before 2.
	 */
	private String level;//		栏目级别
	private String jobno;//		组别
	private String property;//		栏目属性标识
	private String parentid;//栏目上级id
	/**
	 * arrparentid and arrchildid each pack several ids into one String. This class stores them
	 * unsplit, so any splitting happens in the caller.
	 */
	private String arrparentid;//		栏目所有上级id
	/**
	 * child is a String marker rather than a boolean, so callers compare its text; it is null when
	 * never set.
	 */
	private String child;//		栏目是否含有子栏目的标识
	private String arrchildid;//		栏目所有子栏目id，包括自己
	private String template;//		频道首页模版
	private String show_template;//		信息显示页模版
	/**
	 * Each group_* permission field holds the raw String as given. This class does not parse the
	 * per-group values that the field comments describe, so any permission check has to read the
	 * text itself.
	 */
	private String group_list;//	会员组列表权限  1：组1显示 
	private String group_add;//		会员组发布权限 1：组1：显示
	private String group_show;//		会员组浏览权限  1：组1：显示
	private String group_contact;//	会员组浏览已发布的联系信息权限 1：组1：显示
	private String group_grab;//	会员组抢单权限 1：组1：显示
	private String optionids;//		栏目属性
	private String maintitle;//		seo标题
	/**
	 * The four rel_* fields have no comments or logic here. They are plain Strings that the
	 * setters store and the getters return unchanged, with null until set.
	 */
	private String rel_auto;
	private String rel_equipment;
	private String rel_accessory;
	private String rel_thing;
	
	
	public String getCatid() {
		return catid;
	}
	public void setCatid(String catid) {
		this.catid = catid;
	}
	public String getCatname() {
		return catname;
	}
	public void setCatname(String catname) {
		this.catname = catname;
	}
	public String getStyle() {
		return style;
	}
	public void setStyle(String style) {
		this.style = style;
	}
	public String getCatdir() {
		return catdir;
	}
	public void setCatdir(String catdir) {
		this.catdir = catdir;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getLinkurl() {
		return linkurl;
	}
	public void setLinkurl(String linkurl) {
		this.linkurl = linkurl;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getJobno() {
		return jobno;
	}
	public void setJobno(String jobno) {
		this.jobno = jobno;
	}
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	public String getArrparentid() {
		return arrparentid;
	}
	public void setArrparentid(String arrparentid) {
		this.arrparentid = arrparentid;
	}
	public String getChild() {
		return child;
	}
	public void setChild(String child) {
		this.child = child;
	}
	public String getArrchildid() {
		return arrchildid;
	}
	public void setArrchildid(String arrchildid) {
		this.arrchildid = arrchildid;
	}
	public String getTemplate() {
		return template;
	}
	public void setTemplate(String template) {
		this.template = template;
	}
	public String getShow_template() {
		return show_template;
	}
	public void setShow_template(String show_template) {
		this.show_template = show_template;
	}
	public String getGroup_list() {
		return group_list;
	}
	public void setGroup_list(String group_list) {
		this.group_list = group_list;
	}
	public String getGroup_add() {
		return group_add;
	}
	public void setGroup_add(String group_add) {
		this.group_add = group_add;
	}
	public String getGroup_show() {
		return group_show;
	}
	public void setGroup_show(String group_show) {
		this.group_show = group_show;
	}
	public String getGroup_contact() {
		return group_contact;
	}
	public void setGroup_contact(String group_contact) {
		this.group_contact = group_contact;
	}
	public String getGroup_grab() {
		return group_grab;
	}
	public void setGroup_grab(String group_grab) {
		this.group_grab = group_grab;
	}
	public String getOptionids() {
		return optionids;
	}
	public void setOptionids(String optionids) {
		this.optionids = optionids;
	}
	public String getMaintitle() {
		return maintitle;
	}
	public void setMaintitle(String maintitle) {
		this.maintitle = maintitle;
	}
	public String getRel_auto() {
		return rel_auto;
	}
	public void setRel_auto(String rel_auto) {
		this.rel_auto = rel_auto;
	}
	public String getRel_equipment() {
		return rel_equipment;
	}
	public void setRel_equipment(String rel_equipment) {
		this.rel_equipment = rel_equipment;
	}
	public String getRel_accessory() {
		return rel_accessory;
	}
	public void setRel_accessory(String rel_accessory) {
		this.rel_accessory = rel_accessory;
	}
	public String getRel_thing() {
		return rel_thing;
	}
	public void setRel_thing(String rel_thing) {
		this.rel_thing = rel_thing;
	}
	
	
	
}

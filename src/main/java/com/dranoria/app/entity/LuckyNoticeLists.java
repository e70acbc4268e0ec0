/*
 * Describes one entry of a paged list of draw results. It mixes paging values (total, pages, page,
 * current_num) with per-item data such as the goods, season, get_in_num, draw time, code and
 * winner. The paging fields sit on the same object as the item fields, so each entry can carry its
 * own copy of them. Objects are built either empty and filled by setters, or through the
 * thirteen-argument constructor.
 */
package com.dranoria.app.entity;

public class LuckyNoticeLists {

	/**
	 * These paging ints default to 0, so an object from the no-argument constructor reports page 0
	 * and pages 0 until the setters run.
	 */
	private int total;
	private int pages;
	private int page;
	private int current_num;
	private int goods_id;
	private int season_id;
	private String goods_thumb;
	private String goods_title;
	private int get_in_num;
	/**
	 * The datetime and its desc form are separate Strings. Nothing here keeps them in step, so a
	 * caller updating one has to set the other itself.
	 */
	private String prize_datetime;
	private String prize_datetimedesc;
	private String prize_code;
	private String prize_username;
	/**
	 * prize and season_sn are not taken by the thirteen-argument constructor; after using it they
	 * stay 0 and null until setPrize and setSeason_sn are called.
	 */
	private int prize;

	private String season_sn;

	public int getPrize() {
		return prize;
	}
	public void setPrize(int prize) {
		this.prize = prize;
	}
	public String getSeason_sn() {
		return season_sn;
	}
	public void setSeason_sn(String season_sn) {
		this.season_sn = season_sn;
	}
	/**
	 * Leaves every field at its default, for filling through setters.
	 */
	public LuckyNoticeLists() {
		super();
	}
	/**
	 * Arguments are assigned in declaration order. Swapping same-typed neighbours such as page and
	 * pages, or prize_datetime and prize_datetimedesc, still compiles but stores wrong values.
	 */
	public LuckyNoticeLists(int total, int pages, int page, int current_num,
			int goods_id, int season_id, String goods_thumb,
			String goods_title, int get_in_num, String prize_datetime,
			String prize_datetimedesc, String prize_code, String prize_username) {
		super();
		this.total = total;
		this.pages = pages;
		this.page = page;
		this.current_num = current_num;
		this.goods_id = goods_id;
		this.season_id = season_id;
		this.goods_thumb = goods_thumb;
		this.goods_title = goods_title;
		this.get_in_num = get_in_num;
		this.prize_datetime = prize_datetime;
		this.prize_datetimedesc = prize_datetimedesc;
		this.prize_code = prize_code;
		this.prize_username = prize_username;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getPages() {
		return pages;
	}
	public void setPages(int pages) {
		this.pages = pages;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getCurrent_num() {
		return current_num;
	}
	public void setCurrent_num(int current_num) {
		this.current_num = current_num;
	}
	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	public int getSeason_id() {
		return season_id;
	}
	public void setSeason_id(int season_id) {
		this.season_id = season_id;
	}
	public String getGoods_thumb() {
		return goods_thumb;
	}
	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}
	public String getGoods_title() {
		return goods_title;
	}
	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}
	public int getGet_in_num() {
		return get_in_num;
	}
	public void setGet_in_num(int get_in_num) {
		this.get_in_num = get_in_num;


	}
	public String getPrize_datetime() {
		return prize_datetime;
	}
	public void setPrize_datetime(String prize_datetime) {
		this.prize_datetime = prize_datetime;
	}
	public String getPrize_datetimedesc() {
		return prize_datetimedesc;
	}
	public void setPrize_datetimedesc(String prize_datetimedesc) {
		this.prize_datetimedesc = prize_datetimedesc;
	}
	public String getPrize_code() {
		return prize_code;
	}
	public void setPrize_code(String prize_code) {
		this.prize_code = prize_code;
	}
	public String getPrize_username() {
		return prize_username;
	}
	public void setPrize_username(String prize_username) {
		this.prize_username = prize_username;
	}


}

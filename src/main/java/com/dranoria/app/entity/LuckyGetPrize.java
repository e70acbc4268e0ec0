/*
 * Carries one prize-draw winner record for a season: the prize, its time and code, and the
 * winner's name, id, avatar, IP and IP area. It has only Java's default constructor, so each field
 * starts at 0 or null until its setter runs.
 */
package com.dranoria.app.entity;

public class LuckyGetPrize {
	/**
	 * prize is the only int. Every other field, prize_userid and prize_in_numl included, is a
	 * String, so any numeric use of those needs parsing first.
	 */
	private int prize;
	private String season_sn;
	private String prize_datetime;
	private String avatar;
	private String ip;
	private String ip_area;
	private String prize_username;
	private String prize_userid;

	private String prize_code;
	private String prize_in_numl;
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
	public String getPrize_datetime() {
		return prize_datetime;
	}
	public void setPrize_datetime(String prize_datetime) {
		this.prize_datetime = prize_datetime;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getIp_area() {
		return ip_area;
	}
	public void setIp_area(String ip_area) {
		this.ip_area = ip_area;
	}
	public String getPrize_username() {
		return prize_username;
	}
	public void setPrize_username(String prize_username) {
		this.prize_username = prize_username;
	}
	public String getPrize_userid() {
		return prize_userid;
	}
	public void setPrize_userid(String prize_userid) {
		this.prize_userid = prize_userid;
	}
	public String getPrize_code() {
		return prize_code;

	}
	public void setPrize_code(String prize_code) {
		this.prize_code = prize_code;

	}
	public String getPrize_in_numl() {
		return prize_in_numl;
	}
	public void setPrize_in_numl(String prize_in_numl) {
		this.prize_in_numl = prize_in_numl;
	}


}

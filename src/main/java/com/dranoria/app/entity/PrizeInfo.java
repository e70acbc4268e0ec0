/*
 * Holds one record of prize data as plain mutable fields, each read and written through a matching
 * getter and setter with no checks, conversion or derived values. Three counters are ints and read
 * 0 when never set, while every other field is a String and stays null until assigned.
 * Implementing Serializable lets a whole record be written with Java object serialization, so
 * every field travels with it, including userid, ip and ip_area.
 */
package com.dranoria.app.entity;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM derives one from the class structure, so adding,
 * removing or retyping a field changes it and older serialized instances then fail to deserialize.
 */
public class PrizeInfo implements Serializable {
    /**
     * An int, so an unset prize reads as 0; no value here is checked against any range.
     */
    private int prize;
    private String goods_thumb;
    /**
     * current_amount and all_amount are separate ints with nothing tying them together; a caller
     * computing a ratio such as 3 of 10 must guard against all_amount being 0.
     */
    private int current_amount;
    private int all_amount;
    /**
     * prize_in_num is a String rather than a number, so any arithmetic on it needs parsing by the
     * caller.
     */
    private String prize_in_num;

    private String thumb;
    private String date_time;
    private String status;
    private String userid;
    private String good_title;
    private String season_id;
    private String season_sn;
    /**
     * prize_datetime and its _desc companion are both stored as raw Strings; this class neither
     * parses them nor keeps them in step.
     */
    private String prize_datetime;
    private String prize_datetime_desc;

    private String get_in_num;
    private String prize_code;
    private String prize_userid;
    private String is_prized;
    private String prize_username;
    private String ip;
    private String ip_area;

    public int getPrize() {
        return prize;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public int getCurrent_amount() {
        return current_amount;
    }

    public void setCurrent_amount(int current_amount) {
        this.current_amount = current_amount;
    }

    public int getAll_amount() {
        return all_amount;
    }

    public void setAll_amount(int all_amount) {
        this.all_amount = all_amount;
    }

    public String getPrize_in_num() {
        return prize_in_num;
    }

    public void setPrize_in_num(String prize_in_num) {
        this.prize_in_num = prize_in_num;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGood_title() {
        return good_title;
    }

    public void setGood_title(String good_title) {
        this.good_title = good_title;
    }

    public String getSeason_id() {
        return season_id;
    }

    public void setSeason_id(String season_id) {
        this.season_id = season_id;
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

    public String getPrize_datetime_desc() {
        return prize_datetime_desc;
    }

    public void setPrize_datetime_desc(String prize_datetime_desc) {
        this.prize_datetime_desc = prize_datetime_desc;
    }

    public String getGet_in_num() {
        return get_in_num;
    }

    public void setGet_in_num(String get_in_num) {
        this.get_in_num = get_in_num;
    }

    public String getPrize_code() {
        return prize_code;
    }

    public void setPrize_code(String prize_code) {
        this.prize_code = prize_code;
    }

    public String getPrize_userid() {
        return prize_userid;
    }

    public void setPrize_userid(String prize_userid) {
        this.prize_userid = prize_userid;
    }

    public String getIs_prized() {
        return is_prized;
    }

    public void setIs_prized(String is_prized) {
        this.is_prized = is_prized;
    }

    public String getPrize_username() {
        return prize_username;
    }

    public void setPrize_username(String prize_username) {
        this.prize_username = prize_username;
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
}

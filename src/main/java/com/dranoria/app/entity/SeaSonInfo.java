/*
 * Mutable holder for one season of a goods item: ids, thumb, title and three count fields, set and
 * read through plain accessors with no checks.
 */
package com.dranoria.app.entity;

public class SeaSonInfo {
    private String goods_id;
    private String season_id;
    private String goods_thumb;
    private String goods_title;
    /**
     * progress, total_person and current_person are Strings, so this class does no math on them; a
     * caller deriving progress from, say, current 30 of total 120 must parse both and guard
     * against a total of 0.
     */
    private String progress;
    private String total_person;
    private String current_person;
    /**
     * The only int field, reading 0 until set.
     */
    private int prize;

    public int getPrize() {
        return prize;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }

    public String getSeason_id() {
        return season_id;
    }

    public void setSeason_id(String season_id) {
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

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getTotal_person() {
        return total_person;
    }

    public void setTotal_person(String total_person) {
        this.total_person = total_person;
    }

    public String getCurrent_person() {
        return current_person;
    }

    public void setCurrent_person(String current_person) {
        this.current_person = current_person;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }
}

/*
 * Bean pairing an int duobao_cat_id with a String duobao_cat_title. The empty constructor leaves
 * the id at 0 and the title null, so an unset kind reports 0 as its id.
 */
package com.dranoria.app.entity;

public class DuoBaoKind {

    private int  duobao_cat_id;

    private String duobao_cat_title;

    public int getDuobao_cat_id() {
        return duobao_cat_id;
    }

    public void setDuobao_cat_id(int duobao_cat_id) {
        this.duobao_cat_id = duobao_cat_id;
    }

    public String getDuobao_cat_title() {
        return duobao_cat_title;
    }

    public void setDuobao_cat_title(String duobao_cat_title) {
        this.duobao_cat_title = duobao_cat_title;
    }

    /**
     * 构造函数 实体
     * @param duobao_cat_id
     * @param duobao_cat_title
     */

    public DuoBaoKind(int duobao_cat_id, String duobao_cat_title) {
        this.duobao_cat_id = duobao_cat_id;
        this.duobao_cat_title = duobao_cat_title;
    }

    public DuoBaoKind() {
    }
}

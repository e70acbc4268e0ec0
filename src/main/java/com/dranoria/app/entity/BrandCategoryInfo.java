/*
 * Bean pairing a car_id with an ac_title. Both the two-argument constructor and setCar_id take a
 * parameter named ac_id and store it in car_id.
 */
package com.dranoria.app.entity;

/**
 * 说明: 品牌二级分类信息
 *
 */
public class BrandCategoryInfo {
    private String car_id;
    private String ac_title;

    public BrandCategoryInfo() {
    }

    public BrandCategoryInfo(String ac_id, String ac_title) {
        this.car_id = ac_id;
        this.ac_title = ac_title;
    }

    public String getCar_id() {
        return car_id;
    }

    public String getAc_title() {
        return ac_title;
    }

    public void setCar_id(String ac_id) {
        this.car_id = ac_id;
    }

    public void setAc_title(String ac_title) {
        this.ac_title = ac_title;
    }
}

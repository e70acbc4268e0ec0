/*
 * Bean pairing a model_id with an ac_title. Both the two-argument constructor and setModel_id take
 * a parameter named ac_id and store it in model_id.
 */
package com.dranoria.app.entity;

/**
 * 说明: 品牌分类信息对象
 *
 */
public class BrandStyleInfo {
    private String model_id;
    private String ac_title;

    public BrandStyleInfo() {
    }

    public BrandStyleInfo(String ac_id, String ac_title) {
        this.model_id = ac_id;
        this.ac_title = ac_title;
    }

    public String getModel_id() {
        return model_id;
    }

    public String getAc_title() {
        return ac_title;
    }

    public void setModel_id(String ac_id) {
        this.model_id = ac_id;
    }

    public void setAc_title(String ac_title) {
        this.ac_title = ac_title;
    }
}

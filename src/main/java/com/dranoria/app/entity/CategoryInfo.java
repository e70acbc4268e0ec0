/*
 * Category tree node holding catid, catname, parentId, thumb, five rel_* model-id strings, a
 * moduleid, a hasChild flag and a childList of further CategoryInfo nodes. Nesting comes only from
 * childList, and parentId is kept as text without being resolved to any object. hasChild and
 * childList are set separately, so hasChild can be true while childList is null or empty, and the
 * other way round. Readers that need the children should check the list itself.
 */
package com.dranoria.app.entity;

import java.util.List;

/**
 * 说明: 商品分类对象
 *
 */
public class CategoryInfo {
    /**
     * 分类ID
     */
    private String catid;
    private String catname;
    //父分类ID
    private String parentId;
    /**
     * 缩略图url
     */
    private String thumb;

    //商品属性分类
    //品牌分类模型ID
    private String rel_brand;
    //汽车分类模型ID
    private String rel_auto;
    //设备分类模型ID
    private String rel_equipment;
    //配件分类模型ID
    private String rel_accessory;
    //物品分类模型ID
    private String rel_thing;
    // 是否拥有子分类
    private boolean hasChild;
    /**
     * The list is held by reference: setChildList keeps the caller's list, and getChildList
     * returns that same list. Later changes made through either reference show up in both.
     */
    private List<CategoryInfo> childList;
    private String moduleid;
    
    public CategoryInfo() {
    }
    
    /**
     * This constructor leaves thumb, the rel_* fields, moduleid and childList null, and hasChild
     * false.
     */
    public CategoryInfo(String catid, String catname, String parentId) {
        this.catid = catid;
        this.catname = catname;
        this.parentId = parentId;
    }

    public String getRel_brand() {
        return rel_brand;
    }

    public void setRel_brand(String rel_brand) {
        this.rel_brand = rel_brand;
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

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<CategoryInfo> getChildList() {
        return childList;
    }

    public void setChildList(List<CategoryInfo> childList) {
        this.childList = childList;
    }

    public String getModuleid() {
        return moduleid;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getCatid() {
        return catid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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
}

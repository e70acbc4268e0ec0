/*
 * Mutable leaf category with ids, titles, a parent id, a child int and a selected flag; unlike
 * SecondGoodsKind it is Serializable and holds no child list.
 */
package com.dranoria.app.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the fields changes the computed one and breaks
 * reading earlier serialized copies.
 */
public class ThirdGoodsKind implements Serializable {
    private int parent_id;
    private int cat_id;
    private String cat_title;
    private int special_cat_id;
    private String special_cat_title;
    /**
     * Starts false under both constructors; only setSelected changes it.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes cat_id first and parent_id fifth, the same order as the SecondGoodsKind constructor,
     * so both kinds can be built from one argument list.
     */
    public ThirdGoodsKind(int cat_id, String cat_title, int special_cat_id, String special_cat_title, int parent_id, int child) {
        this.cat_id = cat_id;
        this.cat_title = cat_title;
        this.special_cat_id = special_cat_id;
        this.special_cat_title = special_cat_title;
        this.parent_id = parent_id;
        this.child = child;
    }

    public ThirdGoodsKind() {

    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    private int child;

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_title() {
        return cat_title;
    }

    public void setCat_title(String cat_title) {
        this.cat_title = cat_title;
    }

    public int getSpecial_cat_id() {
        return special_cat_id;
    }

    public void setSpecial_cat_id(int special_cat_id) {
        this.special_cat_id = special_cat_id;
    }

    public String getSpecial_cat_title() {
        return special_cat_title;
    }

    public void setSpecial_cat_title(String special_cat_title) {
        this.special_cat_title = special_cat_title;
    }
}

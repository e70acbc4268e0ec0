/*
 * Mutable category node that can hold a list of ThirdGoodsKind children, giving a two-level
 * category tree, plus a boolean selected flag that starts false.
 */
package com.dranoria.app.entity;

import java.util.List;

public class SecondGoodsKind {
    private int parent_id;
    private int cat_id;
    private String cat_title;
    private int special_cat_id;
    private String special_cat_title;
    /**
     * Null until setList is called, since neither constructor sets it; getList returns this same
     * reference, so changes made through it alter this node's list.
     */
    private List<ThirdGoodsKind> list;
   private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Argument order differs from field order: cat_id comes first and parent_id fifth, so new
     * SecondGoodsKind(12, "A", 0, "", 3, 1) gives cat_id 12 and parent_id 3.
     */
    public SecondGoodsKind(int cat_id, String cat_title, int special_cat_id, String special_cat_title, int parent_id, int child) {
        this.cat_id = cat_id;
        this.cat_title = cat_title;
        this.special_cat_id = special_cat_id;
        this.special_cat_title = special_cat_title;
        this.parent_id = parent_id;
        this.child = child;
    }

    public List<ThirdGoodsKind> getList() {
        return list;
    }

    public void setList(List<ThirdGoodsKind> list) {
        this.list = list;
    }

    public SecondGoodsKind() {

    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    /**
     * Declared after the constructor but without an initializer, so the value the constructor
     * assigns is the one that stays.
     */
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

/*
 * Serializable goods category node with int cat_id, special_cat_id, parent_id and child, two
 * titles, and two lists: list of SecondGoodsKind and mData of further FirstGoodsKind. Both lists
 * are held by reference and are not set by the six-argument constructor, so they stay null until
 * setList or setmData is called.
 */
package com.dranoria.app.entity;

import java.io.Serializable;
import java.util.List;

public class FirstGoodsKind implements Serializable {

    private int cat_id;

    private String cat_title;

    private int special_cat_id;

    /**
     *
     * 专业分类
     */

    private String special_cat_title;

    /**
     *
     * 父类id
     */

    private int parent_id;

    /**
     *
     * 是否有子类
     */

    private int child;


    /**
     * The argument order is cat_id, cat_title, special_cat_id, special_cat_title, parent_id,
     * child. parent_id and child are both int, so swapping them compiles and silently exchanges
     * the two values.
     */
    public FirstGoodsKind(int cat_id, String cat_title, int special_cat_id, String special_cat_title, int parent_id,int child) {
        this.cat_id = cat_id;
        this.cat_title = cat_title;
        this.special_cat_id = special_cat_id;
        this.special_cat_title = special_cat_title;
        this.child = child;
        this.parent_id = parent_id;
    }



    /**
     * This constructor leaves every int at 0 and every String and list null.
     */
    public FirstGoodsKind() {


    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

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


    private List<SecondGoodsKind> list;

    public List<FirstGoodsKind> getmData() {
        return mData;
    }

    public void setmData(List<FirstGoodsKind> mData) {
        this.mData = mData;
    }

    private List<FirstGoodsKind> mData;

    public List<SecondGoodsKind> getList() {
        return list;
    }

    public void setList(List<SecondGoodsKind> list) {
        this.list = list;
    }

}

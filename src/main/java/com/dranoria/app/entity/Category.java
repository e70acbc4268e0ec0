/*
 * Bean for one category with cat_id, thumb, cat_title and parent_id, all strings, with setters,
 * getters and only the default constructor. The four values are independent, and the class neither
 * validates them nor relates them to each other.
 */
package com.dranoria.app.entity;

/**
 * @ClassName: Category
 */
public class Category {
    private String cat_id;
    private String thumb;
    private String cat_title;
    private String parent_id;

    public void setCat_title(String cat_title) {
        this.cat_title = cat_title;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_title() {
        return cat_title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getCat_id() {
        return cat_id;
    }
}

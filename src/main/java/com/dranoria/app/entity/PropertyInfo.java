/*
 * Mutable holder for a property entry with an id, a name, a parent id and a thumb, all Strings.
 */
package com.dranoria.app.entity;

public class PropertyInfo {
    private String prop_id;
    private String prop_name;
    private String parent_id;
    private String thumb;

    /**
     * Sets three of the four fields; thumb stays null until setThumb is called.
     */
    public PropertyInfo(String prop_id, String prop_name, String parent_id) {
        this.prop_id = prop_id;
        this.prop_name = prop_name;
        this.parent_id = parent_id;
    }

    /**
     * Leaves every field null, for callers that fill the entry through setters.
     */
    public PropertyInfo() {
    }

    public String getProp_id() {
        return prop_id;
    }

    public void setProp_id(String prop_id) {
        this.prop_id = prop_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getProp_name() {
        return prop_name;
    }

    public void setProp_name(String prop_name) {
        this.prop_name = prop_name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}

/*
 * Models one module as four strings and a list of CategoryInfo entries. moduleid, module_name,
 * image_url and clist have both getters and setters, while module is only written.
 */
package com.dranoria.app.entity;

import java.util.List;

/**
 * An info module: module is its key name, module_name its title, clist its categories.
 */
public class ModuleInfo {
    private String moduleid;
    private String module;
    private String module_name;
    private String image_url;
    /**
     * Null until setClist is called. The setter keeps the caller's list itself, so changes made to
     * that list show through getClist.
     */
    private List<CategoryInfo> clist;

    public String getModuleid() {
        return moduleid;
    }

    public void setModuleid(String moduleid) {
        this.moduleid = moduleid;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public List<CategoryInfo> getClist() {
        return clist;
    }

    public void setClist(List<CategoryInfo> clist) {
        this.clist = clist;
    }
}

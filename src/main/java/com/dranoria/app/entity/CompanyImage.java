/*
 * Models one gallery image as four strings. Only image_src has a getter; the other three fields
 * are written through setters only.
 */
package com.dranoria.app.entity;

/**
 * One image of a company's gallery.
 */
public class CompanyImage {
    private String image_id;
    private String image_src;
    private String image_alt;
    /**
     * Stored as a string, so the cover flag is whatever text was set, not a boolean.
     */
    private String is_cover;

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getImage_src() {
        return image_src;
    }

    public void setImage_src(String image_src) {
        this.image_src = image_src;
    }

    public void setImage_alt(String image_alt) {
        this.image_alt = image_alt;
    }

    public void setIs_cover(String is_cover) {
        this.is_cover = is_cover;
    }
}

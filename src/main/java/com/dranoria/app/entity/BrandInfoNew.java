/*
 * Bean holding a brand's ac_id, ac_title, thumb and letter as strings. It is filled either through
 * the four-argument constructor or through the setters after the empty constructor, and any field
 * left unset reads back as null.
 */
package com.dranoria.app.entity;

public class BrandInfoNew {

    private String ac_id;
    private String ac_title;
    private String thumb;
    private String letter;

    public BrandInfoNew() {
    }

    /**
     * The argument order is ac_id, ac_title, thumb, letter. All four are Strings, so swapped
     * arguments still compile.
     */
    public BrandInfoNew(String ac_id, String ac_title, String thumb, String letter) {
        this.ac_id = ac_id;
        this.ac_title = ac_title;
        this.thumb = thumb;
        this.letter = letter;
    }

    public void setAc_id(String ac_id) {
        this.ac_id = ac_id;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setAc_title(String ac_title) {
        this.ac_title = ac_title;
    }

    public String getAc_id() {
        return ac_id;
    }

    public String getAc_title() {
        return ac_title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getLetter() {
        return letter;
    }
}

package com.dranoria.app.entity;

/**
 * One home slider entry: its image and the url it links to.
 */
public class HomeInfo {
    private String image;
    private String url;

    public void setImage(String image) {
        this.image = image;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

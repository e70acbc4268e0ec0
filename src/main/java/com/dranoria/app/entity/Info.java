/*
 * Models one info item as a flat bean of seventeen strings. They cover its id, title, content,
 * creation time and icon url, comment and message counts, multi-city flags, coordinates, read
 * state, the posting user, and the grab id, message and price. No field is checked or converted,
 * so counts, flags and coordinates stay text.
 */
package com.dranoria.app.entity;

/**
 * One classified info item. The grab fields describe a company's grab of the item.
 */
public class Info {
    private String infoId;
    private String infoTitle;
    /**
     * infoContent has a getter but no setter, like infoCommentNums, so no method in this class
     * ever writes either field.
     */
    private String infoContent;
    private String infoCreateTime;
    private String infoIconUrl;
    private String infoCommentNums;
    private String infoMessageNums;
    /**
     * allow_multi_city and is_multi_city are two separate text flags; nothing here relates one to
     * the other.
     */
    private String allow_multi_city;
    private String is_multi_city;
    /**
     * The coordinates are strings. Double.parseDouble on them throws NullPointerException on null
     * and NumberFormatException on empty or malformed text.
     */
    private String latitude;
    private String longitude;
    private String is_read;
    private String userid;
    private String username;
    /**
     * The three grab fields are set independently, so an item may carry a grab_id with a null
     * grabmessage or price.
     */
    private String grab_id;
    private String grabmessage;
    /**
     * The price is text, so compare it only after parsing; as strings, "100" sorts before "20".
     */
    private String price;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public void setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public String getInfoCreateTime() {
        return infoCreateTime;
    }

    public void setInfoCreateTime(String infoCreateTime) {
        this.infoCreateTime = infoCreateTime;
    }

    public String getInfoIconUrl() {
        return infoIconUrl;
    }

    public void setInfoIconUrl(String infoIconUrl) {
        this.infoIconUrl = infoIconUrl;
    }

    public String getInfoCommentNums() {
        return infoCommentNums;
    }

    public String getInfoMessageNums() {
        return infoMessageNums;
    }

    public void setInfoMessageNums(String infoMessageNums) {
        this.infoMessageNums = infoMessageNums;
    }

    public String getAllow_multi_city() {
        return allow_multi_city;
    }

    public void setAllow_multi_city(String allow_multi_city) {
        this.allow_multi_city = allow_multi_city;
    }

    public String getIs_multi_city() {
        return is_multi_city;
    }

    public void setIs_multi_city(String is_multi_city) {
        this.is_multi_city = is_multi_city;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGrab_id() {
        return grab_id;
    }

    public void setGrab_id(String grab_id) {
        this.grab_id = grab_id;
    }

    public String getGrabmessage() {
        return grabmessage;
    }

    public void setGrabmessage(String grabmessage) {
        this.grabmessage = grabmessage;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}

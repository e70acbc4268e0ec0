/*
 * Describes one company near the user with its id, name, address, mobile, distance and
 * coordinates. All are kept as Strings and moved by plain accessors that do no checking.
 */
package com.dranoria.app.entity;

/**
 * A company near the user, shown as a map marker. Coordinates are kept as text.
 */
public class RoundCompanyInfo {
    private String userid;
    private String company;
    private String address;
    private String mobile;
    /**
     * Distance stays text here, so sorting by it needs parsing first; as strings, "10" sorts
     * before "9".
     */
    private String distance;
    /**
     * Latitude and longitude are Strings. Parsing a null or blank one with
     * StringUtils.stringToDouble gives 0 instead of an error, so an empty value becomes the
     * coordinate 0.
     */
    private String latitude;
    private String longitude;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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
}

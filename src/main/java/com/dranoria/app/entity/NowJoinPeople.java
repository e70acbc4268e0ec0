/*
 * Carries one participant's display data: avatar, name, entry count, entry time, IP and IP area.
 * Each is a String that its getter and setter pass through unchanged.
 */
package com.dranoria.app.entity;

/**
 * One participant of a lucky-draw season.
 */
public class NowJoinPeople {
    private String avatar;
    /**
     * Held as text, not a number, so callers that need arithmetic must parse it themselves.
     */
    private String get_in_num;
    /**
     * Stored exactly as given; no time parsing or formatting happens here.
     */
    private String get_in_time;
    private String ip;
    private String ip_area;
    private String user_name;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGet_in_num() {
        return get_in_num;
    }

    public void setGet_in_num(String get_in_num) {
        this.get_in_num = get_in_num;
    }

    public String getGet_in_time() {
        return get_in_time;
    }

    public void setGet_in_time(String get_in_time) {
        this.get_in_time = get_in_time;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp_area() {
        return ip_area;
    }

    public void setIp_area(String ip_area) {
        this.ip_area = ip_area;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}

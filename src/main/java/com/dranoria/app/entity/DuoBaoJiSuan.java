/*
 * Bean with four strings: prize_get_in_time, prize_get_in_format, useid and userName. It is filled
 * by the four-argument constructor or by setters after the empty one. The two time fields are
 * stored independently and nothing keeps them in agreement, so a caller that changes one must
 * change the other.
 */
package com.dranoria.app.entity;

public class DuoBaoJiSuan {

    /**
     * 时分秒毫秒
     */

    private String prize_get_in_time;

    /**
     * 时分秒毫秒 格式
     */

    private String prize_get_in_format;

    /**
     * 用户id
     */

    private String useid;

    /**
     * 名字
     */

    private String userName;

    public DuoBaoJiSuan() {

    }

    /**
     * The argument order is time, formatted time, user id, user name. All are Strings, so the
     * compiler does not catch a swap.
     */
    public DuoBaoJiSuan(String prize_get_in_time, String prize_get_in_format, String useid, String userName) {
        this.prize_get_in_time = prize_get_in_time;
        this.prize_get_in_format = prize_get_in_format;
        this.useid = useid;
        this.userName = userName;
    }

    public String getPrize_get_in_time() {
        return prize_get_in_time;
    }

    public void setPrize_get_in_time(String prize_get_in_time) {
        this.prize_get_in_time = prize_get_in_time;
    }

    public String getPrize_get_in_format() {
        return prize_get_in_format;
    }

    public void setPrize_get_in_format(String prize_get_in_format) {
        this.prize_get_in_format = prize_get_in_format;
    }

    public String getUseid() {
        return useid;
    }

    public void setUseid(String useid) {
        this.useid = useid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

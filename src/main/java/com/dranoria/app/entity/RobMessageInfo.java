/*
 * Mutable record of sixteen fields about a grab entry and an attached message, set and read
 * through getters and setters with no validation. All fields are Strings except robPrice, a
 * double. Two getter and setter pairs share one field, companyName, so either pair sees what the
 * other wrote.
 */
package com.dranoria.app.entity;

public class RobMessageInfo {
    private String group_id;
    private String userid;
    private String username;
    private String grab_id;
    /**
     * Backs both getCompanyName/setCompanyName and getCompany/setCompany; renaming it means
     * updating all four.
     */
    private String companyName;
    private String grabmessage;
    private String validated;
    /**
     * price is kept as text while robPrice below is a double; nothing here converts between them
     * or keeps them equal.
     */
    private String price;
    private String addTime;
    private String messUserId;
    private String messId;
    private String messContent;
    private String itemId;
    private String itemTitle;
    /**
     * A primitive double, so an unset value reads as 0.0 rather than null and cannot be told apart
     * from a real zero.
     */
    private double robPrice;
    private String messOwner;

    public String getGrab_id() {
        return grab_id;
    }

    public void setGrab_id(String grab_id) {
        this.grab_id = grab_id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    public String getGrabmessage() {
        return grabmessage;
    }

    public void setGrabmessage(String grabmessage) {
        this.grabmessage = grabmessage;
    }

    public String getValidated() {
        return validated;
    }

    public void setValidated(String validated) {
        this.validated = validated;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Alias of getCompanyName: returns the same companyName field.
     */
    public String getCompany() {
        return companyName;
    }

    /**
     * Alias of setCompanyName that overwrites companyName, so the later setter call wins;
     * setCompanyName("A") then setCompany("B") leaves both getters returning "B".
     */
    public void setCompany(String company) {
        this.companyName = company;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMessUserId() {
        return messUserId;
    }

    public void setMessUserId(String messUserId) {
        this.messUserId = messUserId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public double getRobPrice() {
        return robPrice;
    }

    public void setRobPrice(double robPrice) {
        this.robPrice = robPrice;
    }

    public String getMessId() {
        return messId;
    }

    public void setMessId(String messId) {
        this.messId = messId;
    }

    public String getMessContent() {
        return messContent;
    }

    public void setMessContent(String messContent) {
        this.messContent = messContent;
    }

    public String getMessOwner() {
        return messOwner;
    }

    public void setMessOwner(String messOwner) {
        this.messOwner = messOwner;
    }
}

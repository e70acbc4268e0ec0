/*
 * Bean with seven String values for a group: groupId, groupName, contact_limit, pub_mod_limit,
 * fee, fee_mode and enable. Limits, fee and enable are all text and are not parsed, so a caller
 * that treats enable as a flag or a limit as a count must convert it. The caller must also decide
 * what null means, because every field starts null and no constructor takes values.
 */
package com.dranoria.app.entity;

/**
 * 说明:集团化信息
 *
 */
public class EnGroupInfo {
    private String contact_limit;
    private String groupId;
    private String groupName;
    private String pub_mod_limit;
    private String fee;
    private String fee_mode;
    private String enable;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getFee_mode() {
        return fee_mode;
    }

    public void setFee_mode(String fee_mode) {
        this.fee_mode = fee_mode;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPub_mod_limit() {
        return pub_mod_limit;
    }

    public void setPub_mod_limit(String pub_mod_limit) {
        this.pub_mod_limit = pub_mod_limit;
    }

    public String getContact_limit() {
        return contact_limit;
    }

    public void setContact_limit(String contact_limit) {
        this.contact_limit = contact_limit;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

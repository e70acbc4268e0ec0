/*
 * Bean for one charge record with id, charge_title, charge_datetime and amount, all kept as
 * strings. Nothing is parsed or formatted here, so amounts and times reach the caller exactly as
 * they were set.
 */
package com.dranoria.app.entity;

/**
 * 充值查询
 *
 */

public class ChargeInfo {


    private  String id;

    private  String charge_title;

    /**
     *  时间
     */
    private  String charge_datetime;

    private  String amount;

    /**
     * This is the only constructor, and every field stays null until its setter runs.
     */
    public ChargeInfo() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCharge_title() {
        return charge_title;
    }

    public void setCharge_title(String charge_title) {
        this.charge_title = charge_title;
    }

    public String getCharge_datetime() {
        return charge_datetime;
    }

    public void setCharge_datetime(String charge_datetime) {
        this.charge_datetime = charge_datetime;
    }



    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}

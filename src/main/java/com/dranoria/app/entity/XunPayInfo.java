/*
 * Mutable record of twelve String fields describing an order with its payment and complaint state,
 * each read and written through a getter and setter with no checks. Nothing here parses the amount
 * or the datetime strings, and status fields hold whatever text they were given.
 */
package com.dranoria.app.entity;

public class XunPayInfo {
    private String order_id;
    private String order_no;
    /**
     * Held as text, so a caller summing two orders such as "1.50" and "2.25" must parse both
     * first; null means never set.
     */
    private String order_amount;
    /**
     * order_status, pay_status and complaint_status are three independent fields; this class does
     * not keep them consistent with one another.
     */
    private String order_status;
    private String from_truename;
    private String trade_type;
    private String pay_method;
    private String to_company;
    /**
     * complaint_datetime and pay_datetime are unparsed Strings, so ordering them by time is left
     * to the caller.
     */
    private String complaint_datetime;
    private String complaint_status;
    private String pay_status;
    private String pay_datetime;

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public String getTrade_type() {
        return trade_type;
    }

    public void setTrade_type(String trade_type) {
        this.trade_type = trade_type;
    }

    public String getFrom_truename() {
        return from_truename;
    }

    public void setFrom_truename(String from_truename) {
        this.from_truename = from_truename;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public String getComplaint_datetime() {
        return complaint_datetime;
    }

    public void setComplaint_datetime(String complaint_datetime) {
        this.complaint_datetime = complaint_datetime;
    }

    public String getComplaint_status() {
        return complaint_status;
    }

    public void setComplaint_status(String complaint_status) {
        this.complaint_status = complaint_status;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_datetime() {
        return pay_datetime;
    }

    public void setPay_datetime(String pay_datetime) {
        this.pay_datetime = pay_datetime;
    }

    public String getTo_company() {
        return to_company;
    }

    public void setTo_company(String to_company) {
        this.to_company = to_company;
    }
}

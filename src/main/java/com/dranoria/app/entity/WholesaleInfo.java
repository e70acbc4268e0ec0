/*
 * Mutable record grouping order, package and shipping Strings with an amount and a list of
 * GoodsINfo entries, each read and written through plain accessors. No field is validated and
 * every String starts null.
 */
package com.dranoria.app.entity;

import java.util.List;

public class WholesaleInfo {
    private String shipping_no;
    private String order_id;
    private String shipping_type;
    /**
     * amount is a String, so any sum or comparison needs parsing by the caller.
     */
    private String amount;
    private String shpping_status;
    /**
     * Null until setList runs; setList stores the given reference and getList hands it back, so
     * the caller and this object share one list.
     */
    private List<GoodsINfo> list;
    private String package_id;
    private String package_order_no;

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public String getPackage_order_no() {
        return package_order_no;
    }

    public void setPackage_order_no(String package_order_no) {
        this.package_order_no = package_order_no;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getShipping_type() {
        return shipping_type;
    }

    public void setShipping_type(String shipping_type) {
        this.shipping_type = shipping_type;
    }

    public String getShipping_no() {
        return shipping_no;
    }

    public void setShipping_no(String shipping_no) {
        this.shipping_no = shipping_no;
    }

    public String getShpping_status() {
        return shpping_status;
    }

    public void setShpping_status(String shpping_status) {
        this.shpping_status = shpping_status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public List<GoodsINfo> getList() {
        return list;
    }

    public void setList(List<GoodsINfo> list) {
        this.list = list;
    }
}

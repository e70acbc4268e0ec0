/*
 * Models one payment option on an order. The style field says which kind it is. It holds
 * server-side data (id, amount, deduction, brim, expiry, company, validity) together with
 * client-side matching state (may, can, isSelected). The eight-argument constructor fills only the
 * server data; may and style stay 0, can stays null and isSelected stays false until set.
 */
package com.dranoria.app.entity;

public class MallOrderCoupon {

    private  int may ;// 可用 通过本订单实际金额做判断，进行匹配
    /**
     * can is a boxed Boolean, so it is null until setCan runs; callers should null-check isCan()
     * before using it as a plain boolean.
     */
    private  Boolean can  ;// 是否可以用 通过本订单商品信息做判断，进行匹配
    private  int style ;// 0默认 1余额 2优惠劵 3流量币 4红包
    private boolean isSelected =false;
    private String id;
	/**
	 * amount, deduction and brim are Strings such as -1.0000, so comparing them with an order
	 * total means parsing them to numbers first.
	 */
	private String amount;// 抵用价格
	private boolean is_use;
	private String deduction;// 满足条件 需要达到的价格
	private String brim;// -1.0000 无门槛
	private String outdated_at;// 有效时间
	private String company;
	private boolean valid;// 是否有效 (时间)
	public int getMay() {
		return may;
	}

	public void setMay(int may) {
		this.may = may;
	}

	public Boolean isCan() {
		return can;
	}

	public void setCan(Boolean can) {
		this.can = can;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Follows the boolean bean convention, so the field isSelected is read with isSelected() and
	 * written with setSelected().
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public MallOrderCoupon() {
    }

	public MallOrderCoupon(String id, String amount, boolean is_use,
			String deduction, String brim, String outdated_at, String company,
			boolean valid) {
		super();
		this.id = id;
		this.amount = amount;
		this.is_use = is_use;
		this.deduction = deduction;
		this.brim = brim;
		this.outdated_at = outdated_at;
		this.company = company;
		this.valid = valid;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public boolean isIs_use() {
		return is_use;
	}
	public void setIs_use(boolean is_use) {
		this.is_use = is_use;
	}
	public String getDeduction() {
		return deduction;
	}
	public void setDeduction(String deduction) {
		this.deduction = deduction;
	}
	public String getBrim() {
		return brim;
	}
	public void setBrim(String brim) {
		this.brim = brim;
	}
	public String getOutdated_at() {
		return outdated_at;
	}
	public void setOutdated_at(String outdated_at) {
		this.outdated_at = outdated_at;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}

}

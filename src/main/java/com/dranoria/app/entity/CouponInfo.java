/*
 * Models one coupon record: the reason, the time it was added and the amount, all as strings.
 */
package com.dranoria.app.entity;

public class CouponInfo {
	private String reason;
	private String addtime;
	/**
	 * Kept as text, so it must be parsed before any arithmetic.
	 */
	private String amount;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}

/*
 * Models a reply with a code, a message and a nested Data of user fields. Every field is private
 * and has only a getter, so values are filled in without setters, as Gson does by writing fields
 * directly.
 */
package com.dranoria.app.entity;

/**
 * Gson reply of /api/account/register: code, message and the new user in data.
 */
public class NEWUserInfo {

	private String code;
	private String message;
	/**
	 * Null when the reply has no data object, so check it before calling any Data getter.
	 */
	private Data data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Data getData() {
		return data;
	}

	/**
	 * Static, so Gson can create a Data without an enclosing NEWUserInfo instance.
	 */
	public static class Data {
		private String username;
		private String userid;
		private String group_id;
		private String group_title;
		private String message_num;
		/**
		 * money, message_num, contact_num and coupon are strings, so they must be parsed before
		 * any arithmetic.
		 */
		private String money;
		private String contact_num;
		private String is_company;
		private String mobile;
		private String coupon;
		private String rongyun_token;

		public String getUsername() {
			return username;
		}

		public String getUserid() {
			return userid;
		}

		public String getGroup_id() {
			return group_id;
		}

		public String getGroup_title() {
			return group_title;
		}

		public String getMessage_num() {
			return message_num;
		}

		public String getMoney() {
			return money;
		}

		public String getContact_num() {
			return contact_num;
		}

		public String getIs_company() {
			return is_company;
		}

		public String getMobile() {
			return mobile;
		}

		public String getCoupon() {
			return coupon;
		}

		public String getRongyun_token() {
			return rongyun_token;
		}
	}
}

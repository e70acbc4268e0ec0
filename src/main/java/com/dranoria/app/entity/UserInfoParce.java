/*
 * Carries ten user fields, including access_token, as public Strings that can also be reached
 * through getters and setters, and implements Parcelable so an instance can be passed between
 * Android components. writeToParcel writes the fields in a fixed order and CREATOR reads them back
 * in that same order into a new instance, so the two lists must stay aligned.
 */
package com.dranoria.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfoParce implements Parcelable {
    /**
     * A Parcel holds no field names, so each readString takes whatever string was written next;
     * inserting a field in one list but not the other shifts every later value, for example
     * putting money into chat_num.
     */
    public static final Creator<UserInfoParce> CREATOR = new Creator<UserInfoParce>() {
        @Override
        public UserInfoParce createFromParcel(Parcel source) {
            UserInfoParce userInfoParce = new UserInfoParce();
            userInfoParce._id = source.readString();
            userInfoParce.user_name = source.readString();
            userInfoParce.user_id = source.readString();
            userInfoParce.group_id = source.readString();
            userInfoParce.message_num = source.readString();
            userInfoParce.chat_num = source.readString();
            userInfoParce.money = source.readString();
            userInfoParce.is_login = source.readString();
            userInfoParce.is_company = source.readString();
            userInfoParce.access_token = source.readString();
            return userInfoParce;
        }

        @Override
        public UserInfoParce[] newArray(int size) {
            return new UserInfoParce[size];
        }
    };
    /**
     * Fields are public, so code can bypass the setters; the accessors add no checks.
     */
    public String _id;
    public String user_name;
    public String user_id;
    public String group_id;
    public String message_num;
    public String chat_num;
    public String money;
    public String is_login;
    public String is_company;
    /**
     * Written into the Parcel like every other field, so it travels wherever the parcel goes.
     */
    public String access_token;

    public String getIs_company() {
        return is_company;
    }

    public void setIs_company(String is_company) {
        this.is_company = is_company;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getMessage_num() {
        return message_num;
    }

    public void setMessage_num(String message_num) {
        this.message_num = message_num;
    }

    public String getChat_num() {
        return chat_num;
    }

    public void setChat_num(String chat_num) {
        this.chat_num = chat_num;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getIs_login() {
        return is_login;
    }

    public void setIs_login(String is_login) {
        this.is_login = is_login;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public int describeContents() {
        // Zero means the written contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also accepts null, and readString returns it as null, so unset fields
        // round-trip as null.
        dest.writeString(this._id);
        dest.writeString(this.user_name);
        dest.writeString(this.user_id);
        dest.writeString(this.group_id);
        dest.writeString(this.message_num);
        dest.writeString(this.chat_num);
        dest.writeString(this.money);
        dest.writeString(this.is_login);
        dest.writeString(this.is_company);
        dest.writeString(this.access_token);
    }
}

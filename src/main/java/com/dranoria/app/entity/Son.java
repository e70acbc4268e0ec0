/*
 * Android Parcelable carrying a single public name string; writeToParcel writes it and CREATOR
 * reads it back into a fresh instance.
 */
package com.dranoria.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Son implements Parcelable {
    public static final Creator<Son> CREATOR = new Creator<Son>() {
        @Override
        public Son createFromParcel(Parcel source) {
            Son son = new Son();
            // Reads the one string writeToParcel wrote; any added field must be written and read
            // in the same order.
            son.name = source.readString();
            return son;
        }

        @Override
        public Son[] newArray(int size) {
            return new Son[size];
        }
    };
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }
}

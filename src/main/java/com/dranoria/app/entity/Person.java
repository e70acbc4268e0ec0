/*
 * Sends a Person through an Android Parcel, logging each write and read under the tag Tag.
 * writeToParcel writes age, name, the msg length, then the msg array only when that length is
 * positive, then garde and son. CREATOR.createFromParcel reads them back in the same order. Any
 * field added or moved has to change on both sides together, or every later read shifts.
 */
package com.dranoria.app.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Person implements Parcelable {

	public String name;

	public int age;

	public int garde;

	public String[] msg;

	public Son son ;

	@Override
	public int describeContents() {
		Log.v("Tag", " describeContents " );
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		Log.v("Tag", this + " ------> writeToParcel " + flags );
		dest.writeInt(age);
		dest.writeString(name);
		// A null msg is written as length 0, so it reads back as null. An empty array also writes
		// 0, so it too comes back as null rather than as an empty array.
		if ( msg == null  ){
			dest.writeInt(0);
		}else {
			dest.writeInt(msg.length);
		}
		// the reader only reads the array when the written length is positive
		if ( msg != null && msg.length > 0 ) {
			dest.writeStringArray(msg);
		}
		dest.writeInt(garde);
		// son is written with the same flags and read back using Son's class loader.
		dest.writeParcelable(son, flags);
	}

	public static final Parcelable.Creator<Person> CREATOR = new Creator<Person>() {

		@Override
		public Person[] newArray(int size) {
			Log.w("Tag", " person new Array : " + size);
			return new Person[size];
		}

		@Override
		public Person createFromParcel(Parcel source) {
			Log.w("Tag", " createFromParcel " );
			int age = source.readInt();
			String name = source.readString();
			int length = source.readInt();
			Log.v("Tag", " length : " + length );
			String[] msg = null;
			if ( length > 0 ) {
				msg = new String[length];
				source.readStringArray(msg);
			}
			int grade = source.readInt();

			Son son = source.readParcelable(Son.class.getClassLoader());
			Log.i("Tag", " son : " + son);

			Person p = new Person();
			p.age = age;
			p.name = name;
			p.msg = msg;
			p.garde = grade;
			p.son = son;
			Log.d("Tag", p + " -- > name : " + p.name + " , age : " + p.age
 + " , garde : " + p.garde + " , son : " + p.son + " , msg : " + p.msg + " length : " + length);
			return p;
		}
	};
}

/*
 * Groups NowJoinPeople entries under a group key and display title. The setter stores the list
 * reference it is given and the getter returns that same reference.
 */
package com.dranoria.app.entity;

import java.util.List;

public class LuckyNowJoin {
	private String group_title;
	private String group;
	private List<NowJoinPeople> mData;
	public String getGroup_title() {
		return group_title;
	}
	public void setGroup_title(String group_title) {
		this.group_title = group_title;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public List<NowJoinPeople> getmData() {
		return mData;
	}
	public void setmData(List<NowJoinPeople> mData) {
		this.mData = mData;
	}

}

/*
 * Groups rows by company: the company's id, name and address and its CardInfo rows, with the id
 * and chosen flag inherited from BaseInfo.
 */
package com.dranoria.app.entity;

import java.util.ArrayList;

public class CardListInfo extends BaseInfo {
	private String company_id;
	private String copany_name;
	private String company_address;
	/**
	 * Null until setList is called. The setter keeps the given list itself, so later changes to
	 * that list show here.
	 */
	private ArrayList<CardInfo> list;

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCopany_name() {
		return copany_name;
	}

	public void setCopany_name(String copany_name) {
		this.copany_name = copany_name;
	}

	public String getCompany_address() {
		return company_address;
	}

	public void setCompany_address(String company_address) {
		this.company_address = company_address;
	}

	public ArrayList<CardInfo> getList() {
		return list;
	}

	public void setList(ArrayList<CardInfo> list) {
		this.list = list;
	}
}

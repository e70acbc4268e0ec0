package com.dranoria.app.entity;

import java.io.Serializable;

/**
 * Id and selection flag of a shopping cart row (CardInfo extends it).
 */
public class BaseInfo implements Serializable {

	/**
	 * id is protected so that subclasses can set it directly.
	 */
	protected String id;
	/**
	 * isChoosed defaults to false and is serialized with the row.
	 */
	protected boolean isChoosed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}
}

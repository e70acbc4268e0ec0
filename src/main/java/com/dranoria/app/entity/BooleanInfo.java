/*
 * A mutable holder for one boolean flag, which stays false until setIsfirst is called.
 */
package com.dranoria.app.entity;

public class BooleanInfo {
	private boolean isfirst;

	public boolean isfirst() {
		return isfirst;
	}

	public void setIsfirst(boolean isfirst) {
		this.isfirst = isfirst;
	}

}

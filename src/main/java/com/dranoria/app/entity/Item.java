/*
 * Models an immutable id and name pair, set once in the constructor and read through getters.
 */
package com.dranoria.app.entity;

public class Item {
	private String id;
	private String name;

	public Item(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

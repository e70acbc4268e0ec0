/*
 * Models one city as three strings (id, name, indexName), set and read through plain accessors
 * with no checks.
 */
package com.dranoria.app.entity;

/**
 * A city (分站): city_id, city_title and its index letter.
 */
public class CityInfo {

	private String id;
	private String name;
	private String indexName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}
}

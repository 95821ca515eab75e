/*
 * ORMLite maps this class to rows of the region table and accesses it through CityDao, as the
 * table annotation names. Four fields map to columns. sortLetters has no DatabaseField annotation,
 * so it exists only in memory and stays null after loading until a caller sets it.
 */
package com.obnerio.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obnerio.db.city.CityDao;

import java.io.Serializable;

@DatabaseTable(tableName = "region", daoClass = CityDao.class)
public class CityBean implements Serializable {
	@DatabaseField(columnName = "region_name")
	public String region_name;
	@DatabaseField(columnName = "type")
	public int type;
	@DatabaseField(columnName = "parent_id")
	public int parent_id;
	/**
	 * generatedId lets the database assign region_id when a row is created.
	 */
	@DatabaseField(generatedId = true)
	public int region_id;
	private String sortLetters;

	public int getParent_id() {
		return parent_id;
	}

	public int getRegion_id() {
		return region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public int getType() {
		return type;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

	public void setRegion_id(int region_id) {
		this.region_id = region_id;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setType(int type) {
		this.type = type;
	}

}

/*
 * Maps a contact row in the ORMLite table tb_linkman. id is generated by ORMLite on insert.
 * letterPinyin carries no DatabaseField, so it is not stored and reads null after a load until
 * setLetterPinyin is called.
 */
package com.bratera.site.rest.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_linkman")
public class LinkmanEntity {
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "mobile")
	private String mobile;

	// 做为联系人的标记，是默认联系人，还是免费通话联系人
	@DatabaseField(columnName = "state")
	private int state;

	/**
	 * Kept in memory only; it is never written to the table.
	 */
	private String letterPinyin;

	public int getId() {
		return id;
	}

	public String getLetterPinyin() {
		return letterPinyin;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public int getState() {
		return state;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLetterPinyin(String letterPinyin) {
		// An empty string is stored as "#", while null or any other value is kept as given. For
		// example, "" becomes "#" and "z" stays "z".
		if ("".equals(letterPinyin)) {
			this.letterPinyin = "#";
		} else {
			this.letterPinyin = letterPinyin;
		}

	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(int state) {
		this.state = state;
	}
}

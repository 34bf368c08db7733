package com.bratera.site.rest.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One area row of the bundled area database. code holds the areaId of the parent area, and
 * provinces sit under code "1".
 */
@DatabaseTable(tableName = "tb_area")
public class AreaEntity {
	@DatabaseField(generatedId = true)
	private int id;

	/** 上级地区ID */
	@DatabaseField(columnName = "code")
	private String code;

	/** 地区ID */
	@DatabaseField(columnName = "areaId")
	private String areaId;

	/** 地区名称 */
	@DatabaseField(columnName = "areaName")
	private String areaName;

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getCode() {
		return code;
	}

	public int getId() {
		return id;
	}
}

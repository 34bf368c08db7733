/*
 * Maps an advertisement row in the ORMLite table tb_advertisement. The same class is the element
 * type of BootadEntity.list, so Gson decodes it from the boot advertisement response. The Java
 * field names and column names cross over: field load_flag is stored in column flag, and field
 * flag in column load_flag.
 */
package com.bratera.site.rest.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="tb_advertisement")
public class AdvertisementEntity {
    /** 
     * 自增主键 
     */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Column flag, not load_flag; queries by column name must use the column names.
	 */
	@DatabaseField(columnName = "flag")
	private String load_flag;
	/** 
     * 截至时间
     */
	@DatabaseField(columnName = "expired_time")
	private String expired_time;
	/**
	 * Column load_flag, not flag.
	 */
	@DatabaseField(columnName = "load_flag")
	private String flag;
	/** 
     * 广告地址
     */
	@DatabaseField(columnName = "src")
	private String src;

    /** 
     * 广告跳转地址
     */
	@DatabaseField(columnName = "url")
	private String url;
	
	public String getExpired_time() {
		return expired_time;
	}
	public String getFlag() {
		return flag;
	}
	public int getId() {
		return id;
	}
	public String getLoad_flag() {
		return load_flag;
	}
	public String getSrc() {
		return src;
	}
	public String getUrl() {
		return url;
	}
	public void setExpired_time(String expired_time) {
		this.expired_time = expired_time;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	/**
	 * Overrides the id that ORMLite generates on insert.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public void setLoad_flag(String load_flag) {
		this.load_flag = load_flag;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}

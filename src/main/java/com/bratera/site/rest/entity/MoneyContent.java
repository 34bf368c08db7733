package com.bratera.site.rest.entity;

/**
 * Holds two strings, tit and con. It is the element type of MoneyMessage.content.
 */
public class MoneyContent {
	private String con;

	private String tit;

	public String getCon() {
		return con;
	}

	public String getTit() {
		return tit;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public void setTit(String tit) {
		this.tit = tit;
	}
}

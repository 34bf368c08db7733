package com.bratera.site.rest.entity;

/**
 * Payload of getZC: days, img, money, nums, summary and title are strings, and percent is an int.
 * Gson fills fields by name, keeping numeric JSON values in String fields as their text. A missing
 * key leaves a String field null and percent at 0.
 */
public class NewsZC {

	private String days;

	private String img;

	private String money;

	private String nums;

	/**
	 * Gson rejects a fractional value such as 12.5 for this int field.
	 */
	private int percent;

	private String summary;

	private String title;

	public String getDays() {
		return days;
	}


	public String getImg() {
		return img;
	}


	public String getMoney() {
		return money;
	}


	public String getNums() {
		return nums;
	}


	public int getPercent() {
		return percent;
	}


	public String getSummary() {
		return summary;
	}


	public String getTitle() {
		return title;
	}


	public void setDays(String days) {
		this.days = days;
	}


	public void setImg(String img) {
		this.img = img;
	}


	public void setMoney(String money) {
		this.money = money;
	}


	public void setNums(String nums) {
		this.nums = nums;
	}


	public void setPercent(int percent) {
		this.percent = percent;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}


	public void setTitle(String title) {
		this.title = title;
	}
}

package com.bratera.site.rest.entity;

/**
 * One home page banner: its image, and the page it opens with that title.
 */
public class AdDomain {
	/** 图片地址 */
	private String pic;
	/** 标题 */
	private String title;
	/** 跳转地址 */
	private String url;

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

package com.bratera.site.rest.entity;

/**
 * One of the home page goods ads: its image, and the page it opens with that title. A null or
 * empty url makes its slot ignore taps.
 */
public class GoodsAD {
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

package com.bratera.site.rest.entity;

/**
 * One goods item of the home page list. goods_id goes into the item page address; the name,
 * thumbnail and price are what a grid cell shows. The price stays the string the server sends.
 */
public class Goods {
	/** 商品ID */
	private String goods_id;
	/** 商品名称 */
	private String goods_name;
	/** 商品缩略图地址 */
	private String goods_thumb;
	/** 商品价格 */
	private String shop_price;

	public String getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public String getShop_price() {
		return shop_price;
	}
}

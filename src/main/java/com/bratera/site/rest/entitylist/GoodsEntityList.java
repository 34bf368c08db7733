package com.bratera.site.rest.entitylist;

import com.bratera.site.rest.entity.Goods;

import java.util.List;

/**
 * One page of the home page goods list, at most 10 items.
 */
public class GoodsEntityList {
	private List<Goods> goodslist;

	public List<Goods> getGoodslist() {
		return goodslist;
	}
}

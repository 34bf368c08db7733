package com.bratera.site.rest.entity;

/**
 * Gson fills the field named number, even though the accessors are named getCartNum and
 * setCartNum.
 */
public class CartNum {

	private int number;

	public int getCartNum() {
		return number;
	}

	public void setCartNum(int cartNum) {
		this.number = cartNum;
	}
}

package com.bratera.site.rest.entity;

import java.io.Serializable;

/**
 * 收货地址. Serializable so a screen can pass it to the edit screen in an intent. The ids, the
 * default flag ("1" or "0") and the area names all stay the strings the server sends.
 */
public class AddrEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 地址ID, null for an address not yet saved */
	private String address_id;
	/** 收货人 */
	private String consignee;
	/** 手机号码 */
	private String mobile;
	/** 省 */
	private String province_id;
	private String province_name;
	/** 市 */
	private String city_id;
	private String city_name;
	/** 区县 */
	private String district_id;
	private String district_name;
	/** 详细地址 */
	private String address;
	/** 是否默认地址: "1" 是, "0" 否 */
	private String is_default;

	public String getAddress() {
		return address;
	}

	public String getAddress_id() {
		return address_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public String getIs_default() {
		return is_default;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvince_id() {
		return province_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
}

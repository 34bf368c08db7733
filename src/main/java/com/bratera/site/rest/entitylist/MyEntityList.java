package com.bratera.site.rest.entitylist;

import com.bratera.site.rest.entity.AddrEntity;

import java.util.List;

/**
 * List payloads of the user centre.
 */
public class MyEntityList {

	/**
	 * The user's shipping addresses.
	 */
	public static class AddrListEntity {
		private List<AddrEntity> addresslist;

		public List<AddrEntity> getAddresslist() {
			return addresslist;
		}
	}
}

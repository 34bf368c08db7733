package com.bratera.site.rest.entitylist;

import com.bratera.site.rest.entity.AdDomain;

import java.util.List;

/**
 * The home page banners.
 */
public class AdDomainEntityList {
	private List<AdDomain> lists;

	public List<AdDomain> getLists() {
		return lists;
	}
}

package com.bratera.site.rest.entitylist;

import java.util.List;

/**
 * A list payload whose item type comes from the service method's declared type, so Gson builds
 * the items as that type.
 */
public class ExecuteResultEntityList<T> {
	private List<T> lists;

	public List<T> getLists() {
		return lists;
	}
}

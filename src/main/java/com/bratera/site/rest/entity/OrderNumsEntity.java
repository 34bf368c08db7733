package com.bratera.site.rest.entity;

/**
 * Payload of ordernums. The three counts are strings, so callers must parse them before doing
 * arithmetic, and each count is null when its key is absent.
 */
public class OrderNumsEntity {

	private String shipedCount;

	private String unShipCount;

	private String waitPayCount;

	public String getShipedCount() {
		return shipedCount;
	}

	public String getUnShipCount() {
		return unShipCount;
	}

	public String getWaitPayCount() {
		return waitPayCount;
	}

	public void setShipedCount(String shipedCount) {
		this.shipedCount = shipedCount;
	}

	public void setUnShipCount(String unShipCount) {
		this.unShipCount = unShipCount;
	}

	public void setWaitPayCount(String waitPayCount) {
		this.waitPayCount = waitPayCount;
	}
}

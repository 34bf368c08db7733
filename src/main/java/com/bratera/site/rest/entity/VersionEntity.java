package com.bratera.site.rest.entity;

/**
 * Payload of version: a download link and a version, both strings. Comparing versions as text
 * gives wrong ordering; for example, "1.10".compareTo("1.9") is negative because '1' sorts before
 * '9'.
 */
public class VersionEntity {
	private String downlink;
	private String version;

	public String getDownlink() {
		return downlink;
	}

	public String getVersion() {
		return version;
	}

	public void setDownlink(String downlink) {
		this.downlink = downlink;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}

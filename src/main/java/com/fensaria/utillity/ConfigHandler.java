/*
 * Holds a default version number, a bundle identifier and a parser flag, all starting unset.
 */
package com.fensaria.utillity;

public class ConfigHandler {
	private int defaultVersion;
	private String bundleId;
	private boolean prepareParser;

	public ConfigHandler() {
		this.defaultVersion = 0;
		this.bundleId = null;
		prepareParser = false;
	}
}

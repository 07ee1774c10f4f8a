/*
 * Platform hook telling whether a network connection is available.
 */
package com.rennovel.ddtr.platform;

public interface NetWorkProvider {
	public boolean isAvailable();
}

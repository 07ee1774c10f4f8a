/*
 * Formats a host can request; SoldaVio.show maps each to a controller call.
 */
package vn.soldavio.utils.action;

public enum AdFormat {
	INTERSTITIALS,
	POPUP,
	BUBLE,
}

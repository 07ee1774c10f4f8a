/*
 * Result kinds SoldaVio.complete switches on; DO_NOTHING reaches its ignored default.
 */
package vn.soldavio.utils.action;

public enum WebAction {
	DO_NOTHING,
	LOAD_INTERSTITIALS,
	LOAD_BUBLE,
	LOAD_POPUP,
}

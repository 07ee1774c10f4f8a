/*
 * Stand-in for the SoldaVio ad SDK's SoldaVioResponse: told when no SoldaVio ad was shown.
 */
package vn.soldavio.utils.listener;

import vn.soldavio.utils.action.AdAction;

public interface SoldaVioResponse {
	public void onClose(AdAction action);
}

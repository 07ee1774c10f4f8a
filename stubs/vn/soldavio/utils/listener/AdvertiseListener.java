/*
 * Stand-in for the SoldaVio ad SDK's AdvertiseListener: an activity that implements it hears what
 * the user did with an ad (Utils.responseCallback).
 */
package vn.soldavio.utils.listener;

import vn.soldavio.utils.action.ResponseAction;

public interface AdvertiseListener {
	public void onResponse(ResponseAction action);
}

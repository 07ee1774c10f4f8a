/*
 * Static shared state: the listener that SoldaVio and AdView register, plus an advertising id;
 * clearData resets both.
 */
package vn.soldavio.utils;

import vn.soldavio.utils.listener.AdvertiseListener;

public class GlobalVariable {

	public static AdvertiseListener advertiseListener = null;
	public static String advertisingId = "";

	public static void clearData() {
		advertiseListener = null;
		advertisingId = "";
	}
}

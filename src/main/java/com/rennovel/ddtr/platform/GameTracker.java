/*
 * Platform hook that sends analytics events and screen names; value may be null.
 */
package com.rennovel.ddtr.platform;

public interface GameTracker {
	public void sendEvent(String category, String action, String label, Long value);

	public void sendScreenName(String screenName);
}

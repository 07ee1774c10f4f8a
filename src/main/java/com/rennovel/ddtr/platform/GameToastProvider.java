/*
 * Platform hook that shows a short message for the given time.
 */
package com.rennovel.ddtr.platform;

public interface GameToastProvider {
	public void toast(String content, float time);
}

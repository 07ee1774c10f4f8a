package com.rennovel.ddtr.platform;

public interface GameAds {
	/**
	 * Called on every frame; loads a full-screen ad when none is ready.
	 */
	public void loadFullAds();

	public void showFullAdsLoaded();
}

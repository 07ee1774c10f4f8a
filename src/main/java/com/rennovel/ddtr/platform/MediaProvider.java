package com.rennovel.ddtr.platform;

public interface MediaProvider {
	/**
	 * Plays the intro, then runs onFinish on the render thread.
	 */
	public void introVideo(Runnable onFinish);

	public int getApplicationVolume();
}

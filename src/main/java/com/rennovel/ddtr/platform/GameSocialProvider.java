/*
 * Platform hooks for sharing, liking and logging out of Facebook; each share or like reports its
 * result through the matching nested callback.
 */
package com.rennovel.ddtr.platform;

public interface GameSocialProvider {
	public void share_facebook(ShareFacebookCallback callback);

	/**
	 * Same as the other share, but with an explicit link to share.
	 */
	public void share_facebook(String link, ShareFacebookCallback callback);

	public void like_facebook(LikeFacebookCallback callback);

	public void logOutFacebook();

	/**
	 * Called on the render thread.
	 */
	public static interface ShareFacebookCallback {
		public void onComplete(boolean result);
	}

	/**
	 * Called on the render thread.
	 */
	public static interface LikeFacebookCallback {
		public void onLiked(boolean success);
	}
}

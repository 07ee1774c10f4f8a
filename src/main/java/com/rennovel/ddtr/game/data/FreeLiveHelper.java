/*
 * Grants free lives for a social share or like. process starts at most one platform request at a
 * time, guarded by _lastID. On success it reports the bonus to the server, adds the configured
 * lives, marks the action done in UserInfo and notifies the listener. On failure it only clears
 * the guard. refresh rebuilds the availability map from the UserInfo flags. setCallback must be
 * called before a success arrives, because callback uses the listener directly.
 */
package com.rennovel.ddtr.game.data;

import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.GameSocialProvider;
import com.rennovel.httpconnect.Request;

import java.util.HashMap;

public class FreeLiveHelper {

	HashMap<FreeLiveItemID, Boolean> itemIdAvailable;
	public static final int BONUS_LIKE_FACEBOOK = 0;
	public static final int BONUS_SHARE_FACEBOOK = 1;
	public static final int BONUS_RATE_STORE = 2;

	FreeLiveHelperCallback freeLiveHelperCallback;

	public static enum FreeLiveItemID {
		SHARE_FACEBOOK, LIKE_FACEBOOK
	}

	/**
	 * Holds the item whose request is in flight, and null when idle; isProcessAvailable reports
	 * exactly this.
	 */
	FreeLiveItemID _lastID;

	public FreeLiveHelper() {
		itemIdAvailable = new HashMap<FreeLiveItemID, Boolean>();
		refresh();
	}

	public FreeLiveHelper setCallback(FreeLiveHelperCallback callback) {
		this.freeLiveHelperCallback = callback;
		return this;
	}

	public void refresh() {
		for (FreeLiveItemID id : FreeLiveItemID.values()) {
			switch (id) {
			case SHARE_FACEBOOK:
				itemIdAvailable.put(id, !UserInfo.getInstance().fb_shared());
				break;
			case LIKE_FACEBOOK:
				itemIdAvailable.put(id, !UserInfo.getInstance().fb_liked());
				break;
			}
		}
	}

	public void process(FreeLiveItemID id) {
		// A call made while another request is still pending does nothing.
		if (_lastID == null) {
			_lastID = id;
			switch (id) {
			case SHARE_FACEBOOK:
				GamePlatform.gameSocialProvider.share_facebook(new GameSocialProvider.ShareFacebookCallback() {
					@Override
					public void onComplete(boolean result) {
						if (result) {
							Request.getInstance().updateLiveFree(BONUS_SHARE_FACEBOOK);
							UserInfo.getInstance().setLife(
									UserInfo.getInstance().getLife() + GameConfig.FREE_LIKE_WHEN_SHARE_FACEBOOK);
							UserInfo.getInstance().set_fb_share(true);
							callback("Bạn đã được cộng " + GameConfig.FREE_LIKE_WHEN_SHARE_FACEBOOK + " lượt chơi!");
						} else {
							// Clearing here lets the user retry after a failed share or like.
							_lastID = null;
						}
					}
				});
				break;
			case LIKE_FACEBOOK:
				GamePlatform.gameSocialProvider.like_facebook(new GameSocialProvider.LikeFacebookCallback() {
					@Override
					public void onLiked(boolean success) {
						if (success) {
							Request.getInstance().updateLiveFree(BONUS_LIKE_FACEBOOK);
							UserInfo.getInstance().setLife(
									UserInfo.getInstance().getLife() + GameConfig.FREE_LIKE_WHEN_LIKE_FACEBOOK);
							UserInfo.getInstance().set_fb_liked(true);
							callback("Bạn đã được cộng " + GameConfig.FREE_LIKE_WHEN_LIKE_FACEBOOK + " lượt chơi!");
						} else {
							_lastID = null;
						}
					}
				});
				break;
			}
		}
	}

	private void callback(String result) {
		// Rebuilds availability from UserInfo before the listener runs, then clears _lastID so a
		// new request can start.
		refresh();
		if (_lastID != null) {
			freeLiveHelperCallback.success(_lastID, result);
		}

		_lastID = null;
	}

	public static interface FreeLiveHelperCallback {
		public void success(FreeLiveItemID itemId, String message);
	}

	public boolean isProcessAvailable() {
		return _lastID == null;
	}

	public boolean isItemIdAvailable(FreeLiveItemID id) {
		return itemIdAvailable.get(id);
	}

}

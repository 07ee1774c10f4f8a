/*
 * Stand-in for Facebook sign-in and sharing, which cannot be had here; used by both starts. Login
 * answers with the settings ddtr.fb.id and ddtr.fb.name, share and like complete, and the setting
 * ddtr.facebook=off makes every call fail. Answers reach the game on the render thread.
 */
package com.rennovel.ddtr.standin;

import com.badlogic.gdx.Gdx;
import com.rennovel.ddtr.platform.GameSocialProvider;
import com.rennovel.ddtr.platform.UserLoginProvider;

public class FacebookStandIn implements UserLoginProvider, GameSocialProvider {

	private static boolean on() {
		return !"off".equals(System.getProperty("ddtr.facebook"));
	}

	@Override
	public void loginFaceBook(final LoginFacebookCallback callback) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (on()) {
					callback.success(System.getProperty("ddtr.fb.id", "100001"), System.getProperty("ddtr.fb.name", "Bạn Facebook"));
				} else {
					callback.fail();
				}
			}
		});
	}

	@Override
	public void share_facebook(ShareFacebookCallback callback) {
		share_facebook("", callback);
	}

	@Override
	public void share_facebook(String link, final ShareFacebookCallback callback) {
		Gdx.app.log("Facebook", "share " + link);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				callback.onComplete(on());
			}
		});
	}

	@Override
	public void like_facebook(final LikeFacebookCallback callback) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				callback.onLiked(on());
			}
		});
	}

	@Override
	public void logOutFacebook() {
	}
}

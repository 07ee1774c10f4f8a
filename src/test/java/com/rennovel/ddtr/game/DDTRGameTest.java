package com.rennovel.ddtr.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.ParticleName;
import com.rennovel.ddtr.game.data.Session;
import com.rennovel.ddtr.game.menu.MenuScreen;
import com.rennovel.ddtr.game.play.PlayScreen;
import com.rennovel.httpconnect.ConnectionConfig;

import org.junit.Test;

public class DDTRGameTest {

	@Test
	public void startsOnTheLoginScreenWithEveryAssetWhenTheConfigCannotBeRead() {
		ConnectionConfig.CONFIG = "http://127.0.0.1:1/config";
		ConnectionConfig.MAIN_URL = "http://elsewhere.example";
		final HeadlessGame h = new HeadlessGame().start();
		try {
			final GameScreen screen = h.screen();
			h.waitUntil("the login screen", () -> screen.loginScreen != null && screen.loginScreen.hasParent(), 20);
			assertEquals(ConnectionConfig.MAIN_URL_HOST, ConnectionConfig.MAIN_URL);
			h.run(() -> {
				float w = screen.getEngine().getWidth(), hh = screen.getEngine().getHeight();
				screen.mainScreen.addActor(new MenuScreen(w, hh, screen.getEngine().getShapeRenderer(), null, null, null));
				PlayScreen play = new PlayScreen(w, hh, screen.getEngine().getShapeRenderer());
				play.reset(new Session());
				screen.mainScreen.addActor(play);
				for (ParticleName name : ParticleName.values()) {
					assertNotNull(Assets.getInstance().getParticleEffect(name));
				}
			});
			HeadlessGame.sleep(0.5f);
			h.run(() -> screen.mainScreen.clearChildren());
		} finally {
			h.stop();
		}
	}
}

/*
 * Checks that the game still reaches its login screen when the config address refuses connections,
 * and that MAIN_URL then falls back to MAIN_URL_HOST. It builds the listed menu groups, dialogs,
 * gift groups and a play screen against the loaded assets, and checks that each particle effect
 * resolves. Finally it checks that a LoadingScreen reaches complete() while adding its actions
 * only on the HeadlessApplication thread.
 */
package com.rennovel.ddtr.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.ParticleName;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.rennovel.ddtr.game.actor.CardChoiceTable;
import com.rennovel.ddtr.game.actor.GameDialogPost;
import com.rennovel.ddtr.game.data.Session;
import com.rennovel.ddtr.game.menu.FreeLiveGroup;
import com.rennovel.ddtr.game.menu.MailBox;
import com.rennovel.ddtr.game.menu.RankGroup;
import com.rennovel.ddtr.game.menu.ScoreGroup;
import com.rennovel.ddtr.game.play.GiftGroup;
import com.rennovel.ddtr.game.menu.MenuScreen;
import com.rennovel.ddtr.game.play.PlayScreen;
import com.rennovel.ddtr.standin.GameServer;
import com.rennovel.httpconnect.ConnectionConfig;

import org.junit.Test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DDTRGameTest {

	@Test
	public void startsOnTheLoginScreenWithEveryAssetWhenTheConfigCannotBeRead() throws Exception {
		final HeadlessGame h = new HeadlessGame();
		// Started so that h.stop() in the finally block has a server to stop; launch, unlike
		// start, does not point CONFIG at it.
		h.server = new GameServer(HeadlessGame.data()).start(0);
		// Nothing listens there.
		ConnectionConfig.CONFIG = "http://127.0.0.1:1/config";
		// Set to a value the game has to replace, so the assert below shows that the fallback to
		// MAIN_URL_HOST ran.
		ConnectionConfig.MAIN_URL = "http://elsewhere.example";
		h.launch();
		try {
			final GameScreen screen = h.screen();
			// Polled on the render thread for up to 20 s.
			h.waitUntil("the login screen", () -> screen.loginScreen != null && screen.loginScreen.hasParent(), 20);
			assertEquals(ConnectionConfig.MAIN_URL_HOST, ConnectionConfig.MAIN_URL);
			final RankGroup[] rank = new RankGroup[1];
			// Runs on the render thread, where GL calls belong; the mock GL records any other
			// thread that binds a texture.
			h.run(() -> {
				float w = screen.getEngine().getWidth(), hh = screen.getEngine().getHeight();
				ShapeRenderer renderer = screen.getEngine().getShapeRenderer();
				MenuScreen menu = new MenuScreen(w, hh, renderer, null, null, null);
				menu.openShop();
				rank[0] = new RankGroup(w, hh, renderer);
				menu.addActor(rank[0]);
				menu.addActor(new FreeLiveGroup(w, hh, renderer));
				menu.addActor(MailBox.create(w, hh, renderer));
				menu.addActor(new ScoreGroup(w, hh, renderer));
				menu.addActor(GameDialogPost.create(w, hh, renderer, "Thẻ", null));
				menu.addActor(CardChoiceTable.create(w, hh, renderer, 10000, null));
				// Both gift types are built, 0 with 2 lives and 1 with an amount of 10000.
				menu.addActor(GiftGroup.create(w, hh, new GiftGroup.GiftGroupParameter().setType(0).setLive(2), renderer, null));
				menu.addActor(GiftGroup.create(w, hh, new GiftGroup.GiftGroupParameter().setType(1).setAmount(10000), renderer, null));
				screen.mainScreen.addActor(menu);
				PlayScreen play = new PlayScreen(w, hh, screen.getEngine().getShapeRenderer());
				play.reset(new Session());
				screen.mainScreen.addActor(play);
				// Each ParticleName has to resolve to a loaded effect.
				for (ParticleName name : ParticleName.values()) {
					assertNotNull(Assets.getInstance().getParticleEffect(name));
				}
			});
			// Closed, the rank stops asking the server that cannot be reached.
			h.run(() -> rank[0].exit());
			// Gives the rank half a second to exit before the screen is cleared.
			HeadlessGame.sleep(0.5f);
			h.run(() -> screen.mainScreen.clearChildren());

			// The config failure moves the loading screen on from the render thread.
			final Set<String> threads = ConcurrentHashMap.newKeySet();
			final CountDownLatch done = new CountDownLatch(1);
			// The anonymous subclass records the thread of each addAction call; 1280x720 matches
			// the headless screen size.
			h.run(() -> screen.mainScreen.addActor(new LoadingScreen(1280, 720, screen.getEngine().getShapeRenderer(),
					new LoadingScreen.LoadingResponse() {
						public void complete(boolean isLogined) {
							done.countDown();
						}

						public void fail(String msg) {
						}
					}) {
				@Override
				public void addAction(Action action) {
					threads.add(Thread.currentThread().getName());
					super.addAction(action);
				}
			}));
			// complete() has to arrive within 20 s; fail() is left empty, so only the complete
			// path counts.
			assertTrue(done.await(20, TimeUnit.SECONDS));
			// Exactly one thread name was seen, the headless render thread.
			assertEquals(Set.of("HeadlessApplication"), threads);
		} finally {
			// Stops the game and the server even when an assert fails.
			h.stop();
		}
	}
}

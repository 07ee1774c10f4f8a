/*
 * Checks DialogScreen, whose single reset method takes every input. Null, a plain string, a
 * request with no identifier, and a request sent before any font are each refused with
 * IllegalArgumentException, and no child is added. Once textures and fonts have been handed over,
 * each shown request becomes one Dialog child. A DISMISS request then removes only the dialog
 * whose identifier matches.
 */
package com.rennovel.ddtr.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureName;

import org.junit.Test;

public class DialogScreenTest {

	/**
	 * Builds a request with no-op positive and negative actions, so that requests differ only in
	 * identifier and type.
	 */
	private static DialogRequest request(DialogIdentifier identifier, int type) {
		return DialogRequest.build().setIdentifier(identifier).setType(type).setTitle("?")
				.setPositive("Đồng ý", () -> {
				}).setNegative("Không", () -> {
				});
	}

	@Test
	public void refusesWhatItCannotShow() {
		HeadlessGame.headless();
		// The constructor builds scene actors at 1280x720, so the headless backend must be set up
		// first.
		DialogScreen screen = new DialogScreen(1280, 720, new ShapeRenderer());
		assertThrows(IllegalArgumentException.class, () -> screen.reset(null));
		assertThrows(IllegalArgumentException.class, () -> screen.reset("text"));
		assertThrows(IllegalArgumentException.class, () -> screen.reset(request(null, DialogRequest.SHOW)));
		// No default font yet.
		assertThrows(IllegalArgumentException.class, () -> screen.reset(request(GameDialogIdentifier.BUY_LIFE, DialogRequest.SHOW)));
		assertEquals(0, screen.getChildren().size);
	}

	@Test
	public void showsRequestsAndDismissesOnlyThoseWithTheSameIdentifier() {
		HeadlessGame.headless();
		DialogScreen screen = new DialogScreen(1280, 720, new ShapeRenderer());
		// Both textures and both fonts are given before any request; without a font, a request is
		// refused, as the first test shows.
		screen.reset(TextureName.RIGHT);
		screen.reset(TextureName.WRONG);
		screen.reset(FontName.NORMAL_BOLD);
		screen.reset(FontName.BIG_BOLD);
		DialogRequest buy = request(GameDialogIdentifier.BUY_LIFE, DialogRequest.SHOW);
		DialogRequest update = request(GameDialogIdentifier.ASK_UPDATE, DialogRequest.SHOW);
		screen.reset(buy);
		screen.reset(update);
		assertEquals(2, screen.getChildren().size);

		screen.reset(request(GameDialogIdentifier.BUY_LIFE, DialogRequest.DISMISS));
		// Two half-second steps give the dismissed dialog one second of acting before the child
		// count is checked.
		screen.act(0.5f);
		screen.act(0.5f);
		assertEquals(1, screen.getChildren().size);
		assertSame(update, ((Dialog) screen.getChildren().first()).request);
	}
}

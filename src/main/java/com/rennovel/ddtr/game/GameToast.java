/*
 * Shows one message at a time on a semi-transparent board. A toast fades in over 0.3 s, holds for
 * the given time, fades out over 0.3 s and hides. Calls that arrive while one is showing are
 * dropped, not queued.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

public class GameToast extends GroupElement {

	Label text;
	boolean active;

	public GameToast() {
		GameSprite board = new GameSprite(0, 0, Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.HUD).findRegion("board-chude2"));
		// Stretches the board to 1.5 times its width, and the group takes the board's size so
		// callers can centre it.
		board.setSize(board.getWidth() * 1.5f, board.getHeight());
		setSize(board.getWidth(), board.getHeight());
		text = new Label("", new Label.LabelStyle(Assets.getInstance()
				.getFont(FontName.NORMAL_BOLD), Color.WHITE));
		text.setAlignment(Align.center);
		text.setPosition(getWidth() / 2, getHeight() / 2);
		board.getColor().a = 0.8f;
		addActor(board);
		addActor(text);
		setVisible(false);
		// The toast ignores touches, so taps reach the actors beneath it.
		setTouchable(Touchable.disabled);
	}

	public void toast(final String content, float time) {
		// Only the final run action clears active. For example, toast("x", 2) blocks other toasts
		// for about 2.6 s.
		if (!active) {
			active = true;
			text.setText(content);
			// Group alpha is reset to 0 so every fade-in starts fully transparent.
			getColor().a = 0;
			addAction(Actions.sequence(Actions.visible(true),
					Actions.alpha(1, 0.3f), Actions.delay(time),
					Actions.alpha(0, 0.3f), Actions.visible(false),
					Actions.run(new Runnable() {
						public void run() {
							active = false;
						}
					})));
		}
	}
}

/*
 * HUD panel that shows the player's name, money and lives beside icons and slides in and out from
 * the left edge. The constructor lays out the board, three icon and label rows and an info button
 * that toggles the slide. The update handler compares cached copies with UserInfo each frame and
 * only sets label text when a value changes. A flag forces money and lives to be drawn on the
 * first frame.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.UserInfo;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class UserInfoScreen extends GameScene {

	IUpdateHandler update = new IUpdateHandler() {

		// Forces the first frame to write money and lives even when they match the cached default
		// of 0.
		boolean first = true;

		@Override
		public void update(float delta) {
			UserInfo userInfo = UserInfo.getInstance();

			// The cache stays null while UserInfo has no name, so the name is retried on each
			// frame until one appears.
			if (name_clone == null) {
				name_clone = userInfo.getName();
				if (name_clone != null) {
					// Names of seven or more characters keep their first six, so "Player01" shows
					// as "Player...".
					if (name_clone.length() >= 7) {
						labels[NAME].setText(name_clone.substring(0, 6) + "...");
					} else
						labels[NAME].setText(name_clone);
				}
			} else if (!name_clone.equalsIgnoreCase(userInfo.getName())) {
				name_clone = userInfo.getName();
				if (name_clone.length() >= 7) {
					labels[NAME].setText(name_clone.substring(0, 6) + "...");
				} else
					labels[NAME].setText(name_clone);
			}

			if (money_clone != userInfo.getMoney() || first) {
				money_clone = userInfo.getMoney();
				labels[MONEY].setText("" + money_clone);
			}

			// With no payment method enabled, the life label reads "free", set once on the first
			// frame, and lives are never shown.
			if (!GameConfig.PAYMENT_CARD && !GameConfig.PAYMENT_IAP
					&& !GameConfig.PAYMENT_SMS) {
				if (first)
					labels[LIFE].setText("free");
			} else {
				if (life_clone != userInfo.getLife() || first) {
					life_clone = userInfo.getLife();
					labels[LIFE].setText("" + life_clone);
				}
			}

			first = false;
		}

		@Override
		public void reset() {
		}
	};

	/**
	 * Indexes into labels, in the same order as dataNames below.
	 */
	private static final int NAME = 0;
	private static final int MONEY = 1;
	private static final int LIFE = 2;

	private String name_clone;
	private long money_clone;
	private long life_clone;

	GroupElement mainContent;
	Label[] labels;

	public UserInfoScreen(float width, float height,
			final ShapeRenderer shapeRenderer) {
		setSize(width, height);
		// Only children take touches, so the empty area of this full-size scene does not block
		// input.
		this.setTouchable(Touchable.childrenOnly);

		mainContent = new GroupElement();
		GameSprite sprite_info_panel = new GameSprite(
				0,
				0,
				Assets.getInstance()
						.getTextureAtlas(TextureAtlasName.HUD).findRegion("board"));
		mainContent.setSize(sprite_info_panel.getWidth(),
				sprite_info_panel.getHeight());

		// Atlas region names for the icons; their order sets the rows for NAME, MONEY and LIFE.
		String dataNames[] = { "player", "coin", "heart" };
		GameSprite sprites[] = new GameSprite[dataNames.length];
		labels = new Label[dataNames.length];
		// Row centres at 5/6, 1/2 and 1/6 of the board height; a board 120 high gives y = 100, 60
		// and 20, with the name row on top.
		float positions[] = { mainContent.getHeight() * 5 / 6,
				mainContent.getHeight() / 2, mainContent.getHeight() / 6, };

		// Every icon is centred on x = 65 within the panel.
		float alignSpriteToX = 65f;

		for (int i = 0; i < dataNames.length; i++) {
			sprites[i] = new GameSprite(
					0,
					0,
					Assets.getInstance()
							.getTextureAtlas(TextureAtlasName.HUD).findRegion(dataNames[i]));

			labels[i] = new Label("", new Label.LabelStyle(Assets.getInstance()
					.getFont(FontName.NORMAL), Color.WHITE));

			sprites[i].setPosition(alignSpriteToX - sprites[i].getWidth() / 2,
					positions[i] - sprites[i].getHeight() / 2);

			labels[i].setAlignment(Align.left);
			labels[i].setBounds(0, 0, mainContent.getWidth(), 0);
			// Each label starts 5 px to the right of its icon, at the icon's vertical centre.
			labels[i].setPosition(sprites[i].getX() + sprites[i].getWidth()
					+ 5f, sprites[i].getY() + sprites[i].getHeight() / 2);
		}

		GameSprite sprite_info_button = new GameSprite(
				0,
				0,
				Assets.getInstance()
						.getTextureAtlas(TextureAtlasName.HUD)
						.findRegion("info"));
		GameButtonAbstract info_button = new GameButtonAbstract(
				sprite_info_button.getWidth(), sprite_info_button.getHeight(),
				new GameButtonAbstract.ButtonClicked() {

					@Override
					public void clicked() {
						// The panel is open at x = -20 and closed at x = -width; a tap slides it
						// to the other end over 0.5 s, and clearing actions lets a tap reverse a
						// slide that is still moving.
						if (mainContent.getX() < -20f) {
							mainContent.clearActions();
							mainContent.addAction(Actions.moveTo(-20f,
									mainContent.getY(), 0.5f,
									Interpolation.pow2Out));
						} else {
							mainContent.clearActions();
							mainContent.addAction(Actions.moveTo(
									-mainContent.getWidth(), mainContent.getY(),
									0.5f, Interpolation.pow2In));
						}
					}
				});
		info_button.addActor(sprite_info_button);
		info_button.setOrigin(0, info_button.getHeight() / 2);
		// Placed just past the board's right edge, so when the panel is at -width the button sits
		// at x = 0 and stays reachable.
		info_button.setPosition(mainContent.getWidth(),
				mainContent.getHeight() / 2 - info_button.getHeight() / 2);

		// Adding order sets draw order: board at the back, then icons and labels, then the button
		// on top.
		mainContent.addActor(sprite_info_panel);
		for (GameSprite sprite : sprites) {
			mainContent.addActor(sprite);
		}
		for (Label label : labels) {
			mainContent.addActor(label);
		}
		mainContent.addActor(info_button);
		addActor(mainContent);

		// Starts closed, off-screen to the left and centred vertically.
		mainContent.setPosition(-mainContent.getWidth(),
				getHeight() / 2 - mainContent.getHeight() / 2);
		registerUpdateHandler(update);
	}

}

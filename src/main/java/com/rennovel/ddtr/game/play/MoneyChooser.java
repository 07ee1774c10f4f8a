/*
 * Draws a vertical bet slider and turns a drag along it into a bet that is a fraction of the
 * current total money. A touch on the enlarged tab area marks the slider pressed, lifts the amount
 * label and calls the listener's tapped(). Dragging turns the touch height into a fraction from 0
 * to 1 and passes it to change(). change() moves the money marker and label, rounds the bet down
 * to PLAY_MONEY_ATOM and crops the fill bar to that height. refresh() lets outside code set the
 * total and the bet, and releasing the first pointer calls up().
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.SoundName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.data.GameConfig;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class MoneyChooser extends GroupElement {

	/**
	 * Bet last worked out by change(), always a whole multiple of PLAY_MONEY_ATOM once change()
	 * has run.
	 */
	int chooser_money;
	int current_total_money;

	TextureRegion moneyRangeRegion;
	/**
	 * Full, uncropped copy of the fill bar; change() crops moneyRangeRegion from it, so the source
	 * is never shrunk.
	 */
	TextureRegion baseMoneyRangeRegion;

	int maxRangeRegionHeight;

	GameSprite moneyRangeSprite;
	GameSprite money;
	Group moneyLabelGroup;
	Label moneyLabel;

	GroupElement tab;
	boolean pressed;

	float minY;
	float maxY;

	/**
	 * Extra touch margin above and below the bar; touchDragged subtracts it to get back into this
	 * group's coordinates.
	 */
	float padTap = 0;

	/**
	 * Never drawn; its X is used as an animated number, the gap between the money marker and its
	 * label (1 at rest, 50 while pressed).
	 */
	Actor offsetActor;

	MoneyChooserListener moneyChooserListener;

	public MoneyChooser(MoneyChooserListener moneyChooserListener) {
		this.moneyChooserListener = moneyChooserListener;
		GameSprite sprite = new GameSprite(0, 0, Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.HUD)
				.findRegion("thanhcuoc"));

		moneyRangeRegion = new TextureRegion(Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.HUD)
				.findRegion("thanhcuoc2"));

		baseMoneyRangeRegion = new TextureRegion(Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.HUD)
				.findRegion("thanhcuoc2"));

		// Read before the height is zeroed on the next line, so the bar starts empty but keeps its
		// full height for cropping.
		maxRangeRegionHeight = moneyRangeRegion.getRegionHeight();

		moneyRangeRegion.setRegionHeight(0);

		moneyRangeSprite = new GameSprite(0, 0, moneyRangeRegion);

		money = new GameSprite(0, 0, Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.SLOT).findRegion("tien-cuoc"));

		moneyLabelGroup = new Group();

		GameSprite moneyLabelSprite = new GameSprite(0, 0, Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.SLOT).findRegion("money"));

		moneyLabel = new Label("", new Label.LabelStyle(Assets.getInstance().getFont(
				FontName.NORMAL_BOLD), new Color(1.0f, 0, 0.627451f, 1.0f)));

		moneyLabelGroup.addActor(moneyLabelSprite);
		moneyLabelGroup.addActor(moneyLabel);

		moneyLabelGroup.setSize(moneyLabelSprite.getWidth(),
				moneyLabelSprite.getHeight());

		setSize(sprite.getWidth(), sprite.getHeight());

		padTap = 100;

		tab = new GroupElement();
		// Tab is 50 px wider and 2 * padTap taller than the bar and centred on it, so its bottom
		// sits at y = -padTap.
		tab.setSize(getWidth() + 50, getHeight() + padTap * 2);
		tab.setPosition(getWidth() / 2 - tab.getWidth() / 2, getHeight() / 2
				- tab.getHeight() / 2);

		minY = 0;
		// Usable drag range is 0 to height - 40; change() scales by it, so a fraction of 1 puts
		// the marker near the top.
		maxY = getHeight() - 40;

		offsetActor = new Actor();
		offsetActor.setX(1);

		addActor(offsetActor);
		addActor(sprite);
		addActor(moneyRangeSprite);
		addActor(money);
		addActor(moneyLabelGroup);
		// Added last, so the tab is on top and takes the touches.
		addActor(tab);

		moneyRangeSprite.setPosition(getWidth() / 2 - moneyRangeSprite.getWidth()
				/ 2, getHeight() / 2 - moneyRangeSprite.getHeight() / 2);

		change(0);

		tab.addListener(new InputListener() {


			Vector2 temp = new Vector2();

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean ret = true;

				// Only pointer 0 starts a press; any other touch goes to InputListener's default
				// touchDown, which returns false, so no drag or up events follow for that touch.
				if (pointer == 0 && !pressed) {
					pressed = true;
					offsetActor.clearActions();
					// Moving offsetActor to X 50 widens the marker-to-label gap that change()
					// reads during a drag.
					offsetActor.addAction(Actions.moveTo(50, 0, 0.5f,
							Interpolation.pow2Out));

					moneyLabelGroup.clearActions();
					moneyLabelGroup
							.addAction(Actions.moveTo(getWidth() / 2
									- moneyLabelGroup.getWidth() / 2,
									money.getY() + money.getHeight() + 50,
									0.5f, Interpolation.pow2Out));

					moneyChooserListener.tapped();
                }
				else {
                    ret = super.touchDown(event, x, y, pointer, button);
                }

				return ret;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (pointer == 0 && pressed) {
					pressed = false;

					moneyChooserListener.up();

					offsetActor.clearActions();
					// Gap snaps back to 1 and the label slides down to sit just above the marker.
					offsetActor.setX(1);
					moneyLabelGroup.clearActions();
					moneyLabelGroup.addAction(Actions.moveTo(getWidth() / 2
							- moneyLabelGroup.getWidth() / 2,
							money.getY() + money.getHeight() + 1, 0.5f,
							Interpolation.pow2Out));
				}
				super.touchUp(event, x, y, pointer, button);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				if (pointer == 0 && pressed) {
					// Subtracting padTap turns tab-local y into group y, since the tab starts
					// padTap below the group.
					temp.set(x, y - padTap);

					float touchY = MathUtils.clamp(temp.y, minY, maxY);

					// Example: maxY 160 and a touch at group y 80 give 80 / 160 = 0.5.
					change((touchY / maxY));
					// Plays the drag sound only if at least 0.5 s have passed since the last one.
					soundPlay.reset();
				}

				super.touchDragged(event, x, y, pointer);
			}
		});

		registerUpdateHandler(soundPlay);
	}

	/**
	 * Drops the pressed state without calling up() or resetting the label; returns whether it had
	 * been pressed.
	 */
	public boolean deActive() {
		boolean ret = false;
		if (pressed) {
			pressed = false;
			ret = true;
		}
		return ret;
	}

	private void change(float percentage) {

		money.setPosition(getWidth() / 2 - money.getWidth() / 2, maxY
				* percentage - money.getHeight() / 2 + 10);

		// Clears any running moveTo or effect() pulse so it cannot override the position set here.
		moneyLabelGroup.clearActions();
		moneyLabelGroup.setPosition(getWidth() / 2
				- moneyLabelGroup.getWidth() / 2,
				money.getY() + money.getHeight() + offsetActor.getX());

		// bets are rounded down to multiples of 5
		chooser_money = (int) (1.0f * current_total_money * percentage);
		// The float product is truncated first; for example total 1000 and fraction 0.333 give
		// 333, and this step then cuts it to the nearest lower multiple of PLAY_MONEY_ATOM.
		chooser_money = chooser_money / GameConfig.PLAY_MONEY_ATOM * GameConfig.PLAY_MONEY_ATOM;


		moneyLabel.setText("" + chooser_money + " triệu");
		// Laid out before the glyph size is read, so the size matches the new text.
		moneyLabel.layout();
		moneyLabel.setSize(moneyLabel.getGlyphLayout().width,
                moneyLabel.getGlyphLayout().height);

		moneyLabel.setPosition(moneyLabelGroup.getWidth() / 2 - moneyLabel.getWidth() / 2, moneyLabelGroup.getHeight()/2 - moneyLabel.getHeight()/2);

		// Keeps the bottom part of the bar: full height 200 and fraction 0.5 give source y 100 and
		// height 100.
		moneyRangeRegion.setRegion(baseMoneyRangeRegion, 0,
                maxRangeRegionHeight
                        - (int) (maxRangeRegionHeight * percentage),
				moneyRangeRegion.getRegionWidth(),
				(int) (maxRangeRegionHeight * percentage));

		moneyRangeSprite.changeRegion(moneyRangeRegion);
		// Placed with the full height, not the cropped one, so the bottom stays fixed and the fill
		// grows upward.
		moneyRangeSprite.setPosition(
				getWidth() / 2 - moneyRangeSprite.getWidth() / 2,
				getHeight() / 2 - baseMoneyRangeRegion.getRegionHeight() / 2);
	}

	public void refresh(int currentTotalMoney, int chooserMoney) {
		current_total_money = currentTotalMoney;
		chooser_money = chooserMoney;

		// The bet is turned back into a percentage and re-rounded, e.g. 37 of 100 becomes 35; with
		// no money left the slider stands at 0.
		change(current_total_money == 0 ? 0 : 1.0f * chooser_money / current_total_money);
	}

	/**
	 * delaySound grows by each frame's dt; touchDragged calls reset(), which plays the sound and
	 * restarts the count at most every 0.5 s.
	 */
	IUpdateHandler soundPlay = new IUpdateHandler() {

		float delaySound;

		@Override
		public void update(float dt) {
			delaySound += dt;
		}

		@Override
		public void reset() {
			if (delaySound >= 0.5f) {
				delaySound = 0;
				SoundManager.getInstance().playSound(SoundName.KEO_TIEN);
			}
		}
	};

	/**
	 * Quick pulse to 1.3x and back over 0.2 s; the next change() clears the label's pulse.
	 */
	public void effect() {
		money.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.1f),
				Actions.scaleTo(1, 1, 0.1f)));
        moneyLabelGroup.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.1f),
                Actions.scaleTo(1, 1, 0.1f)));
    }

	/**
	 * tapped() runs when pointer 0 presses the tab and up() when it is released.
	 */
	public static interface MoneyChooserListener {
		void tapped();
		void up();
	}

}

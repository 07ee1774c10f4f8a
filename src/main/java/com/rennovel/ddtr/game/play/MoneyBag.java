/*
 * Shows a money total and a pile of coin sprites. The label is refreshed by a per-frame update
 * handler that polls `MoneyData.getTotal()`. Coins are pooled sprites stacked in layers of four;
 * they are added, removed from the top or faded out. `getNextMoneySpritePosition` predicts where
 * the next coin will land, using the same layout as `increaseMoneySprite`.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.PoolableGameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class MoneyBag extends GroupElement {
	MoneyData data;
	Label moneyLabel;
	Group moneySpriteGroup;
	Group hideSpriteGroup;
	int currentMoney;

	/**
	 * Both sprite groups get the same offset, so a coin moved from one to the other in
	 * `hideAllMoneySprite` keeps its screen position. The bag starts with 40 coins.
	 */
	public MoneyBag(MoneyData moneyData) {
		this.data = moneyData;
		this.moneyLabel = new Label("", new Label.LabelStyle(Assets.getInstance().getFont(FontName.BIG_BOLD), Color.WHITE));
		this.moneySpriteGroup = new Group();
		this.moneySpriteGroup.moveBy(-50, 30);
		this.hideSpriteGroup = new Group();
		this.hideSpriteGroup.moveBy(-50, 30);

		this.addActor(moneyLabel);
		this.addActor(moneySpriteGroup);
		this.addActor(hideSpriteGroup);
		this.registerUpdateHandler(moneyUpdate);

		this.resetMoneySprite(40);

	}

	public void increaseMoneySprite(float visibleDelay) {
		// `n` is the coin count before this add, so it is the new coin's index.
		int n = this.moneySpriteGroup.getChildren().size;

		Pool<PoolableGameSprite> pool = Pools.get(PoolableGameSprite.class);
		PoolableGameSprite p = pool.obtain();
		// A pooled sprite may still carry actions from earlier use; clearing them keeps a pending
		// fade or removal from hitting the reused coin.
		p.clearActions();
		p.setPool(pool);

		p.changeRegion(Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("money2"));
		this.moneySpriteGroup.addActor(p);

		// `c` is the layer, raised 7 units per layer, and `r` is the slot within the layer. For
		// example, n = 5 gives layer 1, slot 1: x offset 12 and y offset -height + 17 + 7.
		int c = n / 4;
		int r = n % 4;
		float xOffset = 12;
		float yOffset = 17;
		float hOffset = 7;

		float offsetX = 0;
		float offsetY = 0;

		if (r == 0)// bottom center
		{
			offsetX = 0;
			offsetY = 0 + c * hOffset;
		} else if (r == 1) {
			offsetX = xOffset;
			offsetY = -p.getHeight() + yOffset + c * hOffset;

		} else if (r == 2) {
			offsetX = xOffset - p.getWidth();
			offsetY = -p.getHeight() + yOffset + c * hOffset;
		} else {
			offsetX = xOffset - p.getWidth() + xOffset;
			offsetY = -p.getHeight() - p.getHeight() + yOffset + yOffset + c * hOffset;
		}

		p.setPosition(this.moneySpriteGroup.getWidth() / 2 - p.getWidth() / 2 + offsetX, this.moneySpriteGroup.getHeight() / 2 - p.getHeight() / 2
				+ offsetY);

		// The coin is placed at once but shown only after `visibleDelay`, so it can appear when
		// something animated toward it arrives.
		p.setVisible(false);

		p.addAction(Actions.sequence(Actions.delay(visibleDelay), Actions.visible(true)));
	}

	/**
	 * Must mirror the slot math in `increaseMoneySprite`; here the sizes come from the atlas
	 * region because no sprite exists yet. The result is in stage coordinates.
	 */
	public void getNextMoneySpritePosition(Vector2 result) {
		int n = this.moneySpriteGroup.getChildren().size;

		TextureRegion temp = Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("money2");
		final int pWidth = temp.getRegionWidth();
		final int pHeight = temp.getRegionHeight();

		int c = n / 4;
		int r = n % 4;
		float xOffset = 12;
		float yOffset = 17;
		float hOffset = 7;

		float offsetX = 0;
		float offsetY = 0;

		if (r == 0)// bottom center
		{
			offsetX = 0;
			offsetY = 0 + c * hOffset;
		} else if (r == 1) {
			offsetX = xOffset;
			offsetY = -pHeight + yOffset + c * hOffset;

		} else if (r == 2) {
			offsetX = xOffset - pWidth;
			offsetY = -pHeight + yOffset + c * hOffset;
		} else {
			offsetX = xOffset - pWidth + xOffset;
			offsetY = -pHeight - pHeight + yOffset + yOffset + c * hOffset;
		}

		result.set(this.moneySpriteGroup.getWidth() / 2 - pWidth / 2 + offsetX, this.moneySpriteGroup.getHeight() / 2 - pHeight / 2 + offsetY);
		this.moneySpriteGroup.localToStageCoordinates(result);
	}

	public void hideAllMoneySprite() {
		while (this.moneySpriteGroup.getChildren().size > 0) {
			// `peek` takes the most recently added coin. Adding it to the other group removes it
			// from this one, which is what makes the loop end.
			Actor a = this.moneySpriteGroup.getChildren().peek();
			this.hideSpriteGroup.addActor(a);
			// Alpha is restored to 1 before removal, so a reused sprite is not left transparent.
			a.addAction(Actions.sequence(Actions.alpha(0, 0.3f), Actions.visible(false), Actions.alpha(1), Actions.removeActor()));
		}
	}

	/**
	 * Empties the pile, then rebuilds it with `i` coins that appear immediately.
	 */
	public void resetMoneySprite(int i) {
		while (this.moneySpriteGroup.getChildren().size > 0) {
			this.decreaseMoneySprite(null);
		}

		for (int j = 0; j < i; j++) {
			this.increaseMoneySprite(0f);
		}
	}

	public boolean hasMoneySprite() {
		return this.moneySpriteGroup.getChildren().size > 0;
	}

	/**
	 * Removes the top coin and returns true, or returns false when the pile is empty. If
	 * `startPoint` is non-null, it receives the coin's bottom-left corner in stage coordinates, as
	 * a start for a fly-out animation.
	 */
	public boolean decreaseMoneySprite(Vector2 startPoint) {
		boolean result = false;
		if (this.moneySpriteGroup.getChildren().size > 0) {
			Actor a = this.moneySpriteGroup.getChildren().peek();
			if (startPoint != null) {
				startPoint.set(a.getX(), a.getY());
				this.moneySpriteGroup.localToStageCoordinates(startPoint);
			}
			a.remove();
			result = true;
		}

		return result;
	}

	IUpdateHandler moneyUpdate = new IUpdateHandler() {

		@Override
		public void update(float delta) {
			// Text is relaid out only when the total changes, not every frame. A total of zero or
			// less shows an empty label.
			if (currentMoney != data.getTotal()) {
				currentMoney = data.getTotal();
				moneyLabel.setText(currentMoney > 0 ? currentMoney + " triệu" : "");
				moneyLabel.layout();
				moneyLabel.setSize(moneyLabel.getGlyphLayout().width, moneyLabel.getGlyphLayout().height);
				moneyLabel.setPosition(0, 0);
			}
		}

		@Override
		public void reset() {

		}

	};
}

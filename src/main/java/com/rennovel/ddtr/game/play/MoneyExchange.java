/*
 * Animates money sprites between a bag and its slots until each slot shows currentMoney /
 * PLAY_MONEY_ATOM sprites. Each frame the update handler calls check() for every slot. check()
 * moves at most one sprite, and only while no flying sprite is a child, so moves happen one at a
 * time. complete() reports when every slot matches, and DAT_TIEN plays at most once per second
 * while sprites move.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.SoundName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.data.GameConfig;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.PoolableGameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class MoneyExchange extends GroupElement {

	MoneyBag bag;
	Array<MoneySlot> slots = new Array<MoneySlot>(4);

	Vector2 position = new Vector2();

	public MoneyExchange() {
        registerUpdateHandler(manage);
	}

	public void apply(MoneyBag bag, Array<MoneySlot> slots) {
		this.bag = bag;
		// Appends, keeping any slots already held.
		this.slots.addAll(slots);
	}

	// moves one money sprite between bag and slot; returns true if one was moved
	private boolean check(MoneyBag bag, MoneySlot slot) {
		boolean ret = true;
		// A flying sprite removes itself after 0.05 s, so an empty child list means the last move
		// has ended.
		if (bag != null && slot != null && getChildren().size == 0) {
			int needSprite = slot.currentMoney / GameConfig.PLAY_MONEY_ATOM;
			int totalSprite = slot.getTotalMoneySprite();

			if (needSprite > totalSprite && bag.hasMoneySprite()) {
				// position is shared scratch space, so the start point is copied out before the
				// next call overwrites it.
				bag.decreaseMoneySprite(position);
				float currentX = position.x;
				float currentY = position.y;

				slot.getNextMoneySpritePosition(position);
				float nextX = position.x;
				float nextY = position.y;

				animate(currentX, currentY, nextX, nextY);

				// Passes the same 0.05 used as the flight time in animate().
				slot.increaseMoneySprite(0.05f);

				return ret;
			}
			else if (needSprite < totalSprite && slot.hasMoneySprite()) {

				slot.decreaseMoneySprite(position);
				float currentX = position.x;
				float currentY = position.y;

				bag.getNextMoneySpritePosition(position);
				float nextX = position.x;
				float nextY = position.y;

				animate(currentX, currentY, nextX, nextY);
				bag.increaseMoneySprite(0.05f);

				return ret;
			}
		}

		return false;
	}

	private void animate(float x1, float y1, float x2, float y2) {
		Pool<PoolableGameSprite> pool = Pools.get(PoolableGameSprite.class);
		PoolableGameSprite sprite = pool.obtain();

		// Clears actions left over from the sprite's earlier use from the pool.
		sprite.clearActions();

		sprite.setPool(pool);

		sprite.changeRegion(Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.SLOT)
				.findRegion("money2"));

		sprite.setPosition(x1, y1);

		sprite.setVisible(true);

		addActor(sprite);

		// Removing the sprite at the end empties the children, which lets check() start the next
		// move.
		sprite.addAction(Actions.sequence(Actions.moveTo(x2, y2, 0.05f),
				Actions.removeActor()));
	}

	/**
	 * Stops at the first slot whose sprite count is off; with no slots it returns true.
	 */
	public boolean complete() {
		boolean complete = true;
		for (MoneySlot slot : slots) {
			int needSprite = slot.currentMoney / GameConfig.PLAY_MONEY_ATOM;
			int totalSprite = slot.getTotalMoneySprite();
			if(needSprite != totalSprite){
				complete = false;
				break;
			}
		}

		return complete;
	}

	boolean active = true;

	float delaySound;
	IUpdateHandler manage = new IUpdateHandler() {

		@Override
		public void update(float dt) {
			if (active) {
				boolean sound = false;
				for (int i = 0, size = slots.size; i < size; i++) {
					// With |=, check() runs for every slot, but only the first slot that moves
					// succeeds, since its sprite then blocks the rest.
					sound |= check(bag, slots.get(i));
				}

				// Counted only while active, so the one-second sound gap measures active time.
				delaySound += dt;

				if (sound && delaySound >= 1.0f) {
					delaySound = 0;
					SoundManager.getInstance().playSound(SoundName.DAT_TIEN);
				}

			}
		}

		@Override
		public void reset() {
		}
	};
}

/*
 * Wraps a Spriter Player as a scene element: a registered update handler moves the player to the
 * element's position and advances it each frame, and onDraw renders it through the drawer using
 * the batch's current alpha.
 */
package com.rennovel.ddtr.game.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.rennovel.spriter.LibGdxDrawer;
import com.brashmonkey.spriter.Player;
import com.jaldevo.andgdx.actor.Element;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class SpriterActor extends Element {
	Player player;
	LibGdxDrawer drawer;

	public SpriterActor(Player player, LibGdxDrawer drawer, int speed) {
		this.player = player;
		this.drawer = drawer;
		this.player.speed = speed;
		registerUpdateHandler(update);
	}

	public void reset() {
		player.setTime(0);
	}

	IUpdateHandler update = new IUpdateHandler() {

		@Override
		public void reset() {

		}

		@Override
		public void update(float delta) {
			player.setPosition(getX(), getY());
			int speed = player.speed;
			// Scale the animation speed by the frame time (60 fps reference)
			player.speed = (int) (speed * delta * 60);
			player.update();
			// Restoring the base speed keeps the scaling from compounding; e.g. base 15 at delta
			// 1/30 advances by 30 this frame, then speed is 15 again.
			player.speed = speed;
		}
	};

	@Override
	public void onDraw(Batch batch) {
		drawer.alpha = batch.getColor().a;
		drawer.draw(player);
		drawer.alpha = 1;
	}
}

package com.jaldevo.andgdx.actor.sprite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.jaldevo.andgdx.actor.Element;

/**
 * Draws a texture region over the actor's bounds, with its origin, scale and rotation.
 */
public class GameSprite extends Element {

	private TextureRegion region;

	public GameSprite() {
	}

	public GameSprite(float x, float y, TextureRegion region) {
		setPosition(x, y);
		changeRegion(region);
	}

	/**
	 * Also resets the size to the region's.
	 */
	public void changeRegion(TextureRegion region) {
		this.region = region;
		setSize(region.getRegionWidth(), region.getRegionHeight());
	}

	@Override
	public void onDraw(Batch batch) {
		if (region != null)
			batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(),
					getScaleY(), getRotation());
	}
}

package com.jaldevo.andgdx.actor.scene;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.jaldevo.andgdx.actor.GroupElement;

/**
 * A full-screen group that the engine shows; its background, if any, is drawn under the children.
 */
public class GameScene extends GroupElement {

	private GameSceneColorBackground background;

	public void setBackground(GameSceneColorBackground background) {
		this.background = background;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (background != null && isVisible())
			background.draw(batch, this);
		super.draw(batch, parentAlpha);
	}
}

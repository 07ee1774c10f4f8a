package com.jaldevo.andgdx.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.jaldevo.andgdx.handler.IUpdateHandler;

/**
 * An actor with update handlers. While the ignore flag is set, act() does nothing: no handlers and
 * no actions.
 */
public class Element extends Actor {

	private final Array<IUpdateHandler> updateHandlers = new Array<IUpdateHandler>();
	private boolean ignoreUpdate;

	public void registerUpdateHandler(IUpdateHandler handler) {
		updateHandlers.add(handler);
	}

	public void setIgnoreUpdate(boolean ignoreUpdate) {
		this.ignoreUpdate = ignoreUpdate;
	}

	@Override
	public void act(float delta) {
		if (ignoreUpdate)
			return;
		for (int i = 0; i < updateHandlers.size; i++)
			updateHandlers.get(i).update(delta);
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		onDraw(batch);
	}

	/**
	 * Draws the actor with the batch colour already set to its colour times the parent's alpha.
	 */
	public void onDraw(Batch batch) {
	}
}

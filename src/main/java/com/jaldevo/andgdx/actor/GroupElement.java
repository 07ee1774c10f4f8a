/*
 * Runs its own update handlers before the normal group actions and children each tick, and one
 * flag stops all of that at once. Drawing wraps the standard group draw, children included,
 * between two empty hooks that subclasses can fill to set up and restore state around it.
 */
package com.jaldevo.andgdx.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.jaldevo.andgdx.handler.IUpdateHandler;

/**
 * A group with update handlers. While the ignore flag is set, act() does nothing: no handlers, no
 * actions, and the children are not acted either.
 */
public class GroupElement extends Group {

	private final Array<IUpdateHandler> updateHandlers = new Array<IUpdateHandler>();
	private boolean ignoreUpdate;

	public void registerUpdateHandler(IUpdateHandler handler) {
		updateHandlers.add(handler);
	}

	public void setIgnoreUpdate(boolean ignoreUpdate) {
		this.ignoreUpdate = ignoreUpdate;
	}

	public void addAll(Actor... actors) {
		for (Actor actor : actors)
			addActor(actor);
	}

	public void addAll(Array<? extends Actor> actors) {
		for (Actor actor : actors)
			addActor(actor);
	}

	@Override
	public void act(float delta) {
		if (ignoreUpdate)
			return;
		// Handlers run in the order they were registered and before super.act, so actions and
		// children see what the handlers changed this tick. The size is read again on each pass,
		// so a handler added during update still runs in the same tick.
		for (int i = 0; i < updateHandlers.size; i++)
			updateHandlers.get(i).update(delta);
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Each begin hook call is paired with the end hook after the children are drawn, so a
		// subclass can change batch state and restore it here.
		beginDrawActor(batch);
		super.draw(batch, parentAlpha);
		endDrawActor(batch);
	}

	protected void beginDrawActor(Batch batch) {
	}

	protected void endDrawActor(Batch batch) {
	}
}

package com.jaldevo.andgdx.handler;

/**
 * Called on every tick of whatever it is registered with: an actor, a group or the engine loop.
 */
public interface IUpdateHandler {
	public void update(float delta);

	public void reset();
}

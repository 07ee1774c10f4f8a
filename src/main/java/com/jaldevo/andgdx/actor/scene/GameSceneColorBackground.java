/*
 * Paints one filled rectangle of a fixed colour over a scene's bounds, under its children, using a
 * shared ShapeRenderer.
 */
package com.jaldevo.andgdx.actor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Fills a scene with one colour.
 */
public class GameSceneColorBackground {

	private final Color color;
	private final ShapeRenderer renderer;

	public GameSceneColorBackground(Color color, ShapeRenderer renderer) {
		// The colour is copied, so later changes to the caller's Color object do not reach the
		// background.
		this.color = new Color(color);
		this.renderer = renderer;
	}

	void draw(Batch batch, GameScene scene) {
		// The batch must be ended before the ShapeRenderer begins and begun again after it, so the
		// caller's drawing can go on.
		batch.end();
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		renderer.begin(ShapeRenderer.ShapeType.Filled);
		renderer.setColor(color);
		renderer.rect(scene.getX(), scene.getY(), scene.getWidth(), scene.getHeight());
		renderer.end();
		batch.begin();
	}
}

package com.jaldevo.andgdx.actor.primitive;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * A circle around x, y; its width and height are the radius.
 */
public class GameCircle extends GameRectangle {

	public GameCircle(float x, float y, float radius, Color color, ShapeRenderer.ShapeType shapeType,
			ShapeRenderer renderer) {
		super(x, y, radius, radius, renderer);
		setColor(color);
		this.shapeType = shapeType;
	}

	@Override
	protected void drawShape() {
		renderer.circle(getX(), getY(), getWidth());
	}
}

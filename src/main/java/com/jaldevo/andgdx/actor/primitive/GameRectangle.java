package com.jaldevo.andgdx.actor.primitive;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.jaldevo.andgdx.actor.Element;

/**
 * A filled, blended rectangle in the actor's colour, drawn with the ShapeRenderer between an end
 * and a begin of the batch, under the batch's projection and transform.
 */
public class GameRectangle extends Element {

	protected final ShapeRenderer renderer;
	protected ShapeRenderer.ShapeType shapeType = ShapeRenderer.ShapeType.Filled;

	public GameRectangle(float x, float y, float width, float height, ShapeRenderer renderer) {
		this.renderer = renderer;
		setBounds(x, y, width, height);
	}

	@Override
	public void onDraw(Batch batch) {
		batch.end();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		renderer.begin(shapeType);
		renderer.setColor(batch.getColor());
		drawShape();
		renderer.end();
		batch.begin();
	}

	protected void drawShape() {
		renderer.rect(getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(),
				getRotation());
	}
}

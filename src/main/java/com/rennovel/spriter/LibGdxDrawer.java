package com.rennovel.spriter;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.brashmonkey.spriter.Drawer;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.Timeline;

/**
 * Draws Spriter objects with a batch, and boxes and points with a shape renderer that the caller
 * has begun. alpha is multiplied into every object's own alpha.
 */
public class LibGdxDrawer extends Drawer<Sprite> {

	public float alpha = 1;

	private final Batch batch;
	private final ShapeRenderer renderer;

	public LibGdxDrawer(Loader<Sprite> loader, Batch batch, ShapeRenderer renderer) {
		super(loader);
		this.batch = batch;
		this.renderer = renderer;
	}

	@Override
	public void setColor(float r, float g, float b, float a) {
		renderer.setColor(r, g, b, a);
	}

	@Override
	public void line(float x1, float y1, float x2, float y2) {
		renderer.line(x1, y1, x2, y2);
	}

	@Override
	public void rectangle(float x, float y, float width, float height) {
		renderer.rect(x, y, width, height);
	}

	@Override
	public void circle(float x, float y, float radius) {
		renderer.circle(x, y, radius);
	}

	@Override
	public void draw(Timeline.Key.Object object) {
		Sprite sprite = loader.get(object.ref);
		if (sprite == null) {
			return;
		}
		// The object's position is its pivot point; the pivot is a fraction of the image size.
		float pivotX = sprite.getWidth() * object.pivot.x;
		float pivotY = sprite.getHeight() * object.pivot.y;
		sprite.setOrigin(pivotX, pivotY);
		sprite.setPosition(object.position.x - pivotX, object.position.y - pivotY);
		sprite.setRotation(object.angle);
		sprite.setScale(object.scale.x, object.scale.y);
		sprite.setColor(1, 1, 1, object.alpha * alpha);
		sprite.draw(batch);
	}
}

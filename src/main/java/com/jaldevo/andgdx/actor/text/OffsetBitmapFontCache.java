/*
 * Draws a BitmapFontCache with every glyph quad shifted by a fixed offset at each corner. The
 * constructor reads the parent's per-page vertex arrays and float counts by reflection. Draw edits
 * those arrays in place, passes each non-empty page to the batch, and then reverses the edit so
 * the cached geometry stays unchanged between frames.
 */
package com.jaldevo.andgdx.actor.text;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.jaldevo.andgdx.reflection.MyClassReflection;

public class OffsetBitmapFontCache extends BitmapFontCache {

	BitmapFont font;
	float offset;
	float vertexData[][];
	int idx[];

	public OffsetBitmapFontCache(BitmapFont font, boolean integer) {
		this(font, integer, 0);
	}

	public OffsetBitmapFontCache(BitmapFont font, boolean integer, float offset) {
		super(font, integer);
		this.font = font;
		this.offset = offset;
		vertexData = MyClassReflection.getValue(BitmapFontCache.class,
				"pageVertices", this, float[][].class);
		idx = MyClassReflection.getValue(BitmapFontCache.class, "idx", this,
				int[].class);
	}

	public void draw(Batch spriteBatch) {
		Array<TextureRegion> regions = font.getRegions();
		for (int j = 0, n = vertexData.length; j < n; j++) {
			// idx[j] is the number of floats used on page j, so pages with no glyphs are skipped.
			if (idx[j] > 0) {
				float[] vertices = vertexData[j];

				// Each quad is 20 floats: four vertices of x, y, colour, u, v. For example, offset
				// 1 turns a quad from (0,0) to (10,10) into one from (1,1) to (9,9).
				for (int i = 0, s = vertices.length; i < s; i += 20) {
					vertices[i] += offset;
					vertices[i + 1] += offset;
					vertices[i + 5] += offset;
					vertices[i + 6] -= offset;
					vertices[i + 10] -= offset;
					vertices[i + 11] -= offset;
					vertices[i + 15] -= offset;
					vertices[i + 16] += offset;
				}

				spriteBatch.draw(regions.get(j).getTexture(), vertices, 0, idx[j]);

				// Applying the same shifts with opposite signs restores the cache; without this
				// step the offset would build up on every draw.
				for (int i = 0, s = vertices.length; i < s; i += 20) {
					vertices[i] -= offset;
					vertices[i + 1] -= offset;
					vertices[i + 5] -= offset;
					vertices[i + 6] += offset;
					vertices[i + 10] += offset;
					vertices[i + 11] += offset;
					vertices[i + 15] += offset;
					vertices[i + 16] -= offset;
				}
			}
		}
	}
}

/*
 * Draws text twice to give it a drop shadow: first a gray copy moved by the offsets, then the
 * normal text in its original place. Tint colours are copied into a static Color so that draw can
 * restore them after the gray pass. That static Color is shared by every instance.
 */
package com.jaldevo.andgdx.actor.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.jaldevo.andgdx.reflection.MyClassReflection;

public class ShadowBitmapFontCache extends BitmapFontCache {

    static Color temp = new Color();

    BitmapFont font;
    float offsetX;
    float offsetY;
    float vertexData[][];
    int idx[];

    public ShadowBitmapFontCache(BitmapFont font, boolean integer) {
        this(font, integer, 0, 0);
    }

    public ShadowBitmapFontCache(BitmapFont font, boolean integer, float offsetX, float offsetY) {
        super(font, integer);
        this.font = font;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        vertexData = MyClassReflection.getValue(BitmapFontCache.class, "pageVertices", this, float[][].class);
        idx = MyClassReflection.getValue(BitmapFontCache.class, "idx", this, int[].class);
    }

    @Override
    public void tint(Color tint) {
        temp.set(tint);
        super.tint(tint);
    }

    @Override
    public void draw(Batch spriteBatch) {
        // With zero offsets the shadow would sit exactly under the text, so a single draw is
        // enough.
        if (offsetX == 0 && offsetY == 0)
            super.draw(spriteBatch);
        else {
            this.setColors(Color.GRAY);
            this.translate(offsetX, offsetY);
            super.draw(spriteBatch);
            this.setColors(temp);
            // Moving back before the second draw keeps the cached positions unchanged for the next
            // frame.
            this.translate(-offsetX, -offsetY);
            super.draw(spriteBatch);
        }
    }
}

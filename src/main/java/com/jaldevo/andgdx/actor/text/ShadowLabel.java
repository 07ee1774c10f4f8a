/*
 * A Label that draws its text through a ShadowBitmapFontCache configured from the style's
 * horizontal and vertical shadow offsets.
 */
package com.jaldevo.andgdx.actor.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.jaldevo.andgdx.reflection.MyClassReflection;

public class ShadowLabel extends Label {

	public static class ShadowLabelStyle extends LabelStyle {
		public float offsetX;
		public float offsetY;

		public ShadowLabelStyle(BitmapFont font, Color fontColor, float offsetX, float offsetY) {
			super(font, fontColor);
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}
	}

	public ShadowLabel(CharSequence text, ShadowLabelStyle style) {
		super(text, style);
	}

	/**
	 * A null style gets past the cast and is rejected by the check below, while a style that is
	 * not a ShadowLabelStyle fails the cast. The style and cache fields are written by reflection
	 * instead of through super.setStyle.
	 */
	public void setStyle(LabelStyle pStyle) {
		ShadowLabelStyle style = (ShadowLabelStyle) pStyle;
		if (style == null)
			throw new IllegalArgumentException("style cannot be null.");
		if (style.font == null)
			throw new IllegalArgumentException("Missing LabelStyle font.");
		MyClassReflection.setValue(Label.class, "style", this, style);
		// Each style change builds a fresh cache, so earlier offsets and tint do not carry over.
		MyClassReflection.setValue(Label.class, "cache", this,
				new ShadowBitmapFontCache(style.font,
						style.font.usesIntegerPositions(), style.offsetX, style.offsetY));
		invalidateHierarchy();
	}
}

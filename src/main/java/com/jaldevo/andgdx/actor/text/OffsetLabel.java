/*
 * A Label whose text is drawn through an OffsetBitmapFontCache built from the style's offset.
 */
package com.jaldevo.andgdx.actor.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.jaldevo.andgdx.reflection.MyClassReflection;

public class OffsetLabel extends Label {

	public static class OffsetLabelStyle extends LabelStyle {
		public float offset;

		public OffsetLabelStyle(BitmapFont font, Color fontColor, float offset) {
			super(font, fontColor);
			this.offset = offset;
		}
	}

	public OffsetLabel(CharSequence text, OffsetLabelStyle style) {
		super(text, style);
	}

	/**
	 * A null style gets past the cast and is rejected by the check below, while a style of any
	 * other type fails the cast. Label's private style and cache fields are written by reflection,
	 * so super.setStyle is not called.
	 */
	public void setStyle(LabelStyle pStyle) {
		OffsetLabelStyle style = (OffsetLabelStyle) pStyle;
		if (style == null)
			throw new IllegalArgumentException("style cannot be null.");
		if (style.font == null)
			throw new IllegalArgumentException("Missing LabelStyle font.");
		MyClassReflection.setValue(Label.class, "style", this, style);
		MyClassReflection.setValue(Label.class, "cache", this,
				new OffsetBitmapFontCache(style.font,
						style.font.usesIntegerPositions(), style.offset));
		// The new cache and font can change the label's size, so the layout is invalidated.
		invalidateHierarchy();
	}

}

/*
 * Background layer holding one sprite of the light texture, centred in the given size and turning
 * forever about its own centre.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.TextureName;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

/**
 * The stage light behind the table: the light texture centred on the screen, turning slowly.
 */
class Light extends GroupElement {

	public Light(float width, float height) {
		setSize(width, height);
		// With touch disabled, this group and its sprite are never hit, so touches reach the
		// actors beneath.
		setTouchable(Touchable.disabled);
		GameSprite light = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.ANHSANG)));
		light.setPosition(width / 2 - light.getWidth() / 2, height / 2 - light.getHeight() / 2);
		// The origin at the sprite's centre makes the rotation turn it in place instead of about
		// its corner.
		light.setOrigin(light.getWidth() / 2, light.getHeight() / 2);
		// 360 degrees over 60 s, repeated forever, is one full turn a minute; it stops while the
		// group ignores updates.
		light.addAction(Actions.forever(Actions.rotateBy(360, 60)));
		addActor(light);
	}
}

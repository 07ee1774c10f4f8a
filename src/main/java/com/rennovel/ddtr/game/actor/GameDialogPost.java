/*
 * Shows a full-screen modal message over a dimmed backdrop, with the text in a scroll pane centred
 * on a nine-patch panel and an exit button in the top-right corner. create sizes the group and
 * stores the callback before init lays everything out from that size. Pressing exit disables input
 * and calls exit, which fades the group out, calls the callback and removes the group.
 */
package com.rennovel.ddtr.game.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;

public class GameDialogPost extends Group {

	public interface GameDialogPostCallback{
		public void close();
	}
	
	/**
	 * Must not be null, because exit calls it after the fade.
	 */
	GameDialogPostCallback callback;

	public static GameDialogPost create(float width, float height, ShapeRenderer renderer, String content, GameDialogPostCallback callback){
		GameDialogPost table = new GameDialogPost();
		table.setSize(width, height);
		table.callback = callback;
		table.init(content, renderer);
		return table;
	}

	public void init(String content, ShapeRenderer renderer){
		float width = getWidth();
		float height = getHeight();

		//dim overlay
		{
			GameRectangle alpha = new GameRectangle(0,0, width, height, renderer);
			alpha.setColor(Color.BLACK);
			alpha.getColor().a = 0.7f;
			addActor(alpha);
		}

		//background
		Actor background = createBackground(width-200, height-150);
		// The nine-patch adds its 15-pixel borders to the given middle size, so the panel is 170
		// narrower and 120 shorter than the dialog.
		addActor(background);	

		//create label
		float backgroundWidth = background.getWidth();
		float backgroundHeight = background.getHeight();

		//content
		Label label;
		{
			label = createLabel(Assets.getInstance().getFont(FontName.NORMAL), Color.BLACK, content);
			label.setWrap(true);
			// The wrap width, 60 narrower than the panel, is set before layout so that the glyph
			// layout measures the wrapped lines.
			label.setBounds(0, 0, backgroundWidth-60, 0);
			label.layout();
			label.setSize(label.getGlyphLayout().width, label.getGlyphLayout().height);
		}

		ScrollPane pane = new ScrollPane(label);
		// The pane is as wide as the wrap width but 100 shorter than the panel, so long text
		// scrolls vertically; a 1280 by 720 dialog gets a 1110 by 600 panel and a 1050 by 500
		// pane.
		pane.setBounds(0, 0, backgroundWidth-60, backgroundHeight-100);
		addActor(pane);

		Image exitSprite = new Image(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("x"));
		GameButtonAbstract exitButton = new GameButtonAbstract(exitSprite.getWidth(), exitSprite.getHeight(), 1f, 0.9f, new GameButtonAbstract.ButtonClicked() {
			@Override
			public void clicked() {
				// Input is disabled first, so a second tap during the fade cannot queue another
				// exit.
				setTouchable(Touchable.disabled);
				exit();
			}
		});
		exitButton.addActor(exitSprite);
		addActor(exitButton);

		//position
		background.setPosition(width/2 - background.getWidth()/2, 30);
		exitButton.setPosition(width - 5 - exitButton.getWidth(), height - 5 - exitButton.getHeight());

		// The pane is centred on the panel in both directions, whatever the length of its text.
		pane.setPosition(background.getX() + background.getWidth()/2 - pane.getWidth()/2, background.getY() + background.getHeight()/2 - pane.getHeight()/2);
	}

	/**
	 * Fades to alpha 0 over 0.3 seconds, then calls the callback, then detaches the group, in that
	 * order.
	 */
	public void exit(){
		addAction(
				Actions.sequence(
						Actions.alpha(0, 0.3f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								callback.close();
							}
						}),
						Actions.removeActor()
						)
				);		
	}

	private Actor createBackground(float width, float height){
		// The 15-pixel borders on each side stay unscaled while the centre stretches.
		NinePatch ninePatch = new NinePatch(
				Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("bg"),
				15, 15, 15, 15);
		ninePatch.setMiddleHeight(height);
		ninePatch.setMiddleWidth(width);

		return new Image(ninePatch);
	}

	private Label createLabel(BitmapFont font, Color color, String content){
		// Sizes the label to its text on a single line; init lays it out again after turning on
		// wrapping.
		Label label = new Label(content, new Label.LabelStyle(font, color));
		label.layout();
		label.setSize(label.getGlyphLayout().width, label.getGlyphLayout().height);
		return label;
	}	
}

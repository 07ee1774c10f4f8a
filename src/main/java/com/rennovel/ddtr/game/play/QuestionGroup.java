/*
 * Shows two buttons, each labelled with the tag of one question, and reports which one the player
 * taps. ask fills the labels and animates the buttons in from above and below. A tap runs choice,
 * which blocks further taps and centers the chosen button while the other shrinks away. It then
 * calls the listener with index 0 or 1. The group stays hidden and untouchable until ask is
 * called.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.data.Question;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

class QuestionGroup extends GroupElement {

	GameButtonAbstract[] buttons;
	Label[] tags;
	
	QuestionChoiceListener qcListener;
	
	public QuestionGroup(float width, float height, QuestionChoiceListener qcListener) {
		
		setSize(width, height);
		
		this.qcListener = qcListener;
		
		buttons = new GameButtonAbstract[2];
		tags = new Label[2];
		
		for(int i = 0; i < 2; ++i) {
			final int id = i;
			final GameSprite s = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("board-chude2"));
			GameButtonAbstract gb = new GameButtonAbstract(s.getWidth() * 1f, s.getHeight() * 1f, 1, 0.85f, new GameButtonAbstract.ButtonClicked() {
				
				@Override
				public void clicked() {
					choice(id);
				}
			});
			
			s.setSize(s.getWidth() * 1f, s.getHeight() * 1f);
			gb.setOrigin(gb.getWidth() / 2, gb.getHeight() / 10);
			
			final Label tag = new Label("", 
					new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.WHITE));

			gb.addActor(s);
			gb.addActor(tag);
			
			buttons[i] = gb;
			tags[i] = tag;
		}
		
		addAll(buttons);
		
		setVisible(false);
		setTouchable(Touchable.disabled);
	}
	
	
	private void choice(final int id) {
		// Disabling touch first means a second tap during the animation cannot start another
		// choice.
		setTouchable(Touchable.disabled);
		
		final int oid = id == 0 ? 1 : 0;
		
		//Move choice button to center & zoom
		buttons[id].toFront();
		buttons[id].setOrigin(buttons[id].getWidth() / 2, buttons[id].getHeight() / 2);
		buttons[id].addAction(Actions.parallel(
				Actions.moveTo(getWidth() / 2 - buttons[id].getWidth() / 2,
						getHeight() / 2 - buttons[id].getHeight() / 2, 0.5f),
				Actions.scaleTo(1.1f, 1.1f, 0.5f)
		));
		
		//Move other button to center & shrink it away
		buttons[oid].setOrigin(buttons[oid].getWidth() / 2, buttons[oid].getHeight() / 2);
		buttons[oid].addAction(Actions.parallel(
				Actions.moveTo(getWidth() / 2 - buttons[oid].getWidth() / 2,
						getHeight() / 2 - buttons[oid].getHeight() / 2, 0.5f),
				Actions.scaleTo(0, 0, 0.5f)
		));
		
		// The 0.6 second delay lets the 0.5 second move and scale finish before the listener is
		// told.
		addAction(Actions.sequence(Actions.delay(0.6f), Actions.run(new Runnable() {
			
			@Override
			public void run() {
				qcListener.choose(id);
			}
		})));
	}
	
	/**
	 * Needs at least two questions and uses only the first two: qs[0] for the upper button and
	 * qs[1] for the lower.
	 */
	public void ask(Question... qs) {
		setVisible(true);
		setTouchable(Touchable.enabled);
		
		for(int i = 0; i < 2; ++i) {
			Question q = qs[i];
			GameButtonAbstract b = buttons[i];
			Label l = tags[i];
			
			l.setText(q.tag);
			l.layout();
			l.setSize(l.getGlyphLayout().width, l.getGlyphLayout().height);
			l.setPosition(b.getWidth() / 2 - l.getWidth() / 2, b.getHeight() / 2 - l.getHeight() / 2);
		}
		
		//Move out
		buttons[0].setPosition(getWidth() / 2 - buttons[0].getWidth() / 2, getHeight());
		buttons[1].setPosition(getWidth() / 2 - buttons[1].getWidth() / 2, 0 - buttons[1].getHeight());
		
		//Scale
		buttons[0].setOrigin(buttons[0].getWidth() / 2, 0);
		buttons[0].setScale(2);
		buttons[1].setOrigin(buttons[1].getWidth() / 2 , buttons[1].getHeight());
		buttons[1].setScale(2);
		
		buttons[0].addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.5f), Actions.moveTo(
				getWidth() / 2 - buttons[0].getWidth() / 2, 
				getHeight() / 2 + 5, 0.5f)));
		buttons[1].addAction(Actions.parallel(Actions.scaleTo(1, 1, 0.5f), Actions.moveTo(
				getWidth() / 2 - buttons[1].getWidth() / 2, 
				getHeight() / 2 - 5 - buttons[1].getHeight(), 0.5f)));

	}
	
	interface QuestionChoiceListener {
		public void choose(int id);
	}
}

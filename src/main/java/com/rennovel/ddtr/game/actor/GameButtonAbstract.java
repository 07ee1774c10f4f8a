/*
 * Makes a group act as a tappable button with press feedback, either by shrinking toward a pressed
 * scale or by fading to half alpha. Each constructor installs a ClickListener that starts the
 * feedback on the first accepted press. On release, the listener plays a click sound when the
 * release counts as a tap and animates back over 0.1 seconds. Only after that animation does it
 * call ButtonClicked, so a tap that ClickListener reports during the release still counts.
 */
package com.rennovel.ddtr.game.actor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.SoundName;
import com.jaldevo.andgdx.actor.GroupElement;

public class GameButtonAbstract extends GroupElement{

	public static abstract class ButtonClicked {
		public abstract void clicked();
	}
	
	/**
	 * Called once for each completed tap, from a queued action rather than from the input event.
	 */
	ButtonClicked listener;
	
	/**
	 * Scale at rest and scale while pressed.
	 */
	float topScale = 1f;
	float bottomScale = 0.8f;
	
	public GameButtonAbstract(float width, float height, final float pTop, final float pBot, ButtonClicked pListener) {
		listener = pListener;
		
		topScale = pTop;
		bottomScale = pBot;
		
		setScale(topScale);
		setSize(width, height);
		// The centred origin makes the button shrink toward its middle.
		setOrigin(getWidth()/2, getHeight()/2);
		addListener(new ClickListener(){
			// down marks a press in progress; touched marks that this press counts as a tap.
			boolean down;
			boolean touched;
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// ClickListener calls this from its own touchUp, while the return action is still
				// pending, so it can still mark the press as a tap.
				if (!touched && down){
					touched = true;
				}
				
				super.clicked(event, x, y);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (down){
					x *= getScaleX();
					y *= getScaleY();
					
					// A release inside the button's bounds counts as a tap.
					if (x >= 0 && x <= getWidth() && y >=0 && y <= getHeight()){
						touched = true;
					}
					
					if (touched){
						SoundManager.getInstance().playSound(SoundName.CLICK);
					}
					
					// The listener fires after the 0.1 second return animation and only then
					// clears down, so touchDown ignores any new press until the animation ends.
					addAction(Actions.sequence(
							Actions.scaleTo(topScale, topScale, 0.1f), Actions.run(new Runnable() {
								
								@Override
								public void run() {
									if (touched){
										touched = false;
										listener.clicked();
									}
									down = false;
								}
							})));
				}
				
				super.touchUp(event, x, y, pointer, button);
			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean res = super.touchDown(event, x, y, pointer, button);
				// Feedback starts only for a press that ClickListener accepts and only while no
				// other press is active.
				if (res && !down){
					down = true;
					addAction(Actions.scaleTo(bottomScale, bottomScale, 0.1f));
				}
				return res;
			}
		});
	}
	
	/**
	 * Button that fades to half alpha while pressed instead of scaling.
	 */
	public GameButtonAbstract(float width, float height,
			final boolean alpha,
			ButtonClicked pListener){
		this.listener = pListener;
		
		setSize(width, height);
		setOrigin(getWidth()/2, getHeight()/2);
		addListener(new ClickListener(){
			boolean down;
			boolean touched;
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (!touched && down){
					touched = true;
				}
				
				super.clicked(event, x, y);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (down){
					x *= getScaleX();
					y *= getScaleY();
					
					if (x >= 0 && x <= getWidth() && y >=0 && y <= getHeight()){
						touched = true;
					}
					
					if (touched){
						SoundManager.getInstance().playSound(SoundName.CLICK);
					}
					
					// Alpha returns to 1, not to a stored earlier value.
					addAction(Actions.sequence(
							Actions.alpha(1, 0.1f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									if (touched){
										touched = false;
										listener.clicked();
									}
									down = false;
								}
							})));
				}
				
				super.touchUp(event, x, y, pointer, button);
			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				boolean res = super.touchDown(event, x, y, pointer, button);
				if (res && !down){
					down = true;
					addAction(Actions.alpha(0.5f, 0.1f));
				}
				return res;
			}
		});
	}
	
	public GameButtonAbstract(float width, float height, ButtonClicked pListener){
		// Defaults to full size at rest and 80% while pressed.
		this(width, height, 1f, 0.8f, pListener);
	}
}

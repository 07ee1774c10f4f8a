/*
 * Shows one answer board as a pressable button carrying a board image, a logo sprite and a wrapped
 * answer label. Clicks report the slot's id to the listener unless the slot is locked. A per-frame
 * update handler animates the board. In GRAY state the close flag plays one animation forward, and
 * clearing it plays the animation back to its first frame. In RED state the red flag does the same
 * with a second animation and fades the logo in or out. Setters only change flags and reset
 * timers; the handler does the work on later frames.
 */
package com.rennovel.ddtr.game.play;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.AnimationName;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class Slot extends GroupElement{
	
	/**
	 * Picks which animation and flag the update handler follows; the other animation's timer stays
	 * where it is.
	 */
	enum State{
		RED, GRAY
	}
	
	public interface SlotChoiceListener{
		public void slotChoice(int id);
	}
	
	SlotChoiceListener slotChoiceListener;
	
	State state = State.RED;
	
	float scaling = 0.8f;
	
	public GameSprite machineSprite;
	

	
	public Group scaleLabelGroup;
	public Label contentLabel;
	
	public GameSprite moneySprite;
	
	
	int id;
	
	public boolean active;
	
	Animation<TextureRegion> animation;
	Animation<TextureRegion> red_animation;

	
	/**
	 * red and close are targets; timeAnimRed and timeAnim hold how far each animation has run,
	 * moved toward its end or back to zero by each frame's delta.
	 */
	boolean red;
	boolean close;
	float timeAnim;
	float timeAnimRed;
	
	boolean lock;
	
	public Slot(int pid, SlotChoiceListener listener) {
		
		
		id = pid;
		
		slotChoiceListener = listener;
		
		machineSprite = new GameSprite(
				0,
				0,
				Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("board_answer")
				);
		machineSprite.setSize(
						machineSprite.getWidth() * scaling,
						machineSprite.getHeight() * scaling
						);
		
		setSize(machineSprite.getWidth(), machineSprite.getHeight());
		
		contentLabel = new Label(
						"",
						new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.WHITE)
				);
		
		contentLabel.setAlignment(Align.center);
		contentLabel.setWrap(true);
		// The label spans the board minus 60 units of width and sits 20 units above centre; the
		// logo below gets the same upward shift.
		contentLabel.setBounds(
					0,
					0,
					getWidth()-60,
					getHeight()
				);
		
		contentLabel.setPosition(
				getWidth()/2 - contentLabel.getWidth() / 2,
				getHeight()/2 - contentLabel.getHeight() / 2 + 20
				);
		
		// The label sits in its own group, scaled around its centre, so showContent and
		// hideContent can animate it without moving the board.
		scaleLabelGroup = new Group();
		scaleLabelGroup.setSize(getWidth(), getHeight());
		scaleLabelGroup.setPosition(0, 0);
		scaleLabelGroup.setOrigin(scaleLabelGroup.getWidth()/2, scaleLabelGroup.getHeight()/2);

		
		GameButtonAbstract button = new GameButtonAbstract(
					getWidth(),
					getHeight(),
					1f, 
					0.92f, 
					new GameButtonAbstract.ButtonClicked() {
						
						@Override
						public void clicked() {
							if (!lock)
								slotChoiceListener.slotChoice(id);
						}
					});
		
		
		button.setOrigin(button.getWidth()/2, button.getHeight() / 10);
		
		
		moneySprite = new GameSprite(
				0,
				0,
				Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("logogame")
				);
		moneySprite.setSize(
					moneySprite.getWidth() * 0.5f,
					moneySprite.getHeight() * 0.5f
				);
		
		moneySprite.setPosition(
				button.getWidth()/2 - moneySprite.getWidth()/2,
				button.getHeight()/2 - moneySprite.getHeight()/2 + 20
				);
		
		moneySprite.setVisible(true);
		moneySprite.getColor().a = 1;

		
		// Board, logo and label group are added to the button in that order, so the label draws
		// over the logo and the logo over the board.
		addActor(button);
		button.addActor(machineSprite);
		
		button.addActor(moneySprite);
		
		button.addActor(scaleLabelGroup);
		scaleLabelGroup.addActor(contentLabel);
		
		setOrigin(getWidth()/2, 0);
		
		animation = AnimationName.MACHINE.getAnimation();
		red_animation = AnimationName.MACHINE_RED.getAnimation();
		
		registerUpdateHandler(closeHandler);
	}
	
	public void lock(boolean lock){
		this.lock = lock;
	}
	
	public void setState(State state) {
		this.state = state;
		
	}
	
	public void setRed(boolean red) {
		this.red = red;
		
		if (red)
			timeAnimRed = 0;
	}

	
	/**
	 * Closing restarts the close animation at its first frame and darkens the text. Reopening
	 * swaps the board to its unselected region and whitens the text while the handler plays the
	 * animation backwards.
	 */
	public void close(boolean close){
		this.close = close;
		if (close){
			timeAnim = 0;
			
			contentLabel.setColor(Color.BLACK);
		}
		else{
			
			active(false);
			
			contentLabel.setColor(Color.WHITE);
		}
		
	}
	
	public void active(boolean pActive){
		active = pActive;
		
		machineSprite.changeRegion(Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion(!active ? "board_answer" : "board_answer-choice"));
		machineSprite.setSize(
				machineSprite.getWidth() * scaling,
				machineSprite.getHeight() * scaling
				);
		
		
		
	}
	
	public void hideContent(){
		scaleLabelGroup.addAction(alpha(0, 0.4f));
	}
	
	/**
	 * With scale false only the text changes; the group keeps its current scale and alpha, so text
	 * faded by hideContent stays faded.
	 */
	public void showContent(String content, boolean scale,float delay){
		contentLabel.setText(content);
		
		if (scale){
			scaleLabelGroup.setScale(0);
			scaleLabelGroup.getColor().a = 1;
			
			scaleLabelGroup.addAction(sequence(delay(delay), scaleTo(1, 1, 0.25f)));
		}
	}
	
	

	IUpdateHandler closeHandler = new IUpdateHandler() {
		
		@Override
		public void update(float delta) {
			
			if (state == State.GRAY){
				if (close){
					// Clamped to the animation's length, like the red one, so reopening reverses
					// at once.
					timeAnim = Math.min(timeAnim + delta, animation.getFrameDuration() * animation.getKeyFrames().length);
					machineSprite.changeRegion(animation.getKeyFrame(timeAnim));
					
					machineSprite.setSize(
							machineSprite.getWidth() * scaling,
							machineSprite.getHeight() * scaling
							);
					
					
				}
				else if (timeAnim > 0){
					// Clamped at zero so this branch stops once the first frame is back.
					timeAnim = Math.max(0, timeAnim - delta);
					
					machineSprite.changeRegion(animation.getKeyFrame(timeAnim));
					
					machineSprite.setSize(
							machineSprite.getWidth() * scaling,
							machineSprite.getHeight() * scaling
							);
					
					
				}
			}
			else if (state == State.RED){
				if (red){
					timeAnimRed = Math.min(timeAnimRed + delta, red_animation.getFrameDuration() * red_animation.getKeyFrames().length);
					machineSprite.changeRegion(red_animation.getKeyFrame(timeAnimRed));
					machineSprite.setSize(
							machineSprite.getWidth() * scaling,
							machineSprite.getHeight() * scaling
							);
					
					// At the red animation's end the logo fades in over 0.3 s; the visibility
					// check makes this start once rather than every frame.
					if (red_animation.isAnimationFinished(timeAnimRed)){
						if (!moneySprite.isVisible()){
							moneySprite.setVisible(true);
							moneySprite.clearActions();
							moneySprite.getColor().a = 0;
							moneySprite.addAction(alpha(1, 0.3f));
						}
					}
				}
				else{
					if (timeAnimRed > 0){
						timeAnimRed = Math.max(0, timeAnimRed - delta);
						
						machineSprite.changeRegion(red_animation.getKeyFrame(timeAnimRed));
						
						machineSprite.setSize(
								machineSprite.getWidth() * scaling,
								machineSprite.getHeight() * scaling
								);
					}
					
					
					// Setting alpha to 0.98 before the fade starts keeps this equality check from
					// restarting the fade on every later frame.
					if (moneySprite.getColor().a == 1){
						moneySprite.getColor().a = 0.98f;
						moneySprite.clearActions();
						moneySprite.addAction(
								sequence(
										alpha(0, 0.3f),
										visible(false)
										)
								);
					}
				}
			}
			
			
			
			
		}
		
		@Override
		public void reset() {
			
		}
	};
}

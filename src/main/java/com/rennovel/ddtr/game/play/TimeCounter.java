/*
 * Counts down whole seconds on a label over a translucent backdrop and reports timeout to a
 * listener. active starts a run and fades the counter in, the update handler ticks once per
 * accumulated second, and force takes several seconds off at once. Reaching zero deactivates,
 * notifies the listener, stops the music and plays a clock sound; reaching ten starts the warning
 * music.
 */
package com.rennovel.ddtr.game.play;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.MusicName;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.SoundName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class TimeCounter extends GroupElement{
	public interface TimeCounterListener{
		public void timeout();
	}
	
	public boolean active;
	int currentTime;
	
	float time;
	
	TimeCounterListener timeCounterListener;
	
	Label timeLabel;
	
	public TimeCounter(TimeCounterListener pTimeCounterListener) {
		timeCounterListener = pTimeCounterListener;
		
		GameSprite sprite = new GameSprite(
				0, 
				0, 
				Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("bg_luachondapan")
				);
		sprite.setSize(sprite.getWidth() * 0.9f, sprite.getHeight() * 0.9f);
		sprite.getColor().a = 0.8f;
		
		setSize(sprite.getWidth(), sprite.getHeight());
		
		timeLabel = new Label(
								"",
								new Label.LabelStyle(
										Assets.getInstance().getFont(FontName.BIG_BOLD),
										Color.WHITE
										)
							);
		
		addActor(sprite);
		addActor(timeLabel);
		
		
		registerUpdateHandler(counting);
	}
	
	public void reset(){
		
		active = false;
		timeLabel.setText("");
		addAction(alpha(0, 0.5f));
	}
	
	public void deActive(){
		active = false;
	}
	
	public void active(int t){
		
		active = true;
		
		// Starting one above t with a full second already accumulated makes the first update tick
		// at once and show t; for example, t = 30 shows 30 on the next frame.
		currentTime = t + 1;
		
		time = 1;
		
		addAction(alpha(1, 0.5f));
	}
	
	/**
	 * Removes whole seconds at once, truncating the delay, so 25 left and force(5.7) leaves 20.
	 * Unlike the tick, it never starts the warning music.
	 */
	public void force(float delay){
		if (!active)
			return;
		
		currentTime = Math.max(0, currentTime - (int)delay);
		
		timeLabel.setText(currentTime+"");
		
		timeLabel.layout();
		
		
		// layout runs first so the glyph size reflects the new text; the label is then sized to it
		// and centred.
		timeLabel.setSize(timeLabel.getGlyphLayout().width, timeLabel.getGlyphLayout().height);
		
		timeLabel.setPosition(
				getWidth()/2 - timeLabel.getWidth()/2,
				getHeight()/2 - timeLabel.getHeight()/2
				);
		
		if (currentTime == 0){
			active = false;
			
			timeCounterListener.timeout();
			

			
			SoundManager.getInstance().stopMusic();
			SoundManager.getInstance().playSound(SoundName.STOP_CLOCK);
		}
		
	}
	
	
	IUpdateHandler counting = new IUpdateHandler() {
		
		@Override
		public void update(float delta) {
			if (!active)
				return;
			
			time += delta;
			
			if (time >= 1){
				currentTime = Math.max(0, currentTime - 1);
				
				// Reset to 0 rather than reduced by 1, so any time past the full second is
				// dropped.
				time = 0;
				
				timeLabel.setText(currentTime+"");
				
				timeLabel.layout();
				
				
				timeLabel.setSize(timeLabel.getGlyphLayout().width, timeLabel.getGlyphLayout().height);

				
				timeLabel.setPosition(
						getWidth()/2 - timeLabel.getWidth()/2,
						getHeight()/2 - timeLabel.getHeight()/2
						);
				
				if (currentTime == 0){
					active = false;
					
					timeCounterListener.timeout();
					

					
					SoundManager.getInstance().stopMusic();
					SoundManager.getInstance().playSound(SoundName.STOP_CLOCK);
				}
				else if (currentTime == 10){
					SoundManager.getInstance().playMusic(MusicName.TIME_UP);
				}
			}
			
		}
		
		@Override
		public void reset() {
			
		}
	};
}

/*
 * Builds the question panel from a background, an animated character, a group holding the question
 * number and text, and a countdown. Normally all four draw as ordinary children. After drawLight,
 * draw instead clips the character and text to a rounded bar through the depth buffer. show flies
 * the text in and fades the character out, then starts the timer and ends the clipping. reset
 * blanks the labels and hides the timer.
 */
package com.rennovel.ddtr.game.play;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.MusicName;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.SpriterName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.SpriterActor;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.Question;
import com.brashmonkey.spriter.Player;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameCircle;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

class QuestionTable extends GroupElement{
	
	
	/**
	 * Selects the clipped drawing path in draw; drawLight sets it, and it is cleared once show's
	 * text has finished arriving.
	 */
	private boolean depth = false;
	
	SpriterActor spriterActor;
	
	GameSprite background = new GameSprite(
			0,
			0,
			new TextureRegion(Assets.getInstance().getTexture(TextureName.BG_QUESTION))
			);
			
	GroupElement mainContent = new GroupElement();
	
	Label numberContent;
	Label questionContent;
	
	TimeCounter timeCounter;
	
	// Shapes drawn into the depth buffer to mask the light effect
	GameCircle left;
	GameCircle right;
	GameRectangle center;
	
	public QuestionTable(
			float bWidth,
			ShapeRenderer renderer,
			QuestionGroup.QuestionChoiceListener pQCListener,
			TimeCounter.TimeCounterListener timeCounterListener
			) {
		
		// When the given width is narrower than the background, scale shrinks the hard-coded
		// offsets below to match. For example, bWidth 800 on a 1000-wide background gives 0.8, so
		// inset 147 becomes 117.6 and radius 98 becomes 78.4. Only the background's width changes;
		// its height stays.
		float scale = 1.0f;
		
		if (bWidth < background.getWidth()){
			scale = bWidth / background.getWidth();
			
			background.setWidth(bWidth);
		}
		
		setSize(
			background.getWidth(),
			background.getHeight()
			);
		
		mainContent.setSize(getWidth(), getHeight());
		mainContent.setOrigin(
				getWidth() / 2,
				getHeight() / 2
				);
		
		
		
		numberContent = new Label(
					"", 
					new Label.LabelStyle(Assets.getInstance().getFont(FontName.BIG_BOLD), Color.WHITE)
				);
			
		numberContent.setWrap(true);
		
		numberContent.setBounds(
					0,
					0,
					getWidth() - 150,
					0
				);
		
		numberContent.setPosition(
				mainContent.getWidth() / 2 - numberContent.getWidth() / 2,
				mainContent.getHeight() - 100
				);
		
		questionContent = new Label(
					"", 
					new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.WHITE)
				);
			
		questionContent.setWrap(true);
		questionContent.setAlignment(Align.center);
		
		questionContent.setBounds(
					0,
					0,
					getWidth() - 150,
					0
				);
		
		questionContent.setPosition(
				mainContent.getWidth() / 2 - questionContent.getWidth() / 2,
				mainContent.getHeight() - 180
				);
		
		timeCounter  = new TimeCounter(timeCounterListener);
		
		timeCounter.setPosition(
					855 * scale - timeCounter.getWidth() / 2,
					getHeight() - 36- timeCounter.getHeight() / 2
				);
		
		// Two circles at the same inset from each edge and a rectangle joining them, twice the
		// radius high, outline the region the clipped draw lets through.
		float x = 147 * scale;
		float range = 98 *scale;
		
		left = new GameCircle(
					x,
					getHeight()/2,
					range,
					Color.WHITE,
					ShapeRenderer.ShapeType.Filled,
					renderer
				);
		
		right = new GameCircle(
				getWidth() - x,
				getHeight()/2,
				range,
				Color.WHITE,
				ShapeRenderer.ShapeType.Filled,
				renderer
			);
		
		center = new GameRectangle(
					x,
					getHeight()/2 - range,
					right.getX() - left.getX(),
					range * 2,
					renderer
				);
		
		spriterActor = new SpriterActor(
					new Player(Assets.getInstance().getSpriter(SpriterName.CHARACTER).data.getEntity("entity_000")),
					Assets.getInstance().getSpriter(SpriterName.CHARACTER).drawer,
					7
				);
		
		spriterActor.setPosition(getWidth()/2, getHeight()/2);
		
		// Insertion order is drawing order, with the timer on top; draw restores this same order
		// after its clipped pass.
		addActor(background);
		addActor(spriterActor);
		addActor(mainContent);
		addActor(timeCounter);
	}
	
	
	
	
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!depth){
			super.draw(batch, parentAlpha);
		}
		
		
		else{
			
			
			// Children are swapped in and out so that each super.draw call renders one layer under
			// its own GL state.
			clearChildren();
			
			addActor(background);
			super.draw(batch, parentAlpha);
			
			clearChildren();
			
			
			addActor(left);
			addActor(right);
			addActor(center);
			
			
			// The depth buffer is cleared and depth writes are enabled, then colour writes are
			// switched off so the shapes leave depth values but no visible pixels.
			Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
	        Gdx.gl.glClearDepthf(1f);
			Gdx.gl.glDepthFunc(GL20.GL_LESS);
	        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(true);

			Gdx.gl.glColorMask(false, false, false, false);
			
			super.draw(batch, parentAlpha);
			// Flushing submits whatever the batch holds while the colour mask is still off, before
			// the state changes below.
			batch.flush();
			
			Gdx.gl.glColorMask(true, true, true, true);
	        
	        
	        // With GL_EQUAL only fragments whose depth matches what the shapes wrote pass, so the
	        // character and text show only inside the bar; depth testing is disabled again before
	        // the timer draws.
	        Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
	        
	        
			
			clearChildren();
			
			addActor(spriterActor);
			addActor(mainContent);
			
			super.draw(batch, parentAlpha);
			batch.flush();
			
			
	        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
			
		
	        
	        
	        clearChildren();
	        addActor(timeCounter);
	        super.draw(batch, parentAlpha);
	        
	        
	        clearChildren();
			addActor(background);
			addActor(spriterActor);
			addActor(mainContent);
			addActor(timeCounter);
	        
		}
	}

	public void reset(){
		questionContent.setText("");
		numberContent.setText("");
	
		timeCounter.reset();
	}
	
	/**
	 * mainContent starts below the panel at double scale, transparent and tilted -45 degrees
	 * around its top centre. After delay seconds it settles at 0,0 in 0.7 s. Only when that
	 * finishes do the music start, the timer run for the configured seconds and the clipping stop.
	 */
	public void show(Question question, float delay){

		
		mainContent.clearChildren();
		
		mainContent.addActor(numberContent);
		mainContent.addActor(questionContent);
		
		questionContent.setVisible(true);
		numberContent.setVisible(true);

		numberContent.setText("Câu hỏi "+ question.number  + " :");
		
		questionContent.setText(question.content);
		
		
		
		mainContent.setOrigin(mainContent.getWidth()/2, mainContent.getHeight());
		mainContent.setPosition(getWidth()/2 - mainContent.getWidth()/2, - mainContent.getHeight());
		mainContent.setScale(2);
		mainContent.getColor().a = 0;
		mainContent.setRotation(-45f);
		
		
		spriterActor.addAction(sequence(delay(delay), alpha(0, 0.5f), visible(false)));
		mainContent.addAction(sequence(
						delay(delay),
						parallel(rotateTo(0, 0.7f), alpha(1, 0.7f), scaleTo(1, 1, 0.7f), moveTo(0, 0, 0.7f)),
						run(new Runnable() {
							
							@Override
							public void run() {
								SoundManager.getInstance().playMusic(MusicName.CHON_CHU_DE);
								timeCounter.active(GameConfig.TIME_PER_QUESTION);
								depth = false;
							}
						})
						));
	}
	
	/**
	 * Clearing actions first drops a fade-out still pending from show, which would otherwise hide
	 * the character again after this fade-in.
	 */
	public void drawLight(){
		depth = true;
		
		spriterActor.reset();
		spriterActor.setVisible(true);
		spriterActor.getColor().a = 0;
		spriterActor.clearActions();
		spriterActor.addAction(alpha(1, 0.5f));
	}
}

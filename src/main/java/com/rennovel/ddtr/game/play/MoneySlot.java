/*
 * Shows a slot board that holds a stack of coin sprites, a money label below it and a particle
 * actor, and clips the coins to the board through the depth buffer. Coins are added with
 * increaseMoneySprite, which lays them out by their count in a repeating four-spot pattern. They
 * leave through decreaseMoneySprite, resetMoneySprite or fallAllSprite, and
 * getNextMoneySpritePosition predicts where the next one will land. changeMoney fades the label in
 * or out and sets its text, while close starts or stops the board animation that closeHandler
 * advances each update. draw splits the children into passes so that only the two coin groups are
 * depth tested.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.rennovel.ddtr.assets.AnimationName;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.actor.sprite.PoolableGameSprite;
import com.jaldevo.andgdx.actor.text.ShadowLabel;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class MoneySlot extends GroupElement {
	
	/**
	 * When true, draw renders in depth-masked passes; when false, all children draw in one
	 * ordinary pass.
	 */
	boolean depth = true;
	
	private ParticleActor particleActor;
	
	private GameSprite moneySlotSprite;
	private Group moneySpriteGroup;
	private Group fallSpriteGroup;
	
	private Group moneyGroup;
	private Label moneyLabel;
	
	int currentMoney;
	
	int id;
	
	/**
	 * Set by close(); while true, closeHandler advances timeAnim and swaps the board frame on each
	 * update.
	 */
	private boolean close;
	
	private Animation<TextureRegion> animation;
	private float timeAnim;
	
	public MoneySlot(int id) {
		
		this.id = id;
		
		animation = AnimationName.MONEYSLOT.getAnimation();
		
		moneySlotSprite = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("board_money"));
		// The board is shown at 85% of its region size and the group takes that reduced size, so
		// the two coin groups sized below cover the same area.
		moneySlotSprite.setSize(moneySlotSprite.getWidth() * 0.85f, moneySlotSprite.getHeight() * 0.85f);
		setSize(moneySlotSprite.getWidth(), moneySlotSprite.getHeight()); 
		setOrigin(getWidth() / 2, 0);
		
		
		//Init money group
		moneyGroup = new Group();
		GameSprite moneyBg = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("money"));
		moneyLabel = new ShadowLabel("", new ShadowLabel.ShadowLabelStyle(Assets.getInstance().getFont(FontName.NORMAL_BOLD), 
				new Color(1, 0, 0.627451f, 1), 0, 0));
		moneyGroup.setSize(moneyBg.getWidth(), moneyBg.getHeight());
		moneyGroup.addActor(moneyBg);
		moneyGroup.addActor(moneyLabel);
		
		//MS Group
		moneySpriteGroup = new Group();
		moneySpriteGroup.setSize(getWidth(), getHeight());
		fallSpriteGroup = new Group();
		fallSpriteGroup.setSize(getWidth(), getHeight());
		
		particleActor = new ParticleActor();
		
		
		
		// Child order is the back-to-front order of the plain draw path: board, coins, falling
		// coins, label, particles; draw rebuilds this same order after its passes.
		addActor(moneySlotSprite);
		addActor(moneySpriteGroup);
		addActor(fallSpriteGroup);
		addActor(moneyGroup);
		addActor(particleActor);
		
		// Centers the label horizontally and hangs it below the board, overlapping the board's
		// bottom edge by 20 units.
		moneyGroup.setPosition(getWidth() / 2 - moneyGroup.getWidth() / 2, -moneyGroup.getHeight() + 20);
		moneyGroup.setVisible(false);
		
		particleActor.setPosition(getWidth() / 2, getHeight() / 2);	
		
		registerUpdateHandler(closeHandler);
	}
	
	private IUpdateHandler closeHandler = new IUpdateHandler() {

		@Override
		public void update(float delta) {
			if(close) {
				timeAnim += delta;
				moneySlotSprite.changeRegion(animation.getKeyFrame(timeAnim));
				// The frame is rescaled to 85% after each swap, matching the size set in the
				// constructor.
				moneySlotSprite.setSize(moneySlotSprite.getWidth() * 0.85f, moneySlotSprite.getHeight() * 0.85f);
			}
		}

		@Override
		public void reset() {
			
		}
	};
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
	
		if(!depth) {
			super.draw(batch, parentAlpha);
		}
		else {
			//Enable depth testing
			clearChildren();
			addActor(moneySlotSprite);
			
			super.draw(batch, parentAlpha);
			// Each flush sends the queued sprites under the current pass's GL state; without it
			// they would be drawn later under the next pass's state.
			batch.flush();
			
			clearChildren();
			addActor(moneySlotSprite);
			moneySlotSprite.setOrigin(moneySlotSprite.getWidth() / 2, 0);
			// The second pass redraws the board stretched to 1.3 times its height from its bottom
			// edge with color writes off, so it only writes depth over that quad and forms the
			// clip area for the coins.
			moneySlotSprite.setScaleY(1.3f);
			
			// Clearing depth to 1 every frame drops the previous frame's mask; with GL_LESS the
			// board's quad then passes and writes its depth.
			Gdx.gl.glClearDepthf(1.0f);
	        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);

	        Gdx.gl.glDepthFunc(GL20.GL_LESS);
	        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);

	        Gdx.gl.glDepthMask(true);
	        Gdx.gl.glColorMask(false, false, false, false);

			super.draw(batch, parentAlpha);
			batch.flush();
			
			Gdx.gl.glColorMask(true, true, true, true);
			// Third pass: with GL_EQUAL only fragments at the depth the mask wrote pass, so coin
			// sprites outside the stretched board quad are discarded.
			Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
	        
	        clearChildren();
			addActor(moneySpriteGroup);
			addActor(fallSpriteGroup);
			
	        super.draw(batch, parentAlpha);
	        batch.flush();
	        // Fourth pass: the label and particles are drawn with depth testing off, so they are
	        // never clipped.
	        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
	        
			clearChildren();
			addActor(moneyGroup);
			addActor(particleActor);
			
	        super.draw(batch, parentAlpha);
	        
	        // Restores the full child list in constructor order and the board's unstretched scale,
	        // so the plain path and later layout calls see the usual group.
	        clearChildren();
			addActor(moneySlotSprite);
			addActor(moneySpriteGroup);
			addActor(fallSpriteGroup);
			addActor(moneyGroup);
			addActor(particleActor);
			moneySlotSprite.setOrigin(moneySlotSprite.getWidth() / 2, 0);
			moneySlotSprite.setScaleY(1f);
		}
	}
	
	/**
	 * Places coin number i, where i is the count before adding, around the group's center: c = i /
	 * 4 is the layer, raised 4 units per layer, and d = i % 4 picks one of four spots. For i = 5,
	 * c = 1 and d = 1, so the coin sits 12 right of center and 17 - height + 4 above it. The coin
	 * stays hidden until visibleDelay seconds pass.
	 */
	public void increaseMoneySprite(float visibleDelay) {
		int i = moneySpriteGroup.getChildren().size;
		
		Pool<PoolableGameSprite> pool = Pools.get(PoolableGameSprite.class);
		PoolableGameSprite sprite = pool.obtain();
		sprite.setPool(pool);
		// A pooled sprite may still hold actions from an earlier use, so they are cleared before
		// new ones are added.
		sprite.clearActions();
		sprite.changeRegion(Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("money2"));
		
		moneySpriteGroup.addActor(sprite);
		
		float offsetx = 0;
		float offsety = 0;
		
		float foffsetx = 12;
		float foffsety = 17;
		float delta = 4;
		
		int c = i / 4;
		int d = i % 4;
		
		if(d == 0) {
			offsetx = 0;
			offsety = c * delta;
		}
		else if(d == 1) {
			offsetx = foffsetx;
			offsety = foffsety - sprite.getHeight() + c * delta;
		}
		else if(d == 2) {
			offsetx = foffsetx - sprite.getWidth();
			offsety = foffsety - sprite.getHeight() + c * delta;
		}
		else {
			offsetx = foffsetx + foffsetx - sprite.getWidth(); 
			offsety = foffsety + foffsety - sprite.getHeight() - sprite.getHeight() + c * delta;
		}
		
		sprite.setPosition(moneySpriteGroup.getWidth() / 2 - sprite.getWidth() / 2 + offsetx,
				moneySpriteGroup.getHeight() / 2 - sprite.getHeight() / 2 + offsety);
		
		sprite.setVisible(false);
		sprite.addAction(Actions.sequence(
				Actions.delay(visibleDelay),
				Actions.visible(true)
				));
	}

	/**
	 * Removes the coin added last, which is the top of the stack, and returns false with nothing
	 * changed when there are none. If position is non-null, it receives that coin's lower-left
	 * corner in stage coordinates, read before removal.
	 */
	public boolean decreaseMoneySprite(Vector2 position) {
		int i = moneySpriteGroup.getChildren().size;
		
		boolean result = false;
		
		if(i > 0) {
			result = true;
			Actor sprite = moneySpriteGroup.getChildren().peek();
			if(position != null) {
				position.set(sprite.getX(), sprite.getY());
				moneySpriteGroup.localToStageCoordinates(position);
			}
			sprite.remove();
		}
		
		return result;
	}
	
	/**
	 * Stage position for coin number i, using the same four-spot pattern with region sizes and a
	 * 4-unit layer step. For example, i = 4 gives c = 1, d = 0: y offset 4.
	 */
	public void getNextMoneySpritePosition(Vector2 position) {
		// Reads the count before any coin is added, so calling this before increaseMoneySprite
		// gives the spot that coin will take.
		int i = moneySpriteGroup.getChildren().size;
		
		TextureRegion sprite = Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("money2");
		int swidth = sprite.getRegionWidth();
		int sheight = sprite.getRegionHeight();
		
		float offsetx = 0;
		float offsety = 0;
		
		float foffsetx = 12;
		float foffsety = 17;
		float delta = 4;
		
		int c = i / 4;
		int d = i % 4;
		
		if(d == 0) {
			offsetx = 0;
			offsety = c * delta;
		}
		else if(d == 1) {
			offsetx = foffsetx;
			offsety = foffsety - sheight + c * delta;
		}
		else if(d == 2) {
			offsetx = foffsetx - swidth;
			offsety = foffsety - sheight + c * delta;
		}
		else {
			offsetx = foffsetx + foffsetx - swidth; 
			offsety = foffsety + foffsety - sheight - sheight + c * delta;
		}
		
		position.set(moneySpriteGroup.getWidth() / 2 - swidth / 2 + offsetx,
				moneySpriteGroup.getHeight() / 2 - sheight / 2 + offsety);
		moneySpriteGroup.localToStageCoordinates(position);
	}
	
	public int getTotalMoneySprite() {
		return moneySpriteGroup.getChildren().size;
	}
	
	public void resetMoneySprite() {
		// Each decreaseMoneySprite call removes one child, so the loop ends when the stack is
		// empty.
		while(moneySpriteGroup.getChildren().size > 0) {
			decreaseMoneySprite(null);
		}
	}
	
	public void fallAllSprite() {
		while(moneySpriteGroup.getChildren().size > 0) {
			// Both coin groups have the same size and default position, so a coin keeps its place
			// on screen when moved to fallSpriteGroup. It then drops 100 units in 0.2 seconds and
			// removes itself, staying clipped by the depth mask while it falls.
			Actor sprite = moneySpriteGroup.getChildren().first();
			sprite.remove();
			fallSpriteGroup.addActor(sprite);
			sprite.addAction(Actions.sequence(
					Actions.moveBy(0, -100, 0.2f),
					Actions.removeActor()
					));
		}
	}
	
	public void changeMoney(int money) {
		// Cancels any fade in progress so the new one decides the end state.
		moneyGroup.clearActions();
		currentMoney = money;
		// At zero the label fades out only if it is shown; a negative amount just updates
		// currentMoney.
		if(money == 0) {
			if(moneyGroup.isVisible()) {
				moneyGroup.addAction(Actions.sequence(
						Actions.alpha(0, 0.2f),
						Actions.visible(false)));
			}
		}
		else if(money > 0) {
			if(!moneyGroup.isVisible()) {
				// A hidden label starts transparent so it fades in instead of appearing at full
				// opacity.
				moneyGroup.getColor().a = 0.0f;
				moneyGroup.setVisible(true);
				moneyGroup.addAction(Actions.sequence(
						Actions.alpha(1, 0.2f)));
			} else {
				// A fade-out cut short by clearActions is faded back in.
				moneyGroup.addAction(Actions.alpha(1, 0.2f));
			}
			
			//Change text;
			moneyLabel.setText(money + " triệu");
			// Laying out first makes the glyph layout match the new text, which then sizes the
			// label so it can be centered on its background.
			moneyLabel.layout();
			moneyLabel.setSize(moneyLabel.getGlyphLayout().width, moneyLabel.getGlyphLayout().height);
			moneyLabel.setPosition(moneyGroup.getWidth() / 2 - moneyLabel.getWidth() / 2, 
					moneyGroup.getHeight() / 2 - moneyLabel.getHeight() / 2);
		}
		
	}
	
	/**
	 * close(true) restarts the animation from time 0. close(false) stops it, shows the first key
	 * frame at 85% size, and fades out the money label with currentMoney set to 0.
	 */
	public void close(boolean close) {
		this.close = close;
		if(close) {
			timeAnim = 0;
		}
		else {
			moneySlotSprite.changeRegion(animation.getKeyFrames()[0]);
			moneySlotSprite.setSize(moneySlotSprite.getWidth() * 0.85f, moneySlotSprite.getHeight() * 0.85f);
			changeMoney(0);
		}
	}
	
	/**
	 * Fades the label out whether or not it is visible, and leaves currentMoney as it is.
	 */
	public void hide() {
		moneyGroup.clearActions();
		moneyGroup.addAction(Actions.sequence(
				Actions.alpha(0, 0.2f),
				Actions.visible(false)));
	}
	
	public boolean hasMoneySprite() {
		return moneySpriteGroup.getChildren().size > 0;
	}

}

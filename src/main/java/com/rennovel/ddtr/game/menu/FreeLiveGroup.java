/*
 * Builds a modal overlay that offers free plays. It is made of a dimmed full-screen rectangle, a
 * nine-patch panel behind a vertically scrolling table of two reward rows, and a close button in
 * the top-right corner. Each row holds an enabled view and a disabled view and shows one of them.
 * A tap on an enabled button passes its id through the choice listener to the helper's process
 * method. The helper's success callback looks the row up in the items map, disables it and shows a
 * toast. Closing fades the group out and removes it from its parent.
 */
package com.rennovel.ddtr.game.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.data.FreeLiveHelper;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.platform.GamePlatform;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;

import java.util.HashMap;

public class FreeLiveGroup extends GroupElement{
	
	/**
	 * Carries a row's id from its button to the helper, so that rows built in createItem do not
	 * call the helper directly.
	 */
	private interface FreeLiveItemChoice{
		public void choice(FreeLiveHelper.FreeLiveItemID id);
	}
	
	/**
	 * Reads _FreeLiveHelper when a click happens, not when the field is set up, so it sees the
	 * helper that the constructor assigns.
	 */
	FreeLiveItemChoice _FreeLiveItemChoice = new FreeLiveItemChoice() { //item clicked
		@Override
		public void choice(FreeLiveHelper.FreeLiveItemID id) {
			_FreeLiveHelper.process(id);
		}
	};
	
	/**
	 * The row is found by id in items, so only ids that initComponents stored there can be
	 * handled; for any other id, get returns null.
	 */
	FreeLiveHelper.FreeLiveHelperCallback _FreeLiveHelperCallback = new FreeLiveHelper.FreeLiveHelperCallback() { //response from helper
		@Override
		public void success(FreeLiveHelper.FreeLiveItemID itemID, String content) {
			items.get(itemID).enable(false);
			GamePlatform.gameToastProvider.toast(content, 2);
		}
	};
	
	/**
	 * Filled once in initComponents, one entry per row, and read only by the success callback to
	 * disable the row that was rewarded.
	 */
	HashMap<FreeLiveHelper.FreeLiveItemID, FreeLiveItem> items = new HashMap<FreeLiveHelper.FreeLiveItemID, FreeLiveItem>();
	
	ShapeRenderer _Renderer;
	FreeLiveHelper _FreeLiveHelper;
	
	public FreeLiveGroup(float width, float height, ShapeRenderer _Renderer) {
		setSize(width, height);
		
		this._Renderer  = _Renderer;
		
		// The helper must exist before initComponents runs, because each row's first enabled state
		// comes from isItemIdAvailable.
		_FreeLiveHelper = new FreeLiveHelper()
				.setCallback(_FreeLiveHelperCallback);
		
		initComponents(_Renderer);		
	}	
	
	private void initComponents(ShapeRenderer _Renderer){
		float width = getWidth();
		float height = getHeight();
		
		//dark background
		GameRectangle alpha = new GameRectangle(0, 0, width, height, _Renderer);
		alpha.setColor(Color.BLACK);
		// Alpha 0.7 lets the screen behind show through dimmed while the rectangle covers it.
		alpha.getColor().a = 0.7f;
		addActor(alpha);
		
		//bg
		Actor background = createBackground(width - 200, height - 150);
		
		//scroll pane
		Table table = new Table();	
		ScrollPane pane = new ScrollPane(table);
		// Order of addition is draw order: the dim layer, then the panel, then the scroll pane on
		// top of it.
		addActor(background);
		addActor(pane);
		pane.setSize(background.getWidth(), background.getHeight());
		// Centers the pane in the group. With an 800x480 group the nine-patch is 630x360 (600x330
		// middle plus 15 per edge), so the pane sits at (85, 60).
		pane.setPosition(width / 2 - pane.getWidth() / 2, height / 2 - pane.getHeight() / 2);
		// The panel copies the pane's position, so it must come after the pane is centered.
		background.setPosition(pane.getX(), pane.getY());
		
		table.pad(50, 100, 50, 100);	
		// Horizontal scrolling is off and vertical scrolling stays on, so a taller list only
		// scrolls up and down.
		pane.setScrollingDisabled(true, false);
		table.align(Align.top);
		
		float itemWidth = background.getWidth() - 50;
		
		
		//1. LIKE FACEBOOK----------------------------------------
		TextureAtlas ta = Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE);
		FreeLiveHelper.FreeLiveItemID id1 = FreeLiveHelper.FreeLiveItemID.LIKE_FACEBOOK;
		FreeLiveItem item = createItem(id1, 
				ta.findRegion("facebook") , 
				"LIKE FACEBOOK",
				"Like Facebook bạn được tặng "
				+ GameConfig.FREE_LIKE_WHEN_LIKE_FACEBOOK
				+ " lượt chơi",
				ta.findRegion("like"),
				ta.findRegion("v"),
				itemWidth);
		
		
		table.add(item).padBottom(30).row();
		// Must follow createItem, because the FreeLiveItem constructor always starts a row
		// disabled.
		item.enable(_FreeLiveHelper.isItemIdAvailable(id1));
		
		items.put(id1, item);
		
		//2. SHARE FACEBOOK ------------------------------------------------------------
		FreeLiveHelper.FreeLiveItemID id2 = FreeLiveHelper.FreeLiveItemID.SHARE_FACEBOOK;
		item = createItem(id2, 
				ta.findRegion("facebook") , 
				"SHARE FACEBOOK",
				"Share Facebook bạn được tặng "
				+ GameConfig.FREE_LIKE_WHEN_SHARE_FACEBOOK
				+ " lượt chơi",
				ta.findRegion("share"),
				ta.findRegion("v"),
				itemWidth);
		
		table.add(item).padBottom(30).row();
		item.enable(_FreeLiveHelper.isItemIdAvailable(id2));
		
		items.put(id2, item);
		
		//EXIT BUTTON
		Image exitSprite = new Image(ta.findRegion("x"));
		GameButtonAbstract exitButton = new GameButtonAbstract(exitSprite.getWidth(), exitSprite.getHeight(), 1, 0.9f, 
				new GameButtonAbstract.ButtonClicked() {
			@Override
			public void clicked() {
				// Stops taps on the rows while the 0.3-second fade-out in exit is still running.
				pane.setTouchable(Touchable.disabled);
				exit();
			}
		});
		
		exitButton.addActor(exitSprite);
		// Places the button 5 units from the top-right corner of the whole group, not of the
		// panel.
		exitButton.setPosition(width - 5 - exitButton.getWidth(), height - 5 - exitButton.getHeight());
		addActor(exitButton);
	}
	
	
	/**
	 * Builds an item with an enabled view (clickable button) and a disabled view (static mark).
	 */
	private FreeLiveItem createItem(
			final FreeLiveHelper.FreeLiveItemID id, 
			TextureRegion iconRegion, 
			String title,
			String content,
			TextureRegion enableRegion,
			TextureRegion disableRegion,
			float width
	){
		
		//ENABLE GROUP-------------------------
		Group enableGroup = new Group();
		
		//icon
		Image iconImage = new Image(iconRegion);
		
		//enable button
		Image enableImage = new Image(enableRegion);
		
		
		//title label
		Label titleLabel = new Label(title, 
				new Label.LabelStyle(
						Assets.getInstance().getFont(FontName.BIG_BOLD),
						new Color(0.15294118f, 0.21176471f, 0.4745098f, 1)));
		
		titleLabel.setAlignment(Align.left);
		
		
		//content label
		Label contentLabel = new Label(content,
				new Label.LabelStyle(
						Assets.getInstance().getFont(FontName.NORMAL_BOLD),
						new Color(0.99607843f, 0.36862746f, 0.36862746f, 1)));
		
		contentLabel.setAlignment(Align.left);
		
		// The final id is captured by the click listener, so each button reports its own row.
		GameButtonAbstract button = new GameButtonAbstract(
				enableImage.getWidth(), 
				enableImage.getHeight(),
				1,
				0.9f,
				new GameButtonAbstract.ButtonClicked() {
					
					@Override
					public void clicked() {
						_FreeLiveItemChoice.choice(id);	
					}
				});
		
		button.addActor(enableImage);
		// Pivot point for any scaling: horizontally centered and a tenth of the way up the button.
		button.setOrigin(button.getWidth() / 2, button.getHeight() / 10);
		
		
		// A 2-unit-high divider at y = -15 sits below the row's bounds and separates it from the
		// next row.
		GameRectangle rec = new GameRectangle(0, -15, width, 2, _Renderer);
		rec.setColor(0.7490196f, 0.7490196f, 0.7490196f, 1);
		
		enableGroup.setWidth(width);
		
		//set positions
		rec.setPosition(0, -15);
		
		// Content starts just above the divider: 2 + 5 = 7.
		iconImage.setPosition(0, rec.getHeight() + 5);
		button.setPosition(width - button.getWidth() , rec.getHeight() + 5);
				
		// Title and content align to the icon's right edge plus 10. For a 90-high icon, the title
		// sits at y = 7 + 60 = 67 and the content 30 lower, at 37.
		titleLabel.setPosition(
				iconImage.getX() + iconImage.getWidth() + 10,
				iconImage.getY() + iconImage.getHeight() * 2f / 3f);
		
		contentLabel.setPosition(
				iconImage.getX() + iconImage.getWidth() + 10,
				iconImage.getY() + iconImage.getHeight() * 2f / 3f - 30);		
				
		// Height ends at the icon's top, so the table spaces rows by icon height plus
		// padBottom(30).
		enableGroup.setHeight(iconImage.getY() + iconImage.getHeight());
		
		enableGroup.addActor(iconImage);
		enableGroup.addActor(titleLabel);
		enableGroup.addActor(contentLabel);
		enableGroup.addActor(button);
		enableGroup.addActor(rec);
		
		//DISABLE GROUP------------------------		
		Group disableGroup = new Group();
		
		//icon
		iconImage = new Image(iconRegion);
		
		//disable button
		Image disableImage = new Image(disableRegion);
		
		
		//title label
		titleLabel = new Label(title, 
				new Label.LabelStyle(
						Assets.getInstance().getFont(FontName.BIG_BOLD),
						new Color(0.15294118f, 0.21176471f, 0.4745098f, 1)));
		
		titleLabel.setAlignment(Align.left);
		
		
		//content label
		contentLabel = new Label(content,
				new Label.LabelStyle(
						Assets.getInstance().getFont(FontName.NORMAL_BOLD),
						new Color(0.99607843f, 0.36862746f, 0.36862746f, 1)));
		
		contentLabel.setAlignment(Align.left);
		
		
		
		rec = new GameRectangle(0, -15, width, 2, _Renderer);
		rec.setColor(0.7490196f, 0.7490196f, 0.7490196f, 1);
		
		disableGroup.setWidth(width);
		
		//set positions
		rec.setPosition(0, -15);
		
		iconImage.setPosition(0, rec.getHeight() + 5 );
		// The static mark is inset 50 from the right edge, unlike the enabled button, which is
		// flush with it.
		disableImage.setPosition(
				width - disableImage.getWidth() - 50, 
				rec.getHeight() + 5);
				
		titleLabel.setPosition(
				iconImage.getX() + iconImage.getWidth() + 10,
				iconImage.getY() + iconImage.getHeight() * 2f / 3f);
		
		contentLabel.setPosition(
				iconImage.getX() + iconImage.getWidth() + 10,
				iconImage.getY() + iconImage.getHeight() * 2f / 3f - 30);		
				
		disableGroup.setHeight(iconImage.getY() + iconImage.getHeight());
		
		disableGroup.addActor(iconImage);
		disableGroup.addActor(titleLabel);
		disableGroup.addActor(contentLabel);
		disableGroup.addActor(disableImage);
		disableGroup.addActor(rec);
		
		// Runs once the group height is known, so the mark is centered vertically in the row.
		disableImage.setY(disableGroup.getHeight() / 2 - disableImage.getHeight() / 2);
		
		return new FreeLiveItem(id, enableGroup, disableGroup, _FreeLiveItemChoice);
	}
	
	/**
	 * Stretches the 15-unit borders of the bg region around a middle of the given size. The
	 * resulting Image is 30 larger in each dimension.
	 */
	private Actor createBackground(float width, float height){
		TextureAtlas ta = Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE);
		
		NinePatch ninePatch = new NinePatch(ta.findRegion("bg"), 15, 15, 15, 15);
		ninePatch.setMiddleHeight(height);
		ninePatch.setMiddleWidth(width);
		return new Image(ninePatch);
	}
		
	
	
	/**
	 * exit action
	 */
	public void exit(){
		// The group is detached only after alpha reaches 0, so the fade is seen before removal.
		addAction(Actions.sequence(
				Actions.alpha(0, 0.3f), 
				Actions.removeActor()));
	}
	
	
	
	/**
	 * Stacks both views at the same origin and sizes itself from the enabled view; enable chooses
	 * which view is shown and whether touches are accepted.
	 */
	private static class FreeLiveItem extends Group{
		boolean enable;
		Actor _enableGroup;
		Actor _disableGroup;
		
		public FreeLiveItem(FreeLiveHelper.FreeLiveItemID id, Actor enableGrop, Actor disableGrop, FreeLiveItemChoice _FreeLiveItemChoice){
			_enableGroup = enableGrop;
			_disableGroup = disableGrop;
			
			setSize(_enableGroup.getWidth(), _enableGroup.getHeight());
			
			addActor(_enableGroup);			
			addActor(_disableGroup);	
			
			// Every row starts disabled; callers switch it on with enable once the helper confirms
			// the reward is available.
			enable(false);
		}
		
		public void enable(boolean value){
			enable = value;		
			// When disabled the whole row ignores hits, so the hidden button cannot receive a
			// click.
			setTouchable(enable ? Touchable.enabled : Touchable.disabled);
			
			if(enable){
				_enableGroup.setVisible(true);
				_disableGroup.setVisible(false);
				// Moves the visible view last among the children, so it draws above the hidden
				// one.
				_enableGroup.toFront();
			}
			else{
				_enableGroup.setVisible(false);
				_disableGroup.setVisible(true);
				_disableGroup.toFront();
			}
			
		}
	}
}

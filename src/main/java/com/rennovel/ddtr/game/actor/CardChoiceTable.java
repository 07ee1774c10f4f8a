/*
 * Builds a full-screen modal that asks the player to pick one of three phone card kinds, then
 * requests a card of that kind. create sizes the group and stores amount and callback, and then
 * init lays out, in drawing order: the dim overlay, the panel, the text, the card buttons, the
 * exit button and a hidden wait cover. A card tap runs requestCard, which shows the cover and asks
 * Request for the card. Either reply opens a GameDialogPost on top, and closing that dialog fades
 * this table out through exit, which calls the callback and removes the group.
 */
package com.rennovel.ddtr.game.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.data.PurchaseHelper;
import com.rennovel.httpconnect.Request;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

public class CardChoiceTable extends Group {
	/**
	 * Tells the owner that the table has faded out; close runs just before the group leaves its
	 * parent.
	 */
	public interface CardChoiceCallback{
		public void close();
	}
	
	ShapeRenderer renderer;
	CardChoiceCallback callback;
	Group warnGroup;
	Label warnLabel;
	
	/**
	 * The card value sent with every card request; the tap handlers read it when a card is tapped,
	 * not when the buttons are built.
	 */
	int amount;
	
	
	/**
	 * Size, amount and callback must be set before init, because init reads getWidth and getHeight
	 * for its layout and the handlers it builds later read amount and callback.
	 */
	public static CardChoiceTable create(float width, float height, ShapeRenderer renderer, int amount, CardChoiceCallback callback){
		CardChoiceTable table = new CardChoiceTable();
		table.setSize(width, height);
		table.amount = amount;
		table.callback = callback;
		table.init(renderer);
		return table;
	}
	
	public void init(ShapeRenderer renderer){
		this.renderer = renderer;
		
		float width = getWidth();
		float height = getHeight();
		
		//dim overlay
		{
			// It is added first, so it is drawn under everything else and dims the whole table
			// area with 70% black.
			GameRectangle alpha = new GameRectangle(0,0, width, height, renderer);
			alpha.setColor(Color.BLACK);
			alpha.getColor().a = 0.7f;
			addActor(alpha);
		}
		
		//background
		Actor background = createBackground(width-200, height-150);
		// The nine-patch adds its 15-pixel borders to the given middle size, so the panel is 170
		// narrower and 120 shorter than the table; for a 1280 by 720 table it is 1110 by 600.
		addActor(background);	
		
		//create label, card
		float backgroundWidth = background.getWidth();
		
		//content
		Label label;
		{
			String content = "Chúc mừng bạn đã nhận được phần thưởng là một thẻ cào điện thoại. Mời bạn chọn loại thẻ để tiếp tục!";
			
			label = createLabel(Assets.getInstance().getFont(FontName.NORMAL), Color.BLACK, content);
			label.setWrap(true);
			// The wrap width is set before layout so that wrapping uses it. It is 80 narrower
			// than the background, which leaves 40 on each side.
			label.setBounds(0, 0, backgroundWidth-80, 0);
			label.layout();
			// After layout, the glyph layout describes the wrapped text, so the later centring
			// uses the real text size.
			label.setSize(label.getGlyphLayout().width, label.getGlyphLayout().height);
			addActor(label);		
		}
		
		//prepare card
		String[] card = new String[] {
				PurchaseHelper.CardType.mobifone.name(),
				PurchaseHelper.CardType.vinaphone.name(),
				PurchaseHelper.CardType.viettel.name()};
		
		// Matched by index with card, so the i-th texture is shown for the i-th card type; both
		// arrays must keep the same order and length.
		TextureName[] textureName = new TextureName[]{
				TextureName.MOBIPHONE,
				TextureName.VINAPHONE,
				TextureName.VIETTEL
		};
		
		Array<Actor> cards = new Array<Actor>();
		
		//card
		float maxHeight = 200;
		for (int i=0; i<card.length; i++){
			GameSprite image = new GameSprite(0,0,
					new TextureRegion(
							Assets.getInstance().getTexture( textureName[i] )
					));
			// Scales every card image to 200 pixels tall and keeps its aspect ratio; a 100 by 150
			// texture gets a ratio of 1.333 and becomes about 133 by 200.
			float ratio = maxHeight / image.getHeight();
			image.setSize(image.getWidth() * ratio, image.getHeight() * ratio);
		
			// Copied on each pass so that each button's handler sends its own type.
			final String cardType = card[i];
			// The true selects the press style that fades to half alpha; the button takes the size
			// of the image after scaling.
			GameButtonAbstract button = new GameButtonAbstract(image.getWidth(), image.getHeight(), true,
					new GameButtonAbstract.ButtonClicked() {
						@Override
						public void clicked() {
							requestCard(cardType, amount);
						}
					});
			button.addActor(image);
			
			cards.add(button);
			addActor(button);
		}
		
		Image exitSprite = new Image(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("x"));
		GameButtonAbstract exitButton = new GameButtonAbstract(exitSprite.getWidth(), exitSprite.getHeight(), 1f, 0.9f, new GameButtonAbstract.ButtonClicked() {
			@Override
			public void clicked() {
				// Input is disabled first, so a second tap during the 0.3 second fade cannot queue
				// another exit.
				setTouchable(Touchable.disabled);
				exit();
			}
		});
		exitButton.addActor(exitSprite);
		addActor(exitButton);
		
		//position
		background.setPosition(width/2 - background.getWidth()/2, 30);
		// The panel is centred horizontally with its bottom 30 above the table's bottom; the text
		// is centred on the panel with its top 20 below the panel's top.
		label.setPosition(background.getX() + background.getWidth()/2 - label.getWidth()/2, background.getY() + background.getHeight() - 20 - label.getHeight());
		// The first two cards sit side by side at the panel's quarter and three-quarter points, 20
		// below the text; the third is centred on a second row 20 lower.
		cards.get(0).setPosition(background.getX() + background.getWidth()/4 - cards.get(0).getWidth()/2, label.getY() - 20 - cards.get(0).getHeight());
		cards.get(1).setPosition(background.getX() + background.getWidth()*3/4 - cards.get(1).getWidth()/2, label.getY() - 20 - cards.get(1).getHeight());
		cards.get(2).setPosition(background.getX() + background.getWidth()/2 - cards.get(2).getWidth()/2, cards.get(0).getY() - 20 - cards.get(1).getHeight());
		
		// Placed 5 in from the top-right corner of the whole table, not of the panel.
		exitButton.setPosition(width - 5 - exitButton.getWidth(), height - 5 - exitButton.getHeight());
		
		//warning group
		warnGroup = new Group();
		// The cover is added last, so it is drawn above everything; while it is visible and
		// touchable it takes all taps, and the cards cannot be pressed again.
		warnGroup.setSize(width, height);
		{
			GameRectangle rec = new GameRectangle(0, 0, width, height, renderer);
			rec.setColor(Color.BLACK);
			rec.getColor().a = 0.5f;
			
			warnLabel = new Label("", new Label.LabelStyle(
					Assets.getInstance().getFont(FontName.NORMAL_BOLD),
					Color.WHITE));
			warnLabel.setAlignment(Align.center);
			// The position comes from the size of the still-empty label at this moment.
			warnLabel.setPosition(width/2 - warnLabel.getWidth()/2, height/2 - warnLabel.getHeight()/2);
			
			warnGroup.addActor(rec);
			warnGroup.addActor(warnLabel);
			
			// It stays hidden and lets touches pass through until requestCard shows it.
			warnGroup.setVisible(false);
			warnGroup.setTouchable(Touchable.disabled);
			addActor(warnGroup);
		}
	}
	
	private void requestCard(String type, int amount){
		//update alert
		warnGroup.setTouchable(Touchable.enabled);
		warnGroup.setVisible(true);
		// Alpha is reset to 0 before the fade, so the cover fades in from clear on every request.
		warnGroup.getColor().a = 0;
		warnGroup.addAction(Actions.alpha(1f, 0.2f));
		
		// Replies arrive through the callback below; until one arrives, the cover stays up with
		// this status text.
		warnLabel.setText("Đang lấy thông tin thẻ...");
		
		//request
		Request.getInstance().getCardGift(type, amount, new Request.GetCardGiftCallback() {
			
			@Override
			public void success(Request.CardGiftInfo card) {
				// Builds a multi-line message from the returned card's type, value, PIN and
				// serial, with a blank line between fields.
				String result = "Chúc mừng bạn đã nhận được một thẻ điện thoại!";
				result += "\n\nLoại thẻ : " + card.cardType;
				result += "\n\nMệnh giá : " + card.amount;
				result += "\n\nMã Pin : " + card.pin; 
				result += "\n\nMã Serial : " + card.serial;
				
				// The dialog is added as a child of this table, so it is drawn above the cover;
				// closing it hides the cover, disables input and fades this table out.
				addActor(GameDialogPost.create(getWidth(), getHeight(), renderer, result, new GameDialogPost.GameDialogPostCallback() {
					@Override
					public void close() {
						warnGroup.setVisible(false);
						warnGroup.setTouchable(Touchable.disabled);
						setTouchable(Touchable.disabled);
						exit();
					}
				}));
			}
			
			@Override
			public void fail(String result) {
				// A failure shows the returned text in the same kind of dialog and ends the same
				// way.
				addActor(GameDialogPost.create(getWidth(), getHeight(), renderer, result, new GameDialogPost.GameDialogPostCallback() {
					@Override
					public void close() {
						warnGroup.setVisible(false);
						warnGroup.setTouchable(Touchable.disabled);
						setTouchable(Touchable.disabled);
						exit();
					}
				}));				
			}
		});
	}
	
	/**
	 * Fades the whole group to alpha 0 over 0.3 seconds, then calls the callback, then detaches
	 * the group, so the callback runs while the group is still attached; callback must not be
	 * null.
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
		// The 15-pixel borders on each side stay unscaled while the centre stretches to the given
		// size.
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

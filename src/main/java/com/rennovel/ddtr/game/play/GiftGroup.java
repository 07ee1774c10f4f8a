/*
 * Builds a full-screen reward overlay in which a gift box drops in over a dimmed backdrop,
 * followed by a prompt and a share button. The reward itself is either a lives message or a
 * card-choice table, picked by the parameter's type. `create` sizes the group and stores the
 * renderer and callback before `init` lays everything out. `appear` runs the entrance animations.
 * The reward content is attached only after the share callback reports success. Both the back
 * button and the card table's close path hide the group, disable its touch input and notify the
 * caller's callback.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.CardChoiceTable;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.GameSocialProvider;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

public class GiftGroup extends Group implements BonusProxy {
	/**
	 * Fluent builder for the overlay settings; `type` selects LIVES or CARD, `live` is read only
	 * for LIVES and `amount` only for CARD.
	 */
	public static class GiftGroupParameter {
		int type;
		int live;
		int amount;
		public GiftGroupParameter setType(int type) {
			this.type = type;
			return this;
		}
		public GiftGroupParameter setLive(int live) {
			this.live = live;
			return this;
		}
		public GiftGroupParameter setAmount(int amount) {
			this.amount = amount;
			return this;
		}
	}

	public static final int LIVES = 0;
	public static final int CARD = 1;
	GameSprite giftSprite;
	GameSprite lightSprite;
	boolean action;
	GiftGroupCallback callback;
	Label giftIntro;
	Actor content;
	ShapeRenderer renderer;
	GameRectangle rec;
	GameButtonAbstract shareButton;
	GameButtonAbstract backButton;

	/**
	 * Size, renderer and callback must be set before `init`, because `init` reads the width and
	 * height and passes the renderer to the backdrop and the card table.
	 */
	public static GiftGroup create(float width, float height, GiftGroupParameter param, ShapeRenderer renderer, GiftGroupCallback callback) {
		GiftGroup giftGroup = new GiftGroup();
		giftGroup.setSize(width, height);
		giftGroup.renderer = renderer;
		giftGroup.callback = callback;
		giftGroup.init(param);
		return giftGroup;
	}

	private void init(GiftGroupParameter param) {
		float width = getWidth();
		float height = getHeight();
		rec = new GameRectangle(0, 0, width, height, renderer);

		lightSprite = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.ANHSANG)));
		giftSprite = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.HOPQUA)));
		String giftIntroString = "";
		// A type other than LIVES or CARD leaves `content` null, `action` false and the prompt
		// text empty.
		switch (param.type) {
		case LIVES:
			content = createLiveContent(param.live);
			action = true;
			giftIntroString = "Share Facebook để nhận lượt chơi miễn phí từ chương trình !";
			break;
		case CARD:
			content = createCardContent(param);
			action = true;
			giftIntroString = "Share Facebook để nhận một thẻ cào từ chương trình !";
			break;
		}

		Image shareImage = new Image(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("share"));
		shareButton = new GameButtonAbstract(shareImage.getWidth(), shareImage.getHeight(), shareFBClick);
		shareButton.addActor(shareImage);
		// Scaling pivots at the horizontal centre, a tenth of the way up the button, so the pop-in
		// in `appear` grows it from near its base.
		shareButton.setOrigin(shareButton.getWidth() / 2, shareButton.getHeight() / 10);

		Image backImage = new Image(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"));
		backButton = new GameButtonAbstract(backImage.getWidth(), backImage.getHeight(), backClick);
		backButton.addActor(backImage);
		backButton.setOrigin(backButton.getWidth() / 2, backButton.getHeight() / 10);

		giftIntro = createLabel(Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.YELLOW, giftIntroString);
		giftIntro.setWrap(true);
		// The wrap width (group width minus 100) must be set before layout() so the text
		// breaks against it. The label is then shrunk to the measured text.
		giftIntro.setBounds(0, 0, width - 100, 0);
		giftIntro.layout();
		giftIntro.setSize(giftIntro.getGlyphLayout().width, giftIntro.getGlyphLayout().height);

		// Both buttons start at scale 0 and stay invisible until `appear` scales them to 1.
		shareButton.setScale(0);
		backButton.setScale(0);

		// Insertion order is draw order, so the dark backdrop is drawn first and the buttons on
		// top. `content` is deliberately not added here.
		addActor(rec);
		addActor(lightSprite);
		addActor(giftSprite);
		addActor(giftIntro);
		addActor(backButton);
		addActor(shareButton);

		giftSprite.setVisible(false);
		lightSprite.setVisible(false);
		// The prompt starts fully transparent; `appear` fades it in.
		giftIntro.getColor().a = 0;

		rec.setColor(Color.BLACK);
		rec.getColor().a = 0;
		rec.setPosition(width / 2 - rec.getWidth() / 2, height / 2 - rec.getHeight() / 2);

		// Vertical stack: the gift is centred at three quarters of the height, the prompt sits 40
		// units below the gift and the share button 40 units below the prompt, all centred
		// horizontally.
		float giftSpriteY = 3 * height / 4;
		giftSprite.setPosition(width / 2 - giftSprite.getWidth() / 2, giftSpriteY - giftSprite.getHeight() / 2);
		lightSprite.setPosition(giftSprite.getX() + giftSprite.getWidth() / 2 - lightSprite.getWidth() / 2, giftSprite.getY() + giftSprite.getHeight()
				/ 2 - lightSprite.getHeight() / 2);
		giftIntro.setPosition(width / 2 - giftIntro.getWidth() / 2, giftSprite.getY() - 40 - giftIntro.getHeight());
		shareButton.setPosition(width / 2 - shareButton.getWidth() / 2, giftIntro.getY() - 40 - shareButton.getHeight());
		backButton.setPosition(20, 20);

		switch (param.type) {
		// The lives message is centred on the prompt's spot because the prompt fades out just
		// before this content fades in, so one replaces the other in place.
		case LIVES:
			content.setPosition(giftIntro.getX() + giftIntro.getWidth() / 2 - content.getWidth() / 2, giftIntro.getY() + giftIntro.getHeight() / 2
					- content.getHeight() / 2);
			break;
		case CARD:
			// The card table is centred in the whole group.
			content.setPosition(width / 2 - content.getWidth() / 2, height / 2 - content.getHeight() / 2);
			break;
		}
	}

	/**
	 * Lays the label out first so the glyph layout is measured, then shrinks the label to exactly
	 * the text's width and height.
	 */
	private Label createLabel(BitmapFont font, Color color, String content) {
		Label label = new Label(content, new Label.LabelStyle(font, color));
		label.layout();
		label.setSize(label.getGlyphLayout().width, label.getGlyphLayout().height);
		return label;
	}

	/**
	 * The table's close behaves the same as the back button: it disables touch, hides the overlay
	 * and notifies the owner if a callback was given.
	 */
	private Actor createCardContent(GiftGroupParameter param) {
		return CardChoiceTable.create(getWidth(), getHeight(), renderer, param.amount, new CardChoiceTable.CardChoiceCallback() {
			@Override
			public void close() {
				setTouchable(Touchable.disabled);
				setVisible(false);
				if (callback != null) {
					callback.close();
				}
			}
		});
	}

	/**
	 * Stacks the count label at the bottom and the heading 15 units above it, both centred on the
	 * wider of the two. For example, heights 20 and 40 give a group 75 tall with the heading at y
	 * = 55.
	 */
	private Actor createLiveContent(int live) {
		Label heading = createLabel(Assets.getInstance().getFont(FontName.NORMAL), Color.WHITE, "BẠN ĐÃ CHIẾN THẮNG VÀ ĐƯỢC TẶNG");

		Label count = createLabel(Assets.getInstance().getFont(FontName.BIG_BOLD), Color.YELLOW, live + " LƯỢT CHƠI");

		Group group = new Group();
		group.setWidth(Math.max(heading.getWidth(), count.getWidth()));
		group.setHeight(heading.getHeight() + 15 + count.getHeight());

		count.setPosition(group.getWidth() / 2 - count.getWidth() / 2, 0);
		heading.setPosition(group.getWidth() / 2 - heading.getWidth() / 2, count.getHeight() + 15);

		group.addActor(heading);
		group.addActor(count);

		return group;
	}

	@Override
	public void appear() {
		rec.addAction(Actions.alpha(0.7f, 0.3f));
		lightSprite.setVisible(true);
		giftSprite.setVisible(true);
		giftSprite.setScale(3);
		giftSprite.addAction(Actions.sequence(Actions.scaleTo(0.8f, 0.8f, 0.4f), Actions.scaleTo(1.2f, 1.2f, 0.1f), Actions.scaleTo(1f, 1f, 0.05f)));
		// The light is made visible above, but its alpha is zeroed at once so it stays unseen
		// until the delayed fade.
		lightSprite.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(0.5f), Actions.show(),
				Actions.parallel(Actions.alpha(1f, 0.2f), Actions.forever(Actions.rotateBy(360, 2f)))));
		giftIntro.addAction(Actions.sequence(Actions.delay(0.5f), Actions.alpha(1f, 0.3f)));
		shareButton.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)));
		backButton.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.5f, Interpolation.swingOut)));
	}

	/**
	 * Asks the platform's social provider to share a fixed message. On success the reward is
	 * revealed; on failure nothing changes, so the player can try again.
	 */
	GameButtonAbstract.ButtonClicked shareFBClick = new GameButtonAbstract.ButtonClicked() {
		@Override
		public void clicked() {
			String link = "Mình vừa chơi thử game Đừng để tiền rơi của VTV và được thưởng, vui quá";
			GamePlatform.gameSocialProvider.share_facebook(link, new GameSocialProvider.ShareFacebookCallback() {
				@Override
				public void onComplete(boolean result) {
					if (result) {
						// Disabling the share button stops a second share from re-adding `content`
						// while the reveal is already running.
						shareButton.setTouchable(Touchable.disabled);
						giftIntro.addAction(Actions.sequence(Actions.alpha(0, 0.3f), Actions.run(new Runnable() {
							@Override
							public void run() {
								// `content` is attached only now, at alpha 0, and faded in after
								// the prompt has fully faded out.
								addActor(content);
								content.getColor().a = 0;
								content.addAction(Actions.alpha(1, 0.3f));
							}
						})));
					}
				}
			});
		}
	};

	public interface GiftGroupCallback {
		public void close();
	}

	@Override
	public Actor getContent() {
		return this;
	}

	@Override
	public boolean isUserAction() {
		return action;
	}

	GameButtonAbstract.ButtonClicked goMarketClick = new GameButtonAbstract.ButtonClicked() {
		@Override
		public void clicked() {
			// Opens the device's app store page through the platform device provider.
			GamePlatform.deviceProvider.gotoMarket();
		}
	};

	GameButtonAbstract.ButtonClicked backClick = new GameButtonAbstract.ButtonClicked() {
		@Override
		public void clicked() {
			// Disabling touch before hiding keeps further input from reaching the overlay's
			// children.
			setTouchable(Touchable.disabled);
			setVisible(false);
			if (callback != null) {
				callback.close();
			}
		}
	};
}

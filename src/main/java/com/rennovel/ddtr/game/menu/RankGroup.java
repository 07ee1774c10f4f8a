/*
 * Shows a modal panel over a 70%-black full-size rectangle, with two tab buttons that switch one
 * content area between the local player's stats and a leaderboard fetched from the server. The
 * constructor lays everything out and then opens the rank tab, which sends the first top-user
 * request. When the reply arrives, the empty placeholder in rankContent is replaced by a
 * scrollable list padded to at least five rows. rankContent is shared by the request callbacks,
 * the tab handlers and exit. The callbacks only rebuild or retry while rankContent is still
 * attached, so switching to the info tab or closing the panel ends that work.
 */
package com.rennovel.ddtr.game.menu;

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
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.data.UserInfo;
import com.rennovel.httpconnect.Request;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;

public class RankGroup extends Group {

	/**
	 * The nine-patch panel whose size sets the tab widths and the content area, and which the
	 * success callback reads again to size the rebuilt list.
	 */
	Actor background;

	private Group mainContent;
	private ChoiceButton infoTag, rankTag;
	private Actor infoContent, rankContent;

	ShapeRenderer _Renderer;

	/**
	 * The size must be set before init, because init reads getWidth and getHeight for every layout
	 * step.
	 */
	public RankGroup(float w, float h, ShapeRenderer renderer) {
		_Renderer = renderer;

		setSize(w, h);

		init(renderer);
	}
	
	/**
	 * Sends an asynchronous request; the callbacks run later and act on whatever rankContent holds
	 * at that moment.
	 */
	private void getTopUser() {
		Request.getInstance().requestTopUser(new Request.TopUserCallback() {
			
			@Override
			public void success(Array<Request.TopUserInfo> info) {
				float w = background.getWidth();
				float h = background.getHeight();
				// A detached rankContent means the info tab is showing or the panel has exited, so
				// the reply is dropped; the new list is attached in place of the old one so later
				// tab switches show it.
				if(rankContent.hasParent())
				{
					rankContent.remove();
					// Pads short lists to five rows: 3 entries give 2 empty rows, while 7 entries
					// give max(0, -2) = 0.
					int delta = Math.max(0, 5 - info.size);
					rankContent = createRankContent(w - 50, h - 60, info, delta);
					mainContent.addActor(rankContent);
				}

			}
			
			@Override
			public void fail() {
				// Each failure sends a fresh request while the list is still attached; detaching
				// it ends the retries.
				if(rankContent.hasParent())
				{
					getTopUser();
				}
			}
		});
	}
	
	private void init(ShapeRenderer renderer)
	{
		float w = getWidth();
		float h = getHeight();
		
		/*-----------------------------------------*/
		
		background = createBackground(w - 200, h - 150);

		float backgroundW = background.getWidth();
		float backgroundH = background.getHeight();
		
		// INFO TAG
		NinePatch tagOn_NinePath = new NinePatch(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("tab_on"), 15, 15, 15, 15);
		// Each tab's middle is half the background minus 80, plus 15-pixel borders on both sides;
		// the selected patch is 60 high against 40 for the unselected one.
		tagOn_NinePath.setMiddleWidth(backgroundW/2 - 80);
		tagOn_NinePath.setMiddleHeight(60);
		NinePatch tagOff_NinePath = new NinePatch(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("tab_off"), 15, 15, 15, 15);
		tagOff_NinePath.setMiddleWidth(backgroundW/2 - 80);
		tagOff_NinePath.setMiddleHeight(40);
		infoTag = new ChoiceButton(tagOn_NinePath, tagOff_NinePath, "THÔNG TIN",
				infoTagClicked);
		
		// RANK TAG
		tagOn_NinePath = new NinePatch(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("tab_on"), 15, 15, 15, 15);
		tagOn_NinePath.setMiddleWidth(backgroundW/2 - 80);
		tagOn_NinePath.setMiddleHeight(60);
		tagOff_NinePath = new NinePatch(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("tab_off"), 15, 15, 15, 15);
		tagOff_NinePath.setMiddleWidth(backgroundW/2 - 80);
		tagOff_NinePath.setMiddleHeight(40);
		
		rankTag = new ChoiceButton(tagOn_NinePath, tagOff_NinePath,
				"XẾP HẠNG", rankTagClicked);
		
		
		// CONTENT
		infoContent = createInfoContent(backgroundW - 50, backgroundH - 60);
		// An empty placeholder, so the rank tab and the hasParent checks have an actor to work
		// with before any data arrives.
		rankContent = new Actor();

		mainContent = new Group();
		mainContent.setSize(backgroundW - 50, backgroundH - 60);

		/*-----------------------------------------*/

		Image exitSprite = new Image(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("x"));
		GameButtonAbstract exitButton = new GameButtonAbstract(exitSprite.getWidth(), exitSprite.getHeight(), 1f, 0.9f, new GameButtonAbstract.ButtonClicked() {

			@Override
			public void clicked() {
				// Blocks further clicks on the panel while the fade-out runs.
				RankGroup.this.setTouchable(Touchable.disabled);
				exit();
			}
		});
		exitButton.addActor(exitSprite);
		/*-----------------------------------------*/

		background.setPosition(getWidth() / 2 - background.getWidth() / 2, 30);
		exitButton.setPosition(getWidth() - 5 - exitButton.getWidth(), getHeight() - 5
				- exitButton.getHeight());

		// Both tabs sit on the background's top edge with 2 pixels of overlap, 10 pixels to the
		// left and right of its center.
		infoTag.setPosition(background.getX() + background.getWidth() / 2
				- infoTag.getWidth() - 10, background.getY()
				+ background.getHeight() - 2);
		
		rankTag.setPosition(background.getX() + background.getWidth() / 2 + 10,
				background.getY() + background.getHeight() - 2);
		
		// Centered horizontally, 15 pixels above the background's bottom edge, matching the 50 by
		// 60 inset used for the content size.
		mainContent.setPosition(background.getX() + background.getWidth() / 2
				- mainContent.getWidth() / 2, background.getY() + 15);
		
		/*-----------------------------------------*/

		GameRectangle alpha = new GameRectangle(0, 0, w, h, renderer);
		alpha.setColor(Color.BLACK);
		alpha.getColor().a = 0.7f;

		// The order of addActor calls sets the drawing order: the dimming rectangle goes behind
		// everything, and the tabs and exit button go above the content.
		addActor(alpha);
		addActor(background);
		addActor(mainContent);
		addActor(infoTag);
		addActor(rankTag);
		addActor(exitButton);
		
		
		// Opens on the rank tab, which also sends the first leaderboard request.
		rankTagClicked.clicked();

	}

	private NinePatch createNinePath(TextureRegion tf, int left, int right,
			int top, int bottom, int middleWidth, int middleHeight) {
		NinePatch np = new NinePatch(tf, left, right, top, bottom);
		np.setMiddleWidth(middleWidth);
		np.setMiddleHeight(middleHeight);
		return np;
	}

	/**
	 * Sizes the label to its measured text, so callers can center it using getWidth and getHeight.
	 */
	private Label createLabel(BitmapFont bm, Color c, String text) {
		Label label = new Label(text, new Label.LabelStyle(bm, c));
		label.layout();

		label.setSize(label.getGlyphLayout().width, label.getGlyphLayout().height);

		return label;
	}

	/**
	 * Builds the rows downward into negative y starting at 0, then shifts everything up so that
	 * the lowest row rests at y = 0.
	 */
	private Actor createRankContent(float w, float h, Array<Request.TopUserInfo> info, int delta) {
		Group parent = new Group();
		parent.setSize(w, h);

		Image title = new Image(createNinePath(Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.FREELIVE)
				.findRegion("title"), 15, 15, 15, 15, (int) (w - 60), 32));

		title.setPosition(w / 2 - title.getWidth() / 2, -title.getHeight());

		parent.addActor(title);

		// Column centers at 1/6, 1/2 and 5/6 of the title width, which are the middles of three
		// equal thirds; the headers and every row cell are centered on these.
		float[] line_xs = new float[] {
				title.getX() + title.getWidth() * 1.5f / 9,
				title.getX() + title.getWidth() * 4.5f / 9,
				title.getX() + title.getWidth() * 7.5f / 9 };

		String[] tags = new String[] { "Thứ tự", "Tên", "Điểm" };

		for (int i = 0; i < tags.length; i++) {
			String tag = tags[i];

			Label label = createLabel(
					Assets.getInstance().getFont(FontName.NORMAL), Color.WHITE,
					tag);
			label.setPosition(
					line_xs[i] - label.getWidth() / 2,
					title.getY() + title.getHeight() / 2 - label.getHeight()
							/ 2);

			parent.addActor(label);
		}

		float lastY = title.getY();

		int count = 1;
		
		for(Request.TopUserInfo user : info)
		{
			// Each row has a 79-pixel middle plus 15-pixel borders and sits 5 pixels below the
			// previous element.
			Actor item = new Image(createNinePath(Assets.getInstance()
					.getTextureAtlas(TextureAtlasName.FREELIVE)
					.findRegion("tab_money"), 15, 15, 15, 15, (int) (w - 80),
					13 + 33 + 33));
			
			item.setPosition(w / 2 - item.getWidth() / 2, lastY - 5
					- item.getHeight());

			Label label0 = createLabel(
					Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.DARK_GRAY,
					count + "");
			
			Label label1 = createLabel(
					Assets.getInstance().getFont(FontName.NORMAL), Color.GRAY,
					user.name);
			
			Label label2 = createLabel(
					Assets.getInstance().getFont(FontName.NORMAL), Color.GRAY,
					user.money + "");
			
			label0.setPosition(line_xs[0] - label0.getWidth() / 2, item.getY() + item.getHeight()/2 - label0.getHeight() / 2);
			label1.setPosition(line_xs[1] - label1.getWidth() / 2, item.getY() + item.getHeight()/2 - label1.getHeight() / 2);
			label2.setPosition(line_xs[2] - label2.getWidth() / 2, item.getY() + item.getHeight()/2 - label2.getHeight() / 2);
			
			parent.addActor(item);
			parent.addActor(label0);
			parent.addActor(label1);
			parent.addActor(label2);
			lastY = item.getY();
			
			++count;
		}
		
		// empty rows so the list always shows at least five entries
		while(delta > 0)
		{
			Actor item = new Image(createNinePath(Assets.getInstance()
					.getTextureAtlas(TextureAtlasName.FREELIVE)
					.findRegion("tab_money"), 15, 15, 15, 15, (int) (w - 80),
					13 + 33 + 33));
			
			item.setPosition(w / 2 - item.getWidth() / 2, lastY - 5
					- item.getHeight());
			
			parent.addActor(item);
			lastY = item.getY();
			
			--delta;
		}

		// Moves every child up by -lastY: with lastY = -400, the title's top goes from 0 to 400
		// and the last row's bottom goes from -400 to 0.
		for (Actor child : parent.getChildren()) {
			child.setY(child.getY() - (lastY));
		}

		// The content height is the full extent of the list, so the ScrollPane scrolls only when
		// that exceeds h.
		parent.setHeight(-lastY);

		ScrollPane scroll = new ScrollPane(parent);
		scroll.setSize(w, h);

		scroll.setScrollingDisabled(true, false);

		return scroll;
	}

	/**
	 * The values are read once, when the panel is built, and are not refreshed afterwards; the
	 * four lines are stacked from 30 pixels below the top, with 30-pixel gaps.
	 */
	private Actor createInfoContent(float w, float h) {
		Label name = createLabel(
				Assets.getInstance().getFont(FontName.NORMAL_BOLD),
				Color.DARK_GRAY, "Tên : "
						+ UserInfo.getInstance().getName());
		Label score = createLabel(
				Assets.getInstance().getFont(FontName.NORMAL_BOLD),
				Color.DARK_GRAY, "Điểm hiện có : "
						+ UserInfo.getInstance().getMoney());
		Label countplay = createLabel(
				Assets.getInstance().getFont(FontName.NORMAL_BOLD),
				Color.DARK_GRAY, "Số lần đã chơi : "
						+ UserInfo.getInstance().getCountPlay());
		Label life = createLabel(
				Assets.getInstance().getFont(FontName.NORMAL_BOLD),
				Color.DARK_GRAY, "Số lượt chơi hiện có : "
						+ UserInfo.getInstance().getLife());

		Group container = new Group();
		container.setSize(w, h);

		container.addActor(name);
		container.addActor(score);
		container.addActor(countplay);
		container.addActor(life);

		name.setPosition(50, h - name.getHeight() - 30);
		score.setPosition(50, name.getY() - 30 - score.getHeight());
		countplay.setPosition(50, score.getY() - 30 - countplay.getHeight());
		life.setPosition(50, countplay.getY() - 30 - life.getHeight());

		return container;
	}

	private Actor createBackground(float w, float h) {

		TextureRegion texture = Assets.getInstance()
				.getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("bg");

		NinePatch ninePath = new NinePatch(texture, 15, 15, 15, 15);

		ninePath.setMiddleHeight(h);
		ninePath.setMiddleWidth(w);

		return new Image(ninePath);
	}

	/**
	 * The group and its rank content are detached after the 0.3s fade, which stops retrying the
	 * top list; a new instance is needed to show it again.
	 */
	public void exit() {
		this.addAction(Actions.sequence(Actions.alpha(0, 0.3f),
				Actions.removeActor(rankContent), Actions.removeActor()));
	}

	GameButtonAbstract.ButtonClicked infoTagClicked = new GameButtonAbstract.ButtonClicked() {

		@Override
		public void clicked() {
			// clear also detaches rankContent, which makes any pending reply or retry stop.
			RankGroup.this.mainContent.clear();
			RankGroup.this.mainContent.addActor(infoContent);
			
			infoTag.enable(true);
			rankTag.enable(false);
		}
	};

	GameButtonAbstract.ButtonClicked rankTagClicked = new GameButtonAbstract.ButtonClicked() {

		@Override
		public void clicked() {
			RankGroup.this.mainContent.clear();
			RankGroup.this.mainContent.addActor(rankContent);

			infoTag.enable(false);
			rankTag.enable(true);
			
			// Each click sends a new request, and each successful reply replaces the list that is
			// attached at that moment.
			getTopUser();
		}
	};
}

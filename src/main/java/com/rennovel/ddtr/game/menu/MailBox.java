/*
 * Shows a mailbox overlay: a 70% black shade over the whole area, a nine-patch panel with a fixed
 * tab, and two scroll panes in the same spot, a mail list and a single-mail view. A MailBoxHelper
 * fetches the mails, and its callback fills the list. Tapping an entry fills the view pane and
 * swaps which pane is visible and touchable. The back button swaps them back. The exit button
 * fades the group out and removes it. Build it through create, because init sizes every child from
 * the group's current width and height.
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
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.actor.GameButtonAbstract.ButtonClicked;
import com.rennovel.ddtr.game.data.MailBoxHelper;
import com.rennovel.ddtr.game.data.MailBoxHelper.MailBoxHelperCallback;
import com.rennovel.ddtr.game.data.MailBoxHelper.MailItem;
import com.rennovel.ddtr.game.data.UserInfo;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MailBox extends Group {
	
	/**
	 * Sets the size before init because init reads getWidth and getHeight to lay out every child.
	 */
	public static MailBox create(float width , float height , ShapeRenderer renderer){
		MailBox mailBox = new MailBox();
		mailBox.setSize(width, height);
		mailBox.init(renderer);
		return mailBox;
	}

	public void init(ShapeRenderer renderer){
		
		// The callback field is set by its field initializer, which runs before init, so it is
		// already non-null here.
		_MailBoxHelper = new MailBoxHelper().setCallback(_MailBoxHelperCallback);
		
		float width = getWidth(); 
		float height = getHeight(); 
		
		GameRectangle alpha = new GameRectangle(0, 0, width, height, renderer) ;
		alpha.setColor(Color.BLACK);
		alpha.getColor().a = 0.7f;
		addActor(alpha);
		
		// The nine-patch borders add 15 on each side, so the panel's real size is 170 less than
		// the overlay in width and 120 less in height. For example, 1280 by 720 gives a panel of
		// 1110 by 600.
		Actor background = createBackground(width - 200 , height - 150);
		addActor(background);
		
		float backgroundWidth = background.getWidth();
		float backgroundHeight = background.getHeight();
		
		NinePatch onPatch =  new NinePatch(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("tab_on"), 15, 15, 15, 15);
		// Each tab's middle is half the panel width minus 80. The on patch is 20 taller than the
		// off patch.
		onPatch.setMiddleWidth(backgroundWidth /2 - 80);
		onPatch.setMiddleHeight(60);
		NinePatch offPatch =  new NinePatch(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("tab_off"), 15, 15, 15, 15);
		offPatch.setMiddleWidth(backgroundWidth /2 - 80);
		offPatch.setMiddleHeight(40);
		ChoiceButton tag = new ChoiceButton(onPatch, offPatch, "Hộp thư", new ButtonClicked() {
			
			@Override
			public void clicked() {
				
			}
		});
		tag.setTouchable(Touchable.disabled);
		
		addActor(tag);
		tag.enable(true);
		
		// createMailContent also stores this pane in the mailContentPane field, and backList and
		// the list entries use that field. This local only names the same object.
		Actor mailContentPane = createMailContent(backgroundWidth - 50 , backgroundHeight - 50);
		addActor(mailContentPane);
		
		Actor mailListPane = createMailList(backgroundWidth - 50 , backgroundHeight - 50);
		addActor(mailListPane);
		
		Image exitSprite = new Image(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("x"));
		GameButtonAbstract exitButton = new GameButtonAbstract(exitSprite.getWidth(), exitSprite.getHeight(), 1.0f, 0.9f,new ButtonClicked() {
			
			@Override
			public void clicked() {
				// Blocks further touches on the whole mailbox while the fade-out in exit runs.
				setTouchable(Touchable.disabled);
				exit();
				
			}
		});
		exitButton.addActor(exitSprite);
		addActor(exitButton);
		
		Image backSprite = new Image(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"));
		backButton  = new GameButtonAbstract(backSprite.getWidth(), backSprite.getHeight(), 1.0f, 0.9f,new ButtonClicked() {
			
			@Override
			public void clicked() {
				// Restores the list pane. Then the back button hides and disables itself, since it
				// only has a use while a mail is open.
				backList();	
				backButton.setVisible(false);
				backButton.setTouchable(Touchable.disabled);
		
			}
		});
		backButton.addActor(backSprite);
		addActor(backButton);
		
		background.setPosition(width / 2  - background.getWidth() / 2, 30);
		
		// Puts the tab's right edge 10 left of the panel centre and its bottom 2 below the panel
		// top, so it overlaps the panel's upper border.
		tag.setPosition(background.getX() + background.getWidth() / 2 - 10 - tag.getWidth(),
				background.getY() + background.getHeight() - 2);
		
		exitButton.setPosition(width - 5 - exitButton.getWidth(), height - 5 - exitButton.getHeight());
		
		// Places the back button 20 inside the panel's top-right corner.
		backButton.setPosition(background.getX() + background.getWidth() - 20 - backButton.getWidth(),
				background.getY() + background.getHeight() - 20 - backButton.getHeight());
		
		backButton.setVisible(false);
		backButton.setTouchable(Touchable.disabled);
		
		mailListPane.setPosition(background.getX() + background.getWidth() / 2 - mailListPane.getWidth() / 2,
				background.getY() + background.getHeight() / 2 - mailListPane.getHeight() / 2); 
		
		mailContentPane.setPosition(background.getX() + background.getWidth() / 2 - mailContentPane.getWidth() / 2,
				background.getY() + background.getHeight() / 2 - mailContentPane.getHeight() / 2); 
		
		
		// Fetching comes after both panes exist, because the callback writes straight into
		// mailList.
		_MailBoxHelper.fetch();
		
		// The mailbox opens on the list. The view pane stays hidden and untouchable until an entry
		// is tapped.
		mailContentPane.setVisible(false);
		mailContentPane.setTouchable(Touchable.disabled);

	}
	
	public void backList(){
		mailListPane.setVisible(true);
		mailListPane.setTouchable(Touchable.enabled);
		mailContentPane.setVisible(false);
		mailContentPane.setTouchable(Touchable.disabled);
	}
	
	public void exit(){
		// Fades to zero alpha over 0.3 seconds, then removes the group from its parent.
		addAction(Actions.sequence(Actions.alpha(0, 0.3f) , Actions.removeActor()));
	}
	
	private Actor createBackground(float width , float height){

		NinePatch ninePatch =  new NinePatch(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("bg"), 15, 15, 15, 15);
		ninePatch.setMiddleHeight(height);
		ninePatch.setMiddleWidth(width);
		return new Image(ninePatch);
	}
	
	
	private Actor createMailContent(float width , float height){
		mailContent = new Group();
		mailContent.setSize(width, height);
		mailContentPane = new ScrollPane(mailContent);
		mailContentPane.setBounds(0, 0, width, height);
		return mailContentPane;
		
		
	}
	
	private Actor createMailList(float width , float height){
		mailList = new Table();
		mailList.align(Align.top);
		mailListPane = new ScrollPane(mailList);
		mailListPane.setBounds(0, 0, width, height);

		return mailListPane;
	}
	
	Group mailContent;
	ScrollPane mailContentPane;
	/**
	 * Fills the view with six stacked labels and pairs each one with a top gap from pad. The two
	 * arrays must keep the same length.
	 */
	private void refreshMailContent(MailItem mail){
		mailContent.clear();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		String date = dateFormat.format(mail.time);
		
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		String time = timeFormat.format(mail.time);
		
		

		String[] list = new String[]{"Người gửi : Hệ thống" , "Người nhận : "  +UserInfo.getInstance().getName() , date , time , mail.content, "Cảm ơn bạn đã đến với trò chơi ! Chúc bạn may mắn trong lần chơi tiếp theo !"};
		float[] pad = new float[]{20 , 15 , 15 , 15 , 60 , 60};
		// Stacks downward from the top of the group. Each label's bottom is the previous bottom
		// minus its own height and gap. With a group height of 500 and a first label 30 high, the
		// first bottom is 500 - 30 - 20 = 450.
		float y = mailContent.getHeight();
		for(int i = 0 ; i < list.length; i++){
			String c = list[i];
			Label l = createLabel(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY, c);
			l.setWrap(true);
			// Sets the wrap width before the layout, so the measured bounds are those of the
			// text wrapped to the pane width minus 50.
			l.setBounds(0, 0, mailContentPane.getWidth() - 50, 0);
			l.layout();
			// Shrinks the label to the wrapped text's measured size, so the next label's position
			// follows the real text height.
			l.setSize(l.getGlyphLayout().width, l.getGlyphLayout().height);
			mailContent.addActor(l);
			l.setPosition(0, y - l.getHeight() - pad[i]);
			y = l.getY();

		}

	}
	
	Table mailList;
	ScrollPane mailListPane;
	GameButtonAbstract backButton;
	MailBoxHelper _MailBoxHelper;
	/**
	 * Rebuilds the list from scratch, one tappable row per mail, in the order given.
	 */
	private void refreshMailList(ArrayList<MailItem> mails ){
		mailList.clear();
		
		for(final MailItem item : mails){
			// Each row background is a nine-patch 80 narrower than the pane's middle width, with a
			// middle 79 high.
			Image bg = new Image(createNinePath(Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("tab_money"), 15, 15, 15, 15, (int)(mailListPane.getWidth() - 80), 79));
			Label title = createLabel(Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.DARK_GRAY, item.title);
			title.setBounds(0, 0, 100, 0);
			
			// The preview length scales with pane width. A width of 1060 gives (int)(38 * 1.06) =
			// 40, so longer text becomes its first 39 characters plus "...".
			int maxLength = (int) (38 * (mailListPane.getWidth() / 1000));
			Label content = createLabel(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY, item.meta.length() <= maxLength ? item.meta : item.meta.substring(0, maxLength - 1) + "...");
			content.layout();
			// Fixes the label width to the measured width of the possibly shortened text.
			content.setBounds(0, 0, content.getGlyphLayout().width, 0);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			String date = dateFormat.format(item.time);
			
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
			String time = timeFormat.format(item.time);
			
			Label timeLabel = createLabel(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY, date);
			Label arrivalTime = createLabel(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY, time);
			arrivalTime.layout();
			timeLabel.layout();
			
			
			timeLabel.setBounds(0, 0, timeLabel.getGlyphLayout().width, 0);
			arrivalTime.setBounds(0, 0, arrivalTime.getGlyphLayout().width, 0);
			
			GameButtonAbstract button = new GameButtonAbstract(bg.getWidth(), bg.getHeight(), true, new ButtonClicked() {
				
				@Override
				public void clicked() {
					// Fills the view with this row's mail before showing it. The final item
					// variable lets each row's listener keep its own mail.
					refreshMailContent(item);
					mailListPane.setVisible(false);
					mailListPane.setTouchable(Touchable.disabled);
					mailContentPane.setVisible(true);
					mailContentPane.setTouchable(Touchable.enabled);
					backButton.setVisible(true);
					backButton.setTouchable(Touchable.enabled);
	
				}
			});
			button.addAll(bg, title, content , timeLabel , arrivalTime);
			
			title.setPosition(20, bg.getHeight() / 2 );
			content.setPosition(title.getX() + title.getWidth() + 60, bg.getHeight() / 2);
			// The date sits 20 above the row's middle and the time 20 below it, both right-aligned
			// 20 from the row edge.
			timeLabel.setPosition(bg.getWidth() - 20 - timeLabel.getWidth(), bg.getHeight() / 2 + 20);
			arrivalTime.setPosition(bg.getWidth() - 20 - arrivalTime.getWidth(), bg.getHeight() / 2 - 20);

			// row() gives each mail its own table row. With the table aligned to the top, the
			// entries stack from the top of the pane.
			mailList.add(button).row();
		}

	}
	
	private NinePatch createNinePath(TextureRegion region , int left , int right , int top , int bottom , int mW , int mH){
		NinePatch ninePatch = new NinePatch(region, left, right , top , bottom);
		ninePatch.setMiddleWidth(mW);
		ninePatch.setMiddleHeight(mH);
		return ninePatch;
	}
	
	/**
	 * Sizes the label to its unwrapped text, measured right after layout.
	 */
	private Label createLabel(BitmapFont font , Color co , String text){
		Label label = new Label(text, new LabelStyle(font , co));
		label.layout();
		label.setSize(label.getGlyphLayout().width, label.getGlyphLayout().height);
		
		return label;
	}
	
	/**
	 * Receives fetched mails and rebuilds the list with them.
	 */
	MailBoxHelperCallback _MailBoxHelperCallback = new MailBoxHelperCallback() {

		@Override
		public void receive(ArrayList<MailItem> mails) {
			refreshMailList(mails);
		}
	};
   
}

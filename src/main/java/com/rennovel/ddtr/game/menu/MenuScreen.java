/*
 * Builds the main menu scene: a background, a logo and a set of buttons that each wrap a sprite in
 * a GameButtonAbstract. Play and exit run the caller's runnables, and login forwards to the
 * caller's listener. Rank, free-live, store and mail each add a new overlay group sized to the
 * scene on every tap. Settings only activates one popup built up front. An update handler checks
 * UserInfo every frame for a pending card gift and shows it in a dialog once. appear refreshes the
 * login sprite and plays the entry animation while touches are blocked.
 */
package com.rennovel.ddtr.game.menu;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.actor.GameButtonAbstract.ButtonClicked;
import com.rennovel.ddtr.game.actor.GameDialogPost;
import com.rennovel.ddtr.game.actor.GameDialogPost.GameDialogPostCallback;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.UserInfo;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class MenuScreen extends GameScene {

	private GameSprite logo;
	private GameButtonAbstract play;
	private GameButtonAbstract rank;
	private GameButtonAbstract setting;
	private GameButtonAbstract store;
	private GameButtonAbstract exit;
	private GameSprite loginSprite;
	private GameButtonAbstract login;
	private GameButtonAbstract freelive;
	private SettingPopup settingPopup;
	private GameButtonAbstract mail;
	ShapeRenderer _renderer;
	public MenuScreen(float w, float h, ShapeRenderer renderer,
			final Runnable startRunnable, final Runnable exitRun ,final ButtonClicked loginClicked) {
		
		setSize(w, h);
		_renderer = renderer;
		
		GameSprite background = new GameSprite(0, 0, new TextureRegion( Assets.getInstance().getTexture(TextureName.BG_MENU)));
		background.setSize(w, h);

		logo = new GameSprite(0, 0, new TextureRegion( Assets.getInstance().getTexture(TextureName.LOGO)));
		
		//Start Button
		GameSprite startButton = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("button_play"));
		play = new GameButtonAbstract(startButton.getWidth(), startButton.getHeight(), 1f, 0.85f, new ButtonClicked() {
			
			@Override
			public void clicked() {
				startRunnable.run();	
			}
		});
		play.addActor(startButton);
		// Places the origin at the horizontal centre and a tenth of the height, so the scale-up in
		// appear grows from near the bottom.
		play.setOrigin(play.getWidth() / 2, play.getHeight() / 10);

		//Rank Button
		GameSprite rankButton = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("button_score"));
        rank = new GameButtonAbstract(rankButton.getWidth(), rankButton.getHeight(), 1f, 0.85f, new ButtonClicked() {
			@Override
			public void clicked() {
				addActor(new RankGroup(getWidth() , getHeight() , _renderer));

			}
		});
        rank.addActor(rankButton);
        rank.setOrigin(rank.getWidth() / 2, rank.getHeight() / 10);
		
        //Setting Button
        GameSprite settingButton = new GameSprite(0, 0 , Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("button_setting"));
        setting = new GameButtonAbstract(settingButton.getWidth(), settingButton.getHeight(), 1f, 0.85f, new ButtonClicked() {	
			@Override
			public void clicked() {
				settingPopup.active(true);				
			}
		});
        setting.addActor(settingButton);
        setting.setOrigin(setting.getWidth() / 2, setting.getHeight() / 10);
		
        
        //Purchase Button
        GameSprite storeButton = new GameSprite(0, 0 , Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("naptien"));
        store = new GameButtonAbstract(storeButton.getWidth(), storeButton.getHeight(), 1f, 0.85f, new ButtonClicked() {
			@Override
			public void clicked() {
				openShop();
			}
		});
        store.addActor(storeButton);
        store.setOrigin(store.getWidth() / 2, store.getHeight() / 10);
		
        //Exit Button
		GameSprite backSprite = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"));
        exit = new GameButtonAbstract(backSprite.getWidth(), backSprite.getHeight(), 1f, 0.95f, new ButtonClicked() {
			@Override
			public void clicked() {
				exitRun.run();
			}
		});
        exit.addActor(backSprite);
        exit.setOrigin(exit.getWidth() / 2, exit.getHeight() / 2);
        
        //Login Button
        loginSprite = new GameSprite(0, 0 , Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("dangnhap"));
        // Ties the login button to the back sprite's height ratio. Back 60 and login 80 give 0.75,
        // and 0.6 for the second value.
        float ratio = backSprite.getHeight() / loginSprite.getHeight(); 
        login = new GameButtonAbstract(loginSprite.getWidth(), loginSprite.getHeight(), ratio, ratio - 0.15f, loginClicked);
        login.addActor(loginSprite);
        login.setOrigin(login.getWidth() / 2, login.getHeight() / 2);
        
        //FreeLive Button
        GameSprite freelivesprite = new GameSprite(0, 0 , Assets.getInstance().getTextureAtlas(TextureAtlasName.FREELIVE).findRegion("icon_freelive"));
        freelive = new GameButtonAbstract(freelivesprite.getWidth(), freelivesprite.getHeight(), 1f, 0.9f, new ButtonClicked() {
			@Override
			public void clicked() {	
				addActor(new FreeLiveGroup(getWidth(), getHeight(), _renderer));	
				
			}
		});
        freelive.addActor(freelivesprite);
        freelive.setOrigin(freelive.getWidth() / 2, freelive.getHeight() / 10);
        
        //Setting Popup
        settingPopup = new SettingPopup(w, h, renderer);
        
        Image image = new Image( Assets.getInstance().getTexture(TextureName.MAIL_BOX));
        mail = new GameButtonAbstract(image.getWidth() ,image.getHeight() ,new ButtonClicked() {
			
			@Override
			public void clicked() {
				addActor(MailBox.create(getWidth(), getHeight(), _renderer));
			}
		});
        mail.addActor(image);
        
        // The add order sets the draw order: the background goes first, and the settings popup and
        // mail button go last, on top. Overlays added later by taps draw above all of them.
        addActor(background);
        addActor(logo);
        addActor(play);
        addActor(setting);
        addActor(rank);
        addActor(store);
        addActor(login);
        addActor(exit);
        addActor(freelive);
        addActor(settingPopup);
        addActor(mail);
        
        
        logo.setPosition(getWidth() / 2 - logo.getWidth() / 2 , getHeight() / 2 - logo.getHeight() / 2 + 100);
        play.setPosition(getWidth() / 2 - play.getWidth() / 2 , 30);
        // Rank sits 100 left of play and setting sits 100 right of it, on the same baseline.
        rank.setPosition(play.getX() - 100 - rank.getWidth(), play.getY());
        setting.setPosition(play.getX() + play.getWidth() + 100, play.getY());
        freelive.setPosition(getWidth() - 15 - freelive.getWidth(), play.getY());
        
        exit.setPosition(15, getHeight() - 15 -exit.getHeight());
        login.setPosition(exit.getX() + exit.getWidth() + 15, getHeight() - 15 - login.getHeight());
        store.setPosition(getWidth() - 15 - store.getWidth(), getHeight() - 15 - store.getHeight());
        
        mail.setPosition(10, 10);
        
        
        // When all three payment flags are off, the store button is hidden, ignores touches and
        // skips updates.
        if(!GameConfig.PAYMENT_CARD && !GameConfig.PAYMENT_IAP && !GameConfig.PAYMENT_SMS){
        	store.setVisible(false);
        	store.setTouchable(Touchable.disabled);
        	store.setIgnoreUpdate(true);
        }

        else{
        	store.setVisible(true);
        	store.setTouchable(Touchable.enabled);
        	store.setIgnoreUpdate( false);
        }
        

        this.registerUpdateHandler(new IUpdateHandler() {
			
			@Override
			public void update(float delta) {
				// Checked every frame. The gift is cleared right after its dialog is added, so
				// each pending gift is shown only once.
				if(UserInfo.getInstance().pendingCardGiftInfo != null){
					String result = "Chúc mừng bạn đã nhận được một thẻ điện thoại!";
					result += "\n\nLoại thẻ : " + UserInfo.getInstance().pendingCardGiftInfo.cardType;
					result += "\n\nMệnh giá : " + UserInfo.getInstance().pendingCardGiftInfo.amount;
					result += "\n\nMã Pin : " + UserInfo.getInstance().pendingCardGiftInfo.pin;
					result += "\n\nMã Serial : " + UserInfo.getInstance().pendingCardGiftInfo.serial;
					
					
					GameDialogPost dialogPost = GameDialogPost.create(getWidth(), getHeight(), _renderer, result, new GameDialogPostCallback() {
						
						@Override
						public void close() {
							
						}
					});
					
					addActor(dialogPost);
					
					UserInfo.getInstance().pendingCardGiftInfo = null;

				}
				
			}

			@Override
			public void reset() {
				
			}
		});
		
	}
	public void openShop(){
		addActor(new PurchaseGroup(getWidth(), getHeight(), _renderer));
	}
	
	private void checkButton(){
		// Shows the login sprite for guests and the logout sprite otherwise.
		loginSprite.changeRegion(Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion(UserInfo.getInstance().isGuest() ? "dangnhap" : "dangxuat" ));
	}
	
	/**
	 * Starts the logo at scale 3, then the buttons in turn: play, rank and setting, each growing
	 * from 0 over 0.5 seconds. With a delay of 1, the logo starts at 1, play at 1.5, rank at 1.8
	 * and setting at 2.1. Store, login, exit, free-live and mail are not animated.
	 */
	public void appear(float delay){
		checkButton();
		setTouchable(Touchable.disabled);
		logo.setVisible(false);
		logo.setScale(3);
		logo.addAction(Actions.sequence(Actions.delay(delay) ,Actions.visible(true) ,  Actions.scaleTo(1, 1, 0.5f , Interpolation.swingOut)));
		play.setScale(0);
		play.addAction(Actions.sequence( Actions.delay(0.5f + delay) , Actions.scaleTo(1, 1, 0.5f , Interpolation.swingOut)));
        rank.setScale(0);
        rank.addAction(Actions.sequence( Actions.delay(0.8f + delay) , Actions.scaleTo(1, 1, 0.5f , Interpolation.swingOut)));
        setting.setScale(0);
        setting.addAction(Actions.sequence( Actions.delay(1.1f + delay) , Actions.scaleTo(1, 1, 0.5f , Interpolation.swingOut)));
        // Turns touches back on at 0.55 plus delay, just after play starts growing, so the scene
        // takes touches before rank and setting finish appearing.
        addAction(Actions.sequence(Actions.delay(0.55f + delay) ,Actions.touchable(Touchable.enabled) ));
	}
	
}

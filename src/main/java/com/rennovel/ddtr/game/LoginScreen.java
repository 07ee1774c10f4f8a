/*
 * Builds a login scene with three swappable panels (a main menu, a login form and a registration
 * form) and a dimming overlay, warnGroup, that shows progress text over whichever panel is
 * attached. Button actions swap the attached panel or pass credentials to a UserLoginHelper after
 * a length check, then fade the overlay in. The helper reports back through callback, which routes
 * into stateChanged. That method toasts the result, forwards success to the LoginScreenCallback
 * given to setCallback, and fades the overlay out on failure. back() offers an exit dialog only
 * while the main panel is the one shown.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.actor.MyTextField;
import com.rennovel.ddtr.game.data.UserLoginHelper;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.httpconnect.Request;
import com.rennovel.platform.input.TextInputHelper;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.actor.sprite.GameSprite;

public class LoginScreen extends GameScene
{

	/**
	 * At most one of the three panels is attached to the scene at a time. The constructor attaches
	 * mainScreen, and each forward or back action removes one panel and adds another.
	 */
	Group mainScreen;
	Group loginScreen;
	Group registerScreen;
	Group warnGroup;
	
	TextField loginScreenUserName;
	TextField loginScreenPassword;
	
	TextField registerScreenUserName;
	TextField registerScreenPassword;
	TextField registerScreenRePassword;
	
	/**
	 * Its text is replaced by each action that starts a request, so it always shows the most
	 * recent operation.
	 */
	Label warnLabel;
	
	UserLoginHelper helper;
	
	/**
	 * Stays null until setCallback is called; stateChanged uses it only on a successful login.
	 */
	LoginScreenCallback loginScreenCallback;

	/**
	 * Single entry point for helper results; it delegates to stateChanged so all outcomes share
	 * one handler.
	 */
	UserLoginHelper.LoginCallback callback = new UserLoginHelper.LoginCallback()
	{
		@Override
		public void onStateChanged(UserLoginHelper.UserLoginState state, String result)
		{
			stateChanged(state,result);
		}
	};

	/**
	 * Starts a Facebook login and shows the overlay. It also queues a fallback that reports
	 * failure after 5 seconds; that fallback lives in warnGroup's action list, so the clearActions
	 * call in stateChanged on an earlier failure cancels it.
	 */
	GameButtonAbstract.ButtonClicked facebookButtonAction = new GameButtonAbstract.ButtonClicked()
	{
		@Override
		public void clicked()
		{
			helper.loginfb();
			warnGroup.setTouchable(Touchable.enabled);
			warnGroup.setVisible(true);
			// Resetting alpha to 0 before adding the alpha action makes the 0.2 second fade-in
			// start from transparent every time, even if the overlay was left partly faded.
			warnGroup.getColor().a = 0;
			warnGroup.addAction(Actions.alpha(1, 0.2f));
			warnLabel.setText("Đăng nhập Facebook...");
			warnGroup.addAction(Actions.sequence(Actions.delay(5f),Actions.run(new Runnable()
			{
				@Override
				public void run()
				{
					callback.onStateChanged(UserLoginHelper.UserLoginState.STATE_FAIL, "Không đăng nhập được FaceBook!");
				}
			})));
		}
	};
	
	GameButtonAbstract.ButtonClicked mainScreenLoginButtonAction = new GameButtonAbstract.ButtonClicked()
	{
		@Override
		public void clicked()
		{
			removeActor(mainScreen);
			addActor(loginScreen);
			// addActor appends the panel as the last child, and scene2d draws children in order,
			// so the overlay is brought forward again to keep it drawn over the new panel.
			warnGroup.toFront();
		}
	};
	
	GameButtonAbstract.ButtonClicked mainScreenRegisterButtonAction = new GameButtonAbstract.ButtonClicked()
	{
		@Override
		public void clicked()
		{
			removeActor(mainScreen);
			addActor(registerScreen);
			warnGroup.toFront();
		}
	};
	
	/**
	 * Starts a guest login with no input check and shows the overlay. Unlike the Facebook action,
	 * it queues no timeout.
	 */
	GameButtonAbstract.ButtonClicked mainScreenGuestButtonAction = new GameButtonAbstract.ButtonClicked()
	{
		@Override
		public void clicked()
		{
			helper.loginguest();
			warnGroup.setTouchable(Touchable.enabled);
			warnGroup.setVisible(true);
			warnGroup.getColor().a = 0;
			warnGroup.addAction(Actions.alpha(1, 0.2f));
			warnLabel.setText("Chơi nhanh...");
		}
	};

	GameButtonAbstract.ButtonClicked loginScreenBackButtonAction = new GameButtonAbstract.ButtonClicked()
	{
		@Override
		public void clicked()
		{
			removeActor(loginScreen);
			addActor(mainScreen);
			warnGroup.toFront();
		}
	};

	/**
	 * Sends the typed credentials only when both have at least 5 characters, since the test is a
	 * strict "> 4". For example, "abcd" (length 4) is rejected with a toast and no request is
	 * made.
	 */
	GameButtonAbstract.ButtonClicked loginScreenLoginButtonAction = new GameButtonAbstract.ButtonClicked()
	{
		@Override
		public void clicked()
		{
			String userName = loginScreenUserName.getText();
			String password = loginScreenPassword.getText();
			if (userName.length() > 4 && password.length() > 4)
			{
				helper.loginnormal(userName, password);
				warnGroup.setTouchable(Touchable.enabled);
				warnGroup.setVisible(true);
				warnGroup.getColor().a = 0;
				warnGroup.addAction(Actions.alpha(1, 0.2f));
				warnLabel.setText("Đang đăng nhập, xin chờ trong giây lát...");
			} else
			{
				GamePlatform.gameToastProvider.toast("Tên đăng nhập hoặc mật khẩu cần > 4 kí tự", 2);
			}
		}
	};
	
	GameButtonAbstract.ButtonClicked registerScreenBackButtonAction = new GameButtonAbstract.ButtonClicked()
	{
		@Override
		public void clicked()
		{
			removeActor(registerScreen);
			addActor(mainScreen);
			warnGroup.toFront();
		}
	};
	
	/**
	 * The check allows a request only when all three fields have at least 5 characters and both
	 * passwords are equal.
	 */
	GameButtonAbstract.ButtonClicked registerScreenRegisterButtonAction = new GameButtonAbstract.ButtonClicked()
	{
		@Override
		public void clicked()
		{
			String userName = registerScreenUserName.getText();
			String password = registerScreenPassword.getText();
			String repassword = registerScreenRePassword.getText();
			// The repeated password must match exactly; a mismatch has its own toast.
			if (userName.length() > 4 && password.length() > 4 && repassword.length() > 4 && password.equals(repassword))
			{
				helper.register(userName, password);
				warnGroup.setTouchable(Touchable.enabled);
				warnGroup.setVisible(true);
				warnGroup.getColor().a = 0;
				warnGroup.addAction(Actions.alpha(1, 0.2f));
				warnLabel.setText("Đang đăng ký, xin chờ trong giây lát...");
			} else if (!password.equals(repassword))
			{
				// Reached whenever the passwords differ, whatever their lengths, so a short and
				// mismatched entry gets the mismatch message rather than the length message.
				GamePlatform.gameToastProvider.toast("Mật khẩu nhập lại không khớp", 2);
			} else
			{
				// Reached only when the passwords match but at least one field has 4 or fewer
				// characters.
				GamePlatform.gameToastProvider.toast("Tên đăng nhập hoặc mật khẩu cần > 4 kí tự", 2);
			}

		}
	};
	
	/**
	 * Shared by every text field; its open hook does nothing.
	 */
	MyTextField.TextFieldCallback textFieldCallback = new MyTextField.TextFieldCallback()
	{
		@Override
		public void open(TextField textField)
		{
		}
	};

	/**
	 * The helper and its callback are set up before initComponents, so the button actions built
	 * there can use the helper as soon as they are clicked.
	 */
	public LoginScreen(float width, float height,ShapeRenderer renderer)
	{
		helper = new UserLoginHelper();
		helper.setCallback(callback);
		setSize(width, height);
		initComponents(renderer);
		// Runs after initComponents, so warnGroup and warnLabel already exist if the helper
		// reports a state change during logout.
		helper.logout();
	}

	/**
	 * Builds the full widget tree in draw order: background first, then mainScreen, then warnGroup
	 * on top. It also builds the login and register panels, but leaves them detached until a
	 * main-screen button attaches one.
	 */
	public void initComponents(ShapeRenderer renderer)
	{
		float width = getWidth();
		float height = getHeight();

		GameSprite background = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.BG_MENU)));
		background.setSize(width, height);

		addActor(background);

		mainScreen = new Group();
		registerScreen = new Group();
		loginScreen = new Group();
		warnGroup = new Group();
		
		// The overlay covers the whole scene so that, once made touchable, its own bounds catch
		// taps and the buttons beneath cannot be pressed while a request is pending.
		warnGroup.setSize(width, height);
		
		GameRectangle rec = new GameRectangle(0, 0, width, height, renderer);
		rec.setColor(Color.BLACK);
		// A half-transparent black rectangle dims the panel underneath while the label is shown.
		rec.getColor().a = 0.5f;
		warnLabel = new Label("", new Label.LabelStyle(Assets.getInstance().getFont(FontName.NORMAL_BOLD), Color.WHITE));
		warnLabel.setAlignment(Align.center);
		warnLabel.setPosition(width / 2f - warnLabel.getWidth() / 2f, height / 2f - warnLabel.getHeight() / 2f);
		warnGroup.addActor(rec);
		warnGroup.addActor(warnLabel);
		// The overlay starts hidden and untouchable, so the main panel's buttons work until a
		// request begins.
		warnGroup.setVisible(false);
		warnGroup.setTouchable(Touchable.disabled);
		
		addActor(mainScreen);
		addActor(warnGroup);


		Actor logo = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.LOGO)));
		// With the origin at the bottom centre, the 0.8 scale shrinks the logo toward its bottom
		// edge, which stays at height/2 above the buttons.
		logo.setOrigin(logo.getWidth() / 2f, 0);
		logo.setScale(0.8f);
		
		Actor facebookButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("Dn_fb"), facebookButtonAction);
		Actor guestButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("choinhanh"), mainScreenGuestButtonAction);
		
		logo.setPosition(width / 2f - logo.getWidth() / 2f, height / 2f);
		// Buttons stack downward from the screen centre. For example, with height 720 and button
		// heights of 100, Facebook sits at y = 360 - 100 - 25 = 235, and guest sits at 235 - 10 -
		// 100 = 125.
		facebookButton.setPosition(width / 2f - facebookButton.getWidth() / 2f, height / 2f - facebookButton.getHeight() - 25);
		guestButton.setPosition(width / 2f - guestButton.getWidth() / 2f, facebookButton.getY() - 10 - guestButton.getHeight());
		
		mainScreen.addActor(logo);
		mainScreen.addActor(facebookButton);
		mainScreen.addActor(guestButton);

		// The login and register screens are reached from the main screen's two bottom buttons.
		Actor mainScreenLoginButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("Dn2"), mainScreenLoginButtonAction);
		Actor mainScreenRegisterButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("Dk2"), mainScreenRegisterButtonAction);
		mainScreenLoginButton.setPosition(guestButton.getX(), guestButton.getY() - 10 - mainScreenLoginButton.getHeight());
		// The login button lines up with the guest button's left edge and the register button with
		// its right edge, so the pair spans the guest button's width on one row.
		mainScreenRegisterButton.setPosition(guestButton.getX() + guestButton.getWidth() - mainScreenRegisterButton.getWidth(), mainScreenLoginButton.getY());
		mainScreen.addActor(mainScreenLoginButton);
		mainScreen.addActor(mainScreenRegisterButton);

		loginScreenUserName = new MyTextField("",new TextField.TextFieldStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("gach")),
				null,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("account"))), GamePlatform.helper, TextInputHelper.FilterStyle.ALPHANUMERIC, textFieldCallback);
		// Every field gets the same fixed width of 569. The centring arithmetic below relies on
		// this, which is why the password x can be computed from the user-name width.
		loginScreenUserName.setWidth(569);
		loginScreenUserName.setMessageText("Tài khoản");

		loginScreenPassword = new MyTextField("",new TextField.TextFieldStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("gach")),
				null,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("account"))), GamePlatform.helper, TextInputHelper.FilterStyle.ALPHANUMERIC, textFieldCallback);
		loginScreenPassword.setWidth(569);
		loginScreenPassword.setMessageText("Mật khẩu");
		loginScreenPassword.setPasswordMode(true);
		loginScreenPassword.setPasswordCharacter('*');

		Actor loginScreenBackButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("Khong"), loginScreenBackButtonAction);
		Actor loginScreenLoginButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("Dn2"), loginScreenLoginButtonAction);

		loginScreenUserName.setPosition(width / 2f - loginScreenUserName.getWidth() / 2f, height / 2f + 30);
		loginScreenPassword.setPosition(width / 2f - loginScreenUserName.getWidth() / 2f, height / 2f - loginScreenPassword.getHeight());
		// The back and confirm buttons sit 30 units under the password field, aligned to its left
		// and right edges respectively.
		loginScreenBackButton.setPosition(loginScreenPassword.getX(), loginScreenPassword.getY() - 30 - loginScreenBackButton.getHeight());
		loginScreenLoginButton.setPosition(loginScreenPassword.getX() + loginScreenPassword.getWidth() - loginScreenLoginButton.getWidth(), loginScreenPassword.getY() - 30 - loginScreenLoginButton.getHeight());

		loginScreen.addActor(loginScreenUserName);
		loginScreen.addActor(loginScreenPassword);
		loginScreen.addActor(loginScreenBackButton);
		loginScreen.addActor(loginScreenLoginButton);
		
		registerScreenUserName = new MyTextField("",new TextField.TextFieldStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("gach")),
				null,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("account"))), GamePlatform.helper, TextInputHelper.FilterStyle.ALPHANUMERIC, textFieldCallback);
		registerScreenUserName.setWidth(569);
		registerScreenUserName.setMessageText("Tài khoản");

		registerScreenPassword = new MyTextField("",new TextField.TextFieldStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("gach")),
				null,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("account"))), GamePlatform.helper, TextInputHelper.FilterStyle.ALPHANUMERIC, textFieldCallback);
		registerScreenPassword.setWidth(569);
		registerScreenPassword.setMessageText("Mật khẩu");
		registerScreenPassword.setPasswordMode(true);
		registerScreenPassword.setPasswordCharacter('*');
		
		registerScreenRePassword = new MyTextField("",new TextField.TextFieldStyle(Assets.getInstance().getFont(FontName.NORMAL), Color.DARK_GRAY,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("gach")),
				null,
				new TextureRegionDrawable(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("account"))), GamePlatform.helper, TextInputHelper.FilterStyle.ALPHANUMERIC, textFieldCallback);
		registerScreenRePassword.setWidth(569);
		registerScreenRePassword.setMessageText("Mật khẩu");
		registerScreenRePassword.setPasswordMode(true);
		registerScreenRePassword.setPasswordCharacter('*');
		
		Actor registerScreenBackButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("Khong"), registerScreenBackButtonAction);
		Actor registerScreenRegisterButton = createButton(Assets.getInstance().getTextureAtlas(TextureAtlasName.LOGIN).findRegion("Dk2"), registerScreenRegisterButtonAction);
		
		registerScreenUserName.setPosition(width / 2f - registerScreenUserName.getWidth() / 2f, height / 2f + 30);
		registerScreenPassword.setPosition(width / 2f - registerScreenPassword.getWidth() / 2f, height / 2f - registerScreenPassword.getHeight());
		// The repeat-password field adds one more row 30 units below the password field, and the
		// buttons are placed relative to it instead.
		registerScreenRePassword.setPosition(width / 2f - registerScreenRePassword.getWidth() / 2f, registerScreenPassword.getY() - 30 - registerScreenRePassword.getHeight());
		registerScreenBackButton.setPosition(registerScreenRePassword.getX(), registerScreenRePassword.getY() - 30 - registerScreenBackButton.getHeight());
		registerScreenRegisterButton.setPosition(registerScreenRePassword.getX() + registerScreenRePassword.getWidth() - registerScreenRegisterButton.getWidth(), registerScreenRePassword.getY() - 30 - registerScreenRegisterButton.getHeight());
		
		registerScreen.addActor(registerScreenUserName);
		registerScreen.addActor(registerScreenPassword);
		registerScreen.addActor(registerScreenRePassword);
		registerScreen.addActor(registerScreenBackButton);
		registerScreen.addActor(registerScreenRegisterButton);
	}

	public void setCallback(LoginScreenCallback callback)
	{
		this.loginScreenCallback = callback;
	}

	/**
	 * Wraps a sprite in a GameButtonAbstract sized to the sprite's region. The listener passed in
	 * runs when the button is clicked.
	 */
	private Actor createButton(TextureRegion region, GameButtonAbstract.ButtonClicked listener)
	{
		GameSprite sprite = new GameSprite(0, 0, region);
		GameButtonAbstract button = new GameButtonAbstract(sprite.getWidth(), sprite.getHeight(), 1, 0.9f, listener);
		button.addActor(sprite);
		// The origin sits at the horizontal centre and one tenth of the height up, which is the
		// point any scale on the button is applied around.
		button.setOrigin(button.getWidth() / 2f, button.getHeight() / 10f);
		return button;
	}

	/**
	 * Every result is toasted first, whatever the state. Success is passed on to the screen's own
	 * callback. Failure cancels pending overlay actions, including the Facebook timeout, disables
	 * touch at once, then fades the overlay out and hides it. Any other state only produces the
	 * toast.
	 */
	private void stateChanged(UserLoginHelper.UserLoginState state, String result)
	{
		GamePlatform.gameToastProvider.toast(result, 2);
		switch (state)
		{
			case STATE_SUCCESSFULLY:
				try
				{
					// If setCallback was never called, the resulting exception is caught here and
					// only its stack trace is printed.
					this.loginScreenCallback.onStateChanged(LoginScreenState.LOGIN_SUCCESSFULLY);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case STATE_FAIL:
				// Clearing first stops a fade-in or the queued Facebook fallback from running
				// after the fade-out begins.
				warnGroup.clearActions();
				warnGroup.setTouchable(Touchable.disabled);
				warnGroup.addAction(Actions.sequence(Actions.alpha(0f,0.2f),Actions.visible(false)));
				break;
		}
	}
	
	/**
	 * Does nothing while the login or register panel is attached; from the main panel it asks the
	 * platform to show an exit confirmation.
	 */
	public void back()
	{
		if(mainScreen.hasParent())
		{
			GamePlatform.gameDialogProvider.processDialog(DialogRequest.build()
					.setIdentifier(GameDialogIdentifier.BACK_TO_MENU)
					.setType(DialogRequest.SHOW)
					.setTitle("Bạn muốn thoát trò chơi chứ?")
					.setNegative("Không", new Runnable()
					{
						@Override
						public void run()
						{
						}
					})
					.setPositive("Đồng ý", new Runnable()
					{
						@Override
						public void run()
						{
							// The positive choice logs out the shared Request instance before the
							// application exits; the negative choice does nothing.
							Request.getInstance().logout();
							
							Gdx.app.exit();
						}
					}));
		}
	}

	/**
	 * Its only value is LOGIN_SUCCESSFULLY, which is the only state stateChanged forwards.
	 */
	public enum LoginScreenState
	{
		LOGIN_SUCCESSFULLY,
	}


	/**
	 * Implemented by the code that owns this screen and registered through setCallback.
	 */
	public interface LoginScreenCallback
	{
		public void onStateChanged(LoginScreenState state);
	}
}

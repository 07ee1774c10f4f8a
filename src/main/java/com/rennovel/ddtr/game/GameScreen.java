/*
 * Runs the game's top-level screen flow. A single root GameScene is built once in onCreateScene,
 * and switchState swaps its children between the loading, login, menu and play screens behind a
 * FadingScreen fade. Each fade Runnable clears the root and re-adds its target screen, then the
 * shared overlays, so the overlays added later draw on top. The instance also registers itself as
 * the platform's toast and dialog provider, routes the back key by the current state, and listens
 * for play-screen events that ask to return to the menu.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.SoundName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.Session;
import com.rennovel.ddtr.game.data.TrackerEvent;
import com.rennovel.ddtr.game.data.UserInfo;
import com.rennovel.ddtr.game.menu.MenuScreen;
import com.rennovel.ddtr.game.play.PlayScreen;
import com.rennovel.ddtr.platform.GameDialogProvider;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.GameToastProvider;
import com.rennovel.httpconnect.Request;
import com.jaldevo.andgdx.activity.MainScreen;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.actor.scene.GameSceneColorBackground;
import com.jaldevo.andgdx.handler.IUpdateHandler;
import com.jaldevo.andgdx.observer.GameObservable;
import com.jaldevo.andgdx.observer.GameObserver;

public class GameScreen extends MainScreen implements GameObservable, GameToastProvider, GameDialogProvider {

	/**
	 * Starts as LOADING. switchState changes it before the fade begins, so the back key already
	 * acts on the target state while the fade is still running.
	 */
	ScreenState state = ScreenState.LOADING;

	GameScene mainScreen;

	LoginScreen loginScreen;

	MenuScreen menuScreen;

	PlayScreen playScreen;

	GameToast toast;

	FadingScreen fadingScreen;

	SessionLoadingScene sessionLoadingScene;

	DialogScreen dialogScreen;

	UserInfoScreen userInfoScreen;

	enum ScreenState {
		LOADING, MENU, LOGIN, PLAYING
	}

	public GameScreen(float width, float height) {
		super(width, height);
		GamePlatform.gameToastProvider = this;
		GamePlatform.gameDialogProvider = this;
	}

	@Override
	protected void onLoadResource() {
	}

	/**
	 * The menu screen is created on first entry and reused afterwards. It is wired to the
	 * new-game, exit and login callbacks declared in this class.
	 */
	Runnable fadeToMenu = new Runnable() {

		@Override
		public void run() {
			if (menuScreen == null) {
				menuScreen = new MenuScreen(engine.getWidth(),
						engine.getHeight(), engine.getShapeRenderer(), newGame,
						exitRun, _LoginClicked);
			}
			// Clearing also removes the shared overlays, so they are re-added after the screen in
			// this order to keep the dialog and toast above the fader and the content.
			mainScreen.clearChildren();
			// Add actors
			mainScreen.addActor(menuScreen);
			mainScreen.addActor(userInfoScreen);
			mainScreen.addActor(sessionLoadingScene);
			mainScreen.addActor(fadingScreen);
			mainScreen.addActor(dialogScreen);
			mainScreen.addActor(toast);
			// Reset for fadeIn
			menuScreen.appear(0.1f);
			sessionLoadingScene.reset();
		}
	};

	/**
	 * The dialog's negative choice only closes it. Only the positive choice logs the user out of
	 * the request layer and exits the application.
	 */
	Runnable exitRun = new Runnable() {

		@Override
		public void run() {
			GamePlatform.gameDialogProvider.processDialog(DialogRequest.build()
					.setIdentifier(GameDialogIdentifier.BACK_TO_MENU)
					.setType(DialogRequest.SHOW).setTitle("Bạn muốn thoát trò chơi chứ?")
					.setNegative("Không", new Runnable() {

						@Override
						public void run() {

						}
					}).setPositive("Đồng ý", new Runnable() {

						@Override
						public void run() {
							Request.getInstance().logout();
							Gdx.app.exit();

						}
					}));

		}
	};

	/**
	 * The play screen is created once. GameScreen is registered as its observer bridge so that
	 * TO_MENU events reach listen, and the pause/resume trigger is added only that one time.
	 */
	Runnable fadeToPlaying = new Runnable() {

		@Override
		public void run() {
			if (playScreen == null) {
				playScreen = new PlayScreen(engine.getWidth(),
						engine.getHeight(), engine.getShapeRenderer());
				playScreen.observer.addBridge(GameScreen.this);
				addPauseResumeTrigger(playScreen);
			}

			// One life is spent on every entry to the play screen. newGame checks for zero lives
			// only when a payment option is enabled.
			UserInfo.getInstance().setLife(
					UserInfo.getInstance().getLife() - 1);
			// Uses the session that sessionLoadingScene.load fetched in play, so this fade must
			// follow that load's loaded callback.
			playScreen.reset(sessionLoadingScene.session);
			mainScreen.clearChildren();
			// Add actors
			mainScreen.addActor(playScreen);
			mainScreen.addActor(userInfoScreen);
			mainScreen.addActor(sessionLoadingScene);
			mainScreen.addActor(fadingScreen);
			mainScreen.addActor(dialogScreen);
			mainScreen.addActor(toast);
			// Reset for fadeIn
			sessionLoadingScene.reset();
		}
	};

	/**
	 * A fresh login screen is built on every entry. switchState nulls loginScreen on each call, so
	 * the back key ignores the login screen until this fade runs.
	 */
	Runnable fadeToLogin = new Runnable() {

		@Override
		public void run() {
			loginScreen = new LoginScreen(engine.getWidth(),
					engine.getHeight(), engine.getShapeRenderer());
			loginScreen.setCallback(new LoginScreen.LoginScreenCallback() {

				@Override
				public void onStateChanged(LoginScreen.LoginScreenState LSState) {
					switch (LSState) {
					// Only a successful login changes state. Every other login state is handled
					// inside the login screen.
					case LOGIN_SUCCESSFULLY:
						switchState(ScreenState.MENU);
						break;
					default:
						break;
					}

				}
			});
			// The login layout leaves out userInfoScreen and sessionLoadingScene, unlike the menu
			// and play layouts.
			mainScreen.clearChildren();
			// Add actors
			mainScreen.addActor(loginScreen);
			mainScreen.addActor(fadingScreen);
			mainScreen.addActor(dialogScreen);
			mainScreen.addActor(toast);
		}
	};

	@Override
	protected void onCreateEngine() {
		// Reacts to DEL or BACK on key release. It always returns false, so the engine still
		// receives the key afterwards.
		backInput = new InputAdapter() {
			public boolean keyUp(int keycode) {
				if (keycode == Keys.DEL || keycode == Keys.BACK) {
					// While playing, the player must confirm first, and accepting goes back to the
					// menu. In MENU or LOADING the exit dialog is shown instead.
					if (state == ScreenState.PLAYING) {
						GamePlatform.gameDialogProvider
								.processDialog(DialogRequest
										.build()
										.setIdentifier(
												GameDialogIdentifier.BACK_TO_MENU)
										.setType(DialogRequest.SHOW)
										.setTitle(
												"Thoát trò chơi bạn sẽ mất lượt chơi hiện tại, bạn chắc chắn chứ ?")
										.setNegative("Không", new Runnable() {
											@Override
											public void run() {

											}
										}).setPositive("Đồng ý", new Runnable() {
											@Override
											public void run() {
												switchState(ScreenState.MENU);
											}
										}));
					} else if (state == ScreenState.MENU
							|| state == ScreenState.LOADING) {
						exitRun.run();
					} else if (state == ScreenState.LOGIN && loginScreen != null) {
						// During the fade to the login screen it does not exist yet.
						loginScreen.back();
					}
				}
				return false;
			}
		};
		// backInput is added before the engine so it sees each key first. Catching the back key
		// stops the platform from handling it directly.
		inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(backInput);
		inputMultiplexer.addProcessor(engine);
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(inputMultiplexer);

		engine.addLoopHandler(PaymentInfoHandler.getInstance());
		engine.addLoopHandler(SmsLifeHandler.getInstance());
		// On every loop tick, asks the platform ad provider, when one is set, to load full-screen
		// ads.
		engine.addLoopHandler(new IUpdateHandler() {

			@Override
			public void update(float delta) {
				if (GamePlatform.gameAds != null) {
					GamePlatform.gameAds.loadFullAds();
				}

			}

			@Override
			public void reset() {

			}
		});
	}

	InputAdapter backInput;
	InputMultiplexer inputMultiplexer;

	@Override
	protected GameScene onCreateScene() {
		// MainScreen
		mainScreen = new GameScene();
		mainScreen.setSize(engine.getWidth(), engine.getHeight());
		// FadingScreen
		fadingScreen = new FadingScreen(engine.getWidth(), engine.getHeight(),
				engine.getShapeRenderer());
		// LoadingScreen
		state = ScreenState.LOADING;
		// The loading screen is added only to the first layout. The first fade clears it and
		// nothing adds it again.
		GameScene loadingScreen = new LoadingScreen(engine.getWidth(),
				engine.getHeight(), engine.getShapeRenderer(),
				new LoadingScreen.LoadingResponse() {

					@Override
					public void fail(String error) {
						// A load failure only shows the error for 5 seconds and leaves the state
						// at LOADING.
						toast(error, 5);
					}

					@Override
					public void complete(final boolean isLogined) {
						// When loading completes, the payment handler is reset and Spriter assets
						// are loaded. With a media provider the state switch waits for the intro
						// video's callback, otherwise it happens at once. Logged-in users go to
						// the menu with a 2-second greeting toast, and everyone else goes to
						// login.
						PaymentInfoHandler.getInstance().reset();
						Assets.getInstance().loadSpriter(engine.getBatch(),
								engine.getShapeRenderer());
						if (GamePlatform.mediaProvider != null) {
							GamePlatform.mediaProvider.introVideo(new Runnable() {
								@Override
								public void run() {
									switchState(isLogined ? ScreenState.MENU : ScreenState.LOGIN);
									if (isLogined) {
										GamePlatform.gameToastProvider.toast(
												"Chào mừng "
														+ UserInfo
																.getInstance()
																.getName(), 2);
									}
								}
							});
						} else {
							switchState(isLogined ? ScreenState.MENU : ScreenState.LOGIN);
							if (isLogined) {
								GamePlatform.gameToastProvider.toast(
										"Chào mừng "
												+ UserInfo.getInstance()
														.getName(), 2);
							}
						}
					}
				});
		// Toast
		toast = new GameToast();
		// Centres the toast horizontally at a fixed y of 30, using the width GameToast sets from
		// its board.
		toast.setPosition(mainScreen.getWidth() / 2 - toast.getWidth() / 2, 30);

		sessionLoadingScene = new SessionLoadingScene(engine.getWidth(),
				engine.getHeight(), engine.getShapeRenderer() );
		dialogScreen = new DialogScreen(engine.getWidth(), engine.getHeight(),
				engine.getShapeRenderer());

		userInfoScreen = new UserInfoScreen(engine.getWidth(),
				engine.getHeight(), engine.getShapeRenderer());
		// Add actors
		mainScreen.addActor(loadingScreen);
		mainScreen.addActor(sessionLoadingScene);
		mainScreen.addActor(fadingScreen);
		mainScreen.addActor(dialogScreen);
		mainScreen.addActor(toast);
		dialogScreen.reset(TextureName.RIGHT);
		dialogScreen.reset(TextureName.WRONG);
		dialogScreen.reset(FontName.NORMAL_BOLD);
		dialogScreen.reset(FontName.BIG_BOLD);
		mainScreen.setBackground(new GameSceneColorBackground(Color.WHITE,
				engine.getShapeRenderer()));
		return mainScreen;
	}

	/**
	 * The LOADING case does nothing and leaves state unchanged. MENU also stops the music and
	 * plays the start sound before fading.
	 */
	public void switchState(ScreenState toState) {
		loginScreen = null;
		switch (toState) {
		case LOADING:

			break;
		case MENU:
			SoundManager.getInstance().stopMusic();
			SoundManager.getInstance().playSound(SoundName.START);
			state = toState;
			fadingScreen.fade(fadeToMenu);
			break;
		case LOGIN:
			state = toState;
			fadingScreen.fade(fadeToLogin);
			break;
		case PLAYING:
			state = toState;
			fadingScreen.fade(fadeToPlaying);
			break;
		}

	}

	/**
	 * With no payment option enabled, play starts at once. Otherwise, a life count of exactly 0
	 * shows a buy dialog whose positive choice opens the menu shop, and any other count plays.
	 */
	Runnable newGame = new Runnable() {

		@Override
		public void run() {
			boolean purchase = GameConfig.PAYMENT_CARD
					|| GameConfig.PAYMENT_IAP || GameConfig.PAYMENT_SMS;
			if (!purchase) {
				play();
			} else {
				int life = UserInfo.getInstance().getLife();
				if (life == 0) {
					GamePlatform.gameDialogProvider
							.processDialog(DialogRequest.build()
									.setIdentifier(GameDialogIdentifier.BUY_LIFE)
									.setType(DialogRequest.SHOW)
									.setTitle("Bạn không còn lượt chơi nào !")
									.setPositive("MUA THÊM LƯỢT",
											new Runnable() {

												@Override
												public void run() {
													menuScreen.openShop();
												}
											})
									.setNegative("THOÁT", new Runnable() {

										@Override
										public void run() {

										}
									}));
				} else {
					play();
				}
			}

		}
	};

	GameButtonAbstract.ButtonClicked loginClicked = new GameButtonAbstract.ButtonClicked() {

		@Override
		public void clicked() {
		}
	};

	/**
	 * Passed to the menu screen, so its login button fades to the login screen.
	 */
	GameButtonAbstract.ButtonClicked _LoginClicked = new GameButtonAbstract.ButtonClicked() {

		@Override
		public void clicked() {
			switchState(ScreenState.LOGIN);
		}
	};

	/**
	 * Uses netWorkProvider without a null check. When the network is available, it sends a play
	 * event with value 1 if a tracker is set, then loads a session and switches to PLAYING once
	 * that load reports loaded. Without a network it only shows a 2-second toast.
	 */
	public void play() {
		if (GamePlatform.netWorkProvider.isAvailable()) {
			if (GamePlatform.gameTracker != null) {
				GamePlatform.gameTracker.sendEvent(TrackerEvent.CATEGORY_PLAY,
						TrackerEvent.EVENT_PLAY, TrackerEvent.LABEL_PLAY, 1L);
			}
			sessionLoadingScene.load(new SessionLoadingScene.SessionState() {
				@Override
				public void loaded(Session session) {
					switchState(ScreenState.PLAYING);
				}
			});
		} else {
			GamePlatform.gameToastProvider.toast("Bật kết nối mạng để chơi game",
					2);
		}
	}

	@Override
	public void listen(GameObserver observer, Object data) {
		// Data that is not a GameEvent is ignored. Of the events, only TO_MENU causes a change.
		if (data instanceof GameEvent) {
			process((GameEvent) data);
		}
	}

	private void process(GameEvent data) {
		switch (data) {
		case TO_MENU:
			switchState(ScreenState.MENU);
			break;
		default:
			break;
		}
	}

	@Override
	public void toast(String content, float time) {
		toast.toast(content, time);
	}

	@Override
	public void processDialog(DialogRequest request) {
		dialogScreen.reset(request);
	}

	@Override
	public boolean hasDialog() {
		// A dialog counts as shown while dialogScreen holds at least one child actor.
		return dialogScreen.getChildren().size > 0;
	}

}

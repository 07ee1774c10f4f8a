/*
 * Overlay scene that covers the screen while a question Session loads, then reports the result.
 * load() makes it visible, fades it in over 0.5 s and only then switches to LOADING. The
 * registered update handler polls session.state each frame while in LOADING. On success it fades
 * the text, shows the start message and calls SessionState.loaded about 2.2 s after detection. On
 * failure it shows the error text, fades the whole scene out and calls reset(), which hides it and
 * stops its updates.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.FontName;
import com.rennovel.ddtr.game.data.Session;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.handler.IUpdateHandler;

/**
 * Session Loading Scene
 */
public class SessionLoadingScene extends GameScene {

	private enum LoadingState {
		NONE, FADE_UP, LOADING, COMPLETE, FAIL
	}

	/**
	 * Only LOADING makes the handler poll; FADE_UP covers the fade-in, and COMPLETE or NONE stop
	 * polling once a result is seen.
	 */
	LoadingState loadingState = LoadingState.NONE;
	Session session;
	SessionState state;

	/**
	 * Receives the session once the success sequence ends.
	 */
	public static interface SessionState {
		public void loaded(Session session);
	}

	private String ask = "Đang tải câu hỏi...";
	private String success = "Bắt đầu ván chơi";
	private String fail = "Không tải được câu hỏi";

	// --- Load animation ---//
	IUpdateHandler loading = new IUpdateHandler() {

		@Override
		public void update(float delta) {
			switch (loadingState) {
			case LOADING:
				// The session is created at the end of load(), before the fade-in's run action
				// sets LOADING, so it is non-null here.
				if (session.state == Session.State.LOADED) {
					// Leaving LOADING at once keeps the following frames from queuing the same
					// actions again.
					loadingState = LoadingState.COMPLETE;
					// The text fades out between 1.0 and 1.2 s, and the scene's run action at 1.2
					// s swaps in the new text and fades it back in.
					introText.addAction(Actions.sequence(Actions.delay(1),
							Actions.alpha(0, 0.2f)));

					SessionLoadingScene.this.addAction(Actions.sequence(
							Actions.delay(1.2f), Actions.run(new Runnable() {

								@Override
								public void run() {
									introText.addAction(Actions.sequence(Actions.alpha(1, 0.2f)));
									introText.setText(success);
								}
							}), Actions.delay(1), Actions.run(new Runnable() {
								
								@Override
								public void run() {
									state.loaded(session);
								}
							})));

				} else if (session.state == Session.State.FAIL) {
					// NONE also stops polling; the later reset() sets it again anyway.
					loadingState = LoadingState.NONE;
					introText.addAction(Actions.sequence(Actions.delay(1),
							Actions.alpha(0, 0.2f)));

					// Timeline after detection: new text at 1.2 s, shown for 1 s, the scene fades
					// out over 0.5 s, is hidden and made untouchable, and reset() runs at about
					// 2.7 s.
					SessionLoadingScene.this.addAction(Actions.sequence(
							Actions.delay(1.2f), Actions.run(new Runnable() {

								@Override
								public void run() {
									introText.addAction(Actions.sequence(Actions.alpha(1, 0.2f)));
									introText.setText(fail);									
								}
							}), Actions.delay(1),
							Actions.alpha(0, 0.5f), Actions.visible(false),
							Actions.touchable(Touchable.disabled),
							Actions.run(new Runnable() {

								@Override
								public void run() {
									SessionLoadingScene.this.reset();
								}
							})));
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void reset() {
		}
	};

	// --- Load and regist animation ---//
	private GroupElement introGroup;
	private Label introText;

	public SessionLoadingScene(float width, float height,
			ShapeRenderer shapeRenderer) {
		setSize(width, height);

		introGroup = new GroupElement();
		introGroup.setSize(getWidth(), getHeight());

		GameRectangle introBg = new GameRectangle(0, 0, width, height,
				shapeRenderer);
		introBg.setColor(Color.BLACK);
		// Black background at 70% opacity, so the game stays faintly visible behind the text.
		introBg.getColor().a = 0.7f;

		introText = new Label(ask, new Label.LabelStyle(Assets.getInstance()
				.getFont(FontName.BIG_BOLD), Color.WHITE));
		introText.setAlignment(Align.center);
		introText.setPosition(
				introGroup.getWidth() / 2 - introText.getWidth() / 2,
				introGroup.getHeight() / 2 - introText.getHeight() / 2);

		introGroup.addActor(introBg);
		introGroup.addActor(introText);
		addActor(introGroup);

		setTouchable(Touchable.disabled);
		setVisible(false);

		registerUpdateHandler(loading);
		// Hidden, untouchable and with updates ignored until load() is called.
		setIgnoreUpdate(true);
	}

	public void reset() {
		loadingState = LoadingState.NONE;
		session = null;
		state = null;

		setVisible(false);
		setTouchable(Touchable.disabled);
		// Clearing the scene's actions also drops any pending run callbacks, so loaded() cannot
		// fire after a reset.
		clearActions();

		setIgnoreUpdate(true);
	}

	public void load(SessionState state) {
		// A previous run may have left the label faded or mid-animation, so its actions are
		// cleared and its alpha restored.
		introText.clearActions();
		introText.getColor().a = 1;
		introText.setText(ask);

		this.setIgnoreUpdate(false);
		this.loadingState = LoadingState.FADE_UP;
		this.session = null;
		this.state = state;
		this.setVisible(true);
		this.setTouchable(Touchable.enabled);
		// Alpha starts at 0 so the sequence below fades the scene in.
		this.getColor().a = 0;
		this.clearActions();
		this.addAction(Actions.sequence(Actions.alpha(1, 0.5f),
				Actions.run(new Runnable() {

					@Override
					public void run() {
						loadingState = LoadingState.LOADING;
					}
				})));

		// The request starts now, while the scene is still fading in; a result is only handled
		// once the fade completes and LOADING is set.
		session = new Session();
		session.load();
	}
}

/*
 * Runs one game of a question-and-bet round on a four-slot table: the player picks one of two
 * offered questions, spreads money over the answer slots that are opened, and loses whatever sits
 * on wrong slots. Control moves through the state field: reset(Session) lays out the actors and
 * sets INTRO, and the update handler starts the first choice once the session is loaded. The
 * listener objects then carry the round through question display, answering and result, while
 * pendingUpdate and answer() reveal the result and report the bets to the server. next() then ends
 * the game or loops back to the next question pair. slots, moneySlots and moneyData are shared by
 * all of these and indexed by the same slot number 0 to 3.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.ParticleName;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.assets.SoundName;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.assets.TextureName;
import com.rennovel.ddtr.game.DialogRequest;
import com.rennovel.ddtr.game.GameDialogIdentifier;
import com.rennovel.ddtr.game.GameEvent;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.actor.GrayScaleGroupElement;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.Question;
import com.rennovel.ddtr.game.data.ScoreLogBag;
import com.rennovel.ddtr.game.data.Session;
import com.rennovel.ddtr.game.data.UserInfo;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.pool.ParticlePool;
import com.rennovel.httpconnect.Request;
import com.jaldevo.andgdx.activity.MainScreen;
import com.jaldevo.andgdx.actor.GroupElement;
import com.jaldevo.andgdx.actor.primitive.GameRectangle;
import com.jaldevo.andgdx.actor.scene.GameScene;
import com.jaldevo.andgdx.actor.sprite.GameSprite;
import com.jaldevo.andgdx.handler.IUpdateHandler;
import com.jaldevo.andgdx.observer.GameObserver;

public class PlayScreen extends GameScene implements MainScreen.PauseResumeTrigger {
	/**
	 * Phases of one round in the order they are entered; next() sends the round from SHOW_RESULT
	 * back to CHOICE_QUESTION, and only reset(Session) returns to INTRO.
	 */
	enum PlayScreenState {
		INTRO,
		CHOICE_QUESTION,
		SHOW_QUESTION,
		ANSWER_QUESTION,
		PENDING_SHOW_RESULT,
		SHOW_RESULT,
	}
	
	/**
	 * Read by the update handlers, the ok button and the timeout listener to decide whether taps
	 * and timeouts still count; only ANSWER_QUESTION lets the bet be committed.
	 */
	PlayScreenState state = PlayScreenState.INTRO;
	
	/**
	 * Receives GameEvent.TO_MENU whenever the player leaves, loses or wins.
	 */
	public GameObserver observer = new GameObserver();

	// Ui data
	GameSprite background;
	GameSprite tableSprite;
	MoneyChooser moneyChooser;
	GameButtonAbstract backButton;
	QuestionTable questionTable;
	MoneyBag moneyBag;
	GameButtonAbstract okButton;
	GrayScaleGroupElement okButtonGroup;
	MoneyExchange moneyExchange;
	ParticleActor particle;
	GameDialog gameDialog;
	ChoiceTable choiceTable;
	GameSprite moneyChooserBackground;
	GameSprite guideSprite;
	GroupElement boardGroup;
	Light light;
	// Game data
	Array<Slot> slots = new Array<Slot>();
	Array<MoneySlot> moneySlots = new Array<MoneySlot>();
	/**
	 * Holds the bet per slot index and moneyData.currentMoney; the ok button refuses to close the
	 * round while currentMoney is above zero, and next() treats a currentMoney of zero as a lost
	 * game.
	 */
	MoneyData moneyData;
	GameRectangle blackLayer;
	Question currentQuestion;
	/**
	 * Assigned only in reset(Session), which must run before the scene updates because the update
	 * handler reads session.state on every frame.
	 */
	Session session;
	
	ShapeRenderer renderer;

	public PlayScreen(float width, float height, ShapeRenderer renderer) {
		setSize(width, height);
		this.renderer = renderer;
		moneyData = new MoneyData();

		background = new GameSprite(0, 0, new TextureRegion(
				Assets.getInstance().getTexture(TextureName.BG_MENU)));
		// Scale factors are taken from the background's natural size before setSize below
		// overwrites it; the table sprite is stretched by the same factors so it keeps its place
		// on the background.
		float scalex = width / background.getWidth();
		float scaley = height / background.getHeight();
		background.setSize(width, height);

		tableSprite = new GameSprite(0, 0, new TextureRegion(Assets.getInstance().getTexture(TextureName.TALBE)));
		tableSprite.setSize(tableSprite.getWidth() * scalex, tableSprite.getHeight() * scaley);

		blackLayer = new GameRectangle(0, 0, width, height, renderer);
		blackLayer.setColor(Color.BLACK);
		// 0.15 is the resting dim level; choose() raises it to 0.6 while a question is shown and
		// next() brings it back.
		blackLayer.getColor().a = 0.15f;
		
		moneyChooser = new MoneyChooser(moneyChooserListener);
		moneyChooser.setTouchable(Touchable.disabled);

		
		GameSprite backSprite = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("back"));
		backButton = new GameButtonAbstract(backSprite.getWidth(), backSprite.getHeight(), 1.0f, 0.9f, new GameButtonAbstract.ButtonClicked() {
			@Override
			public void clicked() {
				// Leaving asks for confirmation first; only the positive choice posts TO_MENU, and
				// the negative one does nothing.
				GamePlatform.gameDialogProvider.processDialog(DialogRequest.build().setIdentifier(GameDialogIdentifier.BACK_TO_MENU)
						.setType(DialogRequest.SHOW)
						.setTitle("Thoát trò chơi bạn sẽ mất lượt chơi hiện tại, bạn chắc chắn chứ ?")
						.setNegative("Không", new Runnable() {
							@Override
							public void run() {
							}
						})
						.setPositive("Đồng ý", new Runnable() {
							@Override
							public void run() {
								observer.post(GameEvent.TO_MENU);
							}
						}));
			}
		});
		backButton.addActor(backSprite);
		backButton.setPosition(10, getHeight() - 40 - backButton.getHeight());
		
		
		// The question table gets the width left between the back button's right edge and the
		// money chooser, minus a 25 unit margin.
		questionTable = new QuestionTable(getWidth() - moneyChooser.getWidth() - 25 - ( backButton.getX() + backButton.getWidth()), renderer,
				questionChoiceListener, timeCounterListener);
		
		
		// Four slots with their money slots; slots start untouchable and only the ones opened in
		// choose() are enabled.
		for (int i = 0; i < 4; i++) {
			Slot slot = new Slot(i, slotChoiceListener);
			MoneySlot moneySlot = new MoneySlot(i);
			slots.add(slot);
			moneySlots.add(moneySlot);
			slot.setTouchable(Touchable.disabled);
		}
		moneyBag = new MoneyBag(moneyData);
		GameSprite okSprite = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).findRegion("XONG"));
		okSprite.setSize(okSprite.getWidth() * 0.8f, okSprite.getHeight() * 0.8f);
		okButton = new GameButtonAbstract(okSprite.getWidth(), okSprite.getHeight(), 1.0f, 0.9f, new GameButtonAbstract.ButtonClicked() {
			@Override
			public void clicked() {
				// The button acts only while answering. It refuses to end the round while
				// currentMoney is above zero; otherwise it ends the round through the same path as
				// a timeout and grays itself out.
				if (state == PlayScreenState.ANSWER_QUESTION) {
					if (moneyData.currentMoney > 0) {
						if (GamePlatform.gameToastProvider != null) {
							GamePlatform.gameToastProvider.toast("Bạn chưa cược hết tiền", 2f);
						}
					} else {
						timeCounterListener.timeout();
						okButtonGroup.setGrayScale(true, false);
				}
				}
			}
		});
		okButton.addActor(okSprite);
		okButton.setOrigin(okButton.getWidth() / 2, okButton.getHeight()/10);
		okButtonGroup = new GrayScaleGroupElement();
		okButtonGroup.setSize(okButton.getWidth(), okButton.getHeight());
		okButtonGroup.addActor(okButton);
		moneyExchange = new MoneyExchange();
		// pendingUpdate waits for this exchange to report complete before it shows the result.
		moneyExchange.apply(moneyBag, moneySlots);
		particle = new ParticleActor();
		gameDialog = new GameDialog(width, height, renderer);
		choiceTable = new ChoiceTable(width, height, renderer, questionChoiceListener);
		moneyChooserBackground = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("thanhcuoc_light"));
		moneyChooserBackground.setTouchable(Touchable.disabled);
		moneyChooserBackground.setPosition(getWidth() - moneyChooserBackground.getWidth(), 0);
		// Starts invisible; choose() fades it to 0.75 when the chooser slides in, and timeout
		// fades it out again.
		moneyChooserBackground.getColor().a = 0.0f;
		
		light = new Light(width, height);
		
		boardGroup = new GroupElement();
		boardGroup.setSize(getWidth(), getHeight());
		// On screens narrower than 1070 units the slots and money slots are drawn at 90% size
		// around a point near the table and shifted 20 units left.
		if (getWidth() < 1070) {
			boardGroup.setOrigin(getWidth() / 2 - 45, tableSprite.getHeight() * 3 / 4);
			boardGroup.setScale(0.9f, 0.9f);
			boardGroup.moveBy(-20, 0);
		}

		okButtonGroup.setOrigin(okButtonGroup.getWidth() / 2, 0f);
		okButtonGroup.setScale(0.85f);

		boardGroup.addAll(slots);
		boardGroup.addAll(moneySlots);
		
		guideSprite = new GameSprite(0, 0, Assets.getInstance().getTextureAtlas(TextureAtlasName.HUD).findRegion("hand"));
		guideSprite.setVisible(false);
		guideSprite.setTouchable(Touchable.disabled);
		
		// Actors are added in draw order, so later ones are painted over earlier ones and get
		// touches first; the choice table added last covers everything else.
		addActor(background);
		addActor(blackLayer);
		addActor(light);
		addActor(tableSprite);
		addActor(questionTable);
		addActor(boardGroup);
		addActor(backButton);
		addActor(moneyChooserBackground);
		addActor(moneyChooser);
		addActor(moneyBag);
		addActor(okButtonGroup);
		addActor(moneyExchange);
		addActor(guideSprite);
		addActor(gameDialog);
		addActor(particle);
		addActor(choiceTable);
		
		registerUpdateHandler(update);
		registerUpdateHandler(pendingUpdate);
	}

	/**
	 * Starts the first question choice once the session reports LOADED; the INTRO check makes this
	 * fire once per game because the state leaves INTRO right away. Questions are offered in
	 * pairs: current and current + 1.
	 */
	IUpdateHandler update = new IUpdateHandler() {
		@Override
		public void update(float delta) {
			// Start to play
			if (session.state == Session.State.LOADED && state == PlayScreenState.INTRO) {
				state = PlayScreenState.CHOICE_QUESTION;
				choiceTable.ask(0, session.questions.get(session.current), session.questions.get(session.current + 1));
				for (MoneySlot slot : moneySlots) {
					// depth is turned off on all money slots while choosing, and choose() turns it
					// back on.
					slot.depth = false;
				}
			}
		}

		@Override
		public void reset() {
		}
	};
	
	/**
	 * id is added to session.current to pick the question from the offered pair.
	 */
	QuestionGroup.QuestionChoiceListener questionChoiceListener = new QuestionGroup.QuestionChoiceListener() {
		// Scratch lists reused on every choice: list holds the slot indexes to open, and temp
		// holds a shuffled copy of all indexes.
		Array<Integer> list = new Array<Integer>();
		Array<Integer> temp = new Array<Integer>();
		public void choose(int id) {
			guideSprite.clearActions();
			choiceTable.hide();
			state = PlayScreenState.SHOW_QUESTION;
			final Question question = session.questions.get(session.current + id);
			currentQuestion = question;
			
			// Reports the chosen question tag to the server; the reply and any failure are ignored
			// and play goes on.
			Request.getInstance().post("ddtr_select_kind_question", "id=" + currentQuestion.tagId, new Net.HttpResponseListener() {
				
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
				}
				
				@Override
				public void failed(Throwable t) {
				}
				
				@Override
				public void cancelled() {
				}
			});
			list.clear();
			temp.clear();
			list.add(question.right);
			
			// The right answer is always offered, the other open slots are picked at random
			int maxSize = currentQuestion.total_slot;
			for (int i = 0, size = slots.size; i < size; i++) {
				temp.add(i);
			}
			temp.shuffle();
			// Example with total_slot 3, right answer 2 and shuffled temp [1,2,0,3]: list starts
			// [2], takes 1, skips 2 as already there, takes 0, and is then full, so slots 2, 1 and
			// 0 open.
			for (int i : temp) {
				if (list.size < maxSize && !list.contains(i, false))
					list.add(i);
			}
			for (int i : list) {
				Slot slot = slots.get(i);
				// Each opened slot reveals after 0.5 + (i + 1) * 0.8 seconds by its index, not by
				// its place in list: 1.3 s for slot 0 up to 3.7 s for slot 3. The sound plays 0.25
				// s ahead of that, and the red mark is cleared right at it.
				slot.showContent(question.solutions[i], true, 0.5f + (i + 1) * 0.8f);
				slot.addAction(Actions.sequence(
						Actions.delay(0.5f + (i + 1) * 0.8f - 0.25f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								SoundManager.getInstance().playSound(SoundName.SHOW_SOLUTION_1);
							}
						})
				));
				slot.addAction(Actions.sequence(
						Actions.delay(0.5f + (i + 1) * 0.8f),
						Actions.run(new Runnable() {	
							@Override
							public void run() {
								slot.setRed(false);
							}
						})
				));
				slot.setTouchable(Touchable.enabled);
				slot.lock(false);
			}
			// Slots not offered are locked; pendingUpdate skips locked slots when showing results.
			for (int i = 0; i < slots.size; i++) {
				if (!list.contains(i, false)) {
					Slot slot = slots.get(i);
					slot.lock(true);
				}
			}
			
			for (MoneySlot slot : moneySlots) {
				slot.depth = true;
			}
			
			questionTable.drawLight();
			// Timeline from choose(): at 0.5 s the table slides in for 0.5 s, and at 1.3 s the
			// question is shown. The dim layer fades from 3.8 s and the chooser slides in from 5.0
			// s, while at 4.3 s the state becomes ANSWER_QUESTION, after the last slot reveal at
			// 3.7 s.
			questionTable.addAction(Actions.sequence(
					Actions.delay(0.5f),
					Actions.moveTo(questionTable.getX(),
							getHeight() - questionTable.getHeight() - 5, 0.5f, Interpolation.pow2Out),
					Actions.delay(0.3f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								questionTable.show(question, 3.2f);
								blackLayer.addAction(
										Actions.sequence(
												Actions.delay(2.5f),
												Actions.visible(true),
												Actions.alpha(0.6f, 0.3f)
										));
								moneyChooser.addAction(
										Actions.sequence(
												Actions.delay(3.7f),
												Actions.moveTo(getWidth() - moneyChooser.getWidth() - 15,
														getHeight() / 2 - moneyChooser.getHeight() / 2, 0.5f, Interpolation.pow2Out)
										));
								moneyChooserBackground.addAction(
										Actions.sequence(
												Actions.delay(3.7f),
												Actions.alpha(0.75f, 0.5f, Interpolation.pow2Out)
										));
							}
						}),
					Actions.delay(3.0f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								state = PlayScreenState.ANSWER_QUESTION;
								okButtonGroup.setGrayScale(false, false);
								// For players not yet guided, a hint toast repeats every 6 s until
								// a slot is picked, because slotChoice() clears guideSprite's
								// actions.
								if (!UserInfo.getInstance().isGuided()) {
									guideSprite.addAction(
											Actions.sequence(
													Actions.delay(0.5f),
													Actions.forever(
															Actions.sequence(
																	Actions.run(new Runnable() {
																		@Override
																		public void run() {
																			GamePlatform.gameToastProvider.toast("Hãy chọn 1 đáp án để đặt cược", 2f);
																		}
																	}),
																	Actions.delay(6f)
															)
													)
											)
									);
								}
							}
						})
					));
		}
	};
	
	/**
	 * Called when the player taps an opened slot; it picks which slot the money chooser edits.
	 */
	Slot.SlotChoiceListener slotChoiceListener = new Slot.SlotChoiceListener() {
		Array<Integer> activeList = new Array<Integer>();
		@Override
		public void slotChoice(int id) {
			boolean feasible = false;
			// If slot does't have money on it, check its feasible
			if (moneyData.get(id) <= 0) {
				activeList.clear();
				for (int i = 0; i < slots.size; i++) {
					if (moneyData.get(i) > 0) {
						activeList.add(i);
					}
				}
				// At most total_slot - 1 slots may hold money, so one opened slot always stays
				// empty. With total_slot 4 and money on slots 0, 1 and 2, tapping empty slot 3
				// tests 3 < 3, which is false, so the tap is refused with a toast; slots that
				// already hold money can always be picked again.
				if (activeList.size < currentQuestion.total_slot - 1) {
					feasible = true;
				} else if (activeList.contains(id,false)) {
					feasible = true;
				} else {
					GamePlatform.gameToastProvider.toast("Bạn chỉ được đặt cược tối đa " + activeList.size + " cửa", 1.0f);
					// The chooser stays with the slot that is still active.
					return;
				}
			} else {
				feasible = true;
			}
			
			if (feasible) {
				for (int i = 0, size = slots.size; i < size; i++) {
					// Exactly one slot is active afterwards; up() writes the chooser amount into
					// the first active slot it finds.
					slots.get(i).active(slots.get(i).id == id);
					
				}
			}
			
			moneyChooser.setTouchable(Touchable.enabled);
			// The first value passed is moneyData.getTotal() plus this slot's own bet and the
			// second is that bet, so the chooser starts at what the slot already holds.
			moneyChooser.refresh(moneyData.getTotal() + moneyData.get(id), moneyData.get(id));

			moneyChooser.effect();
			
			guideSprite.clearActions();
			// First-time guide: the hand sprite loops from below the chooser up to its top edge,
			// fading in and out, then jumps back and waits 2 s; tapped() ends it.
			if (!UserInfo.getInstance().isGuided()) {
				guideSprite.setPosition(moneyChooser.getX() + moneyChooser.getWidth() / 2 - guideSprite.getWidth() / 2,
						moneyChooser.getY() - guideSprite.getHeight() / 2);
				guideSprite.getColor().a = 0.0f;
				guideSprite.setVisible(true);
				guideSprite.addAction(
						Actions.forever(
							Actions.sequence(
								Actions.parallel(
										Actions.alpha(1.0f, 0.6f),
										Actions.moveTo(guideSprite.getX(), moneyChooser.getY() + moneyChooser.getHeight(),
												2.0f, Interpolation.pow2In),
										Actions.sequence(
												Actions.delay(1.4f),
												Actions.alpha(0.0f, 0.6f)
										)
										),
								Actions.moveTo(guideSprite.getX(), guideSprite.getY()),
								Actions.delay(2.0f)
									)
								)	
						);
			}
		}
	};
	
	MoneyChooser.MoneyChooserListener moneyChooserListener = new MoneyChooser.MoneyChooserListener() {
		@Override
		public void up() {
			// Commits the chooser amount to the active slot, both in moneyData and on the matching
			// money slot; nothing happens when no slot is active.
			for (int i = 0, size = slots.size; i < size; i++) {
				if (slots.get(i).active) {
					moneyData.set(i, moneyChooser.chooser_money);
					moneySlots.get(i).changeMoney(moneyChooser.chooser_money);
					break;
				}
			}
		}
		@Override
		public void tapped() {
			// The first chooser tap ends the guide for good by marking the user as guided.
			if (!UserInfo.getInstance().isGuided()) {
				guideSprite.clearActions();
				guideSprite.addAction(
						Actions.sequence(
								Actions.alpha(0.0f, 0.3f),
								Actions.visible(false)
						)
				);
				UserInfo.getInstance().setGuide(true);
			}
		}
	};

	/**
	 * Ends the answer phase, either from the countdown or from the ok button; the state check
	 * makes any later call do nothing.
	 */
	TimeCounter.TimeCounterListener timeCounterListener = new TimeCounter.TimeCounterListener() {
		@Override
		public void timeout() {
			if (state == PlayScreenState.ANSWER_QUESTION) {
				// When deActive() reports true, the pending chooser amount is committed through
				// up() before the round closes.
				if (moneyChooser.deActive()) {
					moneyChooserListener.up();
				}
				state = PlayScreenState.PENDING_SHOW_RESULT;
				// The whole screen stops taking touches until next() enables it again.
				setTouchable(Touchable.disabled);
				moneyChooserBackground.addAction(Actions.alpha(0.0f, 0.5f, Interpolation.pow2In));
				moneyChooser.addAction(Actions.moveTo(getWidth() + 30,
						getHeight() / 2 - moneyChooser.getHeight() / 2,
						0.5f, Interpolation.pow2In));
				SoundManager.getInstance().stopMusic();
				
				// Stop the countdown
				questionTable.timeCounter.deActive();
			}
		}
	};
	
	/**
	 * Waits in PENDING_SHOW_RESULT until the money exchange has finished, then builds one action
	 * sequence that reveals the result slot by slot.
	 */
	IUpdateHandler pendingUpdate = new IUpdateHandler() {
		@Override
		public void update(float delta) {
			if (state == PlayScreenState.PENDING_SHOW_RESULT && moneyExchange.complete()) {
				moneyExchange.active = false;
				// Any currentMoney still left when answering ended is dropped here, along with its
				// sprites in the bag.
				if (moneyData.currentMoney > 0) {
					moneyData.clearCurrentMoney();
					moneyBag.hideAllMoneySprite();
				}
				state = PlayScreenState.SHOW_RESULT;
				SequenceAction sequenceAction = Actions.sequence();
				Array<Integer> ids = new Array<Integer>();
				// Slots are revealed in random order, one every 0.5 s; with four slots, answer()
				// runs 2.5 s after this frame.
				ids.addAll(0, 1, 2, 3);
				ids.shuffle();
				boolean flag = false;
				// hasMoney is true only when the right slot is open and holds money; the loop only
				// ever matches the id equal to currentQuestion.right.
				for (final Integer id : ids) {
					if (id == currentQuestion.right && !slots.get(id).lock && moneyData.get(id) > 0) {
						flag = true;
						break;
					}
				}
				final boolean hasMoney = flag;
				
				
				for (final Integer id : ids) {
					slots.get(id).active(false);
					sequenceAction.addAction(Actions.sequence(
							Actions.delay(0.5f),
							Actions.run(new Runnable() {
								@Override
								public void run() {
									if (id != currentQuestion.right) {
										if (!slots.get(id).lock) {
											// The fail sound plays only when this wrong slot had
											// money and nothing was placed on the right one, so a
											// round with a winning bet makes no fail sound. Every
											// open wrong slot then drops its money and closes.
											if (moneyData.get(id) > 0 && !hasMoney) {
												SoundManager.getInstance().playSound(SoundName.FALSE);
											}
											slots.get(id).showContent(moneyData.get(id) + " triệu bị rơi", false, 0.0f);
											moneySlots.get(id).hide();
											slots.get(id).setState(Slot.State.GRAY);
											slots.get(id).close(true);
											moneySlots.get(id).close(true);
											moneySlots.get(id).fallAllSprite();
										}
									} else {
										if (!slots.get(id).lock && moneyData.get(id) > 0) {
											SoundManager.getInstance().playSound(SoundName.TRUE);
										}
									}
								}
							})));
				}
				sequenceAction.addAction(Actions.sequence(
						Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								answer();
							}
						})));
				addAction(sequenceAction);
			}
		}

		@Override
		public void reset() {
		}
	};
	
	/**
	 * Sends the bets to the server and hands the reply to next() on the render thread.
	 */
	private void answer() {
		if (!hasParent()) {
			return;
		}
		String answer = "";
		int index = 0;
		// Builds id-amount pairs for the slots with money, separated by commas: 20 on slot 1 and 5
		// on slot 3 gives "1-20,3-5", and no bets give an empty string.
		for ( MoneySlot slot : moneySlots) {
			if (slot.currentMoney > 0) {
				if (index != 0) {
					answer += ",";
				}
				answer += slot.id + "-" + slot.currentMoney;
				index++;
			}
		}

		Request.getInstance().answer(currentQuestion.question_ID, currentQuestion.number, answer, new Request.AnswerCallback() {
			@Override
			public void wrong() {
				// Callbacks are moved to the render thread with postRunnable because they change
				// actors. Right and wrong replies both go to next() with no gift, and next()
				// decides the outcome from moneyData.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						next(null, null);
					}
				});
			}
			@Override
			public void right() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						next(null, null);
					}
				});
			}
			@Override
			public void gift(int lives) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// A gift of lives is passed on with a congratulation text; giftCard passes
						// an amount and an empty text.
						next(new GiftGroup.GiftGroupParameter().setType(GiftGroup.LIVES).setLive(lives), "Chúc mừng bạn nhận được phần quà là " + lives + " lượt chơi!");
					}
				});
			}
			@Override
			public void error(String message) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						GamePlatform.gameToastProvider.toast(message, 2f);
						// On an error the answer is sent again once the 2 s toast is over, and again
						// after every further error. The hasParent check at the top ends these
						// retries once the player has left the screen.
						addAction(Actions.delay(2f, Actions.run(new Runnable() {
							@Override
							public void run() {
								answer();
							}
						})));
					}
				});
			}
			@Override
			public void giftCard(int amount) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						next(new GiftGroup.GiftGroupParameter().setType(GiftGroup.CARD).setAmount(amount), "");
					}
				});
			}
		});
	}


	/**
	 * Ends one answered question by choosing lose, win or continue from the money left and the
	 * questions left.
	 */
	public void next(GiftGroup.GiftGroupParameter gift, String winMessage) {
		setTouchable(Touchable.enabled);
		// The right slot's entry in moneyData is set to 0, and money slots other than the right
		// one lose their sprites, before the money left is checked.
		for (Slot slot : slots) {
			if (slot.id == currentQuestion.right) {
				moneyData.set(slot.id, 0);
				break;
			}
		}

		for (final MoneySlot moneySlot : moneySlots) {
			if (moneySlot.id != currentQuestion.right) {
				moneySlot.resetMoneySprite();
			}
		}
		// Each question uses up a pair: the chosen one and the one not taken.
		session.current = session.current + 2;
		// A currentMoney of 0 here ends the game as lost, followed 0.5 s later by a full-screen ad
		// when one is available.
		if (moneyData.currentMoney == 0) {
			// All money lost
			SoundManager.getInstance().playSound(SoundName.LOSE);
			gameDialog.up("Bạn đã thua cuộc.\n" + " Chúc bạn may mắn ở lần chơi tiếp theo!", GameDialog.Type.RED, 0, new Runnable() {
				@Override
				public void run() {
					observer.post(GameEvent.TO_MENU);
				}
			});
			addAction(Actions.sequence(Actions.delay(0.5f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								if (GamePlatform.gameAds != null) {
									GamePlatform.gameAds.showFullAdsLoaded();
								}
							}
						})));
		} else if (session.current >= session.questions.size) {
			// Reached when no pair is left: with 10 questions, the fifth answer makes current 10,
			// which ends the game as won. The win effect plays four times, 0.2 s apart.
			particle.play(ParticlePool.getInstance().getEffect(ParticleName.WIN), ParticleName.WIN, 0f);
			particle.play(ParticlePool.getInstance().getEffect(ParticleName.WIN), ParticleName.WIN, 0.2f);
			particle.play(ParticlePool.getInstance().getEffect(ParticleName.WIN), ParticleName.WIN, 0.4f);
			particle.play(ParticlePool.getInstance().getEffect(ParticleName.WIN), ParticleName.WIN, 0.6f);

			
			// The won amount is sent to the server, logged, and added to the stored user money.
			Request.getInstance().updateMoney(moneyData.currentMoney);
			ScoreLogBag.getInstance().log(moneyData.currentMoney);
			SoundManager.getInstance().playSound(SoundName.WIN);
			UserInfo.getInstance().setMoney(UserInfo.getInstance().getMoney() + moneyData.currentMoney);
			String message = "Chúc mừng bạn đã chiến thắng trò chơi với số tiền thưởng là " + moneyData.currentMoney + " triệu đồng!";
			// With a gift, the dialog carries a gift panel whose close also returns to the menu.
			if (gift != null) {
				gameDialog.up(message, GameDialog.Type.BLUE, 0, new Runnable() {
					@Override
					public void run() {
						observer.post(GameEvent.TO_MENU);
					}
				}, GiftGroup.create(getWidth(), getHeight(), gift, renderer, new GiftGroup.GiftGroupCallback() {
					@Override
					public void close() {
						observer.post(GameEvent.TO_MENU);
					}
				}));
			} else {
				gameDialog.up(message, GameDialog.Type.BLUE, 0, new Runnable() {
					@Override
					public void run() {
						observer.post(GameEvent.TO_MENU);
					}
				});
			}
		} else {
			// Otherwise play continues with the money left: slots are closed and, 1 s later,
			// turned back to red.
			moneyData.refreshMoney(moneyData.currentMoney);

			particle.play(ParticlePool.getInstance().getEffect(ParticleName.WIN), ParticleName.WIN, 0f);
			particle.play(ParticlePool.getInstance().getEffect(ParticleName.WIN), ParticleName.WIN, 0.2f);
			particle.play(ParticlePool.getInstance().getEffect(ParticleName.WIN), ParticleName.WIN, 0.4f);
			particle.play(ParticlePool.getInstance().getEffect(ParticleName.WIN), ParticleName.WIN, 0.6f);

			questionTable.addAction(Actions.moveTo(questionTable.getX(),
					getHeight(), 0.5f, Interpolation.pow2In));
			blackLayer.addAction(Actions.alpha(0.15f, 0.3f));
			for (final Slot slot : slots) {
				slot.hideContent();
				slot.close(false);
				slot.addAction(Actions.sequence(
						Actions.delay(1f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								slot.setState(Slot.State.RED);
								slot.setRed(true);
							}
						}))
						);
			}
			
			// Question number: current has already been advanced by 2, so after the first question
			// (current 2) this shows 1, and after the second it shows 2.
			gameDialog.up("Chúc mừng bạn đã vượt qua câu hỏi thứ " + ((session.current - 2) / 2 + 1)
					+ "\n\n Hãy nhận " + moneyData.currentMoney + " triệu về !", GameDialog.Type.BLUE, 0.3f, new Runnable() {
						@Override
						public void run() {
							// The callback given to the dialog offers the next pair and returns
							// the slots, money slots and chooser to their disabled choosing state.
							state = PlayScreenState.CHOICE_QUESTION;
							questionTable.reset();
							choiceTable.ask(0.8f, session.questions.get(session.current), session.questions.get(session.current + 1));
							moneyChooser.setTouchable(Touchable.disabled);
							moneyChooser.refresh(moneyData.getTotal(), 0);
							for (Slot slot : slots) {
								slot.active(false);
								slot.setTouchable(Touchable.disabled);
								slot.showContent("", false, 0);
							}
							for (MoneySlot moneySlot : moneySlots) {
								moneySlot.close(false);
								moneySlot.depth = false;
							}
							moneyExchange.active = true;
						}
					});
		}
	}
	
	/**
	 * Prepares the screen for a new game with the given session and full starting money; it must
	 * run before the first frame of each game.
	 */
	public void reset(Session session) {
		// An answer retry still waiting from the last game is dropped with its other actions.
		clearActions();
		setTouchable(Touchable.enabled);
		state = PlayScreenState.INTRO;
		guideSprite.clearActions();
		guideSprite.setVisible(false);
		// Each game starts with GameConfig.MAX_PLAY_MONEY.
		moneyData.refreshMoney(GameConfig.MAX_PLAY_MONEY);
		gameDialog.reset();
		Vector2 temp = new Vector2();
		// Lay the slots out in a fan around the table center
		for (int i = 0, size = slots.size; i < size; i++) {
			Slot slot = slots.get(i);
			// Slot index i gives horizontal steps of slot width minus 35 around the center, with
			// offsets -2 to 1. Outer slots 0 and 3 sit at height 155 and inner slots 1 and 2 at
			// 225.
			slot.setPosition(
					getWidth() / 2 + (slot.getWidth() - 35) * (i - (4 / 2)) - 45,
					400 + (1.5f - Math.abs(i - 1.5f)) * 40 - 200 + Math.abs(i - 1.5f) * -30
			);
			// Rotations are 30, 10, -10 and -30 degrees for slots 0 to 3.
			slot.setRotation(i * -20 + 30);
			// The money slot sits 60 units from the slot along the slot's rotated downward
			// direction; at 30 degrees the offset is about (30, -52), and at 0 degrees it would be
			// (0, -60).
			temp.set(0, -1).rotate(slot.getRotation()).nor().scl(60);
			MoneySlot moneySlot = moneySlots.get(i);
			moneySlot.setPosition(
					slot.getX() + slot.getWidth() / 2 + temp.x - moneySlot.getWidth() / 2, 
					slot.getY() + temp.y
			);
			moneySlot.setRotation(slot.getRotation());
			slot.close(false);
			slot.active(false);
			slot.setState(Slot.State.RED);
			slot.setRed(true);
			slot.timeAnimRed = 2f;
			slot.timeAnim = 0;
			slot.setTouchable(Touchable.disabled);
			slot.showContent("", false, 0);
			moneySlot.close(false);
			moneySlot.resetMoneySprite();
		}
		moneyBag.resetMoneySprite(40);
		moneyChooser.clearActions();
		// The chooser is first placed at its on-screen spot so questionTable and okButtonGroup can
		// be laid out from its X and Y; it is moved off screen afterwards.
		moneyChooser.setPosition(getWidth() - moneyChooser.getWidth() - 15, getHeight() / 2 - moneyChooser.getHeight() / 2);
		questionTable.reset();
		questionTable.clearActions();
		// questionTable is centered between the back button and the chooser and parked just above
		// the top of the screen; choose() slides it down.
		questionTable.setPosition((backButton.getX() + backButton.getWidth() + moneyChooser.getX()) / 2 - questionTable.getWidth() / 2, getHeight());
		choiceTable.setVisible(false);
		choiceTable.clearActions();
		moneyChooser.setTouchable(Touchable.disabled);
		moneyChooser.refresh(moneyData.getTotal(), 0);
		okButtonGroup.setPosition(10, moneyChooser.getY() - 30);
		moneyBag.setPosition(getWidth() / 2 - moneyBag.getWidth() / 2, 10);
		particle.setPosition(getWidth() / 2, getHeight() / 2);
		
		
		// Set here and after each continued question; pendingUpdate clears it once the exchange
		// has completed.
		moneyExchange.active = true;
		
		blackLayer.getColor().a = 0.15f;
		// Placed 30 units past the right edge, where choose() slides it in from.
		moneyChooser.setPosition(getWidth() + 30, getHeight() / 2 - moneyChooser.getHeight() / 2);
		okButtonGroup.setGrayScale(true, true);
		
		
		// Assigned last; the update handler then starts the first choice once session.state is
		// LOADED.
		this.session = session;
	}
	

	/**
	 * Hook from the pause/resume trigger: forwards the delay to the question countdown through
	 * force().
	 */
	@Override
	public void resume(float delay) {
		questionTable.timeCounter.force(delay);
	}
}

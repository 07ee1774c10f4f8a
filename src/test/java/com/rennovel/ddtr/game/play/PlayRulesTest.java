/*
 * Rule tests for the play screen, run inside a headless game. start waits for the login screen and
 * then wraps the toast provider, so each toast is recorded in toasts and still shown. playScreen
 * builds a screen whose session holds a single question, and question makes that question with a
 * chosen slot count. Most tests act on such a screen inside h.run. lastAnswer skips the screen: it
 * logs in to a local GameServer and sends one answer through Request, so it needs no start. The
 * @After hook stops whichever game was started.
 */
package com.rennovel.ddtr.game.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.JsonValue;
import com.jaldevo.andgdx.reflection.MyClassReflection;
import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.assets.Assets;
import com.rennovel.ddtr.assets.TextureAtlasName;
import com.rennovel.ddtr.game.data.Question;
import com.rennovel.ddtr.game.data.Session;
import com.rennovel.ddtr.game.data.UserInfo;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.GameToastProvider;
import com.rennovel.ddtr.standin.GameServer;
import com.rennovel.httpconnect.ConnectionConfig;
import com.rennovel.httpconnect.HttpClient;
import com.rennovel.httpconnect.Request;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PlayRulesTest {

	/**
	 * Stays null when a test never calls start, which is why stop checks it.
	 */
	HeadlessGame h;
	final List<String> toasts = new ArrayList<String>();

	@After
	public void stop() {
		if (h != null) {
			h.stop();
		}
	}

	/**
	 * A game at its login screen, its assets loaded, with toasts recorded.
	 */
	void start(JsonValue data) {
		h = new HeadlessGame().start(data);
		h.waitUntil("the login screen", () -> h.findNow(com.rennovel.ddtr.game.LoginScreen.class) != null, 20);
		// The old provider is captured before being replaced, so the wrapper can forward each
		// toast to it after recording it.
		GameToastProvider screen = GamePlatform.gameToastProvider;
		GamePlatform.gameToastProvider = (content, time) -> {
			toasts.add(content);
			screen.toast(content, time);
		};
	}

	/**
	 * Sets currentQuestion directly, so the screen has a question without a topic being chosen.
	 */
	PlayScreen playScreen(Question question) {
		PlayScreen play = new PlayScreen(1280, 720, new ShapeRenderer());
		Session session = new Session();
		session.questions.add(question, question);
		play.reset(session);
		play.currentQuestion = question;
		// The parent is a detached Group rather than the stage, so the screen's actions do not run
		// on their own; the resend test moves it onto the stage for that.
		new Group().addActor(play);
		return play;
	}

	static Question question(int totalSlot) {
		// The last argument, 100, is what appears as id=100 in the resend test's answer request.
		Question question = new Question("Địa lý", 1, "?", new String[] { "A", "B", "C", "D" }, 0, 100);
		question.total_slot = totalSlot;
		question.number = 1;
		return question;
	}

	@Test
	public void aBetMayCoverAtMostOneAnswerFewerThanAreOpenAndTheQuestionEndsOnce() {
		start(HeadlessGame.data());
		h.run(() -> {
			PlayScreen play = playScreen(question(3));
			// Two of the three slots now carry money, the most this question allows.
			play.moneyData.set(0, 50);
			play.moneyData.set(1, 50);
			play.slotChoiceListener.slotChoice(0);
			int bet = play.moneyChooser.chooser_money;
			// Picking a third slot while two others hold money is refused with a toast and leaves
			// the slot inactive.
			play.slotChoiceListener.slotChoice(2);
			assertEquals(List.of("Bạn chỉ được đặt cược tối đa 2 cửa"), toasts);
			assertFalse(play.slots.get(2).active);
			// The chooser stays with the active slot, so its bet is not overwritten.
			assertEquals(bet, play.moneyChooser.chooser_money);
			// Slot 1 already holds money, so picking it covers no new slot.
			play.slotChoiceListener.slotChoice(1);
			assertTrue(play.slots.get(1).active);
			// Emptying slot 1 leaves one covered slot, so slot 2 may now be picked.
			play.moneyData.set(1, 0);
			play.slotChoiceListener.slotChoice(2);
			assertTrue(play.slots.get(2).active);

			// The state is set by hand so that the timeout acts as it would during an answer.
			play.state = PlayScreen.PlayScreenState.ANSWER_QUESTION;
			play.timeCounterListener.timeout();
			assertEquals(PlayScreen.PlayScreenState.PENDING_SHOW_RESULT, play.state);
			// The chooser's action count after the first timeout; an unchanged count after the
			// second shows the end of the question ran only once.
			int moves = play.moneyChooser.getActions().size;
			play.timeCounterListener.timeout();
			assertEquals(moves, play.moneyChooser.getActions().size);
		});
	}

	@Test
	public void theChooserRoundsBetsDownToFivesAndTheTimerTakesPausedSecondsOff() {
		start(HeadlessGame.data());
		h.run(() -> {
			MoneyChooser chooser = new MoneyChooser(null);
			chooser.refresh(237, 118);
			// 118 becomes 115, the nearest multiple of five below it.
			assertEquals(115, chooser.chooser_money);
			assertEquals("115 triệu", chooser.moneyLabel.getText().toString());
			chooser.refresh(0, 0);
			// With no money at all, the marker's y must still be a number.
			assertFalse(Float.isNaN(chooser.money.getY()));

			// A one-element array, so the lambda can count timeouts.
			final int[] timeouts = { 0 };
			TimeCounter counter = new TimeCounter(() -> timeouts[0]++);
			counter.active(30);
			counter.act(0.01f);
			assertEquals("30", counter.timeLabel.getText().toString());
			counter.force(2.9f);
			// 30 - 2.9 leaves 27.1 seconds, which the label shows as 28.
			assertEquals("28", counter.timeLabel.getText().toString());
			// Forcing past the time left stops the counter at 0 and fires the timeout once.
			counter.force(40);
			assertEquals(0, counter.currentTime);
			assertEquals(1, timeouts[0]);
			// Once timed out, further forcing and acting fire nothing more.
			counter.force(5);
			counter.act(2);
			assertEquals(1, timeouts[0]);
		});
	}

	@Test
	public void anAnswerThatFailsToArriveIsSentAgain() throws Exception {
		start(HeadlessGame.data());
		// Request is a single shared instance, so its client is saved here and put back in finally
		// for the later tests.
		HttpClient real = MyClassReflection.getValue(Request.class, "httpClient", Request.getInstance(), HttpClient.class);
		final List<String> sent = new ArrayList<String>();
		final List<Long> times = new ArrayList<Long>();
		MyClassReflection.setValue(Request.class, "httpClient", Request.getInstance(), new HttpClient() {
			@Override
			public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
				sent.add(request.getUrl().substring(request.getUrl().indexOf('?') + 1));
				times.add(System.currentTimeMillis());
				// The first two sends fail like a lost network; the third gets a "failed" result,
				// which the screen shows as a lost game.
				if (sent.size() < 3) {
					listener.failed(new java.io.IOException("no network"));
				} else {
					listener.handleHttpResponse(HeadlessGame.reply("{\"result\":\"failed\"}"));
				}
			}
		});
		try {
			// answer is reached by reflection, so the test can send the answer without tapping the
			// OK button.
			final Method answer = PlayScreen.class.getDeclaredMethod("answer");
			answer.setAccessible(true);
			final PlayScreen play = h.call(() -> {
				PlayScreen screen = playScreen(question(4));
				// On the stage, so that its actions run.
				h.screen().getEngine().getRoot().addActor(screen);
				// Both the slot's shown money and the bet data are set, as a player's bet would
				// set them.
				screen.moneySlots.get(2).changeMoney(200);
				screen.moneyData.set(2, 200);
				answer.invoke(screen);
				return screen;
			});
			h.waitUntil("the lost game", () -> play.gameDialog.content.getText().toString().startsWith("Bạn đã thua cuộc."), 10);
		} finally {
			MyClassReflection.setValue(Request.class, "httpClient", Request.getInstance(), real);
		}
		assertEquals(3, sent.size());
		// Each resend waits for the toast to go.
		assertTrue(times.get(1) - times.get(0) >= 1500);
		// Slot 2 with 200 gives q_answer=2-200; id 100 and q_no 1 come from the test question.
		assertEquals("id=100&q_no=1&q_answer=2-200", sent.get(2));
		// One toast for each failed send.
		assertEquals(List.of("Vui lòng kiểm tra kết nối mạng!", "Vui lòng kiểm tra kết nối mạng!"), toasts);
	}

	@Test
	public void aReopenedSlotTurnsBackAtOnceAndAResetDialogDropsItsBonus() {
		start(HeadlessGame.data());
		h.run(() -> {
			PlayScreen play = playScreen(question(4));
			Slot slot = play.slots.get(0);
			slot.setState(Slot.State.GRAY);
			// The slot closes and its animation is run for 5 seconds before it is reopened.
			slot.close(true);
			slot.act(5);
			slot.close(false);
			slot.act(0.3f);
			// 0.3 seconds after reopening, timeAnim is already zero, so the slot turns back at
			// once rather than animating.
			assertEquals(0, slot.timeAnim, 0);

			final Actor bonus = new Actor();
			// A bonus whose remove detaches a plain actor, so the test can see whether the dialog
			// dropped it.
			play.gameDialog.up("Quà", GameDialog.Type.BLUE, 0, null, new BonusProxy() {
				public void appear() {
				}

				public boolean isUserAction() {
					return false;
				}

				public boolean remove() {
					return bonus.remove();
				}

				public Actor getContent() {
					return bonus;
				}
			});
			// reset before the next dialog must drop the bonus, and 2.1 seconds later the new
			// dialog's content is fully opaque.
			play.gameDialog.reset();
			play.gameDialog.up("Bạn đã thua cuộc.", GameDialog.Type.RED, 0, null);
			play.gameDialog.act(2.1f);
			assertFalse(bonus.hasParent());
			assertEquals(1, play.gameDialog.content.getColor().a, 0);
		});
	}

	@Test
	public void aRestartedGameDrawsTheBoardsFromItsOwnAtlas() {
		start(HeadlessGame.data());
		h.run(() -> playScreen(question(4)));
		h.restart();
		h.waitUntil("the login screen", () -> h.findNow(com.rennovel.ddtr.game.LoginScreen.class) != null, 20);
		h.run(() -> {
			// The slot built after the restart must take its frame textures from the atlas loaded
			// after the restart, not from the one loaded before it.
			Slot slot = playScreen(question(4)).slots.get(0);
			assertTrue(Assets.getInstance().getTextureAtlas(TextureAtlasName.SLOT).getTextures()
					.contains(slot.animation.getKeyFrame(0).getTexture()));
		});
	}

	/**
	 * The last answer of a won game as the server judges it, with the gift the data file sets.
	 */
	String lastAnswer(String gift, int questionNumber) throws Exception {
		JsonValue data = HeadlessGame.data();
		// The gift kind goes into the data before the server starts with it.
		data.get("gift").set(gift);
		HeadlessGame.headless();
		GameServer server = new GameServer(data).start(0);
		// Service calls go to the config URL with its /config tail removed.
		ConnectionConfig.MAIN_URL = server.configUrl().replace("/config", "");
		ConnectionConfig.serviceName = "ddtr";
		final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		Request.getInstance().login("username=null&type=3", new Request.LoginState() {
			public void success(int id, String userName, String nickName) {
				// Topic 1's last question has its right answer in slot 3.
				Request.getInstance().answer(107, questionNumber, "1-50,3-150", new Request.AnswerCallback() {
					public void right() {
						heard.add("right");
					}

					public void wrong() {
						heard.add("wrong");
					}

					public void gift(int lives) {
						heard.add("gift " + lives);
					}

					public void giftCard(int cardAmount) {
						heard.add("card " + cardAmount);
					}

					public void error(String err) {
						heard.add(err);
					}
				});
			}

			public void fail(String mess) {
				heard.add(mess);
			}
		});
		// The first callback heard, or null if nothing comes within ten seconds.
		String answer = heard.poll(10, TimeUnit.SECONDS);
		server.stop();
		return answer;
	}

	@Test
	public void theLastRightAnswerBringsTheGiftTheServerSets() throws Exception {
		assertEquals("right", lastAnswer("none", 8));
		// A gift comes only with the eighth question, so question 7 stays a plain right answer.
		assertEquals("right", lastAnswer("lives", 7));
		UserInfo.getInstance().setLife(2);
		// 2 lives plus the 3 given makes the 5 checked next.
		assertEquals("gift 3", lastAnswer("lives", 8));
		assertEquals(5, UserInfo.getInstance().getLife());
		assertEquals("card 20000", lastAnswer("card", 8));
	}
}

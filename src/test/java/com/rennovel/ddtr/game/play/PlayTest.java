/*
 * Whole games played through window taps in a headless game running at triple speed. Each test
 * calls toMenu first. startGame then taps PLAY and stores the play screen in play once its topics
 * can be tapped, so it must run before chooseTopic, right, wrong or bet. chooseTopic taps a topic
 * and waits until the bets are open. bet taps a slot and drags the chooser, tapping OK sends the
 * answer, and waitDialog waits for the dialog that follows. winFrom repeats this loop up to the
 * eighth question.
 */
package com.rennovel.ddtr.game.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.JsonValue;
import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.game.Dialog;
import com.rennovel.ddtr.game.SessionLoadingScene;
import com.rennovel.ddtr.game.actor.CardChoiceTable;
import com.rennovel.ddtr.game.actor.GameButtonAbstract;
import com.rennovel.ddtr.game.actor.GameDialogPost;
import com.rennovel.ddtr.game.data.ScoreLog;
import com.rennovel.ddtr.game.data.ScoreLogBag;
import com.rennovel.ddtr.game.data.UserInfo;
import com.rennovel.ddtr.game.menu.MenuScreen;
import com.rennovel.ddtr.platform.GameAds;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.GameTracker;
import com.rennovel.httpconnect.Request;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A game, from the lives check through the bets and a pause to the loss, the win, its gift and the
 * score log, played on the desktop start against the server stand-in at three times the speed.
 * Taps are window pixels of the 1280x720 screen, y from the top.
 */
public class PlayTest {

	/**
	 * SCREEN is the window's centre, 1280/2 and 720/2, tapped to move on from a dialog.
	 */
	static final int[] PLAY = { 640, 590 }, TOPIC = { 640, 345 }, OK = { 82, 573 }, SCREEN = { 640, 360 };
	// The money chooser's bar: the bottom at no money, 380 pixels up at all of it.
	static final int CHOOSER_X = 1185, CHOOSER_BOTTOM = 570, CHOOSER_RANGE = 380;

	HeadlessGame h;
	/**
	 * Set by startGame's wait and read by every helper after it.
	 */
	PlayScreen play;

	@After
	public void stop() {
		h.stop();
	}

	void tap(int[] at) {
		h.tap(at[0], at[1]);
	}

	void toMenu(JsonValue data) {
		h = new HeadlessGame();
		// Set before start, so the whole run is at triple speed.
		h.speed = 3;
		h.start(data).quickPlay();
	}

	<T> T find(Class<T> type) {
		return h.findNow(type);
	}

	void startGame() {
		tap(PLAY);
		h.waitUntil("the topics", () -> {
			play = find(PlayScreen.class);
			// The group must be touchable with no actions left, so the tap lands after the topics
			// have finished arriving.
			return play != null && play.state == PlayScreen.PlayScreenState.CHOICE_QUESTION
					&& play.choiceTable.questionGroup.isTouchable() && play.choiceTable.questionGroup.getActions().size == 0;
		}, 30);
	}

	void chooseTopic() {
		h.waitUntil("the topics", () -> play.choiceTable.questionGroup.isTouchable()
				&& play.choiceTable.questionGroup.getChildren().get(0).getActions().size == 0, 30);
		tap(TOPIC);
		// The chooser must be idle before bets are dragged on it.
		h.waitUntil("the bets", () -> play.state == PlayScreen.PlayScreenState.ANSWER_QUESTION
				&& play.moneyChooser.getActions().size == 0, 30);
	}

	int right() {
		return h.call(() -> play.currentQuestion.right);
	}

	int wrong() {
		return h.call(() -> {
			for (Slot slot : play.slots) {
				// The first slot that is neither locked nor the right one; the test fails if there
				// is none.
				if (!slot.lock && slot.id != play.currentQuestion.right) {
					return slot.id;
				}
			}
			throw new AssertionError("no open wrong slot");
		});
	}

	/**
	 * Picks the slot and drags the chooser to the share of the money still free.
	 */
	void bet(int slot, float share) {
		h.tap(h.call(() -> play.slots.get(slot)));
		// Dragging from the bar's bottom, share 0.25 moves y from 570 to 475, a quarter of the
		// 380-pixel bar, and share 1 moves it to 190.
		h.drag(CHOOSER_X, CHOOSER_BOTTOM, CHOOSER_BOTTOM - CHOOSER_RANGE * share);
	}

	void waitDialog(String start) {
		// Alpha must reach 1, so the dialog has finished fading in before it is read or tapped.
		h.waitUntil("the dialog " + start, () -> play.gameDialog.isVisible() && play.gameDialog.getColor().a == 1
				&& play.gameDialog.content.getText().toString().startsWith(start), 30);
	}

	@Test
	public void moneyAllOnAWrongAnswerLosesTheGame() {
		// A phone's start also hands the game a tracker and ads.
		final List<String> platform = new ArrayList<String>();
		GamePlatform.gameTracker = new GameTracker() {
			public void sendEvent(String category, String action, String label, Long value) {
				platform.add(action);
			}

			public void sendScreenName(String screenName) {
			}
		};
		GamePlatform.gameAds = new GameAds() {
			public void loadFullAds() {
			}

			public void showFullAdsLoaded() {
				platform.add("ad");
			}
		};
		try {
			loseAGame();
		} finally {
			// Set back to null, so later tests run without a tracker or ads.
			GamePlatform.gameTracker = null;
			GamePlatform.gameAds = null;
		}
		assertEquals(List.of("EVENT_PLAY", "ad"), platform);
	}

	void loseAGame() {
		toMenu(HeadlessGame.data());
		startGame();
		chooseTopic();
		// A new player's guide toast comes and goes; a toast that comes meanwhile is dropped.
		h.waitUntil("no toast", () -> h.toast().isEmpty(), 10);
		// OK with nothing bet only brings the toast asking for all the money to be bet.
		tap(OK);
		h.waitToast("Bạn chưa cược hết tiền");
		int wrong = wrong();
		bet(wrong, 1);
		tap(OK);
		waitDialog("Bạn đã thua cuộc.");
		// A full share puts 200 on the wrong slot, as the answer request shows.
		assertTrue(Request.getInstance().lastestHttpRequest.getUrl().endsWith("&q_answer=" + wrong + "-200"));
		tap(SCREEN);
		h.waitMenu();
	}

	@Test
	public void withAPaymentMethodOnAndNoLivesTheBuyLifeDialogComesInsteadOfAGame() {
		JsonValue data = HeadlessGame.data();
		data.get("config").get("payment_permision").set(true);
		// No lives left for a new user, so PLAY must open the buy-life dialog.
		data.get("new_user").get("lives").set(0, null);
		toMenu(data);
		tap(PLAY);
		h.waitUntil("the buy-life dialog", () -> {
			Dialog dialog = find(Dialog.class);
			return dialog != null && "Bạn không còn lượt chơi nào !".equals(dialog.request.title);
		}, 5);
		assertEquals(null, find(PlayScreen.class));
	}

	@Test
	public void whenTheServerFailsTheQuestionsAreNotLoadedAndTheMenuStays() {
		toMenu(HeadlessGame.data());
		// With the server down, loading the questions fails.
		h.server.stop();
		tap(PLAY);
		h.waitUntil("the failure text", () -> HeadlessGame.text(find(SessionLoadingScene.class)).equals("Không tải được câu hỏi\n"), 10);
		h.waitUntil("the menu again", () -> !find(SessionLoadingScene.class).isVisible(), 10);
		assertEquals(null, find(PlayScreen.class));
	}

	@Test
	public void pausingDuringAQuestionTakesThePausedTimeOffTheTimer() {
		toMenu(HeadlessGame.data());
		startGame();
		chooseTopic();
		int before = h.call(() -> {
			Gdx.app.getApplicationListener().pause();
			return play.questionTable.timeCounter.currentTime;
		});
		HeadlessGame.sleep(3);
		int after = h.call(() -> {
			Gdx.app.getApplicationListener().resume();
			return play.questionTable.timeCounter.currentTime;
		});
		// The 3 seconds slept while paused come off the timer, with one more second allowed, so 30
		// before gives 27 or 26 after.
		assertTrue(before + " then " + after, after <= before - 3 && after >= before - 4);
	}

	/**
	 * Answers each question from the given one to the eighth with all money on the right answer.
	 */
	void winFrom(int first) {
		for (int question = first; question <= 8; question++) {
			chooseTopic();
			bet(right(), 1);
			tap(OK);
			// The eighth right answer ends the game, so no question dialog is waited for after it.
			if (question < 8) {
				waitDialog("Chúc mừng bạn đã vượt qua câu hỏi thứ " + question);
				tap(SCREEN);
			}
		}
	}

	@Test
	public void aWonGameAddsTheMoneySendsItAndLogsTheScore() {
		int logged = ScoreLogBag.getInstance().logs.size;
		toMenu(HeadlessGame.data());
		startGame();
		chooseTopic();
		int wrong = wrong(), right = right();
		bet(wrong, 0.25f);
		bet(right, 1);
		tap(OK);
		// A quarter of 200, which is 50, goes on the wrong slot, then all 150 left on the right
		// one; the query lists slots in rising id, so wrong 0 and right 2 give 0-50,2-150.
		String bets = Math.min(wrong, right) + "-" + (wrong < right ? 50 : 150) + "," + Math.max(wrong, right) + "-" + (wrong < right ? 150 : 50);
		h.waitUntil("the answer", () -> Request.getInstance().lastestHttpRequest.getUrl().endsWith("&q_answer=" + bets), 20);
		waitDialog("Chúc mừng bạn đã vượt qua câu hỏi thứ 1");
		assertTrue(play.gameDialog.content.getText().toString().endsWith("Hãy nhận 150 triệu về !"));
		tap(SCREEN);
		winFrom(2);
		waitDialog("Chúc mừng bạn đã chiến thắng trò chơi với số tiền thưởng là 150 triệu đồng!");
		// All money on the right answer keeps the 150 through questions 2 to 8.
		assertEquals(150, UserInfo.getInstance().getMoney());
		ScoreLog log = ScoreLogBag.getInstance().logs.peek();
		assertEquals(logged + 1, ScoreLogBag.getInstance().logs.size);
		assertEquals(150, log.score);
		// The score log is also written to the local file data/log.txt.
		assertTrue(Gdx.files.local("data/log.txt").readString().contains("score: 150"));
		tap(SCREEN);
		h.waitMenu();
		// The server has the money too: the next login reads it.
		UserInfo.getInstance().setMoney(0);
		h.restart();
		h.waitUntil("the login", () -> UserInfo.getInstance().getMoney() == 150 && find(MenuScreen.class) != null, 20);
	}

	/**
	 * Wins a game whose last answer brings the gift the server's data sets, and shares it on
	 * Facebook.
	 */
	GiftGroup winAndShare(JsonValue data, String gift) {
		// The gift is set on the same data object the game was started with, after it started.
		data.get("gift").set(gift);
		startGame();
		winFrom(1);
		waitDialog("Chúc mừng bạn đã chiến thắng trò chơi");
		final GiftGroup group = h.call(() -> (GiftGroup) play.gameDialog.bonusProxy);
		// The share button must be fully scaled and idle before it is tapped.
		h.waitUntil("the share button", () -> group.shareButton.getScaleX() == 1 && group.shareButton.getActions().size == 0, 10);
		h.tap(h.call(() -> group.shareButton));
		h.waitUntil("the gift", () -> group.content.hasParent() && group.content.getColor().a == 1, 5);
		return group;
	}

	@Test
	public void aGiftWonOnTheLastAnswerIsShownAfterTheShareOnTheRenderThread() {
		// Emptied first, so the final check sees only what this test recorded.
		HeadlessGame.offRenderThread.clear();
		JsonValue data = HeadlessGame.data();
		toMenu(data);
		final GiftGroup lives = winAndShare(data, "lives");
		assertEquals("BẠN ĐÃ CHIẾN THẮNG VÀ ĐƯỢC TẶNG\n3 LƯỢT CHƠI\n", h.call(() -> HeadlessGame.text(lives.content)));
		h.tap(h.call(() -> lives.backButton));
		h.waitMenu();

		final GiftGroup card = winAndShare(data, "card");
		// The first card type is mobifone.
		h.tap(h.call(() -> {
			for (Actor actor : ((CardChoiceTable) card.content).getChildren()) {
				if (actor instanceof GameButtonAbstract) {
					return actor;
				}
			}
			return null;
		}));
		h.waitUntil("the card", () -> h.findNow(GameDialogPost.class) != null, 10);
		String shown = h.call(() -> HeadlessGame.text(h.findNow(GameDialogPost.class)));
		assertTrue(shown, shown.contains("Loại thẻ : mobifone") && shown.contains("Mệnh giá : 20000"));
		// Showing both gifts must record nothing off the render thread.
		assertEquals(Set.of(), HeadlessGame.offRenderThread);
	}
}

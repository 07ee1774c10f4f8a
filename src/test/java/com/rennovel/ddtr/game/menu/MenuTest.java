/*
 * Exercises the menu features through the full headless game. Each test starts a game with seed
 * data and quick-plays as a guest to reach the menu, then taps window pixels and reads actor text.
 * findNow and HeadlessGame.text run on the render thread through h.call, and rows counts row
 * backgrounds by their height. payment() turns on payment_permision so the shop appears. The After
 * hook stops the game.
 */
package com.rennovel.ddtr.game.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.JsonValue;
import com.jaldevo.andgdx.reflection.MyClassReflection;
import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.assets.SoundManager;
import com.rennovel.ddtr.game.SmsLifeHandler;
import com.rennovel.ddtr.game.actor.GameDialogPost;
import com.rennovel.ddtr.game.data.FreeLiveHelper.FreeLiveItemID;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.UserInfo;
import com.rennovel.httpconnect.Request;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Rank, settings, free lives, mail, shop and card gift from the menu of the desktop start, against
 * the server stand-in. Taps are window pixels of the 1280x720 screen, y from the top.
 */
public class MenuTest {

	static final int[] RANK = { 360, 610 }, SETTINGS = { 920, 610 }, FREE_LIVES = { 1195, 620 }, MAIL = { 55, 665 }, SHOP = { 1195, 50 };
	static final int[] CLOSE = { 1245, 35 }, INFO_TAB = { 380, 47 };
	static final int[] SOUND = { 510, 300 }, HELP = { 770, 300 }, HELP_BACK = { 55, 55 };
	static final int[] LIKE = { 1090, 160 }, SHARE = { 1090, 277 };
	static final int[] FIRST_MAIL = { 640, 170 }, MAIL_BACK = { 1135, 150 };
	static final int[] SMS = { 640, 285 }, CARD = { 640, 435 }, SERIAL = { 640, 155 }, PIN = { 640, 245 }, VIETTEL = { 310, 590 };

	HeadlessGame h;

	@After
	public void stop() {
		h.stop();
	}

	void tap(int[] at) {
		h.tap(at[0], at[1]);
	}

	void menu(JsonValue data) {
		// quickPlay leaves the game at the menu, logged in as a guest.
		h = new HeadlessGame().start(data).quickPlay();
	}

	static JsonValue payment() {
		JsonValue data = HeadlessGame.data();
		// This flag is the only change from the default seed data.
		data.get("config").get("payment_permision").set(true);
		return data;
	}

	String text(Class<? extends Actor> type) {
		return h.call(() -> HeadlessGame.text(h.findNow(type)));
	}

	/**
	 * The 109-high row backgrounds under the actor.
	 */
	static int rows(Actor actor) {
		// An Image exactly 109 high counts as one row, and groups are searched recursively, so
		// rows at any depth are counted.
		int count = actor instanceof Image && actor.getHeight() == 109 ? 1 : 0;
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				count += rows(child);
			}
		}
		return count;
	}

	@Test
	public void theRankShowsAtLeastFiveRowsAndThePlayersInfo() {
		menu(HeadlessGame.data());
		tap(RANK);
		h.waitUntil("the top players", () -> HeadlessGame.text(h.findNow(RankGroup.class)).contains("Hoàng Anh\n5200"), 10);
		// rankContent is private, so it is read by reflection.
		int rows = h.call(() -> rows(MyClassReflection.getValue(RankGroup.class, "rankContent", h.findNow(RankGroup.class), Actor.class)));
		// Three seeded players, this guest and one empty row.
		assertEquals(5, rows);
		tap(INFO_TAB);
		String info = text(RankGroup.class);
		assertTrue(info, info.contains("Tên : " + UserInfo.getInstance().getName()) && info.contains("Số lần đã chơi : 0")
				&& info.contains("Số lượt chơi hiện có : 5"));
		tap(CLOSE);
		h.waitUntil("the rank to close", () -> h.findNow(RankGroup.class) == null, 5);
	}

	@Test
	public void soundOffHoldsAfterARestartAndHelpShowsTheRules() {
		menu(HeadlessGame.data());
		// The sound flag is kept in the "sound" preferences with a default of true. One tap flips
		// it and the value survives a restart; the second tap restores the starting value.
		boolean on = SoundManager.getInstance().sound;
		tap(SETTINGS);
		tap(SOUND);
		assertEquals(!on, SoundManager.getInstance().sound);
		h.restart();
		h.waitMenu();
		assertEquals(!on, h.call(() -> Gdx.app.getPreferences("sound").getBoolean("sound", true)));
		tap(SETTINGS);
		tap(SOUND);
		assertEquals(on, SoundManager.getInstance().sound);

		tap(HELP);
		// The help gets half a second to open before its text is read.
		HeadlessGame.sleep(0.5f);
		String help = text(TurtorialGroup.class);
		assertTrue(help, help.startsWith("Mỗi ván chơi bạn được nhận 200 triệu đồng"));
		float height = h.call(() -> h.findNow(TurtorialGroup.class).getHeight());
		tap(HELP_BACK);
		h.waitUntil("the help to close", () -> !h.findNow(SettingPopup.class).infoGroup.isVisible(), 5);
		// Opened again, the rules are as tall as before.
		tap(HELP);
		// The two heights are compared to within one pixel.
		assertEquals(height, h.call(() -> h.findNow(TurtorialGroup.class).getHeight()), 1);
	}

	@Test
	public void likeAndShareEachAddTheServersLivesOnce() {
		menu(HeadlessGame.data());
		tap(FREE_LIVES);
		tap(LIKE);
		h.waitToast("Bạn đã được cộng 2 lượt chơi!");
		// From 5 lives, the like adds 2 to reach 7 and the share adds 3 to reach 10; afterwards
		// the like item is no longer touchable.
		assertEquals(7, UserInfo.getInstance().getLife());
		tap(SHARE);
		h.waitToast("Bạn đã được cộng 3 lượt chơi!");
		assertEquals(10, UserInfo.getInstance().getLife());
		assertFalse(h.call(() -> {
			Object like = h.findNow(FreeLiveGroup.class).items.get(FreeLiveItemID.LIKE_FACEBOOK);
			return ((Actor) like).isTouchable();
		}));
		// The server was told: a new login reads the lives and both flags from it.
		UserInfo.getInstance().setLife(0);
		h.restart();
		h.waitMenu();
		assertEquals(10, UserInfo.getInstance().getLife());
		assertTrue(UserInfo.getInstance().fb_liked() && UserInfo.getInstance().fb_shared());
	}

	@Test
	public void theMailboxListsTheServersMessagesAndOpensOne() {
		menu(HeadlessGame.data());
		tap(MAIL);
		// Splitting on the sender name gives three pieces when two mails are listed.
		h.waitUntil("the mails", () -> HeadlessGame.text(h.findNow(MailBox.class)).split("Hệ thống").length == 3, 10);
		tap(FIRST_MAIL);
		String mail = text(MailBox.class);
		assertTrue(mail, mail.contains("Người gửi : Hệ thống") && mail.contains("Chào mừng bạn đến với trò chơi!"));
		tap(MAIL_BACK);
		assertEquals(3, text(MailBox.class).split("Hệ thống").length);
	}

	@Test
	public void theShopShowsOnlyWithPaymentAndSendsSmsAndCards() {
		menu(HeadlessGame.data());
		// The menu's fifth button is the shop.
		assertFalse(h.call(() -> h.findNow(MenuScreen.class).getChildren().get(5).isVisible()));
		h.stop();

		menu(payment());
		tap(SHOP);
		tap(CARD);
		tap(SERIAL);
		h.type("12345678901");
		tap(PIN);
		h.type("9876543210123");
		tap(VIETTEL);
		h.waitToast("Thẻ không hợp lệ hoặc đã được sử dụng!");
		// lastestHttpRequest holds the most recent request; its body carries pin, serial, card
		// type and ref_code.
		assertEquals("pin=9876543210123&serial=12345678901&type=viettel&ref_code=ddtrvn", Request.getInstance().lastestHttpRequest.getContent());

		h.tap(60, 60);
		// The desktop device prints each sent SMS to System.out, so output is captured here and
		// restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream phone = new ByteArrayOutputStream();
		System.setOut(new PrintStream(phone, true));
		try {
			tap(SMS);
			h.waitToast("...");
		} finally {
			System.setOut(out);
		}
		assertTrue(phone.toString(), phone.toString().contains("[phone] SMS to 9029: MW 10000 VTV NAP " + UserInfo.getInstance().getGameID() + "/ddtrvn"));
		// active is private and read by reflection; true means the polling for lives after an SMS
		// has started.
		assertTrue(MyClassReflection.getValue(SmsLifeHandler.class, "active", SmsLifeHandler.getInstance(), Boolean.class));
	}

	@Test
	public void aCardGiftPendingAtLoginIsShownOnceAndPaymentSettingsArrive() {
		JsonValue data = payment();
		// The gift replaces card_gift_at_login in the seed data, so the login finds a pending
		// gift.
		JsonValue gift = new JsonValue(JsonValue.ValueType.object);
		gift.addChild("type", new JsonValue("viettel"));
		gift.addChild("amount", new JsonValue(50000));
		gift.addChild("message", new JsonValue("Quà"));
		data.remove("card_gift_at_login");
		data.addChild("card_gift_at_login", gift);
		menu(data);
		h.waitUntil("the gift", () -> h.findNow(GameDialogPost.class) != null, 5);
		assertTrue(text(GameDialogPost.class).contains("Mệnh giá : 50000"));
		// After half a second, exactly one gift dialog is on the menu, and the pending gift has
		// been cleared from UserInfo.
		HeadlessGame.sleep(0.5f);
		int shown = h.call(() -> {
			int count = 0;
			for (Actor actor : h.findNow(MenuScreen.class).getChildren()) {
				count += actor instanceof GameDialogPost ? 1 : 0;
			}
			return count;
		});
		assertEquals(1, shown);
		assertNull(UserInfo.getInstance().pendingCardGiftInfo);
		// By this point the payment settings have arrived from the server and filled GameConfig.
		assertEquals("10000,20000,50000", GameConfig.CARD_PRICE_BUYLIVES);
		assertEquals("8779", GameConfig.ADDRESS);
	}
}

/*
 * Tests menu rules without any screen: SMS purchase details, free lives, rank requests, polling
 * for payment settings and polling for lives after an SMS. Before each test, the shared Request's
 * HTTP client is swapped by reflection for one that only records each URL's last segment and
 * queues its listener. answer() then replies to every queued listener with reply, or fails them
 * when reply is null, so each test decides when the server answers. Afterwards the real client is
 * restored and the SIM property is cleared.
 */
package com.rennovel.ddtr.game.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.jaldevo.andgdx.reflection.MyClassReflection;
import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.game.PaymentInfoHandler;
import com.rennovel.ddtr.game.SmsLifeHandler;
import com.rennovel.ddtr.game.data.FreeLiveHelper;
import com.rennovel.ddtr.game.data.FreeLiveHelper.FreeLiveItemID;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.PurchaseHelper;
import com.rennovel.ddtr.game.data.UserInfo;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.GameSocialProvider;
import com.rennovel.ddtr.standin.DesktopDevice;
import com.rennovel.httpconnect.ConnectionConfig;
import com.rennovel.httpconnect.HttpClient;
import com.rennovel.httpconnect.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MenuRulesTest {

	HttpClient real;
	final List<String> sent = new ArrayList<String>();
	final List<String> toasts = new ArrayList<String>();
	final List<HttpResponseListener> waiting = new ArrayList<HttpResponseListener>();
	/**
	 * The body of the server's replies; null makes the requests fail.
	 */
	String reply;

	/**
	 * The server answers the requests sent so far, later than they were sent, as over a network.
	 */
	void answer() {
		// Loops over a copy, so a listener that sends a new request while being answered does not
		// change the list during iteration.
		for (HttpResponseListener listener : new ArrayList<HttpResponseListener>(waiting)) {
			if (reply == null) {
				listener.failed(new java.io.IOException("no server"));
			} else {
				listener.handleHttpResponse(HeadlessGame.reply(reply));
			}
		}
		waiting.clear();
	}

	@Before
	public void fakeServer() {
		HeadlessGame.headless();
		// No request reaches this address, because the client is replaced below.
		ConnectionConfig.MAIN_URL = "http://127.0.0.1:1";
		// Toasts are collected in a list instead of being shown.
		GamePlatform.gameToastProvider = (content, time) -> toasts.add(content);
		real = MyClassReflection.getValue(Request.class, "httpClient", Request.getInstance(), HttpClient.class);
		MyClassReflection.setValue(Request.class, "httpClient", Request.getInstance(), new HttpClient() {
			@Override
			public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
				sent.add(request.getUrl().substring(request.getUrl().lastIndexOf('/') + 1));
				waiting.add(listener);
			}
		});
	}

	@After
	public void restore() {
		MyClassReflection.setValue(Request.class, "httpClient", Request.getInstance(), real);
		System.clearProperty("ddtr.sim");
	}

	@Test
	public void theSmsGoesToTheOperatorsNumberWithItsBody() {
		GamePlatform.deviceProvider = new DesktopDevice();
		GameConfig.PAID = 10000;
		GameConfig.ADDRESS = "8779";
		UserInfo.getInstance().setGameID(42);
		// Each row gives a SIM operator code with the expected address and body for game id 42,
		// PAID 10000 and ADDRESS 8779. The first three rows go to 9029 with their own bodies, and
		// the last uses the configured ADDRESS. An empty SIM property gives null.
		String[][] expected = { { "45204", "9029", "MW 10000 VTV NAP 42/" }, { "45201", "9029", "MW VTV NAP10 42/" },
				{ "45202", "9029", "MW VTV NAP10 42/" }, { "45205", "8779", "VTV DDTR 42 " } };
		for (String[] operator : expected) {
			System.setProperty("ddtr.sim", operator[0]);
			PurchaseHelper.SmsInfor sms = new PurchaseHelper().getSmsInfor();
			assertEquals(operator[1], sms.address);
			assertEquals(operator[2], sms.body);
			assertTrue(sms.refCode);
		}
		System.setProperty("ddtr.sim", "");
		assertNull(new PurchaseHelper().getSmsInfor());
	}

	@Test
	public void freeLivesComeOneActionAtATimeAndEachOnlyOnce() {
		final List<GameSocialProvider.LikeFacebookCallback> likes = new ArrayList<GameSocialProvider.LikeFacebookCallback>();
		final List<GameSocialProvider.ShareFacebookCallback> shares = new ArrayList<GameSocialProvider.ShareFacebookCallback>();
		GamePlatform.gameSocialProvider = new GameSocialProvider() {
			public void share_facebook(ShareFacebookCallback callback) {
				shares.add(callback);
			}

			public void share_facebook(String link, ShareFacebookCallback callback) {
				shares.add(callback);
			}

			public void like_facebook(LikeFacebookCallback callback) {
				likes.add(callback);
			}

			public void logOutFacebook() {
			}
		};
		UserInfo.getInstance().set_fb_liked(false);
		UserInfo.getInstance().set_fb_share(false);
		UserInfo.getInstance().setLife(1);
		GameConfig.FREE_LIKE_WHEN_LIKE_FACEBOOK = 2;
		final List<String> granted = new ArrayList<String>();
		FreeLiveHelper helper = new FreeLiveHelper().setCallback((id, message) -> granted.add(id + " " + message));

		// While the like is still pending, the share is ignored and the helper reports that no
		// action is available.
		helper.process(FreeLiveItemID.LIKE_FACEBOOK);
		helper.process(FreeLiveItemID.SHARE_FACEBOOK);
		assertEquals(1, likes.size());
		assertEquals(0, shares.size());
		assertFalse(helper.isProcessAvailable());

		// A failed like frees the helper, keeps the like item available and grants no lives.
		likes.get(0).onLiked(false);
		assertTrue(helper.isProcessAvailable());
		assertTrue(helper.isItemIdAvailable(FreeLiveItemID.LIKE_FACEBOOK));
		assertEquals(1, UserInfo.getInstance().getLife());

		helper.process(FreeLiveItemID.LIKE_FACEBOOK);
		// reply is null, so answer() fails the bonus request. The grant is still reported, and
		// lives go from 1 to 3 by the configured 2.
		likes.get(1).onLiked(true);
		answer();
		assertEquals(List.of("LIKE_FACEBOOK Bạn đã được cộng 2 lượt chơi!"), granted);
		assertEquals(3, UserInfo.getInstance().getLife());
		assertEquals("ddtr_bonus_free_lives", sent.get(0));
		assertFalse(helper.isItemIdAvailable(FreeLiveItemID.LIKE_FACEBOOK));
		// A new helper also sees the like as used, while the share stays available.
		assertFalse(new FreeLiveHelper().isItemIdAvailable(FreeLiveItemID.LIKE_FACEBOOK));
		assertTrue(new FreeLiveHelper().isItemIdAvailable(FreeLiveItemID.SHARE_FACEBOOK));
	}

	@Test
	public void aClosedRankDoesNotAskForTheTopPlayersAgain() {
		RankGroup rank = new RankGroup(1280, 720, new ShapeRenderer());
		// Attaching the rank to a group is what sends the top-player request.
		new Group().addActor(rank);
		assertEquals(List.of("ddtr_get_top_player?"), sent);
		rank.exit();
		// Four 0.4-second steps (1.6 seconds in total) let the closing finish, so the rank leaves
		// its parent.
		for (int i = 0; i < 4; i++) {
			rank.act(0.4f);
		}
		assertFalse(rank.hasParent());
		// The request fails after the rank has closed.
		answer();
		assertEquals(1, sent.size());
	}

	@Test
	public void paymentSettingsAreAskedForAgainEveryTenSecondsUntilTheyArrive() {
		PaymentInfoHandler handler = PaymentInfoHandler.getInstance();
		// The first update sends a request, which answer() fails because reply is null. Adding 9.9
		// seconds makes 9.916, under ten, so nothing is resent. Adding 0.2 makes 10.116, which
		// sends a second request; it succeeds and fills GameConfig. A further 20 seconds send
		// nothing.
		handler.reset();
		handler.update(0.016f);
		answer();
		assertEquals(List.of("ddtr_get_prices_config?"), sent);
		handler.update(9.9f);
		assertEquals(1, sent.size());
		reply = "{\"sms_number_buylives\":\"8088\",\"sms_prices_buylives\":15000,\"sms_lives_buylives\":4,"
				+ "\"freelives_like_facebook\":1,\"freelives_share_facebook\":2,\"card_lives_buylives\":\"3\",\"card_prices_buylives\":\"10000\"}";
		handler.update(0.2f);
		answer();
		assertEquals(2, sent.size());
		assertEquals("8088", GameConfig.ADDRESS);
		assertEquals(15000, GameConfig.PAID);
		handler.update(20);
		assertEquals(2, sent.size());
	}

	@Test
	public void afterAnSmsTheLivesArePolledEveryTwoSecondsForThirtySeconds() {
		// The reply reports 9 lives while the user holds 4, so the change shows up as a toast.
		reply = "{\"result\":\"Success\",\"content\":{\"id\":1,\"money\":0,\"lives\":9,\"bonus_like_facebook\":0,"
				+ "\"bonus_rate_store\":0,\"bonus_share_facebook\":0,\"count_play\":0}}";
		UserInfo.getInstance().setLife(4);
		SmsLifeHandler handler = SmsLifeHandler.getInstance();
		handler.reset();
		// Forty one-second steps, each followed by an answer, lead to 15 requests: one every two
		// seconds over thirty seconds. The toast still appears only once.
		for (int second = 0; second < 40; second++) {
			handler.update(1);
			answer();
		}
		assertEquals(15, sent.size());
		assertEquals(List.of("Số mạng hiện tại của bạn là 9"), toasts);
		assertEquals(9, UserInfo.getInstance().getLife());
	}
}

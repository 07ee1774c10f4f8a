/*
 * Checks UserLoginHelper against a local GameServer, and against an HTTP client swapped in by
 * reflection. The callback puts each state and description into a blocking queue, and next() waits
 * up to ten seconds for one, so each login call is matched to the message it produced. The first
 * test runs guest login, autologin, wrong and right normal login, and register in order, on the
 * shared UserInfo and saved preferences. The second test makes the user info request that follows
 * a login fail.
 */
package com.rennovel.ddtr.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.Preferences;
import com.jaldevo.andgdx.reflection.MyClassReflection;
import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.standin.DesktopDevice;
import com.rennovel.ddtr.standin.FacebookStandIn;
import com.rennovel.ddtr.standin.GameServer;
import com.rennovel.httpconnect.ConnectionConfig;
import com.rennovel.httpconnect.HttpClient;
import com.rennovel.httpconnect.Request;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UserLoginHelperTest {

	private GameServer server;
	private final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<String>();

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	private UserLoginHelper helper() {
		UserLoginHelper helper = new UserLoginHelper();
		// States may arrive on a network thread; the blocking queue hands them over to the test
		// thread.
		helper.setCallback((state, description) -> states.add(state + " " + description));
		return helper;
	}

	private String next() throws InterruptedException {
		String state = states.poll(10, TimeUnit.SECONDS);
		if (state == null) {
			throw new AssertionError("no login state");
		}
		return state;
	}

	@Test
	public void eachLoginTypeIsSavedAndTheSavedOneLogsInAgain() throws Exception {
		HeadlessGame.headless();
		server = new GameServer(HeadlessGame.data()).start(0);
		// Removing "/config" from the server's config URL leaves the base that requests are built
		// on.
		ConnectionConfig.MAIN_URL = server.configUrl().replace("/config", "");
		ConnectionConfig.serviceName = "ddtr";
		GamePlatform.deviceProvider = new DesktopDevice();
		GamePlatform.gameSocialProvider = new FacebookStandIn();
		// The cache is emptied first, so autologin can only use what this test saves.
		Preferences saved = Gdx.app.getPreferences("usercache");
		saved.clear();
		saved.flush();

		UserLoginHelper helper = helper();
		assertFalse(helper.isLogined());
		helper.loginguest();
		assertEquals("STATE_SUCCESSFULLY Đăng nhập thành công", next());
		int guest = UserInfo.getInstance().getGameID();
		assertTrue(UserInfo.getInstance().isGuest());
		// LAST_LOGIN_TYPE is "3" after a guest login and "1" after a normal login; the failed
		// login below leaves it at "3".
		assertEquals("3", saved.getString("LAST_LOGIN_TYPE"));

		// A new helper logs in from the saved preferences alone and gets the same game id back.
		helper().autologin();
		assertEquals("STATE_SUCCESSFULLY Đăng nhập thành công", next());
		assertEquals(guest, UserInfo.getInstance().getGameID());

		helper.loginnormal("hoanganh", "wrong");
		assertEquals("STATE_FAIL Sai tên đăng nhập hoặc mật khẩu!", next());
		assertEquals("3", saved.getString("LAST_LOGIN_TYPE"));

		helper.loginnormal("hoanganh", "matkhau1");
		assertEquals("STATE_SUCCESSFULLY Đăng nhập thành công", next());
		int hoanganh = UserInfo.getInstance().getGameID();
		assertFalse(UserInfo.getInstance().isGuest());
		assertEquals("1", saved.getString("LAST_LOGIN_TYPE"));

		// Zeroing the id shows that the following autologin really fetched the normal account
		// again.
		UserInfo.getInstance().setGameID(0);
		helper().autologin();
		assertEquals("STATE_SUCCESSFULLY Đăng nhập thành công", next());
		assertEquals(hoanganh, UserInfo.getInstance().getGameID());

		// A name with "&" stays whole, and a registration is told once.
		helper.register("Minh&Lan", "secret1");
		assertEquals("STATE_SUCCESSFULLY Đăng ký thành công!", next());
		// No second message may arrive within one second of the registration result.
		assertNull(states.poll(1, TimeUnit.SECONDS));
		helper.loginnormal("Minh&Lan", "secret1");
		assertEquals("STATE_SUCCESSFULLY Đăng nhập thành công", next());
		assertEquals("Minh&Lan", UserInfo.getInstance().getName());

		helper.logout();
		assertFalse(helper().isLogined());
	}

	@Test
	public void aLoginWhoseUserInfoFailsToLoadIsToldAsAFailure() throws Exception {
		HeadlessGame.headless();
		GamePlatform.deviceProvider = new DesktopDevice();
		final List<String> sent = new ArrayList<String>();
		HttpClient real = MyClassReflection.getValue(Request.class, "httpClient", Request.getInstance(), HttpClient.class);
		// The replacement records the last URL segment of each request, answers the first with a
		// user and fails every later one.
		MyClassReflection.setValue(Request.class, "httpClient", Request.getInstance(), new HttpClient() {
			@Override
			public void sendHttpRequest(HttpRequest request, HttpResponseListener listener) {
				sent.add(request.getUrl().substring(request.getUrl().lastIndexOf('/') + 1));
				if (sent.size() == 1) {
					listener.handleHttpResponse(HeadlessGame.reply("{\"content\":{\"id\":7,\"username\":\"guest7\",\"title\":\"Khách 7\"}}"));
				} else {
					listener.failed(new java.io.IOException("no network"));
				}
			}
		});
		try {
			helper().loginguest();
			assertEquals("STATE_FAIL Đăng nhập thất bại!", next());
			// The login request succeeded and the user info request failed, yet the whole login is
			// reported as a failure.
			assertEquals(List.of("login", "ddtr_get_userinfo"), sent);
		} finally {
			// The real client is put back even when an assertion fails, since
			// Request.getInstance() is shared with other tests.
			MyClassReflection.setValue(Request.class, "httpClient", Request.getInstance(), real);
		}
	}
}

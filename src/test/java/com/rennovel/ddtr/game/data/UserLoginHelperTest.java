package com.rennovel.ddtr.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.standin.DesktopDevice;
import com.rennovel.ddtr.standin.FacebookStandIn;
import com.rennovel.ddtr.standin.GameServer;
import com.rennovel.httpconnect.ConnectionConfig;

import org.junit.After;
import org.junit.Test;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UserLoginHelperTest {

	private GameServer server;
	private final LinkedBlockingQueue<String> states = new LinkedBlockingQueue<String>();

	@After
	public void stop() {
		server.stop();
	}

	private UserLoginHelper helper() {
		UserLoginHelper helper = new UserLoginHelper();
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
		ConnectionConfig.MAIN_URL = server.configUrl().replace("/config", "");
		ConnectionConfig.serviceName = "ddtr";
		GamePlatform.deviceProvider = new DesktopDevice();
		GamePlatform.gameSocialProvider = new FacebookStandIn();
		Preferences saved = Gdx.app.getPreferences("usercache");
		saved.clear();
		saved.flush();

		UserLoginHelper helper = helper();
		assertFalse(helper.isLogined());
		helper.loginguest();
		assertEquals("STATE_SUCCESSFULLY Đăng nhập thành công", next());
		int guest = UserInfo.getInstance().getGameID();
		assertTrue(UserInfo.getInstance().isGuest());
		assertEquals("3", saved.getString("LAST_LOGIN_TYPE"));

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

		UserInfo.getInstance().setGameID(0);
		helper().autologin();
		assertEquals("STATE_SUCCESSFULLY Đăng nhập thành công", next());
		assertEquals(hoanganh, UserInfo.getInstance().getGameID());

		helper.logout();
		assertFalse(helper().isLogined());
	}
}

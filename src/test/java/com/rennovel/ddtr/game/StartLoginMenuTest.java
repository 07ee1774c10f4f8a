/*
 * Drives the whole game headless, from the first start through login, register and the menu, by
 * tapping window pixels and waiting for toasts, dialogs or screen states. Each test starts a fresh
 * HeadlessGame with seed data and keeps its GameScreen in a field. The After hook stops the game
 * and clears the system properties that switch off the network or Facebook. Small helpers turn the
 * coordinate arrays into taps, typing and waits. Reads of scene state go through h.call or h.run
 * so they happen on the render thread.
 */
package com.rennovel.ddtr.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonValue;
import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.ddtr.game.data.UserInfo;

import org.junit.After;
import org.junit.Test;

/**
 * Start, login, register and the menu, played on the desktop start against the server stand-in.
 * Taps are window pixels of the 1280x720 screen, y from the top.
 */
public class StartLoginMenuTest {

	// Login screen: main buttons, then the login and register forms.
	static final int[] FACEBOOK = { 640, 430 }, QUICK_PLAY = { 640, 530 }, TO_LOGIN = { 540, 625 }, TO_REGISTER = { 740, 625 };
	/**
	 * Each array is an x,y pair for tap; these field and form-button points are only used after
	 * TO_LOGIN or TO_REGISTER has opened a form.
	 */
	static final int[] USER = { 640, 295 }, PASSWORD = { 640, 395 }, REPEAT = { 640, 495 };
	static final int[] LOGIN = { 824, 500 }, REGISTER = { 824, 600 };
	// Menu.
	static final int[] EXIT = { 55, 55 }, LOGIN_LOGOUT = { 210, 55 }, INFO = { 25, 360 }, PLAY = { 640, 590 };
	// Dialog buttons.
	static final int[] YES = { 355, 405 }, NO = { 925, 405 };

	/**
	 * Set by start; after h.restart the screen field must be read again from h, as the saved-login
	 * test does.
	 */
	HeadlessGame h;
	GameScreen screen;

	@After
	public void stop() {
		// The properties are cleared here as well, so a test that fails part way does not leave
		// the next one offline or without Facebook.
		System.clearProperty("ddtr.offline");
		System.clearProperty("ddtr.facebook");
		h.stop();
	}

	void start(JsonValue data) {
		h = new HeadlessGame().start(data);
		screen = h.screen();
	}

	void tap(int[] at) {
		h.tap(at[0], at[1]);
	}

	/**
	 * The login screen counts as ready only when it exists, is attached and the fade overlay is
	 * hidden, so taps reach its buttons; the wait is at most 20 seconds.
	 */
	void waitLogin() {
		h.waitUntil("the login screen", () -> screen.loginScreen != null && screen.loginScreen.hasParent()
				&& !screen.fadingScreen.isVisible(), 20);
	}

	void waitMenu() {
		h.waitMenu();
	}

	void waitToast(String text) {
		h.waitToast(text);
	}

	/**
	 * The newest dialog's title; call it on the render thread.
	 */
	String dialogTitle() {
		// peek returns the last child, which is the dialog added most recently; the result is null
		// when no dialog is shown.
		int n = screen.dialogScreen.getChildren().size;
		return n == 0 ? null : ((Dialog) screen.dialogScreen.getChildren().peek()).request.title;
	}

	/**
	 * The tap focuses the field first, so the typed text goes into it.
	 */
	void enter(int[] field, String text) {
		tap(field);
		h.type(text);
	}

	@Test
	public void aFirstStartReachesTheLoginScreenAndWithoutNetworkRetriesEveryTenSeconds() {
		// With this property set, the first network check fails and shows the toast; clearing it
		// lets a later check succeed.
		System.setProperty("ddtr.offline", "true");
		start(HeadlessGame.data());
		waitToast("Bạn cần bật kết nối mạng để chơi game!");
		System.clearProperty("ddtr.offline");
		// The next check comes ten seconds after the first.
		HeadlessGame.sleep(3);
		// Three seconds after the toast the game is still LOADING, so the network coming back did
		// not trigger an immediate retry; waitLogin then allows up to 20 seconds for the next
		// check.
		assertEquals(GameScreen.ScreenState.LOADING, screen.state);
		waitLogin();
	}

	@Test
	public void aNewerServerVersionOffersTheUpdateAndMustUpdateForcesIt() {
		JsonValue data = HeadlessGame.data();
		// Raising max_version to 2 makes the server newer than the game, which brings up the
		// update dialog; setting must_update on the same data later switches it to the forced
		// title.
		data.get("config").get("max_version").set(2, null);
		start(data);
		h.waitUntil("the update dialog", () -> "Đã có phiên bản mới !".equals(dialogTitle()), 20);
		// Skip goes on to the login screen.
		tap(NO);
		waitLogin();
		// The game is stopped here so that the second start below runs on a fresh game; the After
		// hook stops that second one.
		h.stop();

		data.get("config").get("must_update").set(1, null);
		start(data);
		h.waitUntil("the forced update dialog", () -> "Đã có phiên bản mới, bạn cần cập nhật để chơi!".equals(dialogTitle()), 20);
	}

	@Test
	public void quickPlayReachesTheMenuAsAGuest() {
		start(HeadlessGame.data());
		waitLogin();
		// Back from the register form, the progress overlay still covers the main screen.
		tap(TO_REGISTER);
		// Child 3 of the register form is tapped through its actor position; afterwards the
		// warning group must sit above the main screen in z order.
		h.tap(h.call(() -> screen.loginScreen.registerScreen.getChildren().get(3)));
		assertTrue(h.call(() -> screen.loginScreen.warnGroup.getZIndex() > screen.loginScreen.mainScreen.getZIndex()));
		tap(QUICK_PLAY);
		waitToast("Đăng nhập thành công");
		waitMenu();
		// Quick play logs in as a guest, whose name starts with the guest prefix.
		assertTrue(UserInfo.getInstance().isGuest());
		assertTrue(UserInfo.getInstance().getName().startsWith("Khách"));
	}

	@Test
	public void registerRefusesShortNamesAndUnequalPasswordsThenLandsInTheMenu() {
		start(HeadlessGame.data());
		waitLogin();
		tap(TO_REGISTER);
		enter(USER, "abcd");
		enter(PASSWORD, "secret1");
		enter(REPEAT, "secret1");
		// Typing appends text. The 4-letter name "abcd" is refused as too short. Appending "e"
		// gives "abcde", while the repeat becomes "secret12" against "secret1", which is a
		// mismatch. Appending "2" to the password then makes both "secret12".
		tap(REGISTER);
		waitToast("Tên đăng nhập hoặc mật khẩu cần > 4 kí tự");
		enter(USER, "e");
		enter(REPEAT, "2");
		tap(REGISTER);
		waitToast("Mật khẩu nhập lại không khớp");
		enter(PASSWORD, "2");
		tap(REGISTER);
		waitToast("Đăng ký thành công!");
		waitMenu();
		assertEquals("abcde", UserInfo.getInstance().getName());
		assertFalse(UserInfo.getInstance().isGuest());
	}

	@Test
	public void aWrongPasswordGivesTheServersMessageAndTheSavedLoginStartsTheNextGame() {
		start(HeadlessGame.data());
		waitLogin();
		tap(TO_LOGIN);
		enter(USER, "hoanganh");
		enter(PASSWORD, "matkhau9");
		tap(LOGIN);
		waitToast("Sai tên đăng nhập hoặc mật khẩu!");
		tap(PASSWORD);
		// The field is emptied on the render thread first, because typing appends to what is
		// already there.
		h.run(() -> screen.loginScreen.loginScreenPassword.setText(""));
		h.type("matkhau1");
		tap(LOGIN);
		waitMenu();
		assertEquals("Hoàng Anh", UserInfo.getInstance().getName());
		// The name and money come from the seeded server account.
		assertEquals(5200, UserInfo.getInstance().getMoney());

		// After a restart the saved login goes straight to the menu.
		h.restart();
		screen = h.screen();
		waitMenu();
		assertEquals("Hoàng Anh", UserInfo.getInstance().getName());
	}

	@Test
	public void facebookLoginReachesTheMenuAndFailsWhenFacebookIsOff() {
		// With Facebook off, the login fails with a toast; once the property is cleared, the next
		// tap logs in.
		System.setProperty("ddtr.facebook", "off");
		start(HeadlessGame.data());
		waitLogin();
		tap(FACEBOOK);
		waitToast("Không kết nối được tới Facebook!");
		System.clearProperty("ddtr.facebook");
		tap(FACEBOOK);
		waitMenu();
		assertEquals("Bạn Facebook", UserInfo.getInstance().getName());
	}

	@Test
	public void theBackKeyAndExitButtonAskBeforeLeaving() {
		start(HeadlessGame.data());
		waitLogin();
		// On the login screen the back key asks the exit question, and NO closes it; the menu's
		// EXIT asks the same question, while back during play asks a different one, and YES there
		// returns to the menu.
		h.back();
		assertEquals("Bạn muốn thoát trò chơi chứ?", h.call(this::dialogTitle));
		tap(NO);
		h.waitUntil("the dialog to go", () -> dialogTitle() == null, 5);
		tap(QUICK_PLAY);
		waitMenu();
		tap(EXIT);
		assertEquals("Bạn muốn thoát trò chơi chứ?", h.call(this::dialogTitle));
		tap(NO);
		h.waitUntil("the dialog to go", () -> dialogTitle() == null, 5);

		tap(PLAY);
		h.waitUntil("the game", () -> screen.playScreen != null && screen.playScreen.hasParent(), 20);
		h.back();
		assertEquals("Thoát trò chơi bạn sẽ mất lượt chơi hiện tại, bạn chắc chắn chứ ?", h.call(this::dialogTitle));
		tap(YES);
		waitMenu();
	}

	@Test
	public void theUserPanelSlidesInAndOutAndTheLoginButtonGoesToTheLoginScreen() {
		start(HeadlessGame.data());
		waitLogin();
		tap(QUICK_PLAY);
		waitMenu();
		// Records the panel's hidden x; 0.8 seconds after INFO it must be at -20, and a tap at
		// 320,360 slides it back, while assertNotEquals confirms the two positions really differ.
		float hidden = h.call(() -> screen.userInfoScreen.mainContent.getX());
		tap(INFO);
		HeadlessGame.sleep(0.8f);
		assertEquals(-20f, h.call(() -> screen.userInfoScreen.mainContent.getX()), 0.01f);
		// For a fresh guest, labels[2] reads "free" and labels[1] reads "0".
		assertEquals("free", h.call(() -> screen.userInfoScreen.labels[2].getText().toString()));
		assertEquals("0", h.call(() -> screen.userInfoScreen.labels[1].getText().toString()));
		h.tap(320, 360);
		HeadlessGame.sleep(0.8f);
		assertEquals(hidden, h.call(() -> screen.userInfoScreen.mainContent.getX()), 0.01f);
		assertNotEquals(hidden, -20f);

		// The back key while the login screen fades in does nothing.
		h.run(() -> {
			// The touch goes straight to the input processor on the render thread, so the back key
			// below can arrive while the fade is still running.
			com.badlogic.gdx.Gdx.input.getInputProcessor().touchDown(LOGIN_LOGOUT[0], LOGIN_LOGOUT[1], 0, 0);
			com.badlogic.gdx.Gdx.input.getInputProcessor().touchUp(LOGIN_LOGOUT[0], LOGIN_LOGOUT[1], 0, 0);
		});
		// During the fade the state is already LOGIN but the login screen has not been built yet;
		// a back press at that moment must not stop the login screen from appearing.
		h.waitUntil("the fade to the login screen", () -> screen.state == GameScreen.ScreenState.LOGIN && screen.loginScreen == null, 5);
		h.back();
		waitLogin();
	}
}

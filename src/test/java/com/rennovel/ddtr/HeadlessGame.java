package com.rennovel.ddtr;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.rennovel.ddtr.game.FadingScreen;
import com.rennovel.ddtr.game.GameScreen;
import com.rennovel.ddtr.game.GameToast;
import com.rennovel.ddtr.game.LoginScreen;
import com.rennovel.ddtr.game.menu.MenuScreen;
import com.rennovel.ddtr.game.play.PlayScreen;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.standin.DesktopLauncher;
import com.rennovel.ddtr.standin.GameServer;
import com.rennovel.httpconnect.ConnectionConfig;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs DDTRGame on the headless backend as the desktop start joins it (device, network and
 * Facebook stand-ins), against the game server stand-in on a free loopback port, with a 1280x720
 * screen and a mocked GL20 that reports its shaders as compiled. Preferences live in a temporary
 * home: a new game starts without them, a restart keeps them.
 */
public class HeadlessGame {

	private static final String PREFERENCES = ".prefs/";

	static {
		try {
			File home = Files.createTempDirectory("ddtr-home").toFile();
			String realHome = System.getProperty("user.home");
			System.setProperty("user.home", home.getPath());
			Class.forName("com.badlogic.gdx.backends.headless.HeadlessFiles");
			new File(home, PREFERENCES).mkdirs();
			System.setProperty("user.home", realHome);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public DDTRGame game;
	/**
	 * How many times faster than real time the game runs.
	 */
	public float speed = 1;
	public GameServer server;
	private HeadlessApplication app;

	public static JsonValue data() {
		try {
			return GameServer.readData();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The threads, other than the render thread, that the mock GL saw binding a texture: on a
	 * phone or the desktop such a call has no GL context.
	 */
	public static final Set<String> offRenderThread = ConcurrentHashMap.newKeySet();

	public static GL20 mockGl() {
		GL20 gl = mock(GL20.class);
		doAnswer(inv -> {
			if (!Thread.currentThread().getName().equals("HeadlessApplication")) {
				offRenderThread.add(Thread.currentThread().getName());
			}
			return null;
		}).when(gl).glBindTexture(anyInt(), anyInt());
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
		doAnswer(inv -> ((IntBuffer) inv.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
		return gl;
	}

	/**
	 * A headless application without the game, for the parts that need Gdx and a GL.
	 */
	public static void headless() {
		if (Gdx.app == null) {
			Gdx.gl = Gdx.gl20 = mockGl();
			new HeadlessApplication(new ApplicationAdapter() {
			});
		}
	}

	public HeadlessGame start() {
		return start(data());
	}

	/**
	 * Starts the server stand-in with the data, then the game as the desktop start does.
	 */
	public HeadlessGame start(JsonValue data) {
		try {
			server = new GameServer(data).start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ConnectionConfig.CONFIG = server.configUrl();
		// A first start: nothing saved yet.
		for (File saved : new File(HeadlessFiles.externalPath, PREFERENCES).listFiles(File::isFile)) {
			saved.delete();
		}
		GameConfig.PAYMENT_SMS = GameConfig.PAYMENT_CARD = GameConfig.PAYMENT_IAP = false;
		return launch();
	}

	/**
	 * Closes the game and starts a new one with the same preferences and server.
	 */
	public HeadlessGame restart() {
		stopGame();
		return launch();
	}

	public HeadlessGame launch() {
		DesktopLauncher.handPlatform();
		Gdx.gl = Gdx.gl20 = mockGl();
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		config.preferencesDirectory = PREFERENCES;
		final DDTRGame game = new DDTRGame();
		this.game = game;
		app = new HeadlessApplication(new ApplicationListener() {
			@Override
			public void create() {
				Gdx.graphics = new ScreenGraphics(Gdx.graphics);
				Gdx.input = new MockInput() {
					InputProcessor processor;

					@Override
					public void setInputProcessor(InputProcessor processor) {
						this.processor = processor;
					}

					@Override
					public InputProcessor getInputProcessor() {
						return processor;
					}
				};
				game.create();
			}

			@Override
			public void resize(int width, int height) {
				game.resize(width, height);
			}

			@Override
			public void render() {
				game.render();
			}

			@Override
			public void pause() {
				game.pause();
			}

			@Override
			public void resume() {
				game.resume();
			}

			@Override
			public void dispose() {
				game.dispose();
			}
		}, config);
		// Runnables run only after create().
		run(() -> {
		});
		return this;
	}

	/**
	 * From the first start to the menu by quick play.
	 */
	public HeadlessGame quickPlay() {
		waitUntil("the login screen", () -> findNow(LoginScreen.class) != null && !findNow(FadingScreen.class).isVisible(), 20);
		tap(640, 530);
		waitToast("Đăng nhập thành công");
		waitMenu();
		return this;
	}

	public void waitMenu() {
		waitUntil("the menu", () -> {
			MenuScreen menu = findNow(MenuScreen.class);
			if (menu == null || !menu.isTouchable() || findNow(FadingScreen.class).isVisible() || findNow(PlayScreen.class) != null) {
				return false;
			}
			// The buttons have grown in.
			for (com.badlogic.gdx.scenes.scene2d.Actor button : menu.getChildren()) {
				if (button.getActions().size > 0) {
					return false;
				}
			}
			return true;
		}, 20);
	}

	/**
	 * The toast on screen, or ""; call it on the render thread.
	 */
	public String toast() {
		GameToast toast = findNow(GameToast.class);
		return toast.isVisible() ? ((Label) toast.getChildren().get(1)).getText().toString() : "";
	}

	/**
	 * Waits for the toast and for it to go, as a toast that comes while another shows is dropped.
	 */
	public void waitToast(String text) {
		waitUntil("the toast " + text, () -> text.equals(toast()), 15);
		waitUntil("the toast to go", () -> toast().isEmpty(), 15);
	}

	public GameScreen screen() {
		return game.gameScreen;
	}

	/**
	 * Runs the callable on the render thread and gives its result.
	 */
	public <T> T call(final Callable<T> callable) {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		final CountDownLatch done = new CountDownLatch(1);
		app.postRunnable(() -> {
			try {
				result.set(callable.call());
			} catch (Throwable e) {
				error.set(e);
			}
			done.countDown();
		});
		try {
			if (!done.await(20, TimeUnit.SECONDS)) {
				throw new AssertionError("the render thread did not run the call");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return result.get();
	}

	public void run(final Runnable runnable) {
		call(() -> {
			runnable.run();
			return null;
		});
	}

	/**
	 * Waits, checking on the render thread, until the condition holds.
	 */
	public void waitUntil(String what, BooleanSupplier condition, float seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			if (call(() -> condition.getAsBoolean())) {
				return;
			}
			sleep(0.05f);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Touches the screen at a pixel of the 1280x720 window (y from the top) and lets go, as a
	 * player's tap, then waits for the button's 0.1 s return.
	 */
	public void tap(float x, float y) {
		run(() -> {
			Gdx.input.getInputProcessor().touchDown((int) x, (int) y, 0, 0);
			Gdx.input.getInputProcessor().touchUp((int) x, (int) y, 0, 0);
		});
		sleep(0.3f);
	}

	/**
	 * Touches at (x, y1), drags to (x, y2) and lets go.
	 */
	public void drag(float x, float y1, float y2) {
		run(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			input.touchDown((int) x, (int) y1, 0, 0);
			for (int i = 1; i <= 10; i++) {
				input.touchDragged((int) x, (int) (y1 + (y2 - y1) * i / 10), 0);
			}
			input.touchUp((int) x, (int) y2, 0, 0);
		});
		sleep(0.2f);
	}

	/**
	 * The first actor of the type on the stage, depth first, or null.
	 */
	public <T> T find(Class<T> type) {
		return call(() -> find(type, screen().getEngine().getRoot()));
	}

	/**
	 * find() for code already on the render thread.
	 */
	public <T> T findNow(Class<T> type) {
		return find(type, screen().getEngine().getRoot());
	}

	private static <T> T find(Class<T> type, com.badlogic.gdx.scenes.scene2d.Actor actor) {
		if (type.isInstance(actor)) {
			return type.cast(actor);
		}
		if (actor instanceof com.badlogic.gdx.scenes.scene2d.Group) {
			for (com.badlogic.gdx.scenes.scene2d.Actor child : ((com.badlogic.gdx.scenes.scene2d.Group) actor).getChildren()) {
				T found = find(type, child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The text of every visible label under the actor, in drawing order, one per line.
	 */
	public static String text(com.badlogic.gdx.scenes.scene2d.Actor actor) {
		if (actor == null || !actor.isVisible()) {
			return "";
		}
		if (actor instanceof Label) {
			return ((Label) actor).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (actor instanceof com.badlogic.gdx.scenes.scene2d.Group) {
			for (com.badlogic.gdx.scenes.scene2d.Actor child : ((com.badlogic.gdx.scenes.scene2d.Group) actor).getChildren()) {
				text.append(text(child));
			}
		}
		return text.toString();
	}

	/**
	 * The window pixel at the centre of an actor.
	 */
	public Vector2 centre(com.badlogic.gdx.scenes.scene2d.Actor actor) {
		return call(() -> {
			Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
			Stage stage = actor.getStage();
			return stage.stageToScreenCoordinates(point);
		});
	}

	public void tap(com.badlogic.gdx.scenes.scene2d.Actor actor) {
		Vector2 point = centre(actor);
		tap(point.x, point.y);
	}

	/**
	 * Types the text into whatever has the keyboard focus.
	 */
	public void type(String text) {
		run(() -> {
			for (char c : text.toCharArray()) {
				Gdx.input.getInputProcessor().keyTyped(c);
			}
		});
	}

	/**
	 * The back key: Backspace on the desktop.
	 */
	public void back() {
		run(() -> {
			Gdx.input.getInputProcessor().keyDown(Input.Keys.DEL);
			Gdx.input.getInputProcessor().keyUp(Input.Keys.DEL);
		});
		sleep(0.3f);
	}

	/**
	 * A server reply with this body, for a stand-in HttpClient.
	 */
	public static com.badlogic.gdx.Net.HttpResponse reply(final String body) {
		return new com.badlogic.gdx.Net.HttpResponse() {
			public byte[] getResult() {
				return body.getBytes();
			}

			public String getResultAsString() {
				return body;
			}

			public java.io.InputStream getResultAsStream() {
				return null;
			}

			public com.badlogic.gdx.net.HttpStatus getStatus() {
				return new com.badlogic.gdx.net.HttpStatus(200);
			}

			public String getHeader(String name) {
				return null;
			}

			public java.util.Map<String, java.util.List<String>> getHeaders() {
				return null;
			}
		};
	}

	public static void sleep(float seconds) {
		try {
			Thread.sleep((long) (seconds * 1000));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private void stopGame() {
		if (app != null) {
			app.exit();
			sleep(0.3f);
		}
	}

	public void stop() {
		stopGame();
		server.stop();
	}

	/**
	 * The headless graphics with a 1280x720 screen.
	 */
	class ScreenGraphics extends MockGraphics {
		final Graphics graphics;

		ScreenGraphics(Graphics graphics) {
			this.graphics = graphics;
		}

		@Override
		public int getWidth() {
			return 1280;
		}

		@Override
		public int getHeight() {
			return 720;
		}

		@Override
		public int getBackBufferWidth() {
			return 1280;
		}

		@Override
		public int getBackBufferHeight() {
			return 720;
		}

		@Override
		public float getDeltaTime() {
			return graphics.getDeltaTime() * speed;
		}

		@Override
		public long getFrameId() {
			return graphics.getFrameId();
		}
	}
}

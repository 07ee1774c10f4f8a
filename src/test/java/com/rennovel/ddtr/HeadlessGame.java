package com.rennovel.ddtr;

import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.rennovel.ddtr.platform.DeviceProvider;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.GameSocialProvider;
import com.rennovel.ddtr.platform.NetWorkProvider;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs DDTRGame on the headless backend with a 1280x720 screen and a mocked GL20 that reports its
 * shaders as compiled. Preferences live in a temporary folder.
 */
public class HeadlessGame {

	static {
		try {
			File home = Files.createTempDirectory("ddtr-home").toFile();
			String realHome = System.getProperty("user.home");
			System.setProperty("user.home", home.getPath());
			Class.forName("com.badlogic.gdx.backends.headless.HeadlessFiles");
			System.setProperty("user.home", realHome);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public final DDTRGame game = new DDTRGame();

	public com.rennovel.ddtr.game.GameScreen screen() {
		return game.gameScreen;
	}
	public boolean network = true;
	private HeadlessApplication app;

	public static GL20 mockGl() {
		GL20 gl = mock(GL20.class);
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

	/**
	 * Starts the game the way a phone start does: the platform first, then the game.
	 */
	public HeadlessGame start() {
		GamePlatform.netWorkProvider = new NetWorkProvider() {
			@Override
			public boolean isAvailable() {
				return network;
			}
		};
		if (GamePlatform.deviceProvider == null) {
			GamePlatform.deviceProvider = mock(DeviceProvider.class);
		}
		if (GamePlatform.gameSocialProvider == null) {
			GamePlatform.gameSocialProvider = mock(GameSocialProvider.class);
		}
		Gdx.gl = Gdx.gl20 = mockGl();
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		app = new HeadlessApplication(new ApplicationListener() {
			@Override
			public void create() {
				Gdx.graphics = new ScreenGraphics(Gdx.graphics);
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
	 * Runs the callable on the render thread and gives its result.
	 */
	public <T> T call(final Callable<T> callable) {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		final CountDownLatch done = new CountDownLatch(1);
		app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					result.set(callable.call());
				} catch (Exception e) {
					error.set(e);
				}
				done.countDown();
			}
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

	public static void sleep(float seconds) {
		try {
			Thread.sleep((long) (seconds * 1000));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public void stop() {
		app.exit();
		sleep(0.3f);
	}

	/**
	 * The headless graphics with a 1280x720 screen.
	 */
	static class ScreenGraphics extends MockGraphics {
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
			return graphics.getDeltaTime();
		}

		@Override
		public long getFrameId() {
			return graphics.getFrameId();
		}
	}
}

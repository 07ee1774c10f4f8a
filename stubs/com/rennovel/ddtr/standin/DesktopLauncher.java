/*
 * Stand-in for the phone's start: hands the game the desktop device, network and Facebook stand-ins
 * (no text-input helper: text fields take keys themselves), starts the game server stand-in in this
 * JVM unless the setting ddtr.config names a config address, and opens DDTRGame in a window.
 */
package com.rennovel.ddtr.standin;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.rennovel.ddtr.DDTRGame;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.httpconnect.ConnectionConfig;

public class DesktopLauncher {

	public static void main(String[] args) throws Exception {
		if (System.getProperty("ddtr.config") == null) {
			ConnectionConfig.CONFIG = new GameServer(GameServer.readData()).start(0).configUrl();
		}
		handPlatform();

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("DDTR");
		config.setWindowedMode(1280, 720);
		config.setBackBufferConfig(8, 8, 8, 8, 16, 0, 0);
		new Lwjgl3Application(new DDTRGame(), config);
		System.exit(0);
	}

	/**
	 * Hands the game the desktop's device, network and Facebook.
	 */
	public static void handPlatform() {
		DesktopDevice device = new DesktopDevice();
		GamePlatform.deviceProvider = device;
		GamePlatform.netWorkProvider = device;
		FacebookStandIn facebook = new FacebookStandIn();
		GamePlatform.userLoginProvider = facebook;
		GamePlatform.gameSocialProvider = facebook;
	}
}

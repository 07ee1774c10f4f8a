/*
 * Stand-in for the phone on the desktop: its device and network. Settings (Java system
 * properties): ddtr.sim (SIM operator, default 45204; empty for no SIM), ddtr.version (version
 * code, default 1), ddtr.offline (network off). Market and SMS print what a phone would do; an SMS
 * reports sent and delivered.
 */
package com.rennovel.ddtr.standin;

import com.badlogic.gdx.Gdx;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.platform.DeviceProvider;
import com.rennovel.ddtr.platform.NetWorkProvider;

public class DesktopDevice implements DeviceProvider, NetWorkProvider {

	@Override
	public String getDeviceId_2() {
		return "desktop-" + System.getProperty("user.name");
	}

	@Override
	public String getDeviceName() {
		return "Desktop";
	}

	@Override
	public String getSimOperator() {
		String sim = System.getProperty("ddtr.sim", "45204");
		return sim.isEmpty() ? null : sim;
	}

	@Override
	public int getVersionCode() {
		return Integer.getInteger("ddtr.version", 1);
	}

	@Override
	public void gotoMarket() {
		System.out.println("[phone] open the market page of the game");
	}

	@Override
	public void smsTo(String address, String body, boolean refCode, final SmsState state) {
		System.out.println("[phone] SMS to " + address + ": " + body + (refCode ? GameConfig.CARD_REFCODE : ""));
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				state.sent();
				state.delivered();
			}
		});
	}

	@Override
	public boolean isAvailable() {
		return !Boolean.getBoolean("ddtr.offline");
	}
}

package com.rennovel.ddtr.platform;

public interface DeviceProvider {
	public String getDeviceId_2();

	public String getDeviceName();

	/**
	 * The SIM operator code, such as 45204, or null without a SIM.
	 */
	public String getSimOperator();

	public int getVersionCode();

	public void gotoMarket();

	/**
	 * With refCode set, the channel ref code GameConfig.CARD_REFCODE is appended to the body.
	 */
	public void smsTo(String address, String body, boolean refCode, SmsState state);

	public static interface SmsState {
		public void sent();

		public void delivered();

		public void fail();
	}
}

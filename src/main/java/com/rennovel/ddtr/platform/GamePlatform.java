package com.rennovel.ddtr.platform;

import com.rennovel.platform.input.TextInputHelper;

/**
 * What the platform's start hands the game before it runs. A provider left null is a feature the
 * platform does not have.
 */
public class GamePlatform {
	public static DeviceProvider deviceProvider;
	public static NetWorkProvider netWorkProvider;
	public static GameToastProvider gameToastProvider;
	public static GameDialogProvider gameDialogProvider;
	public static GameTracker gameTracker;
	public static GameAds gameAds;
	public static MediaProvider mediaProvider;
	public static UserLoginProvider userLoginProvider;
	public static GameSocialProvider gameSocialProvider;
	public static TextInputHelper helper;
}

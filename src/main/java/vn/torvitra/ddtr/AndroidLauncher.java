/*
 * Before initialize, this activity registers itself as the device, network, media and ad provider
 * in GamePlatform's static fields, along with a tracker and one login/social object. It then
 * starts DDTRGame and only afterwards creates the text input helper, which adds a view to this
 * activity. The provider methods query Android system services directly. Results meant for the
 * game, such as SMS outcomes and the intro finish, are posted to the render thread; ads are shown
 * on the UI thread.
 */
package vn.torvitra.ddtr;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.rennovel.ddtr.DDTRGame;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.platform.DeviceProvider;
import com.rennovel.ddtr.platform.GameAds;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.platform.MediaProvider;
import com.rennovel.ddtr.platform.NetWorkProvider;
import com.rennovel.ddtr.standin.FacebookStandIn;

import vn.soldavio.utils.SoldaVio;
import vn.soldavio.utils.action.AdFormat;

/**
 * The game's start on a phone: hands the game its Android platform, then runs it.
 */
public class AndroidLauncher extends AndroidApplication implements DeviceProvider, NetWorkProvider, MediaProvider, GameAds {

	private static final String SMS_SENT = "vn.torvitra.ddtr.SMS_SENT";
	private static final String SMS_DELIVERED = "vn.torvitra.ddtr.SMS_DELIVERED";

	private SoldaVio soldaVio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initialize so they are in place when DDTRGame starts.
		GamePlatform.deviceProvider = this;
		GamePlatform.netWorkProvider = this;
		GamePlatform.mediaProvider = this;
		GamePlatform.gameTracker = new GameTrackerAndroid(this);
		soldaVio = new SoldaVio(this);
		GamePlatform.gameAds = this;
		// One object serves as both the login provider and the social provider.
		FacebookStandIn facebook = new FacebookStandIn();
		GamePlatform.userLoginProvider = facebook;
		GamePlatform.gameSocialProvider = facebook;

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Requests a 16-bit depth buffer for the GL surface.
		config.depth = 16;
		initialize(new DDTRGame(), config);
		// Created after initialize, so its EditText is added on top of the game's view.
		GamePlatform.helper = new AndroidTextInputHelper(this);
	}

	@Override
	public String getDeviceId_2() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	@Override
	public String getSimOperator() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephony.getSimOperator();
		// An empty operator string, as when it is unavailable, is reported as null.
		return operator == null || operator.isEmpty() ? null : operator;
	}

	@Override
	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 stands for an unknown version.
			return 0;
		}
	}

	@Override
	public void gotoMarket() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
	}

	/**
	 * Sends the SMS and reports its sent and delivered broadcasts on the render thread.
	 */
	@Override
	public void smsTo(String address, String body, boolean refCode, final SmsState state) {
		// Each receiver unregisters itself on its first broadcast. Every call to smsTo therefore
		// registers a fresh pair and reports at most one sent result and one delivered result.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterReceiver(this);
				// The result code is only valid during onReceive, so it is read here. RESULT_OK
				// leads to sent(); any SmsManager error code leads to fail().
				final boolean sent = getResultCode() == Activity.RESULT_OK;
				postRunnable(new Runnable() {
					@Override
					public void run() {
						if (sent) {
							state.sent();
						} else {
							state.fail();
						}
					}
				});
			}
		}, new IntentFilter(SMS_SENT), Context.RECEIVER_NOT_EXPORTED);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unregisterReceiver(this);
				postRunnable(new Runnable() {
					@Override
					public void run() {
						state.delivered();
					}
				});
			}
		}, new IntentFilter(SMS_DELIVERED), Context.RECEIVER_NOT_EXPORTED);
		// setPackage directs each broadcast to this app, to match the receivers, which were
		// registered as not exported.
		PendingIntent sent = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		PendingIntent delivered = PendingIntent.getBroadcast(this, 0, new Intent(SMS_DELIVERED).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
		// With refCode, GameConfig.CARD_REFCODE is appended to the body, so a body "ABC" is sent
		// as "ABC" followed directly by that code.
		SmsManager.getDefault().sendTextMessage(address, null, refCode ? body + GameConfig.CARD_REFCODE : body, sent, delivered);
	}

	@Override
	public boolean isAvailable() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only a connected network counts, not one that is still connecting; null means there is
		// no active network.
		return network != null && network.isConnected();
	}

	/**
	 * The game ships no intro clip: the game goes on at once, on the render thread.
	 */
	@Override
	public void introVideo(Runnable onFinish) {
		// Posting defers onFinish to the next render-thread pass instead of running it inside the
		// caller.
		postRunnable(onFinish);
	}

	/**
	 * SoldaVio fetches each ad as it shows it, so there is nothing to load ahead.
	 */
	@Override
	public void loadFullAds() {
	}

	@Override
	public void showFullAdsLoaded() {
		// SoldaVio is called on the Android UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				soldaVio.show(AdFormat.INTERSTITIALS);
			}
		});
	}

	@Override
	public int getApplicationVolume() {
		// Returns the raw music-stream volume index, whose range depends on the device, not a 0..1
		// fraction.
		return ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}

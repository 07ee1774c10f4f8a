/*
 * Each test checks what AndroidLauncher hands to GamePlatform, and how its device, network, SMS,
 * text-input, ad and analytics members behave against Robolectric's shadows of the system
 * services. A fresh activity is built before each test. Some answers reach the game through
 * runnables the launcher posts for the render thread, so a test calls frame() after such a call
 * and before it checks the result.
 */
package vn.torvitra.ddtr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.badlogic.gdx.utils.Array;

import vn.soldavio.activity.InterstitialActivity;
import vn.soldavio.utils.Const;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.platform.DeviceProvider;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.ddtr.standin.FacebookStandIn;
import com.rennovel.platform.input.TextInputHelper;
import com.rennovel.platform.input.TextInputTarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's start under Robolectric. AndroidApplication sets up its views, but its GL thread
 * never gets a surface, so DDTRGame itself does not run here: the render thread's work is what
 * the launcher posts, run by frame().
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

	/**
	 * Rebuilt by start() before every test, so nothing a test does to the activity carries over to
	 * the next one.
	 */
	AndroidLauncher launcher;

	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, so onCreate has filled
		// GamePlatform before any test body runs.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
	}

	/**
	 * Runs what was posted to the render thread, as one frame would.
	 */
	void frame() {
		// The main looper is idled first, so work queued on the main thread can add to the
		// launcher's list before it is read. Pending-intent reports from the SMS test are one such
		// case.
		shadowOf(Looper.getMainLooper()).idle();
		// The list is copied and cleared before the copy runs. A runnable that posts another then
		// leaves it for the next frame(), and the list being looped over is never changed.
		Array<Runnable> posted = new Array<Runnable>(launcher.getRunnables());
		launcher.getRunnables().clear();
		for (Runnable runnable : posted) {
			runnable.run();
		}
	}

	@Test
	public void theLauncherHandsTheGameItsPlatform() {
		assertSame(launcher, GamePlatform.deviceProvider);
		assertSame(launcher, GamePlatform.netWorkProvider);
		assertSame(launcher, GamePlatform.mediaProvider);
		assertTrue(GamePlatform.gameTracker instanceof GameTrackerAndroid);
		assertTrue(GamePlatform.helper instanceof AndroidTextInputHelper);
		// The same FacebookStandIn object serves as both the login provider and the social
		// provider, as the next line checks.
		assertTrue(GamePlatform.userLoginProvider instanceof FacebookStandIn);
		assertSame(GamePlatform.userLoginProvider, GamePlatform.gameSocialProvider);
		// A one-element array lets the lambda record the call, since a captured local must be
		// effectively final.
		final boolean[] ran = { false };
		launcher.introVideo(() -> ran[0] = true);
		// The check comes after frame(), so it holds whether introVideo calls back at once or
		// through the posted list.
		frame();
		assertTrue(ran[0]);
	}

	@Test
	public void theDeviceReportsWhatThePhoneHas() {
		TelephonyManager telephony = (TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimOperator("45201");
		assertEquals("45201", launcher.getSimOperator());
		// An empty SIM operator comes back as null, not as an empty string.
		shadowOf(telephony).setSimOperator("");
		assertNull(launcher.getSimOperator());

		// The ANDROID_ID written through Settings.Secure is what getDeviceId_2 returns.
		Settings.Secure.putString(launcher.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", launcher.getDeviceId_2());
		assertEquals(1, launcher.getVersionCode());

		launcher.gotoMarket();
		// getNextStartedActivity takes the intent off Robolectric's queue. The market URI is built
		// on the package name vn.torvitra.ddtr.
		Intent market = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=vn.torvitra.ddtr", market.getDataString());

		ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the launcher reports unavailable. A connected mobile network
		// makes it available.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(launcher.isAvailable());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(launcher.isAvailable());

		AudioManager audio = (AudioManager) launcher.getSystemService(Context.AUDIO_SERVICE);
		// The volumes 0 and 7 come back unchanged, so getApplicationVolume returns the raw
		// STREAM_MUSIC index, not a scaled value.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		assertEquals(0, launcher.getApplicationVolume());
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		assertEquals(7, launcher.getApplicationVolume());
	}

	@Test
	public void anSmsGoesWithTheRefCodeAndItsReportsComeBack() throws Exception {
		// With refCode true, this code is appended to the body: "MW 10000 VTV NAP 4/" becomes "MW
		// 10000 VTV NAP 4/ddtrvn".
		GameConfig.CARD_REFCODE = "ddtrvn";
		final List<String> reports = new ArrayList<String>();
		DeviceProvider.SmsState state = new DeviceProvider.SmsState() {
			public void sent() {
				reports.add("sent");
			}

			public void delivered() {
				reports.add("delivered");
			}

			public void fail() {
				reports.add("fail");
			}
		};
		launcher.smsTo("9029", "MW 10000 VTV NAP 4/", true, state);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9029", sms.getDestinationAddress());
		assertEquals("MW 10000 VTV NAP 4/ddtrvn", sms.getText());
		// Firing the sent intent with RESULT_OK gives "sent", and the delivery intent gives
		// "delivered". The list shows both only after frame().
		sms.getSentIntent().send(Activity.RESULT_OK);
		sms.getDeliveryIntent().send();
		frame();
		assertEquals(List.of("sent", "delivered"), reports);

		// With refCode false the body is sent as given, trailing space included.
		launcher.smsTo("8779", "VTV DDTR 4 ", false, state);
		sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("VTV DDTR 4 ", sms.getText());
		// A failure code on the sent intent gives "fail" in place of "sent". No delivery intent is
		// fired, so the list ends there.
		sms.getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		frame();
		assertEquals(List.of("sent", "delivered", "fail"), reports);
	}

	@Test
	public void whatIsTypedReachesTheTextFieldThroughTheHelper() {
		// field[0] holds the target's text and field[1] its cursor position, kept as a string.
		final String[] field = { "ab", "" };
		TextInputTarget target = new TextInputTarget() {
			public void setText(String newText) {
				field[0] = newText;
			}

			public void setCursorPosition(int cursorPosition) {
				field[1] = "" + cursorPosition;
			}

			public String getCurrentText() {
				return field[0];
			}
		};
		AndroidTextInputHelper helper = (AndroidTextInputHelper) GamePlatform.helper;
		helper.setTarget(target);
		helper.requestFocus(false, TextInputHelper.FilterStyle.ALPHANUMERIC);
		// Pointer 2 puts the cursor at the end of "ab".
		helper.setPointer(2);
		// After frame() the helper's EditText is visible and holds the target's current text.
		frame();
		assertEquals(View.VISIBLE, helper.editText.getVisibility());
		assertEquals("ab", helper.editText.getText().toString());
		// Inserting "c!d" at 2 would give "abc!d". The expected "abcd" with cursor 4 shows that
		// the ALPHANUMERIC filter drops '!' and the cursor lands after the last kept character.
		helper.editText.getText().insert(2, "c!d");
		frame();
		assertEquals("abcd", field[0]);
		assertEquals("4", field[1]);
	}

	@Test
	public void afterALostGameTheInterstitialAdShows() {
		assertSame(launcher, GamePlatform.gameAds);
		GamePlatform.gameAds.loadFullAds();
		GamePlatform.gameAds.showFullAdsLoaded();
		Intent ad = null;
		// The ad starts asynchronously, so the loop idles the main looper for up to five seconds
		// of wall time until an activity start appears. If none does, ad stays null and the test
		// fails on the next line.
		long end = System.currentTimeMillis() + 5000;
		while (ad == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			ad = shadowOf(launcher).getNextStartedActivity();
		}
		assertEquals(InterstitialActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra(Const.DATA).contains("adnexus://close"));
	}

	@Test
	public void thePlayEventAndScreenNamesGoToAnalytics() {
		// The log is cleared so that only hits from this test are counted.
		ShadowLog.clear();
		GamePlatform.gameTracker.sendScreenName("Menu");
		GamePlatform.gameTracker.sendEvent("CATEGORY_PLAY", "EVENT_PLAY", "LABEL_PLAY", 1L);
		// The Tracker stub logs each hit under the tag GoogleAnalytics instead of sending it, so
		// hits are read back as log lines.
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GoogleAnalytics");
		assertEquals(2, hits.size());
		assertTrue(hits.get(0).msg, hits.get(0).msg.contains("&cd=Menu") && hits.get(0).msg.contains("&t=appview"));
		// The event hit carries no &cd, so the screen name from sendScreenName is not carried into
		// later hits.
		assertTrue(hits.get(1).msg, hits.get(1).msg.contains("&ea=EVENT_PLAY") && hits.get(1).msg.contains("&ec=CATEGORY_PLAY")
				&& hits.get(1).msg.contains("&el=LABEL_PLAY") && hits.get(1).msg.contains("&ev=1") && !hits.get(1).msg.contains("&cd="));
	}
}

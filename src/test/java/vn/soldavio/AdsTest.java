/*
 * Tests of the SoldaVio ads under Robolectric. Host is the started activity and records each
 * ResponseAction the ads report. waitFor drains the main looper until a condition holds and fails
 * after five seconds, and nextActivity uses it to catch the next activity the host starts.
 * GlobalVariable is static, so clear wipes it after every test. noRefcode removes the refcode
 * metadata, which makes each show call answer MEDIATION to its caller instead of opening an
 * activity.
 */
package vn.soldavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vn.soldavio.activity.FloatingActivity;
import vn.soldavio.activity.InterstitialActivity;
import vn.soldavio.service.AdService;
import vn.soldavio.utils.Const;
import vn.soldavio.utils.GlobalVariable;
import vn.soldavio.utils.SoldaVio;
import vn.soldavio.utils.action.AdAction;
import vn.soldavio.utils.action.AdFormat;
import vn.soldavio.utils.action.ResponseAction;
import vn.soldavio.utils.ads.AdView;
import vn.soldavio.utils.ads.MyWebClient;
import vn.soldavio.utils.listener.AdvertiseListener;

/**
 * The SoldaVio ads under Robolectric, with the house ads of the ad network stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * A host activity that hears what the user does with the ads.
	 */
	public static class Host extends Activity implements AdvertiseListener {
		/**
		 * Filled in the order the actions arrive.
		 */
		final List<ResponseAction> heard = new ArrayList<ResponseAction>();

		@Override
		public void onResponse(ResponseAction action) {
			heard.add(action);
		}
	}

	Host host;

	@Before
	public void start() {
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@After
	public void clear() {
		GlobalVariable.clearData();
	}

	static void waitFor(BooleanSupplier condition) {
		// A five-second limit, so a condition that never holds fails the test.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Idling the main looper runs posted tasks, and yielding lets background threads move
			// on between checks.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
	}

	Intent nextActivity() {
		final Intent[] started = { null };
		// The assignment inside the condition keeps the intent that ended the wait.
		waitFor(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
		return started[0];
	}

	void noRefcode() {
		// Removes the entry from the app metadata held by Robolectric's package manager.
		shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData
				.remove(Const.REFCODE_META);
	}

	@Test
	public void interstitialsAndPopupsShowTheAdPageAndBubblesTheirCampaigns() {
		// A known ANDROID_ID, so the test can check that it becomes the advertising id.
		android.provider.Settings.Secure.putString(host.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
		SoldaVio ads = new SoldaVio(host);
		Intent service = shadowOf(host).getNextStartedService();
		assertEquals(AdService.class.getName(), service.getComponent().getClassName());
		// Robolectric records a started service without running it, so its command is run here by
		// hand.
		Robolectric.buildService(AdService.class, service).startCommand(0, 1);
		assertEquals("a1b2c3", GlobalVariable.advertisingId);

		for (AdFormat format : new AdFormat[] { AdFormat.INTERSTITIALS, AdFormat.POPUP }) {
			ads.show(format);
			Intent ad = nextActivity();
			assertEquals(InterstitialActivity.class.getName(), ad.getComponent().getClassName());
			String page = ad.getStringExtra(Const.DATA);
			assertTrue(page, page.contains("adnexus://close") && page.contains("adnexus://open?u=market%3A%2F%2Fdetails%3Fid%3Dvn.torvitra.ddtr"));
			InterstitialActivity shown = Robolectric.buildActivity(InterstitialActivity.class, ad).setup().get();
			// The activity must load the same page from the Intent into its WebView, which is the
			// first child of the content view's first child.
			assertEquals(page, shadowOf(findWebView(shown)).getLastLoadDataWithBaseURL().data);
		}

		ads.show(AdFormat.BUBLE);
		Intent bubble = nextActivity();
		assertEquals(FloatingActivity.class.getName(), bubble.getComponent().getClassName());
		FloatingActivity floating = Robolectric.buildActivity(FloatingActivity.class, bubble).setup().get();
		// The campaign button is the first child of the content view's first child.
		Button campaign = (Button) firstChild(firstChild(floating.findViewById(android.R.id.content)));
		assertEquals("DDTR", campaign.getText().toString());
		campaign.performClick();
		assertEquals("market://details?id=vn.torvitra.ddtr", shadowOf(floating).getNextStartedActivity().getDataString());
	}

	static View firstChild(View group) {
		return ((android.view.ViewGroup) group).getChildAt(0);
	}

	static WebView findWebView(Activity activity) {
		return (WebView) firstChild(firstChild(activity.findViewById(android.R.id.content)));
	}

	@Test
	public void withoutTheRefcodeTheMediationAnswersTheCaller() {
		noRefcode();
		SoldaVio ads = new SoldaVio(host);
		final List<AdAction> closed = new ArrayList<AdAction>();
		// The callback must hear MEDIATION for both formats, and no activity is started.
		ads.show(AdFormat.INTERSTITIALS, closed::add);
		waitFor(() -> closed.size() == 1);
		ads.show(AdFormat.BUBLE, closed::add);
		waitFor(() -> closed.size() == 2);
		assertEquals(List.of(AdAction.MEDIATION, AdAction.MEDIATION), closed);
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void anAdViewFromXmlLoadsItsPageAndUnderMediationAnAdMobBanner() {
		// The layout is found by name, so the test needs no generated R class.
		int layout = host.getResources().getIdentifier("ad_banner", "layout", host.getPackageName());
		final AdView view = (AdView) LayoutInflater.from(host).inflate(layout, null);
		waitFor(() -> view.getChildCount() > 0);
		WebView web = (WebView) view.getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("adnexus://close"));

		// Cleared, so the first AdMob log entry is this banner's.
		ShadowLog.clear();
		final AdView mediation = new AdView(host, true, "ca-app-pub-2", AdAction.MEDIATION);
		mediation.loadAd();
		waitFor(() -> mediation.getChildCount() > 0);
		// Under mediation the child is a Google Mobile Ads AdView, not a WebView.
		assertTrue(mediation.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
		assertTrue(ShadowLog.getLogsForTag("AdMob").get(0).msg.startsWith("banner ca-app-pub-2"));
	}

	@Test
	public void thePageLinksCloseInstallAndOpen() throws Exception {
		final List<String> closed = new ArrayList<String>();
		MyWebClient client = new MyWebClient(host);
		client.setListener(() -> closed.add("closed"));
		GlobalVariable.advertiseListener = host;
		WebView web = new WebView(host);

		client.shouldOverrideUrlLoading(web, "adnexus://close");
		assertEquals(List.of("closed"), closed);

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// /app redirects to /app.apk, so the download must go to the address the redirect ends at.
		server.createContext("/app", exchange -> {
			exchange.getResponseHeaders().add("Location", "/app.apk");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String app = "http://127.0.0.1:" + server.getAddress().getPort() + "/app";
			client.shouldOverrideUrlLoading(web, "adnexus://install?u=" + android.net.Uri.encode(app) + "&title=DDTR");
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			// An install link first asks the user before downloading.
			assertEquals(Const.DOWNLOAD_CONFIRM, shadowOf(confirm).getMessage().toString());
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			DownloadManager downloads = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
			waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
			// The queued download is for the redirect's target, the link's address plus ".apk".
			assertEquals(app + ".apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		} finally {
			server.stop(0);
		}

		client.shouldOverrideUrlLoading(web, "adnexus://open?u=" + android.net.Uri.encode("market://details?id=vn.torvitra.ddtr"));
		final Intent[] opened = { null };
		// The open link starts its activity from the application context, so the wait looks there
		// rather than at the host.
		waitFor(() -> (opened[0] = shadowOf(host.getApplication()).getNextStartedActivity()) != null);
		assertEquals("market://details?id=vn.torvitra.ddtr", opened[0].getDataString());

		client.onReceivedError(web, -2, "no network", "adnexus://page");
		web.setVisibility(View.GONE);
		// A page that finishes after an error leaves the WebView visible, even though it was
		// hidden in between.
		client.onPageFinished(web, "about:blank");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(List.of("closed", "closed"), closed);
		// The host hears five actions: CLOSE first, two OPEN from the install and open steps, then
		// FAIL and SUCCESS.
		assertEquals(List.of(ResponseAction.CLOSE, ResponseAction.OPEN, ResponseAction.OPEN, ResponseAction.FAIL, ResponseAction.SUCCESS), host.heard);
	}
}

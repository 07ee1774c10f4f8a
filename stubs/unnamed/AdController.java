/*
 * Stand-in for the SoldaVio ad SDK's AdController: asks the ad network (AdFetcher) off the main
 * thread and reports its answer to the controller on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.soldavio.utils.Const;
import vn.soldavio.utils.action.WebAction;
import vn.soldavio.utils.listener.IWebServiceController;

public class AdController {

	private final Activity activity;
	private final IWebServiceController controller;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdController(Activity activity, IWebServiceController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	public void showAd(final String type, final String param) {
		fetch(Const.POPUP.equals(type) ? WebAction.LOAD_POPUP : WebAction.LOAD_INTERSTITIALS, type, param);
	}

	public void showBubble() {
		fetch(WebAction.LOAD_BUBLE, Const.FLOATING, "");
	}

	private void fetch(final WebAction action, final String type, final String param) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = new AdFetcher(activity).fetch(type, param);
					if (action == WebAction.LOAD_BUBLE) {
						data = campaigns(data);
					}
					final String answer = data;
					handler.post(new Runnable() {
						@Override
						public void run() {
							controller.complete(action, answer);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							controller.error(String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The floating campaigns: the house ad, or none under mediation.
	 */
	private String campaigns(String page) throws Exception {
		JSONArray campaigns = new JSONArray();
		if (!"1".equals(page)) {
			campaigns.put(new JSONObject().put("title", activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
					.put("url", "market://details?id=" + activity.getPackageName()));
		}
		return new JSONObject().put("campaigns", campaigns.toString()).toString();
	}
}

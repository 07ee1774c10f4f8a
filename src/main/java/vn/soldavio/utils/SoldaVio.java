/*
 * Entry point a host Activity uses to show ads. The constructor builds an AdController with this
 * object as its IWebServiceController callback, registers the activity as the global listener if
 * it implements AdvertiseListener, and starts AdService. Each show variant only asks the
 * controller for an ad. Results come back through complete, which either launches
 * InterstitialActivity or FloatingActivity with the payload, or closes the stored SoldaVioResponse
 * with MEDIATION.
 */
package vn.soldavio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdController;

import vn.soldavio.activity.FloatingActivity;
import vn.soldavio.activity.InterstitialActivity;
import vn.soldavio.service.AdService;
import vn.soldavio.utils.action.AdAction;
import vn.soldavio.utils.action.AdFormat;
import vn.soldavio.utils.action.WebAction;
import vn.soldavio.utils.listener.AdvertiseListener;
import vn.soldavio.utils.listener.SoldaVioResponse;
import vn.soldavio.utils.listener.IWebServiceController;

public class SoldaVio implements IWebServiceController {
	private Context context = null;
	private AdController applicationController = null;
	/**
	 * Set only by show(format, response), and cleared after its first onClose, so each stored
	 * response is notified at most once.
	 */
	private SoldaVioResponse response = null;

	public SoldaVio(Activity activity) {
		context = activity;
		applicationController = new AdController(activity, this);
		if (context instanceof AdvertiseListener){
			GlobalVariable.advertiseListener = (AdvertiseListener) context;
		}
		startService();
	}

	private void startService() {
		Intent serviceIntent = new Intent(context, AdService.class);
		context.startService(serviceIntent);
	}

	/**
	 * Two coin flips: half the time a bubble, otherwise popup or interstitial at one quarter each.
	 * For example, a first nextInt(2) of 0 and a second of 1 leave the type as POPUP.
	 */
	public void show() {
		try {
			Random rand = new Random();
			if (rand.nextInt(2) == 0) {
				String type = Const.POPUP;
				if (rand.nextInt(2) == 0) {
					type = Const.INTERESTIAL;
				}
				applicationController.showAd(type, "");
			} else {
				applicationController.showBubble();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show(AdFormat format) {
		try {
			switch (format) {
				case INTERSTITIALS:
					applicationController.showAd(Const.INTERESTIAL, "");
					break;
				case POPUP:
					applicationController.showAd(Const.POPUP, "");
					break;
				case BUBLE:
					applicationController.showBubble();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show(AdFormat format, SoldaVioResponse response) {
		this.response = response;
		show(format);
	}

	@Override
	public void complete(WebAction code, String data) {
		switch (code) {
			// Interstitial and popup results take the same path.
			case LOAD_INTERSTITIALS:
				loadAds(data);
				break;
			case LOAD_POPUP:
				loadAds(data);
				break;
			case LOAD_BUBLE:
				try {
					JSONObject jData = new JSONObject(data);
					// The campaigns field is held as a string and parsed into an array. If it is
					// missing or not an array, the catch below handles it like an empty list.
					JSONArray jCampaigns = new JSONArray(
							jData.getString("campaigns"));
					if (jCampaigns.length() > 0) {
						Intent mIntent = new Intent(context,
								FloatingActivity.class);
						mIntent.putExtra(Const.DATA, data);
						mIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						context.startActivity(mIntent);
					} else if (response != null) {
						response.onClose(AdAction.MEDIATION);
						response = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// No campaigns to show: told like an empty list.
					if (response != null) {
						response.onClose(AdAction.MEDIATION);
						response = null;
					}
				}
				break;
			default:
				break;
		}
	}

	private void loadAds(String data) {
		// A payload of "1" means no ad. Any other payload is handed to InterstitialActivity as
		// HTML data.
		if ("1".equals(data)) {
			Logger.d("SoldaVio", "complete " + response);
			if (response != null) {
				response.onClose(AdAction.MEDIATION);
				response = null;
			}
		} else {
			Intent mIntent = new Intent(context, InterstitialActivity.class);
			mIntent.putExtra(Const.DATA, data);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(mIntent);
		}
	}

	/**
	 * Only logs the error; a stored response is not notified here.
	 */
	@Override
	public void error(String data) {
		Logger.d("SoldaVio", "error " + data);
	}
}

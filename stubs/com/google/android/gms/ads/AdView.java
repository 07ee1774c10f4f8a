/*
 * Stand-in for AdMob's banner AdView: a plain banner-sized view that logs the ad it would load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		setMinimumWidth(adSize.width);
		setMinimumHeight(adSize.height);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdMob", "banner " + adUnitId + " for test devices " + request.testDevices);
	}

	public void destroy() {
		setVisibility(GONE);
	}
}

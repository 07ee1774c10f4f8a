/*
 * Layout view that shows a banner ad, either as HTML in a WebView or, in mediation mode, as a
 * Google Mobile Ads banner. Inflating from XML reads the mediation flag and ad unit id from the
 * SDK namespace and starts loading at once. The programmatic constructors set their fields after
 * init and need an explicit loadAd call. LoadData fetches the HTML off the main thread, and its
 * onPostExecute picks the view: any result except "1" goes to the WebView, while "1" shows the
 * mediated banner only when isMediation is set.
 */
package vn.soldavio.utils.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import unnamed.AdFetcher;

import vn.soldavio.utils.Const;
import vn.soldavio.utils.GlobalVariable;
import vn.soldavio.utils.Logger;
import vn.soldavio.utils.action.AdAction;
import vn.soldavio.utils.listener.AdvertiseListener;

@SuppressLint("SetJavaScriptEnabled")
public class AdView extends RelativeLayout implements MyWebClient.WebClientListener {
	private Context context = null;
	private WebView webView = null;
	private boolean isMediation = false;
	private String admobId = null;
	/**
	 * Defaults to SOLDAVIO; MEDIATION makes LoadData skip fetching entirely.
	 */
	private AdAction action = AdAction.SOLDAVIO;

	public AdView(Context context) {
		super(context);
		init(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
		
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * The fields are assigned after init, because init with null attrs loads nothing; the caller
	 * must call loadAd afterwards.
	 */
	public AdView(Context context, boolean isMediation, String admobId) {
		super(context);
		init(context, null);
		this.isMediation = isMediation;
		this.admobId = admobId;
	}

	public AdView(Context context, boolean isMediation, String admobId, AdAction action) {
		super(context);
		init(context, null);
		this.isMediation = isMediation;
		this.admobId = admobId;
		this.action = action;
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		if (context instanceof AdvertiseListener){
			GlobalVariable.advertiseListener = (AdvertiseListener) context;
		}
		// Only XML inflation supplies attrs, so only that path loads automatically.
		if (attrs != null){
			isMediation = attrs.getAttributeBooleanValue(Const.NAMESPACE, "mediation", false);
			admobId = attrs.getAttributeValue(Const.NAMESPACE, "admobId");
			this.loadAd();

		}
		
	}

	/**
	 * Fully qualified because this class shares the AdView name.
	 */
	private com.google.android.gms.ads.AdView adView = null;

	private void initView(boolean isMediation) {
		Logger.e("initView", "initView");
		LayoutParams lpView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpView.addRule(CENTER_HORIZONTAL);
		// An alpha of 1 out of 255 gives an almost fully transparent white background.
		this.setBackgroundColor(Color.argb(1, 255, 255, 255));
		if (!isMediation){
			// The WebView is reused while it exists. onStop nulls it, so the next load builds a
			// fresh one.
			if (webView == null){
				webView = new WebView(getContext());
				webView.setBackgroundColor(Color.argb(1, 255, 255, 255));
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				webView.setWebChromeClient(new WebChromeClient());
				MyWebClient webClient = new MyWebClient(context);
				webClient.setListener(this);
				webView.setWebViewClient(webClient);
				webView.setLayoutParams(lpView);
				addView(webView);
				// Stays hidden until MyWebClient.onPageFinished makes it visible.
				webView.setVisibility(GONE);
			}
		} else {
			// do show admob
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("D19D7F60CC89668C5DF5589728E0E252")
					.addTestDevice("A828A99B55D3AC3808D875F727AC2603")
					.build();
			// A new banner is created and added on each mediated load.
			adView = new com.google.android.gms.ads.AdView(context);
			adView.setLayoutParams(lpView);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(admobId);
			adView.loadAd(adRequest);
			addView(adView);
		}
	}

	public void loadAd() {
		new LoadData().execute();
	}

	class LoadData extends AsyncTask<Void, Void, String>{

		private LoadData() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String html = "";
			// Returns "1", the same marker as "no ad", so onPostExecute decides between the
			// mediated banner and nothing.
			if (action.equals(AdAction.MEDIATION)){
				html = "1";
			} else {
				AdFetcher adFetcher = new AdFetcher(getContext());
				html = adFetcher.fetch(Const.FLOATING, "");
			}
			return html;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logger.e("Adview", "onPostExecute " + result);
			try {
				// For example, with action MEDIATION the result is "1": isMediation true shows the
				// banner, and false shows nothing.
				if (!"1".equals(result)){
					initView(false);
					// A null base URL loads the HTML with no origin for relative links.
					webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
				} else if (isMediation){
					initView(true);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.e("Adview",  "onDetachedFromWindow");
		// Detaching always releases both views.
		onStop();
	}

	public void onStop(){
		Logger.e("Adview",  "onStop");
		if (adView != null){
			adView.destroy();
		}
		if (webView != null){
			webView.destroy();
			webView = null;
		}
		// Removes the children so a later load starts from an empty layout.
		this.removeAllViews();
	}

	@Override
	public void onClose() {
		this.setVisibility(GONE);
	}
}

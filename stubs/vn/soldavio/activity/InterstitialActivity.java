/*
 * Stand-in for the SoldaVio ad SDK's InterstitialActivity: shows the ad page it is given in a
 * WebView that MyWebClient handles, and closes when the page asks.
 */
package vn.soldavio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import vn.soldavio.utils.Const;
import vn.soldavio.utils.ads.MyWebClient;

public class InterstitialActivity extends Activity implements MyWebClient.WebClientListener {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		webView = new WebView(this);
		ProgressBar progressBar = new ProgressBar(this);
		AlphaAnimation blink = new AlphaAnimation(1, 0.3f);
		blink.setDuration(500);
		blink.setRepeatCount(AlphaAnimation.INFINITE);
		MyWebClient client = new MyWebClient(this, progressBar, blink);
		client.setListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		layout.addView(webView);
		layout.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra(Const.DATA), "text/html", "utf-8", null);
	}

	@Override
	public void onClose() {
		finish();
	}
}

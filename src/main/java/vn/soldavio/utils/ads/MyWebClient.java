/*
 * WebViewClient that turns ad-page navigations into SDK actions and reports page outcomes through
 * Utils.responseCallback. It consumes every intercepted URL. Close links hide the host through
 * WebClientListener. Install links ask for confirmation, then resolve and download the target on a
 * worker thread. Open links resolve the target on a worker thread, with a browser fallback. The
 * progress bar, animation and handler are set only by the three-argument constructor, so the
 * one-argument form that AdView uses skips all spinner work and the close after an install or
 * open.
 */
package vn.soldavio.utils.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import vn.soldavio.utils.Const;
import vn.soldavio.utils.Logger;
import vn.soldavio.utils.Utils;
import vn.soldavio.utils.action.ResponseAction;

public class MyWebClient extends WebViewClient {
	private WebClientListener listener;
	private Context context;
	private ProgressBar progressBar;
	private Animation animation;
	private Handler handler;
	/**
	 * Blocks a second open link while one is still being resolved; the worker thread resets it.
	 */
	private boolean allowTouch;
	
	public void setListener(WebClientListener listener){
		this.listener = listener;
	}

	public MyWebClient(Context context) {
		this.context = context;
	}

	public MyWebClient(Context context, ProgressBar progressBar, Animation animation) {
		this.context = context;
		this.progressBar = progressBar;
		this.animation = animation;
		// A Handler created here posts back to the looper of the thread that builds the client.
		this.handler = new Handler();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}
	
	private void close(){
		if (listener != null){
			listener.onClose();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			Logger.d("adIntere", "shouldOverride " + url);
			// The close scheme is a prefix of closeApp, so the first test is already covered by
			// the second. For example, a closeApp URL passes startsWith on the close scheme.
			if (url.startsWith(Const.ADNEXUS_CLOSEAPP) || url.startsWith(Const.ADNEXUS_CLOSE)){
				close();
				Utils.responseCallback(ResponseAction.CLOSE);
			} else {
				// OPEN is reported for every other URL, including ones matching neither scheme,
				// which are still consumed and otherwise ignored.
				Utils.responseCallback(ResponseAction.OPEN);
				// Query parameters are collected by name; if a name repeats, its last value wins.
				// "u" and "title" are read later. A malformed URL throws here and is caught below.
				List<NameValuePair> params = URLEncodedUtils.parse(URI.create(url), Const.UTF8);
				final Map<String, String> map = new HashMap<String, String>();
				for (NameValuePair param : params) {
					map.put(param.getName(), param.getValue());
				}
				if (url.startsWith(Const.ADNEXUS_INSTALL)) {
					Utils.createConfirmDialog(context, "Download", Const.DOWNLOAD_CONFIRM, new DialogInterface.OnClickListener() {@Override
					public void onClick(DialogInterface dialog, int which) {
						// The host is closed only when a progress bar was supplied.
						if (progressBar != null){
							close();
						}
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								String down = Utils.loadGoogle(map.get("u"));
								Logger.w("shouldover", "down " + down);
								// An empty resolved link skips the download.
								if (!Utils.isEmpty(down)) {
									Utils.startDownload(context, down,
										map.get("title"));
								}
							}
						});
						thread.start();
					}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				} else if (url.startsWith(Const.ADNEXUS_OPEN)) {
					if (progressBar != null){
						progressBar.setVisibility(View.VISIBLE);
						progressBar.startAnimation(animation);
					}
					if (!allowTouch){
						allowTouch = true;
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Any exception falls back to opening the same "u" value in a
									// browser.
									Utils.loadGoogle(context, map.get("u"));
								}catch (Exception e){
									e.printStackTrace();
									Utils.startBrowser(context, map.get("u"));
								}
								allowTouch = false;
								if (progressBar != null){
									// The spinner and close work must run on the UI thread, so it
									// is posted through the handler.
									handler.post(new Runnable() {
										@Override
										public void run() {
											progressBar.clearAnimation();
											progressBar.setVisibility(View.GONE);
											close();
										}
									});
								}
							}
						});
						thread.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true keeps the WebView from navigating to any link itself.
		return true;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
	                            String description, String failingUrl) {
		// A load error hides the host view and reports FAIL.
		close();
		Utils.responseCallback(ResponseAction.FAIL);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Logger.d("AdInter", "progressBar " + progressBar);
		if (progressBar != null){
			progressBar.clearAnimation();
			progressBar.setVisibility(View.GONE);
		}
		// Reveals the WebView that AdView created hidden, then reports SUCCESS.
		view.setVisibility(View.VISIBLE);
		Logger.d("AdInter", "time show" + System.currentTimeMillis());
		Utils.responseCallback(ResponseAction.SUCCESS);
	}
	
	/**
	 * Implemented by AdView to hide itself when a page asks to close or fails to load.
	 */
	public interface WebClientListener{
		public void onClose();
	}
}

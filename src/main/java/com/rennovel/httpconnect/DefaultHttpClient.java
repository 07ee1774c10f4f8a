package com.rennovel.httpconnect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;

/**
 * Sends through Gdx.net and keeps the session cookie that the server sets, sending it with every
 * later request. The listener is called on the network thread.
 */
public class DefaultHttpClient implements HttpClient {

	private volatile String cookie;

	@Override
	public void sendHttpRequest(HttpRequest httpRequest, final HttpResponseListener httpResponseListener) {
		if (cookie != null) {
			httpRequest.setHeader("Cookie", cookie);
		}
		Gdx.net.sendHttpRequest(httpRequest, new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String setCookie = httpResponse.getHeader("Set-Cookie");
				if (setCookie != null) {
					cookie = setCookie.split(";", 2)[0];
				}
				httpResponseListener.handleHttpResponse(httpResponse);
			}

			@Override
			public void failed(Throwable t) {
				httpResponseListener.failed(t);
			}

			@Override
			public void cancelled() {
				httpResponseListener.cancelled();
			}
		});
	}
}

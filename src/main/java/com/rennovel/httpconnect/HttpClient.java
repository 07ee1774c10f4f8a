/*
 * Sends an HTTP request and reports its outcome to the listener.
 */
package com.rennovel.httpconnect;

import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponseListener;

public interface HttpClient {
	public void sendHttpRequest(HttpRequest httpRequest, HttpResponseListener httpResponseListener);
}

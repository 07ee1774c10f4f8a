/*
 * Tests for the shared Request instance. The first test checks how a request is built and signed.
 * The other two check how failures reach callers, using a config server that returns broken JSON
 * and a client that fails or cancels. The client is swapped into Request's private httpClient
 * field by reflection, and restore puts the saved one back after each test. ConnectionConfig URLs
 * are static and carry over between tests, so the config test sets its URL back in finally.
 */
package com.rennovel.httpconnect;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.jaldevo.andgdx.reflection.MyClassReflection;
import com.rennovel.ddtr.HeadlessGame;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RequestTest {

	/**
	 * Saved only by the test that swaps the client; null means restore has nothing to put back.
	 */
	private HttpClient realClient;

	@After
	public void restore() {
		if (realClient != null) {
			MyClassReflection.setValue(Request.class, "httpClient", Request.getInstance(), realClient);
		}
	}

	@Test
	public void signsTheParametersWithTheSecretKey() throws Exception {
		HeadlessGame.headless();
		// The test reads only the request that gets built, from lastestHttpRequest, not any reply.
		ConnectionConfig.MAIN_URL = "http://127.0.0.1:1";
		ConnectionConfig.serviceName = "ddtr";
		Request request = Request.getInstance();
		request.get("ddtr_answer_question", "id=3&q_answer=0-5 1-10", null);
		HttpRequest get = request.lastestHttpRequest;
		// The space is sent as %20, and GET puts the parameters after the '?'.
		assertEquals("http://127.0.0.1:1/ddtr/ddtr_answer_question?id=3&q_answer=0-5%201-10", get.getUrl());
		assertEquals("id=3&q_answer=0-5%201-10", get.getHeaders().get(ConnectionConfig.PARAM));
		// The signature is the MD5 of the secret key followed by the encoded parameters.
		assertEquals(MD5Good.hash(ConnectionConfig.SECRET_KEY + "id=3&q_answer=0-5%201-10"), get.getHeaders().get(ConnectionConfig.SIGNATURE));

		// POST keeps the URL bare and sends the encoded parameters as the body; only the space is
		// encoded, not "ạ".
		request.post("login", "username=Bạn Facebook", null);
		HttpRequest post = request.lastestHttpRequest;
		assertEquals("http://127.0.0.1:1/ddtr/login", post.getUrl());
		assertEquals("username=Bạn%20Facebook", post.getContent());
		assertEquals(MD5Good.hash(ConnectionConfig.SECRET_KEY + "username=Bạn%20Facebook"), post.getHeaders().get(ConnectionConfig.SIGNATURE));
	}

	@Test
	public void aConfigThatIsNotJsonIsToldAsAFailure() throws Exception {
		HeadlessGame.headless();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/config", exchange -> {
			// A JSON object cut off after its first key, sent with a matching length.
			byte[] body = "{\"zone\": ".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String config = ConnectionConfig.CONFIG;
		ConnectionConfig.CONFIG = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
		final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		try {
			Request.getInstance().loadConfig(new Request.LoadConfigState() {
				public void success() {
					heard.add("success");
				}

				public void fail() {
					heard.add("fail");
				}
			});
			// loadConfig must call fail, not success, and must do so within ten seconds.
			assertEquals("fail", heard.poll(10, TimeUnit.SECONDS));
		} finally {
			ConnectionConfig.CONFIG = config;
			server.stop(0);
		}
	}

	@Test
	public void failedAndCancelledRequestsReachTheCallersFailurePaths() {
		HeadlessGame.headless();
		final List<String> heard = new ArrayList<String>();
		realClient = MyClassReflection.getValue(Request.class, "httpClient", Request.getInstance(), HttpClient.class);
		// The same four calls run twice: first over a failed transport, then over a cancelled one.
		for (final boolean cancel : new boolean[] { false, true }) {
			MyClassReflection.setValue(Request.class, "httpClient", Request.getInstance(), new HttpClient() {
				@Override
				public void sendHttpRequest(HttpRequest httpRequest, HttpResponseListener listener) {
					if (cancel) {
						listener.cancelled();
					} else {
						listener.failed(new java.io.IOException("refused"));
					}
				}
			});
			Request.getInstance().login("", new Request.LoginState() {
				public void success(int id, String userName, String nickName) {
					heard.add("login success");
				}

				public void fail(String mess) {
					heard.add(mess);
				}
			});
			Request.getInstance().register("", new Request.RegisterState() {
				public void success(int id, int money, int lives) {
					heard.add("register success");
				}

				public void fail(String mess) {
					heard.add(mess);
				}
			});
			Request.getInstance().getInfo(new Request.InfoState() {
				public void success(int id, int money, int lives, int countPlay, boolean likefb, boolean rateStore, boolean shareFb,
						Request.CardGiftInfo giftInfo) {
					heard.add("info success");
				}

				public void fail() {
					heard.add("info fail");
				}
			});
			Request.getInstance().answer(1, 1, "0-200", new Request.AnswerCallback() {
				public void right() {
					heard.add("right");
				}

				public void wrong() {
					heard.add("wrong");
				}

				public void gift(int lives) {
					heard.add("gift");
				}

				public void giftCard(int cardAmount) {
					heard.add("card");
				}

				public void error(String err) {
					heard.add(err);
				}
			});
		}
		// For each mode, in order: login, register, info, answer. Login and register have their
		// own cancel messages, while info and answer report the same thing for both modes.
		assertEquals(List.of("Đăng nhập thất bại!", "Đăng ký thất bại!", "info fail", "Vui lòng kiểm tra kết nối mạng!",
				"Đăng nhập đã bị hủy!", "Đăng ký bị hủy!", "info fail", "Vui lòng kiểm tra kết nối mạng!"), heard);
	}
}

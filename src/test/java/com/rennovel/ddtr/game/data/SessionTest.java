/*
 * Checks that Session loads questions from a local HTTP server on the loopback address, which
 * answers each request to the question path with the test's reply string. load() starts the
 * session, then polls its state every 20 ms until it leaves LOADING or ten seconds pass. One test
 * sends sixteen questions and checks their numbers, slots, topics and answers; the other sends a
 * failed result.
 */
package com.rennovel.ddtr.game.data;

import static org.junit.Assert.assertEquals;

import com.rennovel.ddtr.HeadlessGame;
import com.rennovel.httpconnect.ConnectionConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SessionTest {

	private HttpServer server;
	private String reply;

	@Before
	public void serve() throws Exception {
		HeadlessGame.headless();
		// Port 0 lets the system choose a free port, which is then read back into MAIN_URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ddtr/ddtr_get_question", exchange -> {
			// reply is read when the request arrives, so each test sets it before calling load.
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		ConnectionConfig.MAIN_URL = "http://127.0.0.1:" + server.getAddress().getPort();
		ConnectionConfig.serviceName = "ddtr";
	}

	@After
	public void close() {
		server.stop(0);
	}

	private Session load() {
		Session session = new Session();
		session.load();
		// The ten-second limit makes a session stuck in LOADING fail the assertions instead of
		// hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (session.state == Session.State.LOADING && System.currentTimeMillis() < end) {
			HeadlessGame.sleep(0.02f);
		}
		return session;
	}

	@Test
	public void pairsTheQuestionsAndGivesFewerSlotsToLaterNumbers() {
		StringBuilder kind = new StringBuilder(), content = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			String sep = i == 0 ? "" : ",";
			kind.append(sep).append("{\"id\":").append(100 + i).append(",\"title\":\"Chủ đề ").append(i).append("\"}");
			content.append(sep).append("{\"id\":").append(i).append(",\"q_content\":\"Câu ").append(i)
					.append("\",\"q_answer\":[\"A\",\"B\",\"C\",\"D\"],\"q_correct\":").append(i % 4).append("}");
		}
		reply = "{\"result\":\"Success\",\"kind\":[" + kind + "],\"content\":[" + content + "]}";
		Session session = load();

		assertEquals(Session.State.LOADED, session.state);
		assertEquals(16, session.questions.size);
		// Indexed by question number, with index 0 unused. Question i gets number i/2+1, so
		// sixteen questions cover numbers 1 to 8, two each. For example, i=10 is number 6 with 3
		// slots, and i=15 is number 8 with 2 slots.
		int[] slots = { 0, 4, 4, 4, 4, 3, 3, 3, 2 };
		for (int i = 0; i < 16; i++) {
			Question question = session.questions.get(i);
			assertEquals(i / 2 + 1, question.number);
			assertEquals(slots[question.number], question.total_slot);
			// Question i is paired with topic i (id 100+i) and keeps q_correct i%4 as its right
			// answer.
			assertEquals(100 + i, question.tagId);
			assertEquals(i % 4, question.right);
		}
	}

	@Test
	public void aFailedReplyFailsTheSession() {
		reply = "{\"result\":\"failed\"}";
		assertEquals(Session.State.FAIL, load().state);
	}
}

/*
 * Stand-in for the game's server, which cannot be had here. A plain HTTP server on loopback that
 * answers the config document and every command the game sends (/{zone}/{cmd}), checks each
 * request's signature, and keeps users, sessions, money, lives and bonus flags in memory. It is
 * seeded from ddtr-server.json (or the file named by the setting ddtr.data).
 */
package com.rennovel.ddtr.standin;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonValue.ValueType;
import com.badlogic.gdx.utils.JsonWriter.OutputType;
import com.rennovel.httpconnect.ConnectionConfig;
import com.rennovel.httpconnect.MD5Good;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class GameServer {

	static final String ZONE = "ddtr";
	static final String COOKIE = "DDTRSESSION";
	static final int GIFT_LIVES = 1, GIFT_CARDS = 2;
	static final int LAST_QUESTION = 8;

	static class User {
		int id;
		String username, password, title, fbId;
		long money;
		int lives, countPlay;
		boolean like, share, rate, guest;
		JsonValue pendingGift;
	}

	final JsonValue data;
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<Integer, JsonValue> questions = new HashMap<Integer, JsonValue>();
	private final Random random = new Random();
	private HttpServer server;
	private String address;

	public GameServer(JsonValue data) {
		this.data = data;
		for (JsonValue topic : data.get("topics")) {
			int index = 0;
			for (JsonValue question : topic.get("questions")) {
				questions.put(topic.getInt("id") * 100 + index++, question);
			}
		}
		for (JsonValue seed : data.get("users")) {
			User user = newUser(seed.getString("username"), seed.getString("title"));
			user.password = seed.getString("password");
			user.money = seed.getLong("money");
		}
	}

	/**
	 * Runs the server on its own, at the port of the setting ddtr.port (a free one without it), so
	 * that its players outlive the game: start the game with -Dddtr.config set to the address printed.
	 */
	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(readData()).start(Integer.getInteger("ddtr.port", 0));
		System.out.println("ddtr.config=" + server.configUrl());
	}

	/**
	 * The data file named by the setting ddtr.data, else the one shipped beside this class.
	 */
	public static JsonValue readData() throws IOException {
		String path = System.getProperty("ddtr.data");
		if (path != null) {
			return new JsonReader().parse(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		}
		try (InputStream in = GameServer.class.getResourceAsStream("/ddtr-server.json")) {
			return new JsonReader().parse(in);
		}
	}

	/**
	 * Listens on loopback at the port (0 for a free one).
	 */
	public GameServer start(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		server.createContext("/", this::handle);
		server.start();
		address = loopback.getHostAddress() + ":" + server.getAddress().getPort();
		return this;
	}

	public String configUrl() {
		return "http://" + address + "/config";
	}

	public void stop() {
		server.stop(0);
	}

	private User newUser(String username, String title) {
		User user = new User();
		user.id = users.size() + 1;
		user.username = username;
		user.title = title;
		JsonValue start = data.get("new_user");
		user.money = start.getLong("money");
		user.lives = start.getInt("lives");
		JsonValue gift = data.get("card_gift_at_login");
		if (gift != null && !gift.isNull()) {
			user.pendingGift = card(gift.getString("type"), gift.getInt("amount"));
			user.pendingGift.addChild("message", new JsonValue(gift.getString("message", "")));
		}
		users.add(user);
		return user;
	}

	private User find(String username) {
		for (User user : users) {
			if (user.username.equals(username)) {
				return user;
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String raw;
		if ("POST".equals(exchange.getRequestMethod())) {
			raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		} else {
			raw = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
		}
		String path = exchange.getRequestURI().getPath();
		JsonValue reply;
		if (path.equals("/config")) {
			reply = config();
		} else if (!signed(exchange, raw)) {
			reply = failed("Sai chữ ký");
			send(exchange, 403, reply);
			return;
		} else if (path.startsWith("/" + ZONE + "/")) {
			reply = command(path.substring(ZONE.length() + 2), params(raw), exchange);
		} else {
			reply = failed("Không có lệnh này");
		}
		send(exchange, 200, reply);
	}

	private boolean signed(HttpExchange exchange, String raw) {
		try {
			return MD5Good.hash(ConnectionConfig.SECRET_KEY + raw).equals(exchange.getRequestHeaders().getFirst(ConnectionConfig.SIGNATURE));
		} catch (Exception e) {
			return false;
		}
	}

	private static Map<String, String> params(String raw) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, JsonValue reply) throws IOException {
		byte[] body = reply.toJson(OutputType.json).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonValue command(String cmd, Map<String, String> params, HttpExchange exchange) {
		if (cmd.equals("login")) {
			return login(params, exchange);
		} else if (cmd.equals("register")) {
			if (find(params.get("username")) != null) {
				return failed("Tài khoản đã tồn tại!");
			}
			User user = newUser(params.get("username"), params.get("username"));
			user.password = params.get("password");
			startSession(user, exchange);
			return success(object("id", user.id, "money", user.money, "lives", user.lives));
		} else if (cmd.equals("ddtr_get_prices_config")) {
			return data.get("prices");
		}
		User user = sessions.get(sessionOf(exchange));
		if (user == null) {
			return failed("Bạn chưa đăng nhập!");
		}
		if (cmd.equals("logout")) {
			sessions.remove(sessionOf(exchange));
			return success(null);
		} else if (cmd.equals("ddtr_get_userinfo")) {
			JsonValue reply = success(object("id", user.id, "money", user.money, "lives", user.lives,
					"bonus_like_facebook", user.like ? 1 : 0, "bonus_rate_store", user.rate ? 1 : 0,
					"bonus_share_facebook", user.share ? 1 : 0, "count_play", user.countPlay));
			if (user.pendingGift != null) {
				reply.addChild("gift_info", user.pendingGift);
				user.pendingGift = null;
			}
			return reply;
		} else if (cmd.equals("ddtr_update_money")) {
			user.money += Long.parseLong(params.get("money"));
			return success(null);
		} else if (cmd.equals("ddtr_bonus_free_lives")) {
			return bonus(user, Integer.parseInt(params.get("type")));
		} else if (cmd.equals("ddtr_get_question")) {
			return questions(user);
		} else if (cmd.equals("ddtr_select_kind_question")) {
			return success(null);
		} else if (cmd.equals("ddtr_answer_question")) {
			return answer(user, params);
		} else if (cmd.equals("ddtr_payment_card")) {
			// Billing stand-in: a card is never paid.
			return failed("Thẻ không hợp lệ hoặc đã được sử dụng!");
		} else if (cmd.equals("ddtr_get_top_player")) {
			List<User> top = new ArrayList<User>(users);
			top.sort((a, b) -> Long.compare(b.money, a.money));
			JsonValue content = new JsonValue(ValueType.array);
			for (User u : top.subList(0, Math.min(10, top.size()))) {
				content.addChild(object("id", u.id, "title", u.title, "money", u.money));
			}
			return success(content);
		} else if (cmd.equals("get_message")) {
			JsonValue content = new JsonValue(ValueType.array);
			int id = 1;
			for (JsonValue message : data.get("messages")) {
				content.addChild(object("id", id++, "content", message.getString("content"), "time", message.getLong("time")));
			}
			return success(content);
		} else if (cmd.equals("get_card_gift")) {
			return success(card(params.get("type"), Integer.parseInt(params.get("amount"))));
		}
		return failed("Không có lệnh này");
	}

	private JsonValue login(Map<String, String> params, HttpExchange exchange) {
		String type = params.get("type");
		String username = params.get("username");
		User user = null;
		if ("1".equals(type)) {
			user = find(username);
			if (user == null || user.password == null || !user.password.equals(params.get("password"))) {
				return failed("Sai tên đăng nhập hoặc mật khẩu!");
			}
		} else if ("2".equals(type)) {
			for (User u : users) {
				if (params.get("id").equals(u.fbId)) {
					user = u;
				}
			}
			if (user == null) {
				user = newUser("fb" + params.get("id"), username);
				user.fbId = params.get("id");
			}
		} else if ("3".equals(type)) {
			user = find(username);
			if (user == null || !user.guest) {
				user = newUser("guest" + (users.size() + 1), "Khách " + (users.size() + 1));
				user.guest = true;
			}
		} else {
			return failed("Kiểu đăng nhập không đúng!");
		}
		startSession(user, exchange);
		return success(object("id", user.id, "username", user.username, "title", user.title));
	}

	private void startSession(User user, HttpExchange exchange) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
	}

	private static String sessionOf(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE)) {
					return kv[1];
				}
			}
		}
		return "";
	}

	private JsonValue bonus(User user, int type) {
		JsonValue prices = data.get("prices");
		if (type == 0 && !user.like) {
			user.like = true;
			user.lives += prices.getInt("freelives_like_facebook");
		} else if (type == 1 && !user.share) {
			user.share = true;
			user.lives += prices.getInt("freelives_share_facebook");
		} else {
			return failed("Bạn đã nhận lượt chơi này rồi!");
		}
		return success(object("lives", user.lives));
	}

	/**
	 * Sixteen questions: for each number 1 to 8, one from each of two different topics.
	 */
	private JsonValue questions(User user) {
		user.countPlay++;
		user.lives = Math.max(0, user.lives - 1);
		JsonValue kinds = new JsonValue(ValueType.array);
		JsonValue content = new JsonValue(ValueType.array);
		Array<JsonValue> topics = new Array<JsonValue>();
		for (JsonValue topic : data.get("topics")) {
			topics.add(topic);
		}
		for (int number = 1; number <= LAST_QUESTION; number++) {
			topics.shuffle();
			for (int i = 0; i < 2; i++) {
				JsonValue topic = topics.get(i);
				int index = number - 1;
				JsonValue question = topic.get("questions").get(index);
				kinds.addChild(object("id", topic.getInt("id"), "title", topic.getString("title")));
				JsonValue q = object("id", topic.getInt("id") * 100 + index, "q_content", question.getString("q_content"),
						"q_correct", question.getInt("q_correct"));
				q.addChild("q_answer", copy(question.get("q_answer")));
				content.addChild(q);
			}
		}
		JsonValue reply = success(content);
		reply.addChild("kind", kinds);
		return reply;
	}

	/**
	 * Success when money lies on the right answer; a gift on the last question as the data says.
	 */
	private JsonValue answer(User user, Map<String, String> params) {
		JsonValue question = questions.get(Integer.parseInt(params.get("id")));
		if (question == null) {
			return failed("Không có câu hỏi này");
		}
		boolean right = false;
		for (String bet : params.get("q_answer").split(",")) {
			String[] slotAmount = bet.split("-");
			if (slotAmount.length == 2 && Integer.parseInt(slotAmount[0]) == question.getInt("q_correct")
					&& Integer.parseInt(slotAmount[1]) > 0) {
				right = true;
			}
		}
		if (!right) {
			return failed("Sai rồi");
		}
		JsonValue reply = success(null);
		String gift = data.getString("gift", "none");
		if (Integer.parseInt(params.get("q_no")) == LAST_QUESTION) {
			if (gift.equals("lives")) {
				int lives = data.getInt("gift_lives");
				user.lives += lives;
				reply.addChild("gift_info", object("type", GIFT_LIVES, "lives", lives));
			} else if (gift.equals("card")) {
				reply.addChild("gift_info", object("type", GIFT_CARDS, "amount", data.getInt("gift_card_amount")));
			}
		}
		return reply;
	}

	private JsonValue card(String type, int amount) {
		return object("id", random.nextInt(100000), "type", type, "amount", amount,
				"pin", digits(13), "serial", digits(11));
	}

	private String digits(int count) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	private JsonValue config() {
		JsonValue config = data.get("config");
		JsonValue reply = object("server_primary_host", address, "server_backup_host", address, "zone", ZONE,
				"max_version", config.getInt("max_version"), "check_update", config.getBoolean("check_update"),
				"must_update", config.getInt("must_update"), "payment_permision", config.getBoolean("payment_permision"));
		reply.addChild("payment_method", copy(config.get("payment_method")));
		return reply;
	}

	private static JsonValue success(JsonValue content) {
		JsonValue reply = object("result", "Success");
		if (content != null) {
			reply.addChild("content", content);
		}
		return reply;
	}

	private static JsonValue failed(String message) {
		return object("result", "failed", "message", message);
	}

	/**
	 * A detached copy, as adding a value to another tree relinks it.
	 */
	private static JsonValue copy(JsonValue value) {
		return new JsonReader().parse(value.toJson(OutputType.json));
	}

	private static JsonValue object(Object... keyValues) {
		JsonValue object = new JsonValue(ValueType.object);
		for (int i = 0; i < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			JsonValue child;
			if (value instanceof String) {
				child = new JsonValue((String) value);
			} else if (value instanceof Boolean) {
				child = new JsonValue((Boolean) value);
			} else {
				child = new JsonValue(((Number) value).longValue());
			}
			object.addChild((String) keyValues[i], child);
		}
		return object;
	}
}

/*
 * Wraps the calls a game client makes to its backend. Each public call builds a form-style
 * parameter string and hands it to get or post, which prefix the base URL and service name from
 * ConnectionConfig, add an MD5 signature header and send through the HttpClient. Most listeners
 * parse the JSON body with libGDX JsonReader and turn its "result", "content" and "message" fields
 * into typed callback calls. loadConfig runs on its own thread and rewrites static fields of
 * ConnectionConfig and GameConfig, so the base URL and service name used by later get and post
 * calls depend on it having finished. One shared instance comes from getInstance.
 */
package com.rennovel.httpconnect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.ddtr.game.data.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public class Request {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Request INSTANCE;
	private HttpClient httpClient;
	float timeout = 0;	
	/**
	 * Overwritten by every get and post just before sending, so it holds whichever request went
	 * out most recently, whatever method sent it.
	 */
	public HttpRequest lastestHttpRequest;
	
	private Request() {
		httpClient = new DefaultHttpClient();
	}

	public static Request getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Request();
		}
		return INSTANCE;
	}
	
	/**
	 * Field initializer runs inside the private constructor, so Gdx.app must already exist when
	 * getInstance is first called; LoadConfigRun stores the backup host here under "backupurl".
	 */
	Preferences refPref = Gdx.app.getPreferences(Request.class.getName());

	/**
	 * Only spaces are encoded ("a b" becomes "a%20b"); callers must encode any other reserved
	 * characters themselves. The same string goes after "?" in the URL, into the PARAM header and
	 * into the signature, so with empty params the URL simply ends in "?".
	 */
	public void get(String cmd, String params, final HttpResponseListener httpResponseListener) {

		String param = params.replace(" ", "%20");
		String serviceUrl = ConnectionConfig.MAIN_URL + "/" + ConnectionConfig.serviceName + "/" + cmd + "?" + param;
		HttpRequest httpRequest = new HttpRequest(Net.HttpMethods.GET);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");		
		httpRequest.setHeader(ConnectionConfig.SIGNATURE, getSignature(param));
		httpRequest.setHeader(ConnectionConfig.PARAM, param);
		httpRequest.setUrl(serviceUrl);
		lastestHttpRequest = httpRequest;
		httpClient.sendHttpRequest(httpRequest, httpResponseListener);

	}

	/**
	 * Same preparation as get, but the encoded parameters travel as the body and the URL has no
	 * query string. The signature covers the %20 form, not the caller's raw text.
	 */
	public void post(String cmd, String params, final HttpResponseListener httpResponseListener) {
		String param = params.replace(" ", "%20");
		String serviceUrl = ConnectionConfig.MAIN_URL + "/" + ConnectionConfig.serviceName + "/" + cmd;
		HttpRequest httpRequest = new HttpRequest(Net.HttpMethods.POST);
		httpRequest.setUrl(serviceUrl);
		httpRequest.setContent(param);
		httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");		
		httpRequest.setHeader(ConnectionConfig.SIGNATURE, getSignature(param));
		httpRequest.setHeader(ConnectionConfig.PARAM, param);
		lastestHttpRequest = httpRequest;
		httpClient.sendHttpRequest(httpRequest, httpResponseListener);
	}

	// MD5 of the secret key followed by the request parameters; empty on failure.
	private String getSignature(String param) {
		try {
			return MD5Good.hash(ConnectionConfig.SECRET_KEY + param);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Runs LoadConfigRun with test false, so the remote config may replace the main URL and zone;
	 * success or fail is then called on that background thread, not the caller's.
	 */
	public void loadConfig(LoadConfigState loadConfig) {
		Thread run = new Thread(new LoadConfigRun(false,loadConfig));
		run.start();
	}

	/**
	 * Sends "money=<n>" and ignores the response, any failure and cancellation alike.
	 */
	public void updateMoney(int money) {
		String url = "money=" + money;
		post("ddtr_update_money", url, new HttpResponseListener() {

			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {

			}

			@Override
			public void failed(Throwable t) {

			}

			@Override
			public void cancelled() {

			}
		});
	}

	/**
	 * fail is reported when the body yields no JSON value; success only after every recognised key
	 * has been applied.
	 */
	public interface LoadConfigState {
		public void success();

		public void fail();
	}

	/**
	 * When test is true the primary host and zone are ignored and the backup host becomes MAIN_URL
	 * instead.
	 */
	class LoadConfigRun implements Runnable {
		LoadConfigState state;
		boolean test;

		public LoadConfigRun(boolean test, LoadConfigState s) {
			this.test = test;
			this.state = s;
		}

		public void run() {
			// Blocking fetch on this worker thread through DefaultHttpConnection, with no
			// signature and an empty parameter string.
			String jsonString = DefaultHttpConnection.get(ConnectionConfig.CONFIG, "");

			JsonReader jsonReader = new JsonReader();
			JsonValue JV = null;
			try {
				JV = jsonReader.parse(jsonString);
			} catch (SerializationException e) {
				// Not JSON: told as a failure like an empty answer.
				e.printStackTrace();
			}
			// Covers both a caught parse error and a parse that returned no value.
			if (JV == null) {
				state.fail();
				return;
			}

			if (!test && JV.has("server_primary_host")) {
				String url = JV.getString("server_primary_host");
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
				ConnectionConfig.MAIN_URL = url;
			}

			if (!test && JV.has("zone")) {
				ConnectionConfig.serviceName = JV.getString("zone");
			}

			if (JV.has("server_backup_host")) {
				String url = JV.getString("server_backup_host");
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
				ConnectionConfig.BACK_UP_URL_HOST = url;
				// Flushed right away so the stored backup host survives a restart.
				refPref.putString("backupurl", url);
				refPref.flush();
				// In test mode the backup host is the base for every later get and post.
				if (test) {
					ConnectionConfig.MAIN_URL = url;
				}
			}

			if (JV.has("max_version")) {
				ConnectionConfig.versionInServer = JV.getInt("max_version");
			}
			if (JV.has("check_update")) {
				ConnectionConfig.checkUpdate = JV.getBoolean("check_update");
			}
			if (JV.has("must_update")) {
				ConnectionConfig.mustUpdate = JV.getInt("must_update");
			}

			// Both keys must be present. Flags are only ever set to true here, so a method dropped
			// from a later config keeps its earlier true value for the life of the process.
			if (JV.has("payment_permision") && JV.has("payment_method")) {
				boolean per = JV.getBoolean("payment_permision");
				String[] arrs = JV.get("payment_method").asStringArray();
				if (per) {
					for (String s : arrs) {
						if (s.equalsIgnoreCase("PAYMENT_CARD")) {
							GameConfig.PAYMENT_CARD = true;
						} else if (s.equalsIgnoreCase("PAYMENT_SMS")) {
							GameConfig.PAYMENT_SMS = true;
						} else if (s.equalsIgnoreCase("PAYMENT_IAP")) {
							GameConfig.PAYMENT_IAP = true;
						}
					}
				}
			}
			// Reached even when none of the optional keys appear, leaving the existing static
			// values untouched.
			state.success();
		}
	}

	/**
	 * Empty parameters; the raw response goes straight to the caller's listener.
	 */
	public void loadPaymentConfig(HttpResponseListener  httpResponseListener) {
		get("ddtr_get_prices_config", "", httpResponseListener);
	}

	/**
	 * Posts an empty body and ignores the outcome.
	 */
	public void logout() {
		String url = "";
		post("logout", url, new HttpResponseListener() {

			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {

			}

			@Override
			public void failed(Throwable t) {

			}

			@Override
			public void cancelled() {

			}
		});

	}

	/**
	 * Filled from the top-level "gift_info" object in getInfo, which sets message too, and from
	 * "content" in getCardGift, which leaves message null.
	 */
	public static class CardGiftInfo {
		public int id;
		public String pin;
		public String serial;
		public int amount;
		public String cardType;
		public String message;
	}

	public interface InfoState {
		public void success(int id, int money, int lives,int countPlay, boolean likefb, boolean rateStore, boolean shareFb, CardGiftInfo giftInfo);

		public void fail();
	}

	/**
	 * Posts no parameters. A reply without "content" calls fail; otherwise the numbers come from
	 * "content" and the optional gift from the top level.
	 */
	public void getInfo(final InfoState infoState) {
		String url = "";
		post("ddtr_get_userinfo", url, new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String result = httpResponse.getResultAsString();
				JsonReader reader = new JsonReader();
				JsonValue rv = reader.parse(result);
				JsonValue content = rv.get("content");
				if (content != null) {
					int id = content.getInt("id");
					int money = content.getInt("money");
					int lives = content.getInt("lives");
					boolean likefb = false, rateStore = false , shareFb = false;
					// Each bonus flag is true only when its value is exactly 1; 0 or 2 both give
					// false.
					if (content.getInt("bonus_like_facebook") == 1) {
						likefb = true;
					}

					if (content.getInt("bonus_rate_store") == 1) {
						rateStore = true;
					}

					if (content.getInt("bonus_share_facebook") == 1) {
						shareFb = true;
					}
					int countPlay = content.getInt("count_play");
					CardGiftInfo cardGiftInfo = null;
					// Read from the top-level reply, next to "content" rather than inside it; when
					// absent, success receives a null gift.
					JsonValue giftinfo = rv.get("gift_info");
					if (giftinfo != null) {
						cardGiftInfo = new CardGiftInfo();
						cardGiftInfo.id = giftinfo.getInt("id");
						cardGiftInfo.pin = giftinfo.getString("pin");
						cardGiftInfo.serial = giftinfo.getString("serial");
						cardGiftInfo.amount = giftinfo.getInt("amount");
						cardGiftInfo.message = giftinfo.getString("message");
						cardGiftInfo.cardType = giftinfo.getString("type");
					}
					
					infoState.success(id, money, lives, countPlay, likefb, rateStore, shareFb, cardGiftInfo);
				} else {
					infoState.fail();
				}

			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();

				infoState.fail();
			}

			@Override
			public void cancelled() {

				infoState.fail();
			}
		});

	}

	public interface LoginState {
		public void success(int id, String userName, String nickName);

		public void fail(String mess);
	}

	/**
	 * url is a ready-made parameter string from the caller. On success the "title" field is passed
	 * as the nickName argument.
	 */
	public void login(String url, final LoginState state) {
		post("login", url, new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String result = httpResponse.getResultAsString();
				JsonReader reader = new JsonReader();
				JsonValue rv = reader.parse(result);
				JsonValue content = rv.get("content");
				if (content != null) {
					int id = content.getInt("id");
					String userName = content.getString("username");
					String title = content.getString("title");
					state.success(id, userName, title);
				} else {
					// Without "content" the server's own "message" is shown to the user.
					state.fail(rv.getString("message"));
				}

			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();

				// Network failure and cancellation each get their own fixed message instead of one
				// from the server.
				state.fail("Đăng nhập thất bại!");
			}

			@Override
			public void cancelled() {

				state.fail("Đăng nhập đã bị hủy!");
			}
		});
	}

	public interface RegisterState {
		public void success(int id, int money, int lives);

		public void fail(String mess);
	}

	/**
	 * Same parsing pattern as login: "content" present means success with id, money and lives,
	 * otherwise the server "message" goes to fail.
	 */
	public void register(String url, final RegisterState state) {
		post("register", url, new HttpResponseListener() {

			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String result = httpResponse.getResultAsString();
				JsonReader reader = new JsonReader();
				JsonValue rv = reader.parse(result);
				JsonValue content = rv.get("content");
				if (content != null) {
					int id = content.getInt("id");
					int money = content.getInt("money");
					int lives = content.getInt("lives");
					state.success(id, money, lives);
				} else {
					state.fail(rv.getString("message"));
				}

			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();
				state.fail("Đăng ký thất bại!");
			}

			@Override
			public void cancelled() {
				state.fail("Đăng ký bị hủy!");
			}
		});
	}

	/**
	 * Sends "type=<free_type>" and ignores the outcome.
	 */
	public void updateLiveFree(int free_type) {
		post("ddtr_bonus_free_lives", "type=" + free_type, new HttpResponseListener() {

			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {

			}

			@Override
			public void failed(Throwable t) {

			}

			@Override
			public void cancelled() {

			}
		});
	}

	/**
	 * A correct answer that carries a gift calls gift or giftCard instead of right, so callers
	 * must treat all three as a correct answer.
	 */
	public static interface AnswerCallback {
		public void right();

		public void wrong();

		public void gift(int lives);
		
		public void giftCard(int cardAmount);

		public void error(String err);
	}

	

	/**
	 * Example query: id 7, question 3, answer "B" gives "id=7&q_no=3&q_answer=B".
	 */
	public void answer(int ID, int question_number, String answer, final AnswerCallback callback) {
		String url = "id=" + ID + "&q_no=" + question_number + "&q_answer=" + answer;
		get("ddtr_answer_question", url, new HttpResponseListener() {

			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String content = httpResponse.getResultAsString();
				JsonReader reader = new JsonReader();
				JsonValue rv = reader.parse(content);
				String result = rv.getString("result");
				// Comparison ignores case; a result other than "Success" or "failed" calls no
				// callback at all.
				if (result.equalsIgnoreCase("Success")) {
					if (rv.has("gift_info")) {
						JsonValue gift = rv.get("gift_info");
						int type = gift.getInt("type");
						// Lives are added to UserInfo before the callback, so a player with 3
						// lives gifted 2 already shows 5 when gift runs.
						if (type == GameConfig.GIFT_LIVES) {
							int lives = gift.getInt("lives");
							UserInfo.getInstance().setLife(UserInfo.getInstance().getLife() + lives);
							callback.gift(lives);
						}else if(type == GameConfig.GIFT_CARDS){
							int cardAmount = gift.getInt("amount");
							callback.giftCard(cardAmount);
						}
					} else {
						callback.right();
					}
				} else if (result.equalsIgnoreCase("failed")) {
					callback.wrong();
				}

			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();
				callback.error("Vui lòng kiểm tra kết nối mạng!");
			}

			@Override
			public void cancelled() {
				callback.error("Vui lòng kiểm tra kết nối mạng!");
			}
		});
	}

	public void getQuestion(int res_type, int res_id, HttpResponseListener httpResponseListener) {
		get("ddtr_get_question", "", httpResponseListener);
	}

	public interface CardRequestCallback {
		public void success(int lives);

		public void fail(String err);
	}

	/**
	 * Values are joined without encoding beyond spaces, e.g.
	 * "pin=123&serial=456&type=X&ref_code=Y". A "Success" reply reports the top-level "lives";
	 * "failed" forwards the server message.
	 */
	public void requestCard(String pin, String serial, String cardType, String invitationCode,
			final CardRequestCallback callback) {

		String url = "pin=" + pin;
		url += "&serial=" + serial;
		url += "&type=" + cardType;
		url += "&ref_code=" + invitationCode;
		post("ddtr_payment_card", url, new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String content = httpResponse.getResultAsString();
				JsonReader reader = new JsonReader();
				JsonValue rv = reader.parse(content);
				String result = rv.getString("result");
				if (result.equalsIgnoreCase("Success")) {
					callback.success(rv.getInt("lives"));
				} else if (result.equalsIgnoreCase("failed")) {
					callback.fail(rv.getString("message"));
				}
			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();
				callback.fail("Vui lòng kiểm tra kết nối mạng");
			}

			@Override
			public void cancelled() {
				callback.fail("Vui lòng kiểm tra kết nối mạng");
			}
		});
	}

	public static interface TopUserCallback {
		public void success(Array<TopUserInfo> infos);

		public void fail();
	}

	/**
	 * name is filled from the server's "title" field.
	 */
	public static class TopUserInfo {
		public int ID;
		public String name;
		public int money;
	}

	/**
	 * Each element of the "content" array becomes one entry, kept in server order; an empty array
	 * gives an empty list passed to success.
	 */
	public void requestTopUser(final TopUserCallback callback) {

		get("ddtr_get_top_player", "", new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String content = httpResponse.getResultAsString();
				JsonReader reader = new JsonReader();
				JsonValue rv = reader.parse(content);
				String result = rv.getString("result");
				if (result.equalsIgnoreCase("Success")) {
					JsonValue content1 = rv.get("content");
					Array<TopUserInfo> information = new Array<TopUserInfo>();
					for (JsonValue o : content1) {
						TopUserInfo toi = new TopUserInfo();
						toi.ID = o.getInt("id");
						toi.name = o.getString("title");
						toi.money = o.getInt("money");
						information.add(toi);
					}
					callback.success(information);
				} else if (result.equalsIgnoreCase("failed")) {
					callback.fail();
				}
			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();
				callback.fail();
			}

			@Override
			public void cancelled() {
				callback.fail();
			}
		});
	}

	/**
	 * date is built with Date(long), which reads "time" as milliseconds since the epoch, so a
	 * value of 1000 means one second after it.
	 */
	public static class MessageInfo {
		public int ID;
		public String content;
		public Date date;
	}

	public static interface GetMessageCallback {
		public void success(ArrayList<MessageInfo> infos);

		public void fail();
	}

	/**
	 * Same shape as requestTopUser, but the entries go into a java.util.ArrayList.
	 */
	public void getMessage(final GetMessageCallback callback) {

		get("get_message", "", new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String content = httpResponse.getResultAsString();
				JsonReader reader = new JsonReader();
				JsonValue rv = reader.parse(content);
				String result = rv.getString("result");
				if (result.equalsIgnoreCase("Success")) {
					JsonValue content1 = rv.get("content");
					ArrayList<MessageInfo> information = new ArrayList<MessageInfo>();
					for (JsonValue o : content1) {
						MessageInfo mi = new MessageInfo();
						mi.ID = o.getInt("id");
						mi.content = o.getString("content");
						mi.date = new Date(o.getLong("time"));
						information.add(mi);
					}
					callback.success(information);
				} else if (result.equalsIgnoreCase("failed")) {
					callback.fail();
				}
			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();
				callback.fail();
			}

			@Override
			public void cancelled() {
				callback.fail();
			}
		});
	}

	public static interface GetCardGiftCallback {
		public void success(CardGiftInfo info);

		public void fail(String mess);
	}

	/**
	 * Sends "type=<type>&amount=<n>". A network failure or cancellation passes an empty message to
	 * fail, unlike the other calls, which pass fixed text.
	 */
	public void getCardGift(String type, int amount, final GetCardGiftCallback callback) {
		String url = "type=" + type;
		url += "&amount=" + amount;
		get("get_card_gift", url, new HttpResponseListener() {
			@Override
			public void handleHttpResponse(HttpResponse httpResponse) {
				String content = httpResponse.getResultAsString();
				JsonReader reader = new JsonReader();
				JsonValue rv = reader.parse(content);
				String result = rv.getString("result");
				if (result.equalsIgnoreCase("Success")) {
					JsonValue content1 = rv.get("content");
					CardGiftInfo info = new CardGiftInfo();
					info.id = content1.getInt("id");
					info.pin = content1.getString("pin");
					info.serial = content1.getString("serial");
					info.amount = content1.getInt("amount");
					info.cardType = content1.getString("type");
					callback.success(info);
				} else if (result.equalsIgnoreCase("failed")) {
					callback.fail(rv.getString("message"));
				}
			}

			@Override
			public void failed(Throwable t) {
				t.printStackTrace();
				callback.fail("");
			}

			@Override
			public void cancelled() {
				callback.fail("");
			}
		});
	}
}

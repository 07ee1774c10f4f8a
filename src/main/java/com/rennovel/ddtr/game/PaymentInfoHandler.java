/*
 * Fetches payment settings from a server and copies them into static GameConfig fields, retrying
 * until one request succeeds. The constructor runs on the first getInstance call and takes the
 * card reference code from the "sub_channel=" line of channel.properties. Each update turns the
 * frame's seconds into milliseconds and acts by state, but only PENDING does any work: it waits
 * out the delay, sends the request and moves to LOADING. The listener then sets FINISH on success
 * or PENDING on failure or cancellation. reset() starts the cycle so that the first request goes
 * out on the next update.
 */
package com.rennovel.ddtr.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.rennovel.ddtr.game.data.GameConfig;
import com.rennovel.httpconnect.Request;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class PaymentInfoHandler implements IUpdateHandler {

	private enum State {
		NONE, PENDING, LOADING, FINISH;
	}

	/**
	 * Volatile because the HTTP listener callbacks write this field while update() reads it.
	 */
	private volatile State state = State.NONE;
	private long counter;
	/**
	 * Milliseconds to wait in PENDING between attempts, so 10 seconds.
	 */
	private final static long _PENDING_DELAY = 10000;
	private static PaymentInfoHandler instance;

	/**
	 * Created lazily, so channel.properties is read the first time this is called.
	 */
	public static final PaymentInfoHandler getInstance() {
		if (instance == null) {
		instance = new PaymentInfoHandler();
	}
	return instance;
}

	private PaymentInfoHandler() {
		FileHandle handle = Gdx.files.internal("channel.properties");
		String[] subs = handle.readString().split("\n");
		for (String string : subs) {
			if (string.startsWith("sub_channel=")) {
				// replaceAll strips the key and trim drops spaces and a trailing carriage return,
				// so "sub_channel= abc \r" gives "abc"; only the first matching line is used, and
				// with none CARD_REFCODE is left as it was.
				String refCode = string.replaceAll("sub_channel=", "").trim();
				GameConfig.CARD_REFCODE = refCode;
				break;
			}
		}
	}

	@Override
	public void update(float delta) {
		// Truncates, so a frame of 0.0167 s counts as 16 ms.
		long millis = (long) (1000 * delta);
		switch (state) {
		case NONE:
			none(millis);
			break;
		case PENDING:
			pending(millis);
			break;
		case LOADING:
			loading(millis);
			break;
		case FINISH:
			finish(millis);
			break;
		default:
			break;
		}

	}

	private void pending(long delta) {
		counter += delta;
		// After reset() the counter already equals the delay, so the first pending frame loads at
		// once.
		if (counter >= _PENDING_DELAY) {
			load();
			state = State.LOADING;
			// Zeroed here so that a failed attempt, which returns to PENDING, waits the full 10000
			// ms before the next request.
			counter = 0;
		}
	}

	private void none(long delta) {
	}

	private void loading(long delta) {
	}

	private void finish(long delta) {

	}

	private void load() {
		// use Request to load from server
		Request.getInstance().loadPaymentConfig(new Net.HttpResponseListener() {
			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				JsonReader reader = new JsonReader();
				JsonValue value = reader.parse(httpResponse.getResultAsString());
				GameConfig.ADDRESS = value.getString("sms_number_buylives");
				GameConfig.PAID = value.getInt("sms_prices_buylives");
				GameConfig.LIVES = value.getInt("sms_lives_buylives");
				GameConfig.FREE_LIKE_WHEN_LIKE_FACEBOOK = value
						.getInt("freelives_like_facebook");
				GameConfig.FREE_LIKE_WHEN_SHARE_FACEBOOK = value
						.getInt("freelives_share_facebook");

				GameConfig.CARD_LIVE_BUYLIVES = value.getString("card_lives_buylives");
				GameConfig.CARD_PRICE_BUYLIVES = value.getString("card_prices_buylives");
				
				// FINISH does nothing in update, so no further requests are made until reset() is
				// called again.
				state = State.FINISH;
			}

			@Override
			public void failed(Throwable t) {
				// Goes back to PENDING with the counter at 0, so the retry comes about 10 seconds
				// later.
				state = State.PENDING;
			}

			@Override
			public void cancelled() {
				state = State.PENDING;
			}
		});
	}

	@Override
	public void reset() {
		state = State.PENDING;
		// Starting at the full delay skips the first wait.
		counter = _PENDING_DELAY;
	}
}

/*
 * After each reset(), asks the server for the user's info every 2 seconds for 30 seconds and
 * copies money, lives, play count and pending card gift into UserInfo. A toast shows the new life
 * count when it differs from the stored value.
 */
package com.rennovel.ddtr.game;

import com.rennovel.ddtr.game.data.UserInfo;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.httpconnect.Request;
import com.jaldevo.andgdx.handler.IUpdateHandler;

public class SmsLifeHandler implements IUpdateHandler {

	private float timeout;
	private static SmsLifeHandler instance;
	private float delay;
	private boolean active;

	public static SmsLifeHandler getInstance() {
		if (instance == null) {
			instance = new SmsLifeHandler();
		}
		return instance;
	}

	private SmsLifeHandler() {

	}

	@Override
	public void update(float delta) {
		if (active) {
			timeout += delta;
			delay += delta;

			// Delay adds up frame deltas, so each request goes out on the first frame past every 2
			// s mark, about fifteen in the 30 s window.
			if (delay >= 2) {
				delay = 0;
				request();
			}

			if (timeout >= 30) {
				timeout = 0;
				active = false;
			}
		}
	}

	@Override
	public void reset() {
		active = true;

		// Starting at 2 makes the first update send a request at once.
		delay = 2;
		timeout = 0;
	}
	
	private void request() {
		Request.getInstance()
		.getInfo(new Request.InfoState() {

			@Override
			public void success(int id,int money, int lives,
					int countplay, boolean like,
					boolean rate, boolean share, Request.CardGiftInfo cardGiftInfo) {
				// Read before overwriting so the server value can be compared with the old one.
				int cLives = UserInfo.getInstance().getLife();
				UserInfo.getInstance()
				.setMoney(money);
				UserInfo.getInstance().setLife(
						lives);
				UserInfo.getInstance()
				.setCountPlay(countplay);
				UserInfo.getInstance().pendingCardGiftInfo = cardGiftInfo;
				
				if(lives != cLives) {
					GamePlatform.gameToastProvider.toast("Số mạng hiện tại của bạn là "+UserInfo.getInstance().getLife(), 2f);
				}
			}

			@Override
			public void fail() {
				
			}
		});
	}

}

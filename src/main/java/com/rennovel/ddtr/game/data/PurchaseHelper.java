/*
 * Buys lives in two ways. purchaseSms asks the device to send an SMS whose address and body
 * getSmsInfor picks from the SIM operator code and GameConfig; its handlers only reset the SMS
 * life handler or show toasts. purchaseCard sends a card's pin, serial and type name to the
 * server. On success it tells the callback and adds the granted lives to UserInfo; setCallback is
 * needed before that reply arrives.
 */
package com.rennovel.ddtr.game.data;

import com.rennovel.ddtr.game.SmsLifeHandler;
import com.rennovel.ddtr.platform.DeviceProvider;
import com.rennovel.ddtr.platform.GamePlatform;
import com.rennovel.httpconnect.Request;

public class PurchaseHelper {

	public static enum CardType {
		viettel, mobifone, vinaphone, gate, vcoin, zing
	}

	public static final int PURCHASE_SMS = 0;
	public static final int PURCHASE_CARD = 1;

	public static class SmsInfor {
		public String address;
		public String body;
		public boolean refCode;
		public int lives;
		public int paid;
	}

	PurchaseHelperCallback purchaseHelperCallback;

	public static interface PurchaseHelperCallback {
		public void success(int type, String message);

		public void error(String message);
	}

	public PurchaseHelper setCallback(PurchaseHelperCallback callback) {
		this.purchaseHelperCallback = callback;
		return this;
	}

	public void purchaseSms() {
		SmsInfor smsInfor = getSmsInfor();
		GamePlatform.deviceProvider.smsTo(smsInfor.address, smsInfor.body, smsInfor.refCode, new DeviceProvider.SmsState() {
			@Override
			public void sent() {
				// A sent SMS resets the SMS life handler; this method adds no lives itself.
				SmsLifeHandler.getInstance().reset();
			}

			@Override
			public void delivered() {
				GamePlatform.gameToastProvider.toast("...", 2);
			}

			@Override
			public void fail() {
				GamePlatform.gameToastProvider.toast("Có lỗi xảy ra vui lòng kiểm tra lại tài khoản", 2);
			}
		});
	}

	public void purchaseCard(String serial, String pin, CardType type) {
		Request.getInstance().requestCard(pin, serial, type.toString(), GameConfig.CARD_REFCODE,
				new Request.CardRequestCallback() {
					@Override
					public void success(int live) {
						purchaseHelperCallback.success(PURCHASE_CARD,
								"Nạp thẻ thành công, bạn đã nhận được " + live + " lượt chơi!");
						// The callback runs before the lives are added, so during it UserInfo
						// still shows the old count.
						UserInfo.getInstance().setLife(UserInfo.getInstance().getLife() + live);
					}

					@Override
					public void fail(String error) {
						purchaseHelperCallback.error(error);
					}
				});
	}

	public SmsInfor getSmsInfor() {
		String simCarrier = GamePlatform.deviceProvider.getSimOperator();
		SmsInfor smsInfor = null;

		// With no SIM operator code, the method returns null.
		if (simCarrier == null) {
			smsInfor = null;
		} else {
			smsInfor = new SmsInfor();
			smsInfor.lives = GameConfig.LIVES;
			smsInfor.paid = GameConfig.PAID;

			// viettel
			if (simCarrier.equalsIgnoreCase("45204")) {

				smsInfor.address = "9029";
				// Example with PAID 10000 and game ID 42: this gives "MW 10000 VTV NAP 42/", while
				// the next two branches divide PAID by 1000 and give "MW VTV NAP10 42/".
				smsInfor.body = GameConfig.BODY_VIETTEL_PRE + GameConfig.PAID + GameConfig.BODY_VIETTEL_LAS
						+ UserInfo.getInstance().getGameID() + "/";
				smsInfor.refCode = true;

			} else
			// mobi
			if (simCarrier.equalsIgnoreCase("45201")) {
				smsInfor.address = "9029";
				smsInfor.body = GameConfig.BODY_MOBI_PRE + GameConfig.PAID / 1000 + GameConfig.BODY_MOBI_LAS
						+ UserInfo.getInstance().getGameID() + "/";
				smsInfor.refCode = true;
			} else
			// vina
			if (simCarrier.equalsIgnoreCase("45202")) {
				smsInfor.address = "9029";
				smsInfor.body = GameConfig.BODY_VINA_PRE + GameConfig.PAID / 1000 + GameConfig.BODY_VINA_LAS
						+ UserInfo.getInstance().getGameID() + "/";
				smsInfor.refCode = true;
			}
			// other
			else {
				// Any other operator code uses the configurable address and body, e.g. "VTV DDTR
				// 42 ".
				smsInfor.address = GameConfig.ADDRESS;
				smsInfor.body = GameConfig.BODY + UserInfo.getInstance().getGameID() + " ";
				smsInfor.refCode = true;
			}
		}

		return smsInfor;
	}

}

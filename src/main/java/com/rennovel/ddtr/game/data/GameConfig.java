/*
 * Holds global game settings as static fields. These cover fixed gameplay limits, payment toggles
 * and the SMS address and body fragments that PurchaseHelper joins with PAID and the player's game
 * ID. They also hold mutable amounts, PAID, LIVES and the two free-life bonuses, which start at
 * zero here.
 */
package com.rennovel.ddtr.game.data;

public class GameConfig {

	public static String CARD_LIVE_BUYLIVES;
	public static String CARD_PRICE_BUYLIVES;
	public static final int PLAY_MONEY_ATOM = 5;
	public static final int MAX_PLAY_MONEY = 200;
	public static final int TIME_PER_QUESTION = 30;

	public static boolean PAYMENT_SMS = false;
	public static boolean PAYMENT_CARD = false;
	public static boolean PAYMENT_IAP = false;

	public static String BODY_VIETTEL_PRE = "MW ";
	public static String BODY_VIETTEL_LAS = " VTV NAP ";

	public static String BODY_MOBI_PRE = "MW VTV NAP";
	public static String BODY_MOBI_LAS = " ";

	public static String BODY_VINA_PRE = "MW VTV NAP";
	public static String BODY_VINA_LAS = " ";

	public static String BODY = "VTV DDTR ";
	public static String ADDRESS = "";

	public static int PAID = 0;
	public static int LIVES = 0;
	public static int FREE_LIKE_WHEN_SHARE_FACEBOOK = 0;
	public static int FREE_LIKE_WHEN_LIKE_FACEBOOK = 0;

	public static String CARD_REFCODE = "rennovel";
	public static String GAME_ID = "ddtr";

	public static int GIFT_LIVES = 1;
	public static int GIFT_CARDS = 2;

}

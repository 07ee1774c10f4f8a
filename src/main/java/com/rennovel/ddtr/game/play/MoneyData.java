/*
 * Holds the money not yet bet and four slot bets; set() returns a slot's old bet before taking the
 * new one, keeping total plus bets constant.
 */
package com.rennovel.ddtr.game.play;

import com.badlogic.gdx.utils.Array;

public class MoneyData {

	int currentMoney;
	Array<Integer> slotMoney = new Array<Integer>();

	public void refreshMoney(int money) {
		currentMoney = money;
		slotMoney.clear();
		slotMoney.addAll(0, 0, 0, 0);
	}

	public void clearCurrentMoney() {
		currentMoney = 0;
	}

	public int get(int slot) {
		return slotMoney.get(slot);
	}

	public int getTotal() {
		return currentMoney;
	}

	public void set(int slot, int money) {
		// give back the slot's previous bet, then take the new one
		currentMoney += slotMoney.get(slot);
		currentMoney -= money;

		slotMoney.set(slot, money);
	}
}
